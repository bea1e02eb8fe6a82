/*
 * Shows a user's avatar full-screen and closes when the image is tapped. Callers start it through
 * Companion.invoke, which passes the image URL as the avatarUrl extra and, on Lollipop and later,
 * launches with a shared-element transition under the name transitionElement. onCreate gives the
 * image view that same name in setTransition, so the framework can match the caller's view to this
 * one.
 */
package com.jx.android.elephant.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.utils.SdkLevelUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 大头像显示
 */
public final class UserHeaderDetailActivity extends BaseActivity {

    /**
     * Static entry point so callers write UserHeaderDetailActivity.Companion.invoke(...); the
     * private constructor makes this the only instance.
     */
    public static final Companion Companion = new Companion();

    @Override
    public @NonNull String getRefer() {
        return "puh";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_header_detail);
        fullScreenWithText();

        String avatarUrl = getIntent().getStringExtra("avatarUrl");
        ImageView imgDetail = (ImageView) findViewById(R.id.avatarDetailView);

        // The transition name is set under the same Lollipop check that invoke uses to request the
        // shared-element animation.
        if (SdkLevelUtil.isLollipop()) {
            setTransition();
        }

        ImageLoaderUtil.loadImage(avatarUrl, imgDetail);
        // The image is given a height equal to the screen width between its two load calls, one
        // through loadImage and one through loadImageFromDisk.
        imgDetail.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext);
        ImageLoaderUtil.loadImageFromDisk(avatarUrl, imgDetail);
        imgDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public static final class Companion {
        private Companion() {}

        public final void invoke(@NonNull Activity context, @NonNull String avatarUrl, @NonNull View sharedElement) {
            Intent intent = new Intent(context, UserHeaderDetailActivity.class);
            intent.putExtra("avatarUrl", avatarUrl);

            if (SdkLevelUtil.isLollipop()) {
                // The pair's name must equal the one set in setTransition, or the framework finds
                // no matching view to animate.
                context.startActivity(intent,
                        ActivityOptionsCompat
                                .makeSceneTransitionAnimation(
                                        context,
                                        new Pair<View, String>(sharedElement, "transitionElement"))
                                .toBundle()
                );
                // Returns so the intent is not started a second time without the animation
                // options.
                return;
            }
            context.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTransition() {
        ImageView imgDetail = (ImageView) findViewById(R.id.avatarDetailView);
        imgDetail.setTransitionName("transitionElement");
        // Tints the current drawable with the transparent color and gives the window's enter
        // transition a duration of 300 ms.
        DrawableCompat.setTint(imgDetail.getDrawable(), ContextCompat.getColor(mContext, R.color.transparent));
        getWindow().getEnterTransition().setDuration(300);
    }
}
