/*
 * Full-width dialog that shows a withdrawal result: the amount and the tip from a WithDrawContent.
 * The constructor inflates the layout, sizes the window and wires the click listeners. showDialog
 * then shows the dialog and fills the two texts. Showing is skipped once the activity is
 * finishing, and dismissing is skipped once it is destroyed. A tap on the root view or on the
 * confirm button closes the dialog.
 */
package com.jx.android.elephant.dialog;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.WithDrawContent;
import com.jx.android.elephant.ui.abs.BaseActivity;

public class CashResultDialog extends Dialog implements View.OnClickListener {
    private BaseActivity mContext;
    private String mRefer;
    private RelativeLayout mRootView;
    private TextView mCashCountTv,mCashResultTipTv,mConfirmTv;

    public CashResultDialog(@NonNull BaseActivity context,String refer) {
        super(context, R.style.all_screen_dialog_style);
        mRefer = refer;
        mContext = context;
        init();
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and is as
     * tall as its content. Clearing the decor view's padding removes the theme's inset, so the
     * width really reaches both edges.
     */
    private void initWindow() {
        Window window = getWindow();
        if(window != null) {
            View view = getWindow().getDecorView();
            view.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = -1;
            layoutParams.height = -2;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
    }
    /**
     * setContentView must run before the findViewById calls, which search the dialog's own
     * content. Otherwise they return null and registerListeners throws.
     */
    private void init() {
        setContentView(R.layout.layer_cash_result);
        initWindow();
        mRootView = findViewById(R.id.v_root);
        mCashCountTv = findViewById(R.id.tv_cash_count);
        mCashResultTipTv = findViewById(R.id.tv_cash_result_tip);
        mConfirmTv = findViewById(R.id.tv_cash_confirm);
        registerListeners();
    }

    private void registerListeners(){
        mRootView.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
    }

    /**
     * show() runs before the texts are set; when the activity is finishing, show() does nothing
     * but the texts are still filled. A cashCount of 10 displays as "10.0", and a null tip
     * displays as "null" because of String.valueOf.
     */
    public void showDialog(WithDrawContent withDrawContent){
        show();
        mCashCountTv.setText(String.valueOf(withDrawContent.cashCount));
        mCashResultTipTv.setText(String.valueOf(withDrawContent.tip));
    }

    @Override
    public void show() {
        if(mContext != null && !mContext.isFinishing()) {
            super.show();
        }
    }

    /**
     * Dismiss still runs while the activity is finishing, so its window does not leak; it is
     * skipped once the activity is destroyed and the window is gone.
     */
    @Override
    public void dismiss() {
        if (mContext != null && !mContext.isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mRootView || v == mConfirmTv){
            dismiss();
        }
    }
}
