/*
 * Collects messages into one text and shows it in an AlertDialog on the main thread. showMessage
 * appends new, non-duplicate text and posts an AlertShowRunnable, which cancels any visible
 * dialog, copies the current title and text into the builder and shows a fresh dialog. The OK
 * button clears the collected text. setContext2 switches the context, rebuilds the builder and
 * re-shows the dialog if it was visible. dialogBuilder, dialog and message are shared with
 * AlertShowRunnable and DialogCancelListener.
 */
package com.jalreto.mcclient.service.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

public class FmcAlertDialog extends Activity implements AlertMessageListener {
    /**
     * Recreated for each new context in rebuildDialog, and reused by AlertShowRunnable for every
     * show.
     */
    AlertDialog.Builder dialogBuilder;
    
    /**
     * Volatile so that a dialog AlertShowRunnable sets on the main thread is seen by other
     * threads.
     */
    volatile AlertDialog dialog;

    String message;

    private String title;

    /**
     * Bound to the main looper, so posted dialog work runs on the UI thread whatever thread calls
     * showMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String TAG = "FmcAlertDialog";

    private Context context;

    public FmcAlertDialog(Context context) {
        super();
        setContext2(context);
        // Set after setContext2, whose first rebuild passes a still-null message to the builder;
        // from here on appendMessage and contains work on a non-null string.
        message = "";
    }

    /**
     * Returns whether the old dialog was visible so the caller can show the rebuilt one. Because
     * message is cleared first, a re-shown dialog keeps its title but has empty text.
     */
    private boolean rebuildDialog() {
        boolean showDialog = false;
        if (dialog != null) {
            showDialog = dialog.isShowing();
            dialog.cancel();
            dialog = null;
            message = "";
        }
        dialogBuilder = new AlertDialog.Builder(context);
        dialog = dialogBuilder.create();
        configureDialog();

        return showDialog;
    }

    /**
     * Must run before each show, because the builder only holds the title and text copied at the
     * time of the call. Each call attaches a new DialogCancelListener.
     */
    final void configureDialog() {
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setNegativeButton(R.string.dialog_ok,
                new DialogCancelListener(this));        
    }

    /**
     * Messages are separated by a blank line. Example: "" plus "A" gives "A", then adding "B"
     * gives "A\n\nB".
     */
    private void appendMessage(String text) {
        if (message.length() == 0) {
            message += text;
        } else {
            message += "\n\n" + text;
        }        
    }
    
    private void postUpdate() {
        // Create AlertShowRunnable to show the updated dialog 
        handler.post(new AlertShowRunnable(this));
    }

    /**
     * (Re)sets the context used by the FmcAlertDialog and shows the dialog
     * again if it was showing.
     * 
     * @param context on which to base the dialog. If null or equal to
     *                MCClient's current context, the default context from
     *                MCClient is used, or the SipService if MCClient has none.
     */
    public final void setContext2(Context context) {
        try {
            // Setting the same non-null context again keeps the current dialog untouched.
            if (context != null && this.context == context) {
                return;
            }
            if (context != null && MCClient.getCurrentContext() != context) {
                // use the given context
                this.context = context;
                boolean showDialog = rebuildDialog();
                if (showDialog) {
                    dialog = dialogBuilder.show();
                }
            } else {
                // use the default context if available
                Context memoryContext = MCClient.getDefaultContext();
                if (memoryContext == null) {
                    memoryContext = SipService.getServiceContext();
                    if(memoryContext == null) {
                        // With no context available at all, this.context keeps its previous value
                        // and nothing is rebuilt.
                        return;
                    }
                }
                this.context = memoryContext;
                boolean showDialog = rebuildDialog();
                if (showDialog) {
                    dialog = dialogBuilder.show();
                }
            }
        } catch (Exception e) {
            AppUtils.log(TAG, "setContext() Exception occurred:", e);
        }
    }

    @Override
    public final void showMessage(String message) {
        String logMessage = message;
        
        // The check is a substring test. Example: with "Network lost" already collected, "lost" is
        // skipped, and empty text is skipped too.
        if (!AppUtils.isEmpty(logMessage) && !this.message.contains(logMessage)) {
            appendMessage(logMessage);
        }
        
        String messageToShow = this.message;
        String titleToShow = this.title;
 
        // Create AlertShowRunnable to show the updated dialog 
        postUpdate();
    }

    @Override
    public void setTitle(int stringId) {
        if (context != null) {
            title = context.getString(stringId);
        }
    }
}
