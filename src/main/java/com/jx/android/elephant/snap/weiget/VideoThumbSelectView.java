/*
 * Lets the user drag a fixed-size selection bar across a strip of video frames and reports the
 * time under the bar's right edge. initImages must be called first: it sets the duration and bar
 * size and starts an AsyncTask that grabs evenly spaced frames into a temp folder. Back on the UI
 * thread, the task adds one thumbnail per file and shows the bar. A down on the bar sets
 * mSelectBarFocus, the gesture detector turns scrolls into left-margin changes reported through
 * OnScrolledListener, and the up event clears focus and reports the end of the drag.
 */
package com.jx.android.elephant.snap.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jx.android.elephant.R;
import com.jx.android.elephant.snap.SnapHandler;
import com.jx.android.elephant.snap.VideoCropImageActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqedit.WaquEditWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View描述: 裁剪视频帧选择view, 简单的左右拖动选择区域
 */

public class VideoThumbSelectView extends RelativeLayout {

    private ImageView mSelectBar;
    private RelativeLayout.LayoutParams mSelectBarParams;
    private LinearLayout mThumbnailsLayout;
    /**
     * Strip width in pixels (the screen width); positions scale by mDuration over this.
     */
    private int mWidth;
    /**
     * Video length, taken from the timeline when one can be created, otherwise the value passed to
     * initImages.
     */
    private int mDuration;
    private List<String> mThumbsPath;
    private String mVideoPath;
    /**
     * True from a down on the bar until an up event; scrolls move the bar only while this is set.
     */
    private boolean mSelectBarFocus;

    /**
     * Cast at init, so the view must be inflated in a VideoCropImageActivity. The frame task stops
     * once that activity is finishing.
     */
    private VideoCropImageActivity mContext;

    private AsyncTask mAsyncTask;

    private GestureDetector mGestureDetector;
    private OnScrolledListener mOnScrolledListener;

    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        mOnScrolledListener = onScrolledListener;
    }

    public VideoThumbSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoThumbSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = (VideoCropImageActivity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.include_video_image_crop_selecter, this);

        mSelectBar = (ImageView) findViewById(R.id.crop_selection_bar);
        mSelectBarParams = (LayoutParams) mSelectBar.getLayoutParams();
        mThumbnailsLayout = (LinearLayout) findViewById(R.id.ll_crop_thumbnails);

        mSelectBar.setOnTouchListener(mSeekOnTouchListener);
        mGestureDetector = new GestureDetector(getContext(),
                new SelectionGestureListener(this));
    }

    /**
     * Holds the view weakly, so scrolls arriving after the view is collected are ignored.
     */
    private static class SelectionGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        private final WeakReference<VideoThumbSelectView> mView;

        public SelectionGestureListener(VideoThumbSelectView bar) {
            super();
            mView = new WeakReference<>(bar);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            float x2 = e2.getX();
            float y2 = e2.getY();

            float x1 = e1.getX();
            float y1 = e1.getY();
            // Offsets are measured from the gesture's down event, not the previous scroll, so each
            // call passes the whole displacement so far.
            float orientationX = x2 - x1;
            float orientationY = y2 - y1;
            VideoThumbSelectView selectView = mView.get();
            if (selectView != null) {
                // A rightward total goes to onLeftToRight; anything else, including zero, goes to
                // onRightToLeft.
                if (x2 > x1) {
                    selectView.onLeftToRight(Math
                            .abs((int) orientationX));
                } else {
                    selectView.onRightToLeft(Math
                            .abs((int) orientationX));
                }
            }
            return super.onScroll(e1, e2, orientationX, orientationY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes the detector report it as handled, so the touch
            // listener returns early for it.
            return true;
        }
    }

    /**
     * Moves the bar only while its right edge stays inside the strip, then reports the time under
     * that edge. Example: duration 60000, width 1080, margin 100 and bar 80 give 60000 * 180 /
     * 1080 = 10000.
     */
    private void onLeftToRight(int distance) {
        if (mSelectBarFocus) {
            int position;
            if (mSelectBarParams.leftMargin + distance + mSelectBarParams.width < mWidth) {
                mSelectBarParams.leftMargin = mSelectBarParams.leftMargin + distance;
                mSelectBar.setLayoutParams(mSelectBarParams);
                // The bar's right edge is scaled to the duration in long arithmetic, multiplying
                // before dividing, so clips shorter than the width still get a position.
                position = (int) ((long) mDuration
                        * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth);
                if (mOnScrolledListener != null) {
                    mOnScrolledListener.onScrolled(position);
                }
            }
        }
    }

    /**
     * Same position formula as onLeftToRight, applied after moving the bar left.
     */
    private void onRightToLeft(int distance) {
        if (mSelectBarFocus) {
            // The margin is only changed and applied to the bar when it stays positive.
            if (mSelectBarParams.leftMargin - distance > 0) {
                mSelectBarParams.leftMargin = mSelectBarParams.leftMargin - distance;
                mSelectBar.setLayoutParams(mSelectBarParams);
                int position = (int) ((long) mDuration
                        * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth);
                if (mOnScrolledListener != null) {
                    mOnScrolledListener.onScrolled(position);
                }
            }
        }
    }

    public void destroy() {
        if (mAsyncTask != null) {
            // Cancelling the task with interruption means onPostExecute is skipped, so no
            // thumbnails are added.
            mAsyncTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void initImages(String videoPath, int duration, float widthRatio) {
        SnapHandler.initTempDir();
        mWidth = ScreenUtil.getScreenWidth(mContext);
        mVideoPath = videoPath;
        WaquEditTimeline timeline = WaquEditTimeline.createTimeline(mVideoPath,
                0, 0);
        if (timeline != null) {
            mDuration = (int) timeline.getDuration();
        } else {
            mDuration = duration;
        }

        mSelectBarParams.height = getResources().getDimensionPixelSize(R.dimen.video_image_selection_height);
        mSelectBarParams.width = (int) (mSelectBarParams.height * widthRatio);
        mSelectBar.setLayoutParams(mSelectBarParams);

        if (!new File(SnapHandler.TEMP_PATH).exists()) {
            new File(SnapHandler.TEMP_PATH).mkdirs();
        }
        mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            protected Boolean doInBackground(Void... params) {
                String path;
                // One more frame than fits in the strip, spaced evenly by time. Example: width
                // 1080 and bar 100 give 11; duration 22000 then gives an increment of 2000 and
                // starts from 0 to 20000. When the division truncates, the loop can add one extra
                // frame.
                int count = mWidth / mSelectBarParams.width + 1;
                mThumbsPath = new ArrayList<>(count);
                long start = 0;
                long increment = mDuration / count;
                int position = 1;
                while (start < mDuration) {
                    // Checked before each grab, so leaving the screen ends the loop and
                    // onPostExecute adds nothing.
                    if (mContext == null || mContext.isFinishing()) {
                        return false;
                    }
                    // Files are numbered from 1 in grab order. An existing file at a path is kept
                    // and not grabbed again.
                    path = String.format(SnapHandler.TEMP_PATH + "%d.jpg", position++);
                    if (!new File(path).exists()) {
                        WaquEditWrapper.getInstance().grabberImageFromTimeline(
                                timeline, start, 1, 5, path);
                    }
                    start = start + increment;
                    mThumbsPath.add(path);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Nothing is added when the task stopped early or produced no paths, for example
                // with a duration of 0 or less.
                if (!aBoolean) {
                    return;
                }
                if (CommonUtil.isEmpty(mThumbsPath)) {
                    return;
                }
                LinearLayout.LayoutParams params;
                ImageView img;
                for (String path : mThumbsPath) {
                    params = new LinearLayout.LayoutParams(
                            mSelectBarParams.width, mSelectBarParams.height);
                    img = new ImageView(mContext);
                    mThumbnailsLayout.addView(img, params);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoaderUtil.loadImageFromDisk(path, img);
                }
                // The bar becomes visible only once the thumbnails exist.
                findViewById(R.id.crop_selection_bar).setVisibility(VISIBLE);
            }
        }.execute();
    }

    private OnTouchListener mSeekOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a down on the bar itself gives focus and the pressed state.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == mSelectBar) {
                    mSelectBarFocus = true;
                    mSelectBar.setPressed(true);
                }
            }
            // Events the detector reports as handled end here; the others fall through so the up
            // case can clear focus.
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (v == mSelectBar) {
                        mSelectBar.setPressed(false);
                        if (mOnScrolledListener != null) {
                            mOnScrolledListener.onScrollUp();
                        }
                    }
                    // Focus is cleared on every up event, whichever view received it.
                    mSelectBarFocus = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * onScrolled gets the time under the bar's right edge in mDuration units; onScrollUp marks the
     * end of a drag on the bar.
     */
    public interface OnScrolledListener {
        void onScrollUp();

        void onScrolled(long position);
    }
}
