/*
 * Sends one follow or unfollow request and reports the outcome two ways: success posts an
 * EventHandler event and then tells the optional listener true, and any failure shows an optional
 * toast and tells the listener false. The Anchor overload copies the anchor into a temporary
 * UserInfo and uses a listener to copy the focus state back. The direction and URL are fixed from
 * user.isFocus at the moment doFollowAction is called.
 */
package com.jx.android.elephant.components

import android.support.v4.util.ArrayMap
import com.jx.android.elephant.BullApplication
import com.jx.android.elephant.R
import com.jx.android.elephant.config.PostParams
import com.jx.android.elephant.config.WaquAPI
import com.jx.android.elephant.content.ResultInfoContent
import com.jx.android.elephant.utils.UIUtils
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.store.model.Anchor
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.StringUtil
import unnamed.RequestError

/**
 * 关注/取消关注：user.isFocus 为 true 时取消关注，否则关注；
 * 成功后改写 user.isFocus 并发出 EVENT_FOLLOWER 事件（obj 为 user）
 */
object UserFollower {

    /**
     * Called once per request; when result is true, user.isFocus has already been updated.
     */
    interface OnFollowListener {
        fun onFollowed(user: UserInfo, result: Boolean)
    }

    /**
     * 关注/取消关注主播：按主播的 uid 和关注状态进行，成功后改写 anchor.isFocus
     */
    fun doFollowAction(anchor: Anchor?, showMsg: Boolean, refer: String?) {
        if (anchor == null) return
        // Only uid, nickname, picture and focus state are copied; the EVENT_FOLLOWER event carries
        // this temporary UserInfo, not the anchor.
        val user = UserInfo()
        user.uid = anchor.uid
        user.nickName = anchor.nickName
        user.picAddress = anchor.picAddress
        user.isFocus = anchor.isFocus
        doFollowAction(user, showMsg, refer, object : OnFollowListener {
            // Also runs on failure, where user.isFocus is unchanged, so the anchor keeps its old
            // state.
            override fun onFollowed(user: UserInfo, result: Boolean) {
                anchor.isFocus = user.isFocus
            }
        })
    }

    @JvmOverloads
    fun doFollowAction(user: UserInfo?, showMsg: Boolean, refer: String?, listener: OnFollowListener? = null) {
        // A null user or a blank uid returns with no request and no listener call.
        if (user == null || StringUtil.isNull(user.uid)) return
        // Captured once, so onSuccess and onFail use the direction chosen here even if
        // user.isFocus changes while the request runs. Example: isFocus false gives follow true,
        // the FOLLOW url and, on success, isFocus true.
        val follow = !user.isFocus
        val url = if (follow) WaquAPI.getInstance().FOLLOW else WaquAPI.getInstance().UN_FOLLOW
        object : GsonRequestWrapper<ResultInfoContent>() {
            override fun generalUrl(): String {
                return url
            }

            override fun getPostParams(): ArrayMap<String, String> {
                // Starts from the common parameters built for this url, then adds the target uid
                // and, only when refer is not blank, refer.
                val params = PostParams.getPostParams(url)
                params["targetUid"] = user.uid
                if (StringUtil.isNotNull(refer)) {
                    params["refer"] = refer
                }
                return params
            }

            override fun onSuccess(content: ResultInfoContent?) {
                // A null response or one without success counts as failure; its msg, when not
                // blank, replaces the default toast text.
                if (content == null || !content.success) {
                    onFail(content?.msg)
                    return
                }
                user.isFocus = follow
                val event = EventHandler.Event()
                event.what = EventHandler.EVENT_FOLLOWER
                event.obj = user
                EventHandler.postEvent(event)
                listener?.onFollowed(user, true)
            }

            override fun onAuthFailure(status: Int) {
                onFail(null)
                // Only status 403 also logs the user out, after the failure has already been
                // reported.
                if (status == 403) { // 登录信息失效
                    BullApplication.getInstance().logout("")
                }
            }

            override fun onError(rawStatus: Int, error: RequestError?) {
                onFail(null)
            }

            /**
             * Shows a toast only when showMsg is set, preferring the server message and otherwise
             * the follow or unfollow text picked by the captured direction; the listener hears
             * false either way.
             */
            private fun onFail(msg: String?) {
                if (showMsg) {
                    if (StringUtil.isNotNull(msg)) {
                        UIUtils.showShortMessage(BullApplication.getInstance(), msg)
                    } else {
                        UIUtils.showShortMessage(BullApplication.getInstance(), if (follow) R.string.follow_fail else R.string.unfollow_fail)
                    }
                }
                listener?.onFollowed(user, false)
            }
        }.start(1, ResultInfoContent::class.java)
    }
}
