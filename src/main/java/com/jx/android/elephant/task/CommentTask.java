/*
 * Posts a comment or reply on a video, and handles a server ticket check by opening a verification
 * screen and resending once a ticket arrives through EventHandler. The task registers itself as an
 * event listener when its URL is built. It unregisters on success or on any failure routed through
 * showFailMsg. While verification is pending it stays registered, so onEventChange can store the
 * ticket and call post again on the same object. On success it broadcasts a comment event carrying
 * the video wid. The no-argument constructor and collectMusic run a separate favourite-music
 * request with its own listener.
 */
package com.jx.android.elephant.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.VerifyPopupActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class CommentTask extends GsonRequestWrapper<ResultInfoContent> implements EventHandler.OnEventChangeListener {

    /**
     * A non-empty value marks a reply. It is sent as parentId and selects the reply-specific
     * success and failure strings.
     */
    private String mReplyCid;
    private String mCommentContent;
    /**
     * Null until a verification event supplies it; once set, it is included in every later post by
     * this task.
     */
    private String mTicket;
    private String mWid;
    private CommentListener mListener;

    public interface CommentListener {
        void onCommentResult(boolean success);
    }

    public CommentTask(String commentContent, String replyCid, String videoWid) {
        this.mCommentContent = commentContent;
        this.mReplyCid = replyCid;
        this.mWid = videoWid;
    }

    public void setCommentListener(CommentListener listener) {
        this.mListener = listener;
    }

    @Override
    protected String generalUrl() {
        // Registration happens when the request builds its URL, so the task only hears events
        // after a post has started, and each re-post passes through here again.
        EventHandler.INSTANCE.regist(this);
        return WaquAPI.getInstance().COMMENT_SEND;
    }

    @Override
    protected int getTimeOutMs() {
        return 10000;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> map = PostParams.getPostParams(WaquAPI.getInstance().COMMENT_SEND);
        map.put("wid", mWid);
        map.put("content", mCommentContent);
        // The ticket is added only after verification has produced one; the first attempt goes
        // without it.
        if (!TextUtils.isEmpty(mTicket)) {
            map.put("ticket", mTicket);
        }
        if (StringUtil.isNotNull(mReplyCid)) {// 是否为回复
            map.put("parentId", mReplyCid);
        }
        return map;
    }

    @Override
    protected void onAuthFailure(int i) {
        showFailMsg(null);
    }

    @Override
    protected void onError(int i, RequestError requestError) {
        showFailMsg(null);
    }

    @Override
    protected void onSuccess(ResultInfoContent result) {
        // On success the order is: unregister, tell the listener true, broadcast the comment event
        // with the wid, then toast the reply or comment success string.
        if (result != null && result.success) {
            EventHandler.INSTANCE.unRegist(this);
            if (mListener != null) {
                mListener.onCommentResult(true);
            }
            EventHandler.Event event = new EventHandler.Event();
            event.setObj(mWid);
            event.setWhat(EventHandler.INSTANCE.getEVENT_COMMENT());
            EventHandler.INSTANCE.postEvent(event);
            if (StringUtil.isNotNull(mReplyCid)) {
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.comment_send_reply_success);
            } else {
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.comment_send_success);
            }
        } else {
            Activity activity = BullApplication.getInstance().getTopActivity();
            // A ticket check with a live top activity opens VerifyPopupActivity, keyed by the wid
            // and the event code it should post back. The listener is told false, but the task
            // stays registered so the returned ticket triggers a resend. With no live activity, it
            // falls through to showFailMsg, which unregisters.
            if (result != null && result.tk_check && activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, VerifyPopupActivity.class);
                intent.putExtra("VerifyKey", mWid);
                intent.putExtra("Verify", EventHandler.INSTANCE.getEVENT_VERTIFY_TICKET_COM());
                activity.startActivity(intent);
                if (mListener != null) {
                    mListener.onCommentResult(false);
                }
            } else {
                showFailMsg(result);
            }
        }
    }

    /**
     * Shared failure path: unregisters, tells the listener false, then toasts the server msg if
     * non-empty, else a local string. For example, onError passes null, and a task with no reply
     * cid shows comment_send_fail.
     */
    private void showFailMsg(ResultInfoContent result) {

        EventHandler.INSTANCE.unRegist(this);
        if (mListener != null) {
            mListener.onCommentResult(false);
        }
        String msg = null;
        if (result != null && result.msg != null) {
            msg = result.msg;
        }
        if (TextUtils.isEmpty(msg)) {
            if (StringUtil.isNotNull(mReplyCid)) {
                msg = BullApplication.getInstance().getString(R.string.comment_send_reply_fail);
            } else {
                msg = BullApplication.getInstance().getString(R.string.comment_send_fail);
            }
        }
        UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), msg);
    }

    public void post() {
        start(1, ResultInfoContent.class);
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        // Only ticket-verification events with a non-null obj whose extra equals this task's wid
        // are accepted; the obj is taken as the ticket string and the comment is posted again.
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_VERTIFY_TICKET_COM() && event.getObj() != null) {
            if (mWid.equals(event.getExtra())) {
                mTicket = (String) event.getObj();
                post();
            }
        }
    }

    public interface CollectListener {
        void collectSuccess(boolean isChooseFav);

        void collectFail(boolean isChooseFav);
    }

    /**
     * Leaves all comment fields null; an instance built this way is meant only for collectMusic.
     */
    public CommentTask() {
    }

    /**
     * 收藏或取消收藏音乐：isChooseFav 为 true 收藏，false 取消收藏
     */
    public void collectMusic(final boolean isChooseFav, final String musicId, final CollectListener listener) {
        // The collect flag travels as the string "true" or "false". A server-side failure toasts
        // the server msg when present, while network or auth failures only notify the listener,
        // always echoing the requested isChooseFav.
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().COLLECT_MUSIC;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> map = PostParams.getPostParams(WaquAPI.getInstance().COLLECT_MUSIC);
                map.put("musicId", musicId);
                map.put("collect", String.valueOf(isChooseFav));
                return map;
            }

            @Override
            protected void onSuccess(ResultInfoContent result) {
                if (result != null && result.success) {
                    if (listener != null) {
                        listener.collectSuccess(isChooseFav);
                    }
                } else {
                    if (listener != null) {
                        listener.collectFail(isChooseFav);
                    }
                    if (result != null && StringUtil.isNotNull(result.msg)) {
                        UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), result.msg);
                    }
                }
            }

            @Override
            protected void onError(int i, RequestError requestError) {
                if (listener != null) {
                    listener.collectFail(isChooseFav);
                }
            }

            @Override
            protected void onAuthFailure(int i) {
                if (listener != null) {
                    listener.collectFail(isChooseFav);
                }
            }
        }.start(1, ResultInfoContent.class);
    }
}
