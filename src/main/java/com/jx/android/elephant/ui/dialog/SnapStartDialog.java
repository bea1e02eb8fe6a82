// Written for the missing shoot-tab dialog: record, import a link, pick a local video, or go live.
package com.jx.android.elephant.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.LivePosterAvailableContent;
import com.jx.android.elephant.live.txy.invite_live.LivePreviewActivity;
import com.jx.android.elephant.live.txy.invite_live.task.BeforeLiveTask;
import com.jx.android.elephant.snap.ClassifyMusicActivity;
import com.jx.android.elephant.ui.LoadMediaFileActivity;
import com.jx.android.elephant.ui.LoadSiteVideoActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 主界面拍摄入口弹层: 拍摄(先选音乐)、导入链接视频、本地视频、开直播.
 */
public class SnapStartDialog extends Dialog implements View.OnClickListener {

    /**
     * The host activity launches each chosen screen and decides whether show is allowed.
     */
    private BaseActivity mActivity;

    public SnapStartDialog(BaseActivity activity) {
        // The dialog uses a full-screen style, and its window is stretched to match the parent
        // with zero padding and bottom gravity, so the layout fills the screen.
        super(activity, R.style.all_screen_dialog_style);
        mActivity = activity;
        setContentView(R.layout.layer_snap_start_dialog);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        // Touching outside cancels the dialog; the root view is also a click target, and onClick
        // dismisses on it without matching any action.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.v_root).setOnClickListener(this);
        findViewById(R.id.tv_snap_record).setOnClickListener(this);
        findViewById(R.id.tv_snap_site).setOnClickListener(this);
        findViewById(R.id.tv_snap_local).setOnClickListener(this);
        findViewById(R.id.tv_snap_live).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        // When the activity is gone or finishing, show does nothing at all.
        if (mActivity != null && !mActivity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first on every click, so the root and cancel views simply close the
        // dialog, since no branch below matches them.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_snap_record) {
            ClassifyMusicActivity.invoke(mActivity);
        } else if (id == R.id.tv_snap_site) {
            LoadSiteVideoActivity.Companion.invoke(mActivity);
        } else if (id == R.id.tv_snap_local) {
            LoadMediaFileActivity.Companion.invoke(mActivity, false);
        } else if (id == R.id.tv_snap_live) {
            startLive();
        }
    }

    /**
     * 先校验直播权限, 通过后进入直播预览
     */
    private void startLive() {
        // The live permission check runs as a network task after the dialog is already closed; on
        // success the preview opens with the returned content, and on failure a toast is shown.
        new BeforeLiveTask(mActivity, new BeforeLiveTask.BeforeLiveListener() {
            @Override
            public void onGetDataSuccess(LivePosterAvailableContent content) {
                // The activity may finish while the request is running, so the preview opens only
                // if it is still alive.
                if (!mActivity.isFinishing()) {
                    LivePreviewActivity.invoke(mActivity, content);
                }
            }

            @Override
            public void onGetDataFail(boolean anchor, String msg) {
                // A null or empty server message is replaced by the default live-start failure
                // text.
                CommonUtil.showToast(StringUtil.isNotNull(msg) ? msg : mActivity.getString(R.string.snap_start_live_fail));
            }
        }).start(LivePosterAvailableContent.class);
    }
}
