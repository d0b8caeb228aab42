package com.jalreto.mcclient.media;

import android.content.Context;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.gui.settings.SipSettingKeys;

/**
 * Audio levels loaded from AppSettings defaults once, when the class loads; the peak level is
 * read from AppSettings each time, so a new threshold holds from the next RTP start.
 */
public final class AudioSettings
{
	private static int volumeLevel;
	private static int gainLevel;
	private static int thresholdLevel;
	private static int scaledMaxLevel;
	private static final int VOLUME_SCALE = 10000;
	private static boolean enabled;
	public static void setVolumeLevel(
		final Context context,
		final int      value)
	{
		AudioSettings.volumeLevel = value;
		// The in-memory value changes even if the save fails.
		SettingsStore.saveValue(
			context,
			SipSettingKeys.voipMicVolume,
			String.valueOf(value));
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static int getVolumeLevel()
	{
		return AudioSettings.volumeLevel;
	}

	public static int getGainLevel()
	{
		return AudioSettings.gainLevel;
	}

	public static int getThresholdLevel()
	{
		return AudioSettings.thresholdLevel;
	}

	public static int getScaledMaxLevel()
	{
		return (AppSettings.getMaxLevelPercent() * (AudioSettings.VOLUME_SCALE))/100;
	}

	static
	{
		volumeLevel		= AppSettings.getDefaultVolume();
		gainLevel		= AppSettings.getDefaultGain();
		thresholdLevel	= AppSettings.getDefaultThreshold();
		// A percentage applied to a scale of 10000; for example 80% gives 8000. The multiplication
		// is done first so that integer division keeps the precision.
		scaledMaxLevel	= (AppSettings.getMaxLevelPercent() * (AudioSettings.VOLUME_SCALE))/100;
		enabled			= AppSettings.isEnabledByDefault();
	}
}
