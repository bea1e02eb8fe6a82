/*
 * Shows a wallet screen with a toolbar, a diamond balance line, an optional cold balance row with
 * a tip icon, and a two-page pager of income and outcome fragments. onCreate inflates the layout,
 * then initView binds the views and calls setUpViewPager. The public updateBalance fills the
 * balance views from a WalletContent and stores the cold tip text, which onClick later shows in a
 * dialog. Results that come back with RESULT_OK are passed on to whichever pager fragment is
 * currently shown.
 */
package com.jx.android.elephant.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.WalletContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.TabPagerAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.fragments.FbWalletFragment;
import com.jx.android.elephant.ui.widget.CustomViewPager;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class FbWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type codes handed to FbWalletFragment.getInstance; income is added first and outcome second,
     * so each value also equals its page position.
     */
    public static final int TYPE_INCOME = 0;
    public static final int TYPE_OUTCOME = 1;

    private TextView mColdFbCountTv;
    private ImageView mColdFbTipIv;

    private CustomViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;

    private LinearLayout mColdFbLayout;
    private TextView mDiamondCountTv;

    /**
     * Set only by updateBalance; until the first update it is null, so tapping the tip icon does
     * nothing.
     */
    private String mColdFbTip;

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, FbWalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "fb_wallet";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_fb_info);
        fullScreenWithText();
        initView();
    }

    private void initView() {
        mColdFbLayout = (LinearLayout) findViewById(R.id.ll_cold_fb);
        mColdFbTipIv = (ImageView) findViewById(R.id.iv_cold_tip);
        mColdFbCountTv = (TextView) findViewById(R.id.tv_cold_fb_count);
        mDiamondCountTv = (TextView) findViewById(R.id.tv_wallet_diamond_count);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_user_wallet);
        // An empty title keeps the action bar from showing the default activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            (getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The navigation arrow closes the activity directly instead of going through an
        // up-navigation parent.
        toolbar.setNavigationOnClickListener(view -> finish());

        mColdFbTipIv.setOnClickListener(this);

        setUpViewPager();
    }

    private void setUpViewPager() {
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        // Adding order decides page order, and pages pair by index with the entries of
        // R.array.tab_wallet, so both lists must stay in the same order.
        fragmentList.add(FbWalletFragment.getInstance(TYPE_INCOME));
        fragmentList.add(FbWalletFragment.getInstance(TYPE_OUTCOME));

        mPagerAdapter.setFragmentList(fragmentList);
        String[] titleString = getResources().getStringArray(R.array.tab_wallet);
        mPagerAdapter.setTitleList(Arrays.asList(titleString));
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager_user_wallet);
        mViewPager.setAdapter(mPagerAdapter);

        // 禁用滚动
        mViewPager.setForbidScroll(true);
    }

    /**
     * Null content is ignored and the previous values stay shown. The cold row is shown only for a
     * positive coldBalance; for example, a coldBalance of 0 sets it to GONE, so the row takes no
     * space.
     */
    public void updateBalance(WalletContent content) {
        if (null != content) {
            mColdFbTip = content.coldTip;
            mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.balance));
            if (content.coldBalance > 0) {
                mColdFbLayout.setVisibility(View.VISIBLE);
                mColdFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.coldBalance));
            } else {
                mColdFbLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog opens only for the tip icon and only when a tip string has been stored.
        if (view == mColdFbTipIv && StringUtil.isNotNull(mColdFbTip)) {
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setMessage(mColdFbTip);
            // The positive button hides this same dialog instance.
            commonDialog.setPositiveListener(getString(R.string.app_iknow), view1 -> commonDialog.hideDialog());
            commonDialog.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (RESULT_OK == resultCode) {
            // The bounds check keeps getItem from being asked for a position the adapter does not
            // hold before the result is forwarded.
            if (mViewPager.getCurrentItem() < mPagerAdapter.getCount()) {
                mPagerAdapter.getItem(mViewPager.getCurrentItem())
                        .onActivityResult(requestCode, resultCode, returnIntent);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

}
