/*
 * A confirmation dialog that removes a user from a live session, letting the moderator choose
 * between a kick for this session only and a permanent ban. Callers set the target and session id
 * with setAnchor before calling showDialog. The two option rows behave as a radio pair: mType
 * holds the choice and drives the check icons, the description text and color, and the "type" post
 * parameter. The confirm button posts fanId, type and lsid through KickMemberTask. Each callback
 * dismisses the dialog, and errors and non-null replies are reported with a toast.
 */
package com.jx.android.elephant.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

    private TextView mTitleTv;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private TextView mDesc;
    private View mKickMemberView;
    private ImageButton mKickMemberButton;
    private View mKickMemberForeverView;
    private ImageButton mKickMemberForeverButton;

    private Context mContext;

    /**
     * These two values are sent verbatim as the "type" post parameter and are also compared with
     * equals to decide which row is checked.
     */
    private static final String ONLY = "only";
    private static final String FOREVER = "forever";

    /**
     * Starts as ONLY, which matches the checked icon that init sets on the session-only row.
     */
    private String mType = ONLY;

    private Anchor mAnchor;
    /**
     * Live session id, sent as "lsid"; it is set only through setAnchor.
     */
    private String lsid;

    public KickMemberDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    public KickMemberDialog(Context context, int tmpl) {
        super(context, R.style.dialog_style);
        init(context);
    }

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

        // The initial icons must agree with the default mType, or the first toggle would be
        // skipped by the equality checks in onClick.
        mKickMemberButton.setImageResource(R.mipmap.ic_red_check_sel);
        mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_nor);

        mKickMemberView.setOnClickListener(this);
        mKickMemberButton.setOnClickListener(this);

        mKickMemberForeverView.setOnClickListener(this);
        mKickMemberForeverButton.setOnClickListener(this);

        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            // The tap is ignored unless setAnchor supplied a non-empty uid and session id; the
            // dialog stays open while the request runs and is dismissed in the task callbacks.
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
                new KickMemberTask().start(1, ResultInfoContent.class);
            }
        } else if (v == mCancelTv) {
            if (this.isShowing()) {
                this.dismiss();
            }
        } else if (v == mKickMemberView || v == mKickMemberButton) {
            // Tapping the row that is already selected does nothing; otherwise the icons swap,
            // mType changes and the description is refreshed.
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

    public void setAnchor(Anchor anchor, String lsid) {
        this.mAnchor = anchor;
        this.lsid = lsid;
    }

    private void changeDesc() {
        // Session-only text is shown in gray and permanent-ban text in red; any other mType leaves
        // the description unchanged.
        if (mType.equals(ONLY)) {
            mDesc.setText("本场直播，该用户无法再进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
        } else if (mType.equals(FOREVER)) {
            mDesc.setText("永久封禁后，该用户永远不能进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
        }
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Nothing is shown when no anchor is set or its nickname or uid is empty.
        if (mAnchor != null
                && !(StringUtil.isNull(mAnchor.nickName) || StringUtil.isNull(mAnchor.uid))) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("踢出");
            ssb.append(mAnchor.nickName);
            // The prefix is two characters long, so for a three-character nickname the span covers
            // indices 2 to 5 and only the name turns red.
            ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_normal)), 2, mAnchor.nickName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitleTv.setText(ssb);
            // Called here so the description matches the current mType even if the user never
            // toggled, for example when the dialog is reopened with the last choice kept.
            changeDesc();

            // Only an Activity that is not finishing can host the dialog window; for any other
            // context the dialog silently stays hidden.
            if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                this.show();
            }
        }
    }

    /**
     * 踢用户
     */
    private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().KICK_MEMBER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the shared post parameters for this URL and adds the kick fields,
            // reading mType and lsid when the request asks for its parameters.
            ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
            postParams.put("fanId", mAnchor.uid);
            postParams.put("type", mType);
            postParams.put("lsid", lsid);
            return postParams;
        }

        @Override
        protected void onAuthFailure(int status) {
            // An authentication failure only closes the dialog and shows no toast.
            if (KickMemberDialog.this.isShowing()) {
                KickMemberDialog.this.dismiss();
            }
        }

        @Override
        protected void onError(int status, RequestError error) {
            if (KickMemberDialog.this.isShowing()) {
                KickMemberDialog.this.dismiss();
            }
            // Separates having no connection from other failures, so the user sees which one
            // occurred.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("踢人失败，请稍后重试");
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent resultInfoContent) {
            if (KickMemberDialog.this.isShowing()) {
                KickMemberDialog.this.dismiss();
            }
            // A null reply closes the dialog silently; a reply with success false shows the
            // server's msg when present, otherwise the generic failure text.
            if (resultInfoContent != null) {
                if (resultInfoContent.success) {
                    CommonUtil.showToast("踢人成功");
                } else {
                    if (StringUtil.isNotNull(resultInfoContent.msg)) {
                        CommonUtil.showToast(resultInfoContent.msg);
                    } else {
                        CommonUtil.showToast("踢人失败，请稍后重试");
                    }
                }

            }
        }
    }
}
