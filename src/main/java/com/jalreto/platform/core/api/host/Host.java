package com.jalreto.platform.core.api.host;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jalreto.compat.port.impl.ui.WindowHost;

/**
 * The activity that shows the user interface.
 */
public interface Host {

	/** Returns the window the activity shows. */
	WindowHost getWindowHost();

	/** Returns the handler of the user interface thread. */
	Handler getHandler();

	/** Returns the activity. */
	Activity getActivity();

	/** Returns the context the views are built with. */
	Context getContext();

	/** Redraws the user interface from the state of its items. */
	void refresh();
}
