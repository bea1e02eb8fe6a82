/*
 * Recycler adapter in which every row uses one card kind, chosen by the type id passed to the
 * constructor. getItemType returns that id for all positions, and createView maps it to an
 * AbstractCard subclass. Ids that createView does not know fall back to CardSimpleEmptyView. Each
 * card receives the adapter's mReferCid and mReferWid and a reference to the adapter. A selected
 * position is also kept for callers, starting at -1.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.live.card.CardCloseLiveView;
import com.jx.android.elephant.live.card.CardKickForeverView;
import com.jx.android.elephant.live.card.CardLiveAttendAnchorView;
import com.jx.android.elephant.live.card.CardLiveKickView;
import com.jx.android.elephant.live.card.CardNoSpeakUserView;
import com.jx.android.elephant.live.card.CardOnlineMemberView;
import com.jx.android.elephant.live.txy.view.CardIncomeAnchorView;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.card.CardAttentionMsgView;
import com.jx.android.elephant.ui.card.CardCommentMsgView;
import com.jx.android.elephant.ui.card.CardCommentView;
import com.jx.android.elephant.ui.card.CardDividendMsgView;
import com.jx.android.elephant.ui.card.CardFriendUserView;
import com.jx.android.elephant.ui.card.CardGiftView;
import com.jx.android.elephant.ui.card.CardSimpleEmptyView;
import com.jx.android.elephant.ui.card.CardSystemMsgView;
import com.jx.android.elephant.ui.card.CardVideoDiamondView;
import com.jx.android.elephant.ui.card.CardVoteMsgView;

public class SimpleRecAdapter extends HFRecAdapter {

    /**
     * Public ids that callers pass as the constructor's type. They must stay distinct; ids 0 and 1
     * are not assigned, so they fall to the empty card.
     */
    public static final int VIEW_TYPE_COMMENT_MESSAGE = 3;
    public static final int VIEW_TYPE_FOLLOW_MESSAGE = 4;
    public static final int VIEW_TYPE_SYSTEM_MESSAGE = 2;
    public static final int VIEW_TYPE_VIDEO_DIAMOND = 6;
    public static final int VIEW_TYPE_COMMENT = 7;
    public static final int VIEW_TYPE_FRIEND = 8;
    public static final int VIEW_TYPE_MSG_DIVIDEND = 9;
    public static final int VIEW_TYPE_MSG_GET_GIFT = 10;
    public static final int VIEW_TYPE_GIFT = 11;
    public static final int VIEW_TYPE_FORBID_USERS = 12;
    public static final int VIEW_TYPE_ONLINE_USERS = 13;
    public static final int VIEW_TYPE_VOTE_MESSAGE = 5;
    public static final int VIEW_TYPE_KICK_USER = 14;
    public static final int VIEW_TYPE_KICK_USER_FOREVER = 15;
    public static final int VIEW_TYPE_LIVE_INCOME_ANCHOR = 16;
    public static final int VIEW_TYPE_CLOSE_LIVE = 17;
    public static final int VIEW_TYPE_ATTEND_ANCHOR = 18;


    /**
     * Fixed for the adapter's lifetime; there is no setter.
     */
    private int dataType;
    /**
     * -1 means no row is selected; the adapter only stores this value and never changes it itself.
     */
    private int mSelectPos = -1;

    public int getSelectPos() {
        return mSelectPos;
    }

    public void setSelectPos(int mSelectPos) {
        this.mSelectPos = mSelectPos;
    }

    /**
     * type picks the single card kind for every row; referPage goes to the base class.
     */
    public SimpleRecAdapter(Context context, int type, String referPage) {
        super(context, referPage);
        dataType = type;
    }

    @Override
    public int getItemType(int position) {
        // Ignores position: e.g. an adapter built with VIEW_TYPE_FRIEND reports 8 for every row,
        // so every row gets a CardFriendUserView.
        return dataType;
    }

    @Override
    public View createView(ViewGroup group, int viewType) {
        AbstractCard view;
        switch (viewType) {
            // Comment messages and received-gift messages share CardCommentMsgView.
            case VIEW_TYPE_COMMENT_MESSAGE:
            case VIEW_TYPE_MSG_GET_GIFT:
                view = new CardCommentMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_VIDEO_DIAMOND:
                view = new CardVideoDiamondView(mContext, mRefer);
                break;
            case VIEW_TYPE_SYSTEM_MESSAGE:
                view = new CardSystemMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_FOLLOW_MESSAGE:
                view = new CardAttentionMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_GIFT:
                // The gift card is the only card here that is built with the adapter itself as an
                // argument.
                view = new CardGiftView(mContext, mRefer, this);
                break;
            case VIEW_TYPE_COMMENT:
                view = new CardCommentView(mContext, mRefer);
                break;
            case VIEW_TYPE_FRIEND:
                view = new CardFriendUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_FORBID_USERS:
                view = new CardNoSpeakUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_ONLINE_USERS:
                view = new CardOnlineMemberView(mContext, mRefer);
                break;
            case VIEW_TYPE_MSG_DIVIDEND:
                view = new CardDividendMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_VOTE_MESSAGE:
                view = new CardVoteMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_KICK_USER:
                view = new CardLiveKickView(mContext, mRefer);
                break;
            case VIEW_TYPE_KICK_USER_FOREVER:
                view = new CardKickForeverView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE_INCOME_ANCHOR:
                view = new CardIncomeAnchorView(mContext, mRefer);
                break;
            case VIEW_TYPE_CLOSE_LIVE:
                view = new CardCloseLiveView(mContext,mRefer);
                break;
            case VIEW_TYPE_ATTEND_ANCHOR:
                view = new CardLiveAttendAnchorView(mContext,mRefer);
                break;
            // Any unmapped id, including 0 or 1, yields CardSimpleEmptyView, so view is always
            // assigned before the lines below run.
            default:
                view = new CardSimpleEmptyView(mContext, mRefer);
                break;
        }
        // Copies the adapter's refer ids onto the card before it is returned, so every card from
        // this adapter carries them from the start.
        view.mReferCid = mReferCid;
        view.mReferWid = mReferWid;
        view.mAdapter = this;
        return view;
    }
}
