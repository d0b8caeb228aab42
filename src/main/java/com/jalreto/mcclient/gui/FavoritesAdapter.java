/*
 * A BaseAdapter that lays out favourites with spacer rows between them. It uses two view types so
 * recycled spacers and favourite rows are never mixed. Favourite rows show the name, or the add
 * hint for an empty slot in edit mode, and a presence icon when the contact has an IM id.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactKind;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;

/**
 * The rows of the favourites list: favourite i at position 2i, with a spacer row of the
 * fragment's divider height between two favourites.
 */
final class FavoritesAdapter extends BaseAdapter
{
	private final FavoritesFragment fragment;
	private final Context context;
	private final ArrayList<Contact> contacts;

	FavoritesAdapter(FavoritesFragment fragment, Context context, ArrayList<Contact> contacts)
	{
		this.fragment = fragment;
		this.context = context;
		this.contacts = contacts;
	}

	void clear()
	{
		contacts.clear();
		notifyDataSetChanged();
	}

	/** Adds a favourite slot; null stands for a slot without a contact. */
	void addContact(Contact contact)
	{
		contacts.add(contact);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// n favourites give 2n-1 rows: 3 give 5 rows (F, spacer, F, spacer, F), and an empty list
		// gives 0.
		return contacts.isEmpty() ? 0 : contacts.size() * 2 - 1;
	}

	/** Returns the favourite at the position, null for a spacer row or an empty slot. */
	@Override
	public Object getItem(int position)
	{
		// Position 4 returns contacts.get(2), and every odd position returns null.
		return position % 2 == 0 ? contacts.get(position / 2) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is a favourite and type 1 a spacer, which match the two view types declared
		// above.
		return position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (position % 2 == 1)
		{
			// The parameters are set again on recycled spacers, so they follow the current divider
			// height.
			final View spacer = convertView != null ? convertView : new View(context);
			spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					Math.max(1, fragment.dividerHeight)));
			return spacer;
		}
		final View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.favorites_item, parent, false);
		final Contact contact = (Contact) getItem(position);
		final TextView label = (TextView) row.findViewById(R.id.listItemLabel);
		final ImageView presence = (ImageView) row.findViewById(R.id.listItemPresence);
		// A null slot and a contact of kind EMPTY are both treated as empty.
		final boolean empty = contact == null || contact.getType() == ContactKind.EMPTY;
		// An empty slot shows the add hint only in edit mode and is blank otherwise.
		label.setText(empty ? (FavoritesFragment.editing ? context.getString(R.string.favorites_add) : "") : contact.getDisplayName());
		// Without an IM id there is no presence to show, so the icon is cleared.
		if (empty || contact.getImId() == null)
		{
			presence.setImageDrawable(null);
		}
		else
		{
			presence.setImageResource(contact.getPresenceResource(context));
		}
		return row;
	}
}
