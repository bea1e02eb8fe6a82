/*
 * Lazily creates one LiveMsgConversationView for an AvLiveActivity and routes calls to it: showing
 * the conversation list, opening a chat with a given anchor, and forwarding activity results.
 * Every public method first makes sure the view exists, so they may be called in any order.
 */
package com.jx.android.elephant.im.helper;

import android.content.Intent;

import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.view.LiveMsgConversationView;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 直播间私信受话控制的helper类
 */

public class LiveConversationHelper {

    private LiveMsgConversationView mLiveConversationView;

    private AvLiveActivity mAvLiveActivity;


    public LiveConversationHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * Creates the view on first use only; later calls reuse the same instance and its state.
     */
    private void checkConversationView() {
        if (mLiveConversationView == null)
            mLiveConversationView = new LiveMsgConversationView(mAvLiveActivity);
    }

    public void showLiveConversationView(){
        checkConversationView();
        mLiveConversationView.showView();
        mLiveConversationView.showConversationView();

    }

    public void showChatDetailView(Anchor anchor) {
        // With no anchor it falls back to the conversation list; otherwise only uid and nickName
        // are copied into a fresh UserInfo for the chat detail.
        if (anchor == null) {
            showLiveConversationView();
        }else{
            checkConversationView();
            mLiveConversationView.showView();
            UserInfo userInfo = new UserInfo();
            userInfo.uid = anchor.uid;
            userInfo.nickName = anchor.nickName;
            mLiveConversationView.openChatDetail(userInfo);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view is created here too if it was never shown, so the result always reaches a view.
        checkConversationView();
        mLiveConversationView.onActivityResult(requestCode, resultCode, data);
    }

}
