/*
 * Shows one gift-combo banner (sender avatar and name, gift name and picture, count and combo
 * times) and plays a queue of combo entries through it one after another. mDisplayUserInfoCache is
 * the queue and mCurDisUserInfo is the entry on screen. setGiftContent renders an entry, and
 * startScaleAnimate runs a short animator set whose end calls playNextCombo. playNextCombo removes
 * the current entry and shows the queue's head; once the queue is empty, it hands a delay to the
 * OnComboEndListener, or hides the banner when no listener is set. The hosting context must be an
 * AvLiveActivity, because initView casts it.
 */
package com.jx.android.elephant.live.txy.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftComboSingleView extends LinearLayout {

    private AvLiveActivity mLiveActivity;

    private CircleImageView mUserPic;
    private TextView mUserNameTv;
    private TextView mGiftNameTv;
    private ImageView mGiftPicIv;
    private TextView mGiftNumTv;
    private LinearLayout mGiftComboTimesLayout;
    private TextView mGiftComboTimesTv;
    private ImExtUserInfo mCurDisUserInfo;
    private boolean isTopComboSingleView;

    private List<ImExtUserInfo> mDisplayUserInfoCache;
    private String mGiftNameFormat;

    public LiveGiftComboSingleView(Context context) {
        super(context);
        initView();
    }

    public LiveGiftComboSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveGiftComboSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_gift_combo_single_view, this);
        mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mGiftNameTv = (TextView) findViewById(R.id.tv_gift_name);
        mGiftPicIv = (ImageView) findViewById(R.id.img_gift_pic);
        mGiftNumTv = (TextView) findViewById(R.id.tv_gift_num);
        mGiftComboTimesLayout = (LinearLayout) findViewById(R.id.llayout_gift_combo_times);
        mGiftComboTimesTv = (TextView) findViewById(R.id.tv_gift_combo_times);
        mGiftNameFormat = getResources().getString(R.string.live_donate_gift_name);
        mDisplayUserInfoCache = new ArrayList<>();
        // The banner starts hidden. isShowing tests only for INVISIBLE, so a GONE banner counts as
        // showing.
        setVisibility(INVISIBLE);
    }

    public void setTopComboSingleView(boolean topComboSingleView) {
        this.isTopComboSingleView = topComboSingleView;
    }

    public boolean isTopComboSingleView() {
        return isTopComboSingleView;
    }

    public ImExtUserInfo getDisplayUserInfo() {
        return mCurDisUserInfo;
    }

    /**
     * True while any entry, including the one on screen, is still queued; the current entry leaves
     * the queue only in playNextCombo.
     */
    public boolean hasWaitDisplayDiamond() {
        return !CommonUtil.isEmpty(mDisplayUserInfoCache);
    }

    public boolean isShowing() {
        return getVisibility() != View.INVISIBLE;
    }

    /**
     * 设置连击结束监听
     */
    public void setOnComboEndListener(OnComboEndListener onComboEndListener) {
        this.mOnComboEndListener = onComboEndListener;
    }

    /**
     * 清除缓存，包括正在播放和待播放队列
     */
    public void clearCache() {
        // Only the data is dropped. An animator set that is already running still calls
        // playNextCombo, which then finds the queue empty and reports the combo end.
        checkCache();
        mCurDisUserInfo = null;
        mDisplayUserInfoCache.clear();
    }

    public void add2DisplayCache(ImExtUserInfo userInfo) {
        checkCache();
        mDisplayUserInfoCache.add(userInfo);
        // Display starts here only when this entry made the queue non-empty and its comboTime is
        // above 1. For example, adding an entry with comboTime 3 to an empty queue shows it at
        // once. An entry with comboTime 1, or any entry added behind others, waits for
        // playNextCombo.
        if (mDisplayUserInfoCache.size() == 1 && userInfo.comboTime > 1) {
            this.setGiftContent(userInfo, true);
        }
    }

    /**
     * Only appends; nothing is displayed until a running chain reaches these entries.
     */
    public void setDisplayList(List<ImExtUserInfo> displayUserInfos) {
        checkCache();
        mDisplayUserInfoCache.addAll(displayUserInfos);
    }

    private void checkCache() {
        if (mDisplayUserInfoCache == null) {
            mDisplayUserInfoCache = new ArrayList<>();
        }
    }

    /**
     * Avatar, name and avatar click are set only here, from this entry's sender. Later entries
     * from the queue change the gift fields but keep this sender. The entry is queued and shown
     * after the 300 ms start delay.
     */
    public void setData(final ImExtUserInfo userInfo) {
        if (userInfo == null || userInfo.fromUser == null) {
            return;
        }

        ImageLoaderUtil.loadImage(userInfo.fromUser.picAddress, mUserPic);
        mUserNameTv.setText(userInfo.fromUser.nickName);
        mDisplayUserInfoCache.add(userInfo);
        setGiftContent(userInfo, false);

        /** 点击头像 **/
        mUserPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userInfo.fromUser != null) {
                    mLiveActivity.getLiveGiftHelper().showLiveAnchorView(userInfo.fromUser.uid);
                }
            }
        });

    }

    /**
     * @param animate  是否立即开始动画，false时延迟300ms开始，首次时为false
     */
    private void setGiftContent(ImExtUserInfo userInfo, boolean animate) {
        mUserNameTv.setVisibility(VISIBLE);
        mGiftNameTv.setText(String.format(mGiftNameFormat, userInfo.giftName));
        ImageLoaderUtil.loadImage(userInfo.giftPic, mGiftPicIv, R.drawable.transparent);
        mGiftNumTv.setText(String.valueOf(userInfo.num));
        mGiftComboTimesLayout.setVisibility(GONE);
        // The combo-times block is hidden first and shown only when comboTime is above 0.
        if (userInfo.comboTime > 0) {
            mGiftComboTimesLayout.setVisibility(VISIBLE);
            mGiftComboTimesTv.setText(String.valueOf(userInfo.comboTime));
        }
        startScaleAnimate(userInfo, animate);
    }

    private void startScaleAnimate(ImExtUserInfo userInfo, boolean animate) {
        // Recorded before the animation starts, so that playNextCombo can remove exactly this
        // entry from the queue when it ends.
        mCurDisUserInfo = userInfo;
        mGiftComboTimesTv.clearAnimation();
        // Both animators scale from 1 to 1, so the set works as a 100 ms pause before the next
        // entry, plus a 300 ms start delay when animate is false.
        ObjectAnimator scaleTxAnim = ObjectAnimator.ofFloat(mGiftComboTimesTv, "scaleX", 1.00f, 1.00f);
        ObjectAnimator scaleTyAnim = ObjectAnimator.ofFloat(mGiftComboTimesTv, "scaleY", 1.00f, 1.00f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.play(scaleTxAnim).with(scaleTyAnim);
        if (!animate) {
            animatorSet.setStartDelay(300);
        }
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playNextCombo();
            }
        });
        animatorSet.start();
    }

    private void playNextCombo() {
        checkCache();
        if (!CommonUtil.isEmpty(mDisplayUserInfoCache)) {
            // remove(Object) drops the first equal element and the next entry is always the head,
            // so entries play in insertion order.
            mDisplayUserInfoCache.remove(mCurDisUserInfo);
            if (!CommonUtil.isEmpty(mDisplayUserInfoCache)) {
                ImExtUserInfo userInfo = mDisplayUserInfoCache.get(0);
                // A null head ends the chain here without notifying the listener.
                if (userInfo != null) {
                    setGiftContent(userInfo, true);
                }
            } else {
                if (mOnComboEndListener != null) {
                    if (mCurDisUserInfo == null) {
                        // With no current entry the delay falls back to 1500 ms; otherwise the
                        // entry's lastDuration is passed.
                        mOnComboEndListener.onComboEnd(this, 1500);
                    } else {
                        mOnComboEndListener.onComboEnd(this, mCurDisUserInfo.lastDuration);
                    }
                } else {
                    // With no listener set, the banner hides itself at once.
                    this.setVisibility(INVISIBLE);
                }
            }
        } else {
            if (mOnComboEndListener != null) {
                if (mCurDisUserInfo == null) {
                    mOnComboEndListener.onComboEnd(this, 1500);//默认为1500ms
                } else {
                    mOnComboEndListener.onComboEnd(this, mCurDisUserInfo.lastDuration);
                }
            } else {
                this.setVisibility(INVISIBLE);
            }
        }
    }

    private OnComboEndListener mOnComboEndListener;

    /**
     * Receives the banner and how many milliseconds to wait before ending it. When a listener is
     * set, the banner does not hide itself.
     */
    public interface OnComboEndListener {
        void onComboEnd(LiveGiftComboSingleView comboSingleView, long endAfterMillis);
    }
}
