/*
 * Shows an on-screen field of collectable reward tokens, fetched from the server, and sends the
 * ones the user taps back to the server in batches. A fetch stores the response in mContent and
 * calls setViewInfo, which shows either an empty placeholder or up to twelve tokens placed at
 * random in a 4 by 3 grid. Tapping a ready token plays a sound, adds its amount to the shown total
 * and queues its id in diamondIds. The collect task later sends the queued ids and redraws from
 * its response. A weakly held handler drives the periodic refresh, the delayed collect and the
 * one-time sound setup, and drops all pending messages once the activity is finishing.
 */
package com.jx.android.elephant.ui.extendview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.account.BindSnsListener;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.BindSnsContent;
import com.jx.android.elephant.content.FireDiamondContent;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.FbWalletActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.animation.SimpleAnimatorListener;
import com.jx.android.elephant.utils.DateHelper;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.RequestError;

/**
 * The context passed to every constructor is cast to BaseActivity, so the view can only be
 * inflated inside such an activity.
 */
public class FireBullProductionView extends LinearLayout implements View.OnClickListener {
    /**
     * Message codes for MyHandler: collect the queued ids, re-fetch the token list, and build the
     * sound pool.
     */
    private static final int TYPE_COLLECT_DIAMOND = 1000;
    private static final int TYPE_REFRESH_DIAMOND = 1001;
    private static final int TYPE_PREPARE_SOUND = 1002;
    private BaseActivity mActivity;
    private RelativeLayout mContentRLyout;
    private ImageView mEmptyDiamondIv;
    //火象积分数
    private TextView mDiamondCountTv;
    //火钻奖励提示语
    private TextView mDiamondTipTv;
    /**
     * Pool of free grid cells 0 to 11, refilled and then drawn from at random on each rebuild.
     */
    private List<Integer> location = new ArrayList<>();
    /**
     * Cells picked for the current rewards; entry i is the cell for reward i.
     */
    private List<Integer> viewLocation = new ArrayList<>();
    /**
     * Token views still on screen. A view leaves this list as soon as it is tapped, so an empty
     * list means nothing is left to collect.
     */
    private List<View> diamondViews = new ArrayList<>();
    //保存未收金币
    private List<String> diamondIds = new ArrayList<>();
    /**
     * Bobbing animators for the views in diamondViews, rebuilt together with them.
     */
    private List<ObjectAnimator> animatorList = new ArrayList<>();
    //火钻总数
    private double mDiamondCount;
    /**
     * Scratch values used to add a token amount to the total with decimal arithmetic.
     */
    BigDecimal data1;
    BigDecimal data2;
    /**
     * Height of the token area, 70% of the screen, fixed in init and reused to lay out the grid.
     */
    private int viewHeight;
    private Handler mHandler;
    //获取火钻刷新间隔 默认为1h
    private long mRefreshTime = 1 * 60 * 60 * 1000;
    private SoundPool mSounPool;
    private int soundId;
    private int streamId;
    //空view的动画效果
    private ObjectAnimator emptyAnimator;
    //当前animator是否显示
    private boolean isShown = true;
    private TextView mStrategyTv;
    private FireDiamondContent mContent;

    public FireBullProductionView(Context context) {
        super(context);
        mActivity = (BaseActivity) context;
        init();
    }

    public FireBullProductionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mActivity = (BaseActivity) context;
        init();
    }

    public FireBullProductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (BaseActivity) context;
        init();
    }

    private void init() {
        // The handler must exist before anything below posts to it.
        mHandler = new MyHandler(this);
        LayoutInflater.from(mActivity).inflate(R.layout.include_product_fire_bull, this);
        mContentRLyout = (RelativeLayout) findViewById(R.id.rl_content);
        mEmptyDiamondIv = (ImageView) findViewById(R.id.iv_empty_diamond);
        mDiamondCountTv = (TextView) findViewById(R.id.tv_bull_diamond_count);
        mStrategyTv = (TextView) findViewById(R.id.tv_strategy);
        mDiamondTipTv = (TextView) findViewById(R.id.tv_diamond_tip);
        //计算区域高度占屏幕比为0.7
        viewHeight = (int) (ScreenUtil.getScreenHeight(mActivity) * 0.7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        mContentRLyout.setLayoutParams(params);
        mStrategyTv.setOnClickListener(this);
        mDiamondCountTv.setOnClickListener(this);
        // Sound setup is posted rather than called, so it runs on a later pass of the message loop
        // instead of inside the constructor.
        mHandler.sendEmptyMessage(TYPE_PREPARE_SOUND);
    }

    /**
     * 加载空火钻图片
     */
    private void showEmptyDiamondView() {
        // Any pending refresh is dropped before one is queued, so only one refresh stays
        // scheduled. Failed fetches and collects also come through here, so the list is retried
        // after mRefreshTime.
        mHandler.removeMessages(TYPE_REFRESH_DIAMOND);
        mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_DIAMOND, mRefreshTime);
        // The placeholder shows only when no token views remain. With tokens on screen, only the
        // refresh is rescheduled.
        if (CommonUtil.isEmpty(diamondViews)) {
            mEmptyDiamondIv.setVisibility(VISIBLE);
            mDiamondTipTv.setVisibility(VISIBLE);
            mEmptyDiamondIv.setImageResource(R.mipmap.ic_empty_diamond);
            String tip = (mContent != null && StringUtil.isNotNull(mContent.tip)) ?
                    mContent.tip : mActivity.getString(R.string.s_default_diamond_tip);
            mDiamondTipTv.setText(tip);
            // The bobbing placeholder animator is built once and reused. Later calls rely on
            // startAnimator to restart it.
            if (emptyAnimator == null) {
                emptyAnimator = ObjectAnimator.ofFloat(mEmptyDiamondIv, "translationY", 0, 15);
                emptyAnimator.setInterpolator(new LinearInterpolator());//匀速线性插值器
                emptyAnimator.setRepeatMode(ValueAnimator.REVERSE);//倒序，先下降后上升
                emptyAnimator.setDuration(1000);
                emptyAnimator.setRepeatCount(ValueAnimator.INFINITE);
                if (isShown) {
                    emptyAnimator.start();
                }
            }
        }
    }

    /**
     * 准备音频
     */
    private void prepareSound() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Both branches allow a single stream, so a new collect sound cuts off the previous
            // one.
            mSounPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            mSounPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);// 第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音的品质
        }
        // load(): 第3个参数为优先极，这个参数不起作用，可传入任意值
        soundId = mSounPool.load(mActivity, R.raw.diamond, 1);
    }

    /**
     * 请求火钻信息
     */
    public void getDiamondList() {
        // A new task is made for each request. It holds this view only weakly, so a pending
        // response does not keep the view alive.
        LoadDiamondTask task = new LoadDiamondTask(this);
        task.start(FireDiamondContent.class);
    }

    /**
     * 收集火钻
     */
    private void collectDiamond() {
        // Nothing is sent when no ids are queued, for example when a delayed collect fires after
        // an earlier batch already took every id.
        if (!CommonUtil.isEmpty(diamondIds)) {
            CollectDiamondTask task = new CollectDiamondTask(this);
            task.start(1, FireDiamondContent.class);
        }
    }

    /**
     * 根据火钻信息刷新界面
     */
    private void setViewInfo() {
        // Each successful update restarts the refresh countdown with the interval the server last
        // gave.
        mHandler.removeMessages(TYPE_REFRESH_DIAMOND);
        mHandler.sendEmptyMessageDelayed(TYPE_REFRESH_DIAMOND, mRefreshTime);
        if (mContent != null) {
            mDiamondCountTv.setText(String.format(mActivity.getString(R.string.s_fb_count_format),
                    mContent.balance));
            // The local running total restarts from the server balance, dropping any sums added by
            // taps before this update.
            mDiamondCount = mContent.balance;
            if (mContent.rewards == null || mContent.rewards.size() == 0) {
                showEmptyDiamondView();
            } else {
                mEmptyDiamondIv.setVisibility(GONE);
                mDiamondTipTv.setVisibility(GONE);
                // Views are rebuilt when the reward count differs from the visible count or a
                // countdown diamond is shown; other same-size updates keep the old views and positions.
                if (mContent.rewards.size() != diamondViews.size() || hasCountdownDiamond()) {
                    setDiamondView();
                }
            }
        }
    }

    /**
     * Only collectable tokens get a tag in setView, so a view with an untagged text holds a
     * countdown. Countdown labels are fixed when built, so such views are always rebuilt to show
     * current times.
     */
    private boolean hasCountdownDiamond() {
        for (View view : diamondViews) {
            if (view.findViewById(R.id.tv_diamond_text).getTag() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载剩下火钻
     */
    private void setDiamondView() {
        // Old token views are removed from the layout before new ones are placed, so a rebuild
        // never stacks duplicates.
        location.clear();
        viewLocation.clear();
        if (diamondViews.size() > 0) {
            for (View view : diamondViews) {
                mContentRLyout.removeView(view);
            }
            diamondViews.clear();
        }
        for (int i = 0; i < 12; i++) {
            location.add(i);
        }
        //获取显示区域
        int areaHeight = viewHeight - ScreenUtil.dip2px(mActivity, 45) - ScreenUtil.dip2px(mActivity, 110);
        int screenWidth = ScreenUtil.getScreenWidth(mActivity);
        //展示宫格 横向4格 纵向3格
        int verticalPart = areaHeight / 3;
        int horizontalPart = screenWidth / 4;
        //图片固定宽高
        int viewWidth = Math.min(ScreenUtil.dip2px(mActivity, 80), horizontalPart);
        // This local viewHeight is the token height and hides the field of the same name for the
        // rest of the method.
        int viewHeight = Math.min(ScreenUtil.dip2px(mActivity, 90), verticalPart);

        int size = mContent.rewards.size();
        // Each pass removes one random cell, so cells never repeat. Once all twelve are taken,
        // further rewards get no cell and are not drawn.
        for (int i = 0; i < size; i++) {
            if (location.size() > 0) {
                Collections.shuffle(location);
                viewLocation.add(location.remove(0));
            }
        }

        int viewLocationSize = viewLocation.size();
        int x, y;
        double amount;
        for (int i = 0; i < viewLocationSize; i++) {
            amount = mContent.rewards.get(i).amount;
            // Cell numbers run row by row, four to a row. Here x becomes the row and y the column.
            // For example, cell 6 is row 1, column 2.
            x = viewLocation.get(i) / 4;
            y = viewLocation.get(i) % 4;
            // Row to top margin, plus random jitter within the cell's spare height. For example,
            // row 1 gives verticalPart + 110dp + jitter.
            x = x * verticalPart + ScreenUtil.dip2px(mActivity, 110) + (int) (Math
                    .random() * (verticalPart - viewHeight));
            // Column to left margin, starting 15dp from the edge, plus random jitter within the
            // cell's spare width.
            y = y * horizontalPart + ScreenUtil.dip2px(mActivity, 15) + (int) (Math
                    .random() * (horizontalPart - viewWidth));
            int resId = 0;
            // Token images cycle small, big, mid by reward index, so neighbouring rewards look
            // different whatever their amounts.
            switch (i % 3) {
                case 0:
                    resId = R.mipmap.ic_red_fire_diamond_small;
                    break;
                case 1:
                    resId = R.mipmap.ic_red_fire_diamond_big;
                    break;
                case 2:
                    resId = R.mipmap.ic_red_fire_diamond_mid;
                    break;
                default:
                    break;
            }
            setView(resId, mContent.rewards.get(i).remainSeconds, mContent.rewards.get(i).id, amount,
                    viewWidth, viewHeight, y, x);
        }
        // Animators are attached only after every view has been added, since showDiamondView
        // builds one for each view in diamondViews.
        showDiamondView();
        if (isShown) {
            startAnimator();
        }
    }

    private void setView(int resId, int remainSeconds, String txId, double amount, int viewWidth, int viewHeight, int
            left, int top) {
        final View diamondConView = LayoutInflater.from(mActivity).inflate(R.layout.diamond_production_view, null);
        diamondConView.setBackgroundResource(resId);
        TextView diamondCountTv = (TextView) diamondConView.findViewById(R.id.tv_diamond_text);
        // A reward with no time left is collectable. Its id goes into the text view's tag, which
        // hasCountdownDiamond reads. Otherwise the view only shows the remaining time and has no
        // click handler.
        if (remainSeconds <= 0) {
            diamondCountTv.setTag(txId);
            diamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(amount));
            diamondConView.setOnClickListener(v -> {
                // While the content carries a non-empty source, a tap asks the user to bind an
                // account and collects nothing.
                if (mContent != null && StringUtil.isNotNull(mContent.source)) {
                    showBindSNSDialog(mContent.source);
                } else {
                    performDiamondClick(diamondConView, txId, amount);
                }
            });
        } else {
            diamondCountTv.setText("剩余" + DateHelper.generateTwoTime(remainSeconds));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        params.setMargins(left, top, 0, 0);
        diamondConView.setLayoutParams(params);
        mContentRLyout.addView(diamondConView);
        diamondViews.add(diamondConView);
    }

    /**
     * 点击收集火钻动画
     */
    private void performDiamondClick(final View diamondView, String tag, double amount) {
        playCollectSound();
        // Disabling the view stops a second tap from queuing the same id again during the fly-away
        // animation.
        diamondView.setEnabled(false);
        diamondViews.remove(diamondView);
        diamondIds.add(tag);
        // BigDecimal addition avoids double rounding drift. For example, 0.1 plus 0.2 gives 0.3
        // here rather than 0.30000000000000004.
        data1 = BigDecimal.valueOf(mDiamondCount);
        data2 = BigDecimal.valueOf(amount);
        mDiamondCount = data1.add(data2).doubleValue();
        mDiamondCountTv.setText(String.format(mActivity.getString(R.string.s_fb_count_format),
                mDiamondCount));
        // Moving up by the view's bottom edge carries it past the top of its parent before it is
        // removed.
        ObjectAnimator amt = ObjectAnimator.ofFloat(diamondView, "translationY", 0, -diamondView.getBottom());
        amt.setInterpolator(new AccelerateInterpolator()); //加速插值器
        amt.setDuration(500);
        amt.start();
        amt.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContentRLyout.removeView(diamondView);
                // After the last token the collect is sent at once. Otherwise each tap pushes the
                // send back 2 seconds, so quick taps go out in one batch.
                if (diamondViews.size() == 0) {
                    mHandler.sendEmptyMessage(TYPE_COLLECT_DIAMOND);
                } else {
                    mHandler.removeMessages(TYPE_COLLECT_DIAMOND);
                    mHandler.sendEmptyMessageDelayed(TYPE_COLLECT_DIAMOND, 2000);
                }
            }
        });
    }

    private void showDiamondView() {
        // Ends and discards the previous animators before building new ones for the current views.
        endAnimator();
        for (View view : diamondViews) {
            // Each token bobs 15 pixels down and back. The infinite repeat count is set in
            // startAnimator, not here.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 15);
            animator.setInterpolator(new LinearInterpolator());//匀速线性插值器
            animator.setRepeatMode(ValueAnimator.REVERSE);//倒序，先下降后上升
            animator.setDuration(1000);
            animatorList.add(animator);
            if (isShown) {
                startAnimator();
            }
        }
    }

    public void startAnimator() {
        isShown = true;
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null) {
                    // The repeat count is set again on every start because pauseAnimator and
                    // endAnimator set it to zero.
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.start();
                }
            }
        }
        // The placeholder animation resumes only while the placeholder is visible, so hidden
        // placeholders stay still.
        if (mEmptyDiamondIv != null && mEmptyDiamondIv.getVisibility() == VISIBLE && emptyAnimator != null) {
            emptyAnimator.setRepeatCount(ValueAnimator.INFINITE);
            emptyAnimator.start();
        }
    }

    public void pauseAnimator() {
        isShown = false;
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null && animator.isRunning()) {
                    // Setting the repeat count to zero before end() makes the animator finish
                    // instead of looping.
                    animator.setRepeatCount(0);
                    animator.end();
                }
            }
        }
        if (mEmptyDiamondIv != null && emptyAnimator != null) {
            emptyAnimator.setRepeatCount(0);
            emptyAnimator.end();
        }
    }

    /**
     * Unlike pauseAnimator, this leaves isShown and the placeholder animation alone and empties
     * animatorList.
     */
    public void endAnimator() {
        if (!CommonUtil.isEmpty(animatorList)) {
            for (ObjectAnimator animator : animatorList) {
                if (animator != null && animator.isRunning()) {
                    animator.setRepeatCount(0);
                    animator.end();
                }
            }
            animatorList.clear();
        }
    }

    private void playCollectSound() {
        try {
            if (mSounPool != null) {
                // The previous collect sound is stopped before the new one plays, so rapid taps
                // restart the sound rather than overlap it.
                mSounPool.stop(streamId);
                streamId = mSounPool.play(soundId, 1, 1, 0, 0, 1);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void releaseSound() {
        if (mSounPool != null) {
            mSounPool.release();
        }
    }

    @Override
    public void onClick(View v) {
        // The strategy link opens a web page, and the count label opens the wallet screen.
        if (v == mStrategyTv) {
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().TASK_GUIDE_FIRE;
            msg.title = mActivity.getString(R.string.task_strategy);
            msg.refer = "ptips";
            msg.source = mActivity.getRefer();
            CommonWebviewActivity.invoke(mActivity, msg);
        } else if (v == mDiamondCountTv) {
            FbWalletActivity.invoke(mActivity);
        }
    }

    private static class LoadDiamondTask extends GsonRequestWrapper<FireDiamondContent> {

        private WeakReference<FireBullProductionView> mOwner;

        private LoadDiamondTask(FireBullProductionView owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(),
                    WaquAPI.getInstance().GET_FIRE_DIAMOND_LIST_URL);
        }

        @Override
        protected void onAuthFailure(int errCode) {
            FireBullProductionView owner = mOwner.get();
            // Responses that arrive after the view is collected or its activity is finishing are
            // dropped, so no UI is touched.
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            // On failure the empty state shows only if no tokens are on screen, and the refresh is
            // queued again.
            owner.showEmptyDiamondView();
        }

        @Override
        protected void onError(int errCode, RequestError error) {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            owner.showEmptyDiamondView();
        }

        @Override
        protected void onSuccess(FireDiamondContent content) {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            if (content == null) {
                owner.showEmptyDiamondView();
            } else {
                owner.mContent = content;
                // The server interval is in seconds. For example, 300 becomes 300000 ms. A value
                // of zero or less keeps the current interval, which starts at one hour.
                owner.mRefreshTime = owner.mContent.nextProduceInterval > 0 ? owner.mContent
                        .nextProduceInterval * 1000 : owner.mRefreshTime;

                owner.setViewInfo();
            }
        }
    }

    private static class CollectDiamondTask extends GsonRequestWrapper<FireDiamondContent> {

        private WeakReference<FireBullProductionView> mOwner;

        private CollectDiamondTask(FireBullProductionView owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().COLLECT_FIRE_DIAMOND_URL;
        }

        @Override
        protected int getTimeOutMs() {
            // Collect requests time out after 5 seconds.
            return 5000;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                // With no owner, no parameters are built and the queued ids stay untouched.
                return null;
            }
            //txid
            StringBuilder txIdStrBuilder = new StringBuilder();
            int txIdCount = owner.diamondIds.size();
            // Ids are joined with commas. For example, ["a","b","c"] becomes "a,b,c".
            for (int i = 0; i < txIdCount; i++) {
                String id = owner.diamondIds.get(i);
                txIdStrBuilder.append(id);
                if (i != txIdCount - 1) {
                    txIdStrBuilder.append(",");
                }
            }
            // The queue is emptied once the ids are copied, so ids tapped during the request go
            // out in the next batch.
            owner.diamondIds.clear();
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("txid", txIdStrBuilder.toString());
            return params;
        }

        @Override
        protected void onAuthFailure(int errCode) {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            // After a failed collect the view redraws from the last fetched content. Tapped views
            // are already gone from diamondViews, so the size check usually differs and those
            // rewards are drawn again.
            owner.showEmptyDiamondView();
            owner.setViewInfo();
        }

        @Override
        protected void onError(int errCode, RequestError error) {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            owner.showEmptyDiamondView();
            owner.setViewInfo();
        }

        @Override
        protected void onSuccess(FireDiamondContent content) {
            FireBullProductionView owner = mOwner.get();
            if (owner == null || owner.mActivity == null || owner.mActivity.isFinishing()) {
                return;
            }
            if (content == null) {
                owner.showEmptyDiamondView();
            } else {
                owner.mContent = content;
                owner.mRefreshTime = owner.mContent.nextProduceInterval > 0 ? owner.mContent
                        .nextProduceInterval * 1000 : owner.mRefreshTime;

                owner.setViewInfo();
                // Source codes "02" and "04" ask the user to bind an account right after a
                // collect. Other codes only block further taps through setView.
                if (StringUtil.isNotNull(content.source) && ("02".equals(content.source) || "04".equals(content.source))) {
                    owner.showBindSNSDialog(content.source);
                }
            }
        }
    }

    /**
     * 绑定三方账号弹层
     */
    private void showBindSNSDialog(String source) {
        // "02" picks one bind message, and every other source gets the other message.
        String tip = "02".equals(source) ? mActivity.getString(R.string.diamond_collect_bind_wx) : mActivity.getString
                (R.string.diamond_collect_bind_ali);
        UIUtils.INSTANCE.showYesNoDialog(mActivity, tip, mActivity.getString(R.string.app_bind_action), view ->
                mActivity.bindThirdSNS(mContent.source, new BindSnsListener() {

                    @Override
                    public void onBindSuccess(String source, BindSnsContent content) {
                        // Clearing the source after a successful bind lets later taps collect
                        // again instead of reopening this dialog.
                        mContent.source = null;
                    }

                    @Override
                    public void onBindFail(String reason, String errMsg) {

                    }
                }));
    }

    private static class MyHandler extends WeakHandler<FireBullProductionView> {

        private MyHandler(FireBullProductionView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FireBullProductionView owner = getOwner();
            // Once the activity is finishing, every pending message is removed, which stops the
            // refresh loop for good.
            if (owner == null || owner.getContext() == null || ((Activity) owner.getContext()).isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (msg.what == TYPE_COLLECT_DIAMOND) {
                owner.collectDiamond();
            } else if (msg.what == TYPE_REFRESH_DIAMOND) {
                owner.getDiamondList();
            } else if (msg.what == TYPE_PREPARE_SOUND) {
                owner.prepareSound();
            }
        }
    }
}
