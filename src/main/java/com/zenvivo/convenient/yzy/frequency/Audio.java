/*
 * Runs the audio side of an intercom call. Incoming PCM is given to the CDK echo control as the
 * far-end reference and played through an AudioTrack. Microphone audio is captured, cleaned,
 * encoded with G711XEncode and sent with SendMediaData for Variable.sessionId. voice() builds the
 * player and recorder, sendOut() starts capture, decode() feeds playback and release() stops both.
 * Capture takes one of two paths, chosen from the Android release string. One path is a single
 * thread that gathers VQE frames into 640-byte blocks. The other is an AudioRecord collector
 * thread that does noise suppression and echo control, feeding a concurrent queue that a sender
 * thread drains.
 */
package com.zenvivo.convenient.yzy.frequency;

import Studio.Braretro.XLinkService.CDK;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.mw.audio.api.EnumMode;
import com.mw.audio.api.VQEAPIsM;
import com.zenvivo.convenient.api.Variable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Static front for one intercom call. decode, sendOut and release do nothing until voice() has
 * created the player and recorder; release stops both.
 */
public class Audio {
    private static String TAG = "Audio";
    /**
     * One 640-byte buffer is reused for every chunk that dealPcmData plays, so each chunk
     * overwrites the one before it.
     */
    private static byte[] playbytes = new byte[640];
    /**
     * 640 bytes of 16-bit mono at 8000 Hz is 320 samples, or 40 ms. It serves as the capture read
     * size, the VQE block size and the playback chunk size.
     */
    private static int bufferLength = 640;
    private static AudioRecordPlay recorder;
    private static AudioTrackPlay player;
    /**
     * Also the rate given to the CDK echo and noise initialisers and to VQE_Start.
     */
    private static int sampleRateInHz = 8000;
// ***********************************播放数据******************************************
    public static void decode(byte[] buffer, int len) {
        if (null != player) {
            player.dealPcmData(buffer, len);

        }
    }

    /**
     * 停止发送
     */
    public static void release() {
        Log.d(TAG, "停止发送：");
        if (recorder != null) {
            recorder.stopRecord();
        }
        if (player != null) {
            player.stopPlay();
        }
    }

    /**
     * 开始发送
     */
    public static void sendOut() {
//  开启采集发送语音线程
        // A recorder already sending is left alone, so no second capture thread starts.
        if (recorder != null && !recorder.isRecord()) {
            // Set before startRecord because the VQE capture loop only runs while isRecord is
            // true; if it were set later, that thread would exit at once.
            recorder.setRecord(true);
            recorder.startRecord();
        }
    }
    /**
     * Playback is created and started first. The recorder constructor then sets up the CDK echo
     * control and noise suppression at sampleRateInHz. Each call replaces the static player and
     * recorder, which release() has stopped at the end of the previous call.
     */
    public static synchronized void voice() {
        Log.d(TAG, "------------ voice -------------");
        CDK.canRecord = true;
        player = new AudioTrackPlay();
        player.startPlay();
        recorder = new AudioRecordPlay();
    }
    //********************************************录音*************************************************

    static class AudioRecordPlay {
        private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;  //编码制式
        private static int channelConfig = AudioFormat.CHANNEL_IN_MONO; //声道
        private static String TAG = "AudioRecordPlay";
        private int audioSource = MediaRecorder.AudioSource.MIC;  //音频采集

        private AudioRecord audioRecord;   //AudioRecord
        /**
         * Both flags start true and are cleared by startRecord on the thread-pair path; stopRecord
         * sets them again to end both loops.
         */
        private volatile boolean stopSend = true; //发送语音线程停止标志
        private volatile boolean stopCollectAudio = true; //采集麦克风语音线程停止标志

        /**
         * Read by the VQE capture loop on its own thread, hence volatile; sendOut sets it and
         * stopRecord clears it.
         */
        private volatile boolean isRecord;
        /**
         * firstByte holds the 640-byte VQE block to encode; secondByte is the encode output buffer
         * for both capture paths.
         */
        private byte[] firstByte = new byte[bufferLength];
        private byte[] secondByte = new byte[1000];
        private int bufferSize;
        /**
         * Scratch outputs for noise suppression and echo control; only the collector thread
         * touches them.
         */
        private byte[] outByte = new byte[bufferLength];
        private byte[] outByte1 = new byte[bufferLength];

        // 存放采集到的PCM数据（原始声音数据）
        private Queue<byte[]> bufferQueueColl;
        // 发送语音线程
        private AudioDataSendThread audioDataSendThread;
        // 采集线程
        private AudioCollectorThread audioCollectorThread;

        public boolean isRecord() {
            return isRecord;
        }

        public void setRecord(boolean record) {
            isRecord = record;
        }

        public AudioRecordPlay() {
            // Each new recorder sets up echo control and noise suppression at the shared rate
            // before either capture path can run.
            CDK.getInstance().EchoControlMobileInit(sampleRateInHz, 3);
            CDK.getInstance().NoiseNsInit(sampleRateInHz, 3);
        }

        /**
         * 获取版本
         */
        public static String getSystemVersion() {
            return Build.VERSION.RELEASE;
        }
// ***********************************开始录音******************************************
        public void startRecord() {
            // The release string is compared as text: "12" sorts below "13" and takes the VQE
            // path, while "13" or "14" start the collector and sender threads.
            if (getSystemVersion().compareTo("13") < 0) {
                Log.d(TAG, "开始发送音频 第三方消回音库");
                startRecordYZY();
            } else {
                stopSend = false;
                stopCollectAudio = false;
                // No new threads are created while an earlier pair still exists; stopRecord nulls
                // both, so the next start makes a new pair and a new queue.
                if (audioDataSendThread == null && audioCollectorThread == null) {
                    Log.d(TAG, "开始发送音频 YZY消回音");
                    bufferQueueColl = new ConcurrentLinkedQueue<>();
                    audioDataSendThread = new AudioDataSendThread();//发送语音线程
                    audioCollectorThread = new AudioCollectorThread();//采集麦克风语音线程
                    audioCollectorThread.start();//采集麦克风线程
                    audioDataSendThread.start();//发送语音线程
                }
            }
        }
        /**
         * wrapByte gathers VQE frames until a block is full; curLength is its fill level and keeps
         * its value across loop turns.
         */
        byte[] wrapByte = null;
        int curLength = 0;
        public void startRecordYZY() {
            VQEAPIsM.VQE_Start(sampleRateInHz, 1, EnumMode.VQE_CAPTURE_PLAYBACK.getnMode());
            wrapByte = new byte[1000];
            Thread recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRecord) {
                        byte[] frameData = VQEAPIsM.VQE_GetRecordFrameData();
                        // A null frame is skipped and the loop polls again at once, with no sleep.
                        if (frameData == null) {
                            continue;
                        }
                        // 攒够一帧后再编码发送
                        if (curLength < bufferLength * 3/4){
                            System.arraycopy(frameData,0,wrapByte,curLength,frameData.length);
                            curLength +=frameData.length;

                        }else {
                            System.arraycopy(frameData,0,wrapByte,curLength,frameData.length);
                            // Only the first 640 bytes form the block; bytes past that are not
                            // carried over, since the fill restarts at zero.
                            curLength=0;
                            System.arraycopy(wrapByte,0,firstByte,0,bufferLength);
                            try {
                                // 编码
                                int encode = CDK.getInstance().G711XEncode(firstByte, firstByte.length, secondByte, CDK.alaw);
                                // isRecord is checked again so that a block finished after
                                // stopRecord is not sent.
                                if (isRecord && encode > 0) {
                                    CDK.getInstance().SendMediaData(Variable.sessionId,
                                            12, CDK.XCLOUDEFRM_YLOST, 0, secondByte, encode);
                                }
                            }catch (Exception e) {
                                Log.d("dealVoice", e.getMessage());
                            }
                        }

                    }
                }
            });
            recordThread.start();
        }


        /**
         * The flags are set first so every loop sees the stop, and VQE is stopped on both paths.
         * On the thread path, both threads are joined before the queue is cleared, so the
         * collector has left its loop and nothing offers to the queue once it is nulled.
         */
        public synchronized void stopRecord() {
            isRecord = false;
            stopSend = true; //发送语音线程停止标志
            stopCollectAudio = true; //采集麦克风语音线程停止标志
            VQEAPIsM.VQE_Stop(EnumMode.VQE_CAPTURE_PLAYBACK.getnMode());
            if (audioDataSendThread != null && audioCollectorThread != null) {
                Log.d(TAG, "停止发送音频");
                audioDataSendThread.stopSend();
                audioCollectorThread.stopCollect();
                try {
                    audioDataSendThread.join();
                    audioCollectorThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                audioDataSendThread = null;
                audioCollectorThread = null;
                bufferQueueColl.clear();
                bufferQueueColl = null;
                System.gc();
            }
        }

        //采集麦克风语音线程
        private class AudioCollectorThread extends Thread {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // stopCollectAudio was cleared by startRecord, so a stop that comes first holds.
                //从系统取得音频单元片段大小
                bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
                //实例化 AudioRecord
                audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize * 3);
                Log.e("Recordplay","--销回声--bufferSize"+bufferSize);
                byte[] soundData = new byte[bufferLength];
                int size = 0;
                // The sender is created before the collector starts, so this holds on a normal
                // start; the AudioRecord is only started and released inside this branch.
                if (audioDataSendThread != null) {
                    try {
                        audioRecord.startRecording();
                        while (!stopCollectAudio) {  //循环获取
                            size = audioRecord.read(soundData, 0, bufferLength);
                            // A read of zero or less, such as an error code, waits 5 ms and
                            // retries.
                            if (size <= 0) {
                                sleep(5);
                                continue;
                            }
                            // Noise suppression writes into outByte and returns its length, and a
                            // non-positive length drops the chunk. The result is copied to an
                            // exact-size array because the echo step takes the array length as its
                            // size.
                            int length = CDK.getInstance().NoiseSuppressionx8(soundData,size,outByte);
                            if (length <= 0){
                                continue;
                            }
                            byte[] noise = new byte[length];
                            System.arraycopy(outByte,0,noise,0,length);
                            // Echo control on the near-end audio works with the far-end samples
                            // fed in by dealPcmData. Each positive result is queued as its own
                            // array, so the shared scratch buffers can be reused at once.
                            int reverb = CDK.getInstance().EchoControlMobilenear8(170, noise, noise.length, outByte1);
                            if (reverb >0){
                                byte[] reverberation = new byte[reverb];
                                System.arraycopy(outByte1,0,reverberation,0,reverb);
                                bufferQueueColl.offer(reverberation);
                            }
                        }
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;//释放资源
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void stopCollect() {
                Log.e("TAG", "停止采集线程");
                stopCollectAudio = true;
            }
        }
        // 发送语音线程
        private class AudioDataSendThread extends Thread {
            @Override
            public void run() {
                try {
                    while (!stopSend) {
                        // 1、从队列获取最前面的一个语音帧数据
                        byte[] bytesPkg = bufferQueueColl.poll();
                        if (bytesPkg != null) {
                            byte[] frame = new byte[bytesPkg.length];
                            System.arraycopy(bytesPkg, 0, frame, 0, bytesPkg.length);

                            // 2、编码
                            int encodeLength = CDK.getInstance().G711XEncode(frame, frame.length, secondByte, CDK.alaw);
                            // A stop that arrives during encoding keeps that frame from being
                            // sent.
                            if (!(stopSend)) {
                                if (encodeLength>0) {
                                    CDK.getInstance().SendMediaData(Variable.sessionId, 12, CDK.XCLOUDEFRM_YLOST, 0, secondByte, encodeLength);
                                }
                            }
                        } else {
                            // An empty queue waits 5 ms instead of spinning.
                            Thread.sleep(5);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt during sleep, ends the sender loop.
                    e.printStackTrace();
                }
            }

            public void stopSend() {
                stopSend = true;
            }
        }

    }

    /**
     * 播放pcm数据
     */
    static class AudioTrackPlay {
        private int mChannel = AudioFormat.CHANNEL_OUT_MONO;
        private int mSampBit = AudioFormat.ENCODING_PCM_16BIT;  //编码制式
        private AudioTrack mAudioTrack;
        private int minBufSize = 0;
        private int mPrimePlaySize = 0;

        private boolean isStop = false;
        private boolean isPause;
        private Queue<byte[]> playbuffer = null;

        public AudioTrackPlay() {
            // The track buffer is twice the platform minimum for 8000 Hz 16-bit mono, in streaming
            // mode on the voice-call stream.
            minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, mChannel, mSampBit);
            mPrimePlaySize = minBufSize * 2;
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    sampleRateInHz, mChannel, mSampBit,
                    mPrimePlaySize,
                    AudioTrack.MODE_STREAM);
        }

        private void setStop(boolean stop) {
            isStop = stop;
        }

// ***********************************播放数据******************************************
        public void dealPcmData(byte[] buffer, int len) {
            // Every buffer goes to echo control as the far-end reference first, even one whose
            // length is not played.
            CDK.getInstance().EchoControlMobilefar8(buffer,len);
            // Only lengths that are an exact multiple of 640 are played: 1280 bytes plays as two
            // 640-byte writes, while 1000 bytes is fed to echo control but not played.
            if (len % bufferLength == 0) {
                int count = len / bufferLength;//将数据分段播放
                for (int i = 0; i < count; i++) {
                    System.arraycopy(buffer, i * bufferLength, playbytes, 0, bufferLength);
                    if (null != playbuffer) {
                        playbuffer.offer(playbytes);
                    }
                    if (!isStop) {
                        // isStop is set by stopPlay before the track is released and nulled, and
                        // it keeps later writes off the track.
                        mAudioTrack.write(playbytes, 0, bufferLength);
                    }
                }
            }
        }

        /**
         * 是否暂停
         */
        public boolean isPause() {
            return isPause;
        }

        /**
         * 是否停止播放
         */
        public boolean isStop() {
            return isStop;
        }

        public void setPause(boolean pause) {
            isPause = pause;
        }

        public void startPlay() {
            try {
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }

            } catch (Exception e) {
                Log.d(TAG, "播放音频失败");
                // If play() throws, a new track is built with the same settings; it is not started
                // here.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                        sampleRateInHz, mChannel, mSampBit,
                        mPrimePlaySize,
                        AudioTrack.MODE_STREAM);
            }

        }

        public void stopPlay() {
            if (mAudioTrack != null) {
                // isStop is set before the track goes, so dealPcmData stops writing to it.
                setStop(true);
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }

    }

}
