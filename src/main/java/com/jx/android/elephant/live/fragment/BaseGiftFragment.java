/*
 * Shared base for the pages of a live-room gift panel. The fragment arguments supply the page's
 * gift list and tab id, and onAttach keeps the hosting AvLiveActivity. Subclasses build the views
 * and the LiveGiftAdapter in initView. This base then switches between the refresh, loading and
 * empty states and updates gift counts in place. Gift taps and refresh requests go out through the
 * two listener interfaces that the owner sets.
 */
package com.jx.android.elephant.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.adapter.LiveGiftAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseGiftFragment extends BaseFragment {


    /**
     * Reports the tapped gift together with a flag that the subclasses set to true for the "pack"
     * tab.
     */
    public interface OnGiftClickListener {
        void onGiftClickListener(BaseGiftFragment giftFragment, LiveGift liveGift, boolean isList);
    }

    public interface OnRefreshBackpackListener {
        void onRefreshBackpackListener();
    }

    protected String mTabId;
    protected AvLiveActivity mAvLiveActivity;
    protected LiveGiftAdapter mAdapter;
    protected TextView mRefreshBtn;
    protected RelativeLayout mRefreshLayout;
    protected ProgressBar mRefreshProBar;
    protected LinearLayout mEmptyLayout;

    protected ArrayList<LiveGift> mPageGiftList;

    protected OnGiftClickListener mOnGiftClickListener;
    protected OnRefreshBackpackListener mOnRefreshBackpackListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, the fragment can only be attached to an AvLiveActivity.
        this.mAvLiveActivity = (AvLiveActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys must match the ones written by the subclasses' getInstance factories.
            mPageGiftList = (ArrayList<LiveGift>) getArguments().getSerializable("pageGiftList");
            mTabId = getArguments().getString("tabId");
        }
    }


    /**
     * 清除选择礼物
     */
    public void clearSelectGift() {
        // A null root view means the views do not exist yet, so there is nothing to reset.
        if (mRootView != null && mAdapter != null) {
            mAdapter.resetView();
        }
    }

    /**
     * 获得礼物及套装Tab ID
     */
    public String getTabId() {
        return this.mTabId;
    }

    /**
     * 更新背包中礼物数量
     */
    public void updateBackpackGift(LiveGift liveGift) {
        // Finds a gift by giftId, copies the new num into the first match only and redraws. A gift
        // that is not in the list is ignored.
        if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
            Iterator<LiveGift> iterator = mAdapter.getList().iterator();
            while (iterator.hasNext()) {
                LiveGift temp = iterator.next();
                if (liveGift.giftId.equals(temp.giftId)) {
                    temp.num = liveGift.num;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * Needs the views and adapter created in initView. After clearing the adapter, the refresh row
     * stays visible but both its button and its progress bar are hidden, and the empty layout is
     * shown.
     */
    public void setEmptyView() {
        showRefresh(false);
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        mRefreshBtn.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 显示刷新页面,
     */
    public void showLoading() {
        // When the page already holds real gifts, its current content stays on screen instead of a
        // spinner.
        if (!hasTrueGift()) {
            showRefresh(true);
            mEmptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * loading 为 true 显示加载进度
     * loading 为 false 显示刷新按钮
     */
    private void showRefresh(boolean loading) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        if (loading) {
            mRefreshBtn.setVisibility(View.GONE);
            mRefreshProBar.setVisibility(View.VISIBLE);
        } else {
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshProBar.setVisibility(View.GONE);
        }
    }


    /**
     * 是否有真的礼物
     */
    protected boolean hasTrueGift() {
        // An entry whose giftId is "empty_gift" is a placeholder. For example, a list holding only
        // such entries returns false and counts as empty.
        for (LiveGift liveGift : mPageGiftList) {
            if (!"empty_gift".equals(liveGift.giftId)) {
                return true;
            }
        }
        return false;
    }

    public void setOnGiftClickListener(OnGiftClickListener onGiftClickListener) {
        mOnGiftClickListener = onGiftClickListener;
    }

    public void setOnRefreshBackpackListener(OnRefreshBackpackListener mOnRefreshBackpackListener) {
        this.mOnRefreshBackpackListener = mOnRefreshBackpackListener;
    }
}
