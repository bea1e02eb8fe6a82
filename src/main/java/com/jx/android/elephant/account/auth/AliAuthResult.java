/*
 * Parses the map returned by an Alipay authorization call. resultStatus is copied as is, and the
 * result string is split on & into key=value pairs, from which result_code, auth_code and
 * alipay_open_id are kept. Each field stays null when the map, the result string or its matching
 * pair is absent.
 */
package com.jx.android.elephant.account.auth;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：AuthTask.authV2 返回的 resultStatus、result（"k=v&k=v" 形式）
 */
public class AliAuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets 为 true 时去掉 result 中各值两端的引号
     */
    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no = (eq is -1) or an empty key (eq is 0). Only the first = splits,
            // so auth_code=a=b yields the value a=b.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // One leading and one trailing double quote are removed independently, so a value
            // wrapped in quotes loses both and a value with only a leading quote loses just that
            // one.
            if (removeBrackets) {
                value = removeQuotes(value);
            }
            // A repeated key keeps its last value; any other key is ignored.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            }
        }
    }

    private static String removeQuotes(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
