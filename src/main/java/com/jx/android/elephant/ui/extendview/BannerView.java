/*
 * Shows a paging banner strip whose size, pages and indicator dots are rebuilt from each list
 * passed to setBannerList. Only banners with one of three accepted type strings are kept; each
 * kept banner adds one dot, so dot index matches list index. The first call creates the circular
 * adapter and a page listener, and later calls reuse the adapter and re-sync position and dots
 * through resetData. Auto-scroll runs only with more than one banner and only when the host is
 * MainActivity. Taps come back through onBannerItemClick, which opens a web page chosen by banner
 * type and logs an analytics event.
 */
package com.jx.android.elephant.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.MainActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.widget.circleviewpager.AutoScrollViewPager;
import com.jx.android.elephant.ui.widget.circleviewpager.CirclePagerAdapter;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting Context must be a BaseActivity, because init casts getContext() to it.
 */
public class BannerView extends RelativeLayout implements BannerItemView.OnBannerItemClickListener {

    private BaseActivity mActivity;
    private RelativeLayout mBannerLayout;
    private AutoScrollViewPager mViewPager;
    private ViewGroup mIndicatorGroup;
    private CirclePagerAdapter mAdapter;
    /**
     * Holds only the banners that passed supportType, in input order; it is cleared and refilled
     * in place, so the adapter may keep the same list object.
     */
    private List<Banner> mBannerList;
    /**
     * Tracks window attachment for the isShown override below.
     */
    private boolean hasAttached;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mActivity = (BaseActivity) getContext();
        inflate(mActivity, R.layout.include_ad_header_view, this);
        mBannerLayout = (RelativeLayout) findViewById(R.id.rlayout_banner);
        mViewPager = (AutoScrollViewPager) findViewById(R.id.cvp_ad_view_pager);
        mIndicatorGroup = (ViewGroup) findViewById(R.id.llayout_indicator);
    }

    public void showBanner() {
        mBannerLayout.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        mBannerLayout.setVisibility(View.GONE);
    }

    /**
     * A null or empty list returns at once and leaves the current banners, dots and visibility
     * unchanged.
     */
    public void setBannerList(List<Banner> bannerList) {
        if (CommonUtil.isEmpty(bannerList)) {
            return;
        }

        // Auto-scroll is stopped before the list and dots are cleared, so no scroll step runs
        // against a half-rebuilt banner set.
        mViewPager.stopAutoScroll();
        if (mBannerList == null) {
            mBannerList = new ArrayList<>();
        } else {
            mBannerList.clear();
        }
        mIndicatorGroup.removeAllViews();

        //计算显示图片大小
        ViewGroup.MarginLayoutParams lp;
        // Before this view has layout params (not yet added to a parent), margins are taken as
        // zero; otherwise the params must be MarginLayoutParams for the cast.
        if (getLayoutParams() == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        }
        int screenWidth = ScreenUtil.getScreenWidth(mActivity) - lp.leftMargin - lp.rightMargin;
        int bannerHeight = 0;
        // Only the first banner's heightRatio sets the height for all pages; for example width
        // 1000 and ratio 0.5 gives 500.
        if (bannerList.get(0) != null && bannerList.get(0).heightRatio != 0) {
            bannerHeight = Math.round(bannerList.get(0).heightRatio * screenWidth);
        } else {
            // Fallback aspect of 690 by 168; for width 1080 this is 1080 / 690 * 168 = 262.96,
            // truncated to 262.
            bannerHeight = (int) (screenWidth / 690.0 * 168.0);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBannerLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = bannerHeight;
        mBannerLayout.setLayoutParams(layoutParams);

        for (Banner banner : bannerList) {
            // Each accepted banner adds exactly one dot, keeping dot count equal to mBannerList
            // size.
            if (supportType(banner)) {
                mBannerList.add(banner);
                addPoint();
            }
        }

        // When nothing survives filtering, the adapter is told its shared list is now empty and
        // the whole banner area is hidden.
        if (CommonUtil.isEmpty(mBannerList)) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            hideBanner();
            return;
        }

        // A single banner needs no position dots.
        mIndicatorGroup.setVisibility(mBannerList.size() == 1 ? GONE : VISIBLE);

        if (mAdapter != null) {
            mAdapter.setBannerList(mBannerList);
            mAdapter.notifyDataSetChanged();
            // After the data change the adapter ends its update pass on this pager, then resetData
            // restores position, dots and scrolling.
            mAdapter.finishUpdate(mViewPager);
            resetData();
        } else {
            setPagerAdapter();
        }
        showBanner();
    }

    /**
     * Null banners, banners with no type and any other type string are dropped; the comparison
     * ignores case.
     */
    private boolean supportType(Banner banner) {
        return banner != null && !StringUtil.isNull(banner.type)
                && ("ad".equalsIgnoreCase(banner.type) || "invite".equalsIgnoreCase(banner.type) || "wangyi".equalsIgnoreCase(banner.type));
    }

    private void resetData() {
        if (mBannerList.size() > 1) {
            // Maps the pager's page to a real banner index; for example page 500 with 3 banners
            // gives 2.
            int curIndicatorPoint = mViewPager.getCurrentItem() % mBannerList.size();
            if (curIndicatorPoint > mBannerList.size() - 1) { // ViewPager位置出错
                int excess = curIndicatorPoint - mBannerList.size();
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - excess);
                updateIndicator((mViewPager.getCurrentItem() - excess) % mBannerList.size());
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem());
                updateIndicator(curIndicatorPoint);
            }
            startRoll();
        } else {
            // With one banner, auto-scroll stays off and the first dot is marked.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem());
            mViewPager.stopAutoScroll();
            updateIndicator(0);
        }
    }

    /**
     * 首次打开显示banner需要设置pager adapter
     */
    private void setPagerAdapter() {
        // The adapter receives this view as its click listener and shares mBannerList as its data.
        mAdapter = new CirclePagerAdapter(mActivity);
        mAdapter.setOnBannerItemClickListener(this);
        mAdapter.setBannerList(mBannerList);
        mViewPager.setAdapter(mAdapter);
        if (mBannerList.size() > 1) {
            mViewPager.setInterval(5 * 1000);
            startRoll();
            mViewPager.setStopScrollWhenTouch(true);
            // Starts on a multiple of the banner count near 500, so page % size is 0 and the first
            // banner shows; for example 3 banners give 498 and 7 give 497.
            mViewPager.setCurrentItem(500 - 500 % mBannerList.size());
        } else {
            mViewPager.setCurrentItem(0);
        }
        // The page listener is always attached, so the dots follow page changes after a later
        // refresh brings several banners.
        mViewPager.setOnPageChangeListener(new BannerChangeListener(this));
        // Marks the first dot, matching the start page in both branches.
        updateIndicator(0);
    }

    public void startRoll() {
        // Needs an adapter with more than one real page and a MainActivity host; in any other case
        // the call does nothing.
        if (mAdapter != null && mAdapter.getRealCount() > 1 && mActivity instanceof MainActivity) { // 只在MainActivity中自动滚动
            mViewPager.startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasAttached = false;
    }

    @Override public boolean isShown() {
        // Counts as shown only when the framework check passes and the view is attached or still
        // has a parent.
        return super.isShown() && (hasAttached || getParent() != null);
    }

    public boolean hasShown() {
        // Reports only the banner area's visibility, which showBanner and hideBanner set.
        return mBannerLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    public void stopRoll() {
        mViewPager.stopAutoScroll();
    }

    private void addPoint() {
        ImageView pointView = new ImageView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, 8 on each side of every dot.
        lp.setMargins(8, 0, 8, 0);
        pointView.setLayoutParams(lp);
        pointView.setBackgroundResource(R.drawable.bg_cicle_indicator);
        mIndicatorGroup.addView(pointView);
    }

    private void updateIndicator(int position) {
        // Positions outside 0 to adapter count minus one are ignored.
        if (position < 0 || position > mAdapter.getCount() - 1) {
            return;
        }

        View child;
        for (int i = 0; i < mIndicatorGroup.getChildCount(); i++) {
            child = mIndicatorGroup.getChildAt(i);
            if (i == position) {
                // Exactly one dot, the one at position, is enabled; all others are disabled.
                child.setEnabled(true);
            } else {
                child.setEnabled(false);
            }
        }
    }

    @Override
    public void onBannerItemClick(BannerItemView itemView, Banner banner, int position) {
        if (banner == null) {
            return;
        }
        if ("ad".equalsIgnoreCase(banner.type)) {
            Message msg = new Message();
            msg.refer = "banner";
            msg.title = banner.showTitle;
            // The ad URL gets the common request parameters from ParamBuilder before it is opened.
            msg.url = WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), banner.adUrl);
            CommonWebviewActivity.invoke(mActivity, msg);
            Analytics.getInstance().event("opcli", "opid:" + banner.id, "refer:" + mActivity.getRefer());
        } else if ("wangyi".equalsIgnoreCase(banner.type)) {

        } else if ("invite".equalsIgnoreCase(banner.type)) {
            Message msg = new Message();
            // Fills the invite URL template with the current user's roomId, so a user must be in
            // the session for this branch.
            msg.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().getCurUserInfo().roomId);
            msg.title = mActivity.getString(R.string.task_invite_friend);
            msg.refer = "invite_top";
            msg.source = mActivity.getRefer();
            CommonWebviewActivity.invoke(mActivity, msg);
            Analytics.getInstance().event("btncli", "type:invite_top", "refer:" + mActivity.getRefer());
        }
    }

    /**
     * 广告viewPager监听
     */
    private static class BannerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * Holds the banner view weakly; once it is gone, page callbacks do nothing.
         */
        private WeakReference<BannerView> mOwner;

        private BannerChangeListener(BannerView adHeaderView) {
            mOwner = new WeakReference<BannerView>(adHeaderView);
        }

        @Override
        public void onPageSelected(int position) {
            BannerView adView = mOwner.get();
            // Also skips dot updates while the host activity is finishing.
            if (adView == null || adView.mActivity == null || adView.mActivity.isFinishing()) {
                return;
            }
            // Reduces the circular page to a real index, the same modulo that resetData uses.
            adView.updateIndicator(position % adView.mBannerList.size());
        }
    }
}
