/*
 * Validates a product, then sends one POST that creates an order and hands a successful Order to
 * the caller's listener. A progress dialog is shown before the request and closed in every
 * callback path. The URL and POST parameters come from the pay type and the product id, and errors
 * are reported as toasts.
 */
package com.jx.android.elephant.pay.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.model.ProductDeal;
import com.jx.android.elephant.pay.content.Order;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * Description: 下单 <p>
 */
public class OrderTask {

    public void createOrder(final Activity context, final String payType, final ProductDeal productDeal, final OnCreateOrderListener listener) {
        // A finishing activity or a null product ends the call with no toast and no dialog.
        if (context.isFinishing() || productDeal == null) {
            return;
        }
        if (StringUtil.isNull(productDeal.name)) {
            CommonUtil.showToast(context.getString(R.string.s_product_no_empty));
            return;
        }

        // A zero price passes; only negative prices are rejected.
        if (productDeal.price < 0) {
            CommonUtil.showToast(context.getString(R.string.s_product_price_limit));
            return;
        }

        // Created before the request so that each callback below can dismiss it.
        final ProgressDialog dialog = MProgressDialog.dialog(context, context.getString(R.string.s_order_creating));
        new GsonRequestWrapper<Order>() {

            @Override
            protected String generalUrl() {
                return getCreateOrderUrl(payType);
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return getCreateOrderParams(payType, productDeal);
            }

            /**
             * 获取下单的post参数
             */
            private ArrayMap<String, String> getCreateOrderParams(String payType, ProductDeal mCurrentProductDeal) {
                // Starts from the shared parameters for this URL and adds product id, channel and
                // client IP.
                ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
                params.put("productId", mCurrentProductDeal.id);
                params.put("channel", payType);
                params.put("clientV4IP", CommonUtil.getIpAddress()); //获取IP参数
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                // 20000 ms, which is a 20-second timeout.
                return 20000;
            }

            @Override
            protected boolean needRetry() {
                // Retries are off, so each call sends the create-order request only once.
                return false;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                CommonUtil.showToast(context.getString(R.string.s_proof_expired));
                dismissDialog();
                // Every auth failure shows a toast, but only code 403 also logs the user out.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }

            @Override
            protected void onError(int errorCode, RequestError error) {
                CommonUtil.showToast(context.getString(R.string.s_order_creat_fail));
                dismissDialog();
            }

            @Override
            protected void onSuccess(Order response) {
                dismissDialog();
                // The listener runs only when the response is non-null and success is true;
                // otherwise the server msg, or a default text, is shown as a toast.
                if (response != null) {
                    if (response.success) {
                        if (listener != null) {
                            listener.createOrderSuc(response);
                        }
                    } else {
                        // 返回失败
                        CommonUtil.showToast(context, StringUtil.isNotNull(response.msg) ? response.msg : context.getString(R.string.s_order_creat_fail), Toast.LENGTH_SHORT);
                    }
                } else {
                    // 请求失败
                    CommonUtil.showToast(context, context.getString(R.string.s_order_creat_fail), Toast.LENGTH_SHORT);
                }
            }

            private void dismissDialog() {
                // Dismissing is skipped once the activity is finishing.
                if (dialog != null && !context.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }.start(1, Order.class);
    }

    /**
     * 获取创建订单URL
     */
    private String getCreateOrderUrl(String payType) {
        // Both branches give ORDER_FIRE_TICKET, so every pay type posts to the same URL.
        return PayTask.TYPE_ALIPAY.equals(payType) ? WaquAPI.getInstance().ORDER_FIRE_TICKET : WaquAPI.getInstance().ORDER_FIRE_TICKET;
    }

    public interface OnCreateOrderListener {
        void createOrderSuc(Order order);
    }
}
