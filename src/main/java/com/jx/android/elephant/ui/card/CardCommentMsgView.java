/*
 * Message card for a comment on a video: it shows avatar, title, content and time, plus a
 * thumbnail with either a status label or a play icon when the message carries a video. A card tap
 * first notifies the adapter's item listener through the base class. It then opens playback and
 * logs an event only when the video status is 1 or less. An avatar tap opens the user's profile.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.model.SystemMessage;
import com.jx.android.elephant.ui.PlayVideoActivity;
import com.jx.android.elephant.ui.UserInfoActivity;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardCommentMsgView extends AbsMessageCardView implements View.OnClickListener {

    private CircleImageView mUserPiciv;
    private TextView mMsgTimeTv;
    private TextView mMsgTitleTv;
    private TextView mMsgVideoTitleTv;
    private ImageView mMsgVideoIv;
    private TextView mVideoStatusTv;
    private RelativeLayout mVideoPicRl;
    private ImageView mVideoPlayIv;

    public CardCommentMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardCommentMsgView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_comment_msg, this);
        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mMsgVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
        mMsgVideoIv = (ImageView)findViewById(R.id.iv_video_msg_pic);
        mVideoStatusTv = (TextView)findViewById(R.id.tv_video_status);
        mVideoPicRl = (RelativeLayout)findViewById(R.id.rl_video_pic);
        mVideoPlayIv = (ImageView)findViewById(R.id.iv_play_video);

        mUserPiciv.setOnClickListener(this);
        setOnClickListener(this);
        setViewOnLongClickListener();
    }
    @Override
    public void setCardContent(SystemMessage itemObj, int position, ViewGroup parent) {
        if (itemObj != null) {
            mItemObj = itemObj;
            mPosition = position;
            setValueInfo();
            analyticsScanUsers();
        }
    }

    private void setValueInfo(){
        // INVISIBLE rather than GONE keeps the thumbnail block's space, so the text lays out the
        // same with or without a video.
        if(mItemObj.video == null){
            mVideoPicRl.setVisibility(INVISIBLE);
        }else{
            mVideoPicRl.setVisibility(VISIBLE);
            ImageLoaderUtil.loadImage(mItemObj.video.getShareImg(),mMsgVideoIv);
            // Statuses 2 and 99 each show their own status text and hide the play icon, and every
            // other status hides the text and shows the icon. Each branch sets both views, so a
            // reused card keeps no visibility state from its previous item.
            if(mItemObj.video.status == 2){
                mVideoStatusTv.setVisibility(VISIBLE);
                mVideoStatusTv.setText(mContext.getString(R.string.s_video_underline));
                mVideoPlayIv.setVisibility(View.GONE);
            }else if(mItemObj.video.status == 99){
                mVideoStatusTv.setVisibility(VISIBLE);
                mVideoStatusTv.setText(mContext.getString(R.string.s_video_delete));
                mVideoPlayIv.setVisibility(View.GONE);
            }else{
                mVideoStatusTv.setVisibility(GONE);
                mVideoPlayIv.setVisibility(View.VISIBLE);
            }
        }
        // A message without a user passes an empty URL to the image loader.
        ImageLoaderUtil.loadImage(mItemObj.user == null ? "" : mItemObj.user.picAddress,mUserPiciv);
        mMsgTitleTv.setText(mItemObj.title);
        // The message content goes into the view used as the video title.
        mMsgVideoTitleTv.setText(mItemObj.content);
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base call runs for every click, including avatar taps, so the adapter listener is
        // notified before the local handling.
        super.onClick(v);
        if (this == v) {//播放
            // Playback needs a status of at most 1: status 0 plays, while 2, 99 or any higher
            // value does nothing on tap.
            if(mItemObj != null && mItemObj.video != null && mItemObj.video.status <= 1){
                PlayVideoActivity.invoke(mContext, mItemObj.video.wid);
                // Logs an "ldwc" event with wid, refer and ctag, each passed as a key:value
                // string.
                Analytics.getInstance().event("ldwc","wid:"+mItemObj.video.wid,"refer:"+mRefer,"ctag:"+mItemObj.video.ctag);
            }
        } else {
            if(mUserPiciv == v && mItemObj != null){
                UserInfoActivity.invoke(mContext,mItemObj.user);
            }
        }
    }
}
