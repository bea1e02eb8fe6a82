/*
 * Lets the user turn cash or income into tickets. loadDataInfo fetches the rate, available amount,
 * tip and password flag for the intent's exchange type, and typing an amount updates the ticket
 * preview. Submitting first opens a lock password screen, whose result returns through
 * onActivityResult and starts ExchangeTicketTask with the typed amount and the password. Both
 * request tasks hold the activity weakly and skip all view work once it is gone or finishing. A
 * successful exchange closes the screen.
 */
package com.jx.android.elephant.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ExchangeTicketContent;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import android.support.annotation.NonNull;
import unnamed.RequestError;

/**
 * 兑换票
 */

public class ExchangeTicketActivity extends BaseTitleBarActivity implements View.OnClickListener,LoadStatusView.OnLoadErrorListener {
    private TextView mTotalCashDesTv,mTotalCashCountTv,mTicketCountTv,mExchangeTipTv,mRechargeProtocolTv,mSubmitTv;
    private EditText mCashCountEdt;
    private LinearLayout mDataInfoLayout;
    private LoadStatusView mLoadStatusView;
    private ExchangeTicketContent mContent;
    /**
     * Whole amount typed in the edit box, 0 when empty or unparsable; this value, not
     * mTicketCount, is what the exchange request sends.
     */
    private long inputeCount;
    private String mLockKey;
    /**
     * 兑换的票数
     */
    private long mTicketCount;
    /**
     * 兑换类型
     */
    private String exchangeTpye = "CNY";

    private ProgressDialog mProBar;

    /**
     * The exchange type given here decides both the labels and the type parameter of both
     * requests.
     */
    public static void invoke(Context context,String exchangeType){
        Intent intent = new Intent(context,ExchangeTicketActivity.class);
        intent.putExtra("exchange_type",exchangeType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_cash_buy_ticket);
        // Views are bound and listeners set before loading, because the load task's callbacks use
        // mLoadStatusView at once.
        initView();
        registerListener();
        loadDataInfo();
    }

    private void initView(){
        initTitleBar().setTitle(getString(R.string.s_buy_ticket));
        exchangeTpye = getIntent().getStringExtra("exchange_type");
        mTotalCashDesTv = (TextView)findViewById(R.id.tv_cash_count_des);
        mTotalCashCountTv = (TextView)findViewById(R.id.tv_cash_count);
        mTicketCountTv = (TextView)findViewById(R.id.tv_ticket_count);
        mExchangeTipTv = (TextView)findViewById(R.id.tv_exchange_tip);
        mCashCountEdt = (EditText)findViewById(R.id.edt_cash_count);
        mDataInfoLayout = (LinearLayout) findViewById(R.id.ll_data_info);
        mLoadStatusView = (LoadStatusView)findViewById(R.id.v_load_status);
        mRechargeProtocolTv = (TextView)findViewById(R.id.tv_recharge_protocol);
        mSubmitTv = (TextView)findViewById(R.id.tv_submit);
        mRechargeProtocolTv.setOnClickListener(this);
    }

    /**
     * Runs after a successful load; the hint shows the rate in the wording chosen by exchange
     * type, and the preview is recomputed for any amount already typed.
     */
    private void setViewInfo(){
        if(mContent != null){
            mDataInfoLayout.setVisibility(View.VISIBLE);
            if ("FTI".equals(exchangeTpye)){
                mTotalCashDesTv.setText(getString(R.string.s_current_income));
                mCashCountEdt.setHint(String.format(getString(R.string.s_income_exchange_ticket),String.valueOf(mContent.rate)));
            }else{
                mCashCountEdt.setHint(String.format(getString(R.string.s_exchange_fee),String.valueOf(mContent.rate)));
                mTotalCashDesTv.setText(getString(R.string.s_current_cash));
            }
            mTotalCashCountTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.cashAmount));
            mExchangeTipTv.setText(mContent.tip);
            setTicketCount();
        }
    }

    private void registerListener(){
        mLoadStatusView.setLoadErrorListener(this);
        mSubmitTv.setOnClickListener(this);
        mCashCountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, non-numbers and values beyond the long range all give 0, which keeps
                // submit disabled.
                try {
                    String str = mCashCountEdt.getText().toString().trim();
                    if(StringUtil.isNull(str)){
                        inputeCount = 0;
                    }else{
                        inputeCount = Long.valueOf(str);
                    }
                }catch (Exception e){
                    LogUtil.e(e);
                    inputeCount = 0;
                }
                // An amount above the available cash is replaced by that cash cut to a whole
                // number; setText fires this watcher again, and that second pass updates the
                // preview. Example: cashAmount 12.8 and input 20 give text "12", then with rate 10
                // the preview shows 120.
                if(inputeCount > mContent.cashAmount){
                    mCashCountEdt.setText(String.valueOf((long)mContent.cashAmount));
                }else{
                    setTicketCount();
                }
            }
        });
    }

    private void setTicketCount(){
        // The product is cut toward zero, so rate 0.5 and amount 3 give 1 ticket, not 1.5; submit
        // is enabled only for a positive amount.
        mTicketCount = (long)(inputeCount * mContent.rate);
        mTicketCountTv.setText(String.valueOf(mTicketCount));
        if(inputeCount > 0){
            mSubmitTv.setBackgroundResource(R.drawable.bg_corner_red_yellow_5);
            mSubmitTv.setEnabled(true);
        }else{
            mSubmitTv.setBackgroundResource(R.drawable.bg_corner_gray38_5);
            mSubmitTv.setEnabled(false);
        }
    }

    @Override
    public String getRefer() {
        return "p_exchange_ticket";
    }

    @Override
    public void onClick(View v) {
        // Submit goes through the password flow in exchangeTicket; the protocol link opens the pay
        // agreement page in CommonWebviewActivity.
        if(v == mSubmitTv){
            exchangeTicket();
        }else if(v == mRechargeProtocolTv){
            Message message = new Message();
            message.url = WaquAPI.getInstance().FIRE_BULL_PAY_AGREEMENT_URL;
            message.title = getString(R.string.fire_bull_agreement_pay);
            message.refer = "p_fire_agreement";
            CommonWebviewActivity.invoke(this,message);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden on every finish, including the one after a successful exchange.
        ShortcutsUtil.hideSoftInput(this,mCashCountEdt);
    }

    /**
     * Both LoadStatusView retry callbacks simply repeat the load.
     */
    @Override
    public void onError() {
        loadDataInfo();
    }

    @Override
    public void onEmptyError() {
        loadDataInfo();
    }

    private void loadDataInfo(){
        new LoadDataInfoTask(this).start(ExchangeTicketContent.class);
    }

    /**
     * Fetches the exchange info; every callback acts only while the weakly held activity exists
     * and isn't finishing.
     */
    private static class LoadDataInfoTask extends
            GsonRequestWrapper<ExchangeTicketContent> {

        private WeakReference<ExchangeTicketActivity> mWeak;

        private LoadDataInfoTask(ExchangeTicketActivity activity) {
            mWeak = new WeakReference<>(activity);
        }

        @Override
        protected String generalUrl() {
            // An empty url is returned once the activity is gone.
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                ParamBuilder builder = new ParamBuilder();
                builder.append("type", activity.exchangeTpye);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                        WaquAPI.getInstance().GET_EXCHANGE_TICKET_URL);
            } else {
                return "";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.mLoadStatusView.setStatus(
                        0,activity.getRefer());
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.mLoadStatusView.setStatus(
                        4,activity.getRefer());
                // Error code 403 also logs the user out, on top of the status view change.
                if(errorCode == 403){
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.mLoadStatusView.setStatus(
                        4,activity.getRefer());
            }
        }

        @Override
        protected void onSuccess(ExchangeTicketContent response) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.mLoadStatusView.setStatus(
                        3,activity.getRefer());
                // A reply without success still moves the status view to 3 but leaves mContent
                // unset, so the data layout isn't shown here and exchangeTicket does nothing.
                if(response != null && response.success){
                    activity.mContent = response;
                    activity.setViewInfo();
                }
            }
        }
    }

    private void hideProDialog(){
        // Dismisses only a dialog that is showing on a live activity.
        if(mProBar != null && !isFinishing() && mProBar.isShowing()){
            mProBar.dismiss();
        }
    }

    private void showProDialog(String proText){
        if(!isFinishing() && StringUtil.isNotNull(proText)){
            // The dialog can't be cancelled by the user and stays until a task callback hides it;
            // each call makes a new dialog and keeps only the latest in mProBar.
            mProBar = ProgressDialog.show(this, null, proText, false, false);
        }
    }

    /**
     * Sends the exchange; the amount is read from the activity when the url is built, and the
     * password goes in as passwd only when non-empty.
     */
    private static class ExchangeTicketTask extends
            GsonRequestWrapper<ResultInfoContent> {

        private WeakReference<ExchangeTicketActivity> mWeak;
        private String pwd;

        private ExchangeTicketTask(ExchangeTicketActivity activity,String pwd) {
            mWeak = new WeakReference<>(activity);
            this.pwd = pwd ;
        }

        @Override
        protected String generalUrl() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                ParamBuilder builder = new ParamBuilder();
                builder.append("type", activity.exchangeTpye);
                builder.append("amount", String.valueOf(activity.inputeCount));
                if(StringUtil.isNotNull(pwd)){
                    builder.append("passwd",pwd);
                }
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                        WaquAPI.getInstance().EXCHANGE_TICKET_URL);
            } else {
                return "";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.s_exchanging_ticket));
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                // Auth failures and errors only close the progress dialog, with 403 also logging
                // out; no failure toast is shown on these paths.
                activity.hideProDialog();
                if(errorCode == 403){
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.hideProDialog();
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent response) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ExchangeTicketActivity activity = mWeak.get();
                activity.hideProDialog();
                // No reply toasts s_exchang_fail; success toasts and closes the screen; a failed
                // reply shows the server msg or falls back to s_exchang_fail.
                String message = activity.getString(R.string.s_exchang_fail);
                if(response == null){
                    CommonUtil.showToast(message);
                }else if(response.success){
                    CommonUtil.showToast(activity.getString(R.string.s_exchang_success));
                    activity.finish();
                }else {
                    CommonUtil.showToast(StringUtil.isNotNull(response.msg)?response.msg:message);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both password results start the exchange with the returned "flag_lock_pwd"; code 154
        // also records that a password now exists, so a later submit opens LockCheckingActivity
        // instead of LockSettingActivity.
        if(resultCode == RESULT_OK){
            if(requestCode == 154){
                if(mContent != null){
                    mContent.havePasswd = true;
                }
                new ExchangeTicketTask(this,data.getStringExtra("flag_lock_pwd")).start(1,ResultInfoContent.class);
            }else if(requestCode == 155){
                new ExchangeTicketTask(this,data.getStringExtra("flag_lock_pwd")).start(1,ResultInfoContent.class);
            }
        }
    }

    private void exchangeTicket(){
        // Offline submits only toast the network error, and nothing happens before content is
        // loaded; with a password the user must enter it, otherwise one is set first.
        if(!NetworkUtil.isConnected(this)){
            CommonUtil.showToast(getString(R.string.net_error));
        }else if(mContent != null){
            if(mContent.havePasswd){
                LockCheckingActivity.invoke(this);
            }else{
                LockSettingActivity.invoke(this);
            }
        }
    }
}
