/*
 * Tells the server whether a user on the mic is currently speaking, without waiting for a result.
 * recordSpeaking does nothing when offline, and otherwise it posts lsid and the speaking flag
 * through a SimpleGsonRequestWrapper. This class overrides no reply handling, so it never looks at
 * the answer.
 */
package com.jx.android.elephant.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.OnLineMicContent;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class UserSpeakTask {

    private String lsid;

    /**
     * The flag is fixed at construction, so each change in speaking state needs a new task.
     */
    private boolean speaking;

    public UserSpeakTask(String lsid, boolean speaking) {
        this.lsid = lsid;
        this.speaking = speaking;
    }

    /**
     * 记录上麦用户讲话状态
     */
    public void recordSpeaking() {
        // An offline call is dropped with no toast and no retry.
        if (!NetworkUtil.isConnected(BullApplication.getInstance()))
            return;

        new SimpleGsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected int getTimeOutMs() {
                return 20000;
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SET_MIC_SPEAKING_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance()
                        .SET_MIC_SPEAKING_URL);
                // A null or empty lsid is sent as an empty value.
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                // String.valueOf sends the flag as "true" or "false".
                params.put("speaking", String.valueOf(speaking));
                return params;
            }

        }.start(1, OnLineMicContent.class);
    }

}
