// Stand-in for ijkplayer's LiveIjkVideoView: a plain FrameLayout that shows nothing.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LiveIjkVideoView extends FrameLayout {

    public LiveIjkVideoView(Context context) {
        super(context);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
