// Stand-in for the SVGA player's SVGAParser: reads nothing and completes every parse with an empty entity on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads neither the URL nor the stream, unlike the SVGA player's real parser; it closes the stream
 * and always completes, on the main looper, with an empty entity, never calling onError.
 */
public class SVGAParser {

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void parse(URL url, ParseCompletion callback) {
        complete(callback);
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        complete(callback);
    }

    private static void complete(final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new SVGAVideoEntity());
            }
        });
    }
}
