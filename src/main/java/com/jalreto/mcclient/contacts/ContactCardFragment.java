package com.jalreto.mcclient.contacts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.presence.ConversationActivity;
import com.jalreto.mcclient.gui.settings.PresenceContactsListFragment;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;

/**
 *
 * This is the contact card fragment
 *
 */	
public final class ContactCardFragment extends SherlockFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	  /**
   * Logging tag
   */
  static final String TAG = "ContactCard";

  /**
   * Picture display flag
   */
  private final boolean wantsPicture = false;
	
	/**
	 * The argument fragment name
	 */
	public static final String FRAGMENT_NAME = "ContactCardFragment";
	
	/**
	 * The list of the contact entries
	 */
	private ListView listView;
	
	private TextView nameView;
	private TextView organizationView;
	private ImageView pictureView;
	
  /**
   * Argument passed in as contact
   */
  public static final String CONTACT_ARG = "contact";
  
	/**
	 * The contact to display
	 */
  private com.jalreto.mcclient.service.Contact contact;
  
	/**
	 * The bundle key for the finish-after-call argument
	 */
	public static final String FINISH_ACTIVITY_ARG = "finish_activity_after_call";
  private boolean finishAfterCall;
	
  /**
   * The list item array
   */
  private ArrayList items;
  
  /**
   * The list view adapter
   */
  private CardItemAdapter adapter;
  
  /**
   * Source of the contact picture, if any
   */
  private Contact pictureProvider;

  /**
   * Debugging switch
   */
  private static final boolean DEBUG = false;

  /**
   * Create the fragment to display the contact card
   */
  public ContactCardFragment() {
  }
	
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Get the layout for this view
  	View v = inflater.inflate(R.layout.contact_card, container, false);
  	
  	// Unpack the contact to display
  	Bundle arg = getArguments();
  	if (arg != null) {
  		// The contact is read back through Serializable, so the caller must have put it with
  		// putSerializable under CONTACT_ARG.
  		contact = (com.jalreto.mcclient.service.Contact) arg.getSerializable(CONTACT_ARG);
  		finishAfterCall = arg.getBoolean(FINISH_ACTIVITY_ARG, false);
  	}
  	  	
  	// Finish the contact card activity if we don't have a contact
  	if (contact == null && getActivity() instanceof ContactCard) {
  		getActivity().finish();
  		
  	// Show the contact card for the passed contact
  	} else {
  		
  		// Set the background
  		v.setBackgroundResource(R.drawable.app_background_repeatable);
  		
    	// Find the UI Elements
    	listView = (ListView) v.findViewById(android.R.id.list);
    	nameView = (TextView) v.findViewById(R.id.contactTxtName);
    	organizationView = (TextView) v.findViewById(R.id.contactOrganization);
    	pictureView = (ImageView) v.findViewById(R.id.contactPicture);

      // We have a picture-provider - then load the contact picture to the pictureview
    	if (pictureProvider != null && pictureProvider.hasPhotoLoaded()) {

    		// Set the contact picture
    		Drawable photo = pictureProvider.getPhoto();
    		pictureView.setImageDrawable(photo);
    		pictureView.setVisibility(View.VISIBLE);

    		// Hide the standard icon
    		View contactIcon = v.findViewById(R.id.contactIcon);
    		contactIcon.setVisibility(View.GONE);

    	// We have no picture
    	} else {

    		// Hide picture view
    		pictureView.setVisibility(View.GONE);

    		// Hide standard icon view
    		View contactIcon = v.findViewById(R.id.contactIcon);
    		// The standard icon is hidden in both branches, so a contact without a photo shows
    		// neither picture nor icon.
    		contactIcon.setVisibility(View.GONE);
    	}
      
    	// Disable the list cache color hint
    	listView.setCacheColorHint(0);
    	
      // Create the list item array
      items = new ArrayList();
	        
      // Set the name text to the contact name
      if (contact != null) {

      	// Set the name text
      	nameView.setText(contact.getFullName());
      	
        // Add a subtitle line
        String subTitle = contact.getJobTitle();
        // Job title and organization are joined with a comma, e.g. "Engineer" and "Acme" give
        // "Engineer, Acme"; either alone is shown by itself.
        if (AppUtils.hasText(contact.getOrganization())) {
          if (AppUtils.hasText(subTitle))
            subTitle += ", "+contact.getOrganization();
          else
            subTitle = contact.getOrganization();
        }
        
        // Set the subtitle
        if (AppUtils.hasText(subTitle)) {
      		// The subtitle view keeps its layout visibility when neither field has text.
      		organizationView.setText(subTitle);
      		organizationView.setVisibility(View.VISIBLE);
        }
  
        // contact cellphones
        if (AppUtils.hasItems(contact.getCellNumbers())) {
        
        	// Each group is one HEADER row followed by its TEL rows; onItemClick and
        	// onItemLongClick index this same list by position, so header and entry rows must stay
        	// in one list.
        	items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_cell, null));
                
          // Loop through the cellphone items
          for (int j=0; j<contact.getCellNumbers().size(); j++) {
                    
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getCellNumbers().get(j)));
          }
        }
              
              
        // contact home phones
        if (AppUtils.hasItems(contact.getHomeNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_home, null));
                  
          // Loop through the list of home numbers
          for (int j=0; j<contact.getHomeNumbers().size(); j++) {
                  
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getHomeNumbers().get(j)));
          }
        }
              
              
        // contact work phones
        if (AppUtils.hasItems(contact.getWorkNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_work, null));
                  
          // Loop through the list of work numbers
          for (int j=0; j<contact.getWorkNumbers().size(); j++) {
            
            items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getWorkNumbers().get(j)));
          }
        }
        
              
        // contact main phones
        if (AppUtils.hasItems((contact.getMainNumbers()))) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_main, null));
          
          // Loop through the list of main numbers
          for (int j=0; j<contact.getMainNumbers().size(); j++) {
            
            items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getMainNumbers().get(j)));
          }
        }
              
              
        // contact custom phones, stored as "label ##number"
        if (AppUtils.hasItems(contact.getCustomNumbers())) {
          for (int j=0; j<contact.getCustomNumbers().size(); j++) {
                      
            if (AppUtils.hasText((String) contact.getCustomNumbers().get(j))) {
              // Entries without " ##" are skipped. Only the first two parts of the split are used,
              // so "Boat ##123" gives header "Boat" and number "123".
              if (((String) contact.getCustomNumbers().get(j)).contains(" ##")) {
                  
                String[] temp = ((String) contact.getCustomNumbers().get(j)).split(" ##", -1);
                String labelCustom = temp[0];
                // A value ending right after " ##" keeps an empty second part, so the number is
                // empty.
                String numberCustom = temp[1];
                  
                // A label id of 0 makes the adapter show the text as the header instead of a
                // string resource.
                items.add(new CardItem(this, ItemType.HEADER, 0, labelCustom));
                items.add(new CardItem(this, ItemType.TEL, 0, numberCustom));
              }
            }
          }
        }
              
              
        // contact callback phones
        if (AppUtils.hasItems(contact.getCallbackNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_callback, null));
          
          // Loop through the list of callback numbers
          for (int j=0; j<contact.getCallbackNumbers().size(); j++) {
            
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getCallbackNumbers().get(j)));
          }
        }
        
              
        // contact fax numbers
        if (AppUtils.hasItems(contact.getFaxNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_fax, null));
          
          // Loop through the list of fax numbers
          for (int j=0; j<contact.getFaxNumbers().size(); j++) {
            
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getFaxNumbers().get(j)));
          }
        }
              
              
        // contact other numbers
        if (AppUtils.hasItems(contact.getOtherNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_other, null));
            
          // Loop through the list of other numbers
          for (int j=0; j<contact.getOtherNumbers().size(); j++) {
            
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getOtherNumbers().get(j)));
          }
        }
              
              
        // contact pager numbers
        if (AppUtils.hasItems(contact.getPagerNumbers())) {
          items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_pager, null));
  
          // Loop through the list of pager numbers
          for (int j=0; j<contact.getPagerNumbers().size(); j++) {
            
          	items.add(new CardItem(this, ItemType.TEL, 0, (String) contact.getPagerNumbers().get(j)));
          }
        }
              
              
        // contact temp number
        if (AppUtils.hasText((contact.getTempNumber()))) {
          // The temp number reuses the "other" header when other numbers were already listed, so
          // it appears under that group without a second header.
          if (AppUtils.isEmpty(contact.getOtherNumbers())) {
          	items.add(new CardItem(this, ItemType.HEADER, R.string.contact_card_tel_other, null));
          }       
        
        	items.add(new CardItem(this, ItemType.TEL, 0, contact.getTempNumber()));
        }
              
              
        // In presence mode only show IM addresses of selected presence contacts
        boolean presenceMode = AppUtils.isPresenceMode();
        // Outside presence mode IM addresses are always listed; in presence mode only for contacts
        // selected by their update time.
        if (presenceMode == false || PresenceContactsListFragment.isContactSelected(getActivity(), contact.getUpdateTime())) {
          
          // contact IM addresses
          if (AppUtils.hasItems(contact.getImAddresses())) {
                  
          	// The header is built here as plain text, so the label id stays 0.
          	items.add(new CardItem(this, ItemType.HEADER, 0, presenceMode ? getString(R.string.start_chat) : getString(R.string.chat)+" / "+getString(R.string.contact_card_email_work)));
                  
            // Loop through the list of IM addresses
            for (int j=0; j<contact.getImAddresses().size(); j++) {
              
            	items.add(new CardItem(this, ItemType.IM, 0, (String) contact.getImAddresses().get(j)));
            }
          }
        }
      }
      
	    // Create the array adapter
			adapter = new CardItemAdapter(this, getActivity(), items);
			
			// Attach adapter to list view
			listView.setAdapter(adapter);
			
			// Set a items OnClick and OnLongClick listener
			listView.setOnItemLongClickListener(this);
			// Header rows are clickable too; onItemClick ignores them because HEADER has no case.
			listView.setOnItemClickListener(this);
  	}
	    	    	
  	// Return the contact card view
  	return v;
  }

  /**
   * Start a message chat with this contact
   * @param user
   */
  private void startChat(final String user) {

    // Start message chat with this remote party
    if (getActivity() != null && AppSettings.isChatEnabled() && AppUtils.hasText(user) == true
        && AppSettings.isChatBlocked() == false) {
      
      // Open the conversation with this user
      Intent chatIntent = new Intent(getActivity(), ConversationActivity.class);
      chatIntent.putExtra("argument_user_id", user);
      startActivity(chatIntent);

      // Finish the contact card activity if requested
      if (this.finishAfterCall && getActivity() instanceof ContactCard)
        getActivity().finish();
    }
  }
  
  /**
   * Place a call to the given number
   * @param number The number to dial
   * @param withActivity Start the call with the activity, or place it directly
   */
  private void callNumber(final String number, final boolean withActivity) {
    
    // Start a new call if the sip stack is running
    if (getActivity() != null && AppUtils.hasText(number)) {

      // Any failure while calling is logged and dropped, so a tap never crashes the card.
      try {
        SipService sipService = SipService.getInstance();
        if (sipService != null) {
          
          // Start the call with the activity
          if (withActivity == true) {
            // The activity is passed as the one to finish only when finishAfterCall is set;
            // otherwise null.
            sipService.startCall(number, getActivity(), (this.finishAfterCall == true) ? getActivity() : null);
            
          // Place the call directly
          } else {
            sipService.placeCall(number);
            
            // Finish the contact card activity
            if (this.finishAfterCall == true) {
              // With a direct call the card finishes here, because placeCall receives no activity
              // to finish.
              getActivity().finish();
            }
          }
        }
        
      } catch (Exception e) {
        AppUtils.log(TAG, "Exception: ", e);
      }
    }
  }
  
	/**
	 * A item was clicked
	 */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  	// Get the selected contact list item
		CardItem item = (CardItem) items.get(position);

		// A short tap places the call directly; a long tap goes through startCall with the
		// activity.
		switch (item.type) {
		
		// Call the number ...
		case TEL:
			callNumber(item.text, false);
			break;

    // An IM address was clicked
    case IM:
      this.startChat(item.text);
      break;

		// Open the url ...
		case URL:
			String url = item.text;
			
			// Add http prefix if missing
			if (!url.startsWith("http://") && !url.startsWith("https://"))
			    url = "http://" + url;
			
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			break;
		}
  }

	/**
	 * A item was long clicked
	 */
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean handled = false;

  	// Get the selected contact list item
		CardItem item = (CardItem) items.get(position);

		// Call selected number
		if (item != null && item.type == ItemType.TEL) {
			callNumber(item.text, true);
			handled = true;
		}
		
		// Returning false for non-phone rows lets the normal click handling run.
		return handled;
	}
}
