/*
 * Card that shows one of three verification kinds (original, yellow or blue). Each public setter
 * writes the matching title, the given description and the matching badge icon, so the last setter
 * called decides what is shown. A separate error line appears only for a tip that StringUtil
 * accepts as non-null, and tapping the standards link opens the common web view on the
 * apply-standard page.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.ui.CommonWebviewActivity;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;

public class VipTipView extends LinearLayout implements View.OnClickListener {

    private TextView mTitleTv;
    private ImageView mVipFlagIv;
    private TextView mVipDesTv;
    private TextView mVipStandardTv;
    private TextView mErrorTipTv;
    public VipTipView(Context context) {
        super(context);
        init();
    }

    public VipTipView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VipTipView(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this LinearLayout and binds the children; only the standards link gets a click
     * listener.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.include_vip_tip, this);
        mTitleTv = (TextView) findViewById(R.id.tv_vip_title);
        mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
        mVipDesTv = (TextView) findViewById(R.id.tv_vip_des);
        mVipStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mErrorTipTv = (TextView) findViewById(R.id.tv_error_tip);
        mVipStandardTv.setOnClickListener(this);
    }

    private void showYellowVipFlag(){
        mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_yellow);
    }

    private void showBlueVipFlag(){
       mVipFlagIv.setImageResource(R.mipmap.ic_vip_little_blue);
    }

    private void showOriginalVipFlag(){
        mVipFlagIv.setImageResource(R.mipmap.ic_vip_original_auth);
    }

    public void setOriginalDes(String des){
        // Titles are resolved through the application instance rather than this view's context.
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_original_auth_title));
        mVipDesTv.setText(des);
        showOriginalVipFlag();
    }

    public void setVipYellowDes(String des){
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_yellow_auth_title));
        mVipDesTv.setText(des);
        showYellowVipFlag();
    }

    public void setVipBlueDes(String des){
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_blue_auth_title));
        mVipDesTv.setText(des);
        showBlueVipFlag();
    }
    /**
     * When the tip is rejected the line is GONE and takes no layout space; the text is set in both
     * cases.
     */
    public void showErrorTip(String tip){
        mErrorTipTv.setVisibility(StringUtil.isNotNull(tip)?VISIBLE:GONE);
        mErrorTipTv.setText(tip);
    }

    @Override
    public void onClick(View v) {
        if(v == mVipStandardTv){
            // The Message carries the title, the target url and the fixed refer "vip_standard" to
            // CommonWebviewActivity.invoke, which starts from this view's context.
            Message message = new Message();
            message.title = getResources().getString(R.string.s_vip_apply_standard_title);
            message.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            message.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(),message);
        }
    }
}
