/*
 * Renders one user row with avatar, nickname, a follow button and a live-status badge, and opens
 * that user's profile when the row itself is tapped. setCardContent stores the UserInfo in
 * mItemObj, loads the avatar and name, then calls setFollowText to derive the button and badge
 * state from the user. Tapping the button passes the user to UserFollower.INSTANCE, whose listener
 * calls setFollowText again once the follow request reports back.
 */
package com.jx.android.elephant.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

@SuppressLint("ViewConstructor")
public final class CardFansView extends AbstractCard<UserInfo> {

    public CardFansView(Context context, String refer) {
        super(context, refer);
        // The layout is inflated straight into this view, so every later findViewById call in this
        // class resolves against it.
        inflate(context, R.layout.list_item_following_follower,this);
    }



    @Override
    public void setCardContent(UserInfo t, int position, ViewGroup viewGroup) {
        // On a null item nothing is rebound, so the row keeps whatever the previous binding
        // showed.
        if (t != null) {
            mItemObj = t;
            ImageLoaderUtil.loadImage(mItemObj.picAddress, (CircleImageView) findViewById(R.id.followImg));
            TextView followName = findViewById(R.id.followName);
            followName.setText(mItemObj.nickName);

            // Both listeners are replaced on every bind and read mItemObj only when clicked, so a
            // recycled row always acts on the user it currently shows.
            findViewById(R.id.followAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    UserFollower.INSTANCE.doFollowAction(mItemObj, true, mRefer, new UserFollower.OnFollowListener() {
                        @Override
                        public void onFollowed(UserInfo user, boolean result) {
                            // The button text is refreshed only if the card is still bound to
                            // the user that was tapped.
                            if (user == mItemObj) {
                                setFollowText(user);
                            }
                        }
                    });
                }
            });
            // Sets the button and badge state immediately, before any follow request has answered.
            setFollowText(mItemObj);
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.invoke(mContext, mItemObj);
                }
            });
        }
    }

    /**
     * Hides the button when user.uid is the session's current user, otherwise shows it. isFocus
     * true gives the unfollow label on the translucent background, and false gives the follow
     * label on the red background. The live badge shows only when StringUtil.isNotNull accepts
     * lsid.
     */
    void setFollowText(UserInfo user) {
        if (Session.getInstance().isCurrentUser(user.uid))
            findViewById(R.id.followAction).setVisibility(View.GONE);
        else
            findViewById(R.id.followAction).setVisibility(View.VISIBLE);

        if (user.isFocus) {
            ((TextView) findViewById(R.id.followAction)).setText(mContext.getString(R.string.me_un_follow));
            findViewById(R.id.followAction).setBackgroundResource(R.drawable.bg_corner_trans_30_white_3);

        } else {
            ((TextView) findViewById(R.id.followAction)).setText(mContext.getString(R.string.tab_attention));
            findViewById(R.id.followAction).setBackgroundResource(R.drawable.bg_corner_red_normal_3);
        }
        if (StringUtil.isNotNull(user.lsid)) {
            findViewById(R.id.tv_live_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_live_status).setVisibility(View.GONE);
        }
    }

}
