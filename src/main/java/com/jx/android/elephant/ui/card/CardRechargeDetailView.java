/*
 * Shows one recharge record from a card's transaction as a row with the product remark and the
 * purchase time. Both constructors inflate the layout through init. setCardContent stores the item
 * and position only when a transaction is present, then fills the two text views.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.belvilor.android.framework.utils.DateUtil;

/**
 * 充值明细卡片
 */
public class CardRechargeDetailView extends AbstractCard<CardContent.Card> {

	private TextView mProductNameTv, mBuyTimeTv;

	public CardRechargeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardRechargeDetailView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_recharge_detail, this);
		mProductNameTv = (TextView) findViewById(R.id.tv_product_name);
		mBuyTimeTv = (TextView) findViewById(R.id.tv_buy_time);
	}

	@Override
	public void setCardContent(CardContent.Card mItemObj, int mPosition, ViewGroup parent) {
		if (mItemObj != null && mItemObj.transaction != null) {
			this.mItemObj = mItemObj;
			this.mPosition = mPosition;
			setValueInfo();
		}
	}

	/**
	 * The null guard is repeated here, so this method is safe to call on its own. The time is
	 * printed with a 24-hour clock and seconds.
	 */
	private void setValueInfo() {
		if (mItemObj != null && this.mItemObj.transaction != null) {
			mProductNameTv.setText(mItemObj.transaction.remark);
			mBuyTimeTv.setText(DateUtil.formatDate(mItemObj.transaction.createTime, "yyyy-MM-dd HH:mm:ss"));
		}
	}
}
