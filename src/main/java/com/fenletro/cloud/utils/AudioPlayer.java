package com.fenletro.cloud.utils;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays PCM data through an AudioTrack; each play() writes the data once, then tells the handler.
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

    public void play() {
        if (mAudioTrack == null) {
            return;
        }
        isStop = false;
        mAudioTrack.play();
        mAudioTrack.write(mData, 0, mData.length);
        mHandler.sendEmptyMessage(MSG_PLAYED);
    }

    public void stopAudioTrack() {
        isStop = true;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }
}
