/*
 * A bottom-sheet layer that shows the payment options during a live stream. showView slides the
 * sheet up and asks the PayView to load products each time it opens. A tap on the empty area above
 * the sheet runs hideView, which slides it back down. This view is registered as the PayView's
 * start-pay listener, so payment requests arrive at startPay.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.model.ProductDeal;
import com.jx.android.elephant.ui.extendview.PayView;

/**
 * 支付方式
 */
public class LivePayWayView extends AbsBaseLiveView implements View.OnClickListener, PayView.OnStartPayListener {

    /**
     * Holds the product list and payment choices; loadProductData is called on every showView, so
     * the list is refetched on each opening.
     */
    private PayView mPayView;

    /**
     * Both animations are loaded once in the constructor and reused on every show and hide.
     */
    private Animation mFromBottomAnimator;
    private Animation mOutBottomAnimator;

    /**
     * The three constructors repeat the same wiring, so any change must be copied to all of them.
     */
    public LivePayWayView(Context context) {
        super(context);

        inflate(getContext(), R.layout.include_live_pay_view, this);
        View topEmptyView = findViewById(R.id.v_empty);
        mPayView = (PayView) findViewById(R.id.v_pay);
        mPayView.setOnStartPayListener(this);
        // The empty top area acts as the outside-tap target that dismisses the sheet.
        topEmptyView.setOnClickListener(this);

        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mOutBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    public LivePayWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_pay_view, this);

        View topEmptyView = findViewById(R.id.v_empty);
        mPayView = (PayView) findViewById(R.id.v_pay);
        mPayView.setOnStartPayListener(this);
        topEmptyView.setOnClickListener(this);

        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mOutBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    @TargetApi(11)
    public LivePayWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_pay_view, this);
        View topEmptyView = findViewById(R.id.v_empty);
        mPayView = (PayView) findViewById(R.id.v_pay);
        mPayView.setOnStartPayListener(this);

        topEmptyView.setOnClickListener(this);

        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mOutBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    @Override
    public void showView() {
        super.showView();
        // The slide-up starts after the base class makes the layer visible.
        startAnimation(mFromBottomAnimator);
        // Products are reloaded on every show, not cached between openings.
        mPayView.loadProductData();
    }

    @Override
    public void onClick(View view) {
        // Only the empty area closes the sheet; taps inside the PayView do not reach this
        // listener.
        if (view.getId() == R.id.v_empty) {
            hideView();
        }
    }

    @Override
    public void hideView() {
        super.hideView();
        // The slide-out starts after the base class hide has run, so the animation plays on the
        // layer in whatever state that hide leaves it.
        startAnimation(mOutBottomAnimator);

    }

    @Override
    public void startPay(String type, ProductDeal productDeal) {

    }
}
