/*
 * Shows one purchasable product as a selectable card with its name, a price made by dividing the
 * stored integer by 100, an optional sales label, and a red or dark background set by selection.
 * Clicks go to the root layout, and they reach the base card only when the item is not already
 * selected.
 */
package com.jx.android.elephant.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.ProductDeal;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.StringUtil;

public class CardProductItemView extends AbstractCard<ProductDeal> {

    private RelativeLayout mRootLayout;
    private TextView mProductCount;
    private TextView mWaCoinPrice;

    private TextView mWaFirstWeal;


    public CardProductItemView(Context context, String from) {
        super(context, from);
        init();
    }

    public CardProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardProductItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Every constructor calls this, so the view fields are set once construction ends. The root
     * layout, not the card itself, receives the clicks.
     */
    private void init() {
        inflate(getContext(), R.layout.include_product_list_item, this);
        mRootLayout = (RelativeLayout) findViewById(R.id.rlayout_root_view);
        mProductCount = (TextView) findViewById(R.id.tv_product_count);
        mWaCoinPrice = (TextView) findViewById(R.id.tv_price);
        mWaFirstWeal = (TextView) findViewById(R.id.tv_first_weal);
        mRootLayout.setOnClickListener(this);
    }

    @Override
    public void setCardContent(ProductDeal mItemObj, int position, ViewGroup parentContainer) {
        if (mItemObj != null) {
            this.mItemObj = mItemObj;
            mProductCount.setText(this.mItemObj.name);
            // The price is divided by 100 as a double, so 1990 becomes 19.9 and shows as ￥19.9.
            mWaCoinPrice.setText(String.format("￥%1$s", this.mItemObj.price / 100d));
            // The label is hidden first so a reused card does not keep the label of an earlier
            // item.
            mWaFirstWeal.setVisibility(View.GONE);
            if (StringUtil.isNotNull(this.mItemObj.sales)) {
                mWaFirstWeal.setVisibility(View.VISIBLE);
                mWaFirstWeal.setText(this.mItemObj.sales);
            }

            if (this.mItemObj.isSelected) {//红背景
                mRootLayout.setBackgroundResource(R.drawable.bg_corner_red_main_5);
            } else {
                mRootLayout.setBackgroundResource(R.drawable.bg_corner_black_card_5);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This reads the mItemObj stored by setCardContent. A card that is already selected
        // ignores the click; otherwise it turns red at once, before the base handler runs.
        if (!mItemObj.isSelected) {
            mRootLayout.setBackgroundResource(R.drawable.bg_corner_red_main_5);
            super.onClick(v);
        }
    }

}
