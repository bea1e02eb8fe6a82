/*
 * Lists feedback sessions, one row each. A row shows the session's date as month and day, its
 * message as the title, and a badge with the new-message count. Child views are looked up once
 * when a row is inflated and fetched from the tag on reuse.
 */
package com.jx.android.elephant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;

/**
 * 反馈会话列表adapter
 */
public class FbSessionAdapter extends AbsListAdapter<FbMessageSession> {

    public FbSessionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        FbMessageSession fbMessageSession = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_session, null);
            holder.dataTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tipCountTv = (TextView) convertView.findViewById(R.id.tv_tip_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dataTv.setText(DateUtil.formatDate(fbMessageSession.createTime, "MM-dd"));
        holder.titleTv.setText(fbMessageSession.message);
        // The badge shows only for a positive count, so 0 hides it. Both branches set visibility
        // because a recycled row may still show the previous session's badge.
        if (fbMessageSession.newCount > 0) {
            holder.tipCountTv.setText(String.valueOf(fbMessageSession.newCount));
            holder.tipCountTv.setVisibility(View.VISIBLE);
        } else {
            holder.tipCountTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView dataTv;
        TextView tipCountTv;
        TextView titleTv;
    }

}
