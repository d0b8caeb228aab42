package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordemex.nfonclient.gui.R;

import java.util.List;

/**
 * 
 * List adapter for the contact card items
 * 
 */
final class CardItemAdapter extends ArrayAdapter {

  /**
   * The context that our ArrayList class is created in
   */
  private final Context context;
  
  /**
   * The layout that we are using
   */
  private final int layoutResID;

  /**
   * Keep a pointer to the contact card
   */
  final ContactCardFragment owner;
  
  /**
   * Create the contact card list adapter
   */
  public CardItemAdapter(final ContactCardFragment owner, final Context context, final List objects) {

    // The layout id passed to the super constructor must match layoutResID, since getView inflates
    // its own rows.
    super(context, R.layout.contact_card_item_holo, objects);

    // Set the pointer to the contact card
    this.owner = owner;
    
    // Save the context
    this.context = context;

    // Save the layoutid
    layoutResID = R.layout.contact_card_item_holo;
  }

  /**
   * Get the view to show for this item
   * @param convertView   <code>View</code> - The old view to overwrite, if one is passed
   * @param parent        <code>ViewGroup</code>
   * @return              {@link android.view.View}
   */
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    // Every branch below sets both header and entry visibility, so a reused row never keeps the
    // state of its previous item.
    View row;
    CardViewHolder holder;

    // Rows are reused; a recycled row must already carry a CardViewHolder tag from an earlier
    // inflate.
    if (convertView == null) {

      // Create a row inflater
      LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

      // Create a new row
      row = inflater.inflate(layoutResID, null, true);

      // Create a new viewholder to use
      holder = new CardViewHolder();
      
      // Get the header element
      holder.headerView = (TextView) row.findViewById(R.id.contactTxtCategoryHeader);

      // Get the entry element
      holder.entryView = (TextView) row.findViewById(R.id.contactTxtEntry);
      
      // Get the header layout
      holder.headerLayout = row.findViewById(R.id.contactLayoutHeader);
      
      // Set the holder as the tag for this row
      row.setTag(holder);
      
    // If our row has already been created ...
    } else {

      // Attach the row to be overwritten again 
      row = convertView;
      
       // Get the viewholder of this row
      holder = (CardViewHolder) row.getTag();
    }
    
    // Get the {List}Entity for this position
    final CardItem item = (CardItem) getItem(position);
        
    // Update the UI with that {List}Entity
    if (item != null) {

    	// This is a header row
      if (item.type == ItemType.HEADER) {
      	
      	// Set the header text from resource and text
				if (item.labelResId > 0) {
					
					// With a addition text - combine them
					if (item.text != null)
						holder.headerView.setText((owner.getString(item.labelResId) + item.text).toUpperCase());
					
					// Only set the resource text
					else
						holder.headerView.setText((owner.getString(item.labelResId).toUpperCase()));
					
				// Set the text
				} else if (item.text != null)
					holder.headerView.setText(item.text.toUpperCase());
      	
      	// Show the header
  			holder.headerLayout.setVisibility(View.VISIBLE);
  			
  			// Hide the entry
  			holder.entryView.setVisibility(View.GONE);
      	
      // This is a normal entry row
      } else {
        
      	// Set the contact information
      	holder.entryView.setText(item.text);
        
        // Hide the header
  			holder.headerLayout.setVisibility(View.GONE);
  			
  			// Show the entry
  			holder.entryView.setVisibility(View.VISIBLE);
      }
    }
    
    // Return the created row
    return row;
  }
}
