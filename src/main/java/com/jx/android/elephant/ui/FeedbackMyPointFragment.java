/*
 * Fragment form of the feedback session list, hosted by FeedbackCenterActivity, with the same
 * fetch, adapter and row tap as that activity. getInstance stores rseq in the arguments, and
 * onCreate reads it into mRseq. onCreateView inflates the layout, binds the list and status view,
 * and starts syncSessionList at once. The request callbacks drive the status view and fill
 * FbSessionAdapter, and tapping a row opens FeedbackSessionActivity.
 */
package com.jx.android.elephant.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.FbMessageSessionContent;
import com.jx.android.elephant.ui.adapter.FbSessionAdapter;
import com.jx.android.elephant.ui.fragments.BaseFragment;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import unnamed.RequestError;

/**
 * 反馈message.
 *
 */
public class FeedbackMyPointFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {

    private FeedbackCenterActivity mContext;
    private ListView mListView;
    private LoadStatusView mLoadStatusView;
    private FbSessionAdapter mAdapter;

    public long mRseq;

    /**
     * The Bundle is sized for its single rseq entry.
     */
    public static FeedbackMyPointFragment getInstance(long rseq){
        FeedbackMyPointFragment myFragment = new FeedbackMyPointFragment();
        Bundle b = new Bundle(1);
        b.putLong("rseq", rseq);
        myFragment.setArguments(b);
        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FeedbackCenterActivity; any other activity makes this cast throw
        // ClassCastException. The cast activity is the context for the adapter and for opening
        // sessions.
        mContext = (FeedbackCenterActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by getInstance; a fragment built without them has no Bundle to
        // read here.
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public String getFragmentRefer() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_fb_my_point, null);

        mListView = (ListView) view.findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) view.findViewById(R.id.lsv_load_fb_center);

        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        // Because the fetch starts in onCreateView, every recreation of the view fetches again.
        syncSessionList();

        return view;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {

    }

    private void showLoading(){
        mLoadStatusView.setStatus(0, "pfpoint");
    }

    private void finishLoading(){
        mLoadStatusView.setStatus(3, "pfpoint");
    }

    @Override
    public void onError() {
        syncSessionList();
    }

    /**
     * Unlike onError, an empty-state retry does nothing here.
     */
    @Override
    public void onEmptyError() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedbackSessionActivity.invoke(mContext, mAdapter.getList().get(position - mListView.getHeaderViewsCount()));
    }

    public void syncSessionList(){
        // Returns early if it is called before onCreateView has bound the status view.
        if(mLoadStatusView == null){
            return;
        }
        GsonRequestWrapper<FbMessageSessionContent> fetchReqWrap = new GsonRequestWrapper<FbMessageSessionContent>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected String generalUrl() {
                // Same query as the activity's fetch: platform, app name, version, brand_model, OS
                // release and network mode, appended to POLLING_MSG.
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

            // Auth failures are ignored and the status view is left in the state onPreExecute gave
            // it.
            @Override
            protected void onAuthFailure(int errResponse) {
            }

            @Override
            protected void onError(int errorType, RequestError t) {
                finishLoading();
                // With no rows, an error sets status 4, as the activity does.
                if (mAdapter.getCount() == 0) {
                    mLoadStatusView.setStatus(4, "pfpoint");
                }
            }

            @Override
            protected void onSuccess(FbMessageSessionContent result) {
                finishLoading();
                // A null or empty result keeps whatever rows are already shown.
                if (result == null || CommonUtil.isEmpty(result.datas)){
                    return;
                }
                mAdapter.setList(result.datas);
                mAdapter.notifyDataSetChanged();
                // Selects the last row; for example, 3 sessions select position 2.
                mListView.setSelection(result.datas.size() - 1);
            }
        };
        fetchReqWrap.start(FbMessageSessionContent.class);
    }

}
