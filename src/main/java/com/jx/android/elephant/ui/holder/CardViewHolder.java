/*
 * Holder whose item view is itself a card. Binding records the position and passes the data
 * straight to the card's setCardContent, so rendering is left to the card.
 */
package com.jx.android.elephant.ui.holder;

import android.content.Context;
import android.view.View;

import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;
import com.jx.android.elephant.ui.card.AbstractCard;

public class CardViewHolder<T> extends BaseViewHolder<T> {
    public CardViewHolder(View itemView) {
        super(itemView);
    }

    public CardViewHolder(Context context, String refer, View itemView, AbsRecCardAdapter adapter) {
        super(itemView, context, refer, adapter);
    }

    @Override
    public void setViewInfo(T data, int postion) {
        mPosition = postion;
        // Item views that are not AbstractCard instances are skipped without error; only the
        // position is recorded for them.
        if (itemView == null || !(itemView instanceof AbstractCard)) {
            return;
        }

        AbstractCard card = (AbstractCard) itemView;
        card.setCardContent(data, postion, null);
    }

}
