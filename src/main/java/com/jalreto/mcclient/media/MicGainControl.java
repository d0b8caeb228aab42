/*
 * Scales 8 kHz microphone samples by a gain chosen by index from a table picked per device class.
 * When clip prevention is enabled, each sample also enters a one-second window of 8000 samples.
 * The running absolute sum of that window gives an average level, and the gain index steps down
 * while the average times the gain would reach the configured maximum.
 */
package com.jalreto.mcclient.media;

import com.jalreto.features.AppUtils;

public final class MicGainControl {
    private static final String TAG = "MicGainControl";
    private static final int SAMPLE_RATE = 8000;

    private static final double[] GAINS_NARROW = { 0.50119, 0.59566, 0.70795, 0.8414, 1.0, 1.1885, 1.41254, 1.6788, 1.99526};
    private static final double[] GAINS_WIDE   = { 0.50119, 0.59566, 0.70795, 0.8414, 1.0, 1.1885, 1.41254, 1.6788, 1.99526, 2.81838, 3.98107, 5.62341, 7.94328, 11.22018};
    private static final double[] GAINS_LOW    = { 0.12589, 0.17782, 0.25118, 0.35481, 0.42169, 0.50119, 0.59566, 0.70795, 0.8414, 0.8414, 1.0, 1.1885, 1.41254, 1.6788 };
    private static final double[] GAINS_HIGH   = { 1.0, 1.1885, 1.41254, 1.6788, 1.99526, 2.37137, 2.81838, 3.34965, 3.98107, 4.73151, 5.62341, 6.68344, 7.94328, 11.22018};
    private static final double[] GAINS_MID    = { 0.50119, 0.59566, 0.70795, 0.8414, 1.0, 1.1885, 1.41254, 1.6788, 1.99526, 2.37137, 2.81838, 3.34965, 3.98107, 4.73151};

    private final short[] window;
    /**
     * Each table the constructor can pick has 14 entries, so valid indices run from 0 to 13.
     */
    private double[] gains;
    private final boolean clipPrevention;
    private final int maxAmplitude;
    private int windowPos;
    private int runningSum;

    private double gainAt(int level){
        return this.gains[level];
    }
    private short applyGainWithClipPrevention(short audioSample, int currentGainIndex, int maxRollback, int maxLowerStep)
    {
        int proposedSample = 0;
        try
        {
            // The position is wrapped before use, because it can be left at 8000 by the previous
            // write.
            if (this.windowPos >= 8000) {
                this.windowPos -= 8000;
            }
            // keep a running sum over the last second of samples
            this.runningSum -= Math.abs(this.window[this.windowPos]);

            // The oldest magnitude was just removed and the new one is added, so the sum covers
            // exactly the window. Until the window fills, the zero slots keep the average low; for
            // example, 800 samples of magnitude 1000 average to 100.
            this.window[(this.windowPos++)] = audioSample;
            this.runningSum += Math.abs(audioSample);
            int testAverageSignal = this.runningSum / 8000;

            // Step k is taken while k <= maxRollback and k < maxLowerStep, giving at most
            // min(maxRollback + 1, maxLowerStep) steps, never below index 0. Example: with a limit
            // of 3000, an average of 1000 and index 11 (3.34965) in the middle table, 3349 reaches
            // the limit. One step gives 2818, which is below it, so index 10 is used.
            int trialGainIndex = currentGainIndex;

            // step the gain down while the average level would reach the limit
            while ((testAverageSignal * this.gains[trialGainIndex] >= this.maxAmplitude) && (currentGainIndex - trialGainIndex <= maxRollback) && (proposedSample < maxLowerStep) && (trialGainIndex > 0) ){
                trialGainIndex--;
                proposedSample++;
            }

            audioSample = (short)(int)(audioSample * this.gains[trialGainIndex]);
        }
        catch (Exception e)
        {
            // A failure, such as an index outside the table, is logged and the sample is returned
            // unscaled, even though the window has already taken it.
            AppUtils.log("MicGainControl", "Exception when trying to apply gain with clipping prevention: ", e);
        }

        return audioSample;
    }

    protected MicGainControl() {
        this.window = new short[8000];

        if (AppUtils.isWideRangeDevice())
            this.gains = GAINS_WIDE;
        else if ((AppUtils.isNarrowRangeDevice()) || (AppUtils.isLegacyDevice())){
            this.gains = GAINS_LOW;
        }
        else {
            if (AppUtils.isHighGainDevice())
                this.gains = GAINS_HIGH;
            else
                this.gains = GAINS_MID;
        }

        this.clipPrevention = AudioSettings.isEnabled();

        this.maxAmplitude = AudioSettings.getScaledMaxLevel();

        this.windowPos = 0;

        this.runningSum = 0;
    }

    protected final short applyGain(short audioSample, int currentGainIndex, int maxRollback, int maxLowerStep)
    {
        if (this.clipPrevention)
        {
            audioSample = applyGainWithClipPrevention(audioSample, currentGainIndex, maxRollback, maxLowerStep);
        }
        else
        {
            // Without clip prevention, an index outside the table throws to the caller.
            audioSample = (short)(int)(audioSample * this.gains[currentGainIndex]);
        }

        return audioSample;
    }


}
