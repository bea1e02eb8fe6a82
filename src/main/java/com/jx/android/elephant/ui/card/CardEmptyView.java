/*
 * Placeholder card that inflates a fixed layout and ignores whatever data it is given.
 */
package com.jx.android.elephant.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;

/**
 * 空卡片实例
 * @ClassName: CardEmptyView.java
 */
public class CardEmptyView extends AbstractCard<CardContent.Card> {

	public CardEmptyView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	private void init(){
		// Every constructor inflates this same layout into the card.
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_empty, this);
	}

	@Override
	public void setCardContent(CardContent.Card itemObj, int position, ViewGroup parent) {

	}
}
