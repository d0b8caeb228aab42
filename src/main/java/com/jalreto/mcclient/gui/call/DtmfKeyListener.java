/*
 * Key listener that turns hardware key presses into DTMF digits for the call card's twelve-key
 * dialer, accepting only 0 to 9, # and *. Key-up events that map to one of these go to processDtmf
 * and are consumed; backspace is never handled here.
 */
package com.jalreto.mcclient.gui.call;

import android.text.Editable;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;

final class DtmfKeyListener extends DialerKeyListener {
    final DTMFTwelveKeyDialer dialer;
    /**
     * The accepted set returned by getAcceptedChars, used both by the lookup in onKeyUp and by
     * acceptsKey.
     */
    public final char[] keyChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'};

    private DtmfKeyListener(DTMFTwelveKeyDialer dialer) {
        this.dialer = dialer;
    }

    DtmfKeyListener(DTMFTwelveKeyDialer cardDialer, byte b) {
        this(cardDialer);
    }

    private char toDtmfChar(KeyEvent event) {
        int meta = event.getMetaState();
        char num = event.getNumber();
        // With Shift or Alt held (meta bits 1 and 2) or no plain number on the key, the character
        // comes from matching the key against the accepted set; a failed match keeps the plain
        // number, which may be 0.
        if ((meta & 3) != 0 || num == 0) {
            char match = event.getMatch(getAcceptedChars(), meta);
            num = match != 0 ? match : num;
        }
        return (char) num;
    }

    @Override // android.text.method.DialerKeyListener
    protected final char[] getAcceptedChars() {
        return this.keyChars;
    }

    final boolean acceptsKey(KeyEvent event) {
        return ok(getAcceptedChars(), toDtmfChar(event));
    }

    @Override // android.text.method.DialerKeyListener, android.text.method.NumberKeyListener, android.text.method.BaseKeyListener, android.text.method.KeyListener
    public final boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        char c = (char) lookup(event, content);
        if (ok(getAcceptedChars(), c)) {
            this.dialer.processDtmf(c);
            return true;
        }
        return false;
    }

    @Override // android.text.method.BaseKeyListener, android.text.method.KeyListener
    public final boolean backspace(View view, Editable content, int keyCode, KeyEvent event) {
        return false;
    }
}
