/*
 * Shows a web page described by the Message passed in the intent and lets that page share content
 * and request file uploads. startUploadFile stores the upload type and position, then opens either
 * a picture chooser or the local media picker. onActivityResult crops pictures with UCrop before
 * handing them to startUpload, while picked media go straight to it. startUpload queues the file
 * with UploadLiveControler and routes its results to MHandler. MHandler shows and dismisses the
 * progress dialog and, on success, calls the page's JavaScript back with the stored type and
 * position.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.content.MediaFile;
import com.jx.android.elephant.dialog.ShareDialog;
import com.jx.android.elephant.snap.UploadSnapHelper;
import com.jx.android.elephant.ui.abs.BaseReceiverWebviewActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.jx.android.elephant.ui.widget.BaseTitleBar;
import com.jx.android.elephant.upload.controler.UploadLiveControler;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.jx.android.elephant.upload.service.UploadHelper;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class CommonWebviewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {
	private final static int SHOW_UPLOAD_PIC_DIALOG = -1;
	private BaseTitleBar mBaseTitleBar;
	private MHandler mHandler;
	private ShareDialog mShareDialog;
	/*相册或相机选择的结果*/
	private Uri mSelectPath;
	/**
	 * Type and position from the latest startUploadFile call, echoed back to the page by MHandler
	 * on success; a second request before the first finishes overwrites what the first will
	 * report.
	 */
	private int mUploadType;
	private int mUploadPosition;
	/**
	 * The context must be an Activity, since the screen is started for a result with request code
	 * 153; any other context throws ClassCastException at the cast.
	 */
	public static void invoke(Context context, Message message){
		Intent intent = new Intent(context, CommonWebviewActivity.class);
		intent.putExtra("extra_message", message);
		((Activity)context).startActivityForResult(intent, 153);
	}
	
	public static void invoke(Context context, Message message, String payType){
		Intent intent = new Intent(context, CommonWebviewActivity.class);
		intent.putExtra("payType", payType);
		intent.putExtra("extra_message", message);
		((Activity)context).startActivityForResult(intent, 153);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview);

		if(getIntent() !=null){
			payType = getIntent().getStringExtra("payType");
		}
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		message = (Message) getIntent().getSerializableExtra("extra_message");
		// Without a message or a non-empty url there is nothing to load, so the screen closes; the
		// return keeps the title bar and reLoad from running on a finishing activity.
		if(message == null || StringUtil.isNull(message.url)){
			finish();
			return;
		}
		mBaseTitleBar = initTitleBar().setTitle(message.title);
		reLoad(message.url);
	}
	
	@Override
	protected void onResume() {
		// Each tag falls back when its message field is empty; refer uses getRefer(), which itself
		// yields "pcwv", so a message without refer or source logs "refer:pcwv" and "source:".
		Analytics.getInstance().onPageStart(
				"refer:" + ((message != null && !StringUtil.isNull(message.refer)) ? message.refer : getRefer()),
				"source:" + ((message != null && !StringUtil.isNull(message.source)) ? message.source : ""),
				"info:" + ((message != null && !StringUtil.isNull(message.info)) ? message.info : ""),
                "rseq:" + getReferSeq());
		super.onResume();
	}

	@Override
	public String getRefer() {
		return (message != null && StringUtil.isNotNull(message.refer)) ? message.refer : "pcwv";
	}

	@Override
	public void onClick(View v) {
		// Only the title bar action image is handled here, with copyText blanked before sharing;
		// every other view goes to the base class handler.
		if (v == mBaseTitleBar.mImageAction) {
			if (mShareContent != null) {
				mShareContent.copyText = "";
			}
			showShareDialog();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void openShareDialog() {
		showShareDialog();
	}

	@Override
	protected void showShareButton() {
		// The action image gets its click listener only here, so the share button does nothing
		// until the base class calls this.
		mBaseTitleBar.setActionImage(R.mipmap.ic_share_white_small);
		mBaseTitleBar.mImageAction.setOnClickListener(this);
	}

	@Override
	public void setWebViewTitle(final String title) {
		if(StringUtil.isNotNull(title)){
			mBaseTitleBar.setTitle(title);
		}
	}
	private void showShareDialog() {
		// Posted to the UI thread so it can be called from any thread; without share content only
		// a retry toast appears, and the dialog is built once and reused.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mShareContent == null) {
					CommonUtil.showToast(mContext, R.string.share_fail_retry, Toast.LENGTH_LONG);
				} else {
					if(null == mShareDialog){
						mShareDialog = new ShareDialog(CommonWebviewActivity.this, getRefer());
					}
					mShareDialog.shareCommon(mShareContent);
				}
			}
		});
	}
	@Override
	protected void startUploadFile(int uploadType, int uploadPosition) {
		this.mUploadType = uploadType;
		this.mUploadPosition = uploadPosition;
		// Type 1 stores a new timestamped .jpg path in mSelectPath, later used as camera output
		// and crop destination; type 2 opens the media picker; other types only record type and
		// position.
		if(uploadType == 1){
			mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir()
					+ System.currentTimeMillis() + ".jpg"));
			UIUtils.INSTANCE.showSystemPictureSelect(mContext, mSelectPath);
		}else if(uploadType == 2){
			LoadMediaFileActivity.Companion.invoke(this,true);
		}

	}

	private void startUpload(int uploadType,String uploadPath){
		// Created on the first upload and reused afterwards, so one handler also holds the
		// progress dialog across uploads.
		if(mHandler == null){
			mHandler = new MHandler(this);
		}
		UploadLiveData content = new UploadLiveData();
		content.pos = 0;
		content.path = uploadPath;
		content.type = uploadType;
		UploadLiveControler.getInstance().addContent(content);
		mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
		// Any snap upload is stopped first, and the handler is registered before startUpload so
		// the result messages reach MHandler.
		UploadSnapHelper.INSTANCE.stopUpload();
		UploadLiveControler.getInstance().setHandler(mHandler);
		UploadHelper.getInstance().startUpload();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == EditProfileActivity.Companion.getREQUEST_CODE_IMAGE()) {
			Uri sourceUri;

			// A gallery pick returns its Uri in data; a camera capture (no data, the capture
			// action, or no Uri) has already written to mSelectPath, which then becomes the
			// source.
			if (data != null && (data.getAction() == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()) == false)) {
				sourceUri = data.getData();
				if (sourceUri == null) {
					sourceUri = mSelectPath;
				}
			} else {
				sourceUri = mSelectPath;
			}
				UCrop.Options options = new UCrop.Options();
				options.k(ContextCompat.getColor(mContext,R.color.black));
				options.l(ContextCompat.getColor(mContext,R.color.black));
				options.a(90);
				options.d(true);
				// The crop writes into mSelectPath, replacing a camera shot in place; its result
				// comes back as UCrop.REQUEST_CROP.
				UCrop.of(sourceUri,mSelectPath)
						.withOptions(options)
						.start(mContext);

		}
		if(resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
			if(data != null && mContext != null){
				Uri path = UCrop.getOutput(data);
				if(path != null) {
					startUpload(UploadLiveData.UPLOAD_OTHER, path.getPath());
				}
			}
		}else if(resultCode == UCrop.RESULT_ERROR){
			// This branch tests only the result code, and falls back to status_error when there is
			// no data or no error.
			if(data != null){
				Throwable cropError = UCrop.getError(data);
				UIUtils.INSTANCE.showShortMessage(mContext,cropError == null ? getString(R.string.status_error):cropError.getMessage());
			}else{
				UIUtils.INSTANCE.showShortMessage(mContext,R.string.status_error);
			}
		}else if(data != null && resultCode == RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()){
			// Picked media skip cropping and upload as UPLOAD_SNAP, while cropped pictures use
			// UPLOAD_OTHER.
			MediaFile mediaFile = (MediaFile) data.getSerializableExtra("media");
			if(mediaFile != null){
				startUpload(UploadLiveData.UPLOAD_SNAP,mediaFile.path);
			}
		}
	}

	private static class MHandler extends WeakHandler<CommonWebviewActivity>{

		private ProgressDialog mUploadDialog;
		private MHandler(CommonWebviewActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The activity is held weakly, so messages arriving after it is gone or finishing are
			// dropped.
			CommonWebviewActivity context = getOwner();
			if(context == null || context.isFinishing()){
				return;
			}
			switch (msg.what) {
				case SHOW_UPLOAD_PIC_DIALOG:
					if(!context.isFinishing()){
						mUploadDialog = MProgressDialog.dialog(context,R.string.user_update_progress);
					}
					break;
				case 135:
					// Message 135 carries the finished UploadLiveData; its url and path go to the
					// page's uploadFileSuccess with the stored type and position, or an error
					// message is shown when it is missing.
					UploadLiveData data = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
					if(mUploadDialog != null && !context.isFinishing()){
						mUploadDialog.dismiss();
					}
					if(data == null){
						UIUtils.INSTANCE.showShortMessage(context.mWebView,R.string.load_data_error);
					}else {
						context.mWebView.nativeCallBackJs("uploadFileSuccess", context.mUploadType, context.mUploadPosition, data.url, data.path);
					}
					break;
				// Message 134 only closes the dialog and shows the failure message; the page gets
				// no callback.
				case 134:
					if (mUploadDialog != null && !context.isFinishing()) {
						mUploadDialog.dismiss();
					}
					UIUtils.INSTANCE.showShortMessage(context.mWebView, R.string.user_update_upload_fail);
					break;
			}
		}
	}

}
