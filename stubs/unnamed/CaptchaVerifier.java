// Stand-in for the captcha SDK's verifier: fetches the captcha page and passes with the ticket the page carries.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the captcha SDK's verifier (CaptchaVerifier): the WebView it builds loads nothing; a thread fetches
 * the captcha URL the app's server gave, and on the main looper it reports the frame loaded and then a passed
 * verification with the page's ticket and randstr ({@code <meta name="ticket">}, {@code <meta name="randstr">}),
 * or a failed one when the page cannot be fetched or carries no ticket.
 */
public class CaptchaVerifier {

    public interface Listener {

        void onVerifySucc(String ticket, String randstr);

        void onVerifyFail();

        void onIframeLoaded(int width, String url);

        void onIFrameResize(float width, float height);
    }

    private static final Pattern FRAME_WIDTH = Pattern.compile("fwidth:(\\d+)");
    private static final Pattern TICKET = Pattern.compile("<meta name=\"ticket\" content=\"([^\"]+)\"");
    private static final Pattern RANDSTR = Pattern.compile("<meta name=\"randstr\" content=\"([^\"]*)\"");
    private static CaptchaVerifier instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mFrameWidth;
    /** Counts destroy() calls, so a page fetched for a closed popup reports to no one. */
    private int mGeneration;

    public static synchronized CaptchaVerifier getInstance() {
        if (instance == null) {
            instance = new CaptchaVerifier();
        }
        return instance;
    }

    public static int getIframeHeight(int frameWidth, int captchaType) {
        return frameWidth * 250 / 304;
    }

    public void init(String config) {
        Matcher matcher = FRAME_WIDTH.matcher(config == null ? "" : config);
        mFrameWidth = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    public WebView createWebView(Context context, final String url, final Listener listener) {
        WebView webView = new WebView(context);
        final int frameWidth = mFrameWidth;
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page = fetch(url);
                final Matcher ticket = TICKET.matcher(page == null ? "" : page);
                final Matcher randstr = RANDSTR.matcher(page == null ? "" : page);
                final boolean passed = ticket.find();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (page == null) {
                            listener.onVerifyFail();
                            return;
                        }
                        listener.onIframeLoaded(frameWidth, url);
                        if (passed) {
                            listener.onVerifySucc(ticket.group(1), randstr.find() ? randstr.group(1) : "");
                        } else {
                            listener.onVerifyFail();
                        }
                    }
                });
            }
        }, "captcha-page").start();
        return webView;
    }

    public void destroy() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The page's text, or null when it cannot be fetched. */
    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return connection.getResponseCode() == 200 ? new String(out.toByteArray(), StandardCharsets.UTF_8) : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
