package com.jalreto.ui.widgets;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalreto.compat.port.impl.ui.WindowHost;
import com.jalreto.platform.core.api.host.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The ListItem is used to display a list of selectable elements.
 */
public final class ListItem extends BaseItem implements View.OnKeyListener {

	private int selected;
	private int kind;
	private String name;
	private ArrayList items;
	private SelectionHandler handler;
	private ListView list;
	private Host host;

	private static final String KEY_TEXT = "text";
	private static final String KEY_IMAGE = "image";

	/**
	 * A shared instance handed to every KIND_ICON list.
	 */
	public static final SelectionHandler DEFAULT = new SelectionHandler();

	public static final int KIND_ICON = 1;
	public static final int KIND_TEXT = 0;
	public static final int KIND_MULTI = 3;
	public static final int KIND_CHECKED = 2;

	/**
	 * Creates a <code>ListItem</code> with the given name and type.
	 *
	 * @param n
	 *            is the name of the item
	 * @param k
	 *            is the kind of list, one of the <code>KIND_*</code> constants;
	 *            <code>KIND_ICON</code> lists get the default handler
	 */
	private ListItem(String n, int k) {
        name = n;
        kind = k;
        items = new ArrayList();
        // Other kinds have no handler until setHandler is called, so onKey returns false for them.
        if (k == KIND_ICON)
            handler = DEFAULT;
    }

	/**
	 * Adds the given string to the list of selections.
	 *
	 * @param text
	 *            is the text of the item
	 * @param icon
	 *            is the Icon reference
	 * @return the number of elements after adding
	 */
	private int addItem(String text, Image icon) {

		HashMap h = new HashMap(2);
		if (icon != null) {
			h.put(KEY_IMAGE, icon.getBitmap());
		}
		// The text is stored under KEY_TEXT and the icon bitmap under KEY_IMAGE, the keys the
		// adapter binds to.
		h.put(KEY_TEXT, text);

		items.add(h);
		// Returns the count after adding, not the new index; the first item returns 1.
		return items.size();
	}

	/**
	 * Returns the string associated with the given element.
	 *
	 * @param elem
	 *            is the element offset
	 * @return the string associated with the element number
	 */
	private String getText(int elem) {

		Map currentItem = (Map) items.get(elem);
		return (String) currentItem.get(KEY_TEXT);
	}

	/**
	 * Sets the given element to be the selected one.
	 *
	 * @param elem
	 *            is the select item
	 * @param t
	 *            is the checked state to apply to the list view
	 */
	private void setChecked(int elem, boolean t) {

		// The index is kept so attach can restore the selection to a later list view.
		selected = elem;
		ListView l = list;
		if (l != null)
			l.setItemChecked(elem, t);
	}

	/**
	 * Sets the selection handler.
	 *
	 * @param e
	 *            is the handler
	 */
	private void setHandler(SelectionHandler e) {
		handler = e;
	}

	/**
	 * Returns the selection handler, or null if none.
	 *
	 * @return the handler
	 */
	private SelectionHandler getHandler() {
		return handler;
	}

	/**
	 * Returns the current selection.
	 *
	 * @return the index of the selected item
	 */
	private int getSelectedIndex() {
		// While attached the live list position wins, which may be INVALID_POSITION.
		if (list != null) {
            return list.getSelectedItemPosition();
        }
        return selected;
    }

    @Override
    public final void detach() {
        this.list = null;
    }

    @Override
    public final void attach(Host h) {
        host = h;
        final WindowHost parentWindow = h.getWindowHost();
        ListView lv = (ListView) parentWindow.getView();
        lv.setOnKeyListener(this);

        // The row layout and both target views all come from parentWindow.getState.
        ListAdapter adapter = new SimpleAdapter(h.getContext(), items,
                                                parentWindow.getState(),
                                                new String[] {KEY_IMAGE, KEY_TEXT},
                                                new int[] { parentWindow.getState(),
                                                            parentWindow.getState()
                                                }
            );

        lv.setAdapter(adapter);

        // The selection is applied after setAdapter, since the list has no rows to select before
        // it.
        lv.setSelection(selected);

        list = lv;
    }

	@Override
	public final View getView() {
		return list;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;

        // Enter is consumed only when both a listener and a handler are set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && itemListener != null && handler != null) {
            result = true;

            ItemListener listener = itemListener;
            SelectionHandler handler1 = this.handler;
        }

        return result;
    }
}
