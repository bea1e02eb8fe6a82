/*
 * Hosts a single video page: a PlayView for playback and a PlayerTopView overlay, both bound to
 * the CoinVideo passed in through the getInstance arguments. onCreate reads the arguments,
 * initView hands the video to both views and registers this fragment as their listener, and
 * initData may announce the page through EventHandler. Playback does not begin on its own: the
 * host calls playVideo or checkPlayStatus, which sets hasStartPlayVideo so that later resumes
 * continue playback while pauses stop it. Comment, share and gift callbacks from the views lead to
 * a comment dialog, an animation or the host activity, and onDestroy unhooks and detaches
 * everything.
 */
package com.jx.android.elephant.ui.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.player.PlayView;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.extendview.PlayerTopView;

/**
 * 单个视频详情页面。
 */
public class VideoDetailFragment extends BaseFragment implements View.OnClickListener, PlayView.OnDoubleClickListener, PlayView.OnVideoShowShareListener, PlayerTopView
        .OnShowCommentListener, PlayerTopView.OnShowGiftPanelListener {
    /**
     * Index of this page and a target index, both read from the arguments; initData compares them
     * to decide whether this page posts its init event.
     */
    private int mLocation;
    private int mPosition;
    private CoinVideo mVideo;
    private PlayView mPlayView;
    private PlayerTopView mPlayerTopView;
    private CommentListFragment mCommentFragment;
    /**
     * Set true by onFragmentPause and false by onFragmentResume; while it is true, onPlayShowShare
     * skips the share animation.
     */
    private boolean isPause;
    /**
     * Becomes true in playVideo and is never cleared here. Resume therefore only restarts pages
     * that were already started, and checkPlayStatus starts each page at most once.
     */
    private boolean hasStartPlayVideo;

    /**
     * Packs the video and both indexes into the arguments Bundle under the keys that onCreate
     * reads back.
     */
    public static VideoDetailFragment getInstance(CoinVideo video, int position, int location) {
        VideoDetailFragment vdf = new VideoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_video", video);
        bundle.putInt("position", position);
        bundle.putInt("location", location);
        vdf.setArguments(bundle);
        return vdf;
    }

    @Override
    public String getFragmentRefer() {
        return "pv_detail";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideo = (CoinVideo) bundle.getSerializable("extra_video");
            mPosition = bundle.getInt("position");
            mLocation = bundle.getInt("location");
        }

        // This listener wiring takes effect only if the root view already exists at this point;
        // initView repeats it and also passes the video to the views.
        if (null != mRootView) {

            mPlayView = (PlayView) mRootView.findViewById(R.id.v_play_view);
            mPlayerTopView = (PlayerTopView) mRootView.findViewById(R.id.ptv_play_top_view);
            if (mPlayView != null) {
                mPlayView.setOnDoubleClickListener(this);
                mPlayView.setOnVideoShowShareListener(this);
            }
            if (mPlayerTopView != null) {
                mPlayerTopView.setOnShowCommentListener(this);
                mPlayerTopView.setOnShowGiftPanelListener(this);
            }
        }
    }

    public CoinVideo getVideo() {
        return mVideo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_detail;
    }

    @Override
    public void initView() {
        mPlayView = (PlayView) mRootView.findViewById(R.id.v_play_view);

        mPlayerTopView = (PlayerTopView) mRootView.findViewById(R.id.ptv_play_top_view);

        if (mPlayView != null) {
            mPlayView.setVideo(mActivity.getRefer(), mVideo);
            mPlayView.setOnDoubleClickListener(this);
            mPlayView.setOnVideoShowShareListener(this);
        }
        if (mPlayerTopView != null) {
            mPlayerTopView.setVideo(mActivity.getRefer(), mVideo);
            mPlayerTopView.setOnShowCommentListener(this);
            mPlayerTopView.setOnShowGiftPanelListener(this);
        }
    }

    @Override
    public void initData() {
        // Posts for the first page, or for the page that matches a positive location. For example,
        // position 0 always posts, location 3 with position 3 posts, and location 0 with position
        // 3 does not. The event kind depends on the host activity, and the video is attached as
        // the payload.
        if (mPosition == 0 || (mLocation > 0 && mPosition == mLocation)) {
            EventHandler.Event event = new EventHandler.Event();
            if (mActivity instanceof MainActivity) {
                event.setWhat(EventHandler.INSTANCE.getEVENT_FRAGMENT_INIT_HOT());
            } else if (mActivity instanceof PlayVideoActivity) {
                event.setWhat(EventHandler.INSTANCE.getEVENT_FRAGMENT_INIT_DETAIL());
            }
            event.setObj(mVideo);
            EventHandler.INSTANCE.postEvent(event);
        }
    }

    @Override
    public void onFragmentResume() {
        if (isExist()){
            isPause = false;
            if (hasStartPlayVideo && null != mPlayView) {
                mPlayView.resumePlay();
            }
            if (null != mPlayerTopView) {
                mPlayerTopView.onResume(mVideo);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isPause = true;
        if (null != mPlayView) {
            mPlayView.pausePlay();
        }
        if (null != mPlayerTopView) {
            mPlayerTopView.onPause();
        }
    }

    /**
     * 播放视频
     */
    public void playVideo(CoinVideo video) {
        // Starts only when the requested video has the same wid as this page's video, so a call
        // meant for another page is ignored. For example, wid "a" on a page holding "b" does
        // nothing.
        if (video != null && mVideo != null && mPlayView != null && video.wid.equals(mVideo.wid)) {
            hasStartPlayVideo = true;
            mPlayView.play();
            if (null != mPlayerTopView) {
                mPlayerTopView.onResume(mVideo);
            }
        }
    }

    /**
     * 检查播放状态,没有播放则开始播放这个视频
     */
    public void checkPlayStatus(CoinVideo video) {
        if (!hasStartPlayVideo) {
            playVideo(video);
        }
    }

    public float getGiftY() {
        // Falls back to 0 when the top view is missing.
        return mPlayerTopView == null ? 0 : mPlayerTopView.getGiftY();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listeners and removing the child views drops their references to this
        // fragment. mRootView and mVideo are nulled afterwards, so getVideo returns null once the
        // fragment is destroyed.
        if (mPlayView != null) {
            mPlayView.setOnDoubleClickListener(null);
            mPlayView.setOnVideoShowShareListener(null);
            ((ViewGroup) mRootView).removeView(mPlayView);
        }
        if (mPlayerTopView != null) {
            mPlayerTopView.setOnShowCommentListener(null);
            mPlayerTopView.setOnShowGiftPanelListener(null);
            ((ViewGroup) mRootView).removeView(mPlayerTopView);
        }
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        mRootView = null;
        mVideo = null;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDoubleClick(MotionEvent event) {
        mPlayerTopView.doVote(null);
    }

    @Override
    public void onShowComment() {
        // The dialog fragment is created on first use with the current video and reused for later
        // opens.
        if (mCommentFragment == null) {
            mCommentFragment = CommentListFragment.getCommentFragment(mVideo);
        }

        mCommentFragment.show(getChildFragmentManager(), "comment");
    }

    @Override
    public void onPlayShowShare() {
        if(!isPause && mPlayerTopView != null){
            mPlayerTopView.startShareAnimate();
        }
    }

    @Override
    public void onShowGiftPanel(CoinVideo video) {
        // Only PlayVideoActivity and MainActivity hosts show the gift panel; any other host, or a
        // finishing activity, ignores the request.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mActivity instanceof PlayVideoActivity) {
                ((PlayVideoActivity) mActivity).showGiftView(video);
            } else if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).showGiftView(video);
            }
        }
    }
}
