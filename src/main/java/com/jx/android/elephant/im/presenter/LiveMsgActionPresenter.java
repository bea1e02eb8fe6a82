package com.jx.android.elephant.im.presenter;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * Description: 直播间消息控制. <br>
 */
public interface LiveMsgActionPresenter {

    /**
     * 打开聊天详情
     */
    void openChatDetail(UserInfo userInfo);

    /**
     * 开好友列表
     */
    void openFriendListView();

    /**
     * 关闭好友列表
     */
    void closeFriendView();

    /**
     * 打开申请列表
     */
    void openApplyListView();

    /**
     * 关闭申请列表
     */
    void closeApplyView();

    /**
     * 隐藏聊天详情
     */
    void hideChatDetailView();

    /**
     * 隐藏会话列表
     */
    void hideConversationView();
}
