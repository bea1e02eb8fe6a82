/*
 * Hosts a shop web page with a side drawer menu and a title-bar action, and acts as the native
 * side for sharing and file uploads that the base webview class asks for. For an upload,
 * startUploadFile records the type and slot and opens a picker. onActivityResult then either runs
 * the image through a crop step or takes a chosen media file, and passes a path to startUpload.
 * startUpload queues an UploadLiveData and routes upload progress to MHandler. MHandler shows and
 * dismisses a progress dialog and on success calls the page's uploadFileSuccess with the stored
 * type, slot, uploaded url and local path.
 */
package com.jx.android.elephant.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.MediaFile;
import com.jx.android.elephant.dialog.ShareDialog;
import com.jx.android.elephant.snap.UploadSnapHelper;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.ui.EditProfileActivity;
import com.jx.android.elephant.ui.LoadMediaFileActivity;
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
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 店铺首页
 *
 */
public class UserShopWebViewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {

    /**
     * Used as the message `what` that opens the upload dialog; it is negative so it cannot clash
     * with the positive 134 and 135 codes handled in MHandler.
     */
    private static final int SHOW_UPLOAD_PIC_DIALOG = -1;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the caller receives
     * request code 153 in its own onActivityResult.
     */
    public static void invoke(Context context, Message message) {
        Intent intent = new Intent(context, UserShopWebViewActivity.class);
        intent.putExtra("extra_message", message);
        ((Activity) context).startActivityForResult(intent, 153);
    }

    /**
     * Same as above, but also passes payType, which onCreate copies into the inherited payType
     * field.
     */
    public static void invoke(Context context, Message message, String payType) {
        Intent intent = new Intent(context, UserShopWebViewActivity.class);
        intent.putExtra("payType", payType);
        intent.putExtra("extra_message", message);
        ((Activity) context).startActivityForResult(intent, 153);
    }

    private BaseTitleBar mBaseTitleBar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mMenuLayout;
    private TextView mShopManagerTv;
    private TextView mShopOrderTv;
    private TextView mShopSettingTv;
    /** 分享组件 */
    private ShareDialog mShareDialog;
    /** 当前上传类型 */
    private int mUploadType;

    /**
     * Kept together with mUploadType so the success callback to the page can say which slot the
     * file belongs to.
     */
    private int mUploadPosition;

    /**
     * For images this is both the camera's target file and the fallback source when the result
     * intent has no uri.
     */
    private Uri mSelectPath;

    private MHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_shop_webview);
        //支付渠道
        if (getIntent() != null){
            payType = getIntent().getStringExtra("payType");
        }
        mWebView = (CommonWebView) findViewById(R.id.common_webview);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.shop_drawer_layout);
        mMenuLayout = (LinearLayout) findViewById(R.id.shop_menu_layout);
        mShopManagerTv = (TextView) findViewById(R.id.mShopManagerTv);
        mShopOrderTv = (TextView) findViewById(R.id.shop_order_tv);
        mShopSettingTv = (TextView) findViewById(R.id.mShopSettingTv);
        // Both the title and the first page come from this message, so the activity finishes at
        // once when it or its url is missing.
        message = (Message) getIntent().getSerializableExtra("extra_message");
        //没有获取到值直接退出
        if (message == null || StringUtil.isNull(message.url)) {
            finish();
            return;
        }
        // The action icon starts as the menu button; showShareButton() later swaps its icon and
        // listener, so the same button then opens sharing.
        mBaseTitleBar = initTitleBar().setTitle(message.title).setActionImage(R.mipmap.ic_shop_menu);
        mBaseTitleBar.mImageAction.setVisibility(View.VISIBLE);
        reLoad(message.url);
        registerListener();
    }

    /**
     * 菜单状态切换
     */
    private void showMenu(){
        if (mDrawerLayout.isDrawerOpen(mMenuLayout)){
            mDrawerLayout.closeDrawer(mMenuLayout);
        }else {
            mDrawerLayout.openDrawer(mMenuLayout);
        }
    }

    /**
     * 注册监听事件
     */
    private void registerListener() {
        //菜单
        mBaseTitleBar.mImageAction.setOnClickListener(v -> showMenu());
        //店铺设置
        mShopSettingTv.setOnClickListener(v -> {
            Message data = new Message();
            data.title = "设置";
            // The saved mallId, empty when never stored, is formatted into the settings URL
            // template, and the page opens in a separate webview with this page's refer as its
            // source.
            data.url = String.format(WaquAPI.getInstance().SHOP_SETTING_URL, PrefsUtil.getCommonStringPrefs("mallId", ""));
            data.refer = "pcwv";
            data.source = getRefer();
            CommonWebviewActivity.invoke(UserShopWebViewActivity.this, data);
        });
        //我的订单
        mShopOrderTv.setOnClickListener( v -> CommonUtil.showToast("正在开发中..."));
        //商品管理
        mShopManagerTv.setOnClickListener(v -> {
            Message data = new Message();
            data.title = "商品管理";
            data.url = String.format(WaquAPI.getInstance().SHOP_MANAGER_URL, PrefsUtil.getCommonStringPrefs("mallId", ""));
            data.refer = "pcwv";
            data.source = getRefer();
            CommonWebviewActivity.invoke(UserShopWebViewActivity.this, data);
        });
    }

    @Override
    protected void onResume() {
        // The message's own refer and source are preferred, with getRefer() and an empty string as
        // fallbacks; page tracking starts before super.onResume().
        String refer = message != null && !StringUtil.isNull(message.refer) ? message.refer : this.getRefer();
        String source = message != null && !StringUtil.isNull(message.source) ? message.source : "";
        String info = "info:" + (message != null && !StringUtil.isNull(message.info) ? message.info : "");
        Analytics.getInstance().onPageStart("refer:" + refer, "source:" + source, info, "rseq:" + this.getReferSeq());
        super.onResume();
    }

    @Override
    public String getRefer() {
        return message != null && StringUtil.isNotNull(message.refer) ? message.refer : "shop_pcwv";
    }

    @Override
    public void onClick(View v) {
        if (v == mBaseTitleBar.mImageAction){
            if (mShareContent != null){
                // Clearing copyText before sharing keeps the share dialog from carrying copy text
                // left over from a previous share.
                mShareContent.copyText = "";
            }
            showShareDialog();
        }else {
            super.onClick(v);
        }
    }

    @Override
    protected void openShareDialog() {
        showShareDialog();
    }

    @Override
    protected void showShareButton() {
        mBaseTitleBar.setActionImage(R.mipmap.ic_share_white_small);
        mBaseTitleBar.mImageAction.setOnClickListener(this);
    }

    @Override
    public void setWebViewTitle(String title) {
        if (StringUtil.isNotNull(title)) {
            mBaseTitleBar.setTitle(title);
        }
    }

    /***
     * 显示分享界面
     */
    private void showShareDialog() {
        // Posted to the UI thread so the dialog is built there whichever thread triggers sharing;
        // one ShareDialog is created lazily and reused, and with no share content only a retry
        // toast appears.
        runOnUiThread(() -> {
            if (mShareContent == null) {
                CommonUtil.showToast(mContext, R.string.share_fail_retry, Toast.LENGTH_LONG);
            } else {
                if (mShareDialog == null){
                    mShareDialog = new ShareDialog(UserShopWebViewActivity.this, getRefer());
                }
                mShareDialog.shareCommon(mShareContent);
            }
        });
    }

    @Override
    protected void startUploadFile(int type, int position) {
        // Stored before the picker opens because the result arrives later in onActivityResult and
        // the JS callback in MHandler needs both values.
        mUploadType = type;
        mUploadPosition = position;
        //图片
        if (type == 1){
            // Each image pick gets a new file named by the current time in milliseconds in the
            // images directory, so earlier picks are not overwritten.
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mContext, mSelectPath);
        }else if (type == 2){
            // Any type other than 1 or 2 opens nothing and only updates the stored type and
            // position.
            LoadMediaFileActivity.Companion.invoke(this, true);
        }
    }

    /**
     * 开始上传
     */
    private void startUpload(int type, String path){
        if (mHandler == null) {
            // Created once and reused, so the same handler and its dialog field serve every upload
            // from this activity.
            mHandler = new MHandler(this);
        }
        UploadLiveData item = new UploadLiveData();
        item.pos = 0;
        item.path = path;
        item.type = type;
        UploadLiveControler.getInstance().addContent(item);
        // The show-dialog message is queued before the upload starts, and the handler is
        // registered with the controller before startUpload(), so progress messages reach this
        // activity.
        mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
        UploadSnapHelper.INSTANCE.stopUpload();
        UploadLiveControler.getInstance().setHandler(mHandler);
        UploadHelper.getInstance().startUpload();
    }

    /**
     * WEAK_HANDLER
     */
    private static class MHandler extends WeakHandler<UserShopWebViewActivity> {

        /** 上传对话框 */
        private ProgressDialog mUploadDialog;

        private MHandler(UserShopWebViewActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // The owner may have been collected or may be finishing, in which case every message
            // is dropped without touching the dialog.
            UserShopWebViewActivity owner = getOwner();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_UPLOAD_PIC_DIALOG:
                    if (!owner.isFinishing()) {
                        mUploadDialog = MProgressDialog.dialog(owner, R.string.user_update_progress);
                    }
                    break;
                case 134:
                    // The dialog is dismissed and a failure message is shown over the webview; the
                    // page gets no callback in this case.
                    if (mUploadDialog != null && !owner.isFinishing()) {
                        mUploadDialog.dismiss();
                    }
                    UIUtils.INSTANCE.showShortMessage(owner.mWebView, R.string.user_update_upload_fail);
                    break;

                case 135:
                    // The uploaded item arrives in the message bundle under "upload_live_path";
                    // without it the dialog still closes but the page is not notified.
                    UploadLiveData item = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
                    if (mUploadDialog != null && !owner.isFinishing()) {
                        mUploadDialog.dismiss();
                    }
                    if (item == null) {
                        UIUtils.INSTANCE.showShortMessage(owner.mWebView, R.string.load_data_error);
                        return;
                    }
                    // Passes the stored upload type and slot back to the page together with the
                    // uploaded url and the local path.
                    owner.mWebView.nativeCallBackJs("uploadFileSuccess", owner.mUploadType, owner.mUploadPosition, item.url, item.path);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // for拍照上传
        if (resultCode == Activity.RESULT_OK && requestCode == EditProfileActivity.Companion.getREQUEST_CODE_IMAGE()) {
            Uri uri = null;
            // With no result intent, or one whose action is image capture, the image is taken to
            // be in mSelectPath; otherwise the returned uri is used, falling back to mSelectPath
            // when it is null.
            if (data == null) {
                uri = mSelectPath;
            } else {
                if (data.getAction() == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) {
                    uri = data.getData() == null ? mSelectPath : data.getData();
                } else {
                    uri = mSelectPath;
                }
            }
            //裁剪
            UCrop.Options options = new UCrop.Options();
            options.k(ContextCompat.getColor(mContext, R.color.black));
            options.l(ContextCompat.getColor(mContext, R.color.black));
            options.a(90);
            options.d(true);
            // The chosen uri and mSelectPath are passed on together with the options above; the 69
            // branch below then reads a uri from the returned intent and uploads its path as
            // UPLOAD_OTHER.
            UCrop.of(uri, mSelectPath).withOptions(options).start(mContext);
        }
        // for裁剪上传
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null && mContext != null) {
                Uri uri = UCrop.getOutput(data);
                if (uri != null) {
                    startUpload(UploadLiveData.UPLOAD_OTHER, uri.getPath());
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                // This branch checks only the result code, so a 96 result from any request shows
                // either the returned Throwable's message or the generic status error.
                final Throwable cropError = UCrop.getError(data);
                UIUtils.INSTANCE.showShortMessage(mContext,
                        cropError == null ? getString(R.string.status_error) : cropError.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mContext, R.string.status_error);
            }
        } else if (data != null && resultCode == Activity.RESULT_OK &&
                requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()){
            // 选择图片或者视频
            MediaFile file = (MediaFile) data.getSerializableExtra("media");
            // A picked media file is uploaded as UPLOAD_SNAP; a missing file is ignored without
            // any message.
            if (file != null) {
                startUpload(UploadLiveData.UPLOAD_SNAP, file.path);
            }
        }
    }
}
