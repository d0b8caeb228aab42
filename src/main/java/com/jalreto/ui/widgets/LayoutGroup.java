package com.jalreto.ui.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalreto.platform.core.api.host.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of items laid out in a <code>LinearLayout</code>.
 */
public final class LayoutGroup extends BaseItem {

	private String title;
	private Host host;
	/**
	 * Null while detached; it is set by attach and cleared by detach.
	 */
	private LinearLayout container;
	private Callback callback;
	private List items;

	/**
	 * Builds the group object.
	 *
	 * @param t
	 *            is the title of the grouping
	 * @param ia
	 *            is the initial array of field items
	 */
	private LayoutGroup(String t, LcrResult[] ia) {
        // The host is always null here, so the initial items are only stored and get their views
        // in attach.
        this(t);
        for (int i = 0; i < ia.length; i++) {
            LcrResult q = ia[i];
            if (host != null) {
                q.attach(host);
                container.addView(q.getView());
            }
            items.add(q);
            // The computed index is never used.
            int index = items.size();
        }
    }

	/**
	 * Builds an empty grouping with the given title.
	 *
	 * @param t
	 *            is the title of the grouping
	 */
	private LayoutGroup(String t) {
        items = new ArrayList();
        title = t;
        callback = null;
    }

	/**
	 * Appends the given field to the items displayed by this object.
	 *
	 * @param q
	 *            is the field to append
	 * @return the index of the new field
	 */
	private int addItem(LcrResult q) {

		// attach if host present
		if (host != null) {
			q.attach(host);
			container.addView(q.getView());
		}

		// The index is read before add, so the first item gets 0.
		int index = items.size();
		items.add(q);
		return index;
	}

	/**
	 * Returns the contents of the nth item.
	 *
	 * @param index
	 *            is the item index
	 * @return the nth item O(1)
	 */
	private LcrResult getItem(int index) {

		LcrResult q = (LcrResult) items.get(index);
		return q;
	}

	/**
	 * Sets the callback of this grouping.
	 *
	 * @param t
	 *            is the callback to store
	 */
	private void setCallback(Callback t) {
		callback = t;
	}

	/**
	 * Sets the item's contents.
	 *
	 * @param index
	 *            is the item index
	 * @param q
	 *            is the replacement item
	 */
	private void setItem(int index, LcrResult q) {

		// attach if host present
		if (host != null) {
			LcrResult old = (LcrResult) items.get(index);
			View oldView = old.getView();
			int pos = container.indexOfChild(oldView);
			container.removeView(oldView);
			old.detach();
			q.attach(host);
			// The new view takes the old item's position in the container.
			container.addView(q.getView(), pos);
		}
		items.set(index, q);
	}

	/**
	 * Sets the title of this grouping.
	 *
	 * @param t
	 *            is the title to use
	 */
	private void setTitle(String t) {
		title = t;
	}

	/**
	 * Removes the nth item from this group.
	 *
	 * @param index
	 *            is the list index
	 */
	private void removeItem(int index) {
        // While attached, the item's view is removed from the container and the item is detached.
        if (host != null) {
            LcrResult q = (LcrResult) items.get(index);
            container.removeView(q.getView());
            q.detach();
        }
        items.remove(index);
    }

	/**
	 * Returns the title of this grouping.
	 *
	 * @return the title String
	 */
	private String getTitle() {
		return title;
	}

	/**
	 * Returns the last item index.
	 *
	 * @return last item index (size - 1)
	 */
	private int lastIndex() {
		return items.size() - 1;
	}

	/**
	 * Returns the number of elements in this grouping.
	 *
	 * @return the element count
	 */
	private int size() {
		return items.size();
	}

	/**
	 * Clears this layout group's contents.
	 */
	private void clear() {
		// While attached, each item's view is removed and the item is detached before dropping it.
		if (host != null) {
			for (int i = 0; i < items.size(); i++) {
				LcrResult q = (LcrResult) items.get(i);
				container.removeView(q.getView());
				q.detach();
			}
		}
		items.clear();
	}

    @Override
    public final void detach() {

        // Children are detached before the host and container are cleared, so they can still reach
        // them.
        for (int i = 0; i < items.size(); i++) {
            LcrResult q = (LcrResult) items.get(i);
            q.detach();
        }

        host = null;
        container = null;
    }

    @Override
    public final void attach(Host h) {
        // Uses the window host's own view as the container; it must be a LinearLayout or the cast
        // throws.
        container = (LinearLayout) h.getWindowHost().getView();

        host = h;
        for (int i = 0; i < items.size(); i++) {
            LcrResult q = (LcrResult) items.get(i);
            q.attach(h);
            View child = q.getView();
            // Each child fills the width and wraps its content height.
            ViewGroup.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
            container.addView(child);
        }
    }

    @Override
    public final View getView() {

        return container;
    }
}
