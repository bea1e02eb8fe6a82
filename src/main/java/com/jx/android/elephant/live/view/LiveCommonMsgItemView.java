/*
 * A list card that shows one ChatMsgInfo in the live room as an avatar plus "name:text". Text
 * messages show the sender's avatar and a shortened name and text; any other element type shows
 * the default avatar and a fixed update string. Tapping the avatar opens the sender's panel
 * through the activity's gift helper. Other clicks start a reply through the input helper, unless
 * isForbidden is true.
 */
package com.jx.android.elephant.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 直播间，普通消息展示视图
 *
 */
public class LiveCommonMsgItemView extends AbstractCard<ChatMsgInfo> {
    private CircleImageView mUserPicIv;
    private TextView mChatContentTv;

    public LiveCommonMsgItemView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LiveCommonMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveCommonMsgItemView(Context context, String actionName) {
        super(context, actionName);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_live_common_msg_view, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.cir_user_pic);
        mChatContentTv = (TextView) findViewById(R.id.tv_common_msg);
        mUserPicIv.setOnClickListener(this);
    }

    /**
     * A null item returns early and leaves the card showing its previous content.
     */
    @Override
    public void setCardContent(ChatMsgInfo itemObj, int position, ViewGroup group) {
        if (itemObj == null) {
            return;
        }
        mItemObj = itemObj;
        mPosition = position;

        setChatContent();
    }

    private void setChatContent() {
        String content;
        // Only TIMTextElem content is rendered as chat; every other element type falls through to
        // the fixed message.
        if (mItemObj.getElem() instanceof TIMTextElem) {
            ImExtUserInfo imUserInfo = mItemObj.getIMUserInfo();
            UserInfo fromUser = imUserInfo != null ? imUserInfo.fromUser : null;
            // Without the sender extension or its fromUser, the default avatar and an empty
            // name are shown.
            if (fromUser != null) {
                ImageLoaderUtil.loadImage(fromUser.picAddress, mUserPicIv);
            } else {
                ImageLoaderUtil.loadImage(R.mipmap.ic_user, mUserPicIv);
            }

            String userName = fromUser != null ? fromUser.nickName : "";
            //缩略用户名
            userName = userName.length() >= 8 ? userName.substring(0, 8) + "..." : userName;
            userName += ":";

            String chatConstent = ((TIMTextElem) mItemObj.getElem()).getText();
            //缩略消息
            chatConstent = chatConstent.length() > 60 ? chatConstent.substring(0, 60) : chatConstent;

            content = userName.concat(chatConstent);
            // Newlines are removed after joining, so the line stays single even when the text
            // contains them.
            if(content.contains("\n")){
            	content = content.replaceAll("\n", "");
            }
        } else {
            ImageLoaderUtil.loadImage(R.mipmap.ic_user, mUserPicIv);
            content = mContext.getString(R.string.live_update_msg);
        }

        mChatContentTv.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v == mUserPicIv) {
            if (mContext instanceof AvLiveActivity) {
                // The avatar click needs the sender extension and its fromUser; without them
                // nothing happens.
                UserInfo user = mItemObj.getIMUserInfo() == null ? null : mItemObj.getIMUserInfo().fromUser;
                if (user != null) {
                    ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(user.uid);
                }
            }
        } else {
		// The cast to AvLiveActivity and any error in the reply path are caught and only logged.
		try {
			if(!canSendChatMessage()){
				return;
			}
            // Only text messages can be replied to.
            if (mItemObj != null && mItemObj.getElem() != null && mItemObj.getElem().getType() == TIMElemType.Text) {
                      ((AvLiveActivity) mContext).getLiveInputHelper().replyComment(mItemObj);
            }
		} catch (Exception e) {
			LogUtil.e(e);
		}
        }
    }

	/**
	 * Clears the first-click flag as a side effect on every call; the result depends only on
	 * isForbidden(false).
	 */
	private boolean canSendChatMessage() {
		boolean isFirstTimeClickMsg = PrefsUtil.getCommonBooleanPrefs("flag_first_click_msg", true);
		if(isFirstTimeClickMsg){
			PrefsUtil.saveCommonBooleanPrefs("flag_first_click_msg", false);
		}
		
		boolean canSendChatMessage = !((AvLiveActivity) mContext).isForbidden(false);
		return canSendChatMessage;
	}
}
