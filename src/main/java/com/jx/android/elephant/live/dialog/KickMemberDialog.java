/*
 * A confirmation dialog that removes one user from a live room, either for the current session or
 * permanently. The caller first passes the target user and the live-session id to setAnchor, then
 * calls showDialog. showDialog builds a title with the nickname in red and shows the dialog only
 * while the hosting Activity is alive. Two exclusive toggles switch mType between the two modes
 * and refresh the description text. Confirming starts a POST request with the user id, the mode
 * and the session id, and its success, error and auth-failure callbacks dismiss the dialog; error
 * and success also show a toast.
 */
package com.jx.android.elephant.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public class KickMemberDialog extends Dialog implements View.OnClickListener {

    /**
     * These values are sent as they stand in the "type" request parameter, and mType only ever
     * holds one of them.
     */
    private static final String ONLY = "only";
    private static final String FOREVER = "forever";

    private Context mContext;
    private Anchor mAnchor;
    private String lsid;

    private TextView mTitleTv;
    private TextView mPositiveTv;
    private TextView mCancelTv;

    private TextView mDesc;
    private View mKickMemberView;
    private ImageButton mKickMemberButton;
    private View mKickMemberForeverView;
    private ImageButton mKickMemberForeverButton;

    /**
     * Starts in single-session mode, which matches the checked icon set in init.
     */
    private String mType = ONLY;

    public KickMemberDialog(Context context) {
        super(context, R.style.dialog_style);
        this.init(context);
    }

    public KickMemberDialog(Context context, int themeResId) {
        super(context, R.style.dialog_style);
        this.init(context);
    }

    /**
     * Binds views and listeners once. Each row view and its check button share this listener, so
     * tapping either one selects that mode.
     */
    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.kick_member_dialog_view);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mPositiveTv = (TextView) findViewById(R.id.btn_sure);
        mCancelTv = (TextView) findViewById(R.id.btn_cancel);

        mDesc = (TextView) findViewById(R.id.kick_member_desc);
        mKickMemberView = findViewById(R.id.kick_member_view);
        mKickMemberButton = (ImageButton) findViewById(R.id.kick_member_button);
        mKickMemberForeverView = findViewById(R.id.kick_member_forever);
        mKickMemberForeverButton = (ImageButton) findViewById(R.id.kick_member_forever_button);

        // The starting icons mirror the default mType of ONLY, so keep the two in step if the
        // default changes.
        mKickMemberButton.setImageResource(R.mipmap.ic_red_check_sel);
        mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_nor);

        mKickMemberView.setOnClickListener(this);
        mKickMemberButton.setOnClickListener(this);
        mKickMemberForeverView.setOnClickListener(this);
        mKickMemberForeverButton.setOnClickListener(this);

        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            // The request starts only after setAnchor has supplied both a user id and a session
            // id. Otherwise the tap does nothing and the dialog stays open.
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
                // The dialog stays visible until one of the task's callbacks dismisses it.
                new KickMemberTask().start(1, ResultInfoContent.class);
            }
        } else if (v == mCancelTv) {
            if (isShowing()) {
                this.dismiss();
            }
        } else if (v == mKickMemberView || v == mKickMemberButton) {
            // Tapping the mode that is already selected is ignored, so the icons and description
            // change only on a real switch.
            if (!mType.equals(ONLY)) {
                mKickMemberButton.setImageResource(R.mipmap.ic_red_check_sel);
                mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_nor);
                mType = ONLY;
                changeDesc();
            }
        } else if (v == mKickMemberForeverView || v == mKickMemberForeverButton) {
            if (!mType.equals(FOREVER)) {
                mKickMemberButton.setImageResource(R.mipmap.ic_red_check_nor);
                mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_sel);
                mType = FOREVER;
                changeDesc();
            }
        }
    }

    /**
     * Must be called before showDialog and before confirming. KickMemberTask reads both values
     * later when it builds its parameters.
     */
    public void setAnchor(Anchor anchor, String lsid) {
        mAnchor = anchor;
        this.lsid = lsid;
    }

    /**
     * Grey text is used for the single-session kick and red text for the permanent ban.
     */
    private void changeDesc() {
        if (mType.equals(ONLY)) {
            mDesc.setText("本场直播，该用户无法再进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.color_8c));
        } else if (mType.equals(FOREVER)) {
            mDesc.setText("永久封禁后，该用户永远不能进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
        }
    }

    public void showDialog() {
        // Nothing happens when no user is set or the nickname or uid is empty.
        if (mAnchor != null && !StringUtil.isNull(mAnchor.nickName) && !StringUtil.isNull(mAnchor.uid)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("踢出");
            builder.append(mAnchor.nickName);
            // The span starts at 2 because the prefix "踢出" is two chars. For example, with
            // nickname "Tom" the span covers indices 2 to 5 (end exclusive), so only the nickname
            // turns red.
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_normal)), 2, 2 + mAnchor.nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitleTv.setText(builder);

            // Refreshes the description so it matches mType when the dialog is reopened after a
            // mode change.
            changeDesc();
            // Showing a dialog on a finishing Activity fails with a bad window token, so show is
            // skipped then. It is also skipped when the context is not an Activity.
            if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                this.show();
            }
        }
    }

    /**
     * 踢人任务
     */
    private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().KICK_MEMBER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the shared base parameters for this URL and adds the kick fields.
            // mAnchor.uid and lsid were checked before the task started.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("fanId", mAnchor.uid);
            params.put("type", mType);
            params.put("lsid", lsid);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // On an authentication failure the dialog is only closed, and no toast is shown.
            if (isShowing()) {
                KickMemberDialog.this.dismiss();
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            if (isShowing()) {
                KickMemberDialog.this.dismiss();
            }
            // Separates a missing connection from a server-side failure so the user sees a more
            // specific message.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("踢人失败，请稍后重试");
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent res) {
            if (isShowing()) {
                KickMemberDialog.this.dismiss();
            }
            // A null result closes the dialog silently. A failed result shows the server's message
            // if there is one, and otherwise a generic retry text.
            if (res != null) {
                if (res.success) {
                    CommonUtil.showToast("踢人成功");
                } else {
                    if (StringUtil.isNotNull(res.msg)) {
                        CommonUtil.showToast(res.msg);
                    } else {
                        CommonUtil.showToast("踢人失败，请稍后重试");
                    }
                }
            }
        }
    }
}
