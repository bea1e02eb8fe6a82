// Stand-in for the ijkplayer sample's MediaController: a plain FrameLayout holding the controls of its layout.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    private boolean mAlongShow;

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAlongShow(boolean alongShow) {
        mAlongShow = alongShow;
    }
}
