/*
 * Shows a list of reward tasks fetched from the server and lets the user act on the ones not yet
 * finished. LoadInfoTask fetches the list and hides the whole view on failure or when the list is
 * empty; otherwise it shows the view and rebuilds one row per supported task type. The button on
 * each row carries its Task as a tag, and onClick routes by type to a task web page, the invite
 * page, or a sign-in request whose success reloads the list through onResume. The view's Context
 * is cast to Activity in several places, so it has to be an Activity.
 */
package com.jx.android.elephant.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.BullTaskContent;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.RequestError;

public class ProjectIntroductionView extends LinearLayout implements View.OnClickListener {

    private LinearLayout mConsultantLayout;
    /**
     * Source tag passed to the opened pages, to analytics and to logout on a 403; it stays null
     * until setRefer is called.
     */
    private String mRefer;

    public ProjectIntroductionView(Context context) {
        super(context);
        init();
    }

    public ProjectIntroductionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProjectIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_project_introduction, this);
        mConsultantLayout = findViewById(R.id.ll_consultant_list);
    }

    public void initData() {
        // Loads only while the view is not visible; once a successful load has shown it, further
        // calls do nothing.
        if (getVisibility() != View.VISIBLE) {
            new LoadInfoTask(this).start(BullTaskContent.class);
        }
    }

    public void onResume() {
        // Reloads unconditionally, so task states are refreshed each time the host resumes; signin
        // also calls it after success.
        new LoadInfoTask(this).start(BullTaskContent.class);
    }

    public void onPause() {

    }

    private void addConsultants(List<BullTaskContent.Task> tasks) {
        // Replaces all rows, so repeated loads do not pile up duplicates.
        mConsultantLayout.removeAllViews();
        for (BullTaskContent.Task bullTask : tasks) {
            addConsultantView(bullTask);
        }
    }

    private void addConsultantView(BullTaskContent.Task task) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.include_consultant_item, null);
        TextView titleTv = v.findViewById(R.id.tv_task_name);
        TextView performTv = v.findViewById(R.id.tv_task_perform);
        TextView nameTipTv = v.findViewById(R.id.tv_task_name_tip);

        String addDiamond = getContext().getString(R.string.task_add_diamond);

        // Only these five types get a row; any other type returns before addView, so that task is
        // skipped.
        switch (task.getType()) {
            case "qq":
                titleTv.setText(R.string.task_join_QQ);
                break;
            case "wechat":
                titleTv.setText(R.string.task_join_WX);
                break;
            case "invite":
                titleTv.setText(R.string.task_invite_friend);
                break;
            case "official":
                titleTv.setText(R.string.task_join_WX_PN);
                break;
            case "signin":
                titleTv.setText(R.string.task_login_task);
                // Sign-in rows also show tomorrow's reward, taken from getNextReward.
                nameTipTv.setText(String.format(getContext().getString(R.string.task_tomorrow_task), task.getNextReward()));
                break;
            default:
                return;
        }
        // A finished task's button has no tag and no listener, so onClick never sees it; an open
        // task's tag is the value onClick reads.
        if (task.getFinished()) {
            performTv.setTag(null);
            performTv.setClickable(false);
            performTv.setOnClickListener(null);
            performTv.setText(String.format(getContext().getString(R.string.user_task_finish), task.getReward()));
            performTv.setBackgroundResource(R.drawable.bg_corner_color66_20);
        } else {
            performTv.setTag(task);
            performTv.setText(String.format(addDiamond, task.getReward()));
            performTv.setClickable(true);
            performTv.setOnClickListener(this);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 10dp gap below each row.
        params.bottomMargin = ScreenUtil.dip2px(getContext(), 10.0f);
        mConsultantLayout.addView(v, params);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Untagged views and taps made while the Activity is finishing are ignored; in the shown
        // code only addConsultantView sets these tags, always to a Task.
        if (tag != null && !((Activity) getContext()).isFinishing()) {
            BullTaskContent.Task task = (BullTaskContent.Task) tag;
            switch (task.getType()) {
                case "qq":
                    openTaskPage(task);
                    break;
                case "wechat":
                    openTaskPage(task);
                    break;
                case "official":
                    openTaskPage(task);
                    break;
                case "invite":
                    openInvite(task.getType());
                    break;
                case "signin":
                    signin(task);
                    break;
                default:
                    break;
            }
        }
    }

    private void openInvite(String type) {
        Message msg = new Message();
        // The invite page URL is a format string filled with the current user's roomId.
        msg.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, Session.getInstance().getCurUserInfo().roomId);
        msg.title = getContext().getString(R.string.task_invite_friend);
        msg.refer = type;
        msg.source = mRefer;
        CommonWebviewActivity.invoke(getContext(), msg);
        Analytics.getInstance().event("btncli", "type:" + type, "refer:" + mRefer);
    }

    private void openTaskPage(BullTaskContent.Task task) {
        Message msg = new Message();
        ParamBuilder param = new ParamBuilder();
        // The task's url value is not opened directly; it is sent as the code parameter to the
        // diamond page.
        param.append("type", task.getType());
        param.append("code", task.getUrl());
        msg.url = WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().TASK_GET_DIMOND);
        msg.title = getContext().getString(R.string.task_get_diamond);
        msg.source = mRefer;

        CommonWebviewActivity.invoke(getContext(), msg);
        Analytics.getInstance().event("btncli", "type:" + task.getType());
    }

    private void signin(BullTaskContent.Task task) {
        Analytics.getInstance().event("btncli", "type:" + task.getType());
        // Anonymous request that posts parameters built from the sign-in URL; every failure path
        // shows the same short message, anchored on the task list.
        new GsonRequestWrapper<BullTaskContent>() {

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams(generalUrl());
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().TASK_SIGNIN;
            }

            @Override
            public void onAuthFailure(int errorCode) {
                UIUtils.INSTANCE.showShortMessage(mConsultantLayout, R.string.task_sign_fail);
            }

            @Override
            public void onError(int errorCode, RequestError error) {
                UIUtils.INSTANCE.showShortMessage(mConsultantLayout, R.string.task_sign_fail);
            }

            @Override
            protected void onSuccess(BullTaskContent content) {
                if (content == null || !content.getSuccess()) {
                    UIUtils.INSTANCE.showShortMessage(mConsultantLayout, R.string.task_sign_fail);
                } else {
                    // Reloads the task list, so the row is redrawn from the server's new state.
                    ProjectIntroductionView.this.onResume();
                }
            }
        }.start(1, BullTaskContent.class);
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the view or its
     * Activity alive; each callback returns early once the view has been collected or its Activity
     * is finishing.
     */
    private static class LoadInfoTask extends GsonRequestWrapper<BullTaskContent> {

        private WeakReference<ProjectIntroductionView> mOwner;

        private LoadInfoTask(ProjectIntroductionView introductionView) {
            this.mOwner = new WeakReference<>(introductionView);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder param = new ParamBuilder();
            // No query parameters are added, so the URL is built from an empty list.
            return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().GET_TASK);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            ProjectIntroductionView layout = mOwner.get();
            if (layout == null || layout.getContext() == null
                    || ((Activity) layout.getContext()).isFinishing()) {
                return;
            }
            // On an auth failure the whole section is hidden.
            layout.setVisibility(GONE);
            // A 403 also logs the user out, using the view's refer.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(layout.mRefer);
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            ProjectIntroductionView layout = mOwner.get();
            if (layout == null || layout.getContext() == null
                    || ((Activity) layout.getContext()).isFinishing()) {
                return;
            }
            layout.setVisibility(GONE);
        }

        @Override
        protected void onSuccess(BullTaskContent content) {
            ProjectIntroductionView layout = mOwner.get();
            if (layout == null || layout.getContext() == null
                    || ((Activity) layout.getContext()).isFinishing()) {
                return;
            }
            // A missing or empty task list hides the view, the same as a failure.
            if (content == null || CommonUtil.isEmpty(content.getTasks())) {
                layout.setVisibility(GONE);
                return;
            }
            layout.setVisibility(VISIBLE);
            layout.addConsultants(content.getTasks());
        }
    }
}
