/*
 * Shows six favorite contact slots in a list and lets the user open a contact card or, in edit
 * mode, replace or clear slots. Several fields are static and shared with the listener classes in
 * this package: the favorites, the edit flag, the pending-save flag, the slot being picked and the
 * action mode. onCreateView builds the view, but rows are filled only after
 * FavoritesLayoutListener reports the first layout and calls updateView; contact-source and
 * presence callbacks refresh the list after that. Edit mode starts from the menu, the edit prompt
 * or a long click, and leaving it saves through UnifiedContactsHandler when a slot changed.
 */
package com.jalreto.mcclient.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.chat.PresenceCallback;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.contacts.ContactCard;
import com.jalreto.mcclient.contacts.ContactKind;
import com.jalreto.mcclient.contacts.ContactSource;
import com.jalreto.mcclient.contacts.ContactLookup;
import com.jalreto.mcclient.contacts.ContactSourceListener;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.contacts.UnifiedContactsHandler;
import com.jalreto.mcclient.service.Contact;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseFragment implements PresenceCallback, ContactSourceListener
{
	static final String TAG = "FavoritesFragment";
    /**
     * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int EDIT_MENU_ITEM_ID = 31;
    /**
     * Request code for the contact picker; FavoritesItemClickListener passes the same number 123
     * literally, so both must change together.
     */
    private static final int REQUEST_PICK_CONTACT = 123;
    
    /**
     * Raw list of favorite slots from UnifiedContactsHandler, cast to contacts one element at a
     * time; it is null after the favorites source is removed.
     */
    static List favorites = null;
    private com.jalreto.mcclient.contacts.Contact mCurrentContact = null;
    /**
     * Static so a recreated fragment still sees a running mode; null whenever no edit action mode
     * is shown.
     */
    private static ActionMode actionMode;
    

    /**
     * Number of favorite slots; the list must hold at least this many entries before any are
     * shown.
     */
    private static int favoriteCount = 6;
    static boolean editing = false;
    /**
     * Set when a slot is replaced or cleared; read on leaving edit mode to decide whether to save.
     */
    static boolean saveNeeded = false;
    static int pickingIndex = -1; // displayed index of the favorite being edited during pick contact to set new favorite
    private View editView;
    ListView favoritesList;
    FavoritesAdapter adapter;

    boolean corporateEnabled;
    
    /**
     * Set by FavoritesLayoutListener after the first layout and cleared in onDestroyView;
     * updateView does nothing while it is false, since the divider math needs the measured view
     * height.
     */
    static volatile boolean layoutDone = false;
    int dividerHeight = 0;
    
	private boolean updatingEditMode = false;

	private DisplayMetrics displayMetrics;

	/**
	 * Receives every touch on the list through FavoritesTouchListener.
	 */
	final GestureDetector gestureDetector = new GestureDetector(getActivity(), new FavoritesGestureListener(this));
	
	private final View.OnTouchListener touchListener = new FavoritesTouchListener(this);
	
	private final AdapterView.OnItemLongClickListener longClickListener = new FavoritesItemLongClickListener(this);
	
	private final AdapterView.OnItemClickListener clickListener = new FavoritesItemClickListener(this);
	
    
    /**
     * Performs the same adapter and listener wiring that onCreateView does inline.
     */
    private void initList(View view)
    {
        adapter = new FavoritesAdapter(FavoritesFragment.this, getActivity(), new ArrayList<com.jalreto.mcclient.contacts.Contact>());
        favoritesList = (ListView) view.findViewById(R.id.favoritesList1);
        favoritesList.setAdapter(adapter);
        favoritesList.setOnItemClickListener(clickListener);
        favoritesList.setOnItemLongClickListener(longClickListener);
        favoritesList.setOnTouchListener(touchListener);
    }
    
    /**
     * Loads the full card data for the contact and opens ContactCard with it; a null contact does
     * nothing. When the host is DialtactsActivity, that activity is finished after the card
     * starts.
     */
    void showContactCard(com.jalreto.mcclient.contacts.Contact c)
    {
    	AppLog.logDebug(TAG, "show contact card - " + c);

        if (c!= null)
        {
            Contact vc = c.loadVCard(getActivity());
            Intent i = new Intent(getActivity(), ContactCard.class);
            i.putExtra("finish_activity_after_call", true);
            i.putExtra("contact", vc);
            startActivity(i);
            if(getActivity() instanceof DialtactsActivity)
            	(getActivity()).finish();
        }
    }

    /**
     * Turns edit mode on or off and keeps the edit prompt, the action mode and the host in step.
     * It acts only inside MCClient and when not already running, so with other hosts the static
     * flags stay unchanged.
     */
    void setEditMode(boolean mode)
    {
    	// avoid reentrancy and check for MCClient
    	if(!updatingEditMode && getActivity() instanceof MCClient)
    	{
    		// Set before any work because finishing the action mode below calls back into
    		// onDestroyActionMode.
    		updatingEditMode = true;
    		
	        // show the edit view depending on whether there are any favorites listed or not. Hide the Edit text view if there are any favorites.
	        if(mode)
	        {
	        	editing = true;
	            editView.setVisibility(View.GONE);
	            adapter.notifyDataSetChanged();
	            // Only one action mode is started, even if edit mode is requested again.
	            if(actionMode == null)
	            {
	                actionMode = getSherlockActivity().startActionMode(new FavoritesActionModeCallback(FavoritesFragment.this));
	                actionMode.setTitle(R.string.favorites_add);
	            }
	        }
	        else
	        {
	        	if(adapter != null)
	        	{
	        		// make the changes take affect in view - this will trigger a general redraw
		        	adapter.notifyDataSetChanged();
	        
					// if we were in edit mode, save the favorites if needed
				    if(editing != mode && saveNeeded)
				    {
				    	FragmentActivity a = getActivity();
				    	if(a != null)
				    		UnifiedContactsHandler.getInstance(a).saveFavorites2();
				    	else
				    		AppLog.logError(TAG,"editFavorites(): no Activity context available!!!");
				    }
	        	}
	        	else
	        		AppLog.logError(TAG,"adapters are null!!!");
	        	
                if(editView != null)
                {
                    // With fewer than favoriteCount entries, the prompt's visibility is left as it
                    // was.
                    if(favorites != null && favorites.size() >= favoriteCount)
                    {
                        
                        // if any of the favorite entries are used, hide the Edit... text view
                        boolean isEntryUsed = false;
                        for(int i = 0; i < favoriteCount; i++)
                        {
                            if(favorites.get(i) != null && ((com.jalreto.mcclient.contacts.Contact)favorites.get(i)).getType()!= ContactKind.EMPTY)
                                isEntryUsed = true;
                        }
                        if(isEntryUsed)
                            editView.setVisibility(View.GONE);
                        else
                            editView.setVisibility(View.VISIBLE);
                    }
                }
	            
				// Both flags are cleared, and the field is nulled, before the mode is finished, so
				// onDestroyActionMode sees editing as false and does not re-enter.
				saveNeeded = false;
	            editing = false;
	            if(actionMode != null)
	            {
	                ActionMode am = actionMode;
	                actionMode = null;
	                am.finish();
	            }
	        }
	        
	        // Forwards the new mode to the host activity's favorites host.
	        if(getActivity() != null && getActivity() instanceof MCClient)
	        	((MCClient)getActivity()).getFavoritesHost().setEditMode(mode);
	        
	        updatingEditMode = false;
    	}
    }

	/**
	 * Converts dp to pixels using the display's vertical dpi and caches the metrics on first use;
	 * for example, 16 dp at 240 dpi gives round(16 * 240 / 160) = 24 px. The first call needs an
	 * attached activity.
	 */
	private int dpToPixels(int dp)
	{
		if(displayMetrics == null)
		{
			Display d = getActivity().getWindowManager().getDefaultDisplay();
			displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);
		}

		return Math.round(dp * displayMetrics.ydpi / 160f);
	}
	
    /**
     * Updates the display. Must be called on the GUI thread!!!
     */
    final void updateView()
    {
    	// Skips all work until the first layout has measured the view, and while the fragment is
    	// detached.
    	if(layoutDone && isAdded())
    	{
    		
            boolean isEntryUsed = false;
            if(favorites != null && favorites.size() >= favoriteCount)
            {
                adapter.clear();
                // Copies the first six slots into the adapter, empty ones included, and notes
                // whether any slot holds a real contact.
                for(int i = 0; i < 6;i++)
                {
                    com.jalreto.mcclient.contacts.Contact currentFav = (com.jalreto.mcclient.contacts.Contact)favorites.get(i);
                    adapter.addContact(currentFav);
                    if(currentFav != null && currentFav.getType() != com.jalreto.mcclient.contacts.ContactKind.EMPTY)
                        isEntryUsed = true;
                }
            
                // update the visibility and size of items depending on the list size
                int totalItems = (favoritesList.getCount() + 1);
                if(totalItems <= 2)
                    dividerHeight = dpToPixels(16);
                else
                {
                    // Example: 11 list rows give totalItems 12 and 6 items; with a 1000 px view,
                    // 100 px items and 64 px padding at 320 dpi, the remainder of 336 is split
                    // over 5 gaps, giving 67 px.
                    int numberOfItems = totalItems/2;
                    int listHeight = getView() != null ? getView().getHeight() : 0;
                    int listItemHeight = (int) getResources().getDimension(R.dimen.list_item_height);
                    int totalHeight = listItemHeight * numberOfItems;
                    int padding = dpToPixels(32); // 16 dp for top and bottom padding
                    int remainder = listHeight - totalHeight - padding;
                    int dividerSpace = (numberOfItems - 1);
                    
                    int calculatedHeight = remainder / dividerSpace;
                    
                    
                    // Gaps of 4 px or less fall back to 16 dp.
                    if(calculatedHeight > 4)
                        dividerHeight =  calculatedHeight;
                    else
                        dividerHeight =  dpToPixels(16);
                        
                    AppLog.logDebug(TAG, "setDividerHeights() - items: " + numberOfItems + ", divider height: " + dividerHeight);
                }
            }
            else
            {
                // Without a full set of slots, the list is emptied.
                adapter.clear();
            }
            
            // While editing, the prompt stays hidden as setEditMode(true) left it.
            if(!editing)
            {
                if(isEntryUsed)
                    editView.setVisibility(View.GONE);
                else
                    editView.setVisibility(View.VISIBLE);
            }
    	}
    }

	private void startEditMode()
	{
		// Starts the edit action mode without the null check or flag changes that setEditMode
		// makes.
		actionMode = getSherlockActivity().startActionMode(new FavoritesActionModeCallback(this));
		actionMode.setTitle(R.string.favorites_add);
	}
	
    /**
     * Calculates the required divider height to evenly distribute the list items across the available space.
     */
    private void updateDividerHeight()
    {
        // update the visibility and size of items depending on the list size
        int totalItems = (favoritesList.getCount() + 1);
        if(totalItems <= 2)
            dividerHeight = dpToPixels(16);
        else
        {
            // Same calculation as in updateView, with the height taken from listHeight().
            int numberOfItems = totalItems/2;
            int listHeight = listHeight();
            int listItemHeight = (int) getResources().getDimension(R.dimen.list_item_height);
            int totalHeight = listItemHeight * numberOfItems;
            int padding = dpToPixels(32); // 16 dp for top and bottom padding
            int remainder = listHeight - totalHeight - padding;
            int dividerSpace = (numberOfItems - 1);
            
        	// calculate divider size by dividing the remainder by the number of divider gaps
            int calculatedHeight = remainder / dividerSpace;
            
            if(calculatedHeight > 4)
                dividerHeight =  calculatedHeight;
            else
                dividerHeight =  dpToPixels(16);
                
            AppLog.logDebug(TAG, "setDividerHeights() - items: " + numberOfItems + ", divider height: " + dividerHeight);
        }
    }
    
	private int listHeight()
	{
		// Measured height of the fragment's root view, or 0 before a view exists.
		return getView() != null ? getView().getHeight() : 0;
	}
    
    /*
     * (non-Javadoc)
     * @see com.jalreto.mcclient.chat.PresenceCallback#onStateChanged(int) 
     */
    @Override
	public final void onStateChanged(int state)
    {
    	// Posts the refresh to the list so it runs on the UI thread, as updateView requires;
    	// nothing happens before the list exists.
    	if(favoritesList != null)
    		favoritesList.post(new ViewRefreshRunnable(this));
    }

    /*
     * (non-Javadoc)
     * @see com.jalreto.mcclient.contacts.ContactSourceListener#onSourceAdded(com.jalreto.mcclient.contacts.ContactSource) 
     */
    @Override
	@SuppressWarnings("unchecked")
	public final void onSourceAdded(ContactSource contactType)
    {
    	// if it's a favorite add, update the list
    	if(contactType == ContactSource.FAVORITES)
    	{
    		// Reloads the slots from the handler and redraws the list directly.
    		favorites = UnifiedContactsHandler.getInstance(getActivity()).getContactList2(ContactSource.FAVORITES);
    		updateView();
    	}
    }

    /*
     * (non-Javadoc)
     * @see com.jalreto.mcclient.contacts.ContactSourceListener#onMessage(java.lang.String) 
     */
    @Override
	public final void onMessage(String message)
    {
        // Posts an adapter refresh so it runs on the UI thread.
        if(favoritesList != null)
        	favoritesList.post(new AdapterRefreshRunnable(this));
    }

    /*
     * (non-Javadoc)
     * @see com.jalreto.mcclient.contacts.ContactSourceListener#onSourceRemoved(com.jalreto.mcclient.contacts.ContactSource) 
     */
    @Override
	public final void onSourceRemoved(ContactSource contactType)
    {
    	if(contactType == ContactSource.FAVORITES)
    	{
    		// With the list dropped, updateView clears the adapter.
    		favorites = null;
    		updateView();
    	}
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Non-OK results change nothing here but still reach the keyboard handling below.
        if(resultCode != Activity.RESULT_OK)
        {
        }
        else
        {
        	if(requestCode == REQUEST_PICK_CONTACT)
	        {
				AppLog.logDebug(TAG, "pick result ok");

	            // Applies only while editing and when the picked slot index lies within the list.
	            if(editing && data != null && favorites != null && favorites.size() > pickingIndex)
	            {
	                com.jalreto.mcclient.contacts.Contact c = null;
	                // An id extra is resolved through ContactLookup; otherwise a serialized card
	                // under "contact" is wrapped as a corporate contact, and any exception there
	                // leaves c null.
	                if(data.hasExtra(ContactsContract.Data._ID))
	                {
	                    long i = data.getLongExtra(ContactsContract.Data._ID, 0);
	                    c = ContactLookup.getContactById(i);
	                }
	                else if(data.hasExtra("contact"))
	                {
	                    try
	                    {
	                        c = new com.jalreto.mcclient.contacts.Contact(ContactKind.CORPORATE, (Contact)(data.getSerializableExtra("contact")));
	                    } catch (Exception e)
	                    {
	                        AppUtils.log(TAG, "onActivityResult() - exception occoured trying to obtain a VCard", e);
	                    }
	                }
	                if(c != null)
	                {
	            		AppLog.logDebug(TAG, "has contact extra - sContactIndexPicking=" + pickingIndex + ", name=" + c.getDisplayName()); //DEBUG (GUI)
	                    
	                    // Local contacts get their contact id copied into the favorite id before
	                    // being stored.
	                    if(c.getType().equals(ContactKind.LOCAL))
	                    {
	                        c.setFavoriteId(c.getContactId());
	                    }
	                    // Writes the contact into the picked slot, marks a save pending for when
	                    // edit mode ends, and clears the slot index.
	                    UnifiedContactsHandler.getInstance(getActivity()).updateFavorite2(pickingIndex, c);
	                    saveNeeded = true;
	                    pickingIndex = -1;
	                    updateView();
	                }
	            }
	        }
        }
        
        // Runs for every result, OK or not, so the keyboard stays hidden when the picker returns.
        try
        {
	        // force-hide the soft keyboard after returning from another activity
			getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e)
		{
			AppUtils.log(TAG, "Exception trying to force-hide the soft keyboard", e);
		}   	

        
        super.onActivityResult(requestCode, resultCode, data);
    }
    

    @Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{
		// The edit item appears only in MCClient, the same host that setEditMode requires.
		if(getActivity() instanceof MCClient)
			menu.add(4, EDIT_MENU_ITEM_ID, 0, R.string.edit)
				.setIcon(R.drawable.ic_ab_edit);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.favorites_fragment, container, false);
        // Requires a corporate build and a non-blank corporate id.
        corporateEnabled = AppSettings.isCorporateBuild() && AppUtils.isNotBlank(AppSettings.getCorporateId());
        editView = view.findViewById(R.id.favoritesEdit);
        setHasOptionsMenu(true);
        
        // create the view adapter and attach it
        adapter = new FavoritesAdapter(FavoritesFragment.this, getActivity(), new ArrayList<com.jalreto.mcclient.contacts.Contact>());
        favoritesList = (ListView) view.findViewById(R.id.favoritesList1);
        favoritesList.setAdapter(adapter);
        
        favoritesList.setOnItemClickListener(clickListener);
        
        favoritesList.setOnItemLongClickListener(longClickListener);
        
        favoritesList.setOnTouchListener(touchListener);
        
        // The adapter and edit view must exist first; passing the static flag restores edit mode
        // when the view is recreated during editing.
        setEditMode(editing);
        
        // set click listener for the edit view
        editView.setOnClickListener(new FavoritesEditClickListener(this));
        
        // Rows are filled only after this listener's first layout callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new FavoritesLayoutListener(this, view));
        
        // register for notification for changes in contact sources
        UnifiedContactsHandler.addListener(this);

		// register for notification for presence updates
		PresenceManager.addListener(this);
        
        // Favorites are loaded last; the first updateView after layout uses them.
        favorites = UnifiedContactsHandler.getInstance(getActivity()).getContactList2(ContactSource.FAVORITES);
        return view;
    }
    
	@Override
	public void onDestroyView()
	{
		// Leaves edit mode, saving any pending changes, before the views go away.
		if(editing)
		{
			setEditMode(false);
		}
        UnifiedContactsHandler.removeListener(this);
		PresenceManager.removeListener(this);
		// Stops updateView until a new view has been laid out.
		layoutDone = false;
		mCurrentContact = null;
		super.onDestroyView();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		int id = item.getItemId();
		// The edit item toggles edit mode; other items go to the base class.
		if(id == EDIT_MENU_ITEM_ID)
		{
			setEditMode(!editing);
		}
		else
			consumed = super.onOptionsItemSelected(item);
		return consumed;

	}

}
