/*
 * Title bar that inflates a shared layout into itself and keeps references to the logo, title,
 * subtitle and action views. It offers chainable setters that change text, images and background.
 * Every constructor runs init, so the child view fields are set before any setter is used. Tapping
 * the logo finishes the hosting Activity when the view's context is one.
 */
package com.jx.android.elephant.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;

public class BaseTitleBar extends RelativeLayout implements View.OnClickListener{
    public TextView mTitleContent;
    private TextView mLittleTitleContentTv;
    public TextView mTextAction;
    public ImageButton mImageLogo;
    public ImageButton mImageAction;

    private View mTitleBarView;

    private int mBackgroundResId;

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's views as children of the bar, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.include_base_title_bar, this);

        mTitleBarView = findViewById(R.id.layout_title_bar);
        mImageLogo = (ImageButton) findViewById(R.id.img_logo);
        mTitleContent = (TextView) findViewById(R.id.tv_title_content);
        mLittleTitleContentTv = (TextView) findViewById(R.id.tv_little_title_content);
        mTextAction = (TextView) findViewById(R.id.btn_action);
        mImageAction = (ImageButton) findViewById(R.id.img_action);
        mImageLogo.setOnClickListener(this);

        // This only records the default resource and applies nothing to the view, so
        // getBackgroundColor reports bg_main until setTitleBarBgResource is called.
        mBackgroundResId = R.color.bg_main;
    }

    public int getBackgroundColor() {
        return mBackgroundResId;
    }

    /**
     * Stores the id so that getBackgroundColor returns it; that getter therefore yields a resource
     * id, not a resolved color value.
     */
    public BaseTitleBar setTitleBarBgResource(int resId) {
        mBackgroundResId = resId;
        mTitleBarView.setBackgroundResource(resId);
        return this;
    }

    public BaseTitleBar setTitle(int titleId){
        mTitleContent.setText(titleId);
        return this;
    }
    public BaseTitleBar setTitle(String titleId){
        mTitleContent.setText(titleId);
        return this;
    }

    /**
     * The action image and the action text are shown independently. Setting one does not hide the
     * other, and nothing in this class hides either again.
     */
    public BaseTitleBar setActionImage(int resId){
        mImageAction.setImageResource(resId);
        mImageAction.setVisibility(VISIBLE);
        return this;
    }

    public BaseTitleBar setActionText(String string) {
        mTextAction.setVisibility(View.VISIBLE);
        mTextAction.setText(string);
        return this;
    }

    public BaseTitleBar setActionText(int resId) {
        mTextAction.setVisibility(View.VISIBLE);
        mTextAction.setText(resId);
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the logo registers this listener, and finishing requires an Activity context;
        // otherwise the click does nothing.
        if (view == mImageLogo && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }

    }
}
