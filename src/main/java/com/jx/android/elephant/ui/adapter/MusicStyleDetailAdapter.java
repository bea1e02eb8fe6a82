/*
 * Serves a card list in which only cards with ct "music" get a real row, a CardMusicItemView. It
 * also holds a WaquMediaPlayer that the owner sets and getMediaPlayer returns; the player stays
 * null until setWaquMediaPlayer is called.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jx.android.elephant.content.CardContent.Card;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.card.CardEmptyView;
import com.jx.android.elephant.ui.card.CardMusicItemView;

/**
 * Card list adapter whose type mapping separates title and music cards; music cards get a music row,
 * the others an empty card.
 */
public class MusicStyleDetailAdapter extends AbsCardAdapter<Card> {

    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_MUSIC = 2;
    /**
     * Three matches the ids 0 through 2 that getItemCardType returns.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int VIEW_TYPE_EMPTY = 0;
    private WaquMediaPlayer mMediaPlayer;

    public OnCardItemClickListener mOnCardItemClickListener;

    public MusicStyleDetailAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getCardTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemCardType(int position) {
        int type;
        // Reads mList directly, so position must be a valid index. Any ct other than title or
        // music, including null, maps to VIEW_TYPE_EMPTY.
        Card card = mList.get(position);
        if ("title".equals(card.ct)) {
            type = VIEW_TYPE_TITLE;
        } else if ("music".equals(card.ct)) {
            type = VIEW_TYPE_MUSIC;
        } else {
            type = VIEW_TYPE_EMPTY;
        }
        return type;
    }

    @Override
    public AbstractCard<Card> onCreateItemCard(ViewGroup parent, int position, int type) {
        // The music row receives the adapter itself. The refer ids are then copied onto whichever
        // card was built.
        AbstractCard view = type == VIEW_TYPE_MUSIC ? new CardMusicItemView(mContext, mRefer, this) : new CardEmptyView(mContext, mRefer);
        view.mReferCid = mReferCid;
        view.mReferWid = mReferWid;
        return view;
    }

    public interface OnCardItemClickListener {
        void onCardItemClick(int position, Card card);
    }

    public void setWaquMediaPlayer(WaquMediaPlayer mp) {
        mMediaPlayer = mp;
    }

    public WaquMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
}
