/*
 * A bottom-sheet share dialog that sends a video, live stream, invite or generic share to chat
 * apps, to the clipboard, or into report and delete actions. One of the entry methods (shareVideo,
 * shareLive, shareCommon or shareInviteFriend) sets mShareType and a CommonShare. It then starts
 * getBaseShareUrl, which stores per-target hosts, a description and an invite payload in common
 * prefs. When a target row is tapped, onClick passes a target code to doShareAction. That method
 * builds the final link from those prefs plus the app and user query parameters, hands it to the
 * matching agent or Intent, and records type and target through saveShareType before the dialog
 * slides out.
 */
package com.jx.android.elephant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.account.auth.thirdparty.SinaAuth;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ShareInfoContent;
import com.jx.android.elephant.model.CoinVideo;
import com.jx.android.elephant.model.CommonShare;
import com.jx.android.elephant.task.ShareVideoTask;
import com.jx.android.elephant.task.VideoTask;
import com.jx.android.elephant.tencent.TencentAgent;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.animation.SimpleAnimationListener;
import com.jx.android.elephant.ui.dialog.CustomDialog;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.jx.android.elephant.utils.UIUtils;
import com.jx.android.elephant.wxapi.WXAgent;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

import unnamed.RequestError;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for resources, the finishing checks in show and dismiss, starting Intents, and the
     * mShareTarget written in saveShareType.
     */
    private BaseActivity mContext;
    private CoinVideo mVideo;
    /**
     * Payload for the current share; built by shareVideo and shareLive, or passed in by
     * shareCommon and shareInviteFriend, and mutated in doShareAction.
     */
    private CommonShare mCommonShare;
    /**
     * Filled from the server response in getBaseShareUrl; for share type 10 it replaces
     * mCommonShare at tap time if it has arrived.
     */
    private CommonShare mInviteCommonShare;
    private Live mLive;
    private LinearLayout mWxShareLayout;
    private LinearLayout mWxFriendShareLayout;
    private LinearLayout mQQShareLayout;
    private LinearLayout mQZoneShareLayout;
    private LinearLayout mSinaShareLayout;
    private LinearLayout mTelegramShareLayout;
    private LinearLayout mBiyongShareLayout;

    private LinearLayout mActionLayout;
    private LinearLayout mActionCopyLayout;
    private LinearLayout mActionReportLayout;
    private LinearLayout mActionDeleteLayout;
    /**
     * Set by the entry methods: 1 for video, 3 for common, 6 for live, 10 for invite. It picks the
     * URL pattern, the extra text and the analytics info.
     */
    private int mShareType;
    private int mShareTarget;
    private Animation mFromBottomAnimate;
    private TextView mCancelTv;
    private TextView mCopyContentTv;
    private RelativeLayout mRootView;
    private LinearLayout mContentLayout;
    private LinearLayout mCopyTextLayout;
    /**
     * Passed through to the analytics event and to logout on a 403.
     */
    private String mRefer;

    private void initWindow() {
        // 通过Window设置全屏
        Window window = getWindow();
        if (null != window) {
            // Zero decor padding together with MATCH_PARENT width lets the content span the full
            // screen width; WRAP_CONTENT keeps the sheet only as tall as its rows.
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams m_Params = window.getAttributes();
            m_Params.width = WindowManager.LayoutParams.MATCH_PARENT;
            m_Params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            LogUtil.d("--------height = " + ScreenUtil.getScreenHeight(mContext));
            window.setAttributes(m_Params);
        }
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * mContext must be assigned before init, because initWindow already reads it for the screen
     * height log.
     */
    public ShareDialog(@NonNull BaseActivity context, String refer) {
        super(context, R.style.all_screen_dialog_style);
        mRefer = refer;
        mContext = context;
        init();
    }

    private void init() {
        // The content view must be set before any findViewById call; otherwise every lookup
        // returns null and registerListeners fails.
        setContentView(R.layout.layer_share_dialog);
        initWindow();
        mRootView = (RelativeLayout) findViewById(R.id.v_root);

        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);

        mCancelTv = (TextView) findViewById(R.id.tv_cancel);

        mWxShareLayout = (LinearLayout) findViewById(R.id.ll_share_wx);
        mWxFriendShareLayout = (LinearLayout) findViewById(R.id.ll_share_wx_friends);
        mQQShareLayout = (LinearLayout) findViewById(R.id.ll_share_qq);
        mQZoneShareLayout = (LinearLayout) findViewById(R.id.ll_share_qqzone);
        mSinaShareLayout = (LinearLayout) findViewById(R.id.ll_share_weibo);
        mBiyongShareLayout = (LinearLayout) findViewById(R.id.ll_share_biyong);
        mTelegramShareLayout = (LinearLayout) findViewById(R.id.ll_share_tegegram);

        mActionLayout = (LinearLayout) findViewById(R.id.ll_share_action);
        mActionCopyLayout = (LinearLayout) findViewById(R.id.ll_action_copy);
        mActionReportLayout = (LinearLayout) findViewById(R.id.ll_action_report);
        mActionDeleteLayout = (LinearLayout) findViewById(R.id.ll_action_delete);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mCopyTextLayout = (LinearLayout) findViewById(R.id.ll_copy_text);
        mCopyContentTv = (TextView) findViewById(R.id.tv_copy_content);

        registerListeners();
    }

    private void registerListeners() {
        // The root view takes clicks outside the content; onClick matches no branch for it but
        // still dismisses.
        mRootView.setOnClickListener(this);
        mWxShareLayout.setOnClickListener(this);
        mWxFriendShareLayout.setOnClickListener(this);
        mQQShareLayout.setOnClickListener(this);
        mQZoneShareLayout.setOnClickListener(this);
        mSinaShareLayout.setOnClickListener(this);
        mBiyongShareLayout.setOnClickListener(this);
        mTelegramShareLayout.setOnClickListener(this);
        mActionCopyLayout.setOnClickListener(this);
        mActionReportLayout.setOnClickListener(this);
        mActionDeleteLayout.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }


    /**
     * Animation is started before show so the content slides in from the bottom as it first
     * appears.
     */
    private void showDialog() {
        startAnimation();
        show();
    }

    public void shareInviteFriend(CommonShare commonShare) {
        mShareType = 10;
        showCommonDialog(commonShare);
    }

    public void shareCommon(CommonShare commonShare) {
        mShareType = 3;
        showCommonDialog(commonShare);
    }

    /**
     * Cancel and the whole action row (copy, report, delete) are hidden for common and invite
     * shares, so only the target rows are left. The copy-text row appears only when copyText is
     * non-empty.
     */
    private void showCommonDialog(CommonShare commonShare) {
        mCommonShare = commonShare;
        mCancelTv.setVisibility(View.GONE);
        mActionLayout.setVisibility(View.GONE);
        if (StringUtil.isNotNull(mCommonShare.copyText)) {
            mCopyContentTv.setText(mCommonShare.copyText);
            mCopyTextLayout.setVisibility(View.VISIBLE);
        } else {
            mCopyTextLayout.setVisibility(View.GONE);
        }
        // mShareType must already be set here, because the request sends it as its "type"
        // parameter.
        getBaseShareUrl();
        preLoadImg();
        showDialog();
    }

    public void shareLive(Live live) {
        mShareType = 6;
        mLive = live;
        mCommonShare = new CommonShare();
        // A missing stream name falls back to a string resource. The share URL stays empty so
        // getCommonShareUrl builds it from lsid and uid.
        mCommonShare.shareTitle = StringUtil.isNotNull(live.name) ? live.name : mContext.getString(R.string.share_live_title);
        mCommonShare.shareIcon = StringUtil.isNotNull(live.thumbnailUrl) ? live.thumbnailUrl : "";
        mCommonShare.shareUrl = "";
        getBaseShareUrl();
        preLoadImg();
        mActionDeleteLayout.setVisibility(View.GONE);
        mActionReportLayout.setVisibility(View.GONE);
        showDialog();
    }

    public void shareVideo(CoinVideo video) {
        mShareType = 1;
        mVideo = video;
        mCommonShare = new CommonShare();
        mCommonShare.shareTitle = StringUtil.isNotNull(video.title) ? video.title : mContext.getString(R.string.share_title);
        // The imgUrl check decides whether to use an icon, but the icon value itself comes from
        // getShareImg.
        mCommonShare.shareIcon = StringUtil.isNotNull(video.imgUrl) ? video.getShareImg() : "";
        mCommonShare.shareUrl = "";
        getBaseShareUrl();
        preLoadImg();
        // The owner of the video gets the delete row and anyone else gets the report row. A null
        // publisher counts as not the owner.
        if (mVideo.publisher != null && mVideo.publisher.uid.equals(Session.getInstance().getCurUserInfo().uid)) {
            mActionDeleteLayout.setVisibility(View.VISIBLE);
            mActionReportLayout.setVisibility(View.GONE);
        } else {
            mActionReportLayout.setVisibility(View.VISIBLE);
            mActionDeleteLayout.setVisibility(View.GONE);
        }

        showDialog();
    }


    /**
     * Warms the image cache so that getBitmapFromCache can return the icon for the two WX targets;
     * without it those targets fall back to the launcher icon.
     */
    private void preLoadImg() {
        if (mCommonShare != null && StringUtil.isNotNull(mCommonShare.shareIcon)) {
            ImageLoaderUtil.preloadImage(mContext, mCommonShare.shareIcon);
        }
    }

    /**
     * 获取分享链接里需要加的参数
     */
    private String getShareUrl(String url, int shareTo) {
        // Null or empty URLs are returned unchanged, and doShareAction then rejects them with a
        // toast. The separator depends on the URL: "x?a=1" gets "&", "x?" gets nothing, and "x"
        // gets "?".
        if (!StringUtil.isNull(url)) {
            StringBuilder builder = new StringBuilder(url);
            if (url.contains("?")) {
                if (!url.endsWith("?")) {
                    builder.append("&");
                }
            } else {
                builder.append("?");
            }
            // For example, with shareTo 2 this appends
            // source=mobileclient&appName=TAG&appfrom=PLATFORM-TAG-2&platform=PLATFORM&appversion=VERSION,
            // where TAG and PLATFORM are the Config values.
            builder.append("source=").append("mobileclient").append("&").append("appName=").append(Config.CLIENT_TAG)
                    .append("&").append("appfrom=").append(Config.PLATFORM).append("-").append(Config.CLIENT_TAG).append("-")
                    .append(shareTo).append("&").append("platform=").append(Config.PLATFORM).append("&").append("appversion=")
                    .append(BullApplication.getInstance().getVersionName());

            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // uid and roomId are added only for a logged-in session that has user info, so
            // anonymous shares carry only the app parameters.
            if (Session.getInstance().isLogined() && userInfo != null) {
                builder.append("&uid=").append(userInfo.uid);
                builder.append("&roomId=").append(userInfo.roomId);
            }
            url = builder.toString();
        }
        return url;
    }


    /**
     * 开始动画
     */
    private void startAnimation() {
        // The animation is loaded once and reused on later shows.
        if (mFromBottomAnimate == null) {
            mFromBottomAnimate = AnimationUtils.loadAnimation(mContext, R.anim.slide_from_bottom);
        }
        mContentLayout.startAnimation(mFromBottomAnimate);
    }


    private String getCommonShareUrl(int shareTo) {
        String hostUrl = "";
        String shareUrl = "";
        // Targets 2 and 4 (the QQ and QZone rows) read the QQ host, 3 reads the Sina host, and
        // every other target, including the Telegram and copy targets, reads the wechat host. Each
        // one falls back to the API host until getBaseShareUrl has stored a value.
        switch (shareTo) {
            case 2:
            case 4:
                hostUrl = PrefsUtil.getCommonStringPrefs("base_qq_host_share_url", WaquAPI.getInstance().getHost());
                break;
            case 3:
                hostUrl = PrefsUtil.getCommonStringPrefs("base_sina_host_share_url", WaquAPI.getInstance().getHost());
                break;
            default:
                hostUrl = PrefsUtil.getCommonStringPrefs("base_wechat_host_share_url", WaquAPI.getInstance().getHost());
                break;
        }
        // The wid fills the single %s of the video pattern. For a video share
        // mCommonShare.shareUrl starts empty, so the branch below leaves this value alone.
        if (mShareType == 1 && mVideo != null) {
            shareUrl = String.format(getBaseVideoUrl(hostUrl), new Object[]{mVideo.wid});
        }

        // This is an else-if, so a live share with a null mLive falls through to the generic
        // shareUrl branch.
        if (mShareType == 6 && mLive != null) {
            shareUrl = String.format(getBaseLiveUrl(hostUrl), new Object[]{mLive.lsid, mLive.uid});
        } else if (StringUtil.isNotNull(mCommonShare.shareUrl)) {
            Uri uri = Uri.parse(mCommonShare.shareUrl);
            String sourceName = uri.getScheme();
            String host = uri.getHost();
            // swap the link's own scheme and host for the configured share host
            if (StringUtil.isNotNull(sourceName) && StringUtil.isNotNull(host)) {
                shareUrl = mCommonShare.shareUrl.replace(sourceName + "://" + host + File.separator, hostUrl);
            } else {
                shareUrl = mCommonShare.shareUrl;
            }

        }

        // All paths end here, so every target gets the app and user query parameters, unless the
        // URL is empty.
        return getShareUrl(shareUrl, shareTo);
    }



    private void doShareAction(int shareTo) {
        // Without a network connection the method stops before touching mCommonShare, so nothing
        // is recorded.
        if (!NetworkUtil.isConnected(mContext)) { //网络连接是否有
            CommonUtil.showToast(mContext, R.string.net_error, 0);
            return;
        }

        if (mCommonShare != null) {
            // The invite payload from the server is used only if it arrived before the tap;
            // otherwise the one passed to shareInviteFriend is used.
            if (mShareType == 10 && mInviteCommonShare != null) {
                mCommonShare = mInviteCommonShare;
            }
            mCommonShare.shareUrl = getCommonShareUrl(shareTo);

            if (mShareType == 1 || mShareType == 6) {
                // Video and live shares always take their description from the stored server
                // value, which is empty if none was fetched.
                mCommonShare.shareDesc = PrefsUtil.getCommonStringPrefs("base_share_video_des", "");
            }

            if (mShareType == 1 && PrefsUtil.getCommonBooleanPrefs("sp_flag_check_video_share", true)) {
                // This runs after shareUrl is set, so the copied text contains the final link. The
                // pref flag defaults to true.
                mCommonShare.copyText = getCopyVideoText();
            }

            // An empty URL stops the share before any target is called and before saveShareType,
            // so failed attempts are not recorded.
            if (StringUtil.isNull(mCommonShare.shareUrl)) {
                //分享链接错误
                CommonUtil.showToast("分享链接错误");
                return;
            }

            switch (shareTo) {
                case 0:


                    Bitmap bitmap;

                    // The launcher icon stands in when the preload has not finished or there is no
                    // icon URL.
                    bitmap = ImageLoaderUtil.getBitmapFromCache(mContext, mCommonShare.shareIcon);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                    }
                    // A common share with copy text sends plain text to WX instead of a link card;
                    // that is also why target 0 is left out of the clipboard copy below.
                    if (mShareType == 3 && StringUtil.isNotNull(mCommonShare.copyText)) {
                        WXAgent.sendMsgTextToWx(mCommonShare.copyText, false);
                    } else {
                        WXAgent.sendMsgToWx(mCommonShare.shareTitle,
                                bitmap, mCommonShare.shareDesc, mCommonShare.shareUrl, false);
                    }
                    break;

                case 2:
                    TencentAgent.getInstance().sendMsgToQQ(mContext, mCommonShare.shareTitle,
                            mCommonShare.shareDesc, mCommonShare.shareIcon, mCommonShare.shareUrl);

                    // Only the QQ target copies copyText to the clipboard here, and only while the
                    // video-share flag is on.
                    if (StringUtil.isNotNull(mCommonShare.copyText) && PrefsUtil.getCommonBooleanPrefs("sp_flag_check_video_share", true)) {
                        ShortcutsUtil.copy2Clipboard(mCommonShare.copyText);
                    }
                    break;
                case 4:
                    TencentAgent.getInstance().sendMsgToQZone(mContext, mCommonShare.shareTitle,
                            mCommonShare.shareDesc, mCommonShare.shareIcon, mCommonShare.shareUrl);
                    break;
                case 3:
                    SinaAuth.getInstance().sendMsgToSinaWeibo(mContext,
                            mCommonShare.shareTitle + mCommonShare.shareUrl);
                    break;
                case 15:
                    try {
                        // Explicit component Intents go straight to the named package. If it is
                        // not installed, ActivityNotFoundException is caught and a snackbar-style
                        // tip is shown instead of crashing.
                        Intent telegram = new Intent(Intent.ACTION_SEND);
                        telegram.setClassName("org.telegram.messenger", "org.telegram.ui.LaunchActivity");
                        telegram.setType("text/plain");
                        telegram.putExtra(Intent.EXTRA_TEXT, mCommonShare.shareTitle + mCommonShare.shareUrl);
                        mContext.startActivity(telegram);
                    } catch (ActivityNotFoundException e) {
                        UIUtils.INSTANCE.showShortMessage(mContext.findViewById(android.R.id.content), R.string.share_not_find_telegram_tip);
                    }
                    break;
                case 1:
                    Bitmap wxFriendBitmap;
                    wxFriendBitmap = ImageLoaderUtil.getBitmapFromCache(mContext, mCommonShare.shareIcon);
                    if (wxFriendBitmap == null) {
                        wxFriendBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                    }
                    WXAgent.sendMsgToWx(mCommonShare.shareTitle,
                            wxFriendBitmap, mCommonShare.shareDesc, mCommonShare.shareUrl, true);
                    break;
                case 16:
                    try {
                        Intent biyong = new Intent(Intent.ACTION_SEND);
                        biyong.setClassName("org.telegram.btcchat", "org.telegram.ui.LaunchActivity");
                        biyong.setType("text/plain");
                        biyong.putExtra(Intent.EXTRA_TEXT, mCommonShare.shareTitle + mCommonShare.shareUrl);
                        mContext.startActivity(biyong);
                    } catch (ActivityNotFoundException e) {
                        UIUtils.INSTANCE.showShortMessage(mContext.findViewById(android.R.id.content), R.string.share_not_find_biyong_tip);
                    }
                    break;
                case 11:
                    // The copy action puts only the built link on the clipboard, with no title.
                    ShortcutsUtil.copy2Clipboard(mCommonShare.shareUrl);
                    break;
            }

            // Common shares with copy text also go to the clipboard for targets other than
            // copy-link (11) and WX (0), since those two already carry the text or the link
            // themselves.
            if (mShareType == 3
                    && StringUtil.isNotNull(mCommonShare.copyText) && shareTo != 11 &&
                    shareTo != 0) {
                ShortcutsUtil.copyShareText(mCommonShare.copyText);
            }

            //记录分享的类型和渠道
            saveShareType(shareTo);
        }

    }


    private void saveShareType(int shareTo) {
        // Writes both to the activity field and to prefs, so the type and target stay readable
        // after this dialog is gone.
        mContext.mShareTarget = shareTo;
        PrefsUtil.saveCommonIntPrefs("flag_share_type", mShareType);
        PrefsUtil.saveCommonIntPrefs("flag_share_target", shareTo);

        // Copying the link (target 11) does not count as a video share, so no share event or
        // ShareVideoTask is fired for it.
        if (mVideo != null && mShareType == 1 && shareTo != 11) {
            handleShareVideo();
        }
        String info = "";
        // The analytics info holds the lsid for live shares and the wid for video shares, and is
        // empty for common and invite shares.
        if (mShareType == 6 && mLive != null) {
            info = mLive.lsid;
            PrefsUtil.saveCommonStringPrefs("flag_share_live_lsid", mLive.lsid);
        } else if (mShareType == 1 && mVideo != null) {
            info = mVideo.wid;
        }
        Analytics.getInstance().event("share", "info:" + info, "refer:" + mRefer, "type:" + mShareType, "target:" + shareTo);
    }

    /**
     * Parts are joined with ";" and empty parts are skipped. For example, title "T", desc "D" and
     * URL "U" give "T;D;U", and without a desc the result is "T;U". A null mCommonShare gives "".
     */
    private String getCopyVideoText() {
        String shareVideoCopyText = "";
        if (mCommonShare != null) {
            StringBuilder videoShareBuilder = new StringBuilder(); // 使用StringBuilder拼接字符串
            if (!StringUtil.isNull(mCommonShare.shareTitle)) {
                videoShareBuilder.append(mCommonShare.shareTitle).append(";");
            }
            if (!StringUtil.isNull(mCommonShare.shareDesc)) {
                videoShareBuilder.append(mCommonShare.shareDesc).append(";");
            }
            if (!StringUtil.isNull(mCommonShare.shareUrl)) {
                videoShareBuilder.append(mCommonShare.shareUrl);
            }
            shareVideoCopyText = videoShareBuilder.toString();
        }
        return shareVideoCopyText;
    }

    private void videoReport() {
        if (mVideo != null) {
            AlertDialog.Builder servicesBuilder = new AlertDialog.Builder(mContext);
            //把类型书数组的方式取出来
            final String[] reportArray = mContext.getResources().getStringArray(R.array.report_video_content);
            servicesBuilder.setCancelable(true);
            // 调用setItems方法，显示的菜单选项跟着items来显示
            servicesBuilder.setItems(reportArray, (dialog, which) -> {
                // The chosen array entry is sent as the report reason.
                new VideoTask().reportVideo(mContext, mVideo, reportArray[which]);
            });


            // The builder is created whatever the state, but it is shown only while the activity
            // is alive, to avoid showing a window on a finishing activity.
            if (!mContext.isFinishing()) {
                AlertDialog alertDialog = servicesBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        }
    }

    private void videoDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(R.string.video_delete_title);
        builder.setLeftButton(R.string.app_cancel, null);
        // Deletion runs only on the right button; the left button just closes the confirmation
        // dialog.
        builder.setRightButton(R.string.app_sure, view -> {
            new VideoTask().deleteVideo(mContext, mVideo);
        });
        builder.create().show();
    }

    private void getBaseShareUrl() {
        new GsonRequestWrapper<ShareInfoContent>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String generalUrl() {
                ParamBuilder paramBuilder = new ParamBuilder();
                paramBuilder.append("type", String.valueOf(mShareType));
                String getShareInfoUrl = WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
                        WaquAPI.getInstance().GET_SHARE_VIDEO_URL);
                return getShareInfoUrl;
            }

            @Override
            protected void onSuccess(ShareInfoContent result) {
                if (result != null) {
                    if (StringUtil.isNotNull(result.qqHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_qq_host_share_url", result.qqHost);
                    }
                    if (StringUtil.isNotNull(result.wechatHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_wechat_host_share_url", result.wechatHost);
                    }
                    if (StringUtil.isNotNull(result.sinaHost)) {
                        PrefsUtil.saveCommonStringPrefs("base_sina_host_share_url", result.sinaHost);
                    }

                    if (StringUtil.isNull(result.videoDesc)) {
                        PrefsUtil.saveCommonStringPrefs("base_share_video_des", "");
                    } else {
                        PrefsUtil.saveCommonStringPrefs("base_share_video_des", result.videoDesc);
                    }

                    // This always ends with mInviteCommonShare equal to result.commonShare, which
                    // may be null.
                    if (result.commonShare != mInviteCommonShare) {
                        mInviteCommonShare = result.commonShare;
                    }
                }


            }

            @Override
            protected void onError(int errorCode, RequestError error) {
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                // A 403 logs the user out, tagged with this dialog's refer.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout(mRefer);
                }
            }
        }.start(ShareInfoContent.class);
    }

    private String getBaseVideoUrl(String baseHostUrl) {
        // The pattern has one %s, filled with the video wid in getCommonShareUrl.
        String onlineUrl = baseHostUrl + "hb/juxiang/Video.html?wid=%s";
        String offlineUrl = baseHostUrl + "hb/juxiang/Video.html?wid=%s";
        if (Config.LOG_CLOSED || "online".equals(PrefsUtil.getCommonStringPrefs("app_common_host", "offline"))) {
            return onlineUrl;
        } else {
            return offlineUrl;
        }
    }

    private String getBaseLiveUrl(String baseHostUrl) {
        // Two %s slots, filled with lsid and uid in that order. The online pattern builds on the
        // target host, while the offline one uses a fixed host.
        String onlineUrl = baseHostUrl + "static/firebull/share/live.html?lsid=%s&uid=%s";
        String offlineUrl = "http://203.0.113.10" + "/static/firebull/share/live.html?lsid=%s&uid=%s";
        // The online pattern is used when logging is closed or the "app_common_host" pref says
        // "online"; the default is "offline".
        if (Config.LOG_CLOSED || "online".equals(PrefsUtil.getCommonStringPrefs("app_common_host", "offline"))) {
            return onlineUrl;
        } else {
            return offlineUrl;
        }
    }

    @Override
    public void onClick(View v) {
        // This maps each row to the target code that doShareAction and getCommonShareUrl switch
        // on.
        if (v == mWxShareLayout) {
            doShareAction(0);
        } else if (v == mWxFriendShareLayout) {
            doShareAction(1);
        } else if (v == mQQShareLayout) {
            doShareAction(2);
        } else if (v == mQZoneShareLayout) {
            doShareAction(4);
        } else if (v == mSinaShareLayout) {
            doShareAction(3);
        } else if (v == mTelegramShareLayout) {
            doShareAction(15);
        } else if (v == mBiyongShareLayout) {
            doShareAction(16);
        } else if (v == mActionCopyLayout) {
            doShareAction(11);
        } else if (v == mActionReportLayout) {
            videoReport();
        } else if (v == mActionDeleteLayout) {
            videoDelete();
        }

        // Every click dismisses, including report and delete, whose own dialogs are already
        // opening on the activity.
        dismiss();

    }



    private void handleShareVideo() {
        // The wid is saved and an EVENT_SHARE event is posted before ShareVideoTask starts, so
        // listeners see the share even while the task is pending.
        if (mVideo != null) {

            PrefsUtil.saveCommonStringPrefs("flag_share_video_wid", mVideo.wid);
            EventHandler.Event event = new EventHandler.Event();
            event.setResult(true);
            event.setWhat(EventHandler.INSTANCE.getEVENT_SHARE());
            EventHandler.INSTANCE.postEvent(event);

            new ShareVideoTask().start(mVideo.wid);
        }
    }

    @Override
    public void show() {
        // Skips showing when the activity is finishing, to avoid adding a window to a dying
        // activity.
        if (mContext != null && !mContext.isFinishing()) {
            super.show();
        }
    }

    /**
     * The content slides out first and the real dismiss runs when the animation ends. If the
     * activity is finishing, the animation is skipped and super.dismiss runs at once.
     */
    @Override
    public void dismiss() {
        if (mContext != null && !mContext.isFinishing()) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The qualified ShareDialog.super is required inside the anonymous listener to
                    // reach Dialog.dismiss rather than this overridden dismiss, which would loop
                    // into a new animation.
                    ShareDialog.super.dismiss();
                }
            });
            mContentLayout.startAnimation(animation);
        } else {
            super.dismiss();
        }
    }

}
