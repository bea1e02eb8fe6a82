/*
 * Binds a ChatMsgInfo into a one-line system message card and chooses its text and colour from the
 * IM element. Group system elements show the carried data behind a "[系统消息]" prefix. Custom
 * elements, or items with no element, show their data with newlines removed and take a colour
 * chosen by the message type. Any other element type shows a fixed upgrade prompt in red.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.im.ImUserInfoManager;
import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveSysMsgItemView extends AbstractCard<ChatMsgInfo> {

    private TextView mSysMsgTv;

    public LiveSysMsgItemView(Context context, String uri) {
        super(context, uri);
        init();
    }

    public LiveSysMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveSysMsgItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.list_item_live_sys_msg_view,this);
        mSysMsgTv = (TextView) findViewById(R.id.tv_sys_msg);
        // Registers this card as its own click listener; onClick below is empty, so taps have no
        // effect.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setCardContent(ChatMsgInfo mItemObj, int position, ViewGroup parent) {
        // A null item leaves the card showing whatever it last displayed.
        if(mItemObj != null ) {
            this.mItemObj = mItemObj;
            // Items without an element are rendered the same way as custom messages.
            if(this.mItemObj.getElem() == null) {
                displayCustomMsg();
            } else if(this.mItemObj.getElem().getType() == TIMElemType.GroupSystem) {
                displayGroupSystem();
            } else if(this.mItemObj.getElem().getType() == TIMElemType.Custom) {
                displayCustomMsg();
            } else {
                mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
                mSysMsgTv.setText("[系统提示]请升级到最新版本,体验更棒的直播服务");
            }
        }
    }

    private void displayGroupSystem() {
        TIMGroupSystemElem elem = (TIMGroupSystemElem) mItemObj.getElem();
        ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
        String text = "[系统提示]请升级到最新版本,体验更棒的直播服务";
        // When the group system message carries no data, the upgrade prompt is shown instead.
        if (StringUtil.isNotNull(imExtUserInfo.data)) {
            text = "[系统消息]" + imExtUserInfo.data;
        }
        mSysMsgTv.setText(text);
        mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
    }

    private void displayCustomMsg()  {
        ImExtUserInfo imExtUserInfo = mItemObj.getIMUserInfo();
        String text = imExtUserInfo.data;
        // Newlines are removed so the message stays on a single line.
        if(imExtUserInfo.data.contains("\n")) {
            text = imExtUserInfo.data.replaceAll("\n","");
        }
        mSysMsgTv.setText(text);
        // The colour is set on every bind, since a reused card would otherwise keep the previous
        // message's colour. Moderation, notice and asset types are red, likes and shares are
        // green, "flame" donations are blue, other donations are orange, and everything else is
        // white.
        if ("forbid".equals(imExtUserInfo.type)
                || "unforbid".equals(imExtUserInfo.type)
                || "notice".equals(imExtUserInfo.type)
                || "asset".equals(imExtUserInfo.type)) {
            mSysMsgTv.setTextColor(getResources().getColor(R.color.red_normal));
        } else if("like".equals(imExtUserInfo.type) || "share_live".equals(imExtUserInfo.type)) {
            mSysMsgTv.setTextColor(getResources().getColor(R.color.green));
        } else if("donate".equals(imExtUserInfo.type)) {
            if("flame".equals(imExtUserInfo.donate_type)) {
                mSysMsgTv.setTextColor(getResources().getColor(R.color.text_blue));
            } else{
                mSysMsgTv.setTextColor(getResources().getColor(R.color.orange));
            }

        } else {
            mSysMsgTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

}
