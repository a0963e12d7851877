package com.fenletro.cloud.utils;

/**
 * An AudioTrack's format: sample rate in Hz, AudioFormat channel mask and AudioFormat encoding.
 */
public class AudioParam {
    public int mFrequency;
    public int mChannel;
    public int mSampBit;
}
