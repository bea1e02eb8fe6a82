// Stand-in for the SVGA player's SVGAImageView: a plain ImageView that shows nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA player's SVGAImageView: a plain ImageView that shows nothing; an entity has no frames, so
 * a started animation is finished at once.
 */
public class SVGAImageView extends ImageView {

    private SVGAVideoEntity mVideoItem;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        mVideoItem = videoItem;
    }

    public boolean isAnimating() {
        return false;
    }

    public void stopAnimation(boolean clear) {
        if (clear) {
            mVideoItem = null;
        }
    }

    public void startAnimation() {
    }
}
