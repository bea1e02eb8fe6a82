/*
 * Runs the screen where a broadcaster prepares a live stream: a beautified camera preview, a title
 * capped at 20 characters, a cover picture, and SD/HD and location toggles saved in prefs. Tapping
 * start runs a chain of steps. shareAndStartLive checks the network and the cover and shows a
 * progress dialog. A local cover is uploaded, and the result comes back through
 * UploadLivePicHandler to uploadLivePicResult, which swaps mCoverPath for the returned URL.
 * createChatRoom then reuses or creates a Tencent AV chat room, createLive runs CreateSessionTask,
 * and MCreateSessionListener fills mLive before gotoAvLive finishes this screen and opens
 * AvLiveActivity. Every step shares mCoverPath, mChatRoomId, mLive and mPbLoading, and each
 * failure path dismisses the dialog.
 */
package com.jx.android.elephant.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.content.LivePosterAvailableContent;
import com.jx.android.elephant.content.LiveUserInfoContent;
import com.jx.android.elephant.live.helper.LiveBeautyHelper;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.invite_live.task.CreateSessionTask;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.live.wq.st.STCameraDisplay;
import com.jx.android.elephant.ui.BaseBeautyActivity;
import com.jx.android.elephant.ui.LaunchActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.upload.controler.UploadLiveControler;
import com.jx.android.elephant.upload.model.UploadLiveData;
import com.jx.android.elephant.upload.service.UploadHelper;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.sensetime.stmobile.utils.STLicenseUtils;
import com.sensetime.stmobile.utils.STUtils;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Beside the start chain, addView, removeView and canBack manage AbsBaseLiveView panels overlaid
 * in mContainerView, so a back press closes an open panel before leaving the screen.
 */
public class LivePreviewActivity extends BaseBeautyActivity implements View.OnClickListener {

    /**
     * Created only when the intent carried content, which is why lifecycle methods null-check it;
     * its mCameraID is handed to AvLiveActivity so the live screen starts on the same camera.
     */
    private STCameraDisplay mCameraDisplay;

    private FrameLayout mContainerView;
    private TextView mLiveBeautyTv;
    private TextView mLiveRoleSwitch;
    private TextView mLocationSwitch;
    private EditText mLiveName;

    private TextView mLiveNameLimit;

    private ImageView mCoverImg;
    private ImageButton mCloseButton;
    private TextView mLiveStartTv;
    private TextView mLiveSwitchCameraTv;

    /**
     * Read from the "content" extra; it supplies the initial poster, an existing chat room id, the
     * publish settings, hardCodeAble and useLocalAr.
     */
    private LivePosterAvailableContent mPosterContent;//直播封面等信息
    /**
     * Comes either from mPosterContent.chatRoomId or from a newly created group, and is copied
     * into mLive when the session succeeds.
     */
    private String mChatRoomId;
    /**
     * Holds either a local file path or an address starting with "http"; that prefix decides
     * between uploading and using it directly, and local files are deleted after upload or in
     * onDestroy.
     */
    private String mCoverPath;
    /**
     * Set by MCreateSessionListener; gotoAvLive proceeds only when it is non-null with a nonzero
     * roomId.
     */
    private Live mLive;
    private ProgressDialog mPbLoading;
    /**
     * One upload record reused for every attempt; onActivityResult sets its path to the picked
     * cover.
     */
    private UploadLiveData mLiveData;

    /**
     * Cap used by the "n/20" counter and by the trimming in EditChangedListener.
     */
    private final int charMaxNum = 20;

    private LiveBeautyHelper mBeautyHelper;
    /**
     * Handed to UploadLiveControler; it is cleared before each refill, so it holds at most one
     * entry.
     */
    private List<UploadLiveData> paths;

    /**
     * Passed to CreateSessionTask and read by getLiveSource, which returns publishSource only when
     * this is false.
     */
    private boolean mActivateMic = true;
    private boolean mAutoShowCity = true;
    private boolean mLiveRoleSd = true;//true 标清 false 高清
    /**
     * Taken from the "hasChangeCamera" result extra; when true, onResume switches the camera back
     * to mCameraID.
     */
    private boolean hasBGUseCamera = false;//是否背景图使用过摄像头

    /**
     * 启动直播
     */
    public static void invoke(Context context, LivePosterAvailableContent content) {
        // The "content" key must match the one onCreate reads with getSerializableExtra.
        Intent intent = new Intent(context, LivePreviewActivity.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "clive";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_preview);
        fullScreenWithText();

        // Without this content nothing else can be set up, so the screen toasts and finishes
        // before initView dereferences mPosterContent.
        mPosterContent = (LivePosterAvailableContent) getIntent().getSerializableExtra("content");
        if (mPosterContent == null) {
            CommonUtil.showToast(getString(R.string.load_data_error));
            finish();
        } else {
            initView();
            // An expired license only shows a long message; the camera display is still created
            // and started.
            STUtils.copyModelFiles(this);

            boolean success = STLicenseUtils.checkLicense(mContext);
            if (!success) {
                UIUtils.INSTANCE.showLongMessage(mContext, R.string.camera_st_expired);
            }
            // 使用商汤相机
            mCameraDisplay = new STCameraDisplay(this, (GLSurfaceView) findViewById(R.id.gl_camera_view), null);
            mCameraDisplay.enableBeautify(true);
            mCameraDisplay.onResume();
        }
    }

    private void initView() {
        //上传的图片结合
        paths = new ArrayList<>();
        mLiveData = new UploadLiveData();
        mContainerView = findViewById(R.id.v_live_container);
        mLiveBeautyTv = findViewById(R.id.tv_beauty_live);
        mLiveName = findViewById(R.id.tv_create_live_name);
        mLiveName.addTextChangedListener(new EditChangedListener());
        mCoverImg = findViewById(R.id.iv_add_cover);
        mLiveNameLimit = findViewById(R.id.live_name_count_limit);
        mCloseButton = findViewById(R.id.ib_live_close);
        mLiveRoleSwitch = findViewById(R.id.tv_role_switch);
        mLocationSwitch = findViewById(R.id.tv_location_switch);
        mLiveStartTv = findViewById(R.id.tv_start_live);
        mLiveSwitchCameraTv = findViewById(R.id.tv_camera_switch);
        //设置标清还是高清视频，默认标清
        mLiveRoleSd = PrefsUtil.getCommonBooleanPrefs("flag_live_role_switch", mLiveRoleSd);
        mAutoShowCity = PrefsUtil.getCommonBooleanPrefs("flag_live_auto_city", mAutoShowCity);
        checkLiveRole();
        checkLocationView();
        mLiveNameLimit.setText(String.format("0/%1$s", charMaxNum));

        // A poster from the server becomes the cover, loaded with the add-picture placeholder as
        // fallback; with no poster, only the placeholder shows.
        if (!TextUtils.isEmpty(mPosterContent.poster)) {
            mCoverPath = mPosterContent.poster;
           
            paths.clear();
            ImageLoaderUtil.loadImage(mCoverPath, mCoverImg, R.mipmap.ic_live_picture_add);
        } else {
            mCoverImg.setImageResource(R.mipmap.ic_live_picture_add);
        }
        mCoverImg.setOnClickListener(this);
        mLiveStartTv.setOnClickListener(this);

        mCloseButton.setOnClickListener(this);
        mLiveBeautyTv.setOnClickListener(this);
        mLocationSwitch.setOnClickListener(this);
        mLiveRoleSwitch.setOnClickListener(this);
        mLiveSwitchCameraTv.setOnClickListener(this);
    }

    private void checkLiveRole() {
        // Keeps the label and icon in step with mLiveRoleSd after loading or toggling.
        mLiveRoleSwitch.setText(mLiveRoleSd ? R.string.app_video_sd : R.string.app_video_hd);
        mLiveRoleSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(mLiveRoleSd ? R.mipmap.ic_live_sd : R.mipmap.ic_live_hd, 0, 0, 0);
    }

    private void checkLocationView() {

        if (mAutoShowCity) {
            mLocationSwitch.setText(R.string.action_open_location);
            mLocationSwitch.setTextColor(getResources().getColor(R.color.white));
            mLocationSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_location_white, 0, 0, 0);
        } else {
            mLocationSwitch.setText(R.string.action_close_location);
            mLocationSwitch.setTextColor(getResources().getColor(R.color.gray));
            mLocationSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_location_gray, 0, 0, 0);
        }
    }

    /**
     * Returns "tencent" when there is no publish info or publishSource is empty; otherwise it
     * returns publishSource only if the mic flag is false. For example, publishSource "x" with
     * mActivateMic true gives "tencent".
     */
    private String getLiveSource() {
        return mPosterContent.publish == null || StringUtil.isNull(mPosterContent.publish.publishSource) ? "tencent"
                : !mActivateMic ? mPosterContent.publish.publishSource : "tencent";
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCameraDisplay != null) {
            mCameraDisplay.onResume();
        }

        // 如果在进入相册选择背景的时候使用了切换摄像头，需要在回来的时候将摄像头切回来，否则显示的就不是自己的预览界面了
        if (mCameraDisplay != null && hasBGUseCamera) {
            mCameraDisplay.switchCamera(mCameraDisplay.mCameraID);
        }
    }

    @Override
    public void onBackPressed() {
        // canBack closes one overlay panel and returns false, so the screen is left only when the
        // container is empty.
        if (canBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The camera is released in finish instead of onDestroy, so it is free before gotoAvLive
        // opens AvLiveActivity, which happens right after finish.
        if (mCameraDisplay != null) {
            mCameraDisplay.onPause();
            mCameraDisplay.onDestroy();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only local cover files are checked here; network addresses are skipped.
        if (StringUtil.isNotNull(mCoverPath)) {
            if (!mCoverPath.startsWith("http")) {
                File file = new File(mCoverPath);
                if (file.exists()) {
                    // After a successful upload mCoverPath already holds the URL, so this removes
                    // only a local cover that was never uploaded.
                    FileHelper.delete(mCoverPath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseButton) {
            finish();
        } else if (v == mCoverImg) {
            // The picker gets the current cover path; its answer arrives in onActivityResult with
            // result code 132.
            LiveCoverPicActivity.invoke(mContext, mCoverPath);
        } else if (v == mLocationSwitch) {
            mAutoShowCity = !mAutoShowCity;
            PrefsUtil.saveCommonBooleanPrefs("flag_live_auto_city", mAutoShowCity);
            checkLocationView();
        } else if (v == mLiveStartTv) {
            shareAndStartLive();
        } else if (v == mLiveBeautyTv) {
            // Created lazily on the first tap and reused afterwards.
            if (mBeautyHelper == null) {
                mBeautyHelper = new LiveBeautyHelper(this);
            }
            mBeautyHelper.showBeautyView();
        } else if (v == mLiveSwitchCameraTv) {
            // No null check is needed because click listeners are set only in the branch of
            // onCreate that also creates the camera display.
            mCameraDisplay.switchCamera();
        } else if (v == mLiveRoleSwitch) {
            // The new value is saved at once, so the next preview starts with it.
            mLiveRoleSd = !mLiveRoleSd;
            PrefsUtil.saveCommonBooleanPrefs("flag_live_role_switch", mLiveRoleSd);
            checkLiveRole();
        }
    }

    @Override
    public boolean isNeedBeauty() {
        return true;
    }

    @Override
    public void switchBeauty(int extType, int value) {
        // Slider values are scaled down by ten before reaching the camera, e.g. 55 becomes 5.5f.
        mCameraDisplay.setBeautyParam(extType, value/ 10.0f);
    }

    @Override
    public void addView(AbsBaseLiveView liveView) {
        // 防止重复添加
        ViewGroup viewGroup = (ViewGroup) liveView.getParent();
        // Adding a view that already has a parent would throw, so only parentless panels are
        // attached.
        if (viewGroup == null) {
            mContainerView.addView(liveView);
        }
    }

    @Override
    public void removeView(AbsBaseLiveView liveView) {
        // Detaches the panel from whatever parent holds it, not necessarily mContainerView.
        if (mContainerView != null && liveView != null) {
            ViewGroup parent = (ViewGroup) liveView.getParent();
            if (parent != null) {
                parent.removeView(liveView);
            }
        }
    }

    /**
     * 容器中有子视图时先移除它并拦截返回，否则允许返回
     */
    @Override
    public boolean canBack() {
        // Only the first child is removed per press; with two panels open, two presses are needed
        // before the screen can close.
        int count = mContainerView.getChildCount();
        if (count > 0) {
            AbsBaseLiveView liveView = (AbsBaseLiveView) mContainerView.getChildAt(0);
            removeView(liveView);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 132 with extras counts as a picked cover; any other result leaves the
        // current cover unchanged.
        if (resultCode == 132 && data != null && data.getExtras() != null) {
            paths.clear();
            mLiveData.data = UploadLiveData.UPLOAD_LIVE_POSTER;
            mLiveData.type = UploadLiveData.UPLOAD_LIVE_POSTER;
            // The previous value is kept if the extra is missing.
            hasBGUseCamera = data.getBooleanExtra("hasChangeCamera", hasBGUseCamera);
            mCoverPath = data.getStringExtra("photo_path");
            mLiveData.path = mCoverPath;
            paths.add(mLiveData);
            // Remote covers load with the placeholder fallback; local files load without one.
            if (mCoverPath.startsWith("http")) {
                ImageLoaderUtil.loadImage(mCoverPath, mCoverImg, R.mipmap.ic_live_picture_add);
            } else {
                ImageLoaderUtil.loadImage(mCoverPath, mCoverImg);
            }
        }
    }

    /**
     * 启动直播
     */
    private void shareAndStartLive() {
        //显示loading
        if (!NetworkUtil.isConnected(mContext)) {
            // The network is checked before the cover, so an offline user sees only the network
            // message.
            UIUtils.INSTANCE.showShortMessage(mContext, R.string.no_net_error);
        } else if (StringUtil.isNull(mCoverPath)) {
            UIUtils.INSTANCE.showShortMessage(mContext, R.string.publish_plz_poster);
        } else {
            paths.clear();
            //判断是否是网络地址,是就直接回调，否则走下面上传
            paths.add(mLiveData);
            // Stored so cancelProgressDialog can dismiss it from any later success or failure
            // step.
            mPbLoading = MProgressDialog.dialog(mContext, R.string.live_started);
            if (mCoverPath.startsWith("http")) {
                createChatRoom();
            } else {
                // Any running upload is stopped before the list and handler are replaced; the
                // outcome returns to UploadLivePicHandler as message 135 or 134.
                UploadHelper.getInstance().stop();
                UploadLiveControler.getInstance().setList(paths);
                UploadLiveControler.getInstance().setHandler(new UploadLivePicHandler(this));
                UploadHelper.getInstance().startUpload();
            }
        }

    }

    private void createLive() {
        //保存直播信息
        CreateSessionTask createSessionTask = new CreateSessionTask(mContext, mCoverPath,
                mLiveName.getText().toString().trim(), String.valueOf(0), mChatRoomId, true, "",
                getLiveSource(), true, mActivateMic, mAutoShowCity, false, new MCreateSessionListener(LivePreviewActivity.this));
        createSessionTask.start(1, LiveUserInfoContent.class);
    }

    private void createChatRoom() {
        // A chat room already known from the content is reused; otherwise a new AV chat room group
        // is named with the current time in milliseconds.
        if (!TextUtils.isEmpty(mPosterContent.chatRoomId)) {
            mChatRoomId = mPosterContent.chatRoomId;
            createLive();
        } else {
            String groupId = String.valueOf(System.currentTimeMillis());
            TIMGroupManager.getInstance().createAVChatroomGroup(groupId, new TIMValueCallBack<String>() {

                @Override
                public void onError(int code, String s) {
                    LogUtil.d("---chat error: " + code + " s: " + s);
                    // The dialog is dismissed on every error before the code-specific handling.
                    cancelProgressDialog();
                    // For the five listed codes the failure message is shown, then LaunchActivity
                    // is started, the application is finished and the process exits.
                    if (code != 6013 && code != 6014 && code != 6205 && code != 6207 && code != 6208) {
                        UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_create_room_fail);
                    } else {
                        // 这些错误码下重启应用
                        UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_create_room_fail);
                        LaunchActivity.invoke(mContext);
                        BullApplication.getInstance().finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.d("---chat room id: " + s);
                    // The id reported by the callback is used, not the local groupId.
                    mChatRoomId = s;
                    createLive();
                }
            });
        }
    }

    private void cancelProgressDialog() {
        // Runs only while the activity is not finishing; nulling the field makes repeated calls
        // no-ops.
        if (mPbLoading != null && !isFinishing()) {
            mPbLoading.dismiss();
            mPbLoading = null;
        }
    }

    private void gotoAvLive() {
        cancelProgressDialog();
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
        } else {
            ShortcutsUtil.hideSoftInput(LivePreviewActivity.this, mLiveName);

            // A roomId of 0 is treated as no usable session.
            if (mLive != null && mLive.roomId != 0) {
                // The uploaded cover URL becomes the live thumbnail.
                mLive.thumbnailUrl = mCoverPath;
                PrefsUtil.setLiveLsid(Session.getInstance().getCurUserInfo(), "live_lsid", mLive.lsid);
                finish();
                // useLocalAr is passed as true when there is no poster content.
                AvLiveActivity.invoke(mContext, mLive, mLiveRoleSd, mCameraDisplay.mCameraID, mPosterContent == null || mPosterContent.useLocalAr);
            } else {
                UIUtils.INSTANCE.showShortMessage(mContext, R.string.load_data_error);
            }
        }
    }

    /**
     * 上传封面图的返回结果
     */
    private void uploadLivePicResult(boolean isSuccess, UploadLiveData path) {
        cancelProgressDialog();
        // Success requires a non-empty returned URL; a success message without one is handled as a
        // failure.
        if (isSuccess && path != null && !TextUtils.isEmpty(path.url)) {
            //删除本地图片
            File file = new File(mCoverPath);
            if (file.exists()) {
                FileHelper.delete(mCoverPath);
            }
            //url直接替换本地图
            mCoverPath = path.url;
            createChatRoom();
        } else {
            // The dialog is already gone, so the user can tap start again to retry.
            UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_upload_pic_fail);
        }
    }

    /**
     * 本地图片上传结果
     */
    private static class UploadLivePicHandler extends WeakHandler<LivePreviewActivity> {

        private UploadLivePicHandler(LivePreviewActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePreviewActivity mActivity = getOwner();
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 135:
                    // The uploaded record travels in the message bundle under "upload_live_path".
                    mActivity.uploadLivePicResult(true, (UploadLiveData) msg.getData().getSerializable("upload_live_path"));
                    break;
                case 134:
                    mActivity.uploadLivePicResult(false, null);
                    break;
            }
        }
    }

    /**
     * Updates the character counter and trims the title when it grows past charMaxNum.
     */
    private class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the text as it was before the change, which afterTextChanged compares
            // against the cap.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against the cap, e.g. 12 characters gives "12/20".
            mLiveNameLimit.setText(String.format("%1$s/%2$s", s.length(), charMaxNum));
        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            editStart = mLiveName.getSelectionStart();
            editEnd = mLiveName.getSelectionEnd();
            // When the captured text exceeds charMaxNum, the character before the cursor is
            // deleted, the text is set back and the cursor is put at the old start position.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mLiveName.setText(s);
                mLiveName.setSelection(tempSelection);
            }
        }
    }

    /**
     * Holds the activity weakly and ignores results once it is gone or finishing.
     */
    private static class MCreateSessionListener implements CreateSessionTask.CreateSeesionListener {

        private WeakReference<LivePreviewActivity> mOwner;

        private MCreateSessionListener(LivePreviewActivity activity) {
            this.mOwner = new WeakReference<>(activity);
        }

        @Override
        public void onCreateSessionSuccess(LiveUserInfoContent content) {
            LivePreviewActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                owner.cancelProgressDialog();
                if (content == null) {
                    UIUtils.INSTANCE.showShortMessage(owner, R.string.load_data_error);
                } else {
                    if (content.live != null) {
                        owner.mLive = content.live;
                        // The chat room id and hardCodeAble come from this screen's state and
                        // overwrite the values in the response.
                        owner.mLive.chatroomId = owner.mChatRoomId;
                        owner.mLive.hardCodeAble = owner.mPosterContent.hardCodeAble;
                        // A tencent source only sets source; any other source also copies fps,
                        // bitRate and publishUrl from the publish info.
                        if ("tencent".equals(owner.getLiveSource())) {
                            owner.mLive.source = "tencent";
                        } else if (owner.mPosterContent.publish != null) {
                            owner.mLive.fps = owner.mPosterContent.publish.fps;
                            owner.mLive.bitRate = owner.mPosterContent.publish.bitRate;
                            owner.mLive.publishUrl = owner.mPosterContent.publish.publishUrl;
                            owner.mLive.source = owner.mPosterContent.publish.publishSource;
                        }
                    }
                    // The success flag is checked even when live is null; gotoAvLive then decides
                    // from mLive whether it can proceed.
                    if (content.success) {
                        owner.gotoAvLive();
                    } else {
                        // Shows the server's message, or a generic failure string when the server
                        // sent none.
                        String msg = content.msg == null ? owner.getString(R.string.record_video_fail) : content.msg;
                        UIUtils.INSTANCE.showShortMessage(owner, msg);
                    }
                }
            }
        }

        @Override
        public void onCreateSessionFail() {
            LivePreviewActivity owner = mOwner.get();
            if (owner != null && !owner.isFinishing()) {
                owner.cancelProgressDialog();
            }
        }
    }
}
