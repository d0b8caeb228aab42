/*
 * Static helpers for call audio: choosing the AudioManager mode, playing one call tone at a time,
 * and deciding whether a Bluetooth device or connection carries audio. The tone methods share
 * toneGenerator and currentTone and change them only while holding toneLock. startTone2 creates
 * the generator on first use and reuses it for later tones. stopTone2 releases the generator and
 * clears both fields, so the next start builds a new one.
 */
package com.jalreto.mcclient.media;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

public final class AudioUtil
{
   private static final String TAG = "AudioUtil";
   private static final boolean DEBUG = false;
   /**
    * Created by startTone2 and released and set to null by stopTone2; read and written only while
    * holding toneLock.
    */
   private static ToneGenerator toneGenerator;
   /**
    * The tone now playing, or null when none; startTone2 uses it to skip restarting the same tone,
    * and stopTone2 uses it to ignore a stop for a tone that has already been replaced.
    */
   private static ToneType currentTone;
   private static final Object toneLock = new Object();

   @SuppressLint("InlinedApi")
   public static int getRouteMode()
   {
      // These device models, and any that AppUtils flags, get MODE_NORMAL instead of a call mode;
      // isSpecialDevice applies the same test.
      boolean noAec = Build.MODEL.contains("Milestone") || Build.MODEL.contains("Droid") || Build.DEVICE.equalsIgnoreCase("olympus") || AppUtils.isSpecialAudioDevice();

      if (noAec)
         return AudioManager.MODE_NORMAL;
      // MODE_IN_COMMUNICATION exists only from API 11, so older versions use MODE_IN_CALL.
      return Build.VERSION.SDK_INT < 11 ? AudioManager.MODE_IN_CALL : AudioManager.MODE_IN_COMMUNICATION;
   }

   public static void startTone2(ToneType toneType)
   {
      synchronized (toneLock)
      {
         // A null or DEFAULT tone means stop what is playing, so DEFAULT's code of -1 never
         // reaches the generator.
         if ((toneType == null) || (toneType == ToneType.DEFAULT))
         {
            if (currentTone != null)
            {
               stopTone2(null);
            }
         }
         else
         {
            // Asking for the tone already playing does nothing, so repeated calls do not restart
            // it.
            if (currentTone != toneType)
            {
               AppLog.logInfo(TAG, "startTone(" + toneType + ")");
               if (toneGenerator == null)
               {
                  // 100 is ToneGenerator's maximum volume; the voice-call stream makes the tone
                  // follow the call's audio route.
                  int level = (int) (100);
                  toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, level);
               }
               else
               {
                  // A reused generator must stop the previous tone before the new one starts.
                  toneGenerator.stopTone();
               }
               toneGenerator.startTone(toneType.getCode());
               currentTone = toneType;
            }
         }
      }
   }


   /**
    * Returns true when the device's Bluetooth class offers render, audio or telephony service or
    * is one of the listed audio device classes. When it is none of these, or the class is null,
    * the address prefix check decides. A null device gives false.
    */
   protected static boolean isBluetoothAudioDevice(BluetoothDevice device)
   {
      if (device != null)
      {
         BluetoothClass btClass = device.getBluetoothClass();
         if (btClass != null)
         {
            int deviceClass = btClass.getDeviceClass();
            AppLog.logDebug(TAG, "isAudioDevice() - deviceClass: " + deviceClass + " has audio service ? " + btClass.hasService(BluetoothClass.Service.AUDIO) + " - " + device.toString());

            if (btClass.hasService(BluetoothClass.Service.RENDER) || btClass.hasService(BluetoothClass.Service.AUDIO) || btClass.hasService(BluetoothClass.Service.TELEPHONY)
                  || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                  || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || deviceClass == BluetoothClass.Device.PHONE_CORDLESS)
               return true;
         }
         return isJabraDevice2(device.getAddress());
      }
      return false;
   }

   /**
    * Strips the colons, parses the address as a 48-bit hex number and shifts off the low 24 bits,
    * so "AA:BB:CC:11:22:33" gives 0xAABBCC. An empty address gives false. Text that does not parse
    * is logged and also gives false.
    */
   private static boolean isJabraDevice2(String address)
   {
      if (AppUtils.isNotEmpty(address))
      {
         try
         {
            // compare the OUI (upper 24 bits of the address) against known vendor prefixes
            int ouixx = (int) (Long.parseLong(address.replace(":", ""), 16) >> 24);
            if (ouixx == 0x0007a4 || ouixx == 0x001317 || ouixx == 0x00168f || ouixx == 0x001a45 || ouixx == 0x001d82 || ouixx == 0x002378 || ouixx == 0x1c48f9 || ouixx == 0x50c971)
               return true;
         }
         catch (Exception e)
         {
            AppUtils.log(TAG, "isJabraDevice(" + address + "):", e);
         }
      }
      return false;
   }

   /**
    * Stops only for null, DEFAULT or the tone currently playing, so a late stop for a replaced
    * tone leaves the new tone running. When no generator exists it does nothing.
    */
   public static void stopTone2(ToneType toneType)
   {
      synchronized (toneLock)
      {
         if ((toneType == null) || (toneType == ToneType.DEFAULT) || (currentTone == toneType))
         {
            if (toneGenerator != null)
            {
               AppLog.logInfo(TAG, "stopTone(" + toneType + ")");
               toneGenerator.stopTone();
               toneGenerator.release();
               toneGenerator = null;
               currentTone = null;
            }
         }
      }
   }

   /**
    * The speaker is allowed only when AppUtils reports it as neither disabled nor restricted.
    */
   protected static boolean isSpeakerAllowed()
   {
      return ((!AppUtils.isSpeakerDisabled()) && (!AppUtils.isSpeakerRestricted()));
   }

   /**
    * Applies the same model test that getRouteMode uses to choose MODE_NORMAL.
    */
   private static boolean isSpecialDevice()
   {
      return (Build.MODEL.contains("Milestone") || Build.MODEL.contains("Droid") || Build.DEVICE.equalsIgnoreCase("olympus") || AppUtils.isSpecialAudioDevice());
   }

   /**
    * Checks only the headset profile. getProfileConnectionState exists from API 14, so older
    * versions always get false. A missing adapter or any exception also gives false.
    */
   @SuppressLint("NewApi")
   private static boolean isBluetoothAudioConnected2()
   {
      boolean btAudioConnected = false;
      if (Build.VERSION.SDK_INT >= 14)
      {
         try
         {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
               btAudioConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
               if (btAudioConnected)
               {
                  AppLog.logDebug(TAG, "isBluetoothAudioConnected() - detected a connected bluetooth headset / handsfree device.");
               }
            }
         }
         catch (Exception x)
         {
            AppUtils.log(TAG, "isBluetoothAudioConnected() - exception occoured:", x);
         }
      }
      return btAudioConnected;
   }
}
