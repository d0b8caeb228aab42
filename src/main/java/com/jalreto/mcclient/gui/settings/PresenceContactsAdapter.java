/*
 * List adapter for the presence contacts screen: each row shows a contact's display name and a
 * checkbox that reflects whether its id is in the fragment's persisted selection. Ticking a
 * checkbox toggles that selection through PresenceContactsListFragment's static helpers. When the
 * contact has an address, the tick also adds it to or removes it from ContactLookup and sets the
 * fragment's selectionChanged, so the lookup is updated when the view is destroyed.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactLookup;
import com.nordemex.nfonclient.gui.R;

final class PresenceContactsAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener {
    final PresenceContactsListFragment owner;
    Context context;
    int itemLayout = R.layout.presence_contacts_list_item;

    public PresenceContactsAdapter(PresenceContactsListFragment owner, Context context) {
        super(context, R.layout.presence_contacts_list_item);
        this.owner = owner;
        this.context = context;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        ContactRowHolder holder;
        // A row is inflated and its holder built only when no recycled view is passed in; the
        // holder is stored as the view tag so later binds reuse the found views.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(itemLayout, null, true);
            holder = new ContactRowHolder((byte) 0);
            holder.accountText = (TextView) view.findViewById(R.id.account);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checked);
            // Both views send clicks to this adapter; onClick tells them apart by view id.
            holder.accountText.setOnClickListener(this);
            holder.checkBox.setOnClickListener(this);
            view.setTag(holder);
        } else
            holder = (ContactRowHolder) view.getTag();
        Contact contact = (Contact) getItem(i);
        // Tags are reset on every bind because a recycled row may have shown another contact;
        // onClick reads the contact from them.
        holder.accountText.setTag(contact);
        holder.checkBox.setTag(contact);
        // Rows are recycled, so a contact without a display name gets an empty text.
        if (AppUtils.isNotEmpty(contact.getDisplayName()))
            holder.accountText.setText(contact.getDisplayName());
        else
            holder.accountText.setText("");
        // Checked state comes from the stored selection, not from the checkbox's own state; a
        // contact id of 0 always shows unchecked.
        holder.checkBox.setChecked(PresenceContactsListFragment.isContactSelected(owner.getActivity(), contact.getContactId()));
        return view;
    }

    public final void onClick(View view) {
        // Both the name text and the checkbox carry the contact as their tag, so this cast works
        // for either view, but only the checkbox id leads to an action.
        String sortName = ((Contact) view.getTag()).getSortName();
        switch (view.getId()) {
            case R.id.checked:
                AppUtils.log(PresenceContactsListFragment.TAG, "selected: " + sortName, LogLevel.DEBUG);
                Contact contact = (Contact) view.getTag();
                String contactAddress = owner.getContactAddress(contact);
                // The id is always updated in the stored selection, but ContactLookup and
                // selectionChanged change only when getContactAddress is non-empty; a contact
                // without a getWorkTel2 value is ticked without being added to the lookup.
                if (PresenceContactsListFragment.isContactSelected(owner.getActivity(), contact.getContactId())) {
                    PresenceContactsListFragment.unselectContactWithId(owner.getActivity(), contact.getContactId());
                    if (AppUtils.isNotEmpty(contactAddress)) {
                        ContactLookup.removeContact(contact);
                        owner.selectionChanged = true;
                    }
                } else {
                    PresenceContactsListFragment.selectContactWithId(owner.getActivity(), contact.getContactId());
                    if (AppUtils.isNotEmpty(contactAddress)) {
                        ContactLookup.addContact(contact);
                        owner.selectionChanged = true;
                    }
                }
                break;
        }
    }

    public final boolean onLongClick(View view) {
        AppUtils.log(PresenceContactsListFragment.TAG, "onLongClick", LogLevel.DEBUG);
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
