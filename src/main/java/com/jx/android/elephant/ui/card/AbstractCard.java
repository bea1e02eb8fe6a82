/*
 * Base list-item card: a RelativeLayout bound to one item of type T, with the host Activity, refer
 * tag, position and owning adapter kept in public fields. Subclasses fill the views in
 * setCardContent. A click on the card forwards the current item and position to the adapter's item
 * click listener when both exist. Exposure helpers save video and live events through DaoManager,
 * each tagged with the position, the refer and the host BaseActivity's refer sequence.
 */
package com.jx.android.elephant.ui.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class AbstractCard<T> extends RelativeLayout implements View.OnClickListener {

	public Activity mContext;
	public String mRefer;
	public int mPosition;
	public T mItemObj;
	public String mReferWid;
	public String mReferCid;
	public AbsRecCardAdapter<T> mAdapter;
	public AbstractCard(Context context, String refer) {
		super(context);
		// The cast requires an Activity context, and any other context throws ClassCastException.
		// Only this constructor stores the refer and registers the card click listener; the
		// attribute-set constructors leave mRefer null.
		mContext = (Activity) context;
		mRefer = refer;
		setOnClickListener(this);
	}

	public AbstractCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AbstractCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
	}

	/**
	 * Subclasses store the item and position in mItemObj and mPosition, which onClick and the
	 * exposure helpers read.
	 */
	public abstract void setCardContent(T itemObj, int position, ViewGroup parent);

	protected void analyticsScanUsers() {
		if (mItemObj == null) {
			return;
		}
	}

	/**
	 * 记录视频曝光事件
	 * @param card
	 * @param video
	 */
	protected void analyticsScanedWids(CardContent.Card card, CoinVideo video) {
		if (video != null) {
			 // When no card is given, the video's own hash code takes the place of the card's.
			 LdwEvent event = new LdwEvent(video.wid, "", video.ctag,
					card == null ? video.hashCode() : card.hashCode(), mRefer);
			event.position = mPosition;
			// getContext() is cast to BaseActivity, so the card must be hosted by one.
			event.rseq = ((BaseActivity) getContext()).getReferSeq();
			DaoManager.getInstance().getDao(LdwEvent.class).save(event);
		}
	}

	/**
	 * 记录直播曝光事件
	 * @param live
	 */
	protected void analyticsScanedLives(Live live) {
		if (live != null) {
			LPLiveEvent event = new LPLiveEvent(live.lsid, live.hashCode(), mRefer);
			event.position = mPosition;
			// The anchor's uid is preferred, and the live's own uid is used only when there is no
			// anchor.
			event.uid = live.anchor != null ? live.anchor.uid : live.uid;
			// live.ctag is used unless StringUtil.isNull rejects it; then the anchor's ctag is
			// used, or "" when there is no anchor.
			event.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" :live.anchor.ctag) : live.ctag;
			event.liveStatus = live.liveStatus;
			event.rseq = ((BaseActivity) getContext()).getReferSeq();
			DaoManager.getInstance().getDao(LPLiveEvent.class).save(event);
		}
	}


	@Override
	public void onClick(View v) {
		if(mAdapter != null && mAdapter.mItemClickListener != null){
			// mItemObj is whatever the subclass last stored, and may be null if nothing was bound.
			mAdapter.mItemClickListener.onItemClick(mItemObj,this.mPosition);
		}
	}
}
