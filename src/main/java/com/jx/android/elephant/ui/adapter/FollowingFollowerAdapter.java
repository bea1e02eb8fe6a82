/*
 * Turns a list of UserInfo into rows that are all one view type, each built as a CardFansView from
 * the adapter's context and refer page, with a link back to this adapter.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.card.CardFansView;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 关注/粉丝列表，每一行是一个CardFansView
 */
public class FollowingFollowerAdapter extends HFRecAdapter<UserInfo> {

    private final static int VIEW_TYPE_FANS = 1;

    public FollowingFollowerAdapter(Context context, String referPage) {
        super(context, referPage);
    }

    @Override
    public int getItemType(int position) {
        return VIEW_TYPE_FANS;
    }

    @Override
    public View createView(ViewGroup group, int viewType) {
        CardFansView view = new CardFansView(mContext, mRefer);
        // Each card is handed this adapter, so a row can reach the list it belongs to.
        view.mAdapter = this;
        return view;
    }
}
