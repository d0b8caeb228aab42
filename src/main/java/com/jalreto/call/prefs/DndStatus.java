/*
 * Keeps the do-not-disturb setting in SettingsStore under DND_ENABLED in the DNDStatusSettings
 * section, reached through SipService's instance. Each DndStatus reads the stored value when it is
 * built. The static update methods build a fresh one, write only when the new value differs, and
 * report whether anything changed. The static active flag is separate and exists only in memory.
 */
package com.jalreto.call.prefs;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;

public final class DndStatus {
	private static final String MODE_NAME = "DND";
	private static final String ENABLED_KEY = "DND_ENABLED";
	
	private static boolean active;
	
	private boolean enabled;

	public DndStatus() {
		this.enabled = SettingsStore.getBoolean(SipService.getInstance(),
				"DNDStatusSettings", ENABLED_KEY);
	}
	
	public static void setActive(boolean active) {
		DndStatus.active = active;
	}
	
	public static boolean isActive() {
		return active;
	}
	
	public static boolean updateFromString(String message) {
		boolean changed = false;
		DndStatus instance = new DndStatus();
		// The stored value is rewritten only when it differs from the parsed message, so sending
		// the same message twice returns false the second time.
		if ( instance.enabled != AppUtils.parseBoolean(message) ) {
			instance.setEnabled(AppUtils.parseBoolean(message));
			instance.save();
			changed = true;
		}
		return changed;
	}
	
	public static boolean updateEnabled(boolean enabled) {
		boolean changed = false;
		DndStatus instance = new DndStatus();
		if ( instance.enabled != enabled ) {
			instance.setEnabled(enabled);
			instance.save();
			changed = true;
		}
		return changed;
	}
	
	private static String getTag() {
		return MODE_NAME;
	}
	
	private void setEnabled(boolean enabled) {
		// Persists at once, so a change does not depend on a later save call.
		this.enabled = enabled;
		this.save();
	}
	
	private void reload() {
		this.enabled = SettingsStore.getBoolean(SipService.getInstance(), "DNDStatusSettings", ENABLED_KEY);
	}
	
	private void save() {
		SettingsStore.putBoolean(SipService.getInstance(),
				"DNDStatusSettings", ENABLED_KEY, this.enabled);
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
}
