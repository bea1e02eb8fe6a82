/*
 * Shows the income details of one live as two swipeable tabs. Both tabs are FireIncomeFragment
 * instances for the lsid taken from the Intent: first with type "ticket", then with "fire". Tab
 * titles come from the tab_live_income string array and are matched to the fragments by position.
 * TabLayout is bound to the ViewPager so that tapping a tab and swiping stay in step.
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
import com.jx.android.elephant.live.txy.fragment.FireIncomeFragment;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveIncomeActivity extends BaseTitleBarActivity {
    /**
     * Type values passed to FireIncomeFragment.getInstance along with the lsid.
     */
    public static final String TYPE_FF_INCOME = "fire";
    public static final String TYPE_FT_INCOME = "ticket";
    /**
     * Read from the "lsid" extra that invoke writes, so that key must not change on either side.
     */
    private String lsid;
    private ArrayList<BaseFragment> fragments;
    private TabPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    @Override
    public String getRefer() {
        return "ft_bill";
    }

    public static void invoke(Context context, String lsid) {
        Intent intent = new Intent(context, LiveIncomeActivity.class);
        intent.putExtra("lsid", lsid);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_live_income_info);
        initView();
    }

    private void initView() {
        lsid = getIntent().getStringExtra("lsid");
        initTitleBar().setTitle(getString(R.string.s_live_income_title));

        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<>();
        // The order here fixes the tab order, ticket first and fire second, and the titles array
        // must list them in the same order.
        fragments.add(FireIncomeFragment.getInstance(LiveIncomeActivity.TYPE_FT_INCOME, lsid));
        fragments.add(FireIncomeFragment.getInstance(LiveIncomeActivity.TYPE_FF_INCOME, lsid));
        mPagerAdapter.setFragmentList(fragments);

        String[] stringArray = getResources().getStringArray(R.array.tab_live_income);
        mPagerAdapter.setTitleList(Arrays.asList(stringArray));
        mViewPager = (ViewPager) findViewById(R.id.viewpager_live_income);
        // The adapter gets both its fragments and its titles before it is attached, so the tabs
        // bound next can read their labels.
        mViewPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.income_pager_title);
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
