package com.jalreto.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.jalreto.android.ui.UiHelper;
import com.jalreto.platform.core.api.host.Host;

/**
 * An "Item" in a form. It consists of a label and a value widget, which is
 * either an input field or a read-only text.
 */
public final class FormField extends LcrResult implements Runnable {

	/** the read only flag */
	public static final int READ_ONLY = 0x0400;

	public static final int FLAG_512 = 0x0200;

	public static final int FLAG_256 = 0x0100;

	/** the phone input flag */
	public static final int PHONE = 0x0080;

	/** the password field flag */
	public static final int PASSWORD = 0x0040;

	/** the numeric field flag */
	public static final int NUMERIC = 0x0020;

	public static final int FLAG_16 = 0x0010;

	public static final int FLAG_8 = 0x0008;

	public static final int FLAG_4 = 0x0004;

	public static final int FLAG_2 = 0x0002;

	public static final int FLAG_1 = 0x0001;

	/** no flags */
	public static final int NONE = 0x0000;

	/** the flags */
	private int flags;

	/** the kind of the field */
	private int kind;

	/** the value, kept while the item is detached */
	private String value;

	/** the title */
	private String title;

	/** the native view of the item */
	private TwoLineListItem item;

	/** the label widget */
	private TextView label;

	/** the controller that provides access to the UI */
	private Host host;

	/** the value widget */
	private TextView editor;

	/**
	 * Constructs an input element
	 * 
	 * @param title
	 *            the title of the field
	 * @param value
	 *            the value of the field
	 * @param kind
	 *            the kind of the field
	 * @param flags
	 *            flags
	 */
	private FormField(String title, String value, int kind, int flags) {
		this.title = title;
		this.value = value;
		this.kind = kind;
		this.flags = flags;
	}

	/**
	 * Creates the value widget.
	 * 
	 * @param flags
	 *            flags
	 * @param ctx
	 *            the context
	 * @return the widget
	 */
	public static TextView createView(int flags, Context ctx) {
		// Any field without the READ_ONLY bit gets an EditText; READ_ONLY yields a plain TextView
		// that cannot be typed into.
		boolean showEditor = (flags & READ_ONLY) == 0;

		TextView widget;

		if (showEditor) {
			MovementMethod movementMethod = new ArrowKeyMovementMethod();
			TransformationMethod transformationMethod;
			boolean isPassword = (flags & PASSWORD) > 0;
			// PASSWORD masks the input; otherwise the single-line transformation keeps the text on
			// one line.
			transformationMethod = isPassword ? new PasswordTransformationMethod()
					: new SingleLineTransformationMethod();
			EditText editor = new EditText(ctx);
			editor.setMovementMethod(movementMethod);
			editor.setTransformationMethod(transformationMethod);
			// NUMERIC is checked before PHONE, so a field flagged with both gets the number
			// keypad.
			if ((flags & NUMERIC) > 0) {
				editor.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ((flags & PHONE) > 0) {
				editor.setInputType(InputType.TYPE_CLASS_PHONE);
			} else {
				editor.setInputType(InputType.TYPE_CLASS_TEXT);
				editor.setTransformationMethod(transformationMethod);
			}
			editor.setOnKeyListener(new KeyHideListener());
			// The keyboard is requested as soon as an editable widget is built, even before it is
			// added to a layout.
			UiHelper.showKeyboard();
			widget = editor;
		} else {
			TextView textView = new TextView(ctx);
			widget = textView;
		}
		return widget;
	}

	/**
	 * Sets the kind.
	 */
	private void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * Sets the flags.
	 */
	private void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Sets the value. This changes the rendered value of the widget if the item
	 * was already attached.
	 * 
	 * @param value
	 *            the value
	 */
	private void setValue(String value) {
		this.value = value;
		// Without an editor only the stored value changes; attach() shows it later.
		if (editor != null) {
			editor.setText(value);
		}
	}

	/**
	 * Returns the value.
	 * 
	 * @return the value
	 */
	private String getValue() {
		// While attached, the widget text wins over the stored value, so unsaved typing is
		// returned.
		if (editor != null) {
			CharSequence content = editor.getText();
			return content.toString();
		}
		return value;
	}

	/**
	 * Returns the kind.
	 * 
	 * @return the kind
	 */
	private int getKind() {
		return kind;
	}

	/**
	 * Returns the flags.
	 * 
	 * @return the flags
	 */
	private int getFlags() {
		return flags;
	}

	/**
	 * Returns the default flags.
	 * 
	 * @return the default flags
	 */
	private static int defaultFlags() {
		return NONE;
	}

	/**
	 * Detaches the item. Remembers its state and releases its resources
	 */
	@Override
	public final void detach() {
		// The typed text is copied back first because the editor reference is dropped below;
		// calling this when not attached throws, since editor is then null.
		this.value = editor.getText().toString();
		item = null;
		editor = null;
		label = null;
	}

	/**
	 * Attaches the item and creates its platform-dependent representation.
	 * 
	 * @param host
	 *            the controller that provides access to the UI
	 */
	@Override
	public final void attach(Host host) {
		// The host is kept so setTitle can post updates to its handler after attaching.
		this.host = host;
		Activity activity = host.getActivity();
		TwoLineListItem _item = new TwoLineListItem(activity);
		TextView _label = new TextView(activity);
		// The widget type is chosen from the flags at attach time, so changing flags takes effect
		// only on the next attach.
		TextView _editor = createView(flags, activity);
		_label.setText(title);
		_editor.setText(value);
		_item.addView(_label);
		_item.addView(_editor);
		item = _item;
		label = _label;
		editor = _editor;
	}

	/**
	 * Changes the title of the item.
	 * 
	 * @param newTitle
	 *            the new title
	 */
	@Override
	public final void setTitle(String newTitle) {
		this.title = newTitle;
		// Label updates are posted through the handler and applied in run(); when detached, only
		// the title field changes and attach() uses it.
		if (label != null) {
			this.host.getHandler().post(this);
		}
	}

	/**
	 * Gets the native view of this item.
	 * 
	 * @return the view
	 */
	@Override
	public final View getView() {
		return item;
	}

	/**
	 * Gets the title of the Item.
	 * 
	 * @return the title string
	 */
	@Override
	public final String getTitle() {
		return title;
	}

	/**
	 * Shows the current title in the label.
	 */
	@Override
	public final void run() {
		// Runs from the host handler; label may be null if the item was detached after the post.
		if (label != null) {
			label.setText(title);
		}
	}

}
