// Stand-in for the maker's native AV helper (libwqavsdk, not available): a plain publisher that accepts every call and sends nothing.
package com.belvilor.libwqav;

import java.nio.ByteBuffer;

public class WqavSDK {

    /**
     * 0 when done. With an empty url and zero sizes only the runtime flags change.
     */
    public static int wqavLiveInit(String url, int flags, int frameRate, int width, int height, int videoBitRate,
                                   int audioSampleRate, int audioChannelCount, int audioBitRate, int maxVideoBitRate,
                                   int minVideoBitRate) {
        return 0;
    }

    public static int wqavLiveDeinit() {
        return 0;
    }

    /**
     * Leaves dst as it is (no rotation is done).
     */
    public static void wqavI420Rotate(byte[] src, int width, int height, byte[] dst, int degree) {
    }

    /**
     * 0 when the frame is taken; nothing is sent.
     */
    public static int wqavSensetimeSendLiveBuffer(ByteBuffer buffer, int width, int height, long pts, int type,
                                                  boolean networkAble) {
        return 0;
    }

    /**
     * 0 when the audio is taken; nothing is sent.
     */
    public static int wqavSendLiveAudioBuffer(byte[] data, int length) {
        return 0;
    }
}
