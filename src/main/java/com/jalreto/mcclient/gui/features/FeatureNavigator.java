/*
 * Answers questions about the features of one menu level by position and runs them through
 * SipService. Each navigator owns a FeaturesMenuHelper that holds the visible features. The static
 * part is shared by all navigators: dial chooses between DTMF and a call, and pendingFeature holds
 * a feature that needs user input until runPendingFeature receives it. What a feature needs is
 * read from placeholders in its dial code. release must come last, as it drops the helper.
 */
package com.jalreto.mcclient.gui.features;

import android.content.Context;
import android.content.Intent;

import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureCommand;
import com.jalreto.features.FeatureManager;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.SipService;

import java.util.List;

/**
 * One feature menu (a level of the main screen's menu or the call card's) over
 * FeaturesMenuHelper: it tells what each visible feature needs and runs it through the SIP
 * service. Positions are those of the visible features.
 */
public final class FeatureNavigator {

	private static final String TAG = "FeatureNavigator";

	/** The screen that shows a sub-menu: FeaturesMenuActivity. */
	private static final String MENU_ACTIVITY = "com.jalreto.mcclient.gui.features.FeaturesMenuActivity";

	/** The feature waiting for a number, a date or a time the user enters; null for none. */
	private static FeatureCommand pendingFeature;

	private final Context context;

	/**
	 * Null after release; every instance method except release uses it.
	 */
	private FeaturesMenuHelper helper;

	public FeatureNavigator(final Context context, final NavigatorType type) {
		this(context, type, false);
	}

	/**
	 * @param force whether a main screen menu opens the sub-menu entered last
	 */
	public FeatureNavigator(final Context context, final NavigatorType type, final boolean force) {
		this.context = context;
		helper = new FeaturesMenuHelper(type, force);
		// Without force the visible features are built anew; with force the helper is left as it
		// was created.
		if (!force) {
			helper.refreshVisibleFeatures();
		}
	}

	/**
	 * @return the id of the feature with the name, -1 if there is none
	 */
	public static long getFeatureId(final String name) {
		// Returns -1 only when no features are loaded; otherwise the id is that of the match
		// findFeatureByName gives.
		return FeatureManager.features == null ? -1 : FeatureManager.findFeatureByName(name).getId();
	}

	/** Same as getFeatureId. */
	public static long getFeatureIdByTitle(final String title) {
		return getFeatureId(title);
	}

	/**
	 * Runs a sequence: type 1 sends it as DTMF in the call, any other type dials it as a call.
	 */
	public static void dial(final String dialString, final int featureCode) {
		final SipService service = SipService.getInstance();
		// Logged before the checks, so ignored calls show in the log too.
		AppUtils.log(TAG, "dial(): " + dialString + " type " + featureCode, LogLevel.INFO);
		// Nothing happens without a running service or with an empty sequence, which covers a
		// feature that has no dial code.
		if (service == null || AppUtils.isEmpty(dialString)) {
			return;
		}
		if (featureCode == 1) {
			service.sendDigits(dialString);
		} else {
			service.dial(dialString);
		}
	}

	/** Same as dial. */
	public static void executeSequence(final String sequence, final int sequenceType) {
		dial(sequence, sequenceType);
	}

	/**
	 * Makes the feature wait for the number the user enters next.
	 */
	public static void setPendingFeature(final FeatureCommand feature) {
		pendingFeature = feature;
	}

	/**
	 * Runs the waiting feature with the number, date or time the user entered.
	 *
	 * @return false if no feature was waiting
	 */
	public static boolean runPendingFeature(final String input) {
		// Read into a local and cleared before dialling, so the waiting feature is used only once.
		final FeatureCommand feature = pendingFeature;
		if (feature == null) {
			return false;
		}
		pendingFeature = null;
		// DtmfHelper builds the sequence from the feature's dial code, the input and the feature's
		// suffix. The feature's code type then decides how it is sent.
		dial(DtmfHelper.buildDtmfSequence(feature.getDialCode(), input, feature.getDialSuffix()),
				feature.getFeatureCode());
		return true;
	}

	public List getFeatureNames() {
		return helper.getFeatureNames();
	}

	/** Same as getFeatureNames. */
	public List<String> getFeatureTitles() {
		return helper.getFeatureNames();
	}

	public int getFeatureCount() {
		return helper.getVisibleCount();
	}

	public String getFeatureName(final int i) {
		return helper.getFeatureNameAt(i);
	}

	/**
	 * The names of the feature file are shown as they are written there.
	 */
	public String getDisplayName(final String name) {
		return name;
	}

	/** Same as getDisplayName. */
	public String getLocalizedTitle(final String title) {
		return title;
	}

	public boolean hasSubFeatures(final int i) {
		return helper.hasSubFeatures(i);
	}

	/** Same as hasSubFeatures. */
	public boolean isSubmenu(final int i) {
		return helper.hasSubFeatures(i);
	}

	/**
	 * Opens the sub-menu of the feature in a FeaturesMenuActivity of its own.
	 */
	public void openSubFeatures(final int i) {
		final String title = helper.getFeatureNameAt(i);
		// The activity starts only when the helper has entered the sub-menu; the tapped feature's
		// name goes with it as EXTRA_PARENT_FEATURE.
		if (helper.enterSubmenu(i)) {
			// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
			context.startActivity(new Intent().setClassName(context, MENU_ACTIVITY)
					.putExtra(FeaturesMenuActivity.EXTRA_PARENT_FEATURE, title)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** Same as openSubFeatures. */
	public void openSubmenu(final int i) {
		openSubFeatures(i);
	}

	public boolean isRootFeature(final int i) {
		return helper.isRootFeature(i);
	}

	public long getFeatureIDFromDTMF(final int i) {
		return helper.getFeatureId(i);
	}

	public FeatureCommand getFeature(final int i) {
		return helper.getFeature(i);
	}

	/** Same as getFeature. */
	public FeatureCommand getFeatureCommand(final int i) {
		return helper.getFeature(i);
	}

	private boolean sequenceHas(final int i, final String placeholder) {
		// The feature at i must exist and have a dial code. Upper-casing the code makes the search
		// ignore case.
		return helper.getFeature(i).getDialCode().toUpperCase().contains(placeholder);
	}

	public boolean isTakeFeature(final int i) {
		return sequenceHas(i, "TAKENUMBER");
	}

	/** Same as isTakeFeature. */
	public boolean isTakeNumberFeature(final int i) {
		return sequenceHas(i, "TAKENUMBER");
	}

	public boolean isDeskNumberFeature(final int i) {
		return sequenceHas(i, "DESKNUMBER");
	}

	public boolean isFastForwardFeature(final int i) {
		return sequenceHas(i, "FASTFORWARDNUMBER");
	}

	public boolean isFeatureWithNumber(final int i) {
		return helper.needsNumberInput(i);
	}

	/** Same as isFeatureWithNumber. */
	public boolean needsInput(final int i) {
		return helper.needsNumberInput(i);
	}

	public boolean isDateMmDdFeature(final int i) {
		return sequenceHas(i, "DATEMMDD");
	}

	public boolean isDateDdMmFeature(final int i) {
		return sequenceHas(i, "DATEDDMM");
	}

	public boolean isTimeHhMmFeature(final int i) {
		return sequenceHas(i, "TIMEHHMM");
	}

	public boolean isTimeMmHhFeature(final int i) {
		return sequenceHas(i, "TIMEMMHH");
	}

	/**
	 * @return whether the feature takes a date as month and day, the date picker's format 1
	 */
	public boolean opensDatePickerFormat1(final int i) {
		return isDateMmDdFeature(i);
	}

	/**
	 * @return whether the feature takes a date as day and month, the date picker's format 2
	 */
	public boolean opensDatePickerFormat2(final int i) {
		return isDateDdMmFeature(i);
	}

	/**
	 * @return whether the feature takes a time as hours and minutes, the time picker's format 1
	 */
	public boolean opensTimePickerFormat1(final int i) {
		return isTimeHhMmFeature(i);
	}

	/**
	 * @return whether the feature takes a time as minutes and hours, the time picker's format 2
	 */
	public boolean opensTimePickerFormat2(final int i) {
		return isTimeMmHhFeature(i);
	}

	/**
	 * Makes the feature wait for the number, date or time the user enters next.
	 */
	public void selectFeature(final int i) {
		// Unlike executeFeature, nothing is sent now; runPendingFeature sends the feature once the
		// input arrives.
		setPendingFeature(helper.getFeature(i));
	}

	/**
	 * Runs a feature that needs no input: its sequence is dialled or sent as DTMF, with the stored
	 * desk phone number put in for DESKNUMBER or FASTFORWARDNUMBER and the stored take number for
	 * TAKENUMBER; without a stored number the feature waits for the number the user enters. A
	 * handover feature without a sequence moves the call to the phone network; the SIM switch
	 * feature reports the number of the SIM card to the server instead.
	 */
	public void executeFeature(final int i) {
		final FeatureCommand feature = helper.getFeature(i);
		AppUtils.log(TAG, "executeFeature(): " + feature.getName(), LogLevel.INFO);
		// The SIM switch is matched by label, and the method returns here whether or not a service
		// is running.
		if (FeatureManager.SIM_SWITCH_LABEL.equals(feature.getLabel())) {
			if (SipService.getInstance() != null) {
				SipService.getInstance().performSimSwitch();
			}
			return;
		}
		final String code = feature.getDialCode();
		// Only one placeholder is used, checked in this order: DESKNUMBER, FASTFORWARDNUMBER,
		// TAKENUMBER.
		final String placeholder = isDeskNumberFeature(i) ? "DESKNUMBER" : isFastForwardFeature(i)
				? "FASTFORWARDNUMBER" : isTakeFeature(i) ? "TAKENUMBER" : null;
		// TAKENUMBER takes the stored take number. The other two placeholders read the desk phone
		// number, which is also read but unused when there is no placeholder.
		final String stored = "TAKENUMBER".equals(placeholder) ? AppSettings.getTakeNumber()
				: AppSettings.getDeskphoneNumber();
		// An empty dial code on a feature whose id is 1 or HANDOVER_FEATURE_ID starts a handover
		// instead of dialling.
		if (code.length() == 0 && (feature.getId() == 1 || feature.getId() == FeatureManager.HANDOVER_FEATURE_ID)) {
			if (SipService.getInstance() != null) {
				SipService.getInstance().startHandover();
			}
		} else if (placeholder == null) {
			dial(code, feature.getFeatureCode());
		} else if (AppUtils.isEmpty(stored)) {
			setPendingFeature(feature);
		} else {
			// Every occurrence is replaced: with a stored 1234, "*21DESKNUMBER#" is sent as
			// "*211234#".
			dial(code.replace(placeholder, stored), feature.getFeatureCode());
		}
	}

	/**
	 * Keeps the sub-menu for the next navigator and lets go of this one's menu.
	 */
	public void release() {
		if (helper != null) {
			// The menu state is saved before the helper is dropped; a second call does nothing.
			helper.saveMenuState();
			helper = null;
		}
	}
}
