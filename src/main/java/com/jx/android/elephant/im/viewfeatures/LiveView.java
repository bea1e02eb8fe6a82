/*
 * Contract the live-room logic calls to update the screen. It covers chat messages, asset, fan,
 * online and anchor figures, gift combos, red, yellow and white cards, chat-room entry and exit,
 * forbid and unforbid, quitting, and errors. Every method except updateOnlineCount takes the
 * message or extended user info that triggered it.
 */
package com.jx.android.elephant.im.viewfeatures;

import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.tencent.TIMMessage;

public interface LiveView extends MvpView {

    /**
     * 更新用户资产
     */
    void updateUserAsset(ImExtUserInfo imUserInfo);

    /**
     * 显示聊天消息
     */
    void showChatMsg(TIMMessage message);

    /**
     * 退出直播
     */
    void quitLive();

    /**
     * 显示礼物连击效果
     */
    void showComboView(ImExtUserInfo imUserInfo);

    void showRedCard(ImExtUserInfo imUserInfo);

    void showYellowCard(ImExtUserInfo imUserInfo);

    void showWhiteCard(ImExtUserInfo imUserInfo);

    void quitChatRoom(ImExtUserInfo imUserInfo);

    void enterChatRoom(TIMMessage message, ImExtUserInfo imUserInfo);

    void unForbid(TIMMessage message, ImExtUserInfo imUserInfo);

    boolean forbid(TIMMessage message, ImExtUserInfo imUserInfo);

    void updateWinFB(ImExtUserInfo imUserInfo);

    void updateZuanZuanLe(ImExtUserInfo imUserInfo);

    void updateFansCount(ImExtUserInfo imUserInfo);

    void updateAnchorProperty(ImExtUserInfo imUserInfo);

    void updateOnlineCount(int num);

    void liveError();
}
