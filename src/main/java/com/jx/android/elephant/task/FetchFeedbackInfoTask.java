/*
 * Fetches feedback info over GET and caches preset data at most once per day. onPreExecute builds
 * the query params from network, OS and device details, notes today's day string, and adds
 * fetchPreset=1 unless that day was already synced. generalUrl reads those params, so it depends
 * on onPreExecute running first. onSuccess caches a body that contains preset keys, marks the day
 * synced, then parses the count and passes the raw body to the listener.
 */
package com.jx.android.elephant.task;

import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestError;

public class FetchFeedbackInfoTask extends StringRequestWrapper {

    private ParamBuilder mParams;
    private OnFetchedFeedbackInfoListener listener;

    /**
     * Set in onPreExecute and written as the sync time only when a preset-bearing response
     * arrives.
     */
    private String mCurrentDay;

    public interface OnFetchedFeedbackInfoListener {
        void onFetchedInfo(String selectors);

        void onFetchedInfoCount(int count);
    }

    public void setFetchedListener(OnFetchedFeedbackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected String generalUrl() {
        String url = WaquAPI.getInstance().parseGetUrl(mParams.getParamList(), WaquAPI.getInstance().FETCH_FEEDBACK_INFO);
        return url;
    }

    @Override
    protected void onAuthFailure(int i) {
    }

    @Override
    protected void onError(int i, RequestError requestError) {
    }

    @Override
    protected void onSuccess(String result) {

        if (!StringUtil.isNull(result)) {
            // Only a body containing appPreset or videoPreset is cached and marks the day synced.
            // A response without them leaves fetchPreset requested again on the next run the same
            // day.
            if (result.contains("appPreset") || result.contains("videoPreset")) {
                PrefsUtil.saveCommonStringPrefs("flag_fetch_feedback_info", result);
                PrefsUtil.saveCommonStringPrefs("fb_info_synch_time", mCurrentDay);
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt yields 0 for a missing key, so the count callback fires only for a
                // positive value, while onFetchedInfo gets the raw body regardless. Non-JSON is
                // logged and no listener is called, though the cache above may already have been
                // written.
                int count = jsonObject.optInt("count");
                if (count > 0 && listener != null) {
                    listener.onFetchedInfoCount(count);
                }
                if (listener != null) {
                    listener.onFetchedInfo(result);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        mParams = new ParamBuilder();
        mParams.append("net", NetworkUtil.getNetMode());
        mParams.append("sysInfo", android.os.Build.VERSION.RELEASE);
        mParams.append("mobileInfo", android.os.Build.BRAND + "_" + android.os.Build.MODEL);

        mCurrentDay = DateUtil.getYearConcatDay();
        String synchTime = PrefsUtil.getCommonStringPrefs("fb_info_synch_time", null);
        // No stored sync time, or one that differs from today's string, asks for presets; a match
        // with today skips the flag.
        if (StringUtil.isNull(synchTime) || !synchTime.equals(mCurrentDay)) {
            mParams.append("fetchPreset", "1");
        }
    }
}
