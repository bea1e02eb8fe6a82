/*
 * A tip panel for gifts sent in a gala live room that shows one of two states. setCrit shows the
 * crit layout with a times string and a tip string and hides the normal tip. setNormalTip does the
 * reverse, falling back to the gift_donate_success string when no tip is given. showCritTip shows
 * or hides the whole view (GONE), separately from which state is chosen.
 */
package com.jx.android.elephant.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 盛典直播暴击提示View
 *
 */
public class LiveCritTipView extends RelativeLayout{
    //礼物暴击提示
    private RelativeLayout mGiftCritTipLayout;
    //礼物赠送暴击提示语
    private TextView mGiftCritTipTv;
    //礼物暴击次数
    private TextView mGiftCritTimesTv;
    //礼物的普通提示语
    private TextView mGiftNormalTipTv;

    public LiveCritTipView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    public LiveCritTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    public LiveCritTipView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_gift_crit_view, this);
        mGiftCritTipLayout = (RelativeLayout) findViewById(R.id.rlayout_gift_crit);
        mGiftCritTipTv = (TextView) findViewById(R.id.tv_donate_gift_crit_tip);
        mGiftCritTimesTv = (TextView) findViewById(R.id.tv_donate_gift_crit_times);
        mGiftNormalTipTv = (TextView) findViewById(R.id.tv_donate_gift_normal_tip);
    }

    /**
     * Hiding uses GONE, so the view takes no layout space; the chosen crit or normal state is kept
     * for the next show.
     */
    public void showCritTip(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Both strings are shown as given, with no check for empty values.
     */
    public void setCrit(String critTimesStr, String critTip) {
        mGiftCritTipLayout.setVisibility(VISIBLE);
        mGiftNormalTipTv.setVisibility(GONE);
        mGiftCritTimesTv.setText(critTimesStr);
        mGiftCritTipTv.setText(critTip);
    }

    /**
     * A null or empty tip falls back to gift_donate_success, which overwrites the text set just
     * before.
     */
    public void setNormalTip(String normalTip) {
        mGiftCritTipLayout.setVisibility(GONE);
        mGiftNormalTipTv.setVisibility(VISIBLE);
        mGiftNormalTipTv.setText(normalTip);
        if (StringUtil.isNotNull(normalTip)) {
            mGiftNormalTipTv.setText(normalTip);
        } else {
            mGiftNormalTipTv.setText(R.string.gift_donate_success);
        }
    }
}
