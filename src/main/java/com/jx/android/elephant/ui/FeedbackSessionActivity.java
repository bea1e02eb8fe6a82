/*
 * Shows the message history of one feedback session and lets the user send a reply to it. The
 * session arrives as a serializable intent extra, and onCreate builds the views, loads the history
 * and registers listeners only when it is present, so every later method assumes those views
 * exist. syncMessageList fetches the history with a GET request keyed by the session's sessId and
 * messageId and fills the list adapter; the load-status view's error callback repeats that fetch.
 * sendMsg checks the text and posts a multipart request with device, app and user fields. A
 * successful post ends in sendEnd, which clears the input, hides the keyboard and finishes with
 * RESULT_OK; a failed post keeps the text and the screen open so the user can resend.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.FbMessageContent;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.FbReplyListAdapter;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class FeedbackSessionActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    private Button mSendBtn;
    private ListView mHisMsgLv;
    private EditText mContextEt;
    private LoadStatusView mLoadStatusView;
    private FbReplyListAdapter mAdapter;
    /**
     * The session from the intent; its sessId and messageId key both the history request and every
     * reply sent from this screen.
     */
    private FbMessageSession mMessageSession;

    /**
     * Set true just before a reply request is built and cleared in sendEnd on success or in the
     * error callback on failure; onClick checks it so taps during a pending send post nothing extra.
     */
    private boolean isSending;


    public static void invoke(Activity activity, FbMessageSession messageSession) {
        Intent intent = new Intent(activity, FeedbackSessionActivity.class);
        intent.putExtra("msgSession",messageSession);
        // The caller is started for a result because finish always sets RESULT_OK, so the caller
        // gets a result however this screen closes.
        activity.startActivityForResult(intent, 157);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_session);
        mMessageSession = (FbMessageSession) getIntent().getSerializableExtra("msgSession");
        // Without the extra no view is looked up and no listener is set, so the screen stays inert
        // and the view fields remain null.
        if (mMessageSession != null) {
            initView();
            syncMessageList();
            registListener();
        }
    }

    private void initView() {
        initTitleBar().mTitleContent.setText(R.string.app_feedback);
        mSendBtn = (Button) findViewById(R.id.btn_fb_send);
        mHisMsgLv = (ListView) findViewById(R.id.lv_fb_reply_list);
        mContextEt = (EditText) findViewById(R.id.et_fb_reply_content);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_session);
        mAdapter = new FbReplyListAdapter(this, mMessageSession);
        mHisMsgLv.setAdapter(mAdapter);

    }

    private void registListener() {
        mSendBtn.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is given this listener, so a reference comparison is enough to
        // identify the click.
        if (mSendBtn == v && !isSending) {
            sendMsg();
        }
    }

    @Override
    public void onError() {
        // Retry from the load-status view re-requests the history with the same session keys.
        syncMessageList();
    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public String getRefer() {
        return "pfbs";
    }


    @Override
    public void finish() {
        // Every close path reports RESULT_OK, including the default back handling, which calls
        // finish, and sendEnd.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    private void showLoading() {
        mLoadStatusView.setStatus(0, getRefer());
    }

    private void finishLoading() {
        mLoadStatusView.setStatus(3, getRefer());
    }

    /**
     * 检查输入信息
     */
    private boolean checkInfo(String info) {
        // Returns false and shakes the input for text StringUtil.isNull rejects or text longer
        // than 500 characters; only the long case also shows a toast. For example, a 501-character
        // reply is refused and a 500-character one passes.
        boolean isAvail = false;

        if (StringUtil.isNull(info)) {
            mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return isAvail;
        } else if (info.length() > 500) {
            mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            CommonUtil.showToast(this, "内容过长", Toast.LENGTH_SHORT);
            return isAvail;
        }
        isAvail = true;
        return isAvail;
    }

    private void sendMsg() {
        // Declared final so the anonymous request callbacks below can read the same text.
        final String info = mContextEt.getEditableText().toString();
        if (!checkInfo(info)) {
            return;
        }
        // The flag is raised before the request exists, so taps that arrive while the request is
        // in flight are dropped by onClick.
        isSending = true;
        CommonUtil.showToast(this, "发送中...", Toast.LENGTH_SHORT);
        final ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("info", info);
        params.put("pageSource", getRefer());

        // The session keys tie the reply to the existing conversation rather than starting a new
        // one.
        if (mMessageSession != null) {
            params.put("sessId", mMessageSession.sessId);
            params.put("messageId", String.valueOf(mMessageSession.messageId));
        }

        params.put("platform", Config.PLATFORM);
        params.put("appName", Config.PACKAGE_ID);
        params.put("version", Application.getInstance().getVersionName());
        params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
        params.put("sysInfo", Build.VERSION.RELEASE);
        params.put("net", NetworkUtil.getNetMode());
        params.put("sid", DeviceUtil.getMacAddress());
        // A uid is sent only for a user that is not an sid user. If the session throws
        // IllegalUserException, the error is logged and the request still goes out without a uid.
        try {
            UserInfo user = Session.getInstance().getUserInfo();
            if (user != null && !user.isSidUser()) {
                params.put("uid", user.uid);
            }
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        Analytics.getInstance().event("fsc", "refer:" + getRefer(), "type:" + mMessageSession.type);

        // The map built above is returned unchanged by getPostParams, so the body holds exactly
        // the values collected at click time.
        new MultipartStringRequestWrapper() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().FEEDBACK;
            }

            @Override
            protected void onAuthFailure(int errorCode) {

            }

            @Override
            protected void onError(int errorCode, RequestError error) {
                Feedback item = new Feedback();
                item.info = info;
                if (mMessageSession != null) {
                    item.sessId = mMessageSession.sessId;
                    item.messageId = String.valueOf(mMessageSession.messageId);
                }
                // On failure the text is kept and the screen stays open so the reply can be
                // sent again.
                isSending = false;
                CommonUtil.showToast(FeedbackSessionActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(String content) {
                sendEnd();
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {

                return params;
            }
        }.start(1);
    }

    /**
     * Resets the sending flag, shows the thank-you toast, empties the input and hides the keyboard
     * using the input's window token before finishing, which reports RESULT_OK.
     */
    private void sendEnd() {
        isSending = false;
        CommonUtil.showToast(this, "谢谢你的反馈", Toast.LENGTH_SHORT);
        mContextEt.getEditableText().clear();

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when the service is
        // available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mContextEt.getWindowToken(), 0);
        }
        finish();
    }

    /**
     * 同步历史消息
     */
    private void syncMessageList() {
        // Builds a one-off request each call, so onCreate and every retry from the load-status
        // view start a fresh fetch.
        new GsonRequestWrapper<FbMessageContent>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("sessId", mMessageSession.sessId);
                // Both keys come from the session passed in, so this method relies on onCreate
                // having found it.
                builder.append("messageId", mMessageSession.messageId);

                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                        WaquAPI.getInstance().FEEDBACK_SESSION);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, RequestError error) {
                // The status view is set to 3, as finishLoading does, and then to 4, so 4 is the
                // state left showing after a failed fetch.
                finishLoading();
                mLoadStatusView.setStatus(4, getRefer());
            }

            @Override
            protected void onSuccess(FbMessageContent content) {
                finishLoading();
                // A null response or an empty datas list leaves the adapter and the list as they
                // were.
                if (content != null && !CommonUtil.isEmpty(content.datas)) {
                    mAdapter.setList(content.datas);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the newest entry; with 12 messages the selection index is 11.
                    mHisMsgLv.setSelection(content.datas.size() - 1);
                }
            }
        }.start(FbMessageContent.class);
    }
}
