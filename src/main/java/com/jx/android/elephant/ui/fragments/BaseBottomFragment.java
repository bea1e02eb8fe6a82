/*
 * Base for bottom-sheet dialog fragments: subclasses supply a layout id, build views in initView
 * and load content in initData. The root view is inflated once and reused across onCreateView
 * calls. initData runs once, either when the view is created while already flagged visible or when
 * setUserVisibleHint reports visibility on a shown fragment. The dialog is a
 * FixHeightBottomSheetDialog fixed at two thirds of the screen height.
 */
package com.jx.android.elephant.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jx.android.elephant.dialog.FixHeightBottomSheetDialog;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.ScreenUtil;

public abstract class BaseBottomFragment extends BottomSheetDialogFragment {

    private static final long serialVersionUID = -1227939717518142102L;
    protected BaseActivity mActivity;
    protected View mRootView;
    protected long mRseq;
    /**
     * 是否已加载数据
     */
    protected boolean isSetVisibleHintLoaded = false;
    protected boolean isVisibleToUser = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuse keeps subclass view state; the view is then detached from any earlier parent,
        // since a view with a parent cannot be added again.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), null);
            initView();
        }

        ViewGroup vp = (ViewGroup) mRootView.getParent();
        if (vp != null) {
            vp.removeView(mRootView);
        }
        if (isVisibleToUser && !isSetVisibleHintLoaded) {//第一次默认在屏幕上则加载数据
            initData();
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view is shown, so an early hint only records the flag
        // and onCreateView does the load.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {//已加载过数据并未滑动到屏幕上不加载
            initData();
            isSetVisibleHintLoaded = true;
        }
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FixHeightBottomSheetDialog bottomSheetDialog = new FixHeightBottomSheetDialog(mActivity);
        // Multiplies before dividing, e.g. a 1920 px screen gives 1280 px.
        bottomSheetDialog.setFixHeight(ScreenUtil.getScreenHeight(getContext()) * 2 / 3);
        return bottomSheetDialog;
    }

    protected abstract void initView();

    public abstract void initData();

    public abstract String getFragmentRefer();

    public abstract int getLayoutId();

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }


}
