/*
 * Settings screen that shows the bound phone number, the bound Alipay and WeChat names from
 * preferences, the app version and the image/video cache size. Taps are routed to a logout
 * confirmation, an update check, cache clearing, the community web page, notification settings,
 * feedback and password setup. The cache size is measured on a background AsyncTask, and measured
 * again after each clear. When Config.LOG_CLOSED is false, the version row becomes visible, and a
 * burst of rapid taps on it adds a DebugHostChangeView over the content.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.dialog.CustomDialog;
import com.jx.android.elephant.ui.extendview.DebugHostChangeView;
import com.jx.android.elephant.utils.DataCleanManager;
import com.jx.android.elephant.utils.UpdateUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 设置
 */
public class SettingsActivity extends BaseTitleBarActivity implements View.OnClickListener {
    private TextView mLogoutRl;// 退出登录
    private TextView mUserPhoneTv;
    private RelativeLayout mFireBullCommunityRl;// 火牛社区
    private RelativeLayout mClearCashRl;// 清除缓存
    private TextView mCashNumTv;// 缓存数量
    private TextView mSetNotifyTv;// 推送设置
    private RelativeLayout mCheckUpdateRl;// 检查更新
    private RelativeLayout mBindAlipayRl;// 绑定支付宝
    private TextView mBindAlipayNameTv;
    private RelativeLayout mBindWechatRl;// 绑定微信
    private TextView mBindWechatNameTv;
    /**
     * Created on the first update-check tap and reused for later taps.
     */
    private UpdateUtil mUpdateUtil;
    private TextView mFeedBackTv;// 用户反馈
    private TextView mSetPswdTv;// 设置密码

    public static void invoke(Activity context) {
        // Started for result, so the calling activity gets its callback under request code 101
        // when this screen finishes.
        context.startActivityForResult(new Intent(context, SettingsActivity.class),
                101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_settings);
        initView();
        setViewInfo();

        registListener();
    }

    @Override
    public String getRefer() {
        return "psettings";
    }

    private void initView() {
        initTitleBar().setTitle(R.string.page_setting_title);
        mUserPhoneTv = (TextView) findViewById(R.id.tv_user_phone);
        mFireBullCommunityRl = (RelativeLayout) findViewById(R.id.rl_fire_bull_community);
        mClearCashRl = (RelativeLayout) findViewById(R.id.layout_clear_app_cache);
        mCashNumTv = (TextView) findViewById(R.id.tv_app_cache);
        mSetNotifyTv = (TextView) findViewById(R.id.tv_set_notify);
        mLogoutRl = (TextView) findViewById(R.id.tv_logout);
        mCheckUpdateRl = (RelativeLayout) findViewById(R.id.rl_check_update);
        mBindAlipayRl = (RelativeLayout) findViewById(R.id.rl_bind_alipay);
        mBindAlipayNameTv = (TextView) findViewById(R.id.tv_alipay_name);
        mBindWechatRl = (RelativeLayout) findViewById(R.id.rl_bind_wechat);
        mBindWechatNameTv = (TextView) findViewById(R.id.tv_wechat_name);
        mFeedBackTv = (TextView) findViewById(R.id.tv_user_feedback);
        mSetPswdTv = (TextView) findViewById(R.id.tv_set_pswd);
        TextView versionTv = (TextView) findViewById(R.id.tv_current_version);
        // Shows the version name followed by "V".
        versionTv.setText(String.format("%1$sV", Application.getInstance().getVersionName()));

        initDebugMode();
        updateBindName();
    }

    private void setViewInfo() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // If there is no user or no bound mobile, the phone view keeps its text from the layout.
        if (userInfo != null && StringUtil.isNotNull(userInfo.bindMobile)) {
            mUserPhoneTv.setText(userInfo.bindMobile);
        }

        initCacheSize();

    }

    private void updateBindName() {
        // Each bind row is hidden when its preference is empty. Since this runs only from
        // initView, a name saved while the screen is open appears only after the screen is
        // recreated.
        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_bind_alipay_name", ""))) {
            mBindAlipayRl.setVisibility(View.GONE);
        } else {
            mBindAlipayRl.setVisibility(View.VISIBLE);
            mBindAlipayNameTv.setText(PrefsUtil.getCommonStringPrefs(
                    "flag_bind_alipay_name", ""));
        }

        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_bind_wechat_name", ""))) {
            mBindWechatRl.setVisibility(View.GONE);
        } else {
            mBindWechatRl.setVisibility(View.VISIBLE);
            mBindWechatNameTv.setText(PrefsUtil.getCommonStringPrefs(
                    "flag_bind_wechat_name", ""));
        }
    }

    private void initCacheSize() {
        // The size is read off the main thread and written to the view in onPostExecute on the
        // main thread.
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... voids) {
                return DataCleanManager.getImgAndVideoCacheSize();
            }

            @Override
            protected void onPostExecute(Double aDouble) {
                // Null, and any size up to 10 * 1024 = 10240, shows "0M"; for example, 8000 shows
                // "0M", while 20480 is passed to getFormatSize.
                if (aDouble != null && aDouble > 10 * 1024) {
                    mCashNumTv.setText(DataCleanManager.getFormatSize(aDouble));
                } else {
                    mCashNumTv.setText("0M");
                }
            }
        }.execute();
    }

    private void registListener() {
        mLogoutRl.setOnClickListener(this);
        mClearCashRl.setOnClickListener(this);
        mCheckUpdateRl.setOnClickListener(this);
        mFireBullCommunityRl.setOnClickListener(this);
        mSetNotifyTv.setOnClickListener(this);
        mFeedBackTv.setOnClickListener(this);
        mSetPswdTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; views without a listener from registListener never reach
        // this method.
        if (v == mLogoutRl) {
            showLogoutDialog();
        } else if (v == mCheckUpdateRl) {
            if (mUpdateUtil == null) {
                mUpdateUtil = new UpdateUtil();
            }
            mUpdateUtil.checkBackgroundDate(mContext, true);
        } else if (v == mClearCashRl) {
            clearCash();
        } else if (v == mFireBullCommunityRl) {
            // Builds the web page request for the community URL and passes this page's refer as
            // its source.
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().FIRE_BULL_COMMUNITY_URL;
            msg.title = getString(R.string.fire_bull_community);
            msg.refer = "p_fire_community";
            msg.source = getRefer();
            CommonWebviewActivity.invoke(this, msg);
        } else if (v == mSetNotifyTv) {
            startActivity(new Intent(this, SettingNotifyActivity.class));
        } else if (v == mFeedBackTv) {
            FeedbackCenterActivity.invoke(this);
        } else if (v == mSetPswdTv) {
            SetPwdActivity.invoke(this);
        }
    }


    private void clearCash() {
        // Deletes the caches in the background, then shows a toast and calls initCacheSize again
        // so the label shows the size after clearing. The Boolean result is always true and is not
        // read.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                DataCleanManager.cleanImgAndVideoCache();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                CommonUtil.showToast(mContext, "缓存已经全部清空", Toast.LENGTH_SHORT);
                initCacheSize();
            }
        }.execute();

    }

    private void showLogoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("切换账号");
        builder.setMessage("确认切换账号吗?");
        builder.setCancelable(true);
        // Only the confirm button has an action, which logs out with this page's refer; the cancel
        // button gets a null listener.
        builder.setRightButton(R.string.app_sure, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BullApplication.getInstance().logout(getRefer());
            }
        });
        builder.setLeftButton(getString(R.string.app_cancel), null);
        builder.create().show();
    }

    /**
     * State for the hidden debug trigger: clickTime is the last tap time in ms, index is the
     * countdown, and toast is one reused instance.
     */
    private long clickTime;
    private int index;
    private Toast toast = null;

    /**
     * 测试版debug模式
     */
    private void initDebugMode() {
        if (Config.LOG_CLOSED) {
            findViewById(R.id.rl_app_version).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_app_version).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_app_version).setOnClickListener(view -> {
                // The first tap, or any tap more than 1500 ms after the previous one, resets the
                // countdown to 5 and shows nothing. Each quick tap after that shows the current
                // index and then lowers it, so six quick taps in a row show 5, 4, 3, 2, 1 and
                // reach 0.
                if (clickTime == 0 || (System.currentTimeMillis() - clickTime) > 1500) {
                    clickTime = System.currentTimeMillis();
                    index = 5;
                    return;
                }
                clickTime = System.currentTimeMillis();

                showTextToast("快速点击" + index + "次后，将开启debug模式");
                index -= 1;
                // The debug view is added only on the tap that makes index exactly 0. Further
                // quick taps drive index negative and add nothing more until a gap resets it.
                if (index == 0) {
                    DebugHostChangeView debugView = new DebugHostChangeView(mContext);
                    ((ViewGroup) mContext.getWindow().findViewById(android.R.id.content))
                            .addView(debugView);
                }
            });
        }
    }

    private void showTextToast(String msg) {
        // Reusing one Toast means rapid taps replace its text instead of queuing a separate toast
        // for each tap.
        if (toast == null) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

}
