package com.jalreto.mcclient.gui.features;

import com.nordemex.nfonclient.gui.R;

/**
 * This class is used to find decorator icons for each feature by its command id.
 */
public final class FeatureIcons {

	/**
	 * @return decorator icon for the command id; <code>placeholder</code> for
	 *         unknown ids.
	 */
	private static int iconForCommand(final int commandId) {
		// Same id-to-icon mapping as FeatureListAdapter; keep them in step.
		final int iconId;
		switch (commandId) {
		// Command ids not listed below, including ids without a dedicated drawable, receive the
		// placeholder icon.
		case 1:
			iconId = R.drawable.feature_icon_handover;
			break;
		case 101:
			iconId = R.drawable.feature_icon_hold;
			break;
		case 102:
			iconId = R.drawable.feature_icon_unhold;
			break;
		case 103:
			iconId = R.drawable.feature_icon_consultation;
			break;
		case 104:
			iconId = R.drawable.feature_icon_toggle;
			break;
		case 105:
			iconId = R.drawable.feature_icon_conference;
			break;
		// Both transfer ids share one icon.
		case 106:
		case 107:
			iconId = R.drawable.feature_icon_transfer;
			break;
		case 108:
			iconId = R.drawable.feature_icon_end_call;
			break;
		case 118:
			iconId = R.drawable.feature_icon_deskphone;
			break;
		default:
			iconId = R.drawable.feature_icon_placeholder;
			break;
		}
		return iconId;
	}
}
