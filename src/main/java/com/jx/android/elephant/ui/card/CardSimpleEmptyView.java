/*
 * A placeholder row that inflates an empty-card layout and ignores any data it is given. It uses
 * the raw AbstractCard type, so setCardContent accepts any Object.
 */
package com.jx.android.elephant.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jx.android.elephant.R;

public class CardSimpleEmptyView extends AbstractCard {

	public CardSimpleEmptyView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}
	
	public CardSimpleEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardSimpleEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Binding does nothing on purpose, because the layout has no data to show.
	 */
	@Override
	public void setCardContent(Object t, int position, ViewGroup parent) {}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_empty, this);
	}
	
}
