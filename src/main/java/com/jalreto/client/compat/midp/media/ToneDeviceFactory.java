package com.jalreto.client.compat.midp.media;

import com.jalreto.compat.port.impl.media.MediaClip;

import java.io.InputStream;

/**
 * A class that allows the creation of ToneDevices.
 * 
 * 
 */
public final class ToneDeviceFactory {
    /**
     * Creates from stream.
     * 
     * @param is
     *            the input stream
     * @param contentTypeHint
     *            the content type hint
     * @return the tone device
     */
    private static ToneDevice createFromStream(InputStream is, String contentTypeHint) {
        // Stream-based devices are always MediaClip instances.
        return new MediaClip(is, contentTypeHint);
    }

    /** The name as which the tone device can be reached. */
    public static final String TONE_DEVICE_NAME = "tone_device";

    /**
     * Resets the factory.
     */
    private static void reset() {
    }

    /**
     * Creates by name.
     * 
     * @param deviceName
     *            the device name
     * @return the tone device
     */
    private static ToneDevice createByName(String deviceName) {
        // Only the exact name "tone_device" gives a device, and that device plays nothing; other
        // names give null.
        if (TONE_DEVICE_NAME.equals(deviceName)) {
            return new NullToneDevice();
        }
        return null;
    }

    /**
     * Gets the supported types.
     * 
     * @return the supported types
     */
    private static String[] getSupportedTypes() {
        // Both lists are empty, so callers cannot find any supported type or protocol here.
        return new String[0];
    }

    /**
     * Gets the supported protocols.
     * 
     * @return the supported protocols
     */
    private static String[] getSupportedProtocols() {
        return new String[0];
    }

}
