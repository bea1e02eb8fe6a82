/*
 * Reports finger down and finger up or cancel to an optional listener, then hands every event to
 * the normal SeekBar dispatch, so seeking itself is unchanged.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {
    private OnSeekBarTouchListener mListener;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events other than down, up and cancel, such as moves, reach only the SeekBar.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if(mListener !=null){
                    mListener.onSeekBarTouchDown();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if(mListener !=null){
                    mListener.onSeekBarTouchUp();
                }
                break;
            }
        }
        // The listener is told first, and the SeekBar's own result is returned unchanged.
        return super.dispatchTouchEvent(event);
    }


    public void setOnSeekBarTouchListener(OnSeekBarTouchListener listener){
        this.mListener=listener;
    }
    public interface OnSeekBarTouchListener {
        void onSeekBarTouchDown();
        void onSeekBarTouchUp();
    }
}
