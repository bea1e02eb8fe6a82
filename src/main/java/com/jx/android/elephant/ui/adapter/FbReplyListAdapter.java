/*
 * Shows a feedback conversation as chat rows. Each FbMessage row shows its date as month and day,
 * and its text in a right-hand bubble when owner is 1 or a left-hand bubble otherwise. Row views
 * are inflated once, and their child views are cached in a ViewHolder stored as the view's tag.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.store.model.FbMessage;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 类描述：反馈回复列表adapter
 */
public class FbReplyListAdapter extends AbsListAdapter<FbMessage> {

    /**
     * Session whose selectedPresets text stands in for an owner-1 message that has no text.
     */
    private FbMessageSession mMessageSession;

    public FbReplyListAdapter(Context context, FbMessageSession messageSession) {
        super(context);
        this.mMessageSession = messageSession;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FbMessage fbMessage = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_his, null);
            holder.replyDate = (TextView) convertView.findViewById(R.id.tv_fb_reply_date);
            holder.leftRl = (RelativeLayout) convertView.findViewById(R.id.rl_left_msg);
            holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rl_right_msg);
            holder.leftContent = (TextView) convertView.findViewById(R.id.tv_left_fb_reply_content);
            holder.rightContent = (TextView) convertView.findViewById(R.id.tv_right_fb_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.replyDate.setText(DateUtil.formatDate(fbMessage.createTime, "MM月dd日"));
        // Each branch sets both bubbles' visibility because a recycled row may still show the
        // other side from its previous message.
        if (fbMessage.owner == 1) {
            //right
            holder.leftRl.setVisibility(View.GONE);
            holder.rightRl.setVisibility(View.VISIBLE);
            // When StringUtil.isNull flags the message, the session's selectedPresets is shown
            // instead; the left side has no such fallback.
            holder.rightContent.setText(StringUtil.isNull(fbMessage.message) ? mMessageSession.selectedPresets : fbMessage.message);
        } else {
            //left
            holder.rightRl.setVisibility(View.GONE);
            holder.leftRl.setVisibility(View.VISIBLE);
            holder.leftContent.setText(fbMessage.message);
        }
        return convertView;
    }

    class ViewHolder {
        TextView replyDate;
        RelativeLayout leftRl;
        RelativeLayout rightRl;
        TextView leftContent;
        TextView rightContent;

    }

}
