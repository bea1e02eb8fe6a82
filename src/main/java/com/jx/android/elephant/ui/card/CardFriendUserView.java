/*
 * Renders one invited-friend row with avatar, name, formatted room id, a follow button and an
 * expandable panel showing two levels of contribution. The card registers itself as the click
 * listener for the row, the follow button, the detail button and the contribution panel, and
 * onClick tells them apart by comparing the clicked view. The expanded flag is kept on the bound
 * InviteFriend rather than on the view, so a recycled card that is rebound restores each item's
 * own panel state through expandContribute. Because mItemObj is passed wherever a UserInfo is
 * expected, InviteFriend is usable as a UserInfo.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.model.InviteFriend;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardFriendUserView extends AbstractCard<InviteFriend> implements View.OnClickListener {

    private CircleImageView mUserPicIv;
    private TextView mUserNameTv;
    private TextView mUserIdTv;
    private TextView mFollowActionTv;
    private TextView mContributeDetailBtn;
    private LinearLayout mContributeLayout;
    private TextView mFirstLevelTv;
    private TextView mSecondLevelTv;
    /**
     * These three format strings are read once in init and then filled with String.format on every
     * bind or toggle.
     */
    private String mFirstFormat;
    private String mSecondFormat;
    private String mRoomIdFormat;

    public CardFriendUserView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardFriendUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors funnel through here, so each card inflates the layout and caches its child
     * views in fields exactly once.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_invite_user, this);
        mUserPicIv = findViewById(R.id.iv_user_pic);
        mUserNameTv = findViewById(R.id.tv_user_name);
        mUserIdTv = findViewById(R.id.tv_user_id);
        mFollowActionTv = findViewById(R.id.tv_user_attention);
        mContributeDetailBtn = findViewById(R.id.tv_contribute_detail);
        mContributeLayout = findViewById(R.id.llayout_contribute);
        mFirstLevelTv = findViewById(R.id.tv_first_level_contribute);
        mSecondLevelTv = findViewById(R.id.tv_second_level_contribute);

        mRoomIdFormat = getContext().getString(R.string.user_room_id);
        mFirstFormat = mContext.getString(R.string.invite_contribute_first);
        mSecondFormat = mContext.getString(R.string.invite_contribute_second);

        // One listener instance serves four views, and onClick dispatches on view identity.
        setOnClickListener(this);
        mFollowActionTv.setOnClickListener(this);
        mContributeDetailBtn.setOnClickListener(this);
        mContributeLayout.setOnClickListener(this);
    }

    @Override
    public void setCardContent(InviteFriend t, int position, ViewGroup viewGroup) {
        if (t != null) {
            // Position and item are stored before setValueInfo runs because the helper methods
            // read mItemObj rather than taking a parameter.
            this.mPosition = position;
            this.mItemObj = t;
            setValueInfo();
            analyticsScanUsers();
        }
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj.picAddress, mUserPicIv);
        mUserNameTv.setText(mItemObj.nickName);
        // The room id is substituted into the user_room_id format, so that resource must contain a
        // placeholder matching roomId's type.
        mUserIdTv.setText(String.format(mRoomIdFormat, mItemObj.roomId));
        updateFollowAction(mItemObj);
        expandContribute();
    }

    private void updateFollowAction(UserInfo userInfo) {
        if (userInfo.isFocus) {
            mFollowActionTv.setText(mContext.getString(R.string.me_un_follow));
            mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_trans_30_white_3);

        } else {
            mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
            mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_red_normal_3);
        }
    }

    @Override
    public void onClick(View v) {
        // The row and follow branches check mItemObj for null, but the contribute branch
        // dereferences it directly, so it assumes a bind has already happened.
        if (v == CardFriendUserView.this) {
            if (mItemObj != null) {
                UserInfoActivity.invoke(getContext(), mItemObj);
            }
        } else if (v == mFollowActionTv) {
            if (mItemObj != null) {
                // The callback redraws only if the card is still bound to the user that was tapped.
                UserFollower.INSTANCE.doFollowAction(mItemObj, true, mRefer, (user, result) -> {
                    if (user == mItemObj) {
                        updateFollowAction(user);
                    }
                });
            }
        } else if (v == mContributeDetailBtn || v == mContributeLayout) {
            // Toggling writes to the model, so the state survives scrolling. The analytics event
            // fires only on opening, not on closing.
            mItemObj.isExpand = !mItemObj.isExpand;
            if (mItemObj.isExpand) {
                Analytics.getInstance().event("btncli", "type:mining_detail");
            }
            expandContribute();
        }
    }

    private void expandContribute() {
        if (mItemObj.isExpand) {
            mContributeDetailBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_upward, 0);
            mContributeLayout.setVisibility(VISIBLE);
            // Shows the two level lines when inviteeCon exists and at least one level is above
            // zero. For example, levelOne 0 and levelTwo 3 shows both lines with 0 and 3. When
            // both are zero or below, or inviteeCon is null, only the single no-contribution
            // message remains.
            if (mItemObj.inviteeCon != null && (!(mItemObj.inviteeCon.levelOne <= 0) || !(mItemObj.inviteeCon.levelTwo <= 0))) {
                mFirstLevelTv.setText(String.format(mFirstFormat, mItemObj.inviteeCon.levelOne));
                mSecondLevelTv.setText(String.format(mSecondFormat, mItemObj.inviteeCon.levelTwo));
                mSecondLevelTv.setVisibility(VISIBLE);
            } else {
                // The first-level TextView is reused for the no-contribution text, and the second
                // line is hidden so that only this message is visible.
                mFirstLevelTv.setText(R.string.invite_contribute_no);
                mSecondLevelTv.setVisibility(GONE);
            }
        } else {
            // The collapsed state swaps the arrow to point down and removes the panel from layout
            // entirely.
            mContributeDetailBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_downward, 0);
            mContributeLayout.setVisibility(GONE);
        }
    }
}
