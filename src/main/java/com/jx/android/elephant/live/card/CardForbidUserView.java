/*
 * Abstract list card for a user under a live-room restriction. It shows the user's avatar,
 * nickname and an action label, and holds two POST requests that lift a restriction. Subclasses
 * choose in onClick which request to send when the label is tapped. Both requests read the bound
 * Anchor's uid and the position stored by setCardContent. On success they remove that position
 * from the owning adapter's list and refresh it, so setCardContent must have run before a request
 * starts.
 */
package com.jx.android.elephant.live.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.ui.card.AbstractCard;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.widget.CircleImageView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

public abstract class CardForbidUserView extends AbstractCard<Anchor> {
    /**
     * Public so that subclass onClick methods can compare the clicked view against it.
     */
    public TextView mForbidActionTv;

    public TextView mUserNameTv;

    public CircleImageView mUserPiciv;
    public CardForbidUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardForbidUserView(Context context, String key) {
        super(context, key);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_forbid_user, this);
        mUserNameTv = (TextView)findViewById(R.id.tv_user_name);
        mForbidActionTv = (TextView)findViewById(R.id.tv_forbid_action);
        mUserPiciv = (CircleImageView)findViewById(R.id.iv_user_pic);
        // Only the action label registers this card as its listener, so subclass clicks arrive
        // with v equal to mForbidActionTv.
        mForbidActionTv.setOnClickListener(this);
    }

    @Override
    public void setCardContent(Anchor obj, int position, ViewGroup parent) {
        // A null item leaves the card's previous binding and position untouched.
        if (obj != null) {
            mItemObj = obj;
            mPosition = position;
            setValueInfo();
            analyticsScanUsers();
        }
    }


    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj == null ? "" : mItemObj.picAddress, mUserPiciv);
        mUserNameTv.setText(mItemObj.nickName);
    }


    /**
     * Lifts a chat silence on the bound user. The progress dialog is created when the request
     * object is constructed, and each result callback closes it through dismiss.
     */
    public class UnSilentUser extends GsonRequestWrapper<ResultInfoContent> {

        final ProgressDialog dialog = MProgressDialog.dialog(mContext, mContext.getString(R.string.s_is_unbaning));

        public void start() {
            // 1 = POST
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().UNSILENT_USER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from the common params for this URL. It adds the live session id only while a
            // live page is open, then the user's uid as fanUid.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            if (BullApplication.getInstance().getLivePage() != null) {
                params.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
            }
            params.put("fanUid", mItemObj.uid);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorno) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        protected void onError(int errorno, RequestError error) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            // There are three outcomes: success removes the row, a failure with a server message
            // shows that message, and anything else shows the generic failure text.
            if (result != null && result.success) {
                dismiss(mContext.getString(R.string.s_unban_success));
                if (mAdapter != null) {
                    // mPosition is the index stored at bind time. notifyDataSetChanged then
                    // redraws the list, so the remaining rows are rebound at their new positions.
                    mAdapter.getList().remove(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (result != null && StringUtil.isNotNull(result.msg)){
                dismiss(result.msg);
            } else {
                dismiss(mContext.getString(R.string.s_unban_fail));
            }
        }

        private void dismiss(String msg) {
            // Closes the progress dialog before showing the toast, so every callback path ends
            // with the dialog gone.
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(getContext(), msg, Toast.LENGTH_SHORT);
        }
    }


    /**
     * Same flow as UnSilentUser, but it lifts a kick through a different endpoint. It sends the
     * uid as fanId rather than fanUid and adds the caller's type string.
     */
    public class UnBanUser extends GsonRequestWrapper<ResultInfoContent> {
        private String mUnBanType;

        final ProgressDialog dialog = MProgressDialog.dialog(mContext, mContext.getString(R.string.s_is_unbaning));

        public UnBanUser(String type) {
            super();
            mUnBanType = type;
        }

        public void start() {
            // 1 = POST
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().UNBAN_KICK_MEMBER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("fanId", mItemObj.uid);
            if (BullApplication.getInstance().getLivePage() != null) {
                params.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
            }
            // Tells the endpoint which kind of kick to lift. The subclass cards pass forever or
            // only.
            params.put("type", mUnBanType);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorno) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        protected void onError(int errorno, RequestError error) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        protected void onSuccess(ResultInfoContent result) {
            if (result != null && result.success) {
                dismiss(mContext.getString(R.string.s_unban_success));
                if (mAdapter != null) {
                    mAdapter.getList().remove(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (result != null && StringUtil.isNotNull(result.msg)){
                dismiss(result.msg);
            } else {
                dismiss(mContext.getString(R.string.s_unban_fail));
            }
        }

        private void dismiss(String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(getContext(), msg, Toast.LENGTH_SHORT);
        }

    }
}
