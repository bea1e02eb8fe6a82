/*
 * A horizontal strip of progress images, one screen wide per cut segment, with an overlay marker
 * animated across one screen width every mCutDuration seconds on repeat. The scroll offset maps
 * linearly to a time in the track as scrollX × mDuration / mMaxRightScrollEdge. The view acts as
 * the handler of its CustomHorizontalScrollView. A touch cancels and rewinds the marker and calls
 * onStartScroll, idle reports the new time and restarts the marker, and every animation repeat
 * reports the time again. setMusicDuration must run before the marker can start, since it sets the
 * durations and edge the mapping uses.
 */
package com.jx.android.elephant.ui.extendview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CutMusicProgressView extends RelativeLayout {

    private LinearLayout mMusicProgressContainer;
    private ImageView mProgressOverlyIv;
    private int mProgressImgCount;//进度条节点数
    private OnScrollChangeListener mOnScrollChangeListener;
    private CustomHorizontalScrollView mProgressScrollView;
    private int mMaxRightScrollEdge;//最大右滚动距离
    private int mDuration;//长度
    private int mCutDuration;
    private ValueAnimator mAnimator;
    private long mCurrentAnamationTime;//当前进度条时间点
    private String mSourceRefer;

    public CutMusicProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_cut_music_progress_view, this);
        initView();
    }

    public CutMusicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_cut_music_progress_view, this);
        initView();
    }

    public CutMusicProgressView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_cut_music_progress_view, this);
        initView();
    }

    private void initView() {
        mMusicProgressContainer = (LinearLayout) findViewById(R.id.lv_music_progress);
        mProgressOverlyIv = (ImageView) findViewById(R.id.iv_progress_overly);
        mProgressScrollView = (CustomHorizontalScrollView) findViewById(R.id.hv_horizontal_progress_view);
        // mHandler is a field initializer, so it already exists when the constructor body reaches
        // initView.
        mProgressScrollView.setHandler(mHandler);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    public void setMusicDuration(int duration, int cutDuration) {
        this.mDuration = duration;
        this.mCutDuration = cutDuration;
        // The image count rounds up, so 45 s over 15 s segments gives 3 images and 50 s gives 4.
        mProgressImgCount = (int) Math.ceil((float) duration / cutDuration);
        // The edge is computed in integer arithmetic. A 1080 screen with 50 and 15 gives 54000 /
        // 15 = 3600.
        mMaxRightScrollEdge = ScreenUtil.getScreenWidth(getContext()) * duration / cutDuration;
        mProgressScrollView.setMaxRightEdge(mMaxRightScrollEdge);
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
            mCurrentAnamationTime = 0;
        }
        addProgressImg();
        startProgress();
    }

    public int getCutDuration() {
        return mCutDuration;
    }

    public int getCurrentAnamationTime() {
        return (int) mCurrentAnamationTime;
    }

    private void startProgress() {

        // The animator is built once and reused. After a touch cancels it, the IDLE message calls
        // start() again on the same instance.
        if (mAnimator == null) {
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressOverlyIv.getLayoutParams();
            // The marker's left margin runs linearly from 0 to the screen width and repeats
            // without end. The current play time sets where it begins.
            mAnimator = ValueAnimator.ofFloat(0, ScreenUtil.getScreenWidth(getContext()));
            // mCutDuration is in seconds and the animator takes milliseconds, so 15 becomes 15000.
            mAnimator.setDuration(mCutDuration * 1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setCurrentPlayTime(mCurrentAnamationTime);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(animation -> {
                if (mAnimator != null && mAnimator.getAnimatedValue() != null) {
                    lp.leftMargin = (int) ((float) mAnimator.getAnimatedValue());
                    mProgressOverlyIv.setLayoutParams(lp);
                    mCurrentAnamationTime = mAnimator.getCurrentPlayTime();
                }
            });
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (mOnScrollChangeListener != null) {
                        // Each loop of the marker reports the time for the current scroll offset
                        // again, using the same mapping as the IDLE case.
                        mOnScrollChangeListener.onChangeProgress((int) (mProgressScrollView
                                .getScrollX() * ((float) mDuration / mMaxRightScrollEdge)));
                    }
                }
            });
        }
        mAnimator.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view restarts the marker only once a duration has been set. Hiding it
        // cancels the animator and drops it, so the next show builds a fresh one from time 0.
        if (visibility == VISIBLE) {
            if (mAnimator == null && mDuration > 0) {
                startProgress();
            }
        } else {
            if (mAnimator != null) {
                mCurrentAnamationTime = 0;
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

    public interface OnScrollChangeListener {
        public void onScrollChange(int x, int y, int oldX, int oldY);

        public void onChangeProgress(int time);

        public void onStartScroll();
    }

    private void addProgressImg() {
        mMusicProgressContainer.removeAllViews();
        for (int i = 0; i < mProgressImgCount; i++) {
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.width = ScreenUtil.getScreenWidth(getContext());
            iv.setImageResource(R.mipmap.ic_music_progress);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mMusicProgressContainer.addView(iv, lp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops update callbacks from touching the overlay after the view
        // leaves the window.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that constructs this view.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CustomHorizontalScrollView.FLING:
                    break;
                case CustomHorizontalScrollView.TOUCH_SCROLL:
                    break;
                case CustomHorizontalScrollView.IDLE:
                    if (mOnScrollChangeListener != null) {
                        // For example, scrollX 1260 with a duration of 50 and an edge of 3600
                        // gives 1260 × 50 / 3600 = 17.5, truncated to 17.
                        int time = (int) (mProgressScrollView.getScrollX() * ((float) mDuration / mMaxRightScrollEdge));
                        mOnScrollChangeListener.onChangeProgress(time);
                        // The marker restarts only when a listener is set, because the call sits
                        // inside the listener check, and only while the view is attached.
                        if (getWindowToken() != null) {
                            startProgress();
                        }
                    }
                    break;
                case CustomHorizontalScrollView.SCROLL_CHANGE:
                    if (mOnScrollChangeListener != null) {
                        mOnScrollChangeListener.onScrollChange(msg.getData().getInt("x"),
                                msg.getData().getInt("y"), msg.getData().getInt("oldX"), msg.getData().getInt("oldY"));
                    }
                    break;
                case CustomHorizontalScrollView.TOURCH:
                    if (mOnScrollChangeListener != null) {
                        mOnScrollChangeListener.onStartScroll();
                    }
                    // The marker is stopped and rewound to 0, so the next start() begins at the
                    // left edge.
                    if (mAnimator != null && mAnimator.isRunning()) {
                        mAnimator.cancel();
                        mAnimator.setCurrentPlayTime(0);
                    }
                    break;
            }
        }
    };
}
