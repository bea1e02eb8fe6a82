/*
 * Shows a streamer's income totals in one of two sections: the ff section (tips line and total
 * fire amount) or the ft section (ticket count, income ticket count and fb amount). showFtLayout
 * and showFfLayout choose which section is visible. setViewValue fills only the section that is
 * visible at that moment, so the section must be chosen before values are set. Null content hides
 * both sections.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.content.FireIncomeContent;
import com.jx.android.elephant.utils.UIUtils;

/**
 * Title 直播入间打赏点播总额view<p/>
 */
public class LiveIncomeHeaderView extends LinearLayout {

    private LinearLayout mFtInfoLayout;
    private LinearLayout mFfInfoLayout;

    private TextView mFfDescTv;         //总打赏额显示标语
    private TextView mFfCountTv;        //主播打赏点播总额

    private TextView mFtCountTv;        //票数量
    private TextView mFtiCountTv;       //获得的抽成票数量
    private TextView mFbCountTv;        //奖励的蝌蚪数量


    public LiveIncomeHeaderView(Context context) {
        super(context);
        init();
    }

    public LiveIncomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveIncomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Finds all child views once after inflating; the getters below assume init has already run in
     * every constructor.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.include_live_income_header, this);
        mFtInfoLayout = (LinearLayout) findViewById(R.id.ll_ft_info);
        mFfInfoLayout = (LinearLayout) findViewById(R.id.ll_ff_info);

        mFfDescTv = (TextView) findViewById(R.id.tv_income_ff_desc);
        mFfCountTv = (TextView) findViewById(R.id.tv_ff_count);

        mFtCountTv = (TextView) findViewById(R.id.tv_ft_count);
        mFtiCountTv = (TextView) findViewById(R.id.tv_fti_count);
        mFbCountTv = (TextView) findViewById(R.id.tv_fb_count);
    }


    /**
     * Each of these switches makes one section visible and hides the other with GONE, so the
     * hidden section takes no space.
     */
    public void showFtLayout(){
        mFfInfoLayout.setVisibility(GONE);
        mFtInfoLayout.setVisibility(VISIBLE);
    }


    public void showFfLayout(){
        mFfInfoLayout.setVisibility(VISIBLE);
        mFtInfoLayout.setVisibility(GONE);
    }


    /**
     * Null content hides both sections, and a later call with data fills nothing until a show
     * method is called again.
     */
    public void setViewValue(FireIncomeContent content){
        if (content == null) {
            mFfInfoLayout.setVisibility(GONE);
            mFtInfoLayout.setVisibility(GONE);
        } else {
            // Values for a hidden section are not written, so switching sections afterwards shows
            // stale text until setViewValue runs again.
            if (mFfInfoLayout.getVisibility() == VISIBLE) {
                mFfDescTv.setText(content.tips);
                mFfCountTv.setText(String.valueOf(content.totalFireAmount));
            }
            if (mFtInfoLayout.getVisibility() == VISIBLE) {
                mFtCountTv.setText(String.valueOf(content.totalTicketAmount));
                mFtiCountTv.setText(String.valueOf(content.totalIncomeTicketAmount));
                // totalFBAmount is formatted through UIUtils as a string rather than with
                // String.valueOf like the ticket counts.
                mFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.totalFBAmount));
            }
        }
    }
}
