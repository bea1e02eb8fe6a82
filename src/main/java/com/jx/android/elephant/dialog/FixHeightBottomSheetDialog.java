/*
 * Bottom sheet dialog that can be pinned to a fixed height. Both setContentView overrides record
 * the content view. On each onStart, if a height above zero was set, fixHeight gives the content
 * that height, sets the peek height to the same value so the collapsed sheet shows all of it, and
 * anchors the sheet to the top centre of its CoordinatorLayout.
 */
package com.jx.android.elephant.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.R;

/**
 * 固定高度的BottomSheetDialog
 *
 */

public class FixHeightBottomSheetDialog extends BottomSheetDialog {
    private View mContentView;
    private int mFixHeigth;

    public FixHeightBottomSheetDialog(@NonNull Context context) {
        this(context, R.style.bottom_sheet_dialog_style);
    }

    public FixHeightBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must be called before the dialog starts, because the height is applied only in onStart. A
     * value of 0 or below leaves the sheet as the theme lays it out.
     */
    public void setFixHeight(int height) {
        mFixHeigth = height;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fixHeight();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mContentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mContentView = view;
    }

    /**
     * Runs in onStart because the content view has its parent sheet only after it is attached.
     * BottomSheetBehavior.from requires that parent to carry the behavior and throws otherwise.
     * The content's layout params are changed in place, and only the parent's params are set back.
     */
    private void fixHeight() {

        if (mContentView != null && mFixHeigth > 0) {

            View parent = ((View)mContentView.getParent());
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);

            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = mFixHeigth;

            behavior.setPeekHeight(mFixHeigth);

            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams)parent.getLayoutParams();

            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;

            parent.setLayoutParams(layoutParams);
        }
    }
}
