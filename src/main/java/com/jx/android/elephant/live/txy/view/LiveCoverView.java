/*
 * Shows one poster tile in a grid for choosing live covers. initView sizes the tile to a square
 * one third of the screen width, and setCoverView loads the poster image and, in edit mode, lets
 * the user toggle it in the hosting LiveCoverPicActivity's selection set. The tile reads and
 * writes that activity's state directly and calls updateSelectStatus after each change.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.Poster;
import com.jx.android.elephant.live.txy.invite_live.LiveCoverPicActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * this view is to set live cover
 */

public class LiveCoverView extends RelativeLayout {

    private LiveCoverPicActivity mActivity;
    /**
     * initView casts this to LiveCoverPicActivity and setCoverView depends on the result, so
     * initView must be called first.
     */
    private Context context;
    public View mEditModel;
    public ImageView coverImageView;
    public ImageView mImgEdit;

    public LiveCoverView(Context context) {
        super(context);
        this.context = context;
    }

    public LiveCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(View view) {
        mActivity = (LiveCoverPicActivity) context;
        mEditModel = view.findViewById(R.id.v_edit_model);
        mImgEdit = (ImageView) view.findViewById(R.id.sdv_img_edit);
        RelativeLayout.LayoutParams params = (LayoutParams) mEditModel.getLayoutParams();
        // Tile side is (screen width − 12dp) / 3: on a 1080 px screen where 12dp is 36 px, that
        // gives 348 px. The edit layer and the content layer get the same size.
        params.width = (ScreenUtil.getScreenWidth(getContext())-ScreenUtil.dip2px(getContext(),12))/3;
        params.height = (ScreenUtil.getScreenWidth(getContext())-ScreenUtil.dip2px(getContext(),12))/3;
        mEditModel.setLayoutParams(params);

        RelativeLayout layer_content = (RelativeLayout) view.findViewById(R.id.layer_content) ;
        coverImageView = (ImageView)view.findViewById(R.id.cover_item_image_view) ;
        params = (LayoutParams)layer_content.getLayoutParams() ;
        params.width = (ScreenUtil.getScreenWidth(getContext())-ScreenUtil.dip2px(getContext(),12))/3;
        params.height = (ScreenUtil.getScreenWidth(getContext())-ScreenUtil.dip2px(getContext(),12))/3;
        layer_content.setLayoutParams(params);
    }

    public void setCoverView(final Poster poster) {
        ImageLoaderUtil.loadImage(poster.url,coverImageView,R.mipmap.ic_video_small_default);

        if (mActivity.isEditMode && poster.default_status != 1) {
            mEditModel.setVisibility(VISIBLE);
        } else {
            mEditModel.setVisibility(GONE);
        }
        // This repeats the check above: the edit layer shows only in edit mode and for posters
        // that are not default posters.
        mEditModel.setVisibility(mActivity.isEditMode() && poster.default_status != 1 ? VISIBLE : GONE);

        // The check icon shows whether the poster is already in the activity's selection set.
        if(mActivity.getVideoSet().contains(poster)){
            mImgEdit.setImageResource(R.drawable.ic_selected);
        }else{
            mImgEdit.setImageResource(R.drawable.ic_unselected);
        }
        mEditModel.setOnClickListener((v)->{
            // The poster that is the current cover cannot be selected or deselected; a message is
            // shown instead.
            if(poster.url.equals(mActivity.getCoverPath())){
                UIUtils.INSTANCE.showShortMessage(coverImageView,R.string.live_delete_pic_fail);
            }else{
                // Any selected poster can be removed, but only non-default posters (default_status
                // != 1) can be added.
                if (mActivity.getVideoSet().contains(poster)) {
                    mImgEdit.setImageResource(R.drawable.ic_unselected);
                    mActivity.getVideoSet().remove(poster);
                } else if(poster.default_status != 1) {
                    mImgEdit.setImageResource(R.drawable.ic_selected);
                    mActivity.getVideoSet().add(poster);
                }
                // The activity is refreshed after every tap here, including taps that changed
                // nothing.
                mActivity.updateSelectStatus();
            }
        });
    }

}
