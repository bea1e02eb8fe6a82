/*
 * Renders one online-member row as a card. Binding an Anchor loads its avatar and nickname and
 * sets up the follow button, which is hidden when the anchor is the signed-in user. Tapping the
 * follow button sends a follow request built from the bound item, and the reply's follow state is
 * written back into that item. Tapping the card itself, inside AvLiveActivity, opens the anchor's
 * view through the activity's gift helper. Both click paths read the bound item, so they do
 * nothing until setCardContent has bound one.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardOnlineMemberView extends AbstractCard<Anchor> implements View.OnClickListener {
    private CircleImageView mUserPicIv;
    private TextView mUserNameTv;
    private TextView mFollowActionTv;

    public CardOnlineMemberView(Context context, String s) {
        super(context, s);
        init();
    }

    public CardOnlineMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors route here. The layout is inflated into this card itself, so the three ids
     * must exist in layer_online_member_item, or the lookups return null and the listener call
     * fails.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layer_online_member_item, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFollowActionTv = (TextView) findViewById(R.id.tv_user_attention);
        mFollowActionTv.setOnClickListener(this);
    }

    @Override
    public void setCardContent(Anchor item, int position, ViewGroup group) {
        // A null item leaves the previous position, item and views unchanged, so a recycled card
        // keeps its old content.
        if (item != null) {
            mPosition = position;
            mItemObj = item;
            setValueInfo();

            analyticsScanUsers();
        }
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj.picAddress, mUserPicIv);
        mUserNameTv.setText(mItemObj.nickName);
        updateFollowAction(mItemObj);
    }

    /**
     * For the user's own entry the button is removed entirely. Otherwise, an anchor already
     * followed gets the unfollow text on the translucent background, and one not followed gets the
     * follow text on the red background.
     */
    private void updateFollowAction(Anchor user) {
        if (Session.getInstance().isCurrentUser(user.uid)) {
            mFollowActionTv.setVisibility(View.GONE);
        } else {
            mFollowActionTv.setVisibility(View.VISIBLE);
            if (user.isFocus) {
                mFollowActionTv.setText(mContext.getString(R.string.me_un_follow));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_trans_30_white_3);
            } else {
                mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_red_normal_3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            if (mItemObj != null) {
                // With any other context, a tap on the card body has no effect.
                if (mContext instanceof AvLiveActivity) {
                    ((AvLiveActivity)mContext).getLiveGiftHelper().showLiveAnchorView(mItemObj.uid);
                }
            }
        } else if (v == mFollowActionTv) {
            if (mItemObj != null) {
                // Only uid, nickname, avatar and the current follow flag are copied into the
                // UserInfo that the follow request takes.
                UserInfo userInfo = new UserInfo();
                userInfo.uid = mItemObj.uid;
                userInfo.nickName = mItemObj.nickName;
                userInfo.picAddress = mItemObj.picAddress;
                userInfo.isFocus = mItemObj.isFocus;
                // The callback writes the server's follow state back into the item that was tapped
                // and redraws only if the card is still bound to that item.
                final Anchor item = mItemObj;
                UserFollower.INSTANCE.doFollowAction(userInfo, true, mRefer, (result, isOk) -> {
                    item.isFocus = result.isFocus;
                    if (item == mItemObj) {
                        updateFollowAction(item);
                    }
                });
            }
        }
    }
}
