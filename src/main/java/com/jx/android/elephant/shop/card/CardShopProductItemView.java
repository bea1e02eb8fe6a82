/*
 * Shows one product as a card: a square picture with the title and price beneath it, filled from a
 * ShopProduct by setCardContent. Every constructor runs init, which inflates the layout, caches
 * the three child views and sizes the picture. Because of that, the views exist before
 * setCardContent is called.
 */
package com.jx.android.elephant.shop.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.shop.model.ShopProduct;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * ================================================
 * <p>
 * Description:商品列表页 卡片
 * ================================================
 */
public class CardShopProductItemView extends AbstractCard<ShopProduct> {

    private ImageView mProductPicIv;
    private TextView mProductTitleTv;
    private TextView mProductPriceTv;

    public CardShopProductItemView(Context context, String source) {
        super(context, source);
        init();
    }

    public CardShopProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardShopProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_shop_product_list_item, this);
        mProductPicIv = (ImageView) findViewById(R.id.mShopProductIv);
        mProductTitleTv = (TextView) findViewById(R.id.mTitleTv);
        mProductPriceTv = (TextView) findViewById(R.id.mPriceTv);
        // The card is its own click listener, so taps on any part of it reach onClick below.
        setOnClickListener(this);

        // The picture is square, with a side of half the screen width after 36dp is taken off. On
        // a 1080px-wide screen at density 3, 36dp is 108px, so each side is (1080 - 108) / 2 =
        // 486px.
        int size = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 36)) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        mProductPicIv.setLayoutParams(params);
    }

    @Override
    public void setCardContent(ShopProduct shopProduct, int position, ViewGroup parent) {
        // A null product is ignored, so the card keeps the text, image and mItemObj it had before.
        if (shopProduct != null) {
            this.mItemObj = shopProduct;
            mProductTitleTv.setText(mItemObj.title);
            // The price string goes in unchanged after the ￥ sign, so "12.5" shows as ￥12.5.
            mProductPriceTv.setText(String.format("￥%1$s", mItemObj.price));
            ImageLoaderUtil.loadImage(mItemObj.imgUrl, mProductPicIv);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After the base class handles the click, a fixed toast is shown.
        CommonUtil.showToast("点击商品");
    }
}
