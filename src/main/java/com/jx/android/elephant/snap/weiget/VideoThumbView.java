/*
 * Shows six equal-width frame thumbnails taken from an edit timeline. setTimeLine records the
 * timeline and its duration and posts a load message. On the main thread, the handler starts a
 * pooled background task that writes each frame to a numbered temp file and posts a display
 * message per frame. Each display message loads that file into the matching slot. The listener
 * hears when loading starts and when the last slot is displayed.
 */
package com.jx.android.elephant.snap.weiget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.PoolManager;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.snap.SnapHandler;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqedit.WaquEditWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * View描述: 选择视频帧缩略图
 */

public class VideoThumbView extends LinearLayout {
    public static final long FIX_DURATION = 10;
    /**
     * Number of slots and of frames grabbed; the slots are created once, in the constructors.
     */
    public static final long FIX_THUMB_COUNT = 6;

    /**
     * Handler message types: start grabbing, or show the frame whose index is in msg.obj.
     */
    private static final int TYPE_LOAD_THUMB = 1;
    private static final int TYPE_DISPLAY_THUMB = 2;

    private WaquEditTimeline mWqEditTimeline;
    private LinearLayout mThumbsContainer;
    /**
     * Timeline length, or -1 when no timeline was given.
     */
    private long mDuration;

    private LoadThumbHandler mHandler;

    private OnThumbLoadListener mThumbLoadListener;

    public VideoThumbView(Context context) {
        super(context);
        // The inner row holds the slots and fills this view.
        mThumbsContainer = new LinearLayout(getContext());
        addView(mThumbsContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler = new LoadThumbHandler(this);
        initThumb();

    }

    public VideoThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mThumbsContainer = new LinearLayout(getContext());
        addView(mThumbsContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler = new LoadThumbHandler(this);
        initThumb();
    }

    public VideoThumbView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbsContainer = new LinearLayout(getContext());
        addView(mThumbsContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler = new LoadThumbHandler(this);
        initThumb();
    }

    /**
     * 初始化缩略图
     */
    private void initThumb() {
        // Clears any slots, then adds six empty placeholders. The one params object is shared, and
        // weight 1 on each with the same base width splits the row equally.
        mThumbsContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for(int i = 0; i < FIX_THUMB_COUNT; i++) {
            ImageView imageView = getThumbImageView(i);
            params.weight = 1;
            mThumbsContainer.addView(imageView, params);
        }
    }

    private ImageView getThumbImageView(int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.color.bg_card_color);
        return imageView;
    }

    public void setTimeLine(WaquEditTimeline wqEditTimeline) {
        mWqEditTimeline = wqEditTimeline;
        if (mWqEditTimeline != null) {
            mDuration = mWqEditTimeline.getDuration();
        } else {
            mDuration = -1;
        }
        // Loading goes through the handler, so it starts on the main thread and is dropped if the
        // screen is already finishing.
        mHandler.sendEmptyMessage(TYPE_LOAD_THUMB);
    }

    /**
     * 截取缩略图
     */
    private void loadThumb() {
        SnapHandler.initTempDir();
        if (mThumbLoadListener != null) {
            mThumbLoadListener.onThumbLoadStart();
        }
        PoolManager.executeTask(() -> {
            // Spacing by count plus one keeps frames off the very start and end: duration 70000
            // gives an increment of 10000 and frames at 10000 through 60000. Integer division
            // makes the increment 0 for a duration of -1.
            long increment = (mDuration / (FIX_THUMB_COUNT + 1));
            for (int i = 0; i < FIX_THUMB_COUNT; i++) {
                if (WaquEditWrapper.getInstance() != null) {
                    // Files are named by slot index from 0, so each load overwrites the previous
                    // set.
                    String path = String.format(SnapHandler.TEMP_PATH + "%d.jpg", i);
                    WaquEditWrapper.getInstance().grabberImageFromTimeline(mWqEditTimeline,
                            (i + 1) * increment, 1, 5, path);
                    // The index travels as msg.obj, and each frame is displayed on the main thread
                    // after its file is written.
                    mHandler.sendMessage(mHandler.obtainMessage(TYPE_DISPLAY_THUMB, i));
                }
            }
        });
    }

    private void displayThumb(int position) {
        String thumbPath = String.format(SnapHandler.TEMP_PATH + "%d.jpg", position);
        ImageView imageView = (ImageView) mThumbsContainer.getChildAt(position);
        // Both Glide caches are skipped because the same file names are rewritten on every load; a
        // cached image would show the old frame.
        Glide.with(getContext())
                .load(thumbPath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);

        // Finish is reported when the last slot's message arrives. The single task posts in order,
        // so the earlier slots have already been handled.
        if (position == FIX_THUMB_COUNT - 1) {
            if (mThumbLoadListener != null) {
                mThumbLoadListener.onThumbLoadFinish();
            }
        }
    }

    public void setOnThumbLoadListener(OnThumbLoadListener thumbLoadListener) {
        mThumbLoadListener = thumbLoadListener;
    }

    public interface OnThumbLoadListener{
        void onThumbLoadStart();
        void onThumbLoadFinish();
    }

    private static class LoadThumbHandler extends WeakHandler<VideoThumbView> {

        public LoadThumbHandler(VideoThumbView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoThumbView owner = getOwner();
            // Messages are dropped once the view is gone or its screen is finishing.
            if (owner == null || (owner.getContext() instanceof Activity
                    && ((Activity) owner.getContext()).isFinishing())) {
                return;
            }
            switch (msg.what) {
                case TYPE_LOAD_THUMB:
                    owner.loadThumb();
                    break;
                case TYPE_DISPLAY_THUMB:
                    owner.displayThumb((int) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
