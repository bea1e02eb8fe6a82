/*
 * Builds the tiles of a picture picker from a list of strings. An empty or null entry becomes an
 * add-photo tile, two fixed keys show bundled images, and any other string is loaded as an image
 * with its delete icon shown. Tile size comes from itemWH, which is 0 until setItemWH is called.
 */
package com.jx.android.elephant.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public final class PictureSelectAdapter extends AbsListAdapter<String> {
    private int itemWH;

    public PictureSelectAdapter(@NonNull Context context) {
        super(context);
    }

    public final void setItemWH(int wh) {
        itemWH = wh;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int pos, @Nullable View view, @Nullable ViewGroup viewGroup) {
        String s = getList().get(pos);
        // A fresh row is inflated on every call and the recycled view is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        View v = View.inflate(mContext, R.layout.list_picture_select, null);

        ImageView selectPic = (ImageView) v.findViewById(R.id.iv_select_pic);
        ImageView deletePic = (ImageView) v.findViewById(R.id.iv_pic_delete);
        if (s == null || s.length() == 0) {
            selectPic.setScaleType(ImageView.ScaleType.CENTER);
            selectPic.setImageResource(R.mipmap.ic_add_photo);
            // The add tile sizes the whole row as an itemWH square, while the image branch below
            // sizes only the ImageView.
            v.setLayoutParams(new AbsListView.LayoutParams(itemWH, itemWH));
            v.setBackgroundResource(R.drawable.bg_stroke_dash_white);
        } else {
            selectPic.getLayoutParams().width = itemWH;
            selectPic.getLayoutParams().height = itemWH;
            selectPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            switch (s) {
                case "bg_pic_select_front":
                    ImageLoaderUtil.loadImage(R.mipmap.bg_pic_select_front, selectPic);
                    break;
                case "bg_pic_select_behind":
                    ImageLoaderUtil.loadImage(R.mipmap.bg_pic_select_behind, selectPic);
                    break;
                default:
                    // Only a caller-supplied picture shows the delete icon; the two bundled images
                    // above leave it as inflated.
                    ImageLoaderUtil.loadImage(s, selectPic);
                    deletePic.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return v;
    }
}
