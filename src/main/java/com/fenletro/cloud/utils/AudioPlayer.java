package com.fenletro.cloud.utils;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays PCM data through an AudioTrack; each play() writes the data once, then tells the handler.
 * After stopAudioTrack it plays nothing until it is prepared again.
 */
public class AudioPlayer {
    private static final int MSG_PLAYED = 1;
    public boolean isStop = true;
    private final Handler mHandler;
    private AudioParam mAudioParam;
    private byte[] mData;
    private AudioTrack mAudioTrack;

    public AudioPlayer(Handler handler) {
        mHandler = handler;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setDataSource(byte[] data) {
        mData = data;
    }

    public boolean prepare() {
        if (mData == null || mAudioParam == null) {
            return false;
        }
        int bufferSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
                mAudioParam.mSampBit, bufferSize * 2, AudioTrack.MODE_STREAM);
        return true;
    }

    /** Does nothing once stopped: a stop wins over a play that another thread has begun. */
    public void play() {
        AudioTrack track;
        synchronized (this) {
            track = mAudioTrack;
            if (track == null) {
                return;
            }
            isStop = false;
            track.play();
        }
        track.write(mData, 0, mData.length);
        mHandler.sendEmptyMessage(MSG_PLAYED);
    }

    public synchronized void stopAudioTrack() {
        isStop = true;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack = null;
        }
    }
}
