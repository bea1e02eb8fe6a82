/*
 * Shows the kick list for one live in two tabs, both LiveKickFragment instances for the live's
 * lsid: TYPE_CURRENT_LIVE (0) first, TYPE_FOREVER_LIVE (1) second. onCreate runs initExtra before
 * initView, because the fragments are built from mLive.lsid. Tab titles come from the tab_kick
 * array by position, and the TabLayout is bound to the ViewPager so that tabs and pages stay in
 * step.
 */
package com.jx.android.elephant.live.txy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.fragment.LiveKickFragment;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.belvilor.android.framework.store.model.Live;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @detail 踢人列表
 */
public class LiveKickActivity extends BaseTitleBarActivity {
    /**
     * Type values handed to LiveKickFragment.getInstance; as added below, each value also equals
     * the index of its tab.
     */
    public static final int TYPE_CURRENT_LIVE = 0;
    public static final int TYPE_FOREVER_LIVE = 1;

    private ViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;
    /**
     * Read from the "extra_live" extra that invoke writes; initView reads its lsid for both
     * fragments.
     */
    private Live mLive;

    @Override
    public String getRefer() {
        return "kick_member";
    }

    public static void invoke(Context context, Live live) {
        Intent intent = new Intent(context, LiveKickActivity.class);
        intent.putExtra("extra_live", live);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_consume_info);
        initExtra();
        initView();
    }

    private void initExtra() {
        mLive = (Live) getIntent().getSerializableExtra("extra_live");
    }

    private void initView() {
        initTitleBar().setTitle(getString(R.string.s_kick_member_list));

        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // The order fixes tab positions 0 and 1, which must match the order of the titles in
        // tab_kick.
        fragments.add(LiveKickFragment.getInstance(TYPE_CURRENT_LIVE, mLive.lsid));
        fragments.add(LiveKickFragment.getInstance(TYPE_FOREVER_LIVE, mLive.lsid));
        mPagerAdapter.setFragmentList(fragments);

        String[] stringArray = getResources().getStringArray(R.array.tab_kick);
        mPagerAdapter.setTitleList(Arrays.asList(stringArray));
        mViewPager = (ViewPager) findViewById(R.id.viewpager_user_wallet);
        // The adapter is filled with fragments and titles before it is set, so setupWithViewPager
        // below finds a complete set of tab labels.
        mViewPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.wallet_pager_title);
        tabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * 不保存 fragment 状态
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outStatus) {
    }
}
