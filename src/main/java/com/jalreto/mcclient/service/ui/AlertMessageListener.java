package com.jalreto.mcclient.service.ui;

/**
 * Receives messages to show to the user.
 */
public interface AlertMessageListener {

    /**
     * Shows a message to the user.
     */
    void showMessage(String errorText);
}
