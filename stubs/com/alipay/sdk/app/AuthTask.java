// Stand-in for the Alipay SDK's AuthTask: authorisation succeeds with an auth_code derived from the request.
package com.alipay.sdk.app;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask, without the Alipay app: authV2 answers at once with resultStatus 9000,
 * result code 200 and an auth_code derived from the request (plus an open id / user id derived from its app_id and
 * the app's package), so the app's own bind call runs.
 */
public class AuthTask {

    private final String mPackageName;

    public AuthTask(Activity activity) {
        mPackageName = activity.getPackageName();
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String appId = param(authInfo, "app_id");
        String user = digest(appId + "|" + mPackageName);
        String userId = "2088" + String.format("%012d", Long.parseLong(user.substring(0, 12), 16) % 1000000000000L);
        String result = "success=true&result_code=200&app_id=" + appId
                + "&auth_code=" + digest(authInfo == null ? "" : authInfo)
                + "&scope=" + param(authInfo, "scope")
                + "&alipay_open_id=" + user
                + "&user_id=" + userId
                + "&target_id=" + param(authInfo, "target_id");
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", result);
        answer.put("memo", "");
        return answer;
    }

    private static String param(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }

    private static String digest(String text) {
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
