/*
 * Declares operations to show, hide, dismiss, cancel, retitle and set the text of a dialog.
 */
package com.jalreto.mcclient.service.ui;

public interface DialogOperations {
    void show();

    void showWithCode(int code, CharSequence runNowLabel);

    void showText(CharSequence text);

    void hide();

    void setText(CharSequence text);

    void dismiss();

    void setDialogTitle(CharSequence title);

    void cancel();
}
