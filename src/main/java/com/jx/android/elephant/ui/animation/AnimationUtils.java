/*
 * Builds view animations: two half-turn rotations about a view's centre that run in opposite
 * directions, and a fly-away effect that moves a view along a quadratic Bezier curve while it
 * shrinks and fades. The curve animation measures the path by distance and places the view at each
 * sampled point. When it ends, it notifies an optional listener and then removes the view from its
 * parent.
 */
package com.jx.android.elephant.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    public static RotateAnimation createReverseAnimation() {
        // The pivot at 0.5 of the view's own width and height turns it about its centre, from -180
        // back to 0 degrees, which undoes the turn made by createPopAnimation; the duration is
        // left to the caller.
        RotateAnimation rotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        return rotateAnimation;
    }

    public static RotateAnimation createPopAnimation() {
        // Uses the same centre pivot and turns from 0 to -180 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        return rotateAnimation;
    }

    /**
     * 为View执行二阶贝塞尔曲线运动<br>
     *   @param targetView 执行动画view
     *   @param startPoint 起始坐标
     *   @param controlPoint 控制点坐标
     *   @param endPoint 结束坐标
     */
    public static void executeBesselAnimation(View targetView, PointF startPoint, PointF controlPoint, PointF endPoint) {
        // Passes no end listener, but the view is still removed from its parent when the animation
        // ends.
        executeBesselAnimation(targetView, startPoint, controlPoint, endPoint, null);
    }

    /**
     * 为View执行二阶贝塞尔曲线运动<br>
     *   @param targetView 执行动画view
     *   @param startPoint 起始坐标
     *   @param controlPoint 控制点坐标
     *   @param endPoint 结束坐标
     *   @param animatorListener 动画end事件监听
     */
    public static void executeBesselAnimation(final View targetView, PointF startPoint, PointF controlPoint, PointF endPoint, final SimpleAnimatorListener animatorListener) {
        //沿贝塞尔曲线取各点坐标
        final float[] pos = new float[2];
        // The path starts at startPoint and ends at endPoint, bent toward controlPoint; the curve
        // does not pass through the control point itself.
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        final PathMeasure measure = new PathMeasure(path, false);
        // The animated value is a distance along the curve, not a 0 to 1 fraction; for a curve 300
        // long, the value 150 gives the point halfway along by arc length.
        ValueAnimator animator = ValueAnimator.ofFloat(0, measure.getLength());
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            // pos is shared by every frame and overwritten each time; the tangent is not needed,
            // so null is passed.
            measure.getPosTan(value, pos, null);
            // setX and setY place the view's top-left corner, not its centre, on the curve point,
            // in parent coordinates.
            targetView.setX(pos[0]);
            targetView.setY(pos[1]);
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener fires only if the view is still attached, and it runs before
                // removal, so it still sees the view in its parent.
                if (targetView.getParent() != null) {
                    if (animatorListener != null)
                        animatorListener.onAnimationEnd(animation);
                    ((ViewGroup) targetView.getParent()).removeView(targetView);
                }
            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 0.2f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0.2f);
        // The set's duration and interpolator apply to all four children, including the path
        // animator, so motion, scale and fade all share one second.
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Scale and alpha stop at 0.2, not 0; the view is faded and shrunk when it is removed.
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator).with(animator);

        animatorSet.start();
    }
}
