/*
 * Hosts the message conversation list inside the live screen and keeps it up to date. init
 * inflates the layer, turns the list into live mode and registers this view as its action
 * listener. showConversationView slides the list up from the bottom and refreshes it. The listener
 * callbacks for closing chat, friend and apply panels each run the same delayed reload, while
 * hideConversationView hides the whole layer.
 */
package com.jx.android.elephant.live.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.presenter.LiveMsgActionPresenter;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * desc: 直播消息会话列表
 */
public class LiveMsgConversationView extends AbsBaseLiveView implements View.OnClickListener, LiveMsgActionPresenter {

    /**
     * Public, so other classes can reach the list directly.
     */
    public ImConversationListView mImConversationListView;

    private Animation mFromBottomAnimate;
    private Animation mFromRightAnimate;
    private Animation mOutBottomAnimate;
    private Animation mOutRightAnimate;

    private View mTopEmptyView;

    /**
     * Set in init from the context cast, so this view can only be built with an AvLiveActivity
     * context.
     */
    private AvLiveActivity mLiveActivity;

    public LiveMsgConversationView(Context context) {
        super(context);
        init(context);
    }

    public LiveMsgConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveMsgConversationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A context that is not an AvLiveActivity throws ClassCastException here, before any
        // layout is inflated.
        mLiveActivity = (AvLiveActivity) context;
        LayoutInflater.from(mLiveActivity).inflate(R.layout.live_msg_conver_layer, this);
        mTopEmptyView = findViewById(R.id.v_empty);
        mImConversationListView = (ImConversationListView) findViewById(R.id.lv_conversition);

        // Live mode is set and this view registered as the action presenter, so the list's open
        // and close actions come back to the callbacks below.
        mImConversationListView.setInLive(true);
        mImConversationListView.setLiveMsgActionListener(this);
        // Four animations are loaded once and reused across shows; showConversationView uses the
        // slide-from-bottom one.
        mFromBottomAnimate = AnimationUtils
                .loadAnimation(mLiveActivity, R.anim.slide_from_bottom);
        mOutBottomAnimate = AnimationUtils.loadAnimation(mLiveActivity, R.anim.slide_out_bottom);
        mFromRightAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_right);
        mOutRightAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
        // The transparent area above the list only dismisses the keyboard and does not close the
        // layer.
        mTopEmptyView.setOnClickListener(this);
    }

    public void showConversationView() {
        // Clearing first lets a repeated show restart the slide-in from the start.
        mImConversationListView.clearAnimation();
        mImConversationListView.startAnimation(mFromBottomAnimate);
        mImConversationListView.setVisibility(View.VISIBLE);

        // The apply count is updated at once and again after the delayed reload, so the badge
        // updates before the list data reloads.
        mImConversationListView.updateApplyCount();
        referConversationData();
    }

    private void referConversationData() {
        // The 300 ms delay lets the slide-in or closing panel finish before the list reloads;
        // calls made in quick succession each queue their own reload.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mImConversationListView.initData();
                mImConversationListView.updateApplyCount();
            }
        }, 300);
    }

    @Override
    public boolean canBack() {
        return super.canBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void openChatDetail(UserInfo userInfo) {

    }

    /**
     * Returning from a chat, the friend list or the apply list all reload the conversations, since
     * any of them may have changed counts or messages.
     */
    @Override
    public void hideChatDetailView() {
        referConversationData();
    }

    /**
     * Closing from the list hides the whole layer through the base class.
     */
    @Override
    public void hideConversationView() {
        hideView();
    }

    @Override
    public void openFriendListView() {

    }

    @Override
    public void closeFriendView() {
        referConversationData();
    }

    @Override
    public void openApplyListView() {

    }

    @Override
    public void closeApplyView() {
        referConversationData();
    }

    @Override
    public void onClick(View view) {
        hideInputSoft(true, mTopEmptyView);
    }
}
