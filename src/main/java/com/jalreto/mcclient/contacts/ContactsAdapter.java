package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the contact list: address-book or directory contacts, the latter flagged in their
 * own colour and followed by a row that asks for more when a page came back full.
 */
final class ContactsAdapter extends BaseAdapter
{
	private final Context context;
	private final List<Contact> items = new ArrayList<Contact>();
	private ContactKind kind = ContactKind.LOCAL;

	ContactsAdapter(final Context context) {
		this.context = context;
	}

	/** Sets the kind of the contacts listed. */
	void setKind(final ContactKind kind) {
		this.kind = kind;
	}

	/** Lists the given contacts instead of the ones listed. */
	void setItems(final List list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}

	/** Sorts the contacts; a full page of directory contacts gets the row that asks for more. */
	void rebuild() {
		Collections.sort(items);
		if (kind == ContactKind.CORPORATE && !items.isEmpty() && items.size() % com.jalreto.mcclient.service.ContactSearcher.PAGE_SIZE == 0) {
			items.add(new Contact("…", ContactKind.FOOTER, null, null));
		}
	}

	void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Contact getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
		final Contact contact = getItem(position);
		((TextView) row.findViewById(R.id.listItemLabel)).setText(contact.getDisplayName());
		((ImageView) row.findViewById(R.id.listItemFlag)).setBackgroundColor(context.getResources().getColor(
				contact.getType() == ContactKind.CORPORATE ? R.color.btn_corporate_contacts_color : R.color.btn_contacts_color));
		final ImageView presence = (ImageView) row.findViewById(R.id.listItemPresence);
		if (contact.getImId() != null && contact.getType() != ContactKind.FOOTER) {
			presence.setImageResource(contact.getPresenceResource(context));
		} else {
			presence.setImageDrawable(null);
		}
		return row;
	}
}
