/*
 * Keeps a 0–100 bar in step with the smoothing level stored in preferences. Each drag step is
 * applied at once through mBeautyActivity, but only while it reports that beauty is needed. The
 * preference is written once per drag, when the finger lifts, and only if the value changed.
 */
package com.jx.android.elephant.live.view;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.Constants;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 美颜调节面板：拖动调节美颜等级(0~100，按十分之一换算)，点击面板外关闭
 */
public class LiveSwitchBeautyView extends AbsBaseLiveView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //美颜类型：磨皮
    private static final int BEAUTY_TYPE_SMOOTH = 3;

    private SeekBar mBeautySb;

    /**
     * Bar value last loaded or saved; a drag that ends where it began writes nothing.
     */
    private int mLastBeauty;

    public LiveSwitchBeautyView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_switch_beauty_view, this);
        mBeautySb = (SeekBar) findViewById(R.id.sb_beauty_level);
        mBeautySb.setMax(100);
        mLastBeauty = getSavedBeauty();
        mBeautySb.setProgress(mLastBeauty);
        mBeautySb.setOnSeekBarChangeListener(this);
        findViewById(R.id.v_beauty_outside).setOnClickListener(this);
    }

    private int getSavedBeauty() {
        try {
            // A missing preference uses "7.4", giving Math.round(7.4 × 10) = 74; an unparsable one
            // reaches the catch and gets the same 74.
            return Math.round(Float.parseFloat(PrefsUtil.getCommonStringPrefs(Constants.FLAG_LIVE_BEAUTY_LEVEL, "7.4")) * 10);
        } catch (Exception e) {
            LogUtil.e(e);
            return 74;
        }
    }

    @Override
    public void onClick(View view) {
        hideView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mBeautyActivity.isNeedBeauty()) {
            mBeautyActivity.switchBeauty(BEAUTY_TYPE_SMOOTH, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress != mLastBeauty) {
            mLastBeauty = progress;
            // Stored back as a decimal tenth, e.g. bar value 55 is saved as "5.5".
            PrefsUtil.saveCommonStringPrefs(Constants.FLAG_LIVE_BEAUTY_LEVEL, String.valueOf(progress / 10.0f));
        }
    }
}
