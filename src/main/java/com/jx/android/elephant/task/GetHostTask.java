/*
 * Fetches a JSON map of service hosts, saves each recognised key to its own preference, and then
 * rebuilds the WaquAPI singleton. The candidate list is shuffled. On error or auth failure the
 * index advances and start runs again with the next candidate until the list runs out. When the
 * stored common host is "offline" (also the default when unset), the request targets the offline
 * base URL instead.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import com.android.volley.Request;
import unnamed.RequestError;

public class GetHostTask {

    /**
     * Only ever increases and is never reset, so one GetHostTask tries each candidate at most once
     * across all its starts.
     */
    private int mCurIndex = 0;
    private ArrayList<String> mHostList = new ArrayList<>();

    public GetHostTask() {
        mHostList.add("https://www.hostconfig.example/hosts.json");
        // Shuffling randomises which candidate is tried first; with a single entry the order is
        // unchanged.
        Collections.shuffle(mHostList);
    }

    public void start() {

        new JSONObjectRequestWrapper() {

            @Override
            protected String generalUrl() {
                ParamBuilder paramBuilder = new ParamBuilder();
                // With LOG_CLOSED set, the current candidate is used directly and the offline
                // preference is not consulted.
                if (Config.LOG_CLOSED) {
                    System.out.println("-----> get host url :" + mHostList.get(mCurIndex));
                    return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), mHostList.get(mCurIndex));
                }
                // An unset preference reads as "offline", which selects the offline hosts.json.
                String host = PrefsUtil.getCommonStringPrefs("app_common_host", "offline");
                if ("offline".equals(host)) {
                    host = WaquAPI.getInstance().BASE_OFFLINE_URL + "hosts.json";
                } else {
                    host = mHostList.get(mCurIndex);
                }
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), host);
            }

            @Override
            protected Request.Priority setPriority() {
                return Request.Priority.IMMEDIATE;
            }

            @Override
            protected void onAuthFailure(int i) {
                // Example with two candidates: the first fails, the index becomes 1 and a retry
                // runs; the second fails, the index becomes 2, and size 2 is not greater than 2,
                // so retries stop. In offline mode each retry requests the same offline URL,
                // because that branch ignores the index.
                mCurIndex++;
                if (mHostList.size() > mCurIndex) {
                    GetHostTask.this.start();
                }
            }

            @Override
            protected void onError(int i, RequestError requestError) {
                mCurIndex++;
                if (mHostList.size() > mCurIndex) {
                    GetHostTask.this.start();
                }
            }

            @Override
            protected void onSuccess(JSONObject result) {
                // Only keys present in the response are written; absent keys keep their earlier
                // stored values.
                if (result != null) {
                    if (result.has("api120")) {
                        PrefsUtil.saveCommonStringPrefs("url_waqu_api", result.optString("api120"));
                    }
                    if (result.has("feedback")) {
                        PrefsUtil.saveCommonStringPrefs("url_feedback_api", result.optString("feedback"));
                    }
                    if (result.has("picstat")) {
                        PrefsUtil.saveCommonStringPrefs("url_picstat_api", result.optString("picstat"));
                    }
                    if (result.has("stat")) {
                        PrefsUtil.saveCommonStringPrefs("url_stat_api", result.optString("stat"));
                    }
                    if (result.has("appupdate")) {
                        PrefsUtil.saveCommonStringPrefs("url_app_update_api", result.optString("appupdate"));
                    }
                    if (result.has("op")) {
                        PrefsUtil.saveCommonStringPrefs("url_op_api", result.optString("op"));
                    }
                    if (result.has("img")) {
                        PrefsUtil.saveCommonStringPrefs("url_img_api", result.optString("img"));
                    }
                    if (result.has("static")) {
                        PrefsUtil.saveCommonStringPrefs("url_static_api", result.optString("static"));
                    }
                    if (result.has("m")) {
                        PrefsUtil.saveCommonStringPrefs("url_m_api", result.optString("m"));
                    }
                    if (result.has("wap")) {
                        PrefsUtil.saveCommonStringPrefs("url_wap_api", result.optString("wap"));
                    }
                    // Clearing the cached instance and calling getInstance builds a new WaquAPI
                    // after these preferences are written, so later callers use that new one.
                    WaquAPI.instance = null;
                    WaquAPI.getInstance();
                }
            }
        }.start();
    }

}
