/*
 * Backs the contact list with a Vector of Contact objects, each carrying a visible flag that
 * ContactFilter sets. Every position the list view sees counts only visible contacts, so getCount,
 * getVisibleItem, getItem and getView all walk the vector under the static LOCK. Contacts are
 * loaded with setItems, addItems or addItem, ordered by rebuild or sortItems, and pruned by kind
 * with removeItemsOfType. For fast scrolling, getSections rebuilds a letter-to-position index from
 * the visible contacts, and the two section lookups read the start positions it stores, so
 * getSections must run before them.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.settings.PresenceContactsListFragment;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for contacts that supports fast scrolling by first letter.
 */
final public class ContactListAdapter extends ArrayAdapter implements SectionIndexer {
    
    public static final String LOG_TAG = "SeparatedArrayAdapter";
    
    /**
     * Synchronization object (lock).
     */
    static Object LOCK = new Object(); 
    
    /**
     * Layout inflated for each new row; it must contain listItemLabel, listItemFlag and
     * listItemPresence.
     */
    private final int itemLayoutResId;
    
    /**
     * All contacts, hidden or not, guarded by LOCK; list positions count only the visible entries,
     * so a position is not an index into this vector.
     */
    final Vector items = new Vector();
    
    /**
     * Maps the upper-cased first letter of a sort name to the visible position of its first
     * contact; the TreeMap keeps the labels in ascending order.
     */
    private final TreeMap sectionIndex = new TreeMap();
    
    /**
     * Start positions in the same order as the sectionIndex keys; null until getSections first
     * runs.
     */
    private Object[] sectionStarts;
    
    private final Context context;
    
    /**
     * The kind of the contacts listed; a full page of directory contacts ends with the row that
     * asks for more.
     */
    private ContactKind kind = ContactKind.LOCAL;
    
    /**
     * Returns the position of the visible item with the given name, or -1.
     */
    private int findVisiblePosition(String s) {
        int i = 0;
        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            if (contact.isVisible()) {
                // The position counts only visible contacts, so it matches getVisibleItem; the
                // first name match wins when names repeat.
                if (contact.getDisplayName().equals(s)) 
                    return i;
                i++;
            }                   
        }
        return -1;
        }
    }
    
    /**
     * Returns the index of the item with the given name among all items, or -1.
     */
    private int indexOfItem(String s) {
        int i = 0;

        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            // Unlike findVisiblePosition, hidden contacts are counted too.
            if (contact.getDisplayName().equals(s)) 
                return i;
            i++;
        }
        return -1;
        }
    }
    
    /**
     * Returns the visible item at the given position, or null.
     */
    public Contact getVisibleItem(int position) {
        Contact contact = null;
        int i = 0;
        // k is the 1-based count to reach: position 0 stops at the first visible contact, position
        // 2 at the third. contact is cleared after each step that does not stop, so a position
        // past the last visible contact, or a negative one, returns null.
        int k = position + 1;
        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) { 
            contact = (Contact) iterator.next();
            if (contact != null && contact.isVisible()) {
            	if (i < k) {
            		i++;
            		if (i == k) {
            			break;
            		}
            	}
            }
            contact = null;
        }
        }
        return contact;
    }
    
    private String getTitleAt(int position) {
        Contact contact = getVisibleItem(position);
        return contact.getDisplayName();
    }
    
    /**
     * Set the first letter of each visible item as section index
     */
    private void createIndex() {
        int i = 0;

        AppLog.logDebug(LOG_TAG, "fastscroll - createIndex()");
        sectionIndex.clear();
        
        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            if (contact.isVisible()) {
	            // Only the first visible contact of each upper-cased first letter sets the entry.
	            // Example: visible sort names adam, alan, bob give A at 0 and B at 2.
	            if (sectionIndex.containsKey(contact.getSortName().substring(0, 1).toUpperCase()) == false) {
	                sectionIndex.put(contact.getSortName().substring(0, 1).toUpperCase(), i);
	            }
            	i++;
            }                       
        }
        }
        // Values follow the TreeMap's ascending key order, so sectionStarts[i] belongs to the i-th
        // label getSections returns.
        sectionStarts = sectionIndex.values().toArray();
    }
    
    /**
     * Logs every section with its label and start position.
     */
    private void logSections() {
        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        }
        // Labels and start positions are paired by index, as in createIndex.
        Object[] sections = sectionIndex.keySet().toArray();
        for (int i = 0; i < sections.length; i++) {
            AppLog.logDebug(LOG_TAG, "section: " + i + ", "
                            + "label: " + sections[i] + ", "
                            + "position: " + sectionStarts[i]);
        }
    }

    public ContactListAdapter(Context context, int itemLayoutResId) {
        super(context, itemLayoutResId);
        this.context = context;
        this.itemLayoutResId = itemLayoutResId;
    }

    /**
     * @param s
     * @param kind
     */
    public final void addItem(String s, ContactKind kind) {
        synchronized (LOCK) {
        // The new contact gets 0 and null for its other constructor arguments; rows such as the
        // footer in rebuild are added this way.
        items.add(new Contact(s, kind, 0L, null, null, null));
       }
    }

    /**
     * @param kind the kind of the contacts listed
     */
    public final void setKind(ContactKind kind) {
        this.kind = kind;
    }

    /**
     * Lists the given contacts instead of the ones listed.
     */
    public final void setItems(List list) {
        // The list is copied first, so later changes to the caller's list do not reach the
        // adapter.
        clear();
        addItems(new ArrayList(list));
    }

    /**
     * Sorts the contacts; a full page of directory contacts gets the row that asks for more.
     */
    public final void rebuild() {
        sortItems();
        if (kind == ContactKind.CORPORATE && !items.isEmpty()
                && items.size() % com.jalreto.mcclient.service.ContactSearcher.PAGE_SIZE == 0) {
            addItem("…", ContactKind.FOOTER);
        }
    }

    /**
     * @param array
     */
    public final void addItems(ArrayList array) {    	  	
        if (array != null) {
        	// The input is copied before LOCK is taken, so the loop does not read the caller's
        	// list while items grows; null input is ignored.
        	CopyOnWriteArrayList contactItems = new CopyOnWriteArrayList(array);  
        	synchronized (LOCK) {
        		Iterator iterator = contactItems.iterator();
        		while (iterator.hasNext()) {
        			items.add(iterator.next());
        		}
        	}
        }	
    }

    public final void clear() {
        synchronized (LOCK) {
        items.clear();
        }
     }

    public final int getCount() {
        int i = 0;

        synchronized (LOCK) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Contact contact = (Contact) iterator.next();
            // Null entries and hidden contacts are not counted, so this is the number of rows the
            // list shows.
            if (contact != null && contact.isVisible()) {
            	i++;
            }       
        }
        }
        return i;
    }

    public final Filter getFilter() {
        return new ContactFilter(this, (byte) 0);
    }

    public final Object getItem(int position) {
        Contact contact = getVisibleItem(position);
        // Items are exposed as display names; getPosition maps a name back to its visible
        // position.
        return contact.getDisplayName();
    }

    public final long getItemId(int position) {
        Contact contact = getVisibleItem(position);
        // Yields 1 for any non-local contact and 0 for a local contact or a position with no
        // visible contact, so ids tell local rows from others rather than identify a contact.
        return contact != null && contact.getType() != ContactKind.LOCAL ? 1L : 0;
    }

    public final int getPosition(Object obj) {
        return findVisiblePosition((String) obj);
    }

    public final int getPositionForSection(int section) {
        AppLog.logDebug(LOG_TAG, "fastscroll - getPositionForSection(int section) - " + section);
        // Reads sectionStarts from the last getSections call; the section must be below the number
        // of labels it returned.
        return ((Integer) sectionStarts[section]).intValue();
    }

    public final int getSectionForPosition(int position) {
        AppLog.logDebug(LOG_TAG, "fastscroll - getSectionForPosition(int position) - " + position);
        int i = 0;
        // Yields the last section starting at or before position; a position before the first
        // section gives 0.
        do {
            if (i >= sectionStarts.length) {
                break;
            }
            if (((Integer)sectionStarts[i]).intValue() > position) {
                break;
            }
            i++;
        } while (true);
        // Example: starts [0, 2, 5] and position 3 stop at i = 2, giving section 1; position 7
        // runs to i = 3 and gives section 2.
        return i > 0 ? i - 1 : 0;
    }

    public final Object[] getSections()
    {
        AppLog.logDebug(LOG_TAG, "fastscroll - getSections()");
        // The index is rebuilt on each call, so it reflects the visibility flags left by the
        // latest filtering.
        createIndex();
        return sectionIndex.keySet().toArray();
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	View contactsView = null;
        if(convertView == null)
        {
            // Rows are inflated only when no view is recycled; the ViewHolder tag saves later
            // findViewById lookups.
            contactsView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(itemLayoutResId, null, true);
            ViewHolder holder = new ViewHolder();
            
            holder.labelView = (TextView)contactsView.findViewById(R.id.listItemLabel);
            holder.flagView = (ImageView)contactsView.findViewById(R.id.listItemFlag);
            holder.presenceView = (ImageView)contactsView.findViewById(R.id.listItemPresence);
            contactsView.setTag(holder);
        } else
        {
            contactsView = convertView;
        }
        final ViewHolder holder = (ViewHolder)contactsView.getTag();
        final Contact contact = getVisibleItem(position);
        if(contact != null)
            holder.labelView.setText(contact.getDisplayName());        
        // Local contacts get the contact color and a presence icon; when the presence contacts
        // list is on, the icon shows only for contacts selected there, keyed by photo id,
        // otherwise only for contacts with an IM id.
        if(contact != null && contact.getType() == ContactKind.LOCAL)
        {
            holder.flagView.setBackgroundColor(context.getResources().getColor(R.color.btn_contacts_color));
            if(AppUtils.isPresenceContactsListEnabled()) {
            	if(PresenceContactsListFragment.isContactSelected(context, contact.getPhotoId())) {
            		holder.presenceView.setImageResource(contact.getPresenceResource(context));
            		holder.presenceView.setVisibility(View.VISIBLE);
            	} else {
            		holder.presenceView.setVisibility(View.GONE);
            	}
            }
            else {
	            if(AppUtils.isNotEmpty(contact.getImId())) {
	            	holder.presenceView.setImageResource(contact.getPresenceResource(context));
	            	holder.presenceView.setVisibility(View.VISIBLE);
	            }
	            else
	                holder.presenceView.setVisibility(View.GONE);
            }
        }
        else if(contact != null && contact.getType() == ContactKind.FOOTER)
        {
            // Footer rows are gray; every other case, including a missing contact, gets the
            // corporate color, and neither shows presence.
            holder.flagView.setBackgroundColor(Color.rgb(128, 128, 128));
        	holder.presenceView.setVisibility(View.GONE);
        } else {
            holder.flagView.setBackgroundColor(context.getResources().getColor(R.color.btn_corporate_contacts_color));
        	holder.presenceView.setVisibility(View.GONE);        
        }
        return contactsView;    	
    }
    
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Sorts the items by their natural order.
     */
    public final void sortItems()
    {
    	sort(null);    	
    }

    public final void sort(Comparator comparator)
    {
        synchronized (LOCK) {
        	// The comparator is not used; Collections.sort relies on the contacts' natural
        	// ordering, so Contact must be Comparable.
        	Collections.sort(items);
        }
    }
    
    /**
     * @param kind
     */
    public final void removeItemsOfType(ContactKind kind)
    {
    	Iterator iterator;
        synchronized (LOCK) {
        for (iterator = items.iterator(); iterator.hasNext();) {
            Contact contact = (Contact) iterator.next();
            if (contact != null && contact.getType() == kind) {
                // Removal goes through the iterator so the Vector is not changed under the loop.
                iterator.remove();
            }
        }
        }
    }

}
