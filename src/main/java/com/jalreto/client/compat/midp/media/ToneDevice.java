package com.jalreto.client.compat.midp.media;

/**
 * A simplified player interface of a tone device.
 * 
 */
public interface ToneDevice extends Controllable {

    int STATE_UNREALIZED = 1;

    int STATE_REALIZED = 2;

    int STATE_PREFETCHED = 3;

    int STATE_STARTED = 4;

    /**
     * Unlike the other states this constant is a long, so it cannot be used as an int case label
     * or compared to getState() without widening.
     */
    long STATE_CLOSED = 5;

    int STATE_ERROR = 6;

    /**
     * Add a listener to the player.
     * 
     * @param playerListener
     *            the player listener
     */
    void addListener(PlayerListener playerListener);

    /**
     * Stop the Player, release its resources
     */
    void deallocate();

    /**
     * get the contentType
     * 
     * @return the contentType
     */
    String getType();

    /**
     * get the entire duration of the tone
     * 
     * @return the duration time
     */
    long getDuration();

    /**
     * get the playback time of the tone
     * 
     * @return the playback time of the tone
     */
    long getMediaTime();

    /**
     * get the state of the Player
     * 
     * @return state the STATE_*
     */
    int getState();

    /**
     * get the playback latency
     * 
     * @return the latency
     */
    long getLatency();

    /**
     * realize the Player
     */
    void realize();

    /**
     * stop the Player
     */
    void stop();

    /**
     * prefetch the Player
     */
    void prefetch();

    /**
     * set how many times the tone should play
     * 
     * @param loopCount
     *            the loop count
     */
    void setLoopCount(int loopCount);

    /**
     * start the Player
     */
    void start();

    /**
     * close the Player
     */
    void close();

    /**
     * remove the Player Listener from the Player
     * 
     * @param playerListener
     *            the player listener
     */
    void removeListener(PlayerListener playerListener);

}
