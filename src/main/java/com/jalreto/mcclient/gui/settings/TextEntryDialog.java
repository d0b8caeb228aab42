package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

/**
 * Dialog with single line text entry for configuring simple settings.
 *
 */
public final class TextEntryDialog extends SettingDialog {
	private String tag = "TextEntryDialog";

    /** Id for no use. */
    public static final int NO_ID = -1;

    /** Id of subtitle view. */
    private static final int SUBTITLE_VIEW_ID = R.id.dialogSubtitle;

    /** Id of bottom text view. */
    private static final int BOTTOM_TEXT_VIEW_ID = R.id.dialogTextBottom;

    /** Id of edit text view. */
    private static final int EDIT_TEXT_VIEW_ID = R.id.dialogEditText;

    /**
     * Main view.
     */
    private View view;

    /**
     * Text to display in edit text box.
     */
    private String text;

    /**
     * Edit text box for editing values.
     */
    private EditText editText;

    /**
     * Construct a new dialog.
     * @param context      Parent context (cannot be null).
     * @param preference   Preference associated with dialog (cannot be null).
     * @param layoutId     Layout resource id (should be non-zero).
     * @param title        Dialog title resource id (should be non-zero).
     * @param subtitle     Dialog subtitle resource id (can be {@value #NO_ID}).
     * @param bottomTextId Bottom text resource id (can be {@value #NO_ID}).
     * @param text         String shown in edit text box (can be null).
     * @param inputType    Array of input types accepted (can be null).
     */
    TextEntryDialog(final Context context, final Preference preference,
            final int layoutId, final int title, final int subtitle,
            final int bottomTextId, final String text, final InputType[] inputType) {
        // The title id goes to the int constructor of the superclass, which resolves the string.
        super(context, preference, title);
        // inflate the layout and add it to the dialog
        view = LayoutInflater.from(context).inflate(layoutId, null);
        builder.setView(view);
        // set subtitle
        if (subtitle != NO_ID) {
            TextView subText = (TextView) view.findViewById(SUBTITLE_VIEW_ID);
            subText.setText(subtitle);
            subText.setVisibility(View.VISIBLE);
        }
        // set text at the bottom
        if (bottomTextId != NO_ID) {
            TextView vText = (TextView) view.findViewById(BOTTOM_TEXT_VIEW_ID);
            vText.setText(bottomTextId);
            vText.setVisibility(View.VISIBLE);
        }
        // set text for edit box
        this.text = text;
        // The layout must contain the edit text view, or the setText call below throws
        // NullPointerException.
        editText = (EditText) view.findViewById(EDIT_TEXT_VIEW_ID);
        editText.setText(this.text);
        // check the input types
        if (inputType != null && inputType.length > 0) {
            for (int i = 0; i < inputType.length; i++) {
                switch (inputType[i]) {
                case PASSWORD:
                    // Masks the entered text as a password.
                    editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                            | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case PHONE_NUMBER:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                    break;
                case POSITIVE_NUMBER:
                    // Accepts numbers with a decimal point; the numeric input class has no sign
                    // flag here, so negatives can't be typed.
                    editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                            | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Get the value of the setting.
     * @return Setting value as a string.
     */
    public final String getValue() {
        // Returns the current contents of the edit box, which can be an empty string.
        return editText.getText().toString();
    }
    
    private void inflateContent(final Context context, final int layoutId,
            final int subtitle,
            final int bottomTextId, final String text, final InputType[] inputType) {
        // inflate the layout and add it to the dialog
        view = LayoutInflater.from(context).inflate(layoutId, null);
        builder.setView(view);
        // set subtitle
        if (subtitle != NO_ID) {
            TextView subText = (TextView) view.findViewById(SUBTITLE_VIEW_ID);
            subText.setText(subtitle);
            subText.setVisibility(View.VISIBLE);
        }
        // set text at the bottom
        if (bottomTextId != NO_ID) {
            TextView vText = (TextView) view.findViewById(BOTTOM_TEXT_VIEW_ID);
            vText.setText(bottomTextId);
            vText.setVisibility(View.VISIBLE);
        }
        // set text for edit box
        this.text = text;
        editText = (EditText) view.findViewById(EDIT_TEXT_VIEW_ID);
        editText.setText(this.text);
        // check the input types
        if (inputType != null && inputType.length > 0) {
            for (int i = 0; i < inputType.length; i++) {
                switch (inputType[i]) {
                case PASSWORD:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                            | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case PHONE_NUMBER:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                    break;
                case POSITIVE_NUMBER:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                            | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    private void setTag(String tag) {
    	this.tag = tag;
    }
    
    private String getTag() {
    	return this.tag;
    }
}
