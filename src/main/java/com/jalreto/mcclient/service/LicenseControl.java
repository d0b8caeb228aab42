/*
 * Keeps a time-limited trial and an optional activation key on disk by mirroring three encrypted
 * files (key, expiration and install time) between the app's private files directory and a
 * directory on external storage, so that whichever copy survives can restore the other. The
 * constructor must run first: it sets the static file paths and ciphers that every static method
 * here reads. startCheck2 drives the normal flow: an activated device stops there; otherwise
 * missing trial files are created, the remaining time is computed from install time plus stored
 * trial length, and a DelayedRunner posts ExpirationRunnable for that delay. Expiry, whether by
 * timer, a clock set before the install time or a failed read, ends in licenseExpired, which
 * deletes the key files and invokes the callback.
 */
package com.jalreto.mcclient.service;

import android.content.Context;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

/**
 * This class is used to control MCClient's utilization period, in other words -- how long it can be used since its
 * system install. It provides methods to regenerate and store required data and also timer to control the elapse of the
 * mentioned utilization time.
 */
public final class LicenseControl
{

	// static variables
	/**
	 * DES encryption key (placeholder).
	 */
	private static final String KEY_PASSWORD = "DES_KEY_PLACEHOLDER";

	/**
	 * Per default 30 days, expressed in milliseconds.
	 */
	private static final long DEFAULT_EXPIRATION_MS = 30L * 24 * 3600 * 1000;

	/**
	 * Suffix of the directory on the external storage used to store control files.
	 */
	private static final String LICENSE_DIR_SUFFIX = ".EIK";

	// static constants

	/**
	 * The key file name
	 */
	public static final String KEY_FILE_NAME = "ce";

	/**
	 * The expiration file name
	 */
	public static final String EXPIRATION_FILE_NAME = "pi";

	/**
	 * The install time file name
	 */
	public static final String INSTALL_FILE_NAME = "st";

	/**
	 * Trial period length, expressed in milliseconds.
	 */
	public static final long TRIAL_PERIOD_MS = DEFAULT_EXPIRATION_MS;// 30 days

	/**
	 * Tag used by logger.
	 */
	private static final String LOG_TAG = "LicenseControl";

	// members

	/**
	 * The method to call in case of license expiration.
	 */
	private final Callback callback;

	/**
	 * Activation code file internally in the app package folder
	 */
	private static File keyFileInternal;

	/**
	 * Expiration file internally in the app package folder
	 */
	private static File expirationFileInternal;

	/**
	 * File with the application installation time (in milliseconds)
	 */
	private static File installFileInternal;

	/**
	 * Activation code file externally in the root package folder
	 */
	private static File keyFileExternal;

	/**
	 * Expiration file externally in the root package folder
	 */
	private static File expirationFileExternal;

	/**
	 * File with the application installation time (in milliseconds) on the external storage
	 */
	private static File installFileExternal;

	/**
	 * The key factory used for encryption/decryption.
	 */
	private SecretKeyFactory keyFactory;

	/**
	 * The DES Key spec.
	 */
	private DESKeySpec desKeySpec;

	/**
	 * Encryption cipher.
	 */
	private static Cipher encryptCipher;

	/**
	 * Decryption cipher.
	 */
	private static Cipher decryptCipher;

	/**
	 * The runnable scheduler for license expiration.
	 */
	private DelayedRunner scheduler;

	/**
	 * The context is required to perform any task requesting application-related resources.
	 */
	private final Context context;

	// public methods
	/**
	 * If key is valid, saves it and activates the client.
	 * 
	 * @param key
	 *            the license key to use
	 * @return true if the key was successfully used, false otherwise
	 */
	public final boolean activate(final String key)
	{
		// The key must equal the code derived from this device's identifier; a mismatch writes
		// nothing and leaves the stored key and flags untouched.
		if (!isKeyValid(key))
		{
			return false;
		}
		else
		{
			// Returns saveLicenseKey's result, so false here can also mean the key was valid but
			// an I/O error stopped the write.
			return saveLicenseKey(key);
		}

	}

	/**
	 * Checks activation key validity.
	 * 
	 * @param key
	 *            the generated activation code
	 * @return true if the key is correct, false otherwise
	 */
	public static boolean isKeyValid(final String key)
	{
		boolean ret = false;

		// An empty key is rejected before computing; when the device identifier is empty,
		// computeActivationCode returns null, which equals never matches, so both cases give
		// false.
		if (!AppUtils.isEmpty(key))
		{
			ret = key.equals(computeActivationCode());
		}

		return ret;
	}

	/**
	 * Saves the key to the key files.
	 * 
	 * @param key
	 *            the license key to save
	 * @return true if successfully saved
	 */
	public final boolean saveLicenseKey(final String key)
	{
		boolean retVal = true;

		try
		{
			// The internal copy is written first and is the one readStoredKey prefers; an existing
			// file is truncated and replaced by the ciphertext.
			FileOutputStream fos = new FileOutputStream(keyFileInternal);
			// encryptBytes returns the plain bytes if the cipher is missing or fails, so the file
			// holds ciphertext only when the constructor built the cipher.
			byte[] keyBytes = encryptBytes(key.getBytes());
			fos.write(keyBytes);
			fos.close();
			// The settings store keeps the key in plain form, separately from the encrypted files.
			SettingsStore.putString(context, "LicensingSettings", "license_key", key);
			File mExternalStorageDirectory = StoragePaths.getExternalDirectory();
			// The external mirror is optional: when the external directory cannot be written, only
			// the internal file is kept and the method still returns true.
			if (mExternalStorageDirectory.canWrite())
			{
				AppLog.logDebug(LOG_TAG, "Trying to save ActivationCode into SD Card...");
				// Parent directories are created only when neither the file nor its parent exists;
				// if mkdirs fails, the error surfaces from the FileOutputStream below.
				if (!keyFileExternal.exists() && !keyFileExternal.getParentFile().exists())
				{
					keyFileExternal.getParentFile().mkdirs();
				}
				FileOutputStream fosExternal = new FileOutputStream(keyFileExternal);
				fosExternal.write(keyBytes);
				fosExternal.close();
			}
			// Only a non-empty key marks the service activated; activate never reaches here with
			// an empty key because isKeyValid rejects it.
			if (!AppUtils.isEmpty(key))
			{
				SipService.activated = true;
			}
		}
		catch (IOException e)
		{
			// Any I/O failure, internal or external, returns false, but a file written before the
			// failure stays on disk.
			AppUtils.log(LOG_TAG, e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Checks whether the trial is still valid, if needed.
	 * 
	 * @return <b>false</b> if the expiration time could not be read, <b>true</b> otherwise
	 */
	public final boolean checkTrial2()
	{
		boolean retVal = true;

		// Modes that AppUtils reports as trial-exempt skip the file check and always pass.
		if (!AppUtils.isTrialExempt(MCClient.appMode))
		{
			// readExpirationTime returns the remaining milliseconds, or -1 when the files are
			// missing, unreadable or already expired; in the expired case it also rewrites the
			// expiration files to 0.
			long expTime = readExpirationTime();
			AppUtils.log(LOG_TAG, "Expiration Time is: " + expTime, LogLevel.DEBUG);
			retVal = expTime != -1;
		}
		return retVal;
	}

	/**
	 * Recreates the expiration files and deletes the stored license keys.
	 */
	public static boolean resetExpiredFile()
	{
		boolean retVal = true;

		try
		{
			AppUtils.log(LOG_TAG, "resetExpiredFile.....", LogLevel.DEBUG);
			long currentTime = System.currentTimeMillis();
			long installTime = -1;
			// The install time is taken from the internal file first and mirrored outward; the
			// external file is used only when the external expiration file also exists, and is
			// then mirrored inward.
			if (installFileInternal.exists() == true)
			{
				AppLog.logError(LOG_TAG, ":::::::reading mInstallationTimeFile Internal:::::::");
				copyFile2(installFileInternal, installFileExternal, true);
				installTime = readTimeFromFile(installFileInternal);
			}
			else if ((expirationFileExternal.exists() == true) && (installFileExternal.exists() == true))
			{
				AppLog.logError(LOG_TAG, ":::::::reading mInstallationTimeFile External:::::::");
				copyFile2(installFileExternal, installFileInternal, false);
				installTime = readTimeFromFile(installFileExternal);
			}
			else
			{
				AppLog.logError(LOG_TAG, ":::::::return -1:::::::");
				// With no install time, installTime stays -1, so elapsedTime becomes currentTime +
				// 1.
				installTime = (long) (-1);
			}
			long elapsedTime = currentTime - installTime;
			AppUtils.prepareExpirationUpdate();
			// The stored value is a duration measured from install, not a timestamp, so adding the
			// elapsed time grants a fresh full trial from now. Example: installed 40 days ago,
			// elapsedTime is 40 days and expTime 70 days; getExpirationTime2 then returns install
			// + 70 days − now = 30 days, that is 2,592,000,000 ms.
			long expTime = (long) (elapsedTime + TRIAL_PERIOD_MS);

			AppUtils.log(LOG_TAG, "expTime: " + expTime, LogLevel.DEBUG);

			// Both expiration files are deleted before being recreated, so the new value replaces
			// any older content in either location.
			if (expirationFileInternal.exists())
			{
				expirationFileInternal.delete();
			}
			if (expirationFileExternal.exists())
			{
				expirationFileExternal.delete();
			}

			AppUtils.log(LOG_TAG, "createDateExpiredFile.....", LogLevel.DEBUG);
			try
			{

				// A failure in this block is only printed; the method still goes on to delete the
				// key files and returns true.
				expirationFileInternal.createNewFile();
				writeToFile(expirationFileInternal, Long.toString(expTime));
				expirationFileExternal.createNewFile();
				writeToFile(expirationFileExternal, Long.toString(expTime));

				AppUtils.prepareSettingsAccess();

				// The settings copy of "expire" holds the same duration as the files.
				SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
						"expire", String.valueOf(expTime));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			/*
			 * After recreating the expiration files, delete any license files
			 */
			if (keyFileInternal.exists() == true)
			{

				/*
				 * key file exists internal
				 */
				AppUtils.log(LOG_TAG, "delete intern license key", LogLevel.DEBUG);
				// Deleting both key files makes isActivated2 return false afterwards, so the reset
				// device runs on the new trial until a key is activated again.
				keyFileInternal.delete();
			}

			if (keyFileExternal.exists() == true)
			{
				AppUtils.log(LOG_TAG, "delete extern license key", LogLevel.DEBUG);
				keyFileExternal.delete();

			}

			// finally, check if files exist
			AppUtils.log(LOG_TAG, "mKeyFile.exists()? " + keyFileInternal.exists(), LogLevel.DEBUG);
			AppUtils.log(LOG_TAG, "mKeyFileExternal.exists()? " + keyFileExternal.exists(), LogLevel.DEBUG);
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, e);
			// Only exceptions outside the inner try, such as a static file still null before
			// construction, make the result false.
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Recreates the expiration files with the trial period added to the time elapsed since installation.
	 */
	@SuppressWarnings("unused")
	private static void recreateExpirationFiles()
	{
		AppUtils.log(LOG_TAG, "resetExpiredFile.....", LogLevel.DEBUG);
		long currentTime = System.currentTimeMillis();
		// readInstallTime returns -1 when no install file is found, in which case elapsedTime
		// becomes currentTime + 1.
		long installTime = readInstallTime();
		long elapsedTime = currentTime - installTime;
		AppUtils.prepareExpirationUpdate();
		// Same rule as resetExpiredFile: the trial length is added to the elapsed time, so the
		// remaining time after this call is one full trial period.
		long expTime = elapsedTime + TRIAL_PERIOD_MS;

		AppUtils.log(LOG_TAG, "expTime: " + expTime, LogLevel.DEBUG);

		// Unlike resetExpiredFile, the key files are left in place, so an activated device stays
		// activated.
		if (expirationFileInternal.exists())
		{
			expirationFileInternal.delete();
		}
		if (expirationFileExternal.exists())
		{
			expirationFileExternal.delete();
		}

		AppUtils.log(LOG_TAG, "createDateExpiredFile.....", LogLevel.DEBUG);
		try
		{
			expirationFileInternal.createNewFile();
			writeToFile(expirationFileInternal, Long.toString(expTime));
			expirationFileExternal.createNewFile();
			writeToFile(expirationFileExternal, Long.toString(expTime));

			AppUtils.prepareSettingsAccess();

			SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
					"expire", String.valueOf(expTime));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restores the expiration and install time files from the other storage, or creates them if neither exists.
	 * 
	 * @throws IOException
	 *             if a file could not be created or written
	 */
	@SuppressWarnings("unused")
	private static void createDateExpiredFile() throws IOException
	{
		// An existing internal expiration file wins and is mirrored outward; an external one is
		// copied inward only when the internal one is missing, and fresh files are written only
		// when neither exists.
		if (expirationFileInternal.exists() == true)
		{
			copyFile2(expirationFileInternal, expirationFileExternal, true);
			AppLog.logDebug(LOG_TAG, "return cause internal file exists");
		}
		else if (expirationFileExternal.exists() == true)
		{
			copyFile2(expirationFileExternal, expirationFileInternal, false);
			AppLog.logDebug(LOG_TAG, "return cause external file exists");
		}
		else
		{
			AppUtils.log(LOG_TAG, "createDateExpiredFile.....", LogLevel.DEBUG);

			expirationFileInternal.createNewFile();
			FileOutputStream fos = new FileOutputStream(expirationFileInternal);
			AppUtils.prepareExpirationUpdate();

			// A new trial stores TRIAL_PERIOD_MS itself, 2,592,000,000 ms, so the remaining time
			// is counted from the install time written or restored below.
			fos.write(encryptBytes(Long.toString(TRIAL_PERIOD_MS).getBytes()));
			fos.close();
			AppUtils.prepareSettingsAccess();

			SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
					"expire", String.valueOf(TRIAL_PERIOD_MS));

			// The external copy goes through writeToFile, which encrypts with the same cipher, so
			// both copies hold the same bytes.
			writeToFile(expirationFileExternal, Long.toString(TRIAL_PERIOD_MS));
			/*
			 * create install time
			 */
			if (installFileInternal.exists() == true)
			{
				// The install time is created only when no copy exists anywhere; a surviving copy
				// keeps the trial counted from its original start.
				copyFile2(installFileInternal, installFileExternal, true);
			}
			else if ((installFileInternal.exists() == false) && (installFileExternal.exists() == true))
			{
				copyFile2(installFileExternal, installFileInternal, false);
			}
			else
			{
				installFileInternal.createNewFile();
				FileOutputStream fosInstall = new FileOutputStream(installFileInternal);
				// The install time is an absolute wall-clock timestamp in milliseconds, unlike the
				// expiration value.
				long currTime = System.currentTimeMillis();
				fosInstall.write(encryptBytes(Long.toString(currTime).getBytes()));
				fosInstall.close();
				AppUtils.prepareSettingsAccess();

				SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
						"install", String.valueOf(currTime));
				writeToFile(installFileExternal, Long.toString(currTime));
			}
		}
	}

	/**
	 * Cancels the expiration timer, if running.
	 */
	public final void stopExpirationTimer()
	{

		// Clearing the field after cancel makes a repeated call do nothing.
		if (scheduler != null)
		{
			scheduler.cancel();
			scheduler = null;
		}
	}

	/**
	 * Constructs and initializes the control.
	 * 
	 * @param appContext
	 *            the application context, needed to get resources from the application; should not be null
	 * @param callback
	 *            the callback method to be called on errors/expiration
	 */
	public LicenseControl(final Context appContext, final Callback callback)
	{
		this.context = appContext;
		this.callback = callback;

		// Internal files live in the app's private files directory; the external ones live in a
		// ".EIK" directory under the external storage root.
		final String internalStoragePath = this.context.getFilesDir().getAbsolutePath();
		AppUtils.log(LOG_TAG, "Absolute path of Android App Dir: " + internalStoragePath, LogLevel.DEBUG);
		// mkdir creates only this last directory level and its result is ignored; writeToFile and
		// copyFile2 create missing parents later when they need them.
		new File(StoragePaths.getExternalRootPath() + LICENSE_DIR_SUFFIX).mkdir();
		// These paths go into static fields, so each new instance replaces the paths used by every
		// static method here.
		keyFileInternal = new File(internalStoragePath + File.separator + KEY_FILE_NAME);
		expirationFileInternal = new File(internalStoragePath + File.separator + EXPIRATION_FILE_NAME);
		installFileInternal = new File(internalStoragePath + File.separator + INSTALL_FILE_NAME);
		keyFileExternal = new File(StoragePaths.getExternalRootPath() + LICENSE_DIR_SUFFIX
				+ File.separator
				+ KEY_FILE_NAME);
		expirationFileExternal = new File(StoragePaths.getExternalRootPath() + LICENSE_DIR_SUFFIX
				+ File.separator
				+ EXPIRATION_FILE_NAME);
		installFileExternal = new File(StoragePaths.getExternalRootPath() + LICENSE_DIR_SUFFIX
				+ File.separator
				+ INSTALL_FILE_NAME);

		AppLog.logError(LOG_TAG, "Files exist? Internal: " + expirationFileInternal.exists() + ", External: " + expirationFileExternal.exists());
		// The ciphers must exist before readExpirationTime and readStoredKey below, since both
		// decrypt file contents; if createCipher fails it returns null, and bytes are then read
		// and written without encryption.
		encryptCipher = createCipher(Cipher.ENCRYPT_MODE);
		decryptCipher = createCipher(Cipher.DECRYPT_MODE);
		// Reading the expiration time here can already expire the license files, because
		// getExpirationTime2 writes 0 into them when the trial has run out or the clock is behind
		// the install time.
		String expTime = String.valueOf(readExpirationTime());
		SettingsStore.putString(context, "LicensingSettings", "expire", expTime);
		// readStoredKey returns null when no key file exists; that value is passed to the settings
		// store as it is.
		SettingsStore.putString(context, "LicensingSettings", "license_key", readStoredKey());
	}

	/**
	 * @return the external path to the given file
	 */
	private static String getExternalPath(final String file)
	{
		// Builds the same path the constructor uses for the external files.
		return StoragePaths.getExternalRootPath() + LICENSE_DIR_SUFFIX + File.separator + file;
	}

	/**
	 * Computes and returns the activation code.
	 * 
	 * @return the computed activation code
	 */

	private static String computeActivationCode()
	{
		/*
		 * Each digit of the device identifier is added to the matching key digit (mod 10) and accumulated as a decimal
		 * number modulo 2^32; the result is cubed modulo 2^32 and divided by 7351.
		 */
		final String identifier = AppUtils.getDeviceIdentifier();

		// Without an identifier there is no code; callers then compare against null, so nothing
		// can match.
		if (AppUtils.isEmpty(identifier))
		{
			return null;
		}
		else
		{
			long sum = 0;
			// placeholder key digits
			final int[] key = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			// At most the first 16 characters of the identifier are used, each with its own key
			// digit. The shift by ten happens only before even positions, so characters are
			// combined in pairs: digit values 1, 2, 3, 4 give sum 1 + 2 = 3, then 3 × 10 + 3 + 4 =
			// 37.
			for (int i = 0; i < identifier.length() && i < key.length; ++i)
			{
				if (i > 0 && (i % 2 == 0))
				{
					sum = (sum * 10) % 4294967296L;
				}
				// identifier.charAt(i) - '0' is a digit value only for the characters '0' to '9';
				// for other characters it can fall outside 0..9, and Java's % keeps the sign of a
				// negative dividend.
				sum = (sum + ((identifier.charAt(i) - '0' + key[i]) % 10)) % 4294967296L;
			}
			// The sum is cubed, reducing modulo 2^32 after each multiply, then divided by 7351.
			// Continuing the example, 37^3 = 50653 and 50653 / 7351 = 6, so the code is "6".
			return Integer.toString((int) (((sum * sum) % 4294967296L * sum) % 4294967296L / 7351L));
		}
	}

	/**
	 * Checks which file is available on which device and restore it.
	 */

	public final void startCheck2()
	{
		AppUtils.log(LOG_TAG, "startCheck() called", LogLevel.DEBUG);

		// Check if the device is already activated
		if (isActivated2())
		{
			AppUtils.log(LOG_TAG, "isActivated() value is" + isActivated2() + ", therefore return",
					LogLevel.DEBUG);
			SipService.activated = true;
			return;
		}
		else
		{
			// The flag is reset from the stored key on every check, so a key removed since the
			// last run is reflected here.
			SipService.activated = false;
		}

		try
		{
			AppUtils.log(LOG_TAG, "createDateExpiredFile() called", LogLevel.DEBUG);

			// This block matches createDateExpiredFile: mirror whichever expiration file exists,
			// or create a fresh trial when neither does.
			if (expirationFileInternal.exists() == true)
			{
				copyFile2(expirationFileInternal, expirationFileExternal, true);
				AppLog.logDebug(LOG_TAG, "return cause internal file exists");
			}
			else if (expirationFileExternal.exists() == true)
			{
				copyFile2(expirationFileExternal, expirationFileInternal, false);
				AppLog.logDebug(LOG_TAG, "return cause external file exists");
			}
			else
			{
				AppUtils.log(LOG_TAG, "createDateExpiredFile.....", LogLevel.DEBUG);

				expirationFileInternal.createNewFile();
				FileOutputStream fos = new FileOutputStream(expirationFileInternal);
				AppUtils.prepareExpirationUpdate();

				// The stored value is the trial length, counted from the install time written or
				// restored below.
				fos.write(encryptBytes(Long.toString(TRIAL_PERIOD_MS).getBytes()));
				fos.close();
				AppUtils.prepareSettingsAccess();

				SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
						"expire", String.valueOf(TRIAL_PERIOD_MS));

				writeToFile(expirationFileExternal, Long.toString(TRIAL_PERIOD_MS));
				/*
				 * create install time
				 */
				if (installFileInternal.exists() == true)
				{
					// An existing install time is kept, so deleting only the expiration files
					// yields a new full-length value that is still measured from the original
					// install.
					copyFile2(installFileInternal, installFileExternal, true);
				}
				else if ((installFileInternal.exists() == false) && (installFileExternal.exists() == true))
				{
					copyFile2(installFileExternal, installFileInternal, false);
				}
				else
				{
					installFileInternal.createNewFile();
					FileOutputStream fosInstall = new FileOutputStream(installFileInternal);
					long currTime = System.currentTimeMillis();
					fosInstall.write(encryptBytes(Long.toString(currTime).getBytes()));
					fosInstall.close();
					AppUtils.prepareSettingsAccess();

					SettingsStore.putString(AppUtils.getAppContext(), "LicensingSettings",
							"install", String.valueOf(currTime));
					writeToFile(installFileExternal, Long.toString(currTime));
				}
			}

			AppUtils.log(LOG_TAG, "createDateExpiredFile() finished", LogLevel.DEBUG);
		}
		catch (IOException e)
		{
			AppUtils.log(LOG_TAG, "createDateExpiredFile() errors happened", LogLevel.DEBUG);
			AppUtils.log(LOG_TAG, e);
			// A file that cannot be created or written is treated like an expired trial.
			licenseExpired();
			return;
		}

		// Check to see if we have a trial that is still fine
		if (!checkTrial2())
		{
			// checkTrial2 fails when no complete expiration/install pair exists or the trial has
			// run out; an expiration file found without any install file is only mirrored above,
			// no install file is created, and so the client expires here.
			AppUtils.log(LOG_TAG, "checkTrial() called", LogLevel.DEBUG);
			licenseExpired();
			return;
		}
		// Reaching here means a non-negative remaining time was read.
		SipService.expired = false;

		/*
		 * Set the expiration timer
		 */
		AppUtils.log(LOG_TAG, "setExpirationTimer() called", LogLevel.DEBUG);
		// The remaining time is read again rather than reused from checkTrial2, so it is measured
		// at this moment; a negative result posts no timer.
		long retVal = readExpirationTime();
		if (retVal >= 0)
		{
			scheduler = new DelayedRunner();
			AppUtils.log(LOG_TAG, "Going to launch the expiration thread scheduler with delay of " + retVal
					+ "ms (" + (retVal / 86400000.0) + " days)", LogLevel.DEBUG);
			// ExpirationRunnable receives this instance and runs after the remaining milliseconds;
			// stopExpirationTimer cancels it.
			scheduler.postDelayed(new ExpirationRunnable(this), retVal);
		}
		AppUtils.log(LOG_TAG, "setExpirationTimer() call finished", LogLevel.DEBUG);

		AppUtils.log(LOG_TAG, "startCheck() finished", LogLevel.DEBUG);
	}

	/**
	 * Copies the source file to the destination file if the storage state allows it.
	 */
	static private void copyFile2(final File src, final File dst, final boolean isInternal)
	{
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		// copy only if the external storage state allows it
		if ((isInternal && StoragePaths.isExternalStorageWritable()) || (!isInternal && StoragePaths.isExternalStorageAvailable()))
		{
			try
			{
				// A missing source throws here and is logged; the destination is then left as it
				// was.
				inChannel = new FileInputStream(src).getChannel();
				if (dst.exists() == false)
				{
					if (dst.getParentFile().exists() == false)
					{
						dst.getParentFile().mkdirs();
					}
					try
					{
						dst.createNewFile();
					}
					catch (Exception e)
					{
						AppLog.logException(e);
					}
				}
				// Opening the destination truncates it, and transferFrom then copies up to
				// inChannel.size() bytes into it starting at position 0.
				outChannel = new FileOutputStream(dst).getChannel();
				outChannel.transferFrom(inChannel, 0, inChannel.size());
			}
			catch (Exception e)
			{
				// Errors are only logged; callers continue with whichever file they already chose
				// to read.
				AppUtils.log(LOG_TAG, "copyFile(): Exception occurred: ", e);
			}
			finally
			{
				// Each channel is closed in its own try, so a failure closing one does not skip
				// the other.
				if (inChannel != null)
				{
					try
					{
						inChannel.close();
					}
					catch (Exception e)
					{
						AppUtils.log(LOG_TAG, "copyFile(): Exception when closing src: ", e);
					}
				}
				if (outChannel != null)
				{
					try
					{
						outChannel.close();
					}
					catch (Exception e)
					{
						AppUtils.log(LOG_TAG, "copyFile(): Exception when closing dst: ", e);
					}
				}
			}
		}
	}

	/**
	 * Writes given string value in the file.
	 * 
	 * @param fileToWrite
	 *            the file to write to
	 * @param value
	 *            the value to write
	 */
	static public void writeToFile(final File fileToWrite, final String value)
	{
		// Missing parent directories and the file are created first; a creation failure is only
		// logged, and the open below then reports the error.
		if (fileToWrite.exists() == false)
		{
			if (fileToWrite.getParentFile().exists() == false)
			{
				fileToWrite.getParentFile().mkdirs();
			}
			try
			{
				fileToWrite.createNewFile();
			}
			catch (Exception e)
			{
				AppLog.logException(e);
			}
		}
		try
		{
			// The file is truncated and replaced by the encrypted value; any failure is logged and
			// not passed to the caller.
			FileOutputStream fos = new FileOutputStream(fileToWrite);
			byte[] valueByte = encryptBytes(value.getBytes());
			fos.write(valueByte);
			fos.close();
			AppLog.logDebug(LOG_TAG, "write2file succeed.");
		}
		catch (Exception e)
		{
			AppUtils.log("Util", e);
		}
	}

	/**
	 * Encrypts a array of bytes using the initialized private encryption key.
	 * 
	 * @param pwRaw
	 *            a array of bytes to be encrypted
	 * @return the encrypted array of bytes
	 */
	private static byte[] encryptBytes(final byte[] pwRaw)
	{
		// Starts from the input so that, without a cipher or after a failure, the plain bytes are
		// returned instead of null.
		byte[] rt = pwRaw;
		try
		{
			if (encryptCipher != null)
			{
				// With DES/ECB/PKCS5Padding the output is padded up to a multiple of the 8-byte
				// DES block.
				rt = encryptCipher.doFinal(rt);
			}
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, e);
		}

		return rt;
	}

	/**
	 * @return decrypted bytes
	 */
	private static byte[] decryptBytes(final byte[] pwRaw)
	{
		// On any failure the input is returned unchanged, so a file that is not valid ciphertext
		// reaches the caller's parsing as raw bytes.
		byte[] rt = pwRaw;

		try
		{
			if (decryptCipher != null)
			{
				rt = decryptCipher.doFinal(rt);
			}
		}
		catch (IllegalBlockSizeException bse)
		{
			// Input whose length is not a multiple of the 8-byte block ends up here.
			AppUtils.log(LOG_TAG, "IllegalBlockSizeException when trying to decode this block: "
					+ Arrays.toString(pwRaw) + "; Exception: ", bse);
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, e);
			AppLog.logDebug(LOG_TAG, "Cannot decode bytes. Size of the resulting bytes is not a multiple of the cipher block size!");
		}

		return rt;
	}

	/**
	 * Creates the encryption/decryption cipher with the given mode.
	 * 
	 * @param mode
	 *            the state required for the cipher to be running in, Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @return the cipher object, null on errors
	 */
	private Cipher createCipher(final int mode)
	{

		Cipher ret = null;
		try
		{
			// The key spec and factory are built once per instance and reused, so the encrypt and
			// decrypt ciphers share the same key.
			if (keyFactory == null)
			{
				desKeySpec = new DESKeySpec(KEY_PASSWORD.getBytes());
				keyFactory = SecretKeyFactory.getInstance("DES");
			}
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			// ECB mode needs no IV, so files written by one instance can be read by any other
			// instance built from the same key material.
			ret = Cipher.getInstance("DES/ECB/PKCS5Padding");
			ret.init(mode, key);
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, e);
			// A null cipher makes encryptBytes and decryptBytes pass bytes through unchanged.
			ret = null;
		}

		return ret;
	}

	/**
	 * @return true if the stored activation key matches the computed activation code, false otherwise
	 */
	static boolean isActivated2()
	{
		// The stored key is compared with a freshly computed code, so a key copied from another
		// device is accepted only if that device's identifier yields the same code.
		final String activationKey = readStoredKey();
		return activationKey != null && activationKey.equals(computeActivationCode());
	}

	/**
	 * @return the stored activation key, null if no key file exists or it could not be read
	 */
	public static String readStoredKey()
	{
		String result = null;

		// The internal file is preferred and mirrored outward; the external one is copied inward
		// and read only when the internal one is missing.
		if (keyFileExternal.exists() || keyFileInternal.exists())
		{
			if (keyFileInternal.exists())
			{
				AppLog.logDebug(LOG_TAG, "readActivationKey(): " + keyFileInternal
						+ " exists, copy it.");
				copyFile2(keyFileInternal, keyFileExternal, true);
				result = readActivationKey2(keyFileInternal);
			}
			else
			{
				AppLog.logDebug(LOG_TAG, "readActivationKey(): " + keyFileInternal
						+ " does not exist.");
				if (keyFileExternal.exists())
				{
					AppLog.logDebug(LOG_TAG, "readActivationKey(): " + keyFileExternal
							+ " exists.");
					copyFile2(keyFileExternal, keyFileInternal, false);
				}
				result = readActivationKey2(keyFileExternal);
			}
		}
		else
		{
			// With neither file present the result stays null, which isActivated2 treats as not
			// activated.
			AppLog.logDebug(LOG_TAG, "readActivationKey(): no file exists, copy it.");
		}

		return result;
	}

	/**
	 * Reads the activation key from the file.
	 * 
	 * @param file
	 *            the file to read from
	 * @return the activation key if success, null otherwise
	 */
	private static String readActivationKey2(final File file)
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			// The buffer is sized from the file length and filled by one read, then decrypted; the
			// bytes become a string in the platform default charset.
			byte[] fileContent = new byte[(int) file.length()];
			fis.read(fileContent);
			byte[] fileContentBytes = decryptBytes(fileContent);
			final String activationKey = new String(fileContentBytes);

			return activationKey;
		}
		catch (FileNotFoundException e)
		{
			AppLog.logDebug(LOG_TAG, file.getAbsolutePath() + ": Not Found");
		}
		catch (IOException e1)
		{
			AppLog.logDebug(LOG_TAG, file.getAbsolutePath() + ": IOException");
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					AppUtils.log(LOG_TAG, "readActivationKey(): Exception while closing FileInputStream: " + e.toString(), LogLevel.ERROR);
					AppUtils.log(LOG_TAG, e);
				}
			}
		}

		// Both failure cases fall through to null, the same result as a missing file.
		return null;
	}

	/**
	 * Reads a time value from the given file.
	 * 
	 * @param file
	 *            the file to read from
	 * @return the time value, -1 on errors
	 */
	private static long readTimeFromFile(final File file)
	{
		long time = -1;
		try
		{
			FileInputStream fis = new FileInputStream(file);
			byte[] fileContent = new byte[(int) file.length()];
			fis.read(fileContent);
			// Any failure, from opening the file to a value that is not a decimal long, leaves
			// time at -1.
			time = Long.parseLong(new String(decryptBytes(fileContent)));
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, e);
		}
		return time;
	}

	/**
	 * Resets the system to initial, expired state.
	 */
	final void expireLicense()
	{
		try
		{
			// createNewFile leaves an existing file alone and the FileOutputStream then truncates
			// it, so both files end up holding only the encrypted 0.
			expirationFileInternal.createNewFile();
			FileOutputStream fos = new FileOutputStream(expirationFileInternal);

			expirationFileExternal.createNewFile();
			FileOutputStream fosExternal = new FileOutputStream(expirationFileExternal);
			// A stored duration of 0 makes every later getExpirationTime2 call expire again, since
			// elapsedTime >= 0 or the install time lies in the future, so the state persists until
			// resetExpiredFile writes a new duration.
			long expTime = 0;
			byte[] timeValue = encryptBytes(Long.toString(expTime).getBytes());
			fos.write(timeValue);
			fos.close();

			SettingsStore.putString(context, "LicensingSettings",
					"expire", String.valueOf(expTime));

			fosExternal.write(timeValue);
			fosExternal.close();
		}
		catch (Exception e)
		{
			AppUtils.log(LOG_TAG, "This must not happen!..... Expire Client Permanentaly failed", LogLevel.ERROR);
			AppUtils.log(LOG_TAG, e);
		}
	}

	/**
	 * Reads and returns the installation time.
	 * 
	 * @return installation time, -1 on errors
	 */
	@SuppressWarnings("unused")
	private static long readInstallTime()
	{
		long installTime;
		// Uses the same order as resetExpiredFile: internal first, mirrored outward; the external
		// install file counts only when the external expiration file exists too; otherwise the
		// result is -1.
		if (installFileInternal.exists())
		{
			AppLog.logError(LOG_TAG, ":::::::reading mInstallationTimeFile Internal:::::::");
			copyFile2(installFileInternal, installFileExternal, true);
			installTime = readTimeFromFile(installFileInternal);
		}
		else if (expirationFileExternal.exists() && installFileExternal.exists())
		{
			AppLog.logError(LOG_TAG, ":::::::reading mInstallationTimeFile External:::::::");
			copyFile2(installFileExternal, installFileInternal, false);
			installTime = readTimeFromFile(installFileExternal);
		}
		else
		{
			AppLog.logError(LOG_TAG, ":::::::return -1:::::::");
			installTime = -1;
		}
		return installTime;
	}

	/**
	 * Reads and returns expiration time.
	 * 
	 * @return expiration time, -1 on errors
	 */
	private long readExpirationTime()
	{
		long ret = -1;
		// Files are used in complete pairs from one location, internal first, and the chosen pair
		// is mirrored to the other location before reading. Mixed cases, such as an internal
		// expiration file with only an external install file, give -1.
		if (expirationFileInternal.exists() && installFileInternal.exists())
		{
			AppLog.logError(LOG_TAG, ":::::::reading mExpirationFile Internal:::::::");
			copyFile2(expirationFileInternal, expirationFileExternal, true);
			copyFile2(installFileInternal, installFileExternal, true);
			ret = getExpirationTime2(expirationFileInternal, installFileInternal);
		}
		else if (expirationFileExternal.exists() && installFileExternal.exists())
		{
			AppLog.logError(LOG_TAG, ":::::::reading mExpirationFile External:::::::");
			copyFile2(expirationFileExternal, expirationFileInternal, false);
			copyFile2(installFileExternal, installFileInternal, false);
			ret = getExpirationTime2(expirationFileExternal, installFileExternal);
		}

		else
		{
			AppLog.logError(LOG_TAG, ":::::::return -1:::::::");
			ret = -1;
		}
		return ret;
	}

	/**
	 * Reads the expiration and installation times from the files and returns the remaining time.
	 * 
	 * @param valueFile
	 *            the file to read the expiration time from
	 * @param installFile
	 *            the file to read the installation time from
	 * @return the remaining time until expiration, -1 on errors or if expired
	 */
	private long getExpirationTime2(final File valueFile, final File installFile)
	{
		FileInputStream fisExp = null;
		FileInputStream fisInstall = null;
		long retVal = -1;
		try
		{

			fisExp = new FileInputStream(valueFile);
			byte[] fileContentExp = new byte[(int) valueFile.length()];
			fisExp.read(fileContentExp);
			byte[] fileContentBytesExp = decryptBytes(fileContentExp);
			// The expiration value is a duration after installation, not a timestamp.
			long expTime = Long.parseLong(new String(fileContentBytesExp));

			fisInstall = new FileInputStream(installFile);
			byte[] fileContentInstall = new byte[(int) installFile.length()];
			fisInstall.read(fileContentInstall);
			byte[] fileContentBytesInstall = decryptBytes(fileContentInstall);
			long installTime = Long.parseLong(new String(fileContentBytesInstall));

			// The install time is saved to settings on every successful read, before the expiry
			// checks.
			SettingsStore.saveInstallTime(this.context, installTime);
			long currentTime = System.currentTimeMillis();

			AppUtils.log(LOG_TAG, "getExpirationTimeFromFile(): currentTime value is: " + currentTime + " ("
					+ DateFormat.getDateInstance().format(new Date(currentTime)) + ")", LogLevel.DEBUG);
			AppUtils.log(LOG_TAG, "getExpirationTimeFromFile(): installTime value is: " + installTime + " ("
					+ DateFormat.getDateInstance().format(new Date(installTime)) + ")", LogLevel.DEBUG);

			AppUtils.log(LOG_TAG, "getExpirationTimeFromFile(): expirationTime value is: " + expTime + ", corresponds to "
					+ DateFormat.getDateInstance().format(new Date(expTime + installTime)), LogLevel.DEBUG);

			// An install time in the future means the clock is behind it, which is treated as
			// expired.
			if (installTime > currentTime)
			{
				AppUtils.log(LOG_TAG, "Manipulation detected... Client Expired", LogLevel.DEBUG);
				expireLicense();
			}
			else
			{
				long elapsedTime = currentTime - installTime;
				if (elapsedTime >= expTime)
				{
					AppUtils.log(LOG_TAG, "License Expired because of Expiration Time", LogLevel.DEBUG);
					// expireLicense only rewrites the files; retVal stays -1 and callers then
					// decide whether to call licenseExpired.
					expireLicense();
				}
				else
				{
					AppUtils.log(LOG_TAG, "License not yet expired", LogLevel.DEBUG);
					// Example: with expTime 2,592,000,000 and 10 days (864,000,000 ms) elapsed,
					// this returns 1,728,000,000 ms, that is 20 days left.
					retVal = ((installTime + expTime) - currentTime);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			AppUtils.log(LOG_TAG, "getExpirationTime(): one of the expiration files not found: ", e);
			retVal = -1;
		}
		catch (IOException ioe)
		{
			AppUtils.log(LOG_TAG, "getExpirationTime(): one of the expiration files could not be closed correctly: ", ioe);
			retVal = -1;
		}
		catch (NumberFormatException nfe)
		{
			// A value that did not decrypt or parse, including raw bytes returned by decryptBytes
			// after a failure, ends here as -1 without expiring the files.
			AppUtils.log(LOG_TAG, "getExpirationTime(): error converting time value: ", nfe);
			retVal = -1;
		}
		finally
		{
			if (fisExp != null)
			{
				try
				{
					fisExp.close();
				}
				catch (Exception e)
				{
					AppUtils.log(LOG_TAG, "getExpirationTimeFromFile(): Exception when closing fisExp: ", e);
				}
			}
			if (fisInstall != null)
			{
				try
				{
					fisInstall.close();
				}
				catch (Exception e)
				{
					AppUtils.log(LOG_TAG, "getExpirationTimeFromFile(): Exception when closing fisInstall: ", e);
				}
			}
		}
		return retVal;
	}

	/**
	 * Sets expiration timer.
	 * 
	 * @return true, if starting was successful
	 */
	@SuppressWarnings("unused")
	private boolean startExpirationTimer()
	{
		long retVal = readExpirationTime();
		// A negative result covers both missing files and an expired trial, so no timer is posted
		// and false is returned.
		if (retVal < 0)
		{
			return false;
		}
		else
		{
			scheduler = new DelayedRunner();
			AppUtils.log(LOG_TAG, "Going to launch the expiration thread scheduler with delay of " + retVal
					+ "ms (" + (retVal / 86400000.0) + " days)", LogLevel.DEBUG);
			scheduler.postDelayed(new ExpirationRunnable(this), retVal);

			return true;
		}
	}

	/**
	 * @return whether the trial period is over and no licence has been activated
	 */
	static boolean isExpired()
	{
		// Reflects the flag set by licenseExpired and cleared by startCheck2; the files are not
		// read.
		return SipService.expired;
	}

	/**
	 * Expiration call when trial period is over.
	 */
	final void licenseExpired()
	{
		AppUtils.log(LOG_TAG, "licenseExpired", LogLevel.DEBUG);
		// Expiry also clears the key in settings and on disk, so isActivated2 returns false and a
		// key must be activated again.
		SipService.expired = true;
		SettingsStore.putString(context, "LicensingSettings",
				"license_key", "");
		if (keyFileInternal.exists() == true)
		{
			/*
			 * McClient needs to be activated again when McClient is expired!
			 */
			AppUtils.log(LOG_TAG, "delete intern license key", LogLevel.DEBUG);
			keyFileInternal.delete();
		}

		if (keyFileExternal.exists() == true)
		{
			AppUtils.log(LOG_TAG, "delete extern license key", LogLevel.DEBUG);
			keyFileExternal.delete();

		}

		// The callback is optional; when it is null, only the flag and the deleted files signal
		// the expiry.
		if (callback != null)
		{
			callback.invoke();
		}
	}
}
