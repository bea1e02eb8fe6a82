/*
 * Queues incoming gift events and shows them on two stacked combo cards, top and bottom, so at
 * most two are on screen at once. showComboView merges an event into a visible card when it
 * continues that card's combo sequence; otherwise it adds the event to a synchronized waiting
 * list. A SHOW_GIFT_VIEW message on GiftShowHandler then moves the head of the list onto a free
 * card, trying the bottom card first, and pulls in queued events from the same sequence. When a
 * card reports that its combo ended, a delayed hide message slides the card out after lastDuration
 * and posts another show pass. Card visibility serves as the occupancy flag: INVISIBLE means the
 * slot is free.
 */
package com.jx.android.elephant.live.txy.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Title: 礼物连击试图<br/>
 * ===================================<br/>
 * Description:最多同时展示两个连击<br/>
 * ===================================<br/>
 */
public class LiveGiftComboView extends LinearLayout
        implements LiveGiftComboSingleView.OnComboEndListener
{
    /**
     * Message codes handled by GiftShowHandler; the two hide codes are kept separate so each
     * card's pending hide can be cancelled on its own.
     */
    public static final int SHOW_GIFT_VIEW	            = 1;  //展示礼物
    public static final int HIDE_TOP_COMBO_VIEW         = 2;  //隐藏上方连击
    public static final int HIDE_BOTTOM_COMBO_VIEW      = 3;

    private LiveGiftComboSingleView mTopComboView;
    private LiveGiftComboSingleView mBottomComboView;
    private Animation mSlideOutTopAnimate;
    /**
     * Waiting gifts; the list is synchronized, and it is sorted by descending priority only when
     * both cards are busy.
     */
    private List<ImExtUserInfo>     mWaCoinAnimateCache;
    private GiftShowHandler         mHandler;

    public LiveGiftComboView(Context context) {
        super(context);
        init();
    }

    public LiveGiftComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftComboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Marking each card as top or bottom lets onComboEnd choose which hide message to schedule;
     * both cards report their combo end back to this view.
     */
    private void init(){
        inflate(getContext(), R.layout.include_live_gift_combo_view, this);
        mTopComboView = (LiveGiftComboSingleView) findViewById(R.id.lwv_first_combo_single_view);
        mBottomComboView = (LiveGiftComboSingleView) findViewById(R.id.lwv_second_combo_single_view);
        mSlideOutTopAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mSlideOutTopAnimate.setDuration(200);
        mTopComboView.setTopComboSingleView(true);
        mBottomComboView.setTopComboSingleView(false);
        mWaCoinAnimateCache = Collections.synchronizedList(new ArrayList<ImExtUserInfo>());
        mHandler = new GiftShowHandler(this);
        mTopComboView.setOnComboEndListener(this);
        mBottomComboView.setOnComboEndListener(this);
    }


    /**
     * 展示礼物动画
     */
    public void showComboView(ImExtUserInfo userInfo) {
        if (userInfo != null) {
            // A non-positive lastDuration is replaced with 1500 before the event is queued or
            // merged into a card.
            if (userInfo.lastDuration <= 0) {
                userInfo.lastDuration = 1500;
            }
            // With both cards free, the event is queued and a single show pass is posted; removing
            // any pending SHOW message first avoids a duplicate pass.
            if (mTopComboView.getVisibility() == View.INVISIBLE && mBottomComboView.getVisibility() == View.INVISIBLE){
                mWaCoinAnimateCache.add(userInfo);
                mHandler.removeMessages(SHOW_GIFT_VIEW);
                mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
                LogUtil.d("222222222222222, 没有卡片，直接展示, comboTimes = " + userInfo.comboTime + ",seq = " + userInfo.seq);
            } else {
                LogUtil.d("222222222222222, 有卡片展示， comboTimes = " + userInfo.comboTime + ",seq = " + userInfo.seq);
                // The bottom card is checked for a matching sequence before the top card.
                ImExtUserInfo info = isSameComboDiamond(userInfo, mBottomComboView);
                if (info != null) {
                    // Only a strictly higher combo count extends the card: if the card shows
                    // comboTime 5, an incoming 4 or 5 is dropped and a 6 is appended to its
                    // display cache.
                    if (userInfo.comboTime > info.comboTime) {
                        mBottomComboView.add2DisplayCache(userInfo);
                        LogUtil.d("222222222222222, 和 bottom view 一个序列，添加其队列中");
                    } else {
                        LogUtil.d("222222222222222, 和 bottom view 一个序列，但是连击次数小，忽略");
                    }
                } else {
                    info = isSameComboDiamond(userInfo, mTopComboView);
                    if (info != null) {
                        if (userInfo.comboTime > info.comboTime) {
                            mTopComboView.add2DisplayCache(userInfo);
                            LogUtil.d("222222222222222, 和 top view 一个序列，添加其队列中");
                        } else {
                            LogUtil.d("222222222222222, 和 top view 一个序列，但是连击次数小，忽略");
                        }
                    } else {
                        LogUtil.d("222222222222222, 和两个view不是一个序列， " + mWaCoinAnimateCache.size());
                        // Exactly one card is visible, so a slot is free and the new sequence can
                        // be shown right away.
                        if (((mBottomComboView.getVisibility() == View.VISIBLE) && (mTopComboView.getVisibility() == View.INVISIBLE)) ||
                                ( (mBottomComboView.getVisibility() == View.INVISIBLE) && (mTopComboView.getVisibility() == View.VISIBLE)) )
                        {
                            mWaCoinAnimateCache.add(userInfo);
                            mHandler.removeMessages(SHOW_GIFT_VIEW);
                            mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
                            LogUtil.d("222222222222222, 用新的卡片展示");
                        } else {
                            // Both cards are busy, so the event waits and the list is re-sorted so
                            // the highest priority gift is taken next.
                            mWaCoinAnimateCache.add(userInfo);
                            Collections.sort(mWaCoinAnimateCache, comparator);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the card's displayed event when the card is visible and both events are combos from
     * the same user with the same seq; otherwise it returns null.
     */
    private ImExtUserInfo isSameComboDiamond(ImExtUserInfo userInfo, LiveGiftComboSingleView comboSingleView){
        if (comboSingleView.getVisibility() == View.INVISIBLE) {
            return null;
        }
        ImExtUserInfo info = comboSingleView.getDisplayUserInfo();
        if (info == null) {
            return null;
        }
        boolean flag = userInfo.isCombo() && info.isCombo() && userInfo.isSameUser(info.fromUser) && userInfo.seq == info.seq;
        LogUtil.d("222222222222222, 同一个序列， flag = " + flag + ", 正在展示的 seq = " + info.seq
                + ", 新的seq = " + userInfo.seq
                + "\n\r, 正在展示的 comboTimes = " + info.comboTime + ", 新的连击 comboTimes = " + userInfo.comboTime);
        return flag ? info : null;
    }


    /**
     * Removes every queued event in userInfo's sequence and hands the card a strictly rising chain
     * in list order. Example: userInfo at 3 with queued 5, 4, 7 keeps 5, drops 4 (not above 5) and
     * keeps 7, giving [5, 7]. Dropped entries are removed from the queue as well.
     */
    private void checkAllSameDiamond(ImExtUserInfo userInfo, LiveGiftComboSingleView comboSingleView){
        Iterator<ImExtUserInfo> iterator = mWaCoinAnimateCache.iterator();
        ImExtUserInfo info0;
        List<ImExtUserInfo> displayArray = new ArrayList<>();
        ImExtUserInfo preData = userInfo;
        while (iterator.hasNext()) {
            info0 = iterator.next();
            if (info0.isCombo() && info0.isSameUser(userInfo.fromUser) && info0.seq == userInfo.seq ) {
                LogUtil.d("222222222222222, 遍历队列 comboTimes = " + info0.comboTime + ", seq = " + info0.seq);
                if (preData != null && info0.comboTime <= preData.comboTime) {
                    iterator.remove();
                } else {
                    iterator.remove();
                    displayArray.add(info0);
                    preData = info0;
                }
            }
        }
        comboSingleView.setDisplayList(displayArray);
    }

    /**
     * 礼物动画
     */
    private void doGiftAnimate(final LiveGiftComboSingleView comboView, ImExtUserInfo userInfo) {
        // Slides the card in from the left by its right-edge distance over 300 ms, then makes it
        // visible and binds the event.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(comboView, "translationX", -comboView.getRight(), 0f);
        animator.setDuration(300);
        animator.start();
        comboView.setVisibility(View.VISIBLE);
        comboView.setData(userInfo);
    }



    /**
     * Replaces any pending hide for the same card, so only the latest combo end sets the hide
     * delay.
     */
    @Override
    public void onComboEnd(LiveGiftComboSingleView comboView, long lastDuration) {
        if (comboView.isTopComboSingleView()) {
            mHandler.removeMessages(HIDE_TOP_COMBO_VIEW);
            mHandler.sendEmptyMessageDelayed(HIDE_TOP_COMBO_VIEW, lastDuration);
            return;
        }
        mHandler.removeMessages(HIDE_BOTTOM_COMBO_VIEW);
        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_COMBO_VIEW, lastDuration);
    }


    /**
     * A card that still has events waiting stays on screen. Otherwise it is marked INVISIBLE
     * before the slide-out plays, which frees the slot at once, and a show pass is posted to fill
     * it.
     */
    private void hideComboSingleView(LiveGiftComboSingleView comboSingleView){
        if (!comboSingleView.hasWaitDisplayDiamond()) {
            comboSingleView.clearAnimation();
            comboSingleView.setVisibility(View.INVISIBLE);
            comboSingleView.startAnimation(mSlideOutTopAnimate);
            comboSingleView.clearCache();
            mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
        }
    }


    /**
     *         礼物的排序
     */
    private Comparator<ImExtUserInfo> comparator = (lhs,
            rhs) -> rhs.priority - lhs.priority;

    /**
     * Holds the view through WeakHandler and ignores messages once the owner is gone or its
     * activity is finishing; the view's context must be a BaseActivity for the cast.
     */
    private static class GiftShowHandler extends WeakHandler<LiveGiftComboView> {

        private GiftShowHandler(LiveGiftComboView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveGiftComboView view = getOwner();
            if (view == null || ((BaseActivity) view.getContext()).isFinishing()){
                return;
            }
            switch (msg.what) {
                case SHOW_GIFT_VIEW: {
                    if (view.mWaCoinAnimateCache.size() > 0) {//有打赏
                        LiveGiftComboSingleView saveComboView;
                        // The bottom card is used if it is free, otherwise the top card; the
                        // chosen card's pending hide is cancelled because the card is being
                        // reused.
                        if (view.mBottomComboView.getVisibility() == View.INVISIBLE) {
                            saveComboView = view.mBottomComboView;
                            removeMessages(HIDE_BOTTOM_COMBO_VIEW);
                        } else {
                            saveComboView = view.mTopComboView;
                            removeMessages(HIDE_TOP_COMBO_VIEW);
                        }
                        ImExtUserInfo userInfo = view.mWaCoinAnimateCache.get(0);
                        view.mWaCoinAnimateCache.remove(userInfo);
                        // Sequence merging runs only for combo gifts and only when other events
                        // are still queued.
                        if (userInfo.isCombo() && !CommonUtil.isEmpty(view.mWaCoinAnimateCache)) {
                            view.checkAllSameDiamond(userInfo, saveComboView);
                        }//如果是连发礼物,检测同一序列的礼物
                        view.doGiftAnimate(saveComboView, userInfo);
                        // After the bottom card is filled, another pass is posted if gifts remain
                        // and the top card is still free.
                        if (!view.mWaCoinAnimateCache.isEmpty() && view.mTopComboView.getVisibility() == View.INVISIBLE) {
                            sendEmptyMessage(SHOW_GIFT_VIEW);
                        }
                    }
                    break;
                }
                case HIDE_TOP_COMBO_VIEW: {
                    view.hideComboSingleView(view.mTopComboView);
                    break;
                }
                case HIDE_BOTTOM_COMBO_VIEW: {
                    view.hideComboSingleView(view.mBottomComboView);
                    break;
                }
            }
        }
    }
}
