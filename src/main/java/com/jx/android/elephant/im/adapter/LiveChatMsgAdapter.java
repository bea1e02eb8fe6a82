/*
 * Chooses a layout for each live-room chat message by looking at the class of its IM element.
 * getItemCardType decides the type per position and onCreateItemCard builds the matching card, so
 * the two must use the same constants.
 */
package com.jx.android.elephant.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.live.txy.view.LiveSysMsgItemView;
import com.jx.android.elephant.live.view.LiveCommonMsgItemView;
import com.jx.android.elephant.ui.adapter.AbsCardAdapter;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.tencent.TIMTextElem;

/**
 * 直播间聊天消息列表：文本消息为普通消息，其余（自定义、群系统消息）为系统消息
 */
public class LiveChatMsgAdapter extends AbsCardAdapter<ChatMsgInfo> {

    private static final int VIEW_TYPE_COMMON = 0;
    private static final int VIEW_TYPE_SYS = 1;

    public LiveChatMsgAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getCardTypeCount() {
        return 2;
    }

    @Override
    public int getItemCardType(int position) {
        // Only TIMTextElem counts as common; any other element, including a null one, falls to the
        // system type.
        return mList.get(position).getElem() instanceof TIMTextElem ? VIEW_TYPE_COMMON : VIEW_TYPE_SYS;
    }

    @Override
    public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int type) {
        if (type == VIEW_TYPE_COMMON) {
            return new LiveCommonMsgItemView(mContext, mRefer);
        }
        return new LiveSysMsgItemView(mContext, mRefer);
    }
}
