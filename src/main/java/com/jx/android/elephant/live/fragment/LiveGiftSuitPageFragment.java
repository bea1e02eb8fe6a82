/*
 * A gift-panel page for gift suits that shows one tab's suits in a grid, with the adapter's line
 * count set to 1. getInstance stores the suit list under the same "pageGiftList" key that
 * BaseGiftFragment reads. initView binds the views the base class manages and shows the empty
 * state when there are no real entries. Taps on suits and on the refresh row go to the listeners
 * set by the owner.
 */
package com.jx.android.elephant.live.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.txy.adapter.LiveGiftAdapter;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;

public class LiveGiftSuitPageFragment extends BaseGiftFragment implements View.OnClickListener,
        LiveGiftAdapter.OnItemClickListener {


    /**
     * The suit list uses the key "pageGiftList" because the base class reads only that key.
     */
    public static LiveGiftSuitPageFragment getInstance(ArrayList<LiveGift> pageGiftSuitList, String tabId) {
        LiveGiftSuitPageFragment fragment = new LiveGiftSuitPageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", pageGiftSuitList);
        bundle.putString("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public String getFragmentRefer() {
        return "gift_suit";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_live_gift_suit_page_view;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initView() {
        GridView giftGv = mRootView.findViewById(R.id.gv_page_gift);
        mRefreshLayout = mRootView.findViewById(R.id.rlayout_backpack_refresh);
        mRefreshBtn = mRootView.findViewById(R.id.tv_backpack_refresh_btn);
        mRefreshProBar = mRootView.findViewById(R.id.gift_pb_loading);
        mEmptyLayout = mRootView.findViewById(R.id.llayout_gift_empty);
        mAdapter = new LiveGiftAdapter(mAvLiveActivity, mTabId);
        mAdapter.setList(mPageGiftList);
        // This page uses 1 here, while the gift page uses 2.
        mAdapter.setLineNum(1);
        giftGv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        mRefreshLayout.setOnClickListener(this);

        // The empty state is shown both for an empty list and for a list holding only placeholder
        // entries.
        if (CommonUtil.isEmpty(mPageGiftList) || !hasTrueGift()){
            setEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only when a refresh listener is set does a tap show the spinner and ask the owner to
        // reload.
        if (v == mRefreshLayout) {
            if (mOnRefreshBackpackListener != null) {
                showLoading();
                mOnRefreshBackpackListener.onRefreshBackpackListener();

            }
        }
    }

    @Override
    public void onItemClickListener(LiveGiftAdapter liveGiftAdapter, LiveGift liveGift) {

        if (mOnGiftClickListener != null) {
            // The flag is true only on the tab whose id is "pack".
            mOnGiftClickListener.onGiftClickListener(this, liveGift, "pack".equals(mTabId));
        }
    }
}
