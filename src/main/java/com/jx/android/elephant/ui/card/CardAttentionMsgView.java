/*
 * Message card that shows a user avatar, a title and a formatted time for a SystemMessage. Tapping
 * the avatar opens that user's profile. Its onClick does not call the base implementation, so a
 * tap on the card body reaches neither the adapter's item listener nor any action here.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.SystemMessage;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardAttentionMsgView extends AbsMessageCardView implements View.OnClickListener {

    private CircleImageView mUserPiciv;
    private TextView mMsgTimeTv;
    private TextView mMsgTitleTv;

    public CardAttentionMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardAttentionMsgView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        // Both constructors run init, so the views exist before setCardContent is called.
        LayoutInflater.from(mContext).inflate(R.layout.list_item_attention_msg, this);
        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserPiciv.setOnClickListener(this);
        setOnClickListener(this);
        setViewOnLongClickListener();
    }
    @Override
    public void setCardContent(SystemMessage itemObj, int position, ViewGroup parent) {
        // A null item is ignored, and the card keeps showing the previous item's content.
        if (itemObj != null) {
            mItemObj = itemObj;
            mPosition = position;
            setValueInfo();
            analyticsScanUsers();
        }
    }

    private void setValueInfo(){
        // A message without a user passes an empty URL to the image loader.
        ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress,mUserPiciv);
        mMsgTitleTv.setText(mItemObj.title);
        // createTime is turned into a string before DateHelper formats it.
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
        mUserPiciv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mUserPiciv == v){
            // Only avatar taps act here; taps on the card itself fall through without action.
            UserInfoActivity.invoke(mContext,mItemObj.user);
        }
    }
}
