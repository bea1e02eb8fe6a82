// Stand-in for the third-party ripple background effect (its package was lost): a plain container without the ripple drawing.
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container shown behind a speaking mic seat. The caller shows it and starts the ripple while the
 * occupant speaks; here starting and stopping draw nothing.
 */
public class RippleBackground extends RelativeLayout {

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startRippleAnimation() {
    }

    public void stopRippleAnimation() {
    }
}
