/*
 * A list card that shows one Anchor's avatar, nickname, an outgoing amount and a follow/unfollow
 * button. setCardContent binds an item and fills every view, and the refer string given at
 * construction decides which amount is shown. Tapping the card opens the profile screen with a
 * UserInfo built from the item. Tapping the button runs the follow action, and its callback
 * repaints the button only while the card still shows the item that was tapped.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardIncomeAnchorView extends AbstractCard<Anchor> {

    private TextView mUserNameTv;
    private TextView mFollowActionTv;
    private TextView mOutGiftTv;
    public CircleImageView mUserPiciv;

    public CardIncomeAnchorView(Context context,String refer) {
        super(context,refer);

        init();
    }

    public CardIncomeAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Inflating with this card as the root attaches the layout's children directly to it,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.list_item_income_anchor_view, this);

        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFollowActionTv = (TextView) findViewById(R.id.tv_user_attention);
        mOutGiftTv = (TextView) findViewById(R.id.tv_out_gift_des);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);

        // Only the button is registered here; onClick tells a button tap apart from a tap on the
        // card itself by comparing view identity.
        mFollowActionTv.setOnClickListener(this);
    }

    private void updateFollowAction() {

        // The signed-in user's own row gets no button at all, so they are never offered to follow
        // themselves.
        if (Session.getInstance().isCurrentUser(mItemObj.uid)) {
            mFollowActionTv.setVisibility(View.GONE);
        } else {
            mFollowActionTv.setVisibility(View.VISIBLE);
            // isFocus true means the user is already followed, so the button offers unfollow on
            // the muted background; otherwise it offers follow on red.
            if (mItemObj.isFocus) {
                mFollowActionTv.setText(mContext.getString(R.string.me_un_follow));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_trans_30_white_3);
            } else {
                mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_red_normal_3);
            }
        }
    }

    @Override
    public void setCardContent(Anchor info, int position, ViewGroup parent) {
        // A null info is ignored, so the card keeps the previously bound item and position instead
        // of clearing.
        if (info != null) {
            mItemObj = info;
            mPosition = position;
            setValueInfo();
            analyticsScanUsers();
        }
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj == null ? "" : mItemObj.picAddress, mUserPiciv);
        mUserNameTv.setText(mItemObj.nickName);

        // With refer "ft_bill" the line is formatted from outTicketAmount, for example 120 becomes
        // "120" in the ft format string; any other refer, including null, uses outFireAmount with
        // the ff format.
        if ("ft_bill".equals(mRefer)) {
            mOutGiftTv.setText(String.format(mContext.getString(R.string.s_out_ft_format),
                    String.valueOf(mItemObj.outTicketAmount)));
        } else {
            mOutGiftTv.setText(String.format(mContext.getString(R.string.s_out_ff_format),
                    String.valueOf(mItemObj.outFireAmount)));
        }
        updateFollowAction();
    }

    /**
     * Builds a new UserInfo with the four fields the profile screen and follow action need; a
     * change made to it does not reach the item, which is why the follow callback copies isFocus
     * back.
     */
    private UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = mItemObj.uid;
        userInfo.nickName = mItemObj.nickName;
        userInfo.picAddress = mItemObj.picAddress;
        userInfo.isFocus = mItemObj.isFocus;
        return userInfo;
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            UserInfoActivity.invoke(mContext, getUserInfo());
        } else if (v == mFollowActionTv) {
            if (mItemObj == null) {
                return;
            }
            // The item is captured at tap time because the card may be rebound to another item
            // before the network callback arrives.
            final Anchor anchor = mItemObj;
            UserFollower.INSTANCE.doFollowAction(getUserInfo(), true, mRefer, (uinfo, isFollowed) -> {
                // The callback writes the new follow state back into the tapped item so a rebound
                // card shows the same state.
                anchor.isFocus = uinfo.isFocus;
                // If the card now shows a different item, the captured item still gets its new
                // state, but this card's button is left alone so it does not show another user's
                // state.
                if (anchor == mItemObj) {
                    updateFollowAction();
                }
            });
        }
    }
}
