package com.jalreto.client.compat.midp.media;

/**
 * This interface can be implemented to obtain status information about the
 * Player.
 * 
 */
public interface PlayerListener {

    String EVENT_CLOSED = "closed";

    String EVENT_DEVICE_AVAILABLE = "device available";

    String EVENT_DEVICE_UNAVAILABLE = "device unavailable";

    String EVENT_DURATION_UPDATED = "duration updated";

    String EVENT_END_OF_MEDIA = "end of media";

    String EVENT_ERROR = "error";

    String EVENT_STARTED = "started";

    String EVENT_STOPPED = "stopped";

    String EVENT_VOLUME_CHANGED = "volume changed";

    /**
     * Unlike the other event names this one has no spaces.
     */
    String EVENT_STOPPED_AT_TIME = "stoppedAtTime";

    /**
     * Method to notify of a change event.
     */
    void onPlayerEvent();
}
