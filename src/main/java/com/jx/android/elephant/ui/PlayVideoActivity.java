/*
 * Hosts a two-page swipeable screen: page POS_PLAY plays videos from a card list and page POS_USER
 * shows a publisher's user center. Input is either a CardContent passed through invoke, or a bare
 * wid from an extra or a deep link. For a bare wid, PlayInfoTask fetches the video, initCardData
 * wraps it as a one-card list and startPlay runs again to build the pager. Swiping toward the user
 * page loads the current video's publisher once, until updateVerticalIndex clears the flag. Page
 * changes and activity pause/resume are forwarded to the fragments, and the screen is kept on
 * while resumed.
 */
package com.jx.android.elephant.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.task.PlayInfoTask;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.extendview.FireGiftPanelView;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.UserCenterFragment;
import com.jx.android.elephant.ui.fragments.WorksVideoListFragment;
import com.jx.android.elephant.ui.widget.CustomViewPager;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayVideoActivity extends  BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PlayInfoTask.GetPlayInfoListener {

    /**
     * Opens the player on an already loaded card list; pos is the starting card, and fromUser is
     * kept for isSameToFromUser.
     */
    public static void invoke(Context context, int pos, String type, UserInfo fromUser, CardContent cardList) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("content", cardList);
        intent.putExtra("extra_anchor", fromUser);
        intent.putExtra("type", type);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    /**
     * Opens the player on a single video id; the video itself is fetched after onCreate by
     * PlayInfoTask.
     */
    public static void invoke(Context context, String wid) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("wid", wid);
        context.startActivity(intent);
    }

    /**
     * These are both fragment-list indices and pager page numbers, and initViewPager inserts with
     * add(index, ...), so they must stay 0 and 1 in this order.
     */
    public static int POS_PLAY = 0;
    public static int POS_USER = 1;

    private TabPagerAdapter mAdapter;
    private CustomViewPager mViewPager;
    private ArrayList<BaseFragment> mFragmentList;
    /**
     * Cleared by updateVerticalIndex so that the next swipe reloads the user center for the
     * current video.
     */
    private boolean hasLoadUserData;//是否已加载用户中心数据
    /**
     * Page last reported by onPageSelected; it starts at 0, which matches the pager's first page.
     */
    private int mCurrentIndex;

    private FrameLayout mContainerLayout;
    private ImageButton mBackBtn;
    private FireGiftPanelView mGiftPanelView;

    private int mPos;
    private String mType, mWid;
    private UserInfo mFromUserInfo;
    private CardContent mContent;

    /**
     * Set only for a deep-link launch; finish then opens MainActivity.
     */
    private boolean isFromWeb;
    private ProgressDialog mProDialog;

    @Override
    public String getRefer() {
        // The value defaults to "pplays" until the current fragment can supply one.
        String refer = "pplays";
        if (!CommonUtil.isEmpty(mFragmentList)
                && mFragmentList.get(mCurrentIndex) != null) {
            refer = mFragmentList.get(mCurrentIndex).getFragmentRefer();
        }
        return refer;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtra();
        // Continues with either a non-empty card list or a wid; with neither, it shows an error
        // and closes.
        if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
            if (mWid == null) {
                CommonUtil.showToast(getString(R.string.status_error));
                finish();
                return;
            }
        }
        // A logged-out user is closed out here, and finish then routes them to LaunchActivity.
        if(!Session.getInstance().isLogined()){
            finish();
            return;
        }
        setContentView(R.layout.layer_video_detail);
        fullScreenWithText();
        initView();
        startPlay();
    }

    public void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mPos = intent.getIntExtra("pos", 0);
            mType = intent.getStringExtra("type");
            mWid = intent.getStringExtra("wid");
            Serializable s = intent.getSerializableExtra("content");
            if (s != null) {
                mContent = (CardContent) s;
            }
            mFromUserInfo = (UserInfo) intent.getSerializableExtra("extra_anchor");
        }

        // The deep link is taken only when no wid extra came in and the URI scheme equals the
        // scheme_name string; a URI whose query holds wid=abc gives mWid "abc".
        Uri uri = getIntent().getData();
        if (uri != null
                && StringUtil.isNull(mWid)
                && StringUtil.isNotNull(getString(R.string.scheme_name))
                && getString(R.string.scheme_name).equals(uri.getScheme())) {
            isFromWeb = true;
            mWid = uri.getQueryParameter("wid");
            Analytics.getInstance().event("lh", "refer:" + getRefer(), "source:mqing");
        }
    }

    private void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.vp_video_detail);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mBackBtn = (ImageButton) findViewById(R.id.img_title_back);
        mContainerLayout = (FrameLayout) findViewById(R.id.flayout_container);
        mBackBtn.setOnClickListener(this);
    }

    /**
     * With content already present, the pager is built directly. Otherwise a progress dialog is
     * shown and the video is fetched by mWid. getPlayInfoResult sets mContent and calls back here,
     * so the second pass always takes the first branch.
     */
    private void startPlay() {
        if (mContent != null) {
            initViewPager();
        }else{
            mProDialog = MProgressDialog.dialog(this, R.string.load_video_data);
            PlayInfoTask task = new PlayInfoTask();
            task.setPlayInfoListener(this);
            task.start(mWid);
        }
    }

    private void initViewPager() {
        mFragmentList = new ArrayList<>();
        // POS_PLAY must go in first, because add(POS_USER, ...) on a one-element list appends at
        // index 1.
        mFragmentList.add(POS_PLAY, WorksVideoListFragment.getInstance(getReferSeq(), mPos, mType, mFromUserInfo, mContent));
        mFragmentList.add(POS_USER, UserCenterFragment.getInstance());
        mAdapter.setFragmentList(mFragmentList);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFragmentList stays null until the pager is built, for example while the wid fetch is
        // still running, so it is guarded here.
        if (!CommonUtil.isEmpty(mFragmentList)) {
            mFragmentList.get(mViewPager.getCurrentItem()).onFragmentResume();
        }
        if(getWindow() != null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Nothing is written to outState, so a recreated activity rebuilds its pages from the intent
     * extras instead of restoring saved fragments.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!CommonUtil.isEmpty(mFragmentList)) {
            mFragmentList.get(mViewPager.getCurrentItem()).onFragmentPause();
        }
        if(getWindow() != null){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showFragment(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    /**
     * Compares the two users by uid; it returns false when either user is null.
     */
    public boolean isSameToFromUser(UserInfo userInfo) {
        if (mFromUserInfo != null && userInfo != null) {
            return mFromUserInfo.uid.equals(userInfo.uid);
        }
        return false;
    }

    public void setForbidScroll(boolean forbidScroll) {
        mViewPager.setForbidScroll(forbidScroll);
    }

    /**
     * Only clears the load flag, so the next drag off page 0 fetches user data again for whichever
     * video is current.
     */
    public void updateVerticalIndex() {
        hasLoadUserData = false;
    }

    /**
     * Point left of and above the back button, in window coordinates: x is its left edge minus a
     * third of its width, and y is its top minus half its height. A button at (30,60) sized 90x80
     * gives (0,20).
     */
    public PointF getDiamondPoint() {
        int[] location = new int[2];
        mBackBtn.getLocationInWindow(location);
        PointF pointF = new PointF();
        pointF.x = location[0] - mBackBtn.getWidth() / 3;
        pointF.y = location[1] - mBackBtn.getHeight() / 2;
        return pointF;
    }

    private void loadUserCenterData() {
        // Index 0 is the player fragment. Its current video's publisher fills the user center, and
        // with no current video the user center is reset instead.
        CoinVideo coinVideo = ((WorksVideoListFragment) mFragmentList.get(0)).getCurVideo();
        UserInfo userInfo;
        if (coinVideo != null) {
            userInfo = coinVideo.publisher;
            ((UserCenterFragment) mFragmentList.get(POS_USER)).updateUserData(userInfo, true);
        } else {
            ((UserCenterFragment) mFragmentList.get(POS_USER)).resetData();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Fires while dragging from page 0 once the offset reaches 10%, meaning the user has
        // started moving toward the user page. The flag limits this to one load.
        if (v >= 0.1 && i == 0 && !hasLoadUserData) {
            hasLoadUserData = true;
            loadUserCenterData();
        }
    }

    @Override
    public void onPageSelected(int i) {
        // The old page is paused before the new one resumes, so only the visible fragment runs;
        // the bounds check covers the first call.
        if (mCurrentIndex >= 0 && mCurrentIndex < mFragmentList.size()) {
            mFragmentList.get(mCurrentIndex).onFragmentPause();
        }
        mCurrentIndex = i;
        mFragmentList.get(mCurrentIndex).onFragmentResume();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onBackPressed() {
        // Back closes a visible gift panel first, then returns from the user page to the player,
        // and only then leaves the activity.
        if (mGiftPanelView != null
                && mGiftPanelView.isVisible()) {
            mGiftPanelView.dismiss();
            return;
        }
        if (mViewPager.getCurrentItem() != POS_PLAY) {
            mViewPager.setCurrentItem(POS_PLAY);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void getPlayInfoResult(CoinVideo coinVideo) {
        // The result is ignored if the activity is closing. A null video shows an error and
        // closes; otherwise the one-card list is built and playback starts.
        if (!isFinishing()){
            mProDialog.dismiss();
            if (coinVideo != null){
                initCardData(coinVideo);
                startPlay();
            }else{
                UIUtils.INSTANCE.showShortMessage(this, R.string.status_error);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        // After closing, a logged-out user is sent to LaunchActivity, and a deep-link launch opens
        // MainActivity.
        super.finish();
        if(!Session.getInstance().isLogined()){
            LaunchActivity.invoke(this);
        }else{
            if (isFromWeb) {
                MainActivity.invoke(this);
            }
        }
    }

    //用获取到的视频构造card数据
    private void initCardData(CoinVideo video) {
        // Builds a one-card list around the fetched video; mPos defaults to 0 for wid launches, so
        // that card is the one played.
        mContent = new CardContent();
        mContent.lastPos = -1;
        ArrayList<CardContent.Card> cardList = new ArrayList<>();
        CardContent.Card card = new CardContent.Card();
        card.video = video;
        cardList.add(card);
        mContent.cards = cardList;
    }

    public void showGiftView(CoinVideo video) {
        // The panel is created once and reused. It fills mContainerLayout when shown, and
        // onBackPressed dismisses it while it is visible.
        if (mGiftPanelView == null) {
            mGiftPanelView = new FireGiftPanelView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mGiftPanelView.setLayoutParams(layoutParams);
        }
        mGiftPanelView.showGiftView(mContainerLayout, video);
    }

    @Override
    public void onClick(View view) {
        if (view == mBackBtn) { // 返回
            finish();
        }
    }
}
