/*
 * Base for activities that hold a call-card FeatureNavigator, which is created lazily by
 * getNavigator or eagerly by createNavigator. Static helpers update the active and parked call
 * counts in FeaturesMenuHelper, each keeping the other count. Further helpers start the contacts,
 * date-picker and time-picker activities in a new task.
 */
package com.jalreto.mcclient.gui.features;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.aastra.AastraDatePicker;
import com.jalreto.mcclient.gui.aastra.AastraTimePicker;
import com.jalreto.mcclient.service.AppLog;

/**
 * Base activity holding a call card feature navigator.
 */
public abstract class FeatureDialogHolderActivity extends SherlockActivity {

	private FeatureNavigator navigator;

	/**
	 * Lazy initialize
	 *
	 * @return the call card navigator, created on first use.
	 */
	private FeatureNavigator getNavigator() {
		// Created on first use only, so later calls return the same navigator.
		if (navigator == null) {
			navigator = new FeatureNavigator(this,
					NavigatorType.CALLCARD_NAVIGATOR);
		}
		return navigator;
	}

	private static void setActiveCallsCount(int activeNum) {
		AppLog.logError("FeatureDialogHolder", "setActiveCallsCount:"
				+ activeNum);
		try {
			// Replaces only the active count; the parked count is read back so it is kept.
			FeaturesMenuHelper
					.setCallCounts(activeNum,
							FeaturesMenuHelper.getParkedCallsNum());
		} catch (Exception ex) {
			AppLog.logException(ex);
		}
	}

	private void launchDialtacts(boolean isCallTransfer) {
		// The transfer mode goes into a static field of DialtactsActivity, not into an intent
		// extra.
		DialtactsActivity.isCallTransfer = isCallTransfer;

		final Intent dialtactsIntent = new Intent(this,
				DialtactsActivity.class);
		// FLAG_ACTIVITY_NEW_TASK starts the activity in a new task.
		dialtactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialtactsIntent);
	}

	private void createNavigator(){
		try {
			navigator = new FeatureNavigator(this, NavigatorType.CALLCARD_NAVIGATOR);
		} catch (Exception ex){
			// A failing constructor is logged and the previous navigator value is kept.
			AppUtils.log("FeatureDialogHolderActivity", ex);
		}
	}
	/**
	 * Sets the number of parked calls.
	 */
	private static void setSecondaryCallsCount(int parkedNum) {
		try {
			// Keeps the current active count and replaces only the parked count; failures are
			// ignored.
			FeaturesMenuHelper
			.setCallCounts(FeaturesMenuHelper.getActiveCallsNum(), parkedNum);
		} catch (Exception ex){
		}
	}

	private void launchDatePicker() {
		final Intent i = new Intent(this, AastraDatePicker.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	private void launchTimePicker() {
		final Intent timePickerIntent = new Intent(this, AastraTimePicker.class);

		timePickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(timePickerIntent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
