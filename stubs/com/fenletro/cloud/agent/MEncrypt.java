/*
 * Stand-in for the app's sound and Wi-Fi-config codec, which can't be had here. mfsk_create is a
 * small working MFSK encoder; mwfc_create and mwfc_destroy only keep a session id: no Wi-Fi
 * config traffic is sent.
 */
package com.fenletro.cloud.agent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MEncrypt {
    private static final int SAMPLE_RATE = 16000;
    private static final int TONES = 16;
    private int mSessionId = 0;

    /**
     * Encodes each 4 bits of the text's bytes as a tone of frame_len samples, one of 16 between
     * freqlow and freqhigh, into out as 16-bit mono PCM at 16 kHz. Returns the byte count, or -1
     * when the params can't be read or out is too small.
     */
    public int mfsk_create(String params, String text, byte[] out) {
        int low, high, frameLen;
        try {
            JSONObject json = new JSONObject(params);
            low = json.getInt("freqlow");
            high = json.getInt("freqhigh");
            frameLen = json.getInt("frame_len");
        } catch (JSONException e) {
            return -1;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (high <= low || high > SAMPLE_RATE / 2 || data.length * 4 * frameLen > out.length) {
            return -1;
        }
        int pos = 0;
        for (byte b : data) {
            for (int symbol : new int[]{(b >> 4) & 0xf, b & 0xf}) {
                double freq = low + symbol * (high - low) / (double) (TONES - 1);
                for (int n = 0; n < frameLen; n++) {
                    short sample = (short) (Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE) * Short.MAX_VALUE / 2);
                    out[pos++] = (byte) sample;
                    out[pos++] = (byte) (sample >> 8);
                }
            }
        }
        return pos;
    }

    /** Returns a session id above 0 for params it can read, else -1. */
    public int mwfc_create(String params) {
        try {
            new JSONObject(params);
        } catch (JSONException e) {
            return -1;
        }
        return ++mSessionId;
    }

    public void mwfc_destroy() {
    }
}
