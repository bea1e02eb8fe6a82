/*
 * Builds the current user's profile page: a collapsing header with avatar, nickname, badge and
 * counts, a message badge and an invite badge, above three tabbed video lists. initView reads the
 * session user into mUserInfo, fills the header, builds the pager and wires the clicks. It then
 * starts a profile fetch whose result is merged into mUserInfo and drawn again into the header and
 * tab titles. The pager listener keeps mCurrentIndex in step with the selected tab and pauses and
 * resumes the child pages, and refreshData, onFragmentResume and getFragmentRefer all act on the
 * child at that index. Badge counts come from shared preferences and are read again on each
 * onResume.
 */
package com.jx.android.elephant.ui.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.dialog.ShareDialog;
import com.jx.android.elephant.model.CommonShare;
import com.jx.android.elephant.task.UserInfoTask;
import com.jx.android.elephant.ui.ApplyForVipActivity;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.EditProfileActivity;
import com.jx.android.elephant.ui.FollowingFollowerActivity;
import com.jx.android.elephant.ui.InviteFriendListActivity;
import com.jx.android.elephant.ui.MessageListActivity;
import com.jx.android.elephant.ui.SettingsActivity;
import com.jx.android.elephant.ui.UserWalletActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.ui.widget.CustomViewPager;
import com.jx.android.elephant.utils.UIUtils;
import com.jx.android.elephant.utils.UserUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */

public class MineFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private TextView mTitleView;
    private ImageView mEditAvatarIv;
    private CircleImageView mUserPic;
    private TextView mUserNickNameTv;
    private ImageView mVipStatusIv;
    private ImageButton mUserNewsIb;
    private ImageButton mReportOrSettingsIb;
    private TextView mUserRoomIdTv;
    private TextView mUserIntroTv;
    private TextView mUserLikeCountTv;
    private TextView mUserFansCountTv;

    /**
     * Badge over the messages button; showMsgCount sets its text and visibility from the sum of
     * several preference counters.
     */
    private TextView mMsgCountTv;

    /**
     * Badge for pending invites, driven only by the flag_invite_count preference and cleared when
     * the invite list is opened.
     */
    private TextView mInviteCountTv;

    private TextView mContributeTv;

    /**
     * Session user read once in initView; loadPersonInfo merges fetched data into this same
     * object, and the child pages receive it as an argument.
     */
    private UserInfo mUserInfo;
    /**
     * Scroll distance over which the collapsed title fades in; set once in initView.
     */
    private int mMaxOffset;
    /**
     * Child pages in tab order publish, vote, share; list positions match pager positions and
     * mCurrentIndex.
     */
    private List<BaseFragment> mFragments;
    /**
     * Index of the selected tab; it starts at 0, the first page.
     */
    private int mCurrentIndex;
    private TabPagerAdapter mPagerAdapter;
    private TextView mInviteBtn;
    private ImageView mInviteFriendBtn;
    /**
     * Values passed as the type argument of MineVideoListFragment, whose refer lookup compares
     * against these same strings.
     */
    public static final String TYPE_PUBLISH = "type_publish";
    public static final String TYPE_VOTE = "type_vote";
    public static final String TYPE_SHARE = "type_share";

    private ImageView mUserWalletBtn;
    @Override
    public int getLayoutId() {
        return R.layout.layer_mine_center_fragment;
    }

    @Override
    public void initView() {
        // Header height minus two toolbar heights. Example: a 300px header and a 50px toolbar give
        // 200, so the title becomes fully opaque after 200px of collapse.
        mMaxOffset = mActivity.getResources().getDimensionPixelSize(
                R.dimen.mine_header_height)
                - mActivity.getResources().getDimensionPixelSize(
                R.dimen.user_center_tool_bar_height) * 2;
        mUserInfo = Session.getInstance().getCurUserInfo();

        // Title shown in the collapsed toolbar; onOffsetChanged drives its alpha.
        mTitleView = (TextView) mRootView.findViewById(R.id.tv_user_name);
        AppBarLayout appBarLayout = (AppBarLayout) mRootView.findViewById(R.id.app_bar_user_center);
        appBarLayout.addOnOffsetChangedListener(this);

        mUserPic = (CircleImageView) mRootView.findViewById(R.id.cir_user_pic);
        mEditAvatarIv = (ImageView) mRootView.findViewById(R.id.img_edit_avatar);

        mUserNickNameTv = (TextView) mRootView.findViewById(R.id.tv_small_user_name);
        mVipStatusIv = (ImageView) mRootView.findViewById(R.id.img_vip_status);
        mUserRoomIdTv = (TextView) mRootView.findViewById(R.id.tv_user_roomid);
        mUserIntroTv = (TextView) mRootView.findViewById(R.id.tv_user_intro);
        mUserLikeCountTv = (TextView) mRootView.findViewById(R.id.tv_user_like_count);
        mUserFansCountTv = (TextView) mRootView.findViewById(R.id.tv_user_fans_count);

        mContributeTv = (TextView) mRootView.findViewById(R.id.tv_live_top_list);
        mUserNewsIb = (ImageButton) mRootView.findViewById(R.id.img_news);
        mReportOrSettingsIb = (ImageButton) mRootView.findViewById(R.id.img_settings_report);
        mUserWalletBtn = (ImageView) mRootView.findViewById(R.id.iv_user_wallet);
        mMsgCountTv = (TextView) mRootView.findViewById(R.id.tv_msg_num);

        mInviteBtn = (TextView) mRootView.findViewById(R.id.tv_invite_btn);
        mInviteFriendBtn = (ImageView) mRootView.findViewById(R.id.iv_user_invite);
        mInviteCountTv = (TextView) mRootView.findViewById(R.id.tv_invite_num);

        setUserInfo();
        // setUpViewPager has to come before loadPersonInfo, because the fetch callback calls
        // setTabTitle, which uses the mPagerAdapter created here.
        setUpViewPager();

        mEditAvatarIv.setVisibility(View.VISIBLE);
        mUserWalletBtn.setVisibility(View.VISIBLE);
        // The report-or-settings button gets the settings icon here, and onClick opens
        // SettingsActivity from it.
        mReportOrSettingsIb.setImageResource(R.mipmap.ic_settings);

        // This fragment is the one listener for every clickable view; onClick tells the views
        // apart by reference.
        mUserPic.setOnClickListener(this);
        mEditAvatarIv.setOnClickListener(this);
        mUserNewsIb.setOnClickListener(this);
        mVipStatusIv.setOnClickListener(this);
        mUserLikeCountTv.setOnClickListener(this);
        mUserFansCountTv.setOnClickListener(this);
        mContributeTv.setOnClickListener(this);
        mReportOrSettingsIb.setOnClickListener(this);
        mUserWalletBtn.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);
        mInviteFriendBtn.setOnClickListener(this);

        //加载个人信息
        loadPersonInfo();
    }

    @Override
    public void initData() {

    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Only the child at mCurrentIndex is refreshed, and only if isExist reports it.
        BaseFragment fragment = mFragments.get(mCurrentIndex);
        if (fragment != null && fragment.isExist()) {
            fragment.refreshData();
        }
    }

    @Override public void onResume() {
        // Badge counters may change while other screens are open, so they are read again on every
        // resume.
        super.onResume(); showMsgCount(); }

    private void setUserInfo() {
        // With no session user, the header keeps whatever the layout shows.
        if (mUserInfo != null) {
            mTitleView.setText(mUserInfo.nickName);
            ImageLoaderUtil.loadImage(mUserInfo.picAddress, mUserPic);

            mUserNickNameTv.setText(mUserInfo.nickName);
            // The invite-code label is filled with the user's roomId.
            mUserRoomIdTv.setText(String.format(mActivity.getString(R.string.user_invite_code),mUserInfo.roomId));
            mUserIntroTv.setText(mUserInfo.signature);
            // A count of zero or less shows a literal 0 and is not passed through
            // CommonUtil.getFilterCount; the fans count below follows the same rule.
            mUserLikeCountTv.setText(String.format(mActivity.getString(R.string.user_like_count), mUserInfo.focusCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.focusCount)));
            mUserFansCountTv.setText(String.format(mActivity.getString(R.string.user_fans_count), mUserInfo.fansCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.fansCount)));
            // The contribution-ranking entry is shown only when the user is an anchor.
            mContributeTv.setVisibility(mUserInfo.isAnchor?View.VISIBLE:View.GONE);
            // vip 1, 2 and 3 each pick a badge image, and a value of 0 or less shows the
            // unverified image. A value above 3 sets no image, so the view keeps what it had.
            if (mUserInfo.vip > 0) {
                if (mUserInfo.vip == 1) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_original_v_big);
                } else if (mUserInfo.vip == 2) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_yellow_v_big);
                } else if (mUserInfo.vip == 3) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_blue_v_big);
                }
            } else {
                mVipStatusIv.setImageResource(R.mipmap.ic_unverified);
            }
        }
    }

    private void setUpViewPager() {
        CustomViewPager mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_user_center);

        // A new list is built on each call, and the order of the adds fixes the tab positions.
        mFragments = new ArrayList<>();
        mFragments.add(MineVideoListFragment.getInstance(TYPE_PUBLISH, mUserInfo));
        mFragments.add(MineVideoListFragment.getInstance(TYPE_VOTE, mUserInfo));
        mFragments.add(MineVideoListFragment.getInstance(TYPE_SHARE, mUserInfo));

        // The child fragment manager makes this fragment, not the activity, the owner of the
        // pages.
        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setFragmentList(mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        // Titles are set once the adapter exists, and again after each profile fetch.
        setTabTitle();

        // Keeps mCurrentIndex and the children's pause and resume calls in step with the selected
        // page.
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
        //将ViewPager和TabLayout进行关联
        TabLayout mTabLayout = (TabLayout) mRootView
                .findViewById(R.id.tabs);
        // TabLayout builds its tabs from the pager's adapter, so they follow its page count and
        // page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setTabTitle() {
        List<String> titles = new ArrayList<>();
        // A missing user, or a count of 0 or less, fills the placeholder with an empty string
        // instead of a number.
        titles.add(String.format(mActivity.getString(R.string.user_publish_count), mUserInfo != null && mUserInfo.pubCount > 0 ? CommonUtil.getFilterCount(mUserInfo.pubCount) : ""));
        titles.add(String.format(mActivity.getString(R.string.user_vote_count), mUserInfo != null && mUserInfo.voteCount > 0 ? CommonUtil.getFilterCount(mUserInfo.voteCount) : ""));
        titles.add(String.format(mActivity.getString(R.string.user_share_count), mUserInfo != null && mUserInfo.shareCount > 0 ? CommonUtil.getFilterCount(mUserInfo.shareCount) : ""));
        mPagerAdapter.setTitleList(titles);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void showMsgCount() {
        // Guarded because these views exist only after initView has run.
        if (mMsgCountTv != null) {
            // Seven unread counters from preferences are summed into one badge. Example: 3 follows
            // and 100 votes, with the rest at 0, give 103, which shows as 99+; a total of 0 or
            // less hides the badge.
            int msgCount = PrefsUtil.getCommonIntPrefs("flag_follows_count", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_vote_count", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_comment_count", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_notice_count", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_share_money", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_msg_get_gift", 0);
            msgCount = msgCount + PrefsUtil.getCommonIntPrefs("flag_msg_live", 0);

            if (msgCount <= 0) {
                mMsgCountTv.setVisibility(View.GONE);
            } else {
                mMsgCountTv.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
                mMsgCountTv.setVisibility(View.VISIBLE);
            }
        }

        if (mInviteCountTv != null) {
            // The invite badge uses the same 99+ cap, with a counter of its own.
            int inviteCount = PrefsUtil.getCommonIntPrefs("flag_invite_count", 0);
            if (inviteCount <= 0) {
                mInviteCountTv.setVisibility(View.GONE);
            } else {
                mInviteCountTv.setText(inviteCount > 99 ? "99+" : String.valueOf(inviteCount));
                mInviteCountTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference; only the avatar branch handles two views.
        if (view == mUserFansCountTv) {
            if (mUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWER(), mUserInfo);
            }
        } else if (view == mUserLikeCountTv) {
            // The like-count view shows focusCount and opens the following list, while the fans
            // view above opens the follower list.
            if (mUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWING(), mUserInfo);
            }
        } else if (view == mUserNewsIb) {
            MessageListActivity.invoke(mActivity);
        } else if (view == mReportOrSettingsIb) {
            SettingsActivity.invoke(mActivity);
        } else if (view == mUserPic || view == mEditAvatarIv) {
            if (mUserInfo == null) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.null_user_info);
                return;
            }
            EditProfileActivity.Companion.invoke(mActivity, mUserInfo);
        } else if (view == mUserWalletBtn) {//用户钱包
            UserWalletActivity.invoke(mActivity);
        } else if (view == mInviteBtn) {//邀请
            UserInfo curUser = Session.getInstance().getCurUserInfo();
            if (curUser == null) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.null_user_info);
                return;
            }
            ShareDialog dialog = new ShareDialog(mActivity, mActivity.getRefer());
            CommonShare commonShare = new CommonShare();
            commonShare.shareTitle=mActivity.getString(R.string.app_share_invite_title);
            // Reads the session user directly, not mUserInfo.
            commonShare.shareUrl=String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND,curUser.roomId);
            commonShare.shareDesc=mActivity.getString(R.string.app_share_invite_desc);
            dialog.shareInviteFriend(commonShare);
            // Logs the click with the refer of the selected tab, taken from getFragmentRefer.
            Analytics.getInstance().event("btncli", "type:invite", "refer:" + getFragmentRefer());
        } else if (view == mInviteFriendBtn) {
            InviteFriendListActivity.invoke(mActivity);
            //清除邀请小红点
            PrefsUtil.saveCommonIntPrefs("flag_invite_count", 0);
        } else if (view == mVipStatusIv) {//申请认证
            ApplyForVipActivity.invoke(mActivity);
        } else if (view == mContributeTv) {//直播贡献榜
            mContributeTv.setEnabled(false);
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().LIVE_TOP_CONTRIBUTE;
            msg.title = mActivity.getResources().getString(R.string.live_top_list);
            msg.refer = "contribution_list";
            CommonWebviewActivity.invoke(mActivity, msg);
            mContributeTv.setEnabled(true);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // A fully expanded header hides the toolbar title.
        if (verticalOffset == 0) {
            mTitleView.setAlpha(0f);
        } else {
            int offset = Math.abs(verticalOffset);
            // Alpha grows linearly as the header collapses. Example: with mMaxOffset 200, an
            // offset of -100 gives 0.5, and offsets beyond 200 give values above 1.
            final float alpha = (float) offset / mMaxOffset;
            mTitleView.setAlpha(alpha);
        }
    }

    /**
     * 加载个人信息
     */
    private void loadPersonInfo() {
        // Needs a session user, because its uid keys the request.
        if (mUserInfo != null) {
            UserInfoTask task = new UserInfoTask();
            // The fetched fields are merged into mUserInfo through UserUtil.updateUserInfo, and
            // the header and tab titles are then drawn again from it.
            task.setLoadUserInfoListener(userInfo -> {
                UserUtil.updateUserInfo(mUserInfo, userInfo);
                setUserInfo();
                setTabTitle();
            });
            task.start(mUserInfo.uid);
        }
    }

    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The bounds check guards the pause of the page being left.
            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()){
                mFragments.get(mCurrentIndex).onFragmentPause();
            }
            mCurrentIndex = position;
            // The new page is resumed only after the old one has been paused.
            mFragments.get(position).onFragmentResume();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each return to this fragment fetches the profile again and resumes only the selected
        // child.
        loadPersonInfo();
        mFragments.get(mCurrentIndex).onFragmentResume();
    }

    @Override
    public String getFragmentRefer() {
        // Uses the selected tab's refer when the list holds exactly three pages, and pmy_pub
        // otherwise.
        return (!CommonUtil.isEmpty(mFragments) && mFragments.size() == 3) ? mFragments.get(mCurrentIndex).getFragmentRefer() : "pmy_pub";
    }
}
