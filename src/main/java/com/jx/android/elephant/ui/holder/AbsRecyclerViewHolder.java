/*
 * Base RecyclerView holder that makes the whole item clickable and forwards each click, with the
 * holder's position, to an optional listener. The constructor stores the context and registers the
 * click handler before calling the subclass's initView, so subclasses bind their child views
 * during construction.
 */
package com.jx.android.elephant.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.framework.utils.ScreenUtil;

public abstract class AbsRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected Context mContext;
    /**
     * 点击监听器
     */
    private OnItemClickListener mListener = null;

    public AbsRecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        itemView.setOnClickListener(this);
        initView(itemView);
    }

    protected abstract void initView(View rootView);

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    protected int getVideoImgWidth() {
        // A WIDTH of 0 means the screen size has not been read yet. For example, with WIDTH 1080
        // and 30dp converting to 90 px, the result is (1080 - 90) * 375 / 990 = 375.
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }
        // 屏幕宽度减去 30dp 后按 375/990 的比例计算封面宽度
        return (ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 30)) * 375 / 990;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
