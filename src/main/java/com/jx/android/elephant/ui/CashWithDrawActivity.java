/*
 * Runs the cash withdrawal screen: it loads withdrawal limits for a currency type, lets the user
 * pick Alipay, WeChat or a bank card and type an amount, and shows the fee, the amount received
 * and the balance left as the user types. Loading fills mContent, and the chosen pay type selects
 * one WithDrawInfo from it. Submitting goes checWithDraw, then a password activity, then
 * onActivityResult, then gotoSubmit, then any account binding, then doSubmitWithDraw, an optional
 * ticket check, and finally submitWithDraw. A successful submit reloads the figures from the
 * response and makes finish report RESULT_OK to the caller.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.account.AccountAction;
import com.jx.android.elephant.account.BindSnsListener;
import com.jx.android.elephant.account.auth.AuthHandler;
import com.jx.android.elephant.account.auth.AuthUserInfo;
import com.jx.android.elephant.account.auth.OnAuthListener;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.BindSnsContent;
import com.jx.android.elephant.content.WithDrawContent;
import com.jx.android.elephant.dialog.CashResultDialog;
import com.jx.android.elephant.model.WithDrawInfo;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.math.BigDecimal;

import unnamed.RequestError;

/**
 * Acts as its own click and load-error listener, so every tap and every retry lands in methods of
 * this class.
 */
public class CashWithDrawActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Holds "alipay", "wechat", or for a bank card the server's bankType string. Any non-empty
     * value other than the first two is treated as a bank card by the layout, validation and
     * binding branches.
     */
    private String mPayType = "alipay";

    /**
     * Amount parsed from the input box. It is 0 when the box is empty, and it is reset to 0 after
     * a load or a successful submit.
     */
    private double mCashCount;
    /**
     * Sent as cashType on both the info request and the submit request. initExtra replaces this
     * default with the "type" extra whenever an intent is present.
     */
    private String mCashType = "CNY";
    /**
     * 是否进行了提现成功
     */
    private boolean mWithDrawSuccess;
    private NestedScrollView mScrollView;
    private LoadStatusView mStatusView;
    /**
     * 绑定提示
     */
    private LinearLayout mBindTipLayout;
    private TextView mBindTipTv;
    private TextView mBindWithdrawBtn;

    private EditText mCashCountEdt;
    /**
     * 账户余额
     */
    private TextView mCashAmountTv;

    /**
     * 服务费
     */
    private TextView mCashFeeTv;
    /**
     * 实际到账
     */
    private TextView mCashReceiveTv;
    /**
     * 提现提示
     */
    private TextView mCashTipTv;

    /**
     * 全部提现
     */
    private TextView mCashAllTv;
    private ImageView mClearCountIv;
    /**
     * 确认提现
     */
    private TextView mCashCommitTv;
    /**
     * 实际到账金额,当前界面显示状态
     */
    private double mActualCash;

    /**
     * Source from the loaded content. When it is "02" or "04", gotoSubmit asks the user to bind
     * that account before submitting; bindSuccess clears it so the prompt does not repeat.
     */
    private String mSource;
    private LinearLayout mBankInfoLayout;
    /**
     * 银行账号
     */
    private String mBankAccount;
    /**
     * 银行账号名称
     */
    private String mBankAccountName;

    private EditText mBankAccountEdt;
    private EditText mBankAccountNameEdt;

    private RelativeLayout mAliPayRl;
    private RelativeLayout mWxPayRl;
    private RelativeLayout mCardPayRl;
    private TextView mWxPayTv;
    private TextView mAliPayTv;
    private TextView mCardPayTv;
    /**
     * bankType of the bank entry in the loaded content, or null. The card tab compares mPayType
     * with it to tell whether the bank card is already selected.
     */
    private String mBankType;
    /**
     * Limits, fee settings, balance and bind state for the selected pay type. It stays null until
     * a load succeeds, and most calculations return 0 while it is null.
     */
    private WithDrawInfo mWithDrawInfo;
    /**
     * 提现信息内容
     */
    private WithDrawContent mContent;

    /**
     * Password returned by the lock activities and sent as "passwd" on submit.
     */
    private String mLockKey;
    private AuthHandler mAuthHandler;


    /**
     * The most recently shown progress dialog. Each showProDialog call replaces this reference.
     */
    private ProgressDialog mProBar;

    /**
     * Starts the screen for a result with request code 152. The caller receives RESULT_OK only
     * when a withdrawal succeeded before the screen closed.
     */
    public static void invoke(Activity context, String type) {
        Intent invoker = new Intent(context, CashWithDrawActivity.class);
        invoker.putExtra("type", type);
        context.startActivityForResult(invoker, 152);
    }

    @Override
    public String getRefer() {
        return "cny_withdraw";
    }

    /**
     * The views must be bound in initView before loadDataInfo starts, because its callbacks write
     * to the status view, the scroll view and the input box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_cash_withdraw);
        initExtra();
        initView();
        loadDataInfo();
        registListeners();
    }


    /**
     * Reads the currency type that invoke put under "type".
     */
    private void initExtra() {
        Intent data = getIntent();
        if (data != null) {
            mCashType = data.getStringExtra("type");
        }
    }

    private void initView() {
        initTitleBar().setTitle(R.string.wallet_withdraw_title);
        mScrollView = (NestedScrollView) findViewById(R.id.v_scrollview);
        mStatusView = (LoadStatusView) findViewById(R.id.v_load_status);

        mBindTipLayout = (LinearLayout) findViewById(R.id.ll_bind_withdraw_type);
        mBindTipTv = (TextView) findViewById(R.id.tv_bind_tip);
        mBindWithdrawBtn = (TextView) findViewById(R.id.tv_bind_ali_pay);

        //提现金额
        mCashCountEdt = (EditText) findViewById(R.id.edt_cash_count);
        //账户余额
        mCashAmountTv = (TextView) findViewById(R.id.tv_cash_balance);
        //服务费
        mCashFeeTv = (TextView) findViewById(R.id.tv_cash_fee);
        //实际到账
        mCashReceiveTv = (TextView) findViewById(R.id.tv_cash_actual);
        //提现提示
        mCashTipTv = (TextView) findViewById(R.id.tv_cash_tip);

        mCashAllTv = (TextView) findViewById(R.id.tv_all_cash);
        mClearCountIv = (ImageView) findViewById(R.id.iv_clear);
        mCashCommitTv = (TextView) findViewById(R.id.tv_cash_commit);

        mBankInfoLayout = (LinearLayout) findViewById(R.id.ll_bank_info);
        mBankAccountEdt = (EditText) findViewById(R.id.edt_bank_code);
        mBankAccountNameEdt = (EditText) findViewById(R.id.edt_user_name);

        mAliPayRl = (RelativeLayout) findViewById(R.id.rl_alipay_rl);
        mWxPayRl = (RelativeLayout) findViewById(R.id.rl_wxpay_rl);
        mCardPayRl = (RelativeLayout) findViewById(R.id.rl_card_rl);
        mWxPayTv = (TextView) findViewById(R.id.tv_wx_pay);
        mAliPayTv = (TextView) findViewById(R.id.tv_ali_pay);
        mCardPayTv = (TextView) findViewById(R.id.tv_card_pay);
        initBankInfo();
    }

    /**
     * Pre-fills the bank fields with the account number and name that checWithDraw saved after an
     * earlier bank withdrawal.
     */
    private void initBankInfo() {
        String bankCode = PrefsUtil.getCommonStringPrefs("flag_bank_account", "");
        if (StringUtil.isNotNull(bankCode)) {
            mBankAccountEdt.setText(bankCode);
        }
        String bankName = PrefsUtil.getCommonStringPrefs("flag_bank_account_name", "");
        if (StringUtil.isNotNull(bankName)) {
            mBankAccountNameEdt.setText(bankName);
        }

    }

    /**
     * Wires every clickable view to onClick and the status view's retry to onError and
     * onEmptyError. The text watcher keeps the derived figures in step with the typed amount.
     */
    private void registListeners() {
        mCashAllTv.setOnClickListener(this);
        mClearCountIv.setOnClickListener(this);
        mBindWithdrawBtn.setOnClickListener(this);
        mCashCommitTv.setOnClickListener(this);
        mAliPayRl.setOnClickListener(this);
        mWxPayRl.setOnClickListener(this);
        mCardPayRl.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
        mCashCountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Parses the box, enforces the upper limit and two decimal places, and then refreshes
            // the figures. When a correction rewrites the text, it returns early and lets the
            // re-entered call do the refresh.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String value = mCashCountEdt.getText() == null ? "" : mCashCountEdt.getText().toString().trim();
                    if (StringUtil.isNull(value)) {
                        mCashCount = 0;
                    } else {
                        mCashCount = Double.parseDouble(value);
                        // The cap is the smaller of the per-withdrawal maximum and the balance.
                        // For example, with maxWithdrawAmount 200 and balance 50, typing 60
                        // rewrites the box to "50.0".
                        double maxAmount = Math.min(mWithDrawInfo.maxWithdrawAmount, mWithDrawInfo.balance);
                        if (mCashCount > maxAmount) {
                            // setText fires this watcher again with the capped value. The return
                            // stops this pass from refreshing with the over-limit amount.
                            mCashCountEdt.setText(String.valueOf(maxAmount));
                            return;
                        } else {
                            // 最多保留两位小数
                            if (value.contains(".")) {
                                // Splitting "12.345" gives "12" and "345", so the text becomes
                                // "12.34" and the cursor moves to its end. The rewrite re-enters
                                // the watcher just like the cap does.
                                String[] str = value.split("\\.");
                                if (str.length == 2 && str[1].length() > 2) {
                                    value = str[0] + "." + str[1].substring(0, 2);
                                    mCashCountEdt.setText(value);
                                    mCashCountEdt.setSelection(value.length());
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CommonUtil.showToast("金额异常,请重新输入");
                    return;
                }
                updateCashText();
            }
        });

    }

    /**
     * Hides the bind tip when the selected info is marked bound. Otherwise it shows the tip text
     * for Alipay or WeChat, and hides the tip for a bank type. It also shows the bank fields only
     * for bank types and highlights the icon of the selected method.
     */
    private void updatePayLayout() {
        if (mWithDrawInfo != null && mWithDrawInfo.bindPay) {
            mBindTipLayout.setVisibility(View.GONE);
        } else {
            mBindTipLayout.setVisibility(View.VISIBLE);
            if ("alipay".equals(mPayType)) {
                mBindTipTv.setText(R.string.s_bind_ali_tip);
            } else if ("wechat".equals(mPayType)) {
                mBindTipTv.setText(R.string.s_bind_wechat_tip);
            } else {
                mBindTipLayout.setVisibility(View.GONE);
            }
        }

        //银行卡提现
        if (StringUtil.isNull(mPayType) || "wechat".equals(mPayType)
                || "alipay".equals(mPayType)) {
            mBankInfoLayout.setVisibility(View.GONE);
        } else {
            mBankInfoLayout.setVisibility(View.VISIBLE);
        }
        // An empty pay type leaves all three icons in their normal state. Any bank type highlights
        // the card icon.
        if (StringUtil.isNull(mPayType)) {
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        } else if ("alipay".equals(mPayType)) {
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_sel, 0, 0);
        } else if ("wechat".equals(mPayType)) {
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_clicked, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        } else {
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_sel, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        }

    }

    /**
     * 设置提现信息内容
     */
    private void setCashInfo() {
        if (mWithDrawInfo != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mStatusView.setStatus(3, getRefer());
            updateCashText();
            mCashTipTv.setText(mWithDrawInfo.tip);
            mCashCountEdt.setHint(String.format(getString(R.string.s_min_cash), String.valueOf(mWithDrawInfo.minWithdrawAmount)));
            updatePayLayout();
        } else {
            mScrollView.setVisibility(View.GONE);
        }

    }

    /**
     * 更新提现信息
     */
    private void updateCashText() {
        if (mWithDrawInfo != null) {
            mCashAmountTv.setText(String.format(getString(R.string.s_cash_balance), getCashBalance()));
            // The first figure is the minimum fee scaled by 1/100. The second is the fee computed
            // for the current amount.
            mCashFeeTv.setText(String.format(getString(R.string.s_cash_fee), String.valueOf(mWithDrawInfo.minFee / 100.0), String.valueOf(getCashFee())));
            mActualCash = getActualCash();
            mCashReceiveTv.setText(String.format(getString(R.string.s_cash_actual), String.valueOf(mActualCash)));
            // The button gets the grey background when nothing would be received or the amount is
            // below the minimum. The same two conditions make checWithDraw refuse or warn.
            if (mActualCash <= 0 || mCashCount < mWithDrawInfo.minWithdrawAmount) {
                mCashCommitTv.setBackgroundResource(R.drawable.bg_corner_8c_5);
            } else {
                mCashCommitTv.setBackgroundResource(R.drawable.bg_corner_red_yellow_5);
            }
        }

    }

    /**
     * 账户余额,即提现后的剩余值
     */
    private double getCashBalance() {
        if (mWithDrawInfo == null) {
            return 0;
        }

        if (mCashCount == 0d) {
            return mWithDrawInfo.balance;
        }
        // BigDecimal.valueOf goes through Double.toString, so 50.0 minus 12.34 gives exactly 37.66
        // instead of a binary rounding tail.
        BigDecimal b1 = BigDecimal.valueOf(mWithDrawInfo.balance);
        BigDecimal b2 = BigDecimal.valueOf(mCashCount);
        double value = b1.subtract(b2).doubleValue();
        if (value < 0) {
            value = 0d;
        }
        return value;
    }

    /**
     * 货币提现服务费
     */
    private double getCashFee() {
        if (mWithDrawInfo == null || mCashCount == 0d) {
            return 0;
        }
        BigDecimal b1 = BigDecimal.valueOf(mCashCount);
        BigDecimal b2 = BigDecimal.valueOf(mWithDrawInfo.fee);
        double fee = b1.multiply(b2).doubleValue();
        double value;
        if (fee < mWithDrawInfo.minFee / 100.0) {
            value = mWithDrawInfo.minFee / 100.0;
        } else if (fee > mWithDrawInfo.maxFee / 100.0) {
            value = mWithDrawInfo.maxFee / 100.0;
        } else {
            LogUtil.d("--------------fee = " + fee);
            // Inside the bounds, the fee rounds up at two decimals. A raw fee of 0.6012 becomes
            // 0.61.
            value = BigDecimal.valueOf(fee).setScale(2, BigDecimal.ROUND_UP).doubleValue();
        }
        return value;
    }


    /**
     * 实际到账值
     */
    private double getActualCash() {
        if (mWithDrawInfo == null || mCashCount == 0d) {
            return 0;
        }

        BigDecimal b1 = BigDecimal.valueOf(mCashCount);
        BigDecimal b2 = BigDecimal.valueOf(getCashFee());
        double value = b1.subtract(b2).doubleValue();
        if (value < 0) {
            value = 0d;
        }
        return value;
    }

    /**
     * 绑定提现方式
     */
    private void bindCashPay(final String source, boolean showTip) {
        if (showTip) {
            String tip;
            if ("04".equals(source)) {
                tip = getString(R.string.s_bind_ali_before_cash);
            } else {
                tip = getString(R.string.s_bind_wechat_before_cash);
            }
            CommonUtil.showToast(tip);
        }
        // The handler is created once and reused across bind attempts.
        if (mAuthHandler == null) {
            mAuthHandler = new AuthHandler();
        }

        mAuthHandler.auth(this, source, new OnAuthListener() {

            @Override
            public void authSuccess(AuthUserInfo authUserInfo) {
                showProDialog(getString(R.string.s_pay_binding));
                AccountAction.getInstance().didBindSNS(source, authUserInfo, new BindSnsListener() {

                    @Override
                    public void onBindSuccess(String result, BindSnsContent content) {
                        hideProDialog();
                        // Only the local info is flagged as bound, which hides the bind tip and
                        // stops gotoSubmit from asking to bind again.
                        mWithDrawInfo.bindPay = true;
                        updatePayLayout();
                        CommonUtil.showToast(getString(R.string.s_bind_pay_success));

                        //绑定成功后直接提现
                        doSubmitWithDraw();

                    }

                    @Override
                    public void onBindFail(String error, String errMsg) {
                        // A failure message from the server takes priority. The generic failure
                        // string for the source is used only when that message is empty.
                        hideProDialog();
                        if ("04".equals(source)) {
                            CommonUtil.showToast(StringUtil.isNull(errMsg) ? getString(R.string.s_bind_ali_pay_fail) : errMsg);
                        } else {
                            CommonUtil.showToast(StringUtil.isNull(errMsg) ? getString(R.string.s_bind_wechat_pay_fail) : errMsg);
                        }
                    }
                });
            }

            @Override
            public void authFail(int errCode) {
                CommonUtil.showToast(getString(R.string.s_authorize_fail));
            }
        });
    }

    /**
     * 提交提现
     */
    private void submitWithDraw(final String ticket) {
        mCashCommitTv.setEnabled(false);
        new GsonRequestWrapper<WithDrawContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().WITHDRAW;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The ticket, bank account, account name and password are sent only when they are
                // non-empty. The type, cashType and amount are always sent.
                ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
                if (StringUtil.isNotNull(ticket)) {
                    params.put("ticket", ticket);
                }
                if (StringUtil.isNotNull(mBankAccount)) {
                    params.put("account", mBankAccount);
                }
                if (StringUtil.isNotNull(mBankAccountName)) {
                    params.put("accountName", mBankAccountName);
                }
                if (StringUtil.isNotNull(mLockKey)) {
                    params.put("passwd", mLockKey);
                }
                params.put("type", mPayType);
                params.put("cashType", mCashType);
                params.put("amount", String.valueOf(mCashCount));
                return params;
            }

            @Override
            protected void onPreExecute() {
                showProDialog(getString(R.string.s_cashing_get));
                mCashCommitTv.setEnabled(true);
            }

            @Override
            protected int getTimeOutMs() {
                return 10000;
            }

            // The failure message is shown for any auth failure, but the user is logged out only
            // on a 403.
            @Override
            protected void onAuthFailure(int requestType) {
                hideProDialog();
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);
                mCashCommitTv.setEnabled(true);
                if (requestType == 403) {
                    //验证失败，退出账号
                    BullApplication.getInstance().logout(getRefer());
                }
            }

            @Override
            protected void onError(int requestType, RequestError error) {
                mCashCommitTv.setEnabled(true);
                hideProDialog();
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);
            }

            // A missing response or a false success flag shows the server message when one exists,
            // and the generic failure text otherwise. In both cases the screen state is left
            // untouched.
            @Override
            protected void onSuccess(WithDrawContent content) {
                hideProDialog();
                mCashCommitTv.setEnabled(true);
                if (content == null || !content.success) {
                    if (content != null && !StringUtil.isNull(content.msg)) {
                        UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), content.msg);
                        return;
                    } else {
                        UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);
                        return;
                    }

                } else {
                    // This flag makes finish return RESULT_OK to the caller of invoke.
                    mWithDrawSuccess = true;
                    mContent = content;
                    // The submitted amount is copied into the content before mCashCount is
                    // cleared, so the result dialog can show it.
                    mContent.cashCount = mCashCount;
                    // The response carries fresh info for every method, and the one matching the
                    // current pay type becomes current. Later tab switches read from this new
                    // content.
                    if ("wechat".equals(mPayType)) {
                        mWithDrawInfo = content.wechat;
                    } else if ("alipay".equals(mPayType)) {
                        mWithDrawInfo = content.alipay;
                    } else {
                        mWithDrawInfo = content.bank;
                    }
                    mCashCount = 0;
                    mCashCountEdt.setText("");
                    setCashInfo();
                    showResultDialog();
                }
            }
        }.start(1, WithDrawContent.class);

    }

    private void showResultDialog() {
        new CashResultDialog(this, getRefer()).showDialog(mContent);
    }

    /**
     * The dialog is dismissed only when it is still showing and the activity is not finishing.
     */
    private void hideProDialog() {
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    /**
     * The dialog has no title and cannot be cancelled by the user. Nothing is shown for an empty
     * message or while the activity is finishing.
     */
    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }


    /**
     * Handles the fill-all button, submit, clear, bind, and the three method tabs. Each tab switch
     * that finds info clears the amount and redraws the form.
     */
    @Override
    public void onClick(View v) {
        if (v == mCashAllTv) { //全部提现
            if (mWithDrawInfo != null) {
                // A zero balance gives a toast instead of filling in 0. Otherwise the same cap as
                // the text watcher is written into the box.
                if (mWithDrawInfo.balance == 0d) {
                    CommonUtil.showToast(getString(R.string.s_no_cash));
                } else {
                    double maxAmount = Math.min(mWithDrawInfo.maxWithdrawAmount, mWithDrawInfo.balance);
                    mCashCountEdt.setText(String.valueOf(maxAmount));
                }
            }
        } else if (v == mCashCommitTv) {//确认提现
            checWithDraw();
        } else if (v == mClearCountIv) {//清除输入内容
            mCashCountEdt.setText("");
        } else if (v == mBindWithdrawBtn) {//绑定账号
            // Binds Alipay with "04" when it is selected. Every other pay type, including bank
            // types, binds with "02".
            bindCashPay("alipay".equals(mPayType) ? "04" : "02", false);
        } else if (v == mAliPayRl) {//支付宝切换
            if (StringUtil.isNotNull(mPayType) && "alipay".equals(mPayType)) {
                return;
            }
            // Nothing changes if the loaded content has no Alipay entry. The tab press is then
            // ignored.
            if (mContent != null && mContent.alipay != null) {
                mPayType = "alipay";
                mWithDrawInfo = mContent.alipay;
                mCashCountEdt.setText("");
                setCashInfo();
            }

        } else if (v == mWxPayRl) {//微信切换
            if (StringUtil.isNotNull(mPayType) && "wechat".equals(mPayType)) {
                return;
            }
            if (mContent != null && mContent.wechat != null) {
                mPayType = "wechat";
                mWithDrawInfo = mContent.wechat;
                mCashCountEdt.setText("");
                setCashInfo();
            }

        } else if (v == mCardPayRl) {//银行卡切换
            // The card tab acts only when the current type differs from the loaded bank type. The
            // new pay type is the bank entry's own bankType.
            if (!StringUtil.isNotNull(mPayType) || !mPayType.equals(mBankType)) {
                if (mContent != null && mContent.bank != null) {
                    mWithDrawInfo = mContent.bank;
                    mPayType = mWithDrawInfo.bankType;
                    mCashCountEdt.setText("");
                    setCashInfo();
                }
            }
        }
    }

    /**
     * 提现环节
     */
    private void checWithDraw() {
        if (mContent == null || mActualCash <= 0) {
            return;
        } else if (mCashCount < mWithDrawInfo.minWithdrawAmount) {
            CommonUtil.showToast(String.format(getString(R.string.s_min_cash), String.valueOf(mWithDrawInfo.minWithdrawAmount)));//提现过少
            return;
        }
        //银行卡提现需填写账号信息
        if (StringUtil.isNotNull(mPayType) && !"alipay".equals(mPayType)
                && !"wechat".equals(mPayType)) {
            mBankAccount = mBankAccountEdt.getText().toString().trim();
            if (StringUtil.isNull(mBankAccount)) {
                CommonUtil.showToast("请输入银行卡号");
                return;
            } else {
                PrefsUtil.saveCommonStringPrefs("flag_bank_account", mBankAccount);
            }

            mBankAccountName = mBankAccountNameEdt.getText().toString().trim();
            if (StringUtil.isNull(mBankAccountName)) {
                CommonUtil.showToast("请输入真实姓名");
                return;
            } else {
                PrefsUtil.saveCommonStringPrefs("flag_bank_account_name", mBankAccountName);
            }
        }
        if (mContent.havePasswd) {
            LockCheckingActivity.invoke(this);
        } else {
            LockSettingActivity.invoke(this);
        }
    }

    /**
     * Called after a password result. If the selected info is not bound, Alipay and WeChat always
     * go to bindCashPay, and a bank type binds only when its info names a source. Otherwise an
     * mSource of "02" or "04" opens the SNS bind dialog, and anything else submits directly.
     */
    private void gotoSubmit() {

        if (!mWithDrawInfo.bindPay) { //需要绑定账号
            if (StringUtil.isNotNull(mPayType) && !"wechat".equals(mPayType)
                    && !"alipay".equals(mPayType)) {
                if (StringUtil.isNotNull(mWithDrawInfo.source)) {
                    bindCashPay(mWithDrawInfo.source, true);
                    return;
                }
            } else {
                bindCashPay("alipay".equals(mPayType) ? "04" : "02", true);
                return;
            }
        }

        //验证是否需要绑定SNS
        if (StringUtil.isNotNull(mSource) && ("02".equals(mSource)
                || "04".equals(mSource))) {
            //需要绑定
            showBindSNSDialog(mSource);
        } else {
            doSubmitWithDraw();
        }
    }

    /**
     * Shows the WeChat title for "02" and the Alipay title otherwise. Confirming calls the
     * inherited bindThirdSNS, which ends in bindSuccess.
     */
    private void showBindSNSDialog(String source) {
        String title = "";
        if ("02".equals(source)) {
            title = getString(R.string.diamond_collect_bind_wx);
        } else {
            title = getString(R.string.diamond_collect_bind_ali);
        }
        UIUtils.INSTANCE.showYesNoDialog(this, title, getString(R.string.app_bind_action), view -> {
            bindThirdSNS(source);
        });

    }

    /**
     * Clearing mSource first means a later gotoSubmit skips the SNS prompt.
     */
    @Override
    protected void bindSuccess(String source) {
        mSource = null;
        doSubmitWithDraw();
    }

    /**
     * 提交提现
     */
    private void doSubmitWithDraw() {
        boolean isCheckTicket = PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", false);
        if (isCheckTicket) { //验证ticket

            Intent intent = new Intent(mContext, VerifyPopupActivity.class);
            startActivityForResult(intent, 1);
        } else {
            submitWithDraw("");
        }
    }

    /**
     * Request 1 carries the verification ticket on to submitWithDraw. Requests 154 and 155 both
     * store the returned password and continue to gotoSubmit; 154 also records that a password now
     * exists. Cancelled results other than the ticket check are ignored without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { //验证ticket
            if (resultCode == RESULT_OK) {
                String ticket = data.getStringExtra("ticket");
                submitWithDraw(ticket);
            } else {
                UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_verify_fail);
                return;
            }
        } else if (requestCode == 154) {//设置密码成功
            if (resultCode == RESULT_OK) {
                if (mContent != null) {
                    mContent.havePasswd = true;
                }
                mLockKey = data.getStringExtra("flag_lock_pwd");
                gotoSubmit();
            }
        } else if (requestCode == 155) { //密码校验成功
            if (resultCode == RESULT_OK) {
                mLockKey = data.getStringExtra("flag_lock_pwd");
                gotoSubmit();

            }
        }
    }

    /**
     * The result is set here rather than at submit time, so it is in place however the screen is
     * closed.
     */
    @Override
    public void finish() {
        if (mWithDrawSuccess) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Fetches withdrawal info for mCashType and selects the initial method from withdrawType. It
     * then resets the amount and draws the form, or shows the error status when the response is
     * missing or unsuccessful.
     */
    private void loadDataInfo() {
        new GsonRequestWrapper<WithDrawContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder params = new ParamBuilder();
                params.append("cashType", mCashType);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().WITHDRAW_CNY_INFO);
            }

            @Override
            protected void onPreExecute() {
                mStatusView.setStatus(0, getRefer());
            }

            @Override
            protected void onAuthFailure(int requestType) {
                mStatusView.setStatus(4, getRefer());
                if (requestType == 403) {
                    //验证失败，退出账号
                    BullApplication.getInstance().logout(getRefer());
                }
            }

            @Override
            protected void onError(int requestType, RequestError error) {
                mStatusView.setStatus(4, getRefer());
            }

            @Override
            protected void onSuccess(WithDrawContent object) {
                mStatusView.setStatus(3, getRefer());

                if (object == null || !object.success) {
                    mStatusView.setStatus(4, getRefer());
                    mScrollView.setVisibility(View.GONE);
                } else {
                    mContent = object;
                    // The bank type is cached even when another method is selected, so the card
                    // tab check in onClick still works.
                    mBankType = object.bank != null ? object.bank.bankType : null;
                    // An empty withdrawType keeps the earlier mPayType and mWithDrawInfo. On the
                    // first load that means "alipay" with null info, so setCashInfo hides the
                    // form.
                    if (StringUtil.isNotNull(object.withdrawType)) {
                        if ("wechat".equals(object.withdrawType)) {
                            mPayType = "wechat";
                            mWithDrawInfo = object.wechat;
                        } else if ("alipay".equals(object.withdrawType)) {
                            mPayType = "alipay";
                            mWithDrawInfo = object.alipay;
                        } else {
                            mWithDrawInfo = object.bank;
                            if (mWithDrawInfo != null) {
                                mPayType = mWithDrawInfo.bankType;
                            }
                        }
                    }
                    // The source is kept for the SNS bind check in gotoSubmit.
                    mSource = object.source;
                    mCashCount = 0;
                    mCashCountEdt.setText("");
                    setCashInfo();
                }
            }
        }.start(WithDrawContent.class);
    }

    /**
     * Both the retry and the empty-state action reload the withdrawal info the same way.
     */
    @Override
    public void onError() {
        loadDataInfo();
    }

    @Override
    public void onEmptyError() {
        loadDataInfo();
    }

}
