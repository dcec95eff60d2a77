// Stand-in for the VQE audio SDK (not served by any registry here): records from the microphone and hands back 10 ms PCM frames.
package com.mw.audio.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * VQE_Start opens the microphone (16-bit PCM); VQE_GetRecordFrameData reads one 10 ms frame
 * (160 bytes at 8000 Hz mono) or returns null after a short wait when none can be read;
 * VQE_Stop closes the microphone. No echo or noise processing is done here.
 */
public class VQEAPIsM {
    private static final String TAG = "VQEAPIsM";
    private static volatile AudioRecord record;
    private static volatile int frameBytes;

    /** Returns 0 when recording started, -1 otherwise. */
    public static synchronized int VQE_Start(int sampleRate, int channels, int mode) {
        VQE_Stop(mode);
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        frameBytes = sampleRate / 100 * 2 * channels;
        try {
            AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameBytes) * 3);
            r.startRecording();
            record = r;
            return 0;
        } catch (RuntimeException e) {
            Log.e(TAG, "VQE_Start: microphone not available", e);
            return -1;
        }
    }

    public static byte[] VQE_GetRecordFrameData() {
        AudioRecord r = record;
        if (r != null) {
            byte[] frame = new byte[frameBytes];
            if (r.read(frame, 0, frame.length) == frame.length) {
                return frame;
            }
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public static synchronized int VQE_Stop(int mode) {
        AudioRecord r = record;
        record = null;
        if (r != null) {
            try {
                r.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "VQE_Stop: ", e);
            }
            r.release();
        }
        return 0;
    }
}
