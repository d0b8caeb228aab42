package com.jalreto.features;

import android.content.Context;

import com.jalreto.mcclient.service.ui.AlertMessageListener;

/**
 * Background thread used by FeatureManager for downloading features.
 */
final class FeatureDownloadThread extends Thread
{
    /**
     * Whether to display a notification on completion
     */
    final boolean showProgress;
    /**
     * Context to use when displaying notifications
     */
    final Context context;
    /**
     * Callback used to display messages
     */
    final AlertMessageListener callback;
    /**
     * URL to use for download
     */
    final String profile;
    /**
     * Passed through as the setting key of downloadFeaturesInternal.
     */
    final String extra;

    /**
     * Simple constructor which only saves the input parameters.
     * @param context context to use when displaying messages
     * @param showProgress whether progress should be shown as a dialog
     * @param url The URL to download the file from
     * @param pCallback A callback to report message status to
     */
   FeatureDownloadThread(Context context, boolean showProgress,
           String url, AlertMessageListener pCallback, String maxAttempts)
   {
       this.context = context;
       this.showProgress = showProgress;
       profile = url;
       callback = pCallback;
       extra = maxAttempts;
   }

    @Override
    public final void run()
    {
        // The download runs on this thread; the result is handed to the main handler inside
        // downloadFeaturesInternal.
        FeatureManager.downloadFeaturesInternal(context, showProgress, 
                profile, callback, extra);
    }

}
