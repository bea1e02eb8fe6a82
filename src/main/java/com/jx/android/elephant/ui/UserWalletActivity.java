/*
 * Shows the signed-in user's wallet: balance, collected and pending dividend cash, and ticket
 * counts. It also lets the user collect pending cash or open the related wallet, pay and exchange
 * screens. Each resume or pull-to-refresh starts LoadWalletListTask; on success it stores the
 * response in mContent and calls updateDividendView to redraw every figure. GetUnDividendCashTask
 * posts a collect request and, on success, patches mContent in place instead of reloading. Both
 * tasks hold the activity only through a WeakReference and skip all UI work once it is gone or
 * finishing, and they share one progress dialog through showProDialog and hideProDialog.
 */
package com.jx.android.elephant.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.DividendContent;
import com.jx.android.elephant.dialog.CommonDialog;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.widget.BaseTitleBar;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

public class UserWalletActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
	
    /**
     * Starts the screen with no extras; everything it shows is fetched after it resumes.
     */
    public static void invoke(Context context){
        Intent intent = new Intent(context, UserWalletActivity.class);
        context.startActivity(intent);
    }

	private BaseTitleBar mBaseTitleBar;
	private SwipeRefreshLayout mRefreshLayout;
	private RelativeLayout mDiamondCountLayout;
	private TextView mDiamondCountTv;
	private LinearLayout mDividendMoneyLayout;
	private TextView mDividendMoneyTv;

	private ImageView mDividendMoneyTipIv;

	private TextView mGetDividendTv;
	private TextView mCashWithFbCountTv;
	private TextView mBuyTicketTv;
	private TextView mHasTicketCountTv;
	
	private RelativeLayout mRechargeTicketLayout;
	private RelativeLayout mIncomeTicketLayout;
	private TextView mIncomeTicketCountTv;
	private TextView mIncomeBuyTicketTv;
	private TextView mUnGetDividendTv;

	private ProgressDialog mProBar;

	private CommonDialog mTipDialog;

	/**
	 * Last wallet response. It is null until the first successful load, and GetUnDividendCashTask
	 * mutates it in place after a collect.
	 */
	private DividendContent mContent;
	
	/**
	 * Session user captured in updateValue; updateDividendView writes the fresh balance back into
	 * this same session object.
	 */
	private UserInfo userInfo;
    
    @Override
    public String getRefer() {
        // Passed to logout when the wallet load gets a 403.
        return "mywallet";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_wallet);
        fullScreenWithText();
        initView();
        registenerListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the figures current after returning from the pay,
        // exchange or wallet screens opened from onClick.
        updateValue();
    }
    
    private void updateValue(){
        userInfo = Session.getInstance().getCurUserInfo();
        if(userInfo != null){
            // Shows the cached session balance at once so the field isn't blank while the request
            // runs; a null or empty value shows 0.0.
            mDiamondCountTv.setText(StringUtil.isNull(userInfo.diamond) ? "0.0" : userInfo.diamond);
        }
        new LoadWalletListTask(this).start();
    }
    
    private void initView(){
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.v_title_bar);
        mBaseTitleBar.setTitleBarBgResource(R.color.purple);
        mBaseTitleBar.setTitle(getString(R.string.wallet_title));
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mDiamondCountLayout = (RelativeLayout) findViewById(R.id.rl_fb_info);
        mDiamondCountTv = (TextView) findViewById(R.id.tv_fb_count);
        
        mDividendMoneyLayout = (LinearLayout) findViewById(R.id.ll_dividend_money);
        mDividendMoneyTv = (TextView) findViewById(R.id.tv_dividend_money);
        
        mDividendMoneyTipIv = (ImageView) findViewById(R.id.iv_money_tip);
        mGetDividendTv = (TextView) findViewById(R.id.tv_get_cash);
        mBuyTicketTv = (TextView) findViewById(R.id.tv_buy_ticket);
        mIncomeBuyTicketTv = (TextView) findViewById(R.id.tv_income_exchange_ticket);
        mUnGetDividendTv = (TextView) findViewById(R.id.tv_dividend_no_get);

        mCashWithFbCountTv = (TextView) findViewById(R.id.tv_cash_withfb_count);
        mHasTicketCountTv = (TextView) findViewById(R.id.tv_ticket_count);
        mIncomeTicketCountTv = (TextView) findViewById(R.id.tv_income_ticket_count);
        
        mRechargeTicketLayout = (RelativeLayout) findViewById(R.id.rl_recharge_fire_ticket);
        mIncomeTicketLayout = (RelativeLayout) findViewById(R.id.rl_income_fire_ticket);
    }
    
    /**
     * Every clickable view routes to this activity's single onClick, which dispatches by comparing
     * view identity.
     */
    private void registenerListener(){
        mRefreshLayout.setOnRefreshListener(this);
        mDiamondCountLayout.setOnClickListener(this);
        mDividendMoneyLayout.setOnClickListener(this);
        mDividendMoneyTipIv.setOnClickListener(this);
        mGetDividendTv.setOnClickListener(this);
        mRechargeTicketLayout.setOnClickListener(this);
        mIncomeTicketLayout.setOnClickListener(this);
        mBuyTicketTv.setOnClickListener(this);
        mIncomeBuyTicketTv.setOnClickListener(this);
    }
    
    
    /**
     * Does nothing before the first successful load. Each block checks its own sub-object, so a
     * response missing cash, ft or fti leaves those views showing their previous values.
     */
    private void updateDividendView(){
        if (mContent == null) {
            return;
        }
        if(userInfo!=null){
        	// Keeps the session balance in step with the server value, so the cached display in
        	// updateValue on the next resume matches it.
        	userInfo.diamond =UIUtils.INSTANCE.getDouble2String(mContent.balance);
        }
        mCashWithFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.dividendAmount));
        mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.balance));
        if (mContent.cash != null) {
			mUnGetDividendTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.cash.pendingCount));
            mDividendMoneyTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.cash.dividendCount));
            if (StringUtil.isNull(mContent.cash.dividendTip)) {
                mDividendMoneyTipIv.setVisibility(View.GONE);
            } else {
                mDividendMoneyTipIv.setVisibility(View.VISIBLE);
            }
            // The collect button is enabled only when something is pending. For example,
            // pendingCount 12.5 enables it in purple, while 0 disables it in the color_8c shade.
            // After a successful collect the task sets pendingCount to 0, which disables it here.
            if (mContent.cash.pendingCount > 0) {
                mGetDividendTv.setEnabled(true);
                mGetDividendTv.setTextColor(getResources().getColor(R.color.purple));
            } else {
                mGetDividendTv.setEnabled(false);
                mGetDividendTv.setTextColor(getResources().getColor(R.color.color_8c));
            }
			// exchangeOn decides whether the CNY exchange entry is offered at all.
			if (mContent.cash.exchangeOn) {
				mBuyTicketTv.setVisibility(View.VISIBLE);
			} else {
				mBuyTicketTv.setVisibility(View.GONE);
			}
        }
        if (mContent.ft != null) {
			// If dividendCount carries a fraction, the cast drops it, so 3.9 shows as 3. The same
			// whole number is stored as the session user's ticketCount.
			long ft = (long) mContent.ft.dividendCount;
			mHasTicketCountTv.setText(String.valueOf(ft));
			if (Session.getInstance().getCurUserInfo() != null) {
				Session.getInstance().getCurUserInfo().ticketCount = ft;
			}
		}
        if (mContent.fti != null) {
            mIncomeTicketCountTv.setText(String.valueOf(mContent.fti.dividendCount));
            if (mContent.fti.exchangeOn) {
				mIncomeBuyTicketTv.setVisibility(View.VISIBLE);
			} else {
				mIncomeBuyTicketTv.setVisibility(View.GONE);
			}
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDiamondCountLayout) {
            FbWalletActivity.invoke(this);
        } else if (v == mDividendMoneyLayout) {
            CashWalletActivity.invoke(this);
        } else if (v == mDividendMoneyTipIv) {
            // Shows the tip text and records that it was seen, only when a tip text exists. With no
            // tip the flag stays unset, so every later successful load clicks this view again.
            if (mContent != null && mContent.cash != null && StringUtil.isNotNull(mContent.cash.dividendTip)) {
                CommonUtil.showToast(mContent.cash.dividendTip);
                PrefsUtil.saveCommonBooleanPrefs("flag_has_show_wallet_tip", true);
            }
        } else if (v == mGetDividendTv) {
            new GetUnDividendCashTask(this).start();
        } else if (v == mRechargeTicketLayout) {
            // When ft carries a tip, that tip is toasted instead of opening PayActivity.
            if (mContent != null && mContent.ft != null && StringUtil.isNotNull(mContent.ft.tip)) {
                CommonUtil.showToast(mContent.ft.tip);
            } else {
                PayActivity.invoke(this);
            }
        } else if (v == mIncomeTicketLayout) {
            IncomeTicketWalletActivity.invoke(this);
        } else if (v == mBuyTicketTv) {
			// Both exchange rows open ExchangeTicketActivity; only this code string differs, CNY
			// here and FTI for the income row.
			ExchangeTicketActivity.invoke(this, "CNY");
		} else if (v == mIncomeBuyTicketTv) {
			ExchangeTicketActivity.invoke(this, "FTI");
		}
    }

    @Override
    public void onRefresh() {
        // Every task callback clears this spinner again, whether on success, error or auth
        // failure.
        mRefreshLayout.setRefreshing(true);
        new LoadWalletListTask(this).start();
    }
    
    private void hideProDialog(){
        // Skips dismissing when no dialog was ever shown (an empty msg) or the window is going
        // away.
        if(mProBar != null && !isFinishing() && mProBar.isShowing()){
            mProBar.dismiss();
        }
    }
    
    private void showProDialog(String msg){
        if(!isFinishing() && StringUtil.isNotNull(msg)){
            // The dialog cannot be cancelled, so the user waits until a task callback calls
            // hideProDialog.
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }
    
    
    /**
     * Fetches the full wallet summary with a GET URL built from ParamBuilder's parameter list.
     */
    private static class LoadWalletListTask extends SimpleGsonRequestWrapper<DividendContent> {
        
        /**
         * Weak so that a slow request does not keep a closed activity reachable; every callback
         * re-checks it before touching views.
         */
        private WeakReference<UserWalletActivity> mWeak;
        
        private LoadWalletListTask(UserWalletActivity activity){
            mWeak = new WeakReference<UserWalletActivity>(activity);
        }
        
        public void start(){
            start(DividendContent.class);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.showProDialog(activity.getString(R.string.s_get_wallet_info));
        }

        protected void onAuthFailure(int errorCode) {
            super.onAuthFailure(errorCode);
            UserWalletActivity activity = mWeak.get();
            if(activity != null && !activity.isFinishing()){
                // A 403 logs the user out, tagged with this screen's refer; any other auth failure
                // code only stops the spinner and dialog.
                if (errorCode == 403){
                    BullApplication.getInstance().logout(activity.getRefer());
                }
                activity.mRefreshLayout.setRefreshing(false);
                activity.hideProDialog();
            }
        }

        protected void onError(int errorCode, RequestError error) {
            super.onError(errorCode, error);
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.mRefreshLayout.setRefreshing(false);
            activity.hideProDialog();
            CommonUtil.showToast(activity.getString(R.string.s_get_wallet_info_fail));
        }

        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_DIVIDEND_LIST_URL);
        }

        protected void onSuccess(DividendContent content) {
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.mRefreshLayout.setRefreshing(false);
            activity.hideProDialog();
            if(content != null){
                activity.mContent = content;
                activity.updateDividendView();
                // False means the tip flag was never saved. The programmatic click runs onClick,
                // which saves the flag only if a tip exists.
                boolean hasNoShowTip = PrefsUtil.getCommonBooleanPrefs("flag_has_show_wallet_tip", false);
                if (!hasNoShowTip) {
                    activity.mDividendMoneyTipIv.performClick();
                }
            }else{
                // A null body is reported with the same failure text as a network error.
                CommonUtil.showToast(activity.getString(R.string.s_get_wallet_info_fail));
            }
        }

    }
    
    /**
     * Collects pending CNY dividend cash in one request, then updates local state from the reply
     * without refetching the wallet.
     */
    private static class GetUnDividendCashTask extends SimpleGsonRequestWrapper<DividendContent> {

        private WeakReference<UserWalletActivity> mWeak;
        
        private GetUnDividendCashTask(UserWalletActivity activity){
            mWeak = new WeakReference<UserWalletActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.showProDialog(activity.getString(R.string.s_getting_dividend));
        }
        
        public void start(){
            // Unlike the wallet load, this passes 1 to start, and the body comes from
            // getPostParams.
            start(1, DividendContent.class);
        }

        protected String generalUrl() {
            return WaquAPI.getInstance().COLLECT_DIVIDEND_URL;
        }
        
        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the shared parameters for this URL and adds type CNY, matching the cash
            // row whose pendingCount enabled the button.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("type", "CNY");
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Clears the dialog and toasts before a 403 logout; logout gets an empty refer here.
            showErrorMsg();
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            showErrorMsg();
        }

        @Override
        protected void onSuccess(DividendContent content) {
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.hideProDialog();
            // Success needs both a body and its success flag. For example, a reply with
            // currentDividend 15 sets the collected figure to 15 and pending to 0, and the redraw
            // then disables the button. If mContent or its cash is null, nothing is updated.
            if(content != null && content.success){
                if (activity.mContent != null && activity.mContent.cash != null) {
                    activity.mContent.cash.dividendCount = content.currentDividend;
                    activity.mContent.cash.pendingCount = 0;
                    activity.updateDividendView();
                }
            }else{
                // Prefers the server's msg and falls back to the generic failure text.
                String msg = activity.getString(R.string.s_get_dividend_fail);
                if(content != null && StringUtil.isNotNull(content.msg)){
                    msg = content.msg;
                }
                CommonUtil.showToast(msg);
            }
        }
        
        /**
         * Shared by the error and auth-failure paths; it hides the dialog shown in onPreExecute.
         */
        private void showErrorMsg(){
            if(mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()){
                return;
            }
            UserWalletActivity activity = mWeak.get();
            activity.hideProDialog();
            CommonUtil.showToast(activity.getString(R.string.s_get_dividend_fail));
        }

    }

}
