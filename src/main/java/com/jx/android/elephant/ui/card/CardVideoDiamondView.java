/*
 * Shows one line of a video's diamond breakdown: a user's nickname, their role and the diamond
 * amount. Both constructors inflate the layout through init. setCardContent stores a non-null item
 * and position, then fills the three text views.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.VideoDiamond;
import com.jx.android.elephant.utils.UIUtils;

/**
 * 视频钻石明细卡片
 */
public class CardVideoDiamondView extends AbstractCard<VideoDiamond> {

	private TextView mUserNameTv, mUserIdentifyTv, mDiamondTv;

	public CardVideoDiamondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardVideoDiamondView(Context ctx, String refer) {
		super(ctx, refer);
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_video_diamond, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserIdentifyTv = (TextView) findViewById(R.id.tv_user_identify);
		mDiamondTv = (TextView) findViewById(R.id.tv_video_diamond);
	}

	@Override
	public void setCardContent(VideoDiamond mItemObj, int mPosition, ViewGroup parent) {
		if (mItemObj != null) {
			this.mItemObj = mItemObj;
			this.mPosition = mPosition;
			this.setValueInfo();
		}
	}

	/**
	 * The diamond value is turned into display text by UIUtils.getDouble2String. Nickname and role
	 * are shown as they are.
	 */
	private void setValueInfo() {
		mUserNameTv.setText(mItemObj.nickName);
		mUserIdentifyTv.setText(mItemObj.role);
		mDiamondTv.setText(UIUtils.INSTANCE.getDouble2String(mItemObj.diamond));
	}
}
