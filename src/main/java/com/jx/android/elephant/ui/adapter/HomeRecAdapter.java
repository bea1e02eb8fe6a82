/*
 * Maps each Card in the list to a card view by the card's ct string. getItemType turns a ct into a
 * view-type id, and createView turns that id into an AbstractCard, so the two must stay in step.
 * Any id that createView does not handle still yields a CardEmptyView. Every created card gets
 * this adapter as its mAdapter.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.content.CardContent.Card;
import com.jx.android.elephant.live.card.CardLiveView;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.card.CardEmptyView;
import com.jx.android.elephant.ui.card.CardNewsAdView;
import com.jx.android.elephant.ui.card.CardNewsView;
import com.jx.android.elephant.ui.card.CardRechargeDetailView;
import com.jx.android.elephant.ui.card.CardSearchUserView;
import com.jx.android.elephant.ui.card.CardSmallVideoView;
import com.jx.android.elephant.ui.card.CardWalletView;
import com.belvilor.android.framework.utils.CommonUtil;

public class HomeRecAdapter extends HFRecAdapter<Card> {

    /**
     * View-type ids shared by getItemType and createView; the values only need to be distinct, not
     * ordered.
     */
    private final static int VIEW_TYPE_EMPTY = 1;
    private final static int VIEW_TYPE_SMALL_VIDEO = 2;
    private final static int VIEW_TYPE_USER = 4;
    private final static int VIEW_TYPE_RECHARGE_DETAIL = 5;
    private final static int VIEW_TYPE_WALLET = 3;
    private final static int VIEW_TYPE_LIVE = 6;
    private static final int VIEW_TYPE_NEWS = 7;
    private static final int VIEW_TYPE_NEWS_AD = 8;

    public HomeRecAdapter(Context context) {
        super(context);
    }

    public HomeRecAdapter(Context context, String referPage) {
        super(context, referPage);
    }

    @Override
    public int getItemType(int position) {
        int type;
        // When the list is empty, every position gets the empty type and the list is never
        // indexed.
        if (CommonUtil.isEmpty(getList())) {
            type = VIEW_TYPE_EMPTY;
        } else {
            Card card = getList().get(position);
            // Putting the constant first keeps a null ct from throwing; a null ct falls through to
            // the empty type like any unknown ct.
            if ("video".equals(card.ct)) {
                type = VIEW_TYPE_SMALL_VIDEO;
            } else if ("draft".equals(card.ct)) {
                type = VIEW_TYPE_SMALL_VIDEO;
            } else if ("income".equals(card.ct) || "expand".equals(card.ct)) {
                type = VIEW_TYPE_WALLET;
            } else if ("user".equals(card.ct)) {
                type = VIEW_TYPE_USER;
            } else if ("live".equals(card.ct)) {
                type = VIEW_TYPE_LIVE;
            } else if ("news".equals(card.ct)) {
                type = VIEW_TYPE_NEWS;
            } else if ("news_ad".equals(card.ct)) {
                type = VIEW_TYPE_NEWS_AD;
            } else {
                type = VIEW_TYPE_EMPTY;
            }
        }
        return type;
    }

    @Override
    public View createView(ViewGroup group, int viewType) {
        AbstractCard view = null;
        switch (viewType) {
            case VIEW_TYPE_SMALL_VIDEO:
                view = new CardSmallVideoView(mContext, mRefer);
                break;
            case VIEW_TYPE_USER:
                view = new CardSearchUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECHARGE_DETAIL:
                view = new CardRechargeDetailView(mContext, mRefer);
                break;
            case VIEW_TYPE_WALLET:
                view = new CardWalletView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE:
                view = new CardLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_NEWS:
                view = new CardNewsView(mContext, mRefer);
                break;
            case VIEW_TYPE_NEWS_AD:
                view = new CardNewsAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_EMPTY:
            default:
                break;
        }

        // Covers VIEW_TYPE_EMPTY and any unmapped id, so the method never returns null.
        if (view == null) {
            view = new CardEmptyView(mContext, mRefer);
        }

        // Gives the card a back-reference to the adapter that created it.
        view.mAdapter = this;
        return view;
    }
}
