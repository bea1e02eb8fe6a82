/*
 * Lists the user's feedback sessions fetched from the POLLING_MSG endpoint, with a top view that
 * opens FeedbackActivity to write new feedback. initView binds the list, the load-status view and
 * the top view, then calls syncSessionList, whose request callbacks drive the load-status view and
 * fill FbSessionAdapter. Tapping a row opens FeedbackSessionActivity for that session. A
 * successful send returned under request code 157 re-fetches the list and sets isFeedBackChanged,
 * which makes finish start a FetchFeedbackInfoTask.
 */
package com.jx.android.elephant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.FbMessageSessionContent;
import com.jx.android.elephant.task.FetchFeedbackInfoTask;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.FbSessionAdapter;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import unnamed.RequestError;

/**
 * feedback center.
 */
public class FeedbackCenterActivity extends BaseTitleBarActivity implements View.OnClickListener ,
        AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener{

    private ListView mListView;
    private LoadStatusView mLoadStatusView;
    private FbSessionAdapter mAdapter;
    private View mFeedbackTopView;
    /**
     * Set only after FeedbackActivity reports a successful send; read in finish.
     */
    private boolean isFeedBackChanged;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, FeedbackCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_center);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getRefer() {
        return "pfpoint";
    }

    private void initView(){
        initTitleBar().mTitleContent.setText(R.string.app_feedback);

        mListView = (ListView)findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_fb_center);
        mFeedbackTopView = findViewById(R.id.view_feedback);

        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        mFeedbackTopView.setOnClickListener(this);

        syncSessionList();
    }

    /**
     * Does nothing if the status view is not yet bound. The request first puts the status view
     * into status 0 through onPreExecute.
     */
    public void syncSessionList() {
        if(mLoadStatusView != null) {
            GsonRequestWrapper<FbMessageSessionContent> fetchReqWrap = new GsonRequestWrapper<FbMessageSessionContent>() {

                @Override
                protected void onPreExecute() {
                    showLoading();
                }

                @Override
                protected String generalUrl() {
                    // The query carries platform, app name, version, brand_model, OS release and
                    // network mode, appended to POLLING_MSG by parseGetUrl.
                    ParamBuilder builder = new ParamBuilder();
                    builder.append("platform", Config.PLATFORM);
                    builder.append("appName", Config.PACKAGE_ID);
                    builder.append("version", Application.getInstance().getVersionName());
                    builder.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
                    builder.append("sysInfo", Build.VERSION.RELEASE);
                    builder.append("net", NetworkUtil.getNetMode());

                    return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                            WaquAPI.getInstance().POLLING_MSG);
                }

                // Auth failures take the same path as request errors.
                @Override
                protected void onAuthFailure(int errResponse) {
                    onError(errResponse, null);
                }

                @Override
                protected void onError(int errorType, RequestError t) {
                    finishLoading();
                    // With no rows loaded, the error view with its retry shows (status 4, refer
                    // "pfpoint"). A non-empty list keeps showing its old rows.
                    if (mAdapter.getCount() == 0) {
                        mLoadStatusView.setStatus(4, "pfpoint");
                    }
                }

                @Override
                protected void onSuccess(FbMessageSessionContent result) {
                    finishLoading();
                    // A null or empty result leaves the current rows unchanged.
                    if (result == null || CommonUtil.isEmpty(result.datas)){
                        return;
                    }
                    mAdapter.setList(result.datas);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last row; for example, 5 sessions select position 4.
                    mListView.setSelection(result.datas.size() - 1);
                }
            };
            fetchReqWrap.start(FbMessageSessionContent.class);
        }
    }

    private void showLoading(){
        mLoadStatusView.setStatus(0, getRefer());
    }

    private void finishLoading(){
        mLoadStatusView.setStatus(3, getRefer());
    }

    /**
     * Both retry callbacks from LoadStatusView simply run the fetch again.
     */
    @Override
    public void onError() {
        syncSessionList();
    }

    @Override
    public void onEmptyError() {
        syncSessionList();
    }

    @Override
    public void onClick(View v) {
       if(v == mFeedbackTopView){
           FeedbackActivity.invoke(this, getRefer());
       }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are subtracted to turn the list position into an adapter index; with no
        // headers the two are equal.
        FeedbackSessionActivity.invoke(mContext, mAdapter.getList().get(position-mListView.getHeaderViewsCount()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 157 is the request code used by FeedbackActivity.invoke.
        if(requestCode == 157 && resultCode == RESULT_OK){
            syncSessionList();
            isFeedBackChanged = true;
        }
    }

    @Override
    public void finish() {
        // The task starts before super.finish, so any close that goes through finish after a
        // successful send triggers it once.
        if (isFeedBackChanged) {
            // 刷新反馈信息
            new FetchFeedbackInfoTask().start();
        }
        super.finish();
    }
}
