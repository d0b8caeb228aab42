/*
 * Supplies the rows of the in-call features list, one per FeatureCommand in the owner's
 * featureCommands list. Each row shows a localized command name looked up by command id, or the
 * command's display name when no string exists, plus an icon picked by switching on the same id.
 * The adapter keeps no list of its own, so count and items always follow the owner's current list,
 * and a null list counts as empty.
 */
package com.jalreto.mcclient.gui.call;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureCommand;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

/**
 * Adapter listing the feature commands of the in-call features view.
 */
final class FeatureListAdapter extends BaseAdapter {
	/**
	 * Shared state: the features list and the inflater are read from this view on every call,
	 * never copied.
	 */
	final InCallFeaturesView owner;

	private FeatureListAdapter(InCallFeaturesView inCallFeaturesView) {
		this.owner = inCallFeaturesView;
	}

	FeatureListAdapter(InCallFeaturesView inCallFeaturesView, byte b) {
		this(inCallFeaturesView);
	}

	/**
	 * Sets item text (localized command name, else display name) and icon.
	 * 
	 * @param convertView
	 *            item view.
	 * @param featureCmd
	 *            matching feature command.
	 */
	private void bindItemView(final View convertView,
			final FeatureCommand featureCmd) {
		try {
			String commandName = null;
			// The long id is narrowed to int both for the string-resource lookup and for the icon
			// switch below.
			long commandId = featureCmd.getCommandId();
			try {
				// getString throws Resources.NotFoundException when the resolved id has no string;
				// the catch only logs, so commandName stays null and the display name is used.
				commandName = owner.getContext().getString(
						AppUtils.getCommandNameResId(Integer.valueOf((int) commandId)));
			} catch (Resources.NotFoundException e) {
				AppUtils.log("InCallFeaturesView",
						"No string resource found for command id " + commandId
								+ ", using displayName instead.",
						LogLevel.DEBUG);
			}
			final String featureName = featureCmd.getDisplayName();
			int drawableId;
			AppLog.logDebug("InCallFeaturesView", "FeatureName: "
					+ featureName + ", CmdId: " + commandId);
			// Ids 106 and 107 share the transfer icon; any id not listed, for example 200, falls
			// to the placeholder icon.
			switch ((int) commandId) {
			case 1:
				drawableId = R.drawable.feature_icon_handover;
				break;
			case 101:
				drawableId = R.drawable.feature_icon_hold;
				break;
			case 102:
				drawableId = R.drawable.feature_icon_unhold;
				break;
			case 103:
				drawableId = R.drawable.feature_icon_consultation;
				break;
			case 104:
				drawableId = R.drawable.feature_icon_toggle;
				break;
			case 105:
				drawableId = R.drawable.feature_icon_conference;
				break;
			case 106:
			case 107:
				drawableId = R.drawable.feature_icon_transfer;
				break;
			case 108:
				drawableId = R.drawable.feature_icon_end_call;
				break;
			case 118:
				drawableId = R.drawable.feature_icon_deskphone;
				break;
			default:
				drawableId = R.drawable.feature_icon_placeholder;
			}
			((TextView) convertView
					.findViewById(R.id.call_card_features_list_item_text))
					.setText(!AppUtils.isNotEmpty(commandName) ? featureName : commandName);
			((ImageView) convertView
					.findViewById(R.id.call_card_features_list_item_img))
					.setImageResource(drawableId);
		} catch (Exception e) {
			// Any failure while binding is logged only, so the row keeps whatever text and icon it
			// had before.
			AppLog.logException(e);
		}
	}

	@Override
	public final int getCount() {
		// A null list yields 0 rows, so the list shows empty instead of failing.
		return this.owner.featureCommands == null ? 0 : this.owner.featureCommands.size();
	}

	@Override
	public final Object getItem(int i) {
		// Assumes a non-null list; the list view only asks for positions below getCount.
		return this.owner.featureCommands.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the id, so ids change whenever the owner's list is reordered.
		return (long) i;
	}

	/**
	 * @return Initialized view from inflater.
	 */
	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {

		String commandName = null;
		// A recycled row is reused as is; only a fresh row is inflated, with no parent passed.
		if (view == null) {
			view = this.owner.inflater
					.inflate(R.layout.call_card_features_list_item, null);
		}
		// Fetched outside the try, so a bad position or a null list is not caught here.
		final FeatureCommand command = (FeatureCommand) this.owner.featureCommands.get(i);
		try {
			final long commandId = command.getCommandId();
			try {
				commandName = this.owner.getContext().getString(
						AppUtils.getCommandNameResId(Integer.valueOf((int) commandId)));
			} catch (Resources.NotFoundException e) {
				AppUtils.log("InCallFeaturesView", "No string resource found for command id " + commandId + ", using displayName instead.", LogLevel.DEBUG);
			}
			final String featureName = command.getDisplayName();
			int drawableId;
			switch ((int) commandId) {
			case 1:
				drawableId = R.drawable.feature_icon_handover;
				break;
			case 101:
				drawableId = R.drawable.feature_icon_hold;
				break;
			case 102:
				drawableId = R.drawable.feature_icon_unhold;
				break;
			case 103:
				drawableId = R.drawable.feature_icon_consultation;
				break;
			case 104:
				drawableId = R.drawable.feature_icon_toggle;
				break;
			case 105:
				drawableId = R.drawable.feature_icon_conference;
				break;
			case 106:
			case 107:
				drawableId = R.drawable.feature_icon_transfer;
				break;
			case 108:
				drawableId = R.drawable.feature_icon_end_call;
				break;
			case 118:
				drawableId = R.drawable.feature_icon_deskphone;
				break;
			default:
				drawableId = R.drawable.feature_icon_placeholder;
				break;
			}
			AppLog.logDebug("InCallFeaturesView", "FeatureName: " + featureName + ", CmdId: " + commandId);
			((TextView) view.findViewById(R.id.call_card_features_list_item_text)).setText(!AppUtils.isNotEmpty(commandName) ? featureName : commandName);
			((ImageView) view.findViewById(R.id.call_card_features_list_item_img)).setImageResource(drawableId);
		} catch (Exception e) {
			// The view is still returned after a logged failure; a recycled row may then show
			// another command's text and icon.
			AppLog.logException(e);
		}
		return view;
	}
}
