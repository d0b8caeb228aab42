/*
 * Holds process-wide UI state for one activity host in static fields: the menu, the display
 * metrics, a menu listener and a record of whether the soft keyboard is shown. Constructing an
 * instance fills that state and registers the instance returned by getInstance, so the static
 * helpers that reach the host work only after construction. The static windowManager must be
 * assigned before the constructor runs. The device flags and SCALE are worked out once, when the
 * class loads, from the build's brand and device names.
 */
package com.jalreto.android.ui;

import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jalreto.compat.port.impl.ui.WindowHost;
import com.jalreto.platform.core.api.host.Host;
import com.jalreto.platform.core.api.ui.MenuListener;

public final class UiHelper {
	
	// singleton instance
	private static UiHelper instance;
	
	/**
	 * Read by the constructor to measure the default display; a null value makes construction
	 * throw NullPointerException.
	 */
	public static WindowManager windowManager;
	
	private static Host activityHost;
	private static Menu menu;
	private static DisplayMetrics metrics;
	private static MenuListener listener;
	
	/**
	 * Records the keyboard state as this class last set it, not as the input method reports it;
	 * the toggle calls use it to decide direction.
	 */
	private static boolean inputShown;
	
	public static final boolean IS_GENERIC = "generic".equals(android.os.Build.BRAND) && "generic".equals(android.os.Build.DEVICE);
	public static final boolean IS_NEXUS_ONE = "google".equals(android.os.Build.BRAND) && "passion".equals(android.os.Build.DEVICE);
	public static final boolean IS_HTC_VISION = "htc_asia_wwe".equals(android.os.Build.BRAND) && "vision".equals(android.os.Build.DEVICE);
	public static final boolean IS_GALAXY_S = "samsung".equals(android.os.Build.BRAND) && "GT-I9000".equals(android.os.Build.DEVICE);
	/**
	 * True when none of the four known brand and device pairs matched; because their brands
	 * differ, at most one of the other flags is true.
	 */
	public static final boolean IS_OTHER_DEVICE = !IS_GENERIC && !IS_NEXUS_ONE && !IS_HTC_VISION && !IS_GALAXY_S;
	public static final float SCALE_SMALL = 1.2f;
	public static final float SCALE_LARGE = 1.4f;
	/**
	 * Every device adds exactly 1 except the Galaxy S, which adds 1.5, so a Nexus One gives 1 + 1
	 * = 2 and a Galaxy S gives 1 + 1.5 = 2.5.
	 */
	public static final float SCALE = 1 + (IS_GENERIC ? 1 : 0) + (IS_NEXUS_ONE ? 1 : 0)        
            + (IS_HTC_VISION ? 1 : 0) + (IS_GALAXY_S ? 1.5f : 0) + (IS_OTHER_DEVICE ? 1 : 0);
	
	private Integer screenWidth;
	private Integer screenHeight;
	
	
	public UiHelper(final Host host, final Menu menu) {
		instance = this;
		activityHost = host;
		// This assigns the static menu field, so the new menu replaces the old one for every user
		// of this class.
		this.menu = menu;
		
		metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
	
	public static final UiHelper getInstance() {
		return instance;
	}
	
	public static void hideKeyboard(IBinder windowToken) {
		// Flag 0 asks for an unconditional hide, and the state flag is cleared even if the
		// keyboard was already hidden.
		activityHost.getWindowHost().getInputMethodManager().hideSoftInputFromWindow(
                windowToken, 0);
	        inputShown = false;
	}

	private static void setMenu(Menu menu) {
		UiHelper.menu = menu;
	}
	
	public static void setListener(MenuListener listener) {
		UiHelper.listener = listener;
	}

	public static Menu getMenu() {
		return menu;
	}

	private static void updateMenu(Menu menu) {
		UiHelper.menu = menu;
		// The listener is notified only after the new menu is stored, so it can read that menu
		// through getMenu.
		if (listener != null) {
			listener.onMenuChanged();
		}
	}
	
	public static DisplayMetrics getMetrics2() {
		return metrics;
	}

	public static void showKeyboard() {
		// toggleSoftInput would hide a keyboard that is already open, so it is called only when
		// the flag says the keyboard is hidden.
		if ( !inputShown ) {
	            activityHost.getWindowHost().getInputMethodManager().toggleSoftInput(0, 0);
	            inputShown = true;
	        }
	}
	
	private static Host getActivityHost() {
		return activityHost;
	}
	
	private static MenuListener getListener() {
		return listener;
	}
	
	private static Handler getHandler() {
		return activityHost.getHandler();
	}
	
	private static WindowHost getHostView() {
		return activityHost.getWindowHost();
	}
	
	private static Window getWindow() {
		return activityHost.getWindowHost().getWindow();
	}
	
	private static InputMethodManager getInputMethodManager() {
		return activityHost.getWindowHost().getInputMethodManager();
	}
	
	private static void toggleKeyboard() {
		activityHost.getWindowHost().getInputMethodManager().toggleSoftInput(0, 0);
		inputShown = !inputShown;
	}
	
	private static void hideKeyboardIfShown() {
		if ( inputShown ) {
		    // Toggles rather than hides, so it depends on the flag being accurate.
		    activityHost.getWindowHost().getInputMethodManager().toggleSoftInput(0, 0);
		    inputShown = false;
		}
	}
	
	public final Integer getScreenWidth() {
		return this.screenWidth;
	}
	
	public final Integer getScreenHeight() {
		return this.screenHeight;
	}
	
}
