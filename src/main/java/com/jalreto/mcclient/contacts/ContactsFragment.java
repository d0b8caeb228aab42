/*
 * The dial pad shown in a main-screen tab and on its own screen. Grid taps append key labels to
 * the number field. The dial button either calls the number or passes it to a pending feature,
 * then clears the field and closes the separate screen. The presence icon opens a state chooser
 * and is kept current by a presence listener that is registered in onCreateView and removed in
 * onDestroyView.
 */
package com.jalreto.mcclient.contacts;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceCallback;
import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.gui.BaseFragment;
import com.jalreto.mcclient.gui.features.FeatureNavigator;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * The dial pad: twelve keys, the typed number and the dial button, and the own presence state,
 * which a tap on its icon changes and which follows what the presence manager reports.
 */
public final class ContactsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PresenceCallback
{
	private static final String TAG = "TwelveKeyDialer";
	/**
	 * The grid adapter is built from this array, and onItemClick indexes it by position, so each
	 * key's place here is its place on the pad: position 9 types "*", 10 types "0" and 11 types
	 * "#".
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };

	/** Shows the own presence state. */
	ImageView presenceIcon;

	/**
	 * Holds the typed number; it is emptied after each dial or hand-over.
	 */
	private EditText digits;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialpad_fragment, container, false);
		digits = (EditText) view.findViewById(R.id.digits);
		final GridView keys = (GridView) view.findViewById(R.id.dialpad);
		keys.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, KEYS));
		keys.setOnItemClickListener(this);
		view.findViewById(R.id.dialButton).setOnClickListener(this);
		presenceIcon = (ImageView) view.findViewById(R.id.presenceIcon);
		// The icon starts from the published state, so it is right before the first state callback
		// arrives.
		presenceIcon.setImageResource(PresenceIcons.getIcon(PresenceManager.getInstance(getActivity()).getPublishedState()));
		presenceIcon.setOnClickListener(this);
		PresenceManager.addListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		PresenceManager.removeListener(this);
		super.onDestroyView();
	}

	/** The own state changed: the icon shows it. */
	@Override
	public void onStateChanged(final int newState) {
		// Posting to the icon runs the update on the view's thread, whatever thread reported the
		// state.
		presenceIcon.post(new PresenceIconUpdater(this, newState));
	}

	@Override
	public void onMessage(final String message) {
	}

	/** A key was tapped: its digit is typed. */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		digits.append(KEYS[position]);
	}

	/**
	 * The dial button calls the typed number, or hands it to the feature waiting for it when the
	 * features menu opened the dial pad; the presence icon opens the state chooser.
	 */
	@Override
	public void onClick(final View view) {
		if (view == presenceIcon) {
			// Picks the label set: the two-state list, else the three-state list, else the full
			// list. PresenceStateAdapter maps row position to state, so the order of the chosen
			// array decides which state each row sets.
			final String[] states = getResources().getStringArray(AppUtils.hasTwoPresenceStates()
					? R.array.presence_telecom_italia_states
					: AppUtils.hasThreePresenceStates() ? R.array.presence_amc_states : R.array.presence_states);
			new AlertDialog.Builder(getActivity())
					.setAdapter(new PresenceStateAdapter(this, getActivity(), states), new ChooserClickListener(this)).show();
			return;
		}
		final String number = digits.getText().toString().trim();
		final SipService service = SipService.getInstance();
		// With an empty number or no service instance, nothing happens and the typed digits stay.
		if (AppUtils.isEmpty(number) || service == null) {
			return;
		}
		AppLog.logDebug(TAG, "dial " + number);
		// runPendingFeature is reached only on the separate screen opened for a feature; if it
		// accepts the number, no call is made, and in every other case the number is dialled.
		if (!(getActivity() instanceof DialtactsActivity && ((DialtactsActivity) getActivity()).forFeature
				&& FeatureNavigator.runPendingFeature(number))) {
			service.dial(number);
		}
		// Cleared on both paths, after the call or after the feature takes the number.
		digits.setText("");
		// Only the separate screen closes; the main-screen tab stays open.
		if (getActivity() instanceof DialtactsActivity) {
			getActivity().finish();
		}
	}
}
