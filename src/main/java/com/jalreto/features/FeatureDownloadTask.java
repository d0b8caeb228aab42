package com.jalreto.features;

import android.content.Context;

import com.jalreto.mcclient.service.DownloadResult;
import com.jalreto.mcclient.service.DownloadSource;
import com.jalreto.mcclient.service.ui.AlertMessageListener;
import com.nordemex.nfonclient.gui.R;

/**
 * Used internally by the feature manager; this shows the result of a feature
 * download and reloads the features on success.
 */
final class FeatureDownloadTask implements Runnable
{
    /**
     * Context to use for notifications
     */
    final Context context;
    /**
     * The object which contains the downloaded content
     */
    final DownloadResult result;
    /**
     * Whether to show a dialog
     */
    final boolean showDialog;
    /**
     * The alert message listener to show progress.  This can be null if there 
     * isn't any notification required.
     */
    final AlertMessageListener callback;

    /**
     * Simple constructor which stores the input state.
     * @param context context to use for notifications
     * @param result the object which contains the downloaded content
     * @param showDialog <code>true</code> if progress/completion should
     *                   be shown as a dialog
     * @param callback callback used to show messages
     */
    FeatureDownloadTask(final Context context, final DownloadResult result, final boolean showDialog,
            final AlertMessageListener callback)
    {
        this.context = context;
        this.result = result;
        this.showDialog = showDialog;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
       // A null context skips both the message and the reload.
       if (context != null) {
           final String parseResultMessage = result.getMessage(DownloadSource.FEATURE_FILE);
           if (showDialog) {
               // With a dialog requested, the callback is used only for failures; successes and
               // callback-less cases go through AppUtils.showMessage.
               if (callback != null && 
                       ! result.isSuccessful()) {
                   if (AppUtils.isNotEmpty(parseResultMessage)) { 
                       callback.showMessage(parseResultMessage);
                   } else {
                       callback.showMessage(context.getString(R.string.menu_feature_download)
                               + " " + context.getString(R.string.download_failed));
                   }
               } else {
                   if (AppUtils.isNotEmpty(parseResultMessage)) { 
                       AppUtils.showMessage(context, parseResultMessage, null);
                   } else {
                       AppUtils.showMessage(context,
                               context.getString(R.string.menu_feature_download)
                               + " " + context.getString(result.isSuccessful() ? R.string.download_succeed
                               : R.string.download_failed), null);
                   }
               }
           } else {
               if (AppUtils.isNotEmpty(parseResultMessage)) { 
                   AppUtils.showMessage(context, parseResultMessage, null);
               } else {
                   AppUtils.showMessage(context, 
                       context.getString(R.string.menu_feature_download)
                       + " " + context.getString(result.isSuccessful() ? R.string.download_succeed
                       : R.string.download_failed), null);
               }
           }
           // A reload happens only after success, and it runs on the thread this task was posted
           // to.
           if (result.isSuccessful()) {
               FeatureManager.featuresReady = true;
               FeatureManager.featuresLoaded = true;
               FeatureManager.initFeatures(context);
           }
       }
    }
}
