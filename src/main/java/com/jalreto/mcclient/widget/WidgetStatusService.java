/*
 * Handles start commands from the widget and from status senders. An intent carrying buttonPressed
 * becomes a PendingIntent that is sent at once: it opens an MCClient tab, asks SipService for
 * voicemail, or opens WidgetFeatures or the call card. Any other intent goes through
 * getUpdateType, which stores the status it carries. A widget-relevant change is then broadcast to
 * MCClientWidgetProvider, while a forwarding or do-not-disturb change refreshes WidgetFeatures if
 * featuresShown is set. Static flags and texts are shared with other classes through the static
 * accessors.
 */
package com.jalreto.mcclient.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.nordemex.nfonclient.gui.R;

public class WidgetStatusService extends Service {
    static final String TAG = "WidgetStatusService";

    public static final String EXTRA_MSG = "msg";

    /**
     * Intent extra keys used by senders of status intents, by this service and by the broadcast it
     * builds for MCClientWidgetProvider.
     */
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SEND_UPDATE = "sendUpdate";
    public static final String EXTRA_STATE_ICON = "stateIcon";
    public static final String EXTRA_STATE_TXT = "stateTxt";
    public static final String EXTRA_VOICEMAILS = "voicemails";
    public static final String EXTRA_MISSED_CALLS = "missedCalls";
    public static final String EXTRA_FORWARDING = "forwarding";
    public static final String EXTRA_DO_NOT_DISTURB = "doNotDisturb";
    public static final String EXTRA_UPDATE_FLAG = "updateflag";
    public static final String EXTRA_FEATURES = "features";
    /**
     * Fully qualified key, set to true on the intent that button 2 sends to SipService.
     */
    public static final String EXTRA_VOICE_MAIL = "com.jalreto.mcclient.service.VOICE_MAIL";
    public static final String EXTRA_IM_NEW_MSGS = "imNewMsgs";

    // identifies the widget button that triggered the command
    public static final String EXTRA_BUTTON_PRESSED = "buttonPressed";

    // current status attributes
    private static String stateText = "off";
    /**
     * Last forwarding and do-not-disturb texts. Both start empty, so an empty incoming text counts
     * as no change. They are never put into the widget broadcast and are only exposed through the
     * getters.
     */
    private static String forwardingText = "";
    private static String doNotDisturbText = "";
    /**
     * These counts and the icon are instance fields, so a new service object starts again at 0 and
     * the default icon. The texts are static and keep their values for the life of the process.
     */
    private int voicemailCount = 0;
    private int imCount = 0;
    private int missedCallCount = 0;
    private int stateIcon = R.drawable.widget_ap_ready_gprs;

    /**
     * Boxed static flags. featuresLaunched is set before the features screen intent is sent and is
     * cleared again if that send is cancelled.
     */
    private static Boolean featuresLaunched = false;
    private static Boolean featuresShown = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Android can pass a null intent when it restarts the service; with nothing to act on, the
        // call is only logged.
        if (intent == null) {
            AppLog.logDebug(TAG, "onStartCommand intent == null");
            return super.onStartCommand(intent, flags, startId);
        }

        // Stays null when the button code matches no case, so nothing is sent.
        PendingIntent pIntent = null;
        
        int requestCode;

        // if the buttonPressed extra is present, this call is coming from one
        // of the buttons on the widget or the feature screen
        if (intent.hasExtra(EXTRA_BUTTON_PRESSED)) {
            
            // generate a "random" request code;
            requestCode = (int) Math.round(Math.random() * 100.0);
            
            // The default of 1 (dial tab) applies only if the extra is present but not stored as
            // an int.
            int button = intent.getIntExtra(EXTRA_BUTTON_PRESSED, 1);
            AppLog.logDebug(TAG, "Widget - button pressed - " + button);
            try {
                // An active, unsuppressed call whose card is shown or pending overrides whatever
                // button was pressed with 6, so the call card comes back. Any exception thrown by
                // these checks is swallowed, and the pressed button then stands.
                if (SipService.getInstance() != null
                        && SipService.getCallManager().hasActiveCall() && !SipService.callCardSuppressed
                        && (CallCard.shown || CallCard.pending)) {
                    AppLog.logDebug(TAG, "Widget - call active - relaunching the call card");
                    button = 6;
                }
            } catch (Exception e) {
            }
            // Button codes: 1 dial tab, 2 voicemail through SipService, 3 history tab, 4 presence
            // tab, 5 features, 6 call card.
            switch (button) {
                case 1:
                    Intent intentLaunch = new Intent(getApplicationContext(), MCClient.class);
                    intentLaunch.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "dial");
                    intentLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // With FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this intent
                    // and request code takes the new extras instead of keeping old ones.
                    pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intentLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 2:
                    // Button 2 starts SipService rather than an activity; the voice-mail extra set
                    // to true marks this start command.
                    Intent intentService = new Intent(getApplicationContext(), SipService.class);
                    intentService.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentService.putExtra(EXTRA_VOICE_MAIL, true);
                    pIntent = PendingIntent.getService(getApplicationContext(), requestCode, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 3:
                    Intent intentHistory = new Intent(getApplicationContext(), MCClient.class);
                    intentHistory.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "history");
                    intentHistory.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intentHistory, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 4:
                    Intent intentPresAva = new Intent(getApplicationContext(), MCClient.class);
                    intentPresAva.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "presence");
                    intentPresAva.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intentPresAva, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 5:

                    // In case the application process has died, but the widget
                    // is still there, i.e. this might be a leftover broadcast,
                    // prevent the features from being launched.
                    Intent intentFeatures;
                    // WidgetFeatures opens only if SipService has an instance, the features screen
                    // isn't blocked and hasFeatureAccess is true. In every other case the features
                    // tab of MCClient opens instead.
                    if(isSipRunning() && !AppUtils.isFeaturesScreenBlocked()) {
                        if(hasFeatureAccess()) {
                            // The flag is set before send() so that the CanceledException handler
                            // below can clear it if the launch fails.
                            setFeaturesLaunched(true);
                            intentFeatures = new Intent(getApplicationContext(), WidgetFeatures.class);
                            intentFeatures.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        else {
                            intentFeatures = new Intent(getApplicationContext(), MCClient.class);
                            intentFeatures.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "features");
                            intentFeatures.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    } 
                    else {
                        intentFeatures = new Intent(getApplicationContext(), MCClient.class);
                        intentFeatures.putExtra("com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME", "features");
                        intentFeatures.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intentFeatures, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 6:
                    // The call card intent comes from CallIntents, built with this service as
                    // context.
                    Intent intentCallCard = CallIntents.createCallCardIntent(this);
                    pIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intentCallCard, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }
            
            try {
                // A button code outside 1..6 has no action.
                if (pIntent != null) {
                    // send() fires the activity, service or broadcast right away from this
                    // service's context.
                    pIntent.send();
                }
            } catch (PendingIntent.CanceledException e) {
                AppUtils.log(TAG, e);
                // The launched flag is cleared on any cancelled send, not only one for button 5.
                setFeaturesLaunched(false);
            }
        }
        else {
            // 0 means nothing changed, 1 means the widget is rebroadcast, and 2 means
            // WidgetFeatures is refreshed.
            int updateType = getUpdateType(intent);
            if (updateType == 1) {
                // The forwarding and do-not-disturb texts are logged here but not put into the
                // broadcast.
                Intent update = new Intent(getApplicationContext(), MCClientWidgetProvider.class);
                update.putExtra(EXTRA_VOICEMAILS, voicemailCount);
                update.putExtra(EXTRA_IM_NEW_MSGS, imCount);
                update.putExtra(EXTRA_STATE_ICON, stateIcon);
                update.putExtra(EXTRA_STATE_TXT, stateText);
                update.putExtra(EXTRA_UPDATE_FLAG, true);
                update.putExtra(EXTRA_MISSED_CALLS, missedCallCount);
                AppLog.logDebug(
                        TAG, 
                        "send status update: icon: " + stateIcon + ", text: " + stateText + 
                        ", vm: " + voicemailCount + ", im: " + imCount + ", mc: " + missedCallCount + 
                        "; not sent: cf: " + forwardingText + ", dnd: " + doNotDisturbText);
                try {
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent,
                    // whose extras are replaced on every update.
                    pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, update,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    AppUtils.log(TAG, "exception while trying to send broadcast: ", e);
                }
            } else if (featuresShown && updateType == 2) {
                // Type 2 does nothing while featuresShown is false; type 0 never reaches any
                // branch.
                WidgetFeatures.refresh();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Stores the status carried by the intent. Returns 0 if nothing changed,
    // 1 if the widget needs an update and 2 if only forwarding or
    // do-not-disturb changed.
    private int getUpdateType(Intent intent) {
        // When sendUpdate is true, the intent's status is ignored and 1 is returned, so the stored
        // state is rebroadcast unchanged.
        int updateType = 1;
        // At most one change is applied per intent, tested in order: missed calls, voicemails,
        // IMs, state text, forwarding, do-not-disturb, icon. For example, an intent carrying
        // voicemails=3 and imNewMsgs=2 stores only the 3.
        if (!intent.getBooleanExtra(EXTRA_SEND_UPDATE, false)) {
            // The icon defaults to the current one, so a missing icon extra never counts as a
            // change.
            int newStateIcon = intent.getIntExtra(EXTRA_STATE_ICON, stateIcon);
            // -1 marks a missing count extra, so a sent value of -1 is treated the same as absent.
            int newVoicemailCount = intent.getIntExtra(EXTRA_VOICEMAILS, -1);
            int newIMCount = intent.getIntExtra(EXTRA_IM_NEW_MSGS, -1);
            int newMissedCallCount = intent.getIntExtra(EXTRA_MISSED_CALLS, -1);
            String newStateText = intent.getStringExtra(EXTRA_STATE_TXT);
            String newForwardingText = intent.getStringExtra(EXTRA_FORWARDING);
            String newDoNotDisturbText = intent.getStringExtra(EXTRA_DO_NOT_DISTURB);

            // A 0 resets the missed-call count. A nonzero value is taken as-is only when the
            // stored count is 0; otherwise the count goes up by one whatever the value. For
            // example, 0 then 3 gives 3, then 5 gives 4, then 0 gives 0.
            if (newMissedCallCount != -1) {
                if (newMissedCallCount == 0) {
                    missedCallCount = 0;
                } else {
                    if (missedCallCount == 0)
                        missedCallCount = newMissedCallCount;
                    else
                        missedCallCount++;
                }
            } else if (newVoicemailCount != -1) {
                voicemailCount = newVoicemailCount;
            } else if (newIMCount != -1) {
                imCount = newIMCount;
            } else if (newStateText != null && !newStateText.equals(stateText)) {
                // The icon is taken together with the text; if no icon extra was sent,
                // newStateIcon equals the current icon, so the icon stays.
                stateText = newStateText;
                stateIcon = newStateIcon;
            } else if (newForwardingText != null && !newForwardingText.equals(forwardingText)) {
                forwardingText = newForwardingText;
                // Forwarding and do-not-disturb changes don't touch the widget, only the features
                // screen, hence type 2.
                updateType = 2;
            } else if (newDoNotDisturbText != null && !newDoNotDisturbText.equals(doNotDisturbText)) {
                doNotDisturbText = newDoNotDisturbText;
                updateType = 2;
            } else if (newStateIcon != stateIcon) {
                // Reached only when no other field changed, so an icon-only change still
                // rebroadcasts the widget.
                stateIcon = newStateIcon;
            } else {
                // Every extra was absent or equal to the stored value.
                updateType = 0;
            }
        }
        return updateType;
    }

    public static void setFeaturesLaunched(Boolean featuresLaunched) {
        WidgetStatusService.featuresLaunched = featuresLaunched;
    }

    /**
     * True whenever SipService holds an instance, even if that instance is only partly set up.
     */
    public static boolean isSipRunning() {
        return SipService.getInstance() != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here means clients can only start this service, never bind to it.
        return null;
    }

    public static Boolean getFeaturesLaunched() {
        return featuresLaunched;
    }


    public static void setFeaturesShown(Boolean featuresShown) {
        WidgetStatusService.featuresShown = featuresShown;
    }

    /**
     * Static, so the features screens can read the last received text without a service reference;
     * it stays empty until a forwarding text arrives.
     */
    public static String getForwardingText() {
        return forwardingText;
    }

    public static String getDoNotDisturbText() {
        return doNotDisturbText;
    }
    
    /**
     * Builds and sends the same broadcast as the update-type-1 branch of onStartCommand, from the
     * same fields.
     */
    private void sendStatusUpdate() {
        Intent update = new Intent(getApplicationContext(), MCClientWidgetProvider.class);
        update.putExtra(WidgetStatusService.EXTRA_VOICEMAILS, voicemailCount);
        update.putExtra(WidgetStatusService.EXTRA_IM_NEW_MSGS, imCount);
        update.putExtra(WidgetStatusService.EXTRA_STATE_ICON, stateIcon);
        update.putExtra(WidgetStatusService.EXTRA_STATE_TXT, stateText);
        update.putExtra(WidgetStatusService.EXTRA_UPDATE_FLAG, true);
        update.putExtra(WidgetStatusService.EXTRA_MISSED_CALLS, missedCallCount);
        AppLog.logDebug(
                TAG, 
                "send status update: icon: " + stateIcon + ", text: " + stateText + 
                ", vm: " + voicemailCount + ", im: " + imCount + ", mc: " + missedCallCount + 
                "; not sent: cf: " + forwardingText + ", dnd: " + doNotDisturbText);
        try {
            PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, update,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            pIntent.send();
        } catch (PendingIntent.CanceledException e) {
            AppUtils.log(TAG, "exception while trying to send broadcast: ", e);
        }
    }
    
    private static boolean hasFeatureAccess() {
        // All thirteen fixed ids are passed to FeatureManager.hasAllFeatures; a true result sends
        // button 5 to WidgetFeatures instead of the MCClient features tab.
        long[] FEATURE_AUTH_BITS = {109L, 110L, 116L, 117L, 160L, 161L, 162L, 163L, 164L,
                165L, 166L, 167L, 168L};
        return FeatureManager.hasAllFeatures(FEATURE_AUTH_BITS);
    }

    /**
     * Set when the features screens opened from the widget are to close on their next start.
     */
    private static boolean closeRequested = false;

    public static boolean isCloseRequested() {
        return closeRequested;
    }

    /**
     * Static with no locking, so the value is shared process-wide and outlives any single service
     * instance.
     */
    public static void setCloseRequested(boolean closeRequested) {
        WidgetStatusService.closeRequested = closeRequested;
    }
}
