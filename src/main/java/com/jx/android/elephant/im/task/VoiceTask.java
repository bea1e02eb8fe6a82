/*
 * Posts a chat record for a live session to the LIVE_RECORD_CHAT endpoint. The request body is the
 * shared post parameters for that URL plus lsid and content.
 */
package com.jx.android.elephant.im.task;

import android.support.v4.util.ArrayMap;

import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;

/**
 * Description: 语音消息. <br>
 */
public class VoiceTask {

    /**
     * Returns nothing and overrides no result handling, so callers cannot observe whether the
     * report succeeded.
     */
    public void reportChat(String lsid, String content) {
        new SimpleGsonRequestWrapper<String>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_RECORD_CHAT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The base parameters are fetched for the same URL the request targets, and the
                // two fields are then added on top of them.
                ArrayMap<String, String> postParams = PostParams.getPostParams(WaquAPI.getInstance().LIVE_RECORD_CHAT);
                postParams.put("lsid", lsid);
                postParams.put("content", content);
                return postParams;
            }
        }.start(1, String.class);
    }
}
