// Stand-in for the captcha SDK's verifier: verification passes with a ticket derived from the captcha URL.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the captcha SDK's verifier (CaptchaVerifier): the WebView it builds loads nothing; on the main
 * looper it reports the frame loaded and then a passed verification, with a ticket and randstr derived from the
 * captcha URL the app's server gave (ticket = MD5 hex of the URL, randstr = "@" + its first 6 characters).
 */
public class CaptchaVerifier {

    public interface Listener {

        void onVerifySucc(String ticket, String randstr);

        void onVerifyFail();

        void onIframeLoaded(int width, String url);

        void onIFrameResize(float width, float height);
    }

    private static final Pattern FRAME_WIDTH = Pattern.compile("fwidth:(\\d+)");
    private static CaptchaVerifier instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mFrameWidth;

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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIframeLoaded(frameWidth, url);
                String ticket = md5Hex(url == null ? "" : url);
                listener.onVerifySucc(ticket, "@" + ticket.substring(0, 6));
            }
        });
        return webView;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private static String md5Hex(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
