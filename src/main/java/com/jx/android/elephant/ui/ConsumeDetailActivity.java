/*
 * Shows recharge and consumption history as two swipeable tabs. initView builds one
 * ConsumeFragment per type, hands them and the tab_consume titles to a TabPagerAdapter, and ties
 * the TabLayout to the ViewPager.
 */
package com.jx.android.elephant.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.ConsumeFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 消费详情
 */

public class ConsumeDetailActivity extends BaseTitleBarActivity {
    /**
     * Type codes passed to ConsumeFragment.getInstance; initView adds recharge then consume, an
     * order that has to match the order of the tab_consume titles.
     */
    public static final int TYPE_RECHARGE = 0;
    public static final int TYPE_CONSUME = 1;
    public static void invoke(Context context){
        Intent intent = new Intent(context,ConsumeDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "fti_detail";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_consume_info);
        initView();
    }

    private void initView(){
        initTitleBar().setTitle(getString(R.string.s_detail_title));
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(ConsumeFragment.getInstance(TYPE_RECHARGE));
        fragmentList.add(ConsumeFragment.getInstance(TYPE_CONSUME));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragmentList(fragmentList);
        adapter.setTitleList(Arrays.asList(getResources().getStringArray(R.array.tab_consume)));
        ViewPager viewpager = (ViewPager)findViewById(R.id.viewpager_user_wallet);
        viewpager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.wallet_pager_title);
        tabLayout.setupWithViewPager(viewpager);
    }
    /**
     * Without the super call the fragment manager's state isn't written, so after re-creation
     * onCreate builds both tabs afresh rather than restoring old fragments.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // 有意不保存状态
    }
}
