/*
 * List adapter base whose rows are card views. View types come straight from the subclass's card
 * types. getView either has the subclass build a card for the row's type or reuses the recycled
 * view as a card, then fills it with the row's item. A refer string given at construction, and a
 * cid, wid and query set later, are held with getters for subclasses.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.ui.card.AbstractCard;

public abstract class AbsCardAdapter<T> extends AbsListAdapter<T> {
    protected String mRefer;
    protected String mReferCid;
    protected String mReferWid;

    protected String mQuery;

    public AbsCardAdapter(Context context,String refer) {
        super(context);
        mRefer = refer;
    }

    public void setReferCid(String cid){
        mReferCid = cid;
    }

    public void setQuery(String query){
        mQuery = query;
    }

    public void setReferWid(String wid){
        mReferWid = wid;
    }

    public String getReferCid(){
        return mReferCid;
    }

    public String getReferWid(){
        return mReferWid;
    }

    public String getQuery(){
        return mQuery;
    }

    @Override
    public int getViewTypeCount() {
        return getCardTypeCount();
    }

    @Override
    public int getItemViewType (int position){
        return getItemCardType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractCard card;
        T item = mList.get(position);
        int type = getItemViewType(position);
        // A recycled convertView is cast straight to AbstractCard, so only cards may be returned
        // for these rows. Both branches refill the card because a reused one still shows its last
        // item.
        if(convertView == null){
            card = onCreateItemCard(parent, position, type);
            card.setCardContent(item, position, parent);
        }else{
            card = (AbstractCard) convertView;
            card.setCardContent(item, position, parent);
        }
        return card;
    }

    /**
     * 获取卡片的种类个数
     * @return 卡片种类个数
     */
    public abstract int getCardTypeCount();

    /**
     * 获取指定位置的卡片类型
     */
    public abstract int getItemCardType(int position);

    /**
     * 创建卡片
     * @param position 卡片位置
     * @param type 卡片类型
     */
    public abstract AbstractCard<T> onCreateItemCard(ViewGroup parent, int position, int type);
}
