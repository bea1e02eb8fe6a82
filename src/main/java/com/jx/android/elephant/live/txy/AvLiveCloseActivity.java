/*
 * Shows the end-of-broadcast summary for one Live taken from the starting Intent: viewer count,
 * elapsed duration, ticket and flame totals and a cover image, plus an optional dialog that shows
 * a reason string. invoke packs the Live and the reason as extras. onCreate reads them through
 * initView before it decides anything, then either finishes at once when no Live arrived or fills
 * the views in initData. Tapping the income text opens LiveIncomeActivity for the live's lsid and
 * closes this screen, and the close icon only closes it.
 */
package com.jx.android.elephant.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class AvLiveCloseActivity extends BaseTitleBarActivity implements View.OnClickListener {

    private TextView mIncomeTv;
    private TextView mLiveViewerCount;
    private TextView mLiveDurationTv;
    private TextView mFireFlameCountTv;
    private TextView mFireTicketCountTv;
    /**
     * Read from the "extra_live" extra in initView; when it is null, onCreate finishes without
     * filling any view.
     */
    private Live live;
    private ImageView mCloseIv;
    private ImageView mLivePortrait;
    /**
     * A non-empty value makes initData show the notice dialog before the summary is filled.
     */
    private String mReason;


    /**
     * Both extras are read back under the same keys in initView, so the keys here and there must
     * stay in step.
     */
    public static void invoke(Context context, Live live, String mReason) {
        Intent intent = new Intent(context, AvLiveCloseActivity.class);
        intent.putExtra("extra_live", live);
        intent.putExtra("reason", mReason);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_close_activity);
        // initView has to run before the null check, because that is where live is read from the
        // Intent.
        initView();
        fullScreenWithText();
        if (live == null) {
            finish();
        } else {
            initData();
        }
    }

    private void initView() {
        live = (Live) getIntent().getSerializableExtra("extra_live");
        mReason = getIntent().getStringExtra("reason");
        mLivePortrait = (ImageView) findViewById(R.id.live_portrait);
        mIncomeTv = (TextView) findViewById(R.id.tv_income_info);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mLiveViewerCount = (TextView) findViewById(R.id.live_viewer_count);
        mLiveDurationTv = (TextView) findViewById(R.id.live_duration);
        mFireFlameCountTv = (TextView) findViewById(R.id.tv_fire_flame_count);
        mFireTicketCountTv = (TextView) findViewById(R.id.tv_fire_ticket_count);

        mCloseIv.setOnClickListener(this);
        mIncomeTv.setOnClickListener(this);
    }

    private void initData() {
        // The dialog appears only when a reason was supplied, and it is created only if the host
        // is not finishing, so no window is attached to an activity that is going away.
        if (StringUtil.isNotNull(mReason)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("禁止通知");
            builder.setMessage(mReason);
            builder.setNegativeButton("关闭", (dialog, which) -> dialog.cancel());
            if (mContext != null && !mContext.isFinishing()) {
                builder.create().show();
            }

        }

        if (live != null) {
            mLiveViewerCount.setText(CommonUtil.getFilterCount(live.peopleAmount));
            // The duration falls back in two steps: endTime minus startTime when that is positive,
            // otherwise the time from startTime to now, otherwise 0. For example, startTime 1000,
            // endTime 0 and now 61000 give 60000 ms to generateTime.
            mLiveDurationTv.setText(StringUtil.generateTime(live.endTime - live.startTime <= 0
                    ? System.currentTimeMillis() - live.startTime <= 0 ? 0 :
                    System.currentTimeMillis() - live.startTime
                    : live.endTime - live.startTime));
            mFireTicketCountTv.setText(CommonUtil.getFilterCount(live.ticketAmount));
            mFireFlameCountTv.setText(CommonUtil.getFilterCount(live.fireAmount));

            // imageUrl takes precedence over thumbnailUrl; with neither set, the portrait keeps
            // whatever the layout gives it.
            if (StringUtil.isNotNull(live.imageUrl)) {
                ImageLoaderUtil.loadImage(live.imageUrl, mLivePortrait);
            } else if (StringUtil.isNotNull(live.thumbnailUrl)) {
                ImageLoaderUtil.loadImage(live.thumbnailUrl, mLivePortrait);
            }
            // The income link shows only when ticketAmount or fireAmount is positive; when both
            // are zero or negative there is nothing to open.
            if (live.ticketAmount <= 0 && live.fireAmount <= 0) {
                mIncomeTv.setVisibility(View.GONE);
            } else {
                mIncomeTv.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

    @Override
    public void onClick(View v) {
        // This screen finishes in both branches; when live is null, an income tap only closes it.
        if (v == mIncomeTv) {
            if (live != null) {
                LiveIncomeActivity.invoke(mContext, live.lsid);
            }
            this.finish();
        } else if (v == mCloseIv) {
            this.finish();
        }

    }
}
