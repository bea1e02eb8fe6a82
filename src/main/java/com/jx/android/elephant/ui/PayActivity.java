// Written for the missing ticket purchase screen: PayView picks channel and product, OrderTask + PayTask pay, the server says whether it is paid.
package com.jx.android.elephant.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.Constants;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.pay.content.Order;
import com.jx.android.elephant.pay.content.PayResultContent;
import com.jx.android.elephant.pay.task.OrderTask;
import com.jx.android.elephant.pay.task.PayTask;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.extendview.PayView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;

import unnamed.RequestError;

/**
 * 购买门票
 */
public class PayActivity extends BaseTitleBarActivity {

    private PayView mPayView;
    private PayResultReceiver mPayReceiver;
    /**
     * 当前订单, 支付回来后向服务端查询它的支付状态
     */
    private Order mOrder;
    /**
     * 银行卡支付在浏览器里完成, 回到本页时查询
     */
    private boolean isBankPaying;
    private ProgressDialog mCheckDialog;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    public String getRefer() {
        return "p_pay";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initTitleBar().setTitle(R.string.pay_title).setActionText(R.string.s_detail_title)
                .mTextAction.setOnClickListener(v -> ConsumeDetailActivity.invoke(this));
        mPayView = (PayView) findViewById(R.id.pay_view);
        // OrderTask first creates the order on the server. Only in its callback is the order
        // stored and PayTask started, so mOrder holds the most recently created order.
        mPayView.setOnStartPayListener((payType, deal) ->
                new OrderTask().createOrder(PayActivity.this, payType, deal, order -> {
                    mOrder = order;
                    // Any channel other than Alipay and WeChat counts as bank, since only those
                    // two have result actions in the filter below.
                    isBankPaying = !PayTask.TYPE_ALIPAY.equals(payType) && !PayTask.TYPE_WXPAY.equals(payType);
                    new PayTask().startPay(PayActivity.this, payType, order);
                }));

        // Receives the result broadcasts from the Alipay and WeChat flows, including WXPay's send
        // failure; removed in onDestroy.
        mPayReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_ALIPAY_SUCCESS);
        filter.addAction(Constants.ACTION_ALIPAY_WAITING);
        filter.addAction(Constants.ACTION_ALIPAY_FAIL);
        filter.addAction(Constants.ACTION_ALIPAY_CANCEL);
        filter.addAction(Constants.ACTION_WX_PAY_SUCCESS);
        filter.addAction(Constants.ACTION_WX_PAY_FAIL);
        filter.addAction(Constants.ACTION_WX_PAY_CANCEL);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check, so a bank payment is queried only on the first
        // resume after it starts.
        if (isBankPaying && mOrder != null) {
            isBankPaying = false;
            checkPayResult();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayReceiver);
            mPayReceiver = null;
        }
        // Closes a check dialog left open by an unfinished query.
        MProgressDialog.dismiss(mCheckDialog);
        super.onDestroy();
    }

    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results that arrive after the screen began finishing are dropped.
            if (intent == null || isFinishing()) {
                return;
            }
            String action = intent.getAction();
            // 用户取消不再查询; 其余以服务端的订单状态为准
            if (Constants.ACTION_ALIPAY_CANCEL.equals(action) || Constants.ACTION_WX_PAY_CANCEL.equals(action)) {
                CommonUtil.showToast(getString(R.string.pay_cancel));
            } else {
                checkPayResult();
            }
        }
    }

    /**
     * 查询订单支付状态
     */
    private void checkPayResult() {
        // With no order there is nothing to check, e.g. after a confirmed payment cleared mOrder.
        if (mOrder == null || isFinishing()) {
            return;
        }
        // Copied into a local so the URL uses this order even if mOrder changes before generalUrl
        // runs.
        final String orderId = mOrder.orderId;
        new GsonRequestWrapper<PayResultContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("orderId", orderId);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().CHECK_PAY_RESULT);
            }

            @Override
            protected void onPreExecute() {
                if (!isFinishing()) {
                    // Kept in the field so each outcome callback and onDestroy can dismiss it.
                    mCheckDialog = MProgressDialog.dialog(PayActivity.this, getString(R.string.pay_checking));
                }
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                MProgressDialog.dismiss(mCheckDialog);
                // Only 403 logs the user out; other auth failures just close the dialog.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout(getRefer());
                }
            }

            @Override
            protected void onError(int errorCode, RequestError error) {
                MProgressDialog.dismiss(mCheckDialog);
                // A failed query is reported as unpaid because the order state is unknown.
                CommonUtil.showToast(getString(R.string.pay_unpaid));
            }

            @Override
            protected void onSuccess(PayResultContent content) {
                MProgressDialog.dismiss(mCheckDialog);
                // A null body or paySuccess false counts as unpaid, and the screen stays open for
                // another attempt.
                if (content == null || !content.paySuccess) {
                    CommonUtil.showToast(getString(R.string.pay_unpaid));
                    return;
                }
                UserInfo userInfo = Session.getInstance().getCurUserInfo();
                if (userInfo != null) {
                    // The server's total replaces the cached count rather than adding to it, e.g.
                    // ticketNum 12 sets ticketCount to 12.
                    userInfo.ticketCount = (long) content.ticketNum;
                    Session.getInstance().updateUserinfo(userInfo);
                }
                EventHandler.Event event = new EventHandler.Event();
                event.setWhat(EventHandler.INSTANCE.getEVENT_PAY_SUCCESS());
                EventHandler.INSTANCE.postEvent(event);
                // Cleared so later broadcasts or resumes find no order and skip the query.
                mOrder = null;
                CommonUtil.showToast(getString(R.string.pay_success));
                finish();
            }
        }.start(PayResultContent.class);
    }
}
