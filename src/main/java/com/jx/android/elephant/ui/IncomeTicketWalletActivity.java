/*
 * Shows a wallet with a balance header and two tabs of IncomeTicketWalletFragment, one for income
 * and one for outcome, in a ViewPager bound to a TabLayout. updateBalance is the public entry that
 * fills the diamond count and its RMB value from a WalletContent. Tapping withdraw opens
 * CashWithDrawActivity. A RESULT_OK result is forwarded to the fragment of the tab shown at that
 * moment.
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
import com.jx.android.elephant.ui.fragments.IncomeTicketWalletFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class IncomeTicketWalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to IncomeTicketWalletFragment.getInstance and added in this order, so tab index 0 is
     * income and index 1 is outcome.
     */
    public static final int TYPE_INCOME = 0;
    public static final int TYPE_OUTCOME = 1;

    private TabPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private TextView mDiamondCountTv;
    private TextView mBalanceRmbTv;
    private TextView mWithdrawTv;

    @Override
    public String getRefer() {
        return "fti_wallet";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_income_ticket_info);
        fullScreenWithText();
        initView();
    }

    private void initView() {
        mDiamondCountTv = findViewById(R.id.tv_wallet_diamond_count);
        mBalanceRmbTv = findViewById(R.id.tv_ticket_rmb);
        Toolbar toolbar = findViewById(R.id.toolbar_user_wallet);
        // The title is emptied so the toolbar shows only its up arrow, whose click finishes the
        // activity.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        mWithdrawTv = findViewById(R.id.tv_wallet_withdraw);
        mWithdrawTv.setOnClickListener(this);
        setUpViewPager();
    }

    public static void invoke(Context context) {
        Intent intent = new Intent(context, IncomeTicketWalletActivity.class);
        context.startActivity(intent);
    }

    private void setUpViewPager() {
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(IncomeTicketWalletFragment.getInstance(TYPE_INCOME));
        fragmentList.add(IncomeTicketWalletFragment.getInstance(TYPE_OUTCOME));
        mPagerAdapter.setFragmentList(fragmentList);
        // Titles pair with fragments by index, so the tab_wallet array must list income before
        // outcome.
        String[] tabTitle = getResources().getStringArray(R.array.tab_wallet);
        mPagerAdapter.setTitleList(Arrays.asList(tabTitle));

        mViewPager = findViewById(R.id.viewpager_user_wallet);
        mViewPager.setAdapter(mPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.wallet_pager_title);
        tabLayout.setupWithViewPager(mViewPager);
    }

    public void updateBalance(WalletContent walletContent) {
        if (walletContent != null) {
            // Null input is ignored. The balance is cast to long, so if it holds a fraction it is
            // truncated toward zero; 12.7 shows as 12.
            mDiamondCountTv.setText(String.valueOf((long) walletContent.balance));
            // balanceToRMB is converted to text and placed into the s_equal_rmb format string.
            mBalanceRmbTv.setText(String.format(getString(R.string.s_equal_rmb), String.valueOf(walletContent.balanceToRMB)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mWithdrawTv) {
            CashWithDrawActivity.invoke(this, "FTI");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are forwarded, and only to the current tab's fragment. The bounds check
        // keeps getItem within the adapter's count.
        if (Activity.RESULT_OK == resultCode) {
            if (mViewPager.getCurrentItem() < mPagerAdapter.getCount()) {
                mPagerAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }
}
