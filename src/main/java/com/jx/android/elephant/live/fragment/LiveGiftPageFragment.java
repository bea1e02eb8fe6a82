/*
 * A gift-panel page that shows one tab's gifts in a grid, with the adapter's line count set to 2.
 * getInstance packs the gift list and tab id into arguments that BaseGiftFragment reads in
 * onCreate. initView binds the views the base class manages and shows the empty state when there
 * are no real gifts. Taps on gifts and on the refresh row go to the listeners set by the owner.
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

public class LiveGiftPageFragment extends BaseGiftFragment implements View.OnClickListener,
        LiveGiftAdapter.OnItemClickListener {


    /**
     * The argument keys must match those read in BaseGiftFragment.onCreate.
     */
    public static LiveGiftPageFragment getInstance(ArrayList<LiveGift> pageGiftList, String tabId) {
        LiveGiftPageFragment fragment = new LiveGiftPageFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", pageGiftList);
        bundle.putString("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public String getFragmentRefer() {
        return "gift";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_live_gift_page_view;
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
        // This page uses 2 here, while the suit page uses 1.
        mAdapter.setLineNum(2);
        mAdapter.setList(mPageGiftList);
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
            mOnGiftClickListener.onGiftClickListener(this, liveGift , "pack".equals(mTabId));
        }



    }
}
