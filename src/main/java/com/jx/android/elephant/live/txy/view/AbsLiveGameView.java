/*
 * Base for game panels in the live room. Showing slides the panel in from the bottom, and hiding
 * slides it out to the bottom. It holds the game widgets and ZuanzuanLe state for subclasses to
 * fill in. It forwards refresh events to an embedded web page through JS callbacks.
 * GameCountDownTimer writes the remaining time as minutes:seconds:hundredths into
 * mGameCountDownTv. When it finishes, it shows zeros and calls loadData(false) so the subclass
 * reloads.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.jx.android.elephant.ui.extendview.CommonWebView;

/**
 * 直播间游戏控件基类
 */
public abstract class AbsLiveGameView extends AbsBaseLiveView {

    protected boolean isSubmit;//是否已提交

    protected ZuanzuanLe mZuanzuanLe;

    protected TextView mGameCountDownTv;//倒计时
    protected TextView mJoinedCountTv;//已参与 人数
    protected Button mJoinAllBtn;
    protected Button mJoinOneBtn;

    protected ProgressBar mProgressBar;
    protected View mProgressDividerView;
    protected TextView mProgressTV;

    protected CommonWebView mOpenRecordWebview;

    protected GameCountDownTimer mCountDownTimer;

    public AbsLiveGameView(Context context) {
        super(context);
    }

    public AbsLiveGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLiveGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * mOpenRecordWebview must be assigned by the subclass before this runs. The callback name that
     * is sent decides which status the page refreshes.
     */
    protected void updateJoinUsers(int type) {//type==1刷新领奖状态，其他刷新参与状态
        if (type==1) {
            mOpenRecordWebview.nativeCallBackJs("refreshAwardStatus");
        } else {
            mOpenRecordWebview.nativeCallBackJs("refreshJoinStatus");
        }
    }

    /**
     * 在直播间拉取对应的数据
     */
    public abstract void loadData(boolean isFirst);


    @Override
    public void hideView() {
        //隐藏动画
        Animation anim = getAnimation(com.jx.android.elephant.R.anim.slide_out_bottom);
        // The slide-out animation is started before super.hideView detaches the view.
        showViewAnim(this, anim);
        super.hideView();
    }

    @Override
    public void showView() {
        //显示动画
        Animation anim = getAnimation(R.anim.slide_in_bottom);
        showViewAnim(this, anim);
        super.showView();
    }

    /**
     * 内部类 :格式化 剩余时间
     */
    final class GameCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        GameCountDownTimer(long millisInFuture, long countDownInterval) {
            // Both callbacks write to mGameCountDownTv, and onFinish calls loadData, so that field
            // must be assigned before the timer is started.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 125437 ms left gives minute 2, second 5 and millis 43 (hundredths of a
            // second), displayed as "02:05:43".
            long minute = millisUntilFinished / 1000 / 60;
            long second = (millisUntilFinished / 1000) % 60;
            long millis = (millisUntilFinished % 1000) / 10;

            // Minutes are capped at "99" to keep two digits, and values below 10 get a leading
            // zero.
            String minStr = minute > 99 ? "99" : minute < 10 ? "0" + minute :
                    String.valueOf(minute);
            String secondStr = second < 10 ? "0" + second : String.valueOf(second);
            String millisStr = millis < 10 ? "0" + millis : String.valueOf(millis);

            mGameCountDownTv.setText(minStr + ":" + secondStr + ":" + millisStr);
        }

        @Override
        public void onFinish() {
            mGameCountDownTv.setText("00:00:00");
            // Reload with isFirst false once the countdown ends.
            loadData(false);
        }
    }
}
