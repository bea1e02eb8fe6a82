/*
 * Message card that shows a title and a time, with the substring named by the message's red field
 * coloured. A tap on the card opens the live income screen for the message's lsid when the refer
 * is "pmsg_live", and the user wallet screen otherwise. Its onClick does not call the base, so the
 * adapter's item listener is not notified.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.LiveIncomeActivity;
import com.jx.android.elephant.model.SystemMessage;
import com.jx.android.elephant.ui.UserWalletActivity;
import com.jx.android.elephant.utils.DateHelper;
import com.belvilor.android.framework.utils.StringUtil;

public class CardDividendMsgView extends AbsMessageCardView implements View.OnClickListener {

    private TextView mMsgTimeTv;
    private TextView mMsgTitleTv;

    public CardDividendMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardDividendMsgView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_dividend_msg, this);
        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_time);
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
        // Colouring needs red to pass StringUtil.isNotNull and to occur in the title. For example,
        // title "Earned 5 coins" with red "5" gives start 7 and a span from 7 to 8; only the first
        // occurrence is coloured.
        if(StringUtil.isNotNull(mItemObj.red) && mItemObj.title.contains(mItemObj.red)){
            SpannableString spannableString = new SpannableString(mItemObj.title);
            int start = mItemObj.title.indexOf(mItemObj.red);
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_8c)), start, start+mItemObj.red.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMsgTitleTv.setText(spannableString);
        }else {
            mMsgTitleTv.setText(mItemObj.title);
        }
        mMsgTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mItemObj.createTime)));
    }

    @Override
    public void onClick(View v) {
        // Only the card itself registers this listener, so taps on it are the only ones handled.
        if (this == v) {//详情
            // The constant comes first in the equals call, so a null mRefer, which the
            // attribute-set constructor leaves, takes the wallet branch.
            if("pmsg_live".equals(mRefer)){
                // Without an lsid, a live-refer tap does nothing instead of falling back to the
                // wallet.
                if(StringUtil.isNotNull(mItemObj.lsid)) {
                    LiveIncomeActivity.invoke(mContext, mItemObj.lsid);
                }
            }else {
                UserWalletActivity.invoke(mContext);
            }

        }
    }
}
