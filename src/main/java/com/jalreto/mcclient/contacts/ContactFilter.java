/*
 * Filters the contact list by marking each Contact visible or hidden under the adapter's shared
 * lock, rather than by handing the list a new data set. performFiltering splits the query into
 * lowercase terms and checks each contact's display name word by word with matchesAllTerms.
 * Corporate contacts stay visible for any non-empty query, and a null or empty query makes every
 * contact visible again. publishResults only asks the adapter to redraw, and the adapter counts
 * and fetches rows through the visibility flags.
 */
package com.jalreto.mcclient.contacts;

import android.widget.Filter;

import com.jalreto.features.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class ContactFilter extends Filter
{

    /**
     * Adapter whose items and LOCK this filter reads, and whose contacts' visibility it sets.
     */
    final ContactListAdapter adapter;

    private ContactFilter(ContactListAdapter contactListAdapter)
    {
        super();
        this.adapter = contactListAdapter;
    }

    /**
     * Checks that every search term is a prefix of one of the name words.
     *
     * @param arraystring words of the name
     * @param arraystring1 search terms
     * @return true if all terms match
     */
    private static boolean matchesAllTerms(String arraystring[], String arraystring1[])
    {
        boolean isMatching;
        boolean found = false;
        isMatching = true;
        for (int i = 0; i < arraystring1.length; i++) {
            found = false;
            for (int j = 0; j < arraystring.length; j++) {
                if (arraystring[j].length() < arraystring1[i].length()
                    || !arraystring[j].startsWith(arraystring1[i])) {
                    found = false;
                } else {
                    found = true;
                    break;
                }
            }  
            // Example: name words [anna, maria, smith] with terms [ma, sm] find maria and smith,
            // so the result is true, while terms [ann, jo] fail on jo. With no terms the loop
            // never runs and found stays false, so the result is false.
            isMatching = isMatching & found;
        }

        return isMatching & found;
    }

    protected final Filter.FilterResults performFiltering(CharSequence charsequence)
    {
        synchronized (ContactListAdapter.LOCK) {
        if (charsequence != null && charsequence.toString().length() > 0) {
            Filter.FilterResults filterresults = new Filter.FilterResults();
            // Terms come from the trimmed, lowercased query split on single spaces, so repeated
            // spaces yield empty terms, which the check below skips.
            String filterTerms[] = ((String) charsequence).trim().toLowerCase().split(" ");
            ArrayList arraylist = new ArrayList();
            for (int i = 0; i < filterTerms.length; i++) {
                final String filterTerm = filterTerms[i] ;
                if(AppUtils.isNotEmpty(filterTerm)) {
                    Iterator iterator = adapter.items.iterator();
                        while (iterator.hasNext()) {
                            final Contact contact = (Contact) iterator.next();
                            try {
                                    // Corporate contacts are kept visible and added without
                                    // matching the name.
                                    if(contact.getType() == ContactKind.CORPORATE) {
                                        contact.setVisible(true);
                                        arraylist.add(contact);
                                    } else if(matchesAllTerms(contact.getDisplayName().toLowerCase().split(" "), filterTerms)) {
                                        contact.setVisible(true);
                                        arraylist.add(contact);
                                    } else
                                        contact.setVisible(false);
                            } catch (Exception e) {
                                AppUtils.log("SeparatedArrayAdapter", "Exception while filtering the contact list:", e);
                            }
                       }
                }
            }
            filterresults.values = arraylist;
            filterresults.count = arraylist.size();
            return filterresults;
           } else {
            Filter.FilterResults filterresults1 = new Filter.FilterResults();
            // The result holds a copy of the items vector, and every contact is made visible again
            // so getCount sees the full list.
            filterresults1.values = adapter.items.clone();
            filterresults1.count = adapter.items.size();
            for (Iterator itr = adapter.items.iterator(); itr.hasNext();){
                Contact contact = (Contact)itr.next() ;
                contact.setVisible(true);        
            }
            return filterresults1;
        }
        }
    }

    protected final void publishResults(CharSequence charsequence, FilterResults filterresults)
    {
        // The FilterResults are ignored; the visibility flags set in performFiltering are what the
        // adapter shows.
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Package-level entry used by the adapter's getFilter; the byte argument is ignored.
     */
    ContactFilter(ContactListAdapter contactListAdapter, byte byte0)
    {
        this(contactListAdapter);
    }
}
