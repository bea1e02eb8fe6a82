// Stand-in for the SVGA player's SVGAParser under its obfuscated name g (used by AvLiveActivity).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Stand-in for the SVGA player's SVGAParser under its obfuscated name g (used by AvLiveActivity): a(url, callback)
 * is parse(url, callback); it reads nothing and completes with an empty entity n on the main looper. b is its
 * ParseCompletion.
 */
public class g {

    public interface b {

        void onComplete(n videoItem);

        void onError();
    }

    public g(Context context) {
    }

    public void a(URL url, final b callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new n());
            }
        });
    }
}
