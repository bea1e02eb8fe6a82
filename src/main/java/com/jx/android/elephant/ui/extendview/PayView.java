/*
 * Shows recharge products for one payment channel and hands the chosen product to a listener.
 * Construction inflates the layout, wires the click handlers and requests the product list at
 * once. Each LoadProductTask reads mPayType when it builds its URL, and on success fills the list
 * with one tagged row per ProductDeal. Tapping a channel changes mPayType, refreshes the channel
 * icons and text through updatePayLayout, and reloads the list for that channel. Tapping a row
 * passes the current mPayType and that row's deal to OnStartPayListener, and mPayType, mBankType
 * and mCurrentTask are shared between the click handlers and the request callbacks.
 */
package com.jx.android.elephant.ui.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.model.ProductDeal;
import com.jx.android.elephant.pay.content.FireTicketContent;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.wxapi.WXAgent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

import unnamed.RequestError;

public class PayView extends LinearLayout implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Container that receives the product rows; it is cleared before each load and rebuilt by
     * addItemView.
     */
    private LinearLayout mListView;
    private RelativeLayout mWxPayRl;
    private RelativeLayout mAliPayRl;
    private RelativeLayout mCardPayRl;
    private TextView mRechargeProtocolTv;
    private TextView mPayTypeTv;
    private TextView mWxPayTv;
    private TextView mAliPayTv;
    private TextView mCardPayTv;
    private LoadStatusView mStatusView;
    private LoadStatusView mFullStatusView;
    private OnStartPayListener mPayListener;
    /**
     * Selected channel: empty until the user taps one or a successful load supplies
     * defaultPayType, then "alipay", "wechat", or the card value copied from mBankType.
     */
    private String mPayType;
    private String mRefer;
    /**
     * Card channel value from the last non-empty product response; while it is empty, tapping the
     * card option does nothing.
     */
    private String mBankType;
    /**
     * The most recently started load. Responses of earlier loads are ignored.
     */
    private LoadProductTask mCurrentTask;

    public PayView(Context context) {
        super(context);
        init();
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_pay_view, this);
        mListView = findViewById(R.id.ll_deal_list);
        mAliPayRl = findViewById(R.id.rl_alipay_rl);
        mWxPayRl = findViewById(R.id.rl_wxpay_rl);
        mCardPayRl = findViewById(R.id.rl_card_rl);
        mWxPayTv = findViewById(R.id.tv_wx_pay);
        mAliPayTv = findViewById(R.id.tv_ali_pay);
        mCardPayTv = findViewById(R.id.tv_card_pay);
        mPayTypeTv = findViewById(R.id.tv_pay_type);
        mStatusView = findViewById(R.id.lsv_status);
        mFullStatusView = findViewById(R.id.lsv_full_status);
        mRechargeProtocolTv = findViewById(R.id.tv_recharge_protocol);

        // Runs while mPayType is still empty, so all three icons start unselected under the
        // generic prompt.
        updatePayLayout();

        mStatusView.setLoadErrorListener(this);
        mWxPayRl.setOnClickListener(this);
        mAliPayRl.setOnClickListener(this);
        mCardPayRl.setOnClickListener(this);
        mRechargeProtocolTv.setOnClickListener(this);
        // The first request carries no channel parameter, because mPayType is still empty at this
        // point.
        loadProductData();
    }

    private void updatePayLayout() {
        // Exactly one branch runs; any non-empty value other than "alipay" or "wechat", such as
        // the server's bankType, falls into the card branch and selects the card icon.
        if (StringUtil.isNull(mPayType)) {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_pay_type));
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        } else if ("alipay".equals(mPayType)) {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_alipay_type));
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_sel, 0, 0);
        } else if ("wechat".equals(mPayType)) {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_wxpay_type));
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_nor, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_clicked, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        } else {
            mPayTypeTv.setText(BullApplication.getInstance().getString(R.string.s_choose_cardpay_type));
            mCardPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_bank_card_sel, 0, 0);
            mWxPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_tbalipay_nor, 0, 0);
        }
    }

    public void setOnStartPayListener(OnStartPayListener l) {
        this.mPayListener = l;
    }

    public void loadProductData() {
        // Assigned before start, so a response still in flight from a previous task fails the
        // identity check in onSuccess.
        mCurrentTask = new LoadProductTask();
        mCurrentTask.start(FireTicketContent.class);
    }

    @Override
    public void onClick(View v) {
        // Only product rows carry a ProductDeal tag, so this branch separates row taps from taps
        // on the channel and agreement views.
        if (v.getTag() != null && v.getTag() instanceof ProductDeal) {
            // For WeChat the payment starts only when WXAgent reports the client installed and
            // supported, and otherwise the tap is dropped silently; payType can be empty if
            // neither the user nor the server chose a channel.
            if (!"wechat".equals(mPayType) || WXAgent.isWXInstallAndSupport()) {
                if (mPayListener != null) {
                    mPayListener.startPay(mPayType, (ProductDeal) v.getTag());
                }
            }
        } else if (v == mAliPayRl) {
            // This amounts to a change check: tapping the channel that is already selected does
            // not reload the list.
            if (!StringUtil.isNotNull(mPayType) || !"alipay".equals(mPayType)) {
                mPayType = "alipay";
                updatePayLayout();
                loadProductData();
            }
        } else if (v == mWxPayRl) {
            if (!StringUtil.isNotNull(mPayType) || !"wechat".equals(mPayType)) {
                mPayType = "wechat";
                updatePayLayout();
                loadProductData();
            }
        } else if (v == mCardPayRl) {
            // Card payment is offered only after a successful load has supplied bankType.
            if (!StringUtil.isNull(mBankType)) {
                if (!StringUtil.isNotNull(mPayType) || !mPayType.equals(mBankType)) {
                    mPayType = mBankType;
                    updatePayLayout();
                    loadProductData();
                }
            }
        } else if (v == mRechargeProtocolTv) {
            // Opens the recharge agreement in the in-app web page.
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().FIRE_BULL_PAY_AGREEMENT_URL;
            msg.title = getContext().getString(R.string.fire_bull_agreement_pay);
            msg.refer = "p_fire_agreement";

            CommonWebviewActivity.invoke(getContext(), msg);
        }
    }

    public void addItemView(List<ProductDeal> productList) {
        if (mListView != null) {
            mListView.removeAllViews();
        }

        // Each row gets this view as its click listener, and onClick recognises it by the
        // ProductDeal tag set in getItemView.
        for (ProductDeal deal : productList) {
            View itemView = getItemView(deal);
            mListView.addView(itemView);
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Retry from mStatusView reloads with the current mPayType.
     */
    @Override
    public void onError() {
        loadProductData();
    }

    /**
     * The empty-state retry also reloads with the current mPayType.
     */
    @Override
    public void onEmptyError() {
        loadProductData();
    }

    private View getItemView(ProductDeal deal) {
        // Inflated without a parent, so the row gets its layout params only when addView attaches
        // it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_product_list_item, null);
        TextView countTv = view.findViewById(R.id.tv_product_count);
        TextView priceTv = view.findViewById(R.id.tv_price);
        TextView salesTv = view.findViewById(R.id.tv_first_weal);

        countTv.setText(deal.name);
        // price is in cents: 1990 becomes 19.9 and 600 becomes 6.0, printed after the yuan sign
        // through %s.
        priceTv.setText(String.format("￥%1$s", deal.price / 100.0d));
        salesTv.setText(StringUtil.isNull(deal.sales) ? "" : deal.sales);

        // onClick reads this tag to pass the deal to the pay listener.
        view.setTag(deal);
        return view;
    }

    /**
     * Receives the current mPayType and the tapped deal from onClick.
     */
    public interface OnStartPayListener {
        void startPay(String payType, ProductDeal deal);
    }

    /**
     * An inner class, so its callbacks read and write the view's fields directly.
     */
    private class LoadProductTask extends GsonRequestWrapper<FireTicketContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder param = new ParamBuilder();
            // The product type is fixed, and channel is added only once a payment type is known,
            // so the first load asks for the list without a channel.
            param.append("type", "FT");
            if (StringUtil.isNotNull(mPayType)) {
                param.append("channel", mPayType);
            }
            return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().GET_FIRE_PRODUCT_LIST);
        }

        @Override
        protected void onPreExecute() {
            // Clears the old rows so products of the previous channel are not shown while the new
            // ones load.
            if (mListView != null) {
                mListView.removeAllViews();
            }
            mFullStatusView.setStatus(0, mRefer);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            mFullStatusView.setStatus(3, mRefer);
            mStatusView.setStatus(4, mRefer);
            // A 403 also logs the user out; other codes only change the two status views.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(mRefer);
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            mFullStatusView.setStatus(3, mRefer);
            mStatusView.setStatus(4, mRefer);
        }

        @Override
        protected void onSuccess(FireTicketContent content) {
            // Discards the response of a superseded task, for example when the user switched
            // channel twice in quick succession.
            if (this != mCurrentTask) {
                return;
            }
            mFullStatusView.setStatus(3, mRefer);
            // An empty response shows state 4 on mStatusView, whose retry reaches onEmptyError,
            // and leaves mBankType unchanged.
            if (content == null || CommonUtil.isEmpty(content.productList)) {
                mStatusView.setStatus(4, mRefer);
                return;
            }
            mStatusView.setVisibility(GONE);

            mBankType = content.bankType;
            // A server default is adopted only when the user has not picked a channel, so the
            // user's choice survives reloads.
            if (StringUtil.isNull(mPayType)) {
                mPayType = content.defaultPayType;
                updatePayLayout();
            }

            addItemView(content.productList);
        }
    }
}
