/*
 * General prompt dialog with an optional title, an optional message and two buttons. Callers store
 * the title and message, attach button texts and listeners, then call showDialog or
 * showHtmlDialog. Those calls apply the stored texts, hide any view whose text is null or empty,
 * and show the dialog only while the Context is an Activity that is not finishing. hideDialog
 * checks the same condition before dismissing.
 */
package com.jx.android.elephant.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 普通提示框
 *
 */
public class CommonDialog extends Dialog {
    private TextView mTitleTv,mMsgTv,mPositiveTv,mCancelTv;
    private Context mContext;
    private String mTitle,mMessage;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }
    /**
     * The theme argument is not used; both constructors apply R.style.dialog_style.
     */
    public CommonDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * Runs inside the constructor, so all four views are bound before any setter is called.
     * setContentView has to come first for findViewById to find them.
     */
    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.layer_common_dialog);
        mTitleTv = findViewById(R.id.tv_title);
        mMsgTv = findViewById(R.id.tv_msg);
        mPositiveTv = findViewById(R.id.btn_sure);
        mCancelTv = findViewById(R.id.btn_cancel);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * A String argument selects this overload over Dialog.setTitle(CharSequence), so the window
     * title is left alone. The value only reaches mTitleTv on the next showDialog or
     * showHtmlDialog.
     */
    public void setTitle(String title){
        mTitle = title;
    }

    public void setMessage(String msg){
        mMessage = msg;
    }

    /**
     * The text is set even when listener is null, but the button is made visible only when a
     * listener is given. With null, the button keeps the visibility the layout gave it.
     */
    public void setPositiveListener(int textId,View.OnClickListener listener){
        mPositiveTv.setText(textId);
        if(listener != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the resource-id overload, a null or empty text keeps the layout's default label.
     */
    public void setPositiveListener(String text,View.OnClickListener listener){
        if (StringUtil.isNotNull(text)){
            mPositiveTv.setText(text);
        }
        if(listener != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(listener);
        }
    }

    /**
     * Behaves like the positive resource-id overload: the text is always set, and the button
     * becomes visible only with a listener.
     */
    public void setCancelListener(int textId,View.OnClickListener listener){
        mCancelTv.setText(textId);
        if(listener != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(listener);
        }
    }

    public void setCancelListener(String text,View.OnClickListener listener){
        if(StringUtil.isNotNull(text)){
            mCancelTv.setText(text);
        }
        if(listener != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(listener);
        }
    }

    /**
     * Both casts assume the title and message views sit in a LinearLayout. The message also gets
     * text gravity, so each wrapped line is centred and not just the view within its parent.
     */
    public void setLayoutCenter() {
        if (mTitleTv != null) {
            LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();
            titleParam.gravity = Gravity.CENTER_HORIZONTAL;
            mTitleTv.setLayoutParams(titleParam);
        }

        if (mMsgTv != null) {
            LinearLayout.LayoutParams msgParam = (LinearLayout.LayoutParams) mMsgTv.getLayoutParams();
            msgParam.gravity = Gravity.CENTER_HORIZONTAL;
            mMsgTv.setGravity(Gravity.CENTER_HORIZONTAL);
            mMsgTv.setLayoutParams(msgParam);
        }
    }

    public void showDialog(){
        if(StringUtil.isNull(mTitle)){
            mTitleTv.setVisibility(View.GONE);
        }else{
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }
        if(StringUtil.isNull(mMessage)){
            mMsgTv.setVisibility(View.GONE);
        }else{
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(mMessage);
        }
        if(mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            show();
        }
    }

    public void hideDialog(){
        if(mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            dismiss();
        }
    }

    /**
     * Same steps as showDialog, except the message is parsed as HTML, so its tags render as styled
     * text rather than appearing literally.
     */
    public void showHtmlDialog(){
        if(StringUtil.isNull(mTitle)){
            mTitleTv.setVisibility(View.GONE);
        }else{
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }
        if(StringUtil.isNull(mMessage)){
            mMsgTv.setVisibility(View.GONE);
        }else{
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(Html.fromHtml(mMessage));
        }
        if(mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            show();
        }
    }
}
