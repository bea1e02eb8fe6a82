/*
 * Adapter for the private-message conversation list in which every row, whatever its position, is
 * built as an ImGroupConversationView card.
 */
package com.jx.android.elephant.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jx.android.elephant.im.model.ImMessageConversation;
import com.jx.android.elephant.im.view.ImGroupConversationView;
import com.jx.android.elephant.ui.adapter.AbsCardAdapter;
import com.jx.android.elephant.ui.card.AbstractCard;

/**
 * 私信会话列表
 */
public class ConversationListAdapter extends AbsCardAdapter<ImMessageConversation> {

    public ConversationListAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getCardTypeCount() {
        // Must agree with getItemCardType, which returns 0 for every row.
        return 1;
    }

    @Override
    public int getItemCardType(int position) {
        return 0;
    }

    @Override
    public AbstractCard<ImMessageConversation> onCreateItemCard(ViewGroup parent, int position, int type) {
        ImGroupConversationView view = new ImGroupConversationView(mContext, mRefer);
        // 点击与长按交给列表的OnItemClickListener/OnItemLongClickListener处理
        view.setClickable(false);
        view.setLongClickable(false);
        return view;
    }
}
