/*
 * Wraps microphone capture for live streaming. startRecorder opens an AudioRecord at the minimum
 * buffer size and starts a "live-audio" thread that reads whole buffers into WqavSDK and counts
 * them in public static fields. release stops that thread first, then the recorder, and zeroes the
 * per-second rate.
 */
package com.jx.android.elephant.live.wq;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.libwqav.WqavSDK;

/**
 * 直播采集
 */
public class WqRecorder {

    /**
     * 麦克风采集（44100Hz 单声道 16位），每个缓冲送给推流；发送计数用于推算视频时间戳
     */
    public static class AudioRecorder {

        private static final int SAMPLE_RATE = 44100;

        /**
         * 已发送的音频缓冲数
         */
        public static long audioBufSendCount;
        /**
         * 每秒的音频缓冲数，未开始采集时为0
         */
        public static int audioBufSendPerSec;

        private AudioRecord mAudioRecord;
        private Thread mRecordThread;
        /**
         * Volatile because the capture thread polls it while release clears it from another
         * thread.
         */
        private volatile boolean mRecording;

        public void startRecorder() {
            // A second start while recording returns early, so no second AudioRecord or thread is
            // created.
            if (mRecording) {
                return;
            }
            final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                LogUtil.d("------audio buffer size error: " + bufferSize);
                return;
            }
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                mAudioRecord.startRecording();
            } catch (Exception e) {
                LogUtil.e(e);
                // Clears a recorder that was built but failed in startRecording.
                release();
                return;
            }
            audioBufSendCount = 0;
            // 16位单声道每秒 SAMPLE_RATE * 2 字节
            audioBufSendPerSec = SAMPLE_RATE * 2 / bufferSize;
            mRecording = true;
            mRecordThread = new Thread(() -> {
                byte[] buffer = new byte[bufferSize];
                while (mRecording) {
                    int len = mAudioRecord.read(buffer, 0, bufferSize);
                    if (len > 0) {
                        WqavSDK.wqavSendLiveAudioBuffer(buffer, len);
                        audioBufSendCount++;
                    } else if (len < 0) {
                        LogUtil.d("------audio read error: " + len);
                        break;
                    }
                }
            }, "live-audio");
            mRecordThread.start();
        }

        public void release() {
            mRecording = false;
            if (mRecordThread != null) {
                try {
                    // Waits up to 500 ms for the loop to see the cleared flag before the
                    // AudioRecord it reads from is stopped and released.
                    mRecordThread.join(500);
                } catch (InterruptedException e) {
                    LogUtil.e(e);
                }
                mRecordThread = null;
            }
            if (mAudioRecord != null) {
                try {
                    mAudioRecord.stop();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                mAudioRecord.release();
                mAudioRecord = null;
            }
            audioBufSendPerSec = 0;
        }
    }
}
