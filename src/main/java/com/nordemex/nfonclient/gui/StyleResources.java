/*
 * Holds named integer ids for the app's themes, text appearances and widget styles, each a public
 * static final int, so it is a compile-time constant that other classes read directly by name. The
 * class has no methods or state, and the three commented blocks only group the names. Across all
 * three blocks the values fill 0x7f0d0000 to 0x7f0d0068 exactly once each: 105 ids with no gap or
 * repeat.
 */
package com.nordemex.nfonclient.gui;

/**
 * Style resource ids used throughout the application.
 */

public final class StyleResources {
	
	/**
	 * Themes
	 */
	public static final int Theme_PageIndicatorDefaults=0x7f0d005d;
	/**
	 * The Themes block holds ids 0x7f0d0051 through 0x7f0d0068, and it also holds this widget
	 * style and the sliding-tab text appearances below, so the blocks follow id ranges rather than
	 * name kinds.
	 */
	public static final int Widget_TitlePageIndicator=0x7f0d005e;
	public static final int Theme_Default=0x7f0d005f;
	public static final int Theme_Dialog_Light=0x7f0d0060;
	public static final int Dialog_ActionMode_Light_DarkActionBar=0x7f0d0061;
	public static final int Styled_ActionMode_Title=0x7f0d0062;
	public static final int Styled_ActionMode_Subtitle=0x7f0d0063;
	public static final int StyledActionMode=0x7f0d0064;
	/**
	 * Ids are not sorted within a block: this run restarts at 0x7f0d0051, the lowest Themes id,
	 * after the entries above climbed from 0x7f0d005d to 0x7f0d0064.
	 */
	public static final int Sherlock___Theme=0x7f0d0051;
	public static final int Sherlock___Theme_Light=0x7f0d0052;
	public static final int Sherlock___Theme_DarkActionBar=0x7f0d0053;
	public static final int Theme_Sherlock=0x7f0d0054;
	public static final int Theme_Sherlock_Light=0x7f0d0055;
	public static final int Theme_Sherlock_Light_DarkActionBar=0x7f0d0056;
	public static final int Theme_Sherlock_NoActionBar=0x7f0d0057;
	public static final int Theme_Sherlock_Light_NoActionBar=0x7f0d0058;
	/**
	 * These three text appearance ids, 0x7f0d0059 to 0x7f0d005b, sit in the Themes range, above
	 * 0x7f0d0050, where the Text Appearance block ends.
	 */
	public static final int TextAppearance_SlidingTabNormal=0x7f0d0059;
	public static final int TextAppearance_SlidingTabActive=0x7f0d005a;
	public static final int TextAppearance_Tab=0x7f0d005b;
	public static final int Theme_Translucent=0x7f0d005c;
	public static final int DialpadButtonStyle=0x7f0d0065;
	/**
	 * StyledActionBar takes 0x7f0d0068, the highest id in the class, while the next two entries
	 * take 0x7f0d0066 and 0x7f0d0067.
	 */
	public static final int StyledActionBar=0x7f0d0068;
	public static final int Theme_NoTitleBar_Dark=0x7f0d0066;
	public static final int Theme_NoTitleBar_Light=0x7f0d0067;
	/**
	 * Text Appearance
	 */
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large=0x7f0d0041;
	/**
	 * The Text Appearance block covers 0x7f0d0036 through 0x7f0d0050, 27 ids; Large and Small
	 * variants are numbered apart, so this Light Small popup id is 0x7f0d0043 while the dark one
	 * below is 0x7f0d0042.
	 */
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small=0x7f0d0043;
	public static final int Sherlock___TextAppearance_Small=0x7f0d0046;
	public static final int TextAppearance_Sherlock_Small=0x7f0d0047;
	public static final int TextAppearance_Sherlock_Light_Small=0x7f0d0048;
	public static final int TextAppearance_Sherlock_Widget_DropDownHint=0x7f0d0049;
	public static final int TextAppearance_Sherlock_Widget_DropDownItem=0x7f0d0045;
	public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem=0x7f0d0044;
	public static final int TextAppearance_Sherlock=0x7f0d004a;
	public static final int TextAppearance_Sherlock_Light_SearchResult=0x7f0d004e;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Title=0x7f0d004f;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle=0x7f0d0050;
	public static final int TextAppearance_Sherlock_SearchResult=0x7f0d004b;
	public static final int TextAppearance_Sherlock_SearchResult_Title=0x7f0d004c;
	public static final int TextAppearance_Sherlock_SearchResult_Subtitle=0x7f0d004d;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large=0x7f0d0040;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small=0x7f0d0042;
	/**
	 * Because each value is a compile-time constant, classes that use these names keep the old
	 * number until they are recompiled after a value changes.
	 */
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu=0x7f0d0036;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu=0x7f0d003f;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse=0x7f0d0038;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title=0x7f0d0037;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle=0x7f0d0039;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse=0x7f0d003a;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse=0x7f0d003c;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle=0x7f0d003d;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse=0x7f0d003e;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title=0x7f0d003b;
	/**
	 * Widget Style 
	 */
	public static final int Widget_Sherlock_Button_Small=0x7f0d0021;
	/**
	 * Widget holds 0x7f0d0000, the lowest id in the class; the Widget Style block spans 0x7f0d0000
	 * through 0x7f0d0035, 54 ids.
	 */
	public static final int Widget=0x7f0d0000;
	public static final int Widget_Sherlock_ProgressBar=0x7f0d002e;
	public static final int Widget_Sherlock_DropDownItem_Spinner=0x7f0d002a;
	public static final int Widget_Sherlock_TextView_SpinnerItem=0x7f0d0032;
	public static final int Widget_Sherlock_ActionBar=0x7f0d0002;
	public static final int Widget_Sherlock_ActionBar_Solid=0x7f0d0003;
	public static final int Widget_Sherlock_ActionMode=0x7f0d0017;
	public static final int Widget_Sherlock_ActionBar_TabBar=0x7f0d000a;
	public static final int Widget_Sherlock_ActionButton=0x7f0d0010;
	public static final int Widget_Sherlock_ActionButton_Overflow=0x7f0d0014;
	public static final int Widget_Sherlock_ActionButton_CloseMode=0x7f0d0012;
	public static final int Widget_Sherlock_ActivityChooserView=0x7f0d001f;
	public static final int Widget_Sherlock_Spinner_DropDown_ActionBar=0x7f0d0024;
	public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar=0x7f0d0025;
	public static final int Widget_Sherlock_ListView_DropDown=0x7f0d0027;
	/**
	 * Each Sherlock___ id in this run is one less than the matching Widget_Sherlock id, for
	 * example 0x7f0d0001 here against 0x7f0d0002 for Widget_Sherlock_ActionBar.
	 */
	public static final int Sherlock___Widget_ActionBar=0x7f0d0001;
	public static final int Sherlock___Widget_ActionMode=0x7f0d0016;
	public static final int Sherlock___Widget_Holo_Spinner=0x7f0d0023;
	public static final int Sherlock___Widget_Holo_ListView=0x7f0d0026;
	public static final int Sherlock___Widget_Holo_DropDownItem=0x7f0d0029;
	public static final int Sherlock___Widget_ActivityChooserView=0x7f0d001e;
	public static final int Sherlock___Widget_SearchAutoCompleteTextView=0x7f0d0033;
	public static final int Widget_Sherlock_ActionBar_TabText=0x7f0d000d;
	public static final int Widget_Sherlock_ActionBar_TabView=0x7f0d0007;
	public static final int Widget_Sherlock_ListPopupWindow=0x7f0d001a;
	public static final int Widget_Sherlock_PopupMenu=0x7f0d001c;
	public static final int Widget_Sherlock_PopupWindow_ActionMode=0x7f0d002c;
	public static final int Widget_Sherlock_ProgressBar_Horizontal=0x7f0d0030;
	public static final int Widget_Sherlock_SearchAutoCompleteTextView=0x7f0d0034;
	/**
	 * Light ids often directly follow their dark counterpart, with an Inverse id after:
	 * Widget_Sherlock_ActionMode is 0x7f0d0017, Light 0x7f0d0018 and Light Inverse 0x7f0d0019.
	 */
	public static final int Widget_Sherlock_Light_ActionBar=0x7f0d0004;
	public static final int Widget_Sherlock_Light_ActionBar_Solid=0x7f0d0005;
	public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse=0x7f0d0006;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar=0x7f0d000b;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse=0x7f0d000c;
	public static final int Widget_Sherlock_Light_ActionBar_TabText=0x7f0d000e;
	public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse=0x7f0d000f;
	public static final int Widget_Sherlock_Light_ActionBar_TabView=0x7f0d0008;
	public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse=0x7f0d0009;
	public static final int Widget_Sherlock_Light_ActionButton=0x7f0d0011;
	public static final int Widget_Sherlock_Light_ActionButton_CloseMode=0x7f0d0013;
	public static final int Widget_Sherlock_Light_ActionButton_Overflow=0x7f0d0015;
	public static final int Widget_Sherlock_Light_ActionMode=0x7f0d0018;
	public static final int Widget_Sherlock_Light_ActionMode_Inverse=0x7f0d0019;
	public static final int Widget_Sherlock_Light_ActivityChooserView=0x7f0d0020;
	public static final int Widget_Sherlock_Light_Button_Small=0x7f0d0022;
	public static final int Widget_Sherlock_Light_DropDownItem_Spinner=0x7f0d002b;
	public static final int Widget_Sherlock_Light_ListPopupWindow=0x7f0d001b;
	public static final int Widget_Sherlock_Light_ListView_DropDown=0x7f0d0028;
	public static final int Widget_Sherlock_Light_PopupMenu=0x7f0d001d;
	public static final int Widget_Sherlock_Light_PopupWindow_ActionMode=0x7f0d002d;
	public static final int Widget_Sherlock_Light_ProgressBar=0x7f0d002f;
	public static final int Widget_Sherlock_Light_ProgressBar_Horizontal=0x7f0d0031;
	/**
	 * This last entry, 0x7f0d0035, sits just below the first Text Appearance id 0x7f0d0036; all
	 * ids in the class are unique, so a new constant would need a value not already taken.
	 */
	public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView=0x7f0d0035;
	
}
