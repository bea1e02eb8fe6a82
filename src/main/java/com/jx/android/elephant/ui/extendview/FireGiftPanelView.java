/*
 * Slides a bottom panel of gifts into a given container for one video and lets the user pick a
 * gift and spend tickets to send it to the video's publisher. Showing the panel starts
 * LoadDataTask, which fills the horizontal list, the balance and the title. Donating deducts the
 * price locally before DonateGiftTask posts, and a failed request refunds it. A success plays an
 * SVGA animation through GiftSVGAParser. The shared isFreezen flag blocks a second donation until
 * that animation's delay ends or the donation fails, and a pay-success event refreshes the balance
 * text.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.GiftContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.live.view.LiveCritTipView;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.model.DividendInfo;
import com.jx.android.elephant.model.Gift;
import com.jx.android.elephant.ui.PayActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.jx.android.elephant.ui.animation.SimpleAnimationListener;
import com.jx.android.elephant.ui.dialog.CustomDialog;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.UIUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.net.URL;

import android.support.annotation.NonNull;
import unnamed.RequestError;

public class FireGiftPanelView extends RelativeLayout implements
        View.OnClickListener, EventHandler.OnEventChangeListener,AbsRecCardAdapter
        .OnItemClickListener<Gift>, LoadStatusView.OnLoadErrorListener {
    /**
     * Asset file name used when a gift has no resource URL and when parsing a gift's own animation
     * fails.
     */
    private static final String DEFAULT_SVGA = "np_default.svga";
    /**
     * Field initializers run after the super constructor and before the constructor body, so this
     * is set before initView uses it; the hosting context must be a BaseActivity or the cast
     * throws ClassCastException.
     */
    private BaseActivity mActivity = (BaseActivity) getContext();
    private CoinVideo mCurVideo;
    private Gift mCurGift;
    /**
     * True from the moment a donation is sent until it fails or its animation delay runs out;
     * donateGift refuses new donations while it is set.
     */
    private boolean isFreezen;
    private Animation mInAnimate;
    private Animation mOutAnimate;
    private CommonDialog mAlertDialog;
    private CustomDialog mRechargeDialog;
    private TextView mPanelTitleTv;
    private TextView mFireBalanceTv;
    private TextView mRechargeTv;
    private TextView mGiftDonateTv;
    private SVGAImageView mSvgaAnimView;
    private LiveCritTipView mCritTipView;
    private LoadStatusView mStatusView;
    private SVGAParser mSVGAParser;

    private SimpleRecAdapter mAdapter;
    /**
     * The session user captured in initView; its ticketCount is the balance shown and is changed
     * in place by donations, refunds and server replies.
     */
    private UserInfo mUserInfo;


    public FireGiftPanelView(Context context) {
        super(context);
        initView();
    }

    public FireGiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FireGiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The event listener is registered only while the panel is attached, so pay-success events
     * update the balance only while it is on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandler.INSTANCE.unRegist(this);
    }

    /**
     * The content layout also routes its clicks here but matches no branch, so taps inside the
     * panel are consumed and only taps on the surrounding area reach the dismiss branch.
     */
    @Override
    public void onClick(View v) {
        if (v == mRechargeTv) {
            PayActivity.invoke(mActivity);
        } else if (v == mGiftDonateTv) {
            donateGift();
        } else if (v == this) {
            dismiss();
        }
    }

    /**
     * Means "attached to a parent", not the View visibility flag; GiftSVGAParser uses it to drop
     * work that finishes after the panel is removed.
     */
    public boolean isVisible() {
        return getParent() != null;
    }

    /**
     * Inflates the layout into this view, sets up the gift list as a horizontal RecyclerView with
     * a divider, and routes clicks and status-view retries back to this class.
     */
    private void initView() {
        inflate(mActivity, R.layout.include_fire_gift_panel_view, this);
        mCritTipView = (LiveCritTipView) findViewById(R.id.view_crit);
        mPanelTitleTv = (TextView) findViewById(R.id.tv_gift_panel_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_gift_list);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity,
                DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(mActivity.getResources().getDrawable(R.drawable.bg_divider_horizontal_tran_3));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(manager);

        mAdapter = new SimpleRecAdapter(mActivity, 11, mActivity.getRefer());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        mFireBalanceTv = (TextView) findViewById(R.id.tv_fire_ticket_balance);
        mRechargeTv = (TextView) findViewById(R.id.tv_recharge);
        mGiftDonateTv = (TextView) findViewById(R.id.tv_donate_gift);
        mSvgaAnimView = (SVGAImageView) findViewById(R.id.svga_anim);
        setOnClickListener(this);
        findViewById(R.id.llayout_panel_content).setOnClickListener(this);
        mRechargeTv.setOnClickListener(this);
        mGiftDonateTv.setOnClickListener(this);
        mStatusView.setLoadingBgResource(R.color.bg_main);
        mStatusView.setLoadErrorListener(this);
        // The user info is read once here; later balance changes are written to this same object.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    /**
     * Removing the view from any previous parent first is required, because ViewGroup.addView
     * throws if the child already has a parent. The in-animation is loaded once and reused, and
     * the gift list is reloaded on every show.
     */
    public void showGiftView(ViewGroup viewGroup, CoinVideo coinVideo) {
        mCurVideo = coinVideo;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        mCritTipView.showCritTip(false);
        if (mInAnimate == null) {
            mInAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        }

        viewGroup.addView(this);
        startAnimation(mInAnimate);
        new LoadDataTask(this).start(GiftContent.class);
    }

    /**
     * Does nothing when the panel is not attached. Otherwise it hides the crit tip, stops any
     * running gift animation and plays the slide-out animation; the listener added when that
     * animation is first loaded removes the panel once it ends.
     */
    public void dismiss() {
        if (getParent() != null) {
            mCritTipView.showCritTip(false);
            if (mSvgaAnimView != null) {
                mSvgaAnimView.stopAnimation(true);
            }

            if (mOutAnimate == null) {
                mOutAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
                mOutAnimate.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ViewGroup) getParent()).removeView(FireGiftPanelView.this);
                    }
                });
            }
            ((ViewGroup) getParent()).startAnimation(mOutAnimate);
        }
    }

    /**
     * Tapping the selected item clears the selection; tapping another selects it. For example,
     * with position 2 selected, tapping 2 sets position -1 and mCurGift to null, and tapping 1
     * instead selects position 1 and its gift.
     */
    @Override
    public void onItemClick(Gift gift, int pos) {
        if (pos == mAdapter.getSelectPos()) {
            mCurGift = null;
            mAdapter.setSelectPos(-1);
        } else {
            mCurGift = gift;
            mAdapter.setSelectPos(pos);
        }
        mAdapter.notifyAllChanged();
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_PAY_SUCCESS()) {
            // Only redraws from mUserInfo.ticketCount; the amount itself is not changed here.
            mFireBalanceTv.setText(String.format(mActivity.getString(R.string.gift_balance), mUserInfo.ticketCount));
        }
    }

    /**
     * The parser is created lazily and reused. A running animation is stopped first so a new
     * donation restarts it instead of overlapping it.
     */
    private void showGiftAnim(String giftUrl, int delayTime) {
        if (mSVGAParser == null) {
            mSVGAParser = new SVGAParser(mActivity);
        }
        if (mSvgaAnimView.isAnimating()) {
            mSvgaAnimView.stopAnimation(true);
        }
        if (TextUtils.isEmpty(giftUrl)) {
            giftUrl = DEFAULT_SVGA;
        }
        parseSvga(giftUrl, delayTime);
    }

    /**
     * URLs starting with "http" are parsed from the network; any other value is read as an asset
     * path. Exceptions such as a bad URL or a missing asset are only logged, and then the
     * completion callback is not invoked.
     */
    private void parseSvga(String url, int delaySeconds) {
        try {
            GiftSVGAParser svgaParser = new GiftSVGAParser(this, delaySeconds);
            if (url.startsWith("http")) {
                mSVGAParser.parse(new URL(url), svgaParser);
            } else {
                mSVGAParser.parse(mActivity.getAssets().open(url), url, svgaParser);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Both retry callbacks from the status view simply repeat the gift list request.
     */
    @Override
    public void onError() {
        new LoadDataTask(this).start(GiftContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(this).start(GiftContent.class);
    }

    /**
     * With account info, the server's dividendCount replaces the local balance and its tip becomes
     * the title; without it only the default title is set, and the balance is left as it was.
     */
    private void updateGiftPanelInfo(DividendInfo dividendInfo) {
        if (dividendInfo != null) {
            mUserInfo.ticketCount = (long) dividendInfo.dividendCount;
            mFireBalanceTv.setText(String.format(mActivity.getString(R.string.gift_balance), mUserInfo.ticketCount));
            mPanelTitleTv.setText(dividendInfo.dividendTip);
        } else {
            mPanelTitleTv.setText(R.string.gift_panel_title);
        }
    }

    /**
     * The checks run in a fixed order: no selection, donating to oneself or a video without a
     * publisher, too few tickets, then a donation already in progress. Only when all pass is the
     * gift sent. Example: with a balance of 10 and a gift costing 3, the balance shows 7 at once
     * and becomes 10 again if the request fails.
     */
    private void donateGift() {
        if (mAdapter.getSelectPos() < 0 || mCurVideo == null || mCurGift == null) {
            UIUtils.INSTANCE.showShortMessage(mGiftDonateTv, R.string.gift_select_pos_tip);
        } else if (mCurVideo.publisher == null || Session.getInstance().isCurrentUser(mCurVideo.publisher.uid)) {
            UIUtils.INSTANCE.showShortMessage(mGiftDonateTv, R.string.gift_donate_self);
        } else if (mCurGift.ticket > mUserInfo.ticketCount) {
            showRechargeDialog();
        } else if (isFreezen) {
            UIUtils.INSTANCE.showShortMessage(mGiftDonateTv, R.string.gift_donating);
        } else {
            isFreezen = true;
            mUserInfo.ticketCount = mUserInfo.ticketCount - mCurGift.ticket;
            mFireBalanceTv.setText(String.format(mActivity.getString(R.string.gift_balance), mUserInfo.ticketCount));
            new DonateGiftTask(mCurVideo.wid, mCurGift, this).post();
        }
    }

    /**
     * One non-cancelable dialog is created lazily and reused; each call only replaces its message.
     */
    private void showAlertDialog(String msg) {
        if (mAlertDialog == null) {
            mAlertDialog = new CommonDialog(mActivity);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setCancelable(false);
            mAlertDialog.setPositiveListener(R.string.app_sure, v -> mAlertDialog.hideDialog());
        }

        mAlertDialog.setMessage(msg);
        mAlertDialog.showDialog();
    }

    /**
     * The dialog's button reuses the recharge view's click path, so it opens the pay screen
     * exactly as tapping recharge does.
     */
    private void showRechargeDialog() {
        if (mRechargeDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
            builder.setMessage(R.string.gift_no_ticket);
            builder.setRightButton(R.string.app_recharge, v -> mRechargeTv.performClick());
            mRechargeDialog = builder.create();
        }
        mRechargeDialog.showDialog(mActivity);
    }

    /**
     * Loads the gift list. It holds the panel weakly so a pending request does not keep it alive,
     * and each callback returns early if the panel is gone or its activity is finishing.
     */
    private static class LoadDataTask extends GsonRequestWrapper<GiftContent> {
        private WeakReference<FireGiftPanelView> mWeak;

        private LoadDataTask(FireGiftPanelView view) {
            mWeak = new WeakReference<>(view);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_GIFTS);
        }

        @Override
        protected void onPreExecute() {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            // The panel content stays hidden while loading and is shown again only after a
            // non-empty gift list arrives.
            view.findViewById(R.id.llayout_panel_content).setVisibility(GONE);
            view.mStatusView.setStatus(0, view.mActivity.getRefer());
        }

        @Override
        protected void onAuthFailure(int reason) {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            view.mStatusView.setStatus(4, view.mActivity.getRefer());
            // On an auth failure with reason 403, the app also logs the user out, besides showing
            // the error state.
            if (reason == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int code, RequestError error) {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }
            view.mStatusView.setStatus(4, view.mActivity.getRefer());
        }

        /**
         * A reply that is null, not successful or has no gifts switches the status view straight
         * to the error state and leaves the content hidden.
         */
        @Override
        protected void onSuccess(GiftContent val) {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            view.mStatusView.setStatus(3, view.mActivity.getRefer());
            if (val == null || !val.success || CommonUtil.isEmpty(val.gifts)) {
                view.mStatusView.setStatus(4, view.mActivity.getRefer());
                return;
            }

            view.findViewById(R.id.llayout_panel_content).setVisibility(VISIBLE);
            view.updateGiftPanelInfo(val.accountWrapper);
            // An existing selection is kept across reloads; only when nothing is selected is the
            // first gift preselected, so the donate button works without a tap.
            if (view.mAdapter.getSelectPos() < 0) {
                view.mAdapter.setSelectPos(0);
                view.mCurGift = val.gifts.get(0);
            }
            view.mAdapter.setList(val.gifts);
            view.mAdapter.notifyAllChanged();
        }
    }

    /**
     * Posts one donation for a video and a gift. It keeps the gift so a failure can refund exactly
     * that gift's ticket price.
     */
    private static class DonateGiftTask extends GsonRequestWrapper<GiftContent> {
        private String mWid;
        private Gift mGift;
        private WeakReference<FireGiftPanelView> mWeak;

        private DonateGiftTask(String wid, Gift gift, FireGiftPanelView view) {
            mWid = wid;
            mGift = gift;
            mWeak = new WeakReference<>(view);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().DONATE_TICKET;
        }

        public void post() {
            start(1, GiftContent.class);
        }

        @Override
        protected int getTimeOutMs() {
            // Timeout of 10 seconds, given in milliseconds.
            return 10 * 1000;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the common post parameters for this URL and adds the video and gift ids.
            ArrayMap<String, String> map = PostParams.getPostParams(generalUrl());
            map.put("videoId", mWid);
            map.put("giftId", mGift.id);
            return map;
        }

        @Override
        protected void onAuthFailure(int reason) {
            donateFail();
            if (reason == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int code, RequestError error) {
            donateFail();
        }

        /**
         * Reverses the optimistic deduction made in donateGift and clears the freeze flag so the
         * user can try again; it is skipped when the panel or its activity is gone.
         */
        private void donateFail() {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;
            }

            view.isFreezen = false;
            view.mUserInfo.ticketCount += mGift.ticket;
            view.mFireBalanceTv.setText(String.format(view.mActivity.getString(R.string.gift_balance), view.mUserInfo
                    .ticketCount));
            UIUtils.INSTANCE.showShortMessage(view.mActivity, view.mActivity.getString(R.string.gift_donate_fail));
        }

        @Override
        protected void onSuccess(GiftContent val) {
            FireGiftPanelView view = mWeak.get();
            if (view == null || view.mActivity == null || view.mActivity.isFinishing()) {
                return;

            }
            // The server's account info is applied even when success is false. Its dividendCount
            // then overwrites the locally adjusted balance, so the refund below is applied only
            // when no account info came back.
            if (val != null) {
                view.updateGiftPanelInfo(val.accountWrapper);
            }

            if (val == null || !val.success) {
                view.isFreezen = false;
                if (val == null || val.accountWrapper == null) {
                    view.mUserInfo.ticketCount += mGift.ticket;
                }
                view.mFireBalanceTv.setText(String.format(view.mActivity.getString(R.string.gift_balance), view
                        .mUserInfo.ticketCount));

                // A server message is shown in the alert dialog; without one, the generic failure
                // toast is shown.
                if (val == null || !StringUtil.isNotNull(val.msg)) {
                    UIUtils.INSTANCE.showShortMessage(view.mActivity, view.mActivity.getString(R.string.gift_donate_fail));
                } else {
                    view.showAlertDialog(val.msg);
                }
            } else {
                // On success isFreezen stays true. It is cleared by the delayed runnable in
                // GiftSVGAParser.onComplete, or when parsing ends after the panel is dismissed.
                view.showGiftAnim(mGift.resourceUrl, val.delaySeconds);
                // The crit tip shows the server message, styled as a critical hit when a
                // criticalStrike value is present.
                view.mCritTipView.showCritTip(true);
                if (StringUtil.isNotNull(val.criticalStrike)) {
                    view.mCritTipView.setCrit(val.criticalStrike, val.msg);
                } else {
                    view.mCritTipView.setNormalTip(val.msg);
                }
            }
        }
    }

    /**
     * Receives the SVGA parse result for one donation and holds the panel weakly. The delay given
     * by the server sets how long the animation and crit tip stay up.
     */
    private static class GiftSVGAParser implements SVGAParser.ParseCompletion {
        private int delaySeconds;
        private WeakReference<FireGiftPanelView> mOwner;

        private GiftSVGAParser(FireGiftPanelView view, int time) {
            delaySeconds = time;
            mOwner = new WeakReference<>(view);
        }

        /**
         * Runs only while the panel is still attached. A parse that finishes after dismiss() is
         * dropped, so the animation never plays over a detached view, and the freeze flag is
         * cleared.
         */
        @Override
        public void onComplete(@NonNull SVGAVideoEntity videoItem) {
            FireGiftPanelView view = mOwner.get();
            if (view == null) {
                return;
            }
            if (!view.isVisible()) {
                view.isFreezen = false;
                return;
            }

            view.mSvgaAnimView.setVideoItem(videoItem);
            view.mSvgaAnimView.startAnimation();
            // A non-positive delay falls back to 3 seconds. For example, 0 gives a 3000 ms delay
            // and 5 gives 5000 ms.
            int delayTime = delaySeconds <= 0 ? 3 : delaySeconds;
            view.mSvgaAnimView.postDelayed(() -> {
                view.isFreezen = false;
                view.mCritTipView.showCritTip(false);
                view.mSvgaAnimView.stopAnimation(true);
            }, delayTime * 1000);
        }

        /**
         * If the panel is still attached, a failed parse is retried with the default asset and the
         * same delay.
         */
        @Override
        public void onError() {
            FireGiftPanelView view = mOwner.get();
            if (view == null) {
                return;
            }
            if (!view.isVisible()) {
                view.isFreezen = false;
                return;
            }
            view.parseSvga(DEFAULT_SVGA, delaySeconds);
        }
    }
}
