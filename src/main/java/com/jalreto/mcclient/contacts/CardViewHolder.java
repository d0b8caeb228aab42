package com.jalreto.mcclient.contacts;

import android.view.View;
import android.widget.TextView;

/**
 * 
 * Holds the views of each row of the contact card list
 * 
 */
final class CardViewHolder {
	
	/**
	 * {@link TextView} used for the headers
	 */
	public TextView headerView;
	
  /**
   * {@link TextView} used for the entry
   */
  public TextView entryView;
  
	/**
	 * {@link View} used for the header
	 */
	public View headerLayout;
}
