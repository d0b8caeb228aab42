package com.jalreto.mcclient.chat;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.service.SipService;

public final class InstantMessage {

    protected String remoteParty;
    protected Contact contact;
    protected String text;

    public InstantMessage(String remoteParty, Contact contact, String text) {

        this.remoteParty = remoteParty;
        this.contact = contact;
        this.text = text;
    }

    private InstantMessage(String remoteParty, String text) {
        this.remoteParty = remoteParty;
        this.text = text;
    }

    private static void notifyListeners(InstantMessage instantMessage) {

        // Log output depends on this external flag.
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
        }

        // hand the message to the chat controller's event handler
        ChatController chatController = SipService.getInstance().chatController;
        // This object is created and immediately discarded.
        new Object();
        ChatController.handleInstantMessageEvent(instantMessage);
    }

    private void setContact(Contact contact) {
        this.contact = contact;
    }

    private void setRemoteParty(String remoteParty) {
        this.remoteParty = remoteParty;
    }

    private void setText(String text) {
        this.text = text;
    }

    private Contact getContact() {
        return this.contact;
    }

    public final String getRemoteParty() {
        return this.remoteParty;
    }

    public final String getText() {
        return this.text;
    }
}
