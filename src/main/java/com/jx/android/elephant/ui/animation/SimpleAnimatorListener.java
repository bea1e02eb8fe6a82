package com.jx.android.elephant.ui.animation;

import android.animation.Animator;

/**
 * Animator.AnimatorListener whose callbacks do nothing; subclasses override only the ones they
 * need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
