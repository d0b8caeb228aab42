package com.jalreto.ui.widgets;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalreto.platform.core.api.host.Host;

/**
 * The TableItem is a labeled contents field.
 * Its title appears above the contents that can be any text string.
 */
public final class TableItem extends BaseItem implements Runnable {

	private String title;
	private String value;

	private int flags;
	private int kind;

	// view state
	private Host host; // cached handle to host
 	/**
 	 * Built again on every attach; detach does not clear it, so getView still returns the old
 	 * table afterwards.
 	 */
 	private LinearLayout table;
	private TextView valueView;

	/**
	 * Builds a <code>TableItem</code> with the given title, initial value,
	 * field flags, and type enumeration
	 *
	 * @param title
	 *            is the field's name
	 * @param value
	 *            is the initial text
	 * @param flags
	 *            are the initial flags
	 * @param type
	 *            is any of the valid field types
	 */
	private TableItem(String title, String value, int flags, int type) {
        this.title = title;
        this.value = value;
        this.flags = flags;
        kind = type;
    }

	/**
	 * Sets the current field flags.
	 *
	 * @param setflags
	 *            is the set of flags to set
	 */
	private void setFlags(int setflags) {
        // Only stored; the view is not updated.
        flags = setflags;
    }

	/**
	 * Sets new text value and synchronizes the display if active.
	 *
	 * @param newValue
	 *            is the new value
	 */
	private void setValue(String newValue) {

		value = newValue;

		// only update the view if rendered
		if (valueView != null) {
			// Posts to the UI thread and does not set the text directly.
			Host host = this.host;
			host.getHandler().post(this);
		}
	}

	/**
	 * Changes the kind associated with this field.
	 *
	 * @param newKind is the new enumerated field kind
	 */
	private void setKind(int newKind) {
        // The new kind takes effect only at the next attach, which creates the view from it.
        kind = newKind;
    }

	/**
	 * Returns the field's current flags.
	 *
	 * @return flags value
	 */
	private int getFlags() {
		return flags;
	}

	/**
	 * Returns the field's current value.
	 *
	 * @return field value string
	 */
	private String getValue() {

		// defer to view if present
		if (valueView != null)
			return valueView.getText().toString();
		else
			return value;
	}

	/**
	 * Returns the field's current type.
	 *
	 * @return field type
	 */
	private int getKind() {
		return kind;
	}

    @Override
    public final void detach() {
        valueView = null;
        host = null;
    }

    @Override
	public final void attach(Host h) {

        host = h;
        table = new TableLayout(h.getContext());
        table.setOrientation(TableLayout.VERTICAL);

        TextView titleText = new TextView(h.getContext());
        titleText.setText(title);

        // FormField.createView builds the value view for the field kind.
        TextView valueView = FormField.createView(kind, h.getContext());
        valueView.setText(value);

        table.addView(titleText);
        titleText.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);

        table.addView(valueView);
        valueView.setGravity(Gravity.FILL);

        // The local valueView hides the field, so it is stored here only after setup is done.
        this.valueView = valueView;
    }

    @Override
    public final View getView() {
        return table;
    }

    /**
	 * Pushes the stored value into the value view, if one is attached.
	 */
	@Override
	public final void run() {

		TextView p = valueView;
		if (p != null)
			p.setText(value);
	}
}
