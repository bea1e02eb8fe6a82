/*
 * Routes incoming instant messages to the live-room activity held by this presenter. The listener
 * is registered and unregistered through addMsgListener and removeMessageListener, and it drops
 * everything while the activity is gone or finishing or the room has no chatroomId. Messages with
 * no elements and one-to-one (C2C) messages are skipped. A group message whose peer equals the
 * room's chatroomId goes to filterCommonMsg, which switches on the custom type string. Every other
 * message goes to filterSystemMsg, which acts only on group system elements for that same room id.
 * Only the first element of each message is ever read.
 */
package com.jx.android.elephant.im.presenter;

import android.support.annotation.Nullable;

import com.jx.android.elephant.im.ImUserInfoManager;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.manager.RoomGiftsManager;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description: 直播间消息控制. <br>
 */
public class LiveMsgPresenter {

    /**
     * A weak reference, so the presenter does not keep the activity alive. Each use calls get()
     * again and treats null as a reason to stop.
     */
    private WeakReference<AvLiveActivity> mActivityWeakRef;

    /**
     * Construction does not register anything; addMsgListener must be called before any message
     * arrives here.
     */
    public LiveMsgPresenter(AvLiveActivity activity) {
        mActivityWeakRef = new WeakReference<AvLiveActivity>(activity);
    }

    /**
     * Registers the single listener instance held in mMsgListener. removeMessageListener passes
     * that same instance, so the two calls pair up.
     */
    public void addMsgListener() {
        TIMManager.getInstance().addMessageListener(mMsgListener);
    }

    public void removeMessageListener() {
        TIMManager.getInstance().removeMessageListener(mMsgListener);
    }


    /**
     * Created once per presenter, so add and remove always refer to the same object.
     */
    private TIMMessageListener mMsgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // The activity is read once here and passed down, so the filters below work on a
            // single instance.
            AvLiveActivity activity = mActivityWeakRef == null ? null : mActivityWeakRef.get();
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            Live live = getLive();
            // chatroomId is needed to tell room traffic from other group traffic. Without it, no
            // message can be sorted, so the whole batch is ignored.
            if (live == null || live.chatroomId == null) {
                return false;
            }
            if (!CommonUtil.isEmpty(list)) {
                for (TIMMessage timMessage : list) {
                    // The element count check guarantees that getElement(0), used in both filters,
                    // exists.
                    if (timMessage.getElementCount() > 0 && !TIMConversationType.C2C.equals(timMessage.getConversation().getType())) {
                        // Example: if chatroomId is "R1", a group message with peer "R1" is room
                        // chat. Any other non-C2C peer goes to the system filter, which checks the
                        // group id again.
                        if (live.chatroomId.equals(timMessage.getConversation().getPeer())) {
                            filterCommonMsg(timMessage, activity);
                        } else {
                            filterSystemMsg(timMessage, activity);
                        }
                    }
                }
            }
            // Returns false on every path, even after messages have been handled.
            return false;
        }
    };


    @Nullable
    private Live getLive() {
        // Returns null when the activity has been collected or is finishing, so callers treat a
        // closing room like a missing one.
        return mActivityWeakRef == null || mActivityWeakRef.get() == null || mActivityWeakRef.get().isFinishing() ? null : mActivityWeakRef.get().getLive();
    }

    /**
     * Custom elements are decoded into ImExtUserInfo. Text elements are shown as chat, and any
     * other element type is ignored.
     */
    private void filterCommonMsg(TIMMessage timMessage, AvLiveActivity activity) {
        if (timMessage == null || activity == null || activity.isFinishing()) {
            return;
        }
        TIMElem timElem = timMessage.getElement(0);
        if (TIMElemType.Custom.equals(timElem.getType())) {
            ImExtUserInfo userInfo = ImUserInfoManager.getInstance().getImExtUserInfo(timElem);
            // A custom element that cannot be decoded, or has no type, is dropped before any UI
            // update.
            if (userInfo == null || userInfo.type == null) {
                return;
            }
            // 自定义消息类型
            switch (userInfo.type) {
                case "enter": //普通用户进出房间
                    activity.enterChatRoom(timMessage, userInfo);
                    break;
                case "quit":
                    activity.quitChatRoom(userInfo);
                    break;
                case "forbid":
                    // When forbid returns true, the early return also skips the online-count and
                    // anchor updates at the end.
                    if (activity.forbid(timMessage, userInfo)) {
                        return;
                    }
                    break;
                case "unforbid":
                    activity.unForbid(timMessage, userInfo);
                    break;
                case "donate":
                    // In this switch, a chat line is shown only when data is non-empty. The side
                    // effect after it runs either way.
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    // 他人送的礼物才播放动画
                    if (userInfo.fromUser != null && !Session.getInstance().isCurrentUser(userInfo.fromUser.uid)) {
                        // The break sends left-in gifts to the combo view only, skipping the SVGA
                        // queue below.
                        if (userInfo.isLeftInGift()) {
                            activity.showComboView(userInfo);
                            break;
                        }
                        // Gifts with donate_type "flame" are not queued as SVGA animations.
                        if (!"flame".equals(userInfo.donate_type)) {
                            RoomGiftsManager.getInstance().addSvgaGift2Queue(userInfo);
                        }
                    }
                    break;
                case "like":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    activity.updateFansCount(userInfo);
                    break;
                case "share_live":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    break;
                case "notice":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    break;
                case "live_error": //主播异常断开
                    activity.liveError();
                    break;
                case "redpack": //抢红包
                // These four types fall through to one queue call, so they are shown in the order
                // they are queued, not at once.
                case "other_room_gift": //其它房间的礼物
                case "float_notice"://底部栏公告
                case "danmaku": //弹幕
                    RoomGiftsManager.getInstance().add2Queue(userInfo);
                    break;
                case "big_winner_game":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    activity.updateZuanZuanLe(userInfo);
                    break;
                case "win_fb_game":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    activity.updateWinFB(userInfo);
                    break;
                case "update_mic": // 麦位变化
                    // Each mic case hands userInfo.mic to the activity's mic helper. Which action
                    // runs depends only on the type.
                    activity.getLiveOnMicHelper().onLineMicUpdate(userInfo.mic);
                    break;
                case "grap_mic":
                    activity.getLiveOnMicHelper().grapMicByMsg(userInfo.mic);
                    break;
                case "forbid_mic":
                    activity.getLiveOnMicHelper().forbidMicByMsg(userInfo.mic);
                    break;
                case "unban_mic":
                    activity.getLiveOnMicHelper().unBanMicByMsg(userInfo.mic);
                    break;
                case "fb_draw":
                    if (StringUtil.isNotNull(userInfo.data)) {
                        activity.showChatMsg(timMessage);
                    }
                    break;
            }
            // Only positive counts are applied. A message with onlineCount 0 leaves the shown
            // number unchanged. This also runs for types the switch does not list.
            if (userInfo.onlineCount > 0) {
                activity.updateOnlineCount(userInfo.onlineCount);
            } // 更新在线人数
            // Runs for every decoded custom message except a forbid whose handler returned true.
            activity.updateAnchorProperty(userInfo);
        } else if (TIMElemType.Text.equals(timElem.getType())) {
            // 文本消息
            activity.showChatMsg(timMessage);
        }
    }

    private void filterSystemMsg(TIMMessage timMessage, AvLiveActivity activity) {
        // As in filterCommonMsg, only the first element is inspected.
        TIMElem timElem = timMessage.getElement(0);
        // 群系统消息
        if (timElem == null || !(timElem instanceof TIMGroupSystemElem)) {
            return;
        }
        // Any exception thrown while handling the element is logged and swallowed, so it never
        // reaches the message listener.
        try {
            TIMGroupSystemElem timGroupSystemElem = (TIMGroupSystemElem) timElem;
            Live live = getLive();
            // The live object is read again, and the element's group id must equal the room's
            // chatroomId. System events for other groups are ignored.
            if (activity == null || live == null || !live.chatroomId.equals(timGroupSystemElem.getGroupId())) {
                return;
            }
            // 系统消息，解散房间
            if (timGroupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
                // The room's group was deleted, so the activity leaves the live room.
                activity.quitLive();
            } else if ("admin".equalsIgnoreCase(timGroupSystemElem.getOpUser()) &&
                    timGroupSystemElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO) {
                // Only custom-info system messages whose operator is "admin" (compared ignoring
                // case) are decoded.
                ImExtUserInfo userInfo = ImUserInfoManager.getInstance().getImExtUserInfo(timGroupSystemElem);
                // A type not listed here does nothing.
                switch (userInfo.type) {
                    case "c_white_card": //白卡
                        activity.showWhiteCard(userInfo);
                        break;
                    case "c_yellow_card": //黄卡
                        activity.showYellowCard(userInfo);
                        break;
                    case "c_red_card": //红卡
                        activity.showRedCard(userInfo);
                        break;
                    case "asset":
                        if (StringUtil.isNotNull(userInfo.data)) {
                            activity.showChatMsg(timMessage);
                        }
                        // 更新用户账户
                        activity.updateUserAsset(userInfo);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
