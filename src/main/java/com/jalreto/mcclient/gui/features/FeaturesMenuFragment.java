/*
 * Shows the main-screen feature menu as a list and acts on the entry the user taps. onResume
 * builds a fresh FeatureNavigator and takes its feature names. It drops those whose entry in the
 * activity's feature-state map is false, swaps the rest for display names and binds them through
 * FeatureAdapter. onListItemClick finds the navigator positions whose getFeatureName equals the
 * tapped string, then opens a submenu or acts by feature kind: voicemail call, take-number or
 * desk-number dial, date/time picker or Dialtacts for input, or direct execution, with ids 0x74
 * and 0x75 optionally sent over HTTPS on a worker thread.
 */
package com.jalreto.mcclient.gui.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureCommand;
import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.aastra.AastraDatePicker;
import com.jalreto.mcclient.gui.aastra.AastraTimePicker;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the available features and runs the one the user selects.
 */
public class FeaturesMenuFragment extends SherlockListFragment {
    private static final String TAG = "FeaturesMenuFragment";
    /**
     * The list shown on screen and handed to the adapter; it is cleared and refilled in place, so
     * the adapter sees the new contents after notifyDataSetChanged.
     */
    private final List features = new ArrayList();
    /**
     * Set in onResume and cleared in onDestroy; onListItemClick dereferences it directly.
     */
    private FeatureNavigator navigator;
    private ArrayAdapter adapter;
    /**
     * The navigator's own count, taken separately from the filtered list, so it may exceed
     * features.size(); it bounds the position search in onListItemClick.
     */
    private int featureCount = 0;

    /**
     * Marks MCClient.startedFromFeatures before starting DialtactsActivity in a new task; used
     * both when a desk number is missing and when a feature needs a number typed in.
     */
    private void launchDialtacts() {
        MCClient.startedFromFeatures = true;

        Intent i = new Intent(getActivity(), DialtactsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * pickerType, 1 or 2 in the calls below, travels to AastraDatePicker as the Format extra;
     * NEW_TASK is set on the intent.
     */
    private void launchDatePicker(int pickerType) {
        Intent dateIntent = new Intent(getActivity(), AastraDatePicker.class);
        dateIntent.putExtra("com.jalreto.mcclient.AastraDatePicker.Format", pickerType);
        dateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dateIntent);
    }

    /**
     * Same filtering as onResume, but with a caller-supplied state map and without recreating the
     * navigator or the adapter.
     */
    private void updateFeatureList(Map map) {
        features.clear();
        features.addAll(navigator.getFeatureNames());

        // Walks backwards so features.remove(i) never shifts an index still to be visited; with
        // three names and index 2 removed, indices 1 and 0 stay valid.
        for (int i = features.size() - 1; i >= 0; i--) {
            final String featureName = (String) features.get(i);
            final long featureId = FeatureNavigator.getFeatureId(featureName);

            // A feature is dropped only when the map has an entry for its id and that entry is
            // false; a null map or a missing id keeps it. The long id is autoboxed to Long, so
            // only Long keys can match.
            if (map != null && map.get(featureId) != null && (!(Boolean) map.get(featureId))) {
                com.jalreto.mcclient.service.AppLog.logInfo(TAG, "removed feature from list: " + featureName);
                features.remove(i);
            } else {
                // Survivors are replaced in place by their display name, which is both what the
                // row shows and what onListItemClick later compares.
                features.set(i, navigator.getDisplayName((String) features.get(i)));
            }
        }
        featureCount = navigator.getFeatureCount();

        // adapter is still null before the first onResume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same shape as launchDatePicker, carrying pickerType as the AastraTimePicker Format extra.
     */
    private void launchTimePicker(int pickerType) {
        Intent timeIntent = new Intent(getActivity(), AastraTimePicker.class);
        timeIntent.putExtra("com.jalreto.mcclient.AastraTimePicker.Format", pickerType);
        timeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(timeIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, and with it the features list and adapter, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feature_screen, container, false);
    }

    @Override
    public void onDestroy() {
        navigator = null;
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes the filtered display list, not the navigator, so the matching navigator
        // position is searched for by name below.
        final String selectedItem = (String) this.features.get(position);

        // The loop does not stop at the first match, so every position whose name equals the
        // tapped string is acted on.
        for (int tmpPos = 0; tmpPos < featureCount; tmpPos++) {
            String featureName = "unknown";
            try {
                // If this throws, featureName stays "unknown" and the position matches only an
                // entry with that exact text.
                featureName = navigator.getFeatureName(tmpPos);
            } catch (Exception e) {
                com.jalreto.mcclient.service.AppLog.logException(e);
            }

            if (selectedItem.equals(featureName)) {
                // Submenu entries are handed to openSubmenu in the final else; everything else is
                // dispatched by kind, in the order below.
                if (!navigator.isSubmenu(tmpPos)) {
                    final long featureId = navigator.getFeatureIDFromDTMF(tmpPos);
                    com.jalreto.mcclient.service.AppLog.logInfo(TAG, "onListItemClick(): pos = " + tmpPos + ", selected feature: " + featureName);
                    com.jalreto.mcclient.service.AppLog.logInfo(TAG, "mNavigator.getFeatureIDFromDTMF(pos): " + featureId);

                    // Feature id 4 gets AppUtils.prepareFeature before the branches below run,
                    // whichever of them applies.
                    if (4 == featureId) {
                        AppUtils.prepareFeature(getActivity());
                    }

                    if (AppUtils.isVoiceMailFeature(featureId)) {
                        com.jalreto.mcclient.service.AppLog.logDebug(TAG, "onListItemClick1: position = " + tmpPos + ", featureName: " + featureName);
                        // An IllegalStateException from getInstance or callVoiceMail is logged and
                        // the click otherwise ignored.
                        try {
                            SipService.getInstance().callVoiceMail();
                        } catch (IllegalStateException e) {
                            com.jalreto.mcclient.service.AppLog.logError(TAG, "onListItemClick(): exception while trying to call voice mail.");
                            com.jalreto.mcclient.service.AppLog.logException(e);
                        }
                    } else if (navigator.isTakeNumberFeature(tmpPos)) {
                        com.jalreto.mcclient.service.AppLog.logInfo(TAG, "get the take number from config, if not set,then type the number inside");
                        String takenumber = null;
                        try {
                            // Any exception here leaves takenumber null, which the empty check
                            // below treats as not configured.
                            takenumber = AppSettings.getTakeNumber();
                        } catch (Exception e) {
                            com.jalreto.mcclient.service.AppLog.logException(e);
                        }

                        if (AppUtils.isEmpty(takenumber)) {
                            // With no take number stored, the user is asked for one and nothing is
                            // dialled now.
                            AppUtils.requestTakeNumber(getActivity());
                        } else {
                            final FeatureCommand feature = navigator.getFeature(tmpPos);
                            // The TAKENUMBER placeholder in the dial code is replaced by the
                            // stored number; with dial code "*21TAKENUMBER" and number "123" the
                            // string dialled is "*21123".
                            final String whatToDial = feature.getDialCode().replace("TAKENUMBER", takenumber);
                            FeatureNavigator.dial(whatToDial, feature.getFeatureCode());
                        }
                    } else if (navigator.isDeskNumberFeature(tmpPos) || navigator.isFastForwardFeature(tmpPos)) {
                        final FeatureCommand feature = navigator.getFeature(tmpPos);
                        String deskphoneNumber = null;

                        try {
                            // Any exception here leaves deskphoneNumber null, which counts as
                            // empty below.
                            deskphoneNumber = AppSettings.getDeskphoneNumber();
                        } catch (Exception e) {
                            com.jalreto.mcclient.service.AppLog.logException(e);
                        }

                        com.jalreto.mcclient.service.AppLog.logDebug("FeaturesNavigator", "deskphoneNumber is:" + deskphoneNumber);
                        // With no desk number, the setting is filled with the text "to set", the
                        // feature is parked through FeatureNavigator.setPendingFeature, and
                        // Dialtacts opens so a number can be chosen.
                        if (AppUtils.isEmpty(deskphoneNumber)) {
                            SettingsStore.setDeskphoneNumber(AppUtils.getAppContext(), "to set");
                            FeatureNavigator.setPendingFeature(feature);
                            launchDialtacts();
                        } else {
                            final String dPref = deskphoneNumber;
                            com.jalreto.mcclient.service.AppLog.logDebug("FeaturesNavigator", "deskphoneNumber is:" + dPref);
                            // The desk number fills whichever placeholder the dial code has,
                            // DESKNUMBER checked first; a dial code with neither placeholder dials
                            // nothing.
                            if (feature.getDialCode().contains("DESKNUMBER")) {
                                String dialNumberPref = feature.getDialCode().replace("DESKNUMBER", dPref);
                                FeatureNavigator.dial(dialNumberPref, feature.getFeatureCode());
                            } else if (feature.getDialCode().contains("FASTFORWARDNUMBER")) {
                                String fastForwardNumberPref = feature.getDialCode().replace("FASTFORWARDNUMBER", dPref);
                                FeatureNavigator.dial(fastForwardNumberPref, feature.getFeatureCode());
                            }
                        }
                    } else if (navigator.needsInput(tmpPos)) {
                        com.jalreto.mcclient.service.AppLog.logDebug(TAG, "onListItemClick2: pos = " + tmpPos + ", featureName: " + featureName);
                        // The feature is selected in the navigator before any picker or Dialtacts
                        // opens.
                        navigator.selectFeature(tmpPos);

                        // Checked in order date format 2, date format 1, time format 1, time
                        // format 2; the first match wins, and a feature matching none opens
                        // Dialtacts with a description.
                        if (navigator.opensDatePickerFormat2(tmpPos)) {
                            launchDatePicker(2);
                        } else if (navigator.opensDatePickerFormat1(tmpPos)) {
                            launchDatePicker(1);
                        } else if (navigator.opensTimePickerFormat1(tmpPos)) {
                            launchTimePicker(1);
                        } else if (navigator.opensTimePickerFormat2(tmpPos)) {
                            launchTimePicker(2);
                        } else {
                            com.jalreto.mcclient.service.AppLog.logDebug(TAG, "going to show dialog......");

                            // Looked up again by the id from getFeatureIDFromDTMF, narrowed to
                            // int, to reach its description key and parent.
                            FeatureCommand feature = FeatureManager.findFeatureById((int) featureId);

                            // getDescriptionResId gives -1 when there is no string resource; then,
                            // or when the resource text is empty, the parent feature's display
                            // name is used.
                            int resId = AppUtils.getDescriptionResId((int) feature.getDescriptionKey());
                            String dialDescription = null;
                            if (resId != -1) {
                                dialDescription = getString(resId);
                            }

                            if (!AppUtils.hasText(dialDescription)) {
                                dialDescription = feature.getParent().getDisplayName();
                            }

                            // Passed to the dialer screen through the static
                            // MCClient.dialDescription, so it must be set before launchDialtacts.
                            MCClient.dialDescription = dialDescription;
                            launchDialtacts();
                        }
                    } else {
                        // Feature states are refreshed before a direct execution.
                        AppUtils.refreshFeatureStates();
                        // Ids 0x74 and 0x75 go over HTTPS only when the "dnd feature via https"
                        // option is on and the HTTPS side is configured; HttpsFeatureTask2 treats
                        // 0x74 as activate and any other id as deactivate.
                        if (featureId == 0x74 || featureId == 0x75) {
                            if (AppUtils.isOptionEnabled("dnd feature via https") && AppUtils.isDndHttpsConfigured()) {
                                // The request runs on its own named thread so the click handler
                                // returns without waiting for the network.
                                Thread thread = new Thread(new HttpsFeatureTask2(this, featureId), "HTTPSFeatureExecutor");
                                thread.start();
                            } else {
                                navigator.executeFeature(tmpPos);
                            }
                        } else {
                            navigator.executeFeature(tmpPos);
                        }

                        com.jalreto.mcclient.service.AppLog.logDebug(TAG, "onPreferenceTreeClick3: i =" + tmpPos +
                                "featureName: " + featureName + "featureNavigator.isRootFeature(i): " + navigator.isRootFeature(tmpPos));
                    }
                } else {
                    navigator.openSubmenu(tmpPos);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Built anew on every resume with the MAIN_SCREEN_NAVIGATOR type and the flag false.
        navigator = new FeatureNavigator(getActivity(), NavigatorType.MAIN_SCREEN_NAVIGATOR, false);

        // The host activity must be MCClient, otherwise this cast throws ClassCastException.
        final Map map = ((MCClient) getActivity()).getFeatureStates();

        features.clear();
        features.addAll(navigator.getFeatureNames());

        for (int i = features.size() - 1; i >= 0; i--) {
            final String featureName = (String) features.get(i);
            final long featureId = FeatureNavigator.getFeatureId(featureName);

            if (map != null && map.get(featureId) != null && (!(Boolean) map.get(featureId))) {
                com.jalreto.mcclient.service.AppLog.logInfo(TAG, "removed feature from list: " + featureName);
                features.remove(i);
            } else {
                features.set(i, navigator.getDisplayName((String) features.get(i)));
            }
        }
        featureCount = navigator.getFeatureCount();

        // The old adapter is notified and then replaced by a new FeatureAdapter over the same
        // list, with the row layout picked by theme.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = new FeatureAdapter(this, getActivity(), AppUtils.isLightTheme() ? R.layout.feature_list_item : R.layout.feature_list_item_theme_black, features);
        setListAdapter(adapter);

        // Disabling the ListView blocks taps; FeatureAdapter greys the rows under the same
        // condition.
        if (AppUtils.isFeatureMenuDisabled()) {
            getListView().setEnabled(false);
        }

        // super.onResume runs only after the list and adapter are in place.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A pending close request from the widget status service is consumed, and the activity
        // ends with RESULT_OK.
        if (WidgetStatusService.isCloseRequested()) {
            WidgetStatusService.setCloseRequested(false);

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
