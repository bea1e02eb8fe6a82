package com.jx.android.elephant.ui.animation;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener whose callbacks do nothing; subclasses override only the ones they
 * need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
