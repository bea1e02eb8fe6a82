/*
 * Binds a list of Anchor entries to a horizontal RecyclerView row of group member avatars. The
 * base adapter calls inflateView and getViewHolder to build each item. onBindViewHolder then hands
 * the Anchor at that position to the holder, which loads its picture address into a circular
 * image.
 */
package com.jx.android.elephant.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.adapter.AbsRecyclerAdapter;
import com.jx.android.elephant.ui.holder.AbsRecyclerViewHolder;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 群成员头像横向列表
 */
public class ImGroupMemberAdapter extends AbsRecyclerAdapter<Anchor> {

    public ImGroupMemberAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the item view; the
        // parent is still passed so that its layout params apply.
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item, viewGroup, false);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int i) {
        return new MemberViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
        ((MemberViewHolder) holder).setMember(mList.get(position));
    }

    private static class MemberViewHolder extends AbsRecyclerViewHolder<Anchor> {

        private CircleImageView mAvatarIv;

        public MemberViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView(View rootView) {
            mAvatarIv = (CircleImageView) rootView.findViewById(R.id.iv_member_avatar);
        }

        public void setMember(Anchor member) {
            // R.mipmap.ic_user is passed to ImageLoaderUtil as the default image.
            ImageLoaderUtil.loadImage(member.picAddress, mAvatarIv, R.mipmap.ic_user);
        }
    }
}
