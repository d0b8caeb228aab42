package com.jalreto.mcclient.contacts;

/**
 *
 * List item for each list entry
 */
final class CardItem {

	/**
	 * The text to display
	 */
	final String text;
	
	/**
	 * The labelId
	 */
	final int labelResId;
		
	/**
	 * The type for this contact list item
	 */
	final ItemType type;
	
  /**
   * Keep a pointer to the fragment
   */
  final ContactCardFragment owner;

  
  
	/**
	 * Contact list item constructor
	 */
	CardItem(ContactCardFragment owner, final ItemType type, final int labelId, final String text) {
		
    // Set the pointer to the fragment
    this.owner = owner;
    
	  this.text = text;
		this.labelResId = labelId;
		this.type = type;
	}
}
