/*
 * Conversation list row showing a conversation's name, last message time, last message preview,
 * unread badge and avatar. The constructor inflates the layout and caches the child views.
 * setCardContent stores the conversation and its position and then fills the views through
 * setValue.
 */
package com.jx.android.elephant.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.helper.ImMessageUtil;
import com.jx.android.elephant.im.model.ImMessageConversation;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class ImGroupConversationView extends AbstractCard<ImMessageConversation> {

    private TextView mUserName;
    private TextView mSendTime;
    private TextView mLastMessage;
    private TextView mUnreadNum;
    private CircleImageView mAvatar;

    /**
     * Public, so code holding the card can read which conversation and list position it currently
     * shows.
     */
    public ImMessageConversation mImConversation;
    public int mPosition;

    public ImGroupConversationView(Context context, String layoutId) {
        super(context, layoutId);
        init();
    }

    @Override
    public void setCardContent(ImMessageConversation conversation, int position, ViewGroup parent) {
        // A null conversation or one without a message is skipped, leaving whatever the card
        // showed before.
        if (conversation != null && conversation.getMessage() != null) {
            mImConversation = conversation;
            mPosition = position;
            setValue();
        }
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.live_layer_conversation_item, this);
        mUserName = (TextView) findViewById(R.id.tv_msg_name);
        mSendTime = (TextView) findViewById(R.id.tv_msg_time);
        mLastMessage = (TextView) findViewById(R.id.tv_msg_content);
        mUnreadNum = (TextView) findViewById(R.id.tv_msg_unread_num);
        mAvatar = (CircleImageView) findViewById(R.id.iv_msg_avatar);
    }

    public void setValue() {
        if (mImConversation != null) {
            mUserName.setText(mImConversation.getNickName());
            if (mImConversation.getMessage() != null) {
                mSendTime.setText(DateHelper.getTimeStr(mImConversation.getMessage().timestamp()));
                mLastMessage.setText(ImMessageUtil.getMsgContent(mImConversation.getMessage()));
            }
            // The badge is hidden with INVISIBLE rather than GONE, so it keeps its layout space.
            if (mImConversation.getUnRead() > 0) {
                mUnreadNum.setVisibility(VISIBLE);
                // Counts above 99 are capped; 150 shows "99+" on the big background, while 42
                // shows "42" on the small one.
                if (mImConversation.getUnRead() > 99) {
                    mUnreadNum.setText(String.format("%1$s+", 99));
                    mUnreadNum.setBackgroundResource(R.mipmap.ic_unread_count_big);
                } else {
                    mUnreadNum.setText(String.valueOf(mImConversation.getUnRead()));
                    mUnreadNum.setBackgroundResource(R.mipmap.ic_unread_count_small);
                }
            } else {
                mUnreadNum.setVisibility(INVISIBLE);
            }
            // Only conversations of type "c_c2c" load their own avatar, with ic_user as
            // placeholder; every other type shows ic_user.
            if ("c_c2c".equals(mImConversation.getType())) {
                ImageLoaderUtil.loadImage(mImConversation.getAvatar(), mAvatar, R.mipmap.ic_user);
            } else {
                ImageLoaderUtil.loadImage(R.mipmap.ic_user, mAvatar);
            }
        }
    }
}
