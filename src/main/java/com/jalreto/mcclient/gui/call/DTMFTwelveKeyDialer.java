/*
 * Builds the dial pad in code: a field on top and four rows of three buttons below it. Screen
 * buttons, and hardware keys through DtmfKeyListener, both reach processDtmf. It sends the key
 * through the call card and shows it only once it was sent.
 */
package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The call card's dial pad: twelve keys and a line that shows the keys sent. Each key, pressed on
 * the screen or on a hardware keyboard, is sent as DTMF in the call.
 */
public final class DTMFTwelveKeyDialer extends LinearLayout implements View.OnClickListener {

	/**
	 * Key labels run row by row; row 1, column 2 reads index 1*3+2 = 5, which is '6'.
	 */
	private static final String KEYS = "123456789*0#";

	private CallCard callCard;

	/** The keys sent in this call. */
	final EditText digits;

	public DTMFTwelveKeyDialer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		digits = new EditText(context);
		digits.setGravity(Gravity.CENTER);
		digits.setKeyListener(new DtmfKeyListener(this, (byte) 0));
		addView(digits, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int row = 0; row < 4; row++) {
			final LinearLayout keys = new LinearLayout(context);
			for (int column = 0; column < 3; column++) {
				final Button key = new Button(context);
				key.setText(String.valueOf(KEYS.charAt(row * 3 + column)));
				key.setOnClickListener(this);
				// Width 0 with weight 1 gives the three keys equal widths, and the rows below use
				// height 0 with weight 1 the same way.
				keys.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(keys, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	/** Sets the card whose call gets the keys. */
	public void setCallCard(final CallCard card) {
		callCard = card;
	}

	@Override
	public void onClick(final View key) {
		processDtmf(((Button) key).getText().charAt(0));
	}

	/** Sends a key as DTMF in the call of the card and shows it. */
	void processDtmf(final char key) {
		// Before setCallCard has run, or when sending fails, the key is neither sent nor shown.
		if (callCard != null && callCard.sendDtmf(key)) {
			digits.append(String.valueOf(key));
		}
	}
}
