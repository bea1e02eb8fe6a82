/*
 * Non-cancelable dialog that downloads an app update and shows the progress in a circular bar and
 * a percentage text. showDialog stores the install path and starts the download through the update
 * service. The service's Handler messages then drive the UI: what 0 or 1 carries progress in arg1,
 * 2 means finished and launches the install intent, and 3 means failed. A reload button, shown
 * after a failure or when there is no network, starts the download again.
 */
package com.jx.android.elephant.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.SettingsActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.widget.CircleProgressBar;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 下载提示框
 * 
 */
public class DownloadDialog extends Dialog implements View.OnClickListener{

    private CircleProgressBar circleProgressBar;
    private TextView mProgressTv,mReloadTv;
    private Context mContext;
    private String mInternalPath;

    public DownloadDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }
    public DownloadDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.layer_download_dialog);
        circleProgressBar = findViewById(R.id.circleProgressBar1);
        mProgressTv = findViewById(R.id.tv_progress);
        mReloadTv = findViewById(R.id.tv_reload);
        circleProgressBar.setMaxProgress(100);
        // Back presses and outside taps cannot close the dialog; within this class it closes only
        // through hideDialog.
        setCancelable(false);
        mReloadTv.setOnClickListener(this);
    }

    public void hideDialog(){
        if(mContext != null && mContext instanceof BaseActivity && !((BaseActivity) mContext).isFinishing()) {
            dismiss();
        }
    }

    /**
     * The download starts even when the dialog was not shown because the activity is finishing.
     * mInternalPath must be set before downloadApp runs, since the finished branch reads it to
     * build the install intent.
     */
    public void showDialog(String internalPath){
        if(mContext != null && mContext instanceof BaseActivity && !((BaseActivity) mContext).isFinishing()) {
            show();
        }
        mInternalPath = internalPath;
        downloadApp();
    }

    @SuppressLint("HandlerLeak")
    private void downloadApp() {
        // With no network a toast is shown and the reload button is shown, so a retry is
        // offered from here.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext.getString(R.string.net_error));
            mReloadTv.setVisibility(View.VISIBLE);
            return;
        }

        // A new Handler is created on each start, including each reload tap. Its no-argument
        // constructor binds it to the calling thread's Looper, so messages arrive on that thread.
        // When started from showDialog or a click, this is the UI thread, and the views can be
        // updated directly.
        ServiceManager.getUpdateService().startUpdate(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any exception thrown while handling a message, such as a failed cast or an
                // ActivityNotFoundException from startActivity, is only logged and does not
                // propagate out of handleMessage.
                try {
                    if (msg.what == 0 || msg.what == 1) {
                    	// msg.arg1表示下载进度(0-100)
                        mReloadTv.setVisibility(View.GONE);
                        // arg1 is used as is for both the text and the bar, whose maximum init set
                        // to 100. For example, arg1 = 42 shows "42%" and fills 42 of 100.
                        int progress = msg.arg1;
                        mProgressTv.setText(progress + "%");
                        circleProgressBar.setProgress(progress);
                    } else if (msg.what == 2) {
                    	// 下载完毕
                        mProgressTv.setText("100%");
                        circleProgressBar.setProgress(100);
                        // Once the install intent starts, the settings screen only hides the
                        // dialog, while any other host is finished. That branch casts mContext to
                        // BaseActivity, so another Context type would throw and reach the catch
                        // below.
                        mContext.startActivity(ServiceManager.getUpdateService().getInstallIntent(mInternalPath));
                        if(mContext instanceof SettingsActivity){
                        	hideDialog();
                        }else{
                        	((BaseActivity)mContext).finish();
                        }
                    }else if(msg.what == 3){
                    	//下载失败
                        mProgressTv.setText("0%");
                        circleProgressBar.setProgress(0);
                        mReloadTv.setVisibility(View.VISIBLE);
                        CommonUtil.showToast("下载失败,请检查网络");
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        if (v == mReloadTv){
            downloadApp();
        }
    }
}
