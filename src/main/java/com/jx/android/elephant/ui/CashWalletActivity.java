/*
 * Shows a wallet screen with a balance label, a withdraw button and two swipeable tabs of
 * CashWalletFragment, one for income and one for outgoings. The tabs pair fragments with titles
 * from a string array by position. Results returned to the activity are passed on to whichever tab
 * is shown. The balance text is only filled when updateBalance is called, and that needs initView
 * to have run first.
 */
package com.jx.android.elephant.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.WalletContent;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.CashWalletFragment;
import com.jx.android.elephant.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class CashWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to CashWalletFragment.getInstance to pick each tab's list. The fragment order must
     * match the tab_wallet titles, since both are matched by index.
     */
    public static final int TYPE_INCOME = 0;
    public static final int TYPE_OUTCOME = 1;

    private TextView mDiamondCountTv;
    private TextView mWithdrawTv;
    private ViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, CashWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "cny_wallet";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_cash_info);
        fullScreenWithText();
        initView();
    }

    private void initView() {
        mDiamondCountTv = findViewById(R.id.tv_wallet_diamond_count);
        Toolbar toolbar = findViewById(R.id.toolbar_user_wallet);
        // Clears the toolbar title before the toolbar becomes the action bar; its up arrow simply
        // finishes the activity.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        mWithdrawTv = findViewById(R.id.tv_wallet_withdraw);
        mWithdrawTv.setOnClickListener(this);

        setUpViewPager();

    }

    private void setUpViewPager() {
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(CashWalletFragment.getInstance(TYPE_INCOME));
        fragments.add(CashWalletFragment.getInstance(TYPE_OUTCOME));
        mPagerAdapter.setFragmentList(fragments);
        String[] titles = getResources().getStringArray(R.array.tab_wallet);
        mPagerAdapter.setTitleList(Arrays.asList(titles));

        mViewPager = findViewById(R.id.viewpager_user_wallet);
        mViewPager.setAdapter(mPagerAdapter);


        TabLayout tabLayout = findViewById(R.id.wallet_pager_title);
        tabLayout.setupWithViewPager(mViewPager);
    }

    public void updateBalance(WalletContent walletContent) {
        // Throws if called before initView, since the label is looked up there; the double balance
        // is formatted by UIUtils.
        mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(walletContent.balance));
    }


    @Override
    public void onClick(View view) {
        if (view == mWithdrawTv) {
            // Opens withdrawal for the CNY currency.
            CashWithDrawActivity.invoke(this, "CNY");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go on, and only to the fragment on screen. For example, with the
        // income tab at index 0 of 2 items, the income fragment receives the result.
        if(resultCode == Activity.RESULT_OK && mViewPager.getCurrentItem() < mPagerAdapter.getCount()) {
            mPagerAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Writes nothing into outState and skips the superclass chain, so no view or fragment state is
     * saved here for recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
