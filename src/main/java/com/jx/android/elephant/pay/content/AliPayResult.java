/*
 * Keeps only the resultStatus field of the raw string. The constructor splits the string on ";"
 * and reads the braced value from the segment that starts with resultStatus. A null or empty
 * input, or no such segment, leaves the status null.
 */
package com.jx.android.elephant.pay.content;

import android.text.TextUtils;

/**
 * Description: 支付宝支付结果，解析 PayTask.pay 返回的 "resultStatus={..};memo={..};result={..}" <p>
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            }
        }
    }

    /**
     * 9000 成功，8000 处理中，6001 用户取消，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // Takes text up to the last "}", so "resultStatus={9000}" yields "9000"; a missing brace
        // or prefix yields null.
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }
}
