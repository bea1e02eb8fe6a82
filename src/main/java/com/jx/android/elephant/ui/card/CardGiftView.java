/*
 * Shows one gift tile with a picture and a name, and highlights the tile whose position equals the
 * selected position held by the SimpleRecAdapter. Each bind reads that selection, so the highlight
 * moves as soon as the adapter rebinds the affected positions. Clicks are routed to the card
 * itself through setOnClickListener(this), which relies on the base class being a click listener.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.Gift;
import com.jx.android.elephant.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardGiftView extends AbstractCard<Gift> {

    private View mRootView;
    private ImageView mGiftPicIv;
    private TextView mGiftNameTv;
    /**
     * Only the three-argument constructor assigns this field, and setCardContent reads it on every
     * non-null bind, so cards bound to data need that constructor.
     */
    private SimpleRecAdapter mAdapter;


    public CardGiftView(Context context, String refer, SimpleRecAdapter adapter) {
        super(context, refer);
        inflate(getContext(), R.layout.list_item_gift_view, this);
        mRootView = findViewById(R.id.llayout_gift_root_view);
        mGiftPicIv = findViewById(R.id.img_gift_pic);
        mGiftNameTv = findViewById(R.id.tv_gift_name);
        // Passing this compiles only because AbstractCard implements View.OnClickListener, so the
        // base class decides what a tap does.
        setOnClickListener(this);
        mAdapter = adapter;
    }

    public CardGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.list_item_gift_view, this);
        mRootView = findViewById(R.id.llayout_gift_root_view);
        mGiftPicIv = findViewById(R.id.img_gift_pic);
        mGiftNameTv = findViewById(R.id.tv_gift_name);
        setOnClickListener(this);
    }

    public CardGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.list_item_gift_view, this);
        mRootView = findViewById(R.id.llayout_gift_root_view);
        mGiftPicIv = findViewById(R.id.img_gift_pic);
        mGiftNameTv = findViewById(R.id.tv_gift_name);
        setOnClickListener(this);
    }

    @Override
    public void setCardContent(Gift t, int position, ViewGroup viewGroup) {
        if (t != null) {
            mItemObj = t;
            mPosition = position;
            ImageLoaderUtil.loadImage(mItemObj.picUrl, mGiftPicIv);
            mGiftNameTv.setText(mItemObj.name);
            // Both branches set a background, so a recycled tile loses any earlier highlight. With
            // selectPos 2, a card rebound at position 5 turns transparent.
            if (mAdapter.getSelectPos() == mPosition) {
                mRootView.setBackgroundResource(R.drawable.bg_gift_item);
            } else {
                mRootView.setBackgroundResource(R.drawable.transparent);
            }
        }
    }
}
