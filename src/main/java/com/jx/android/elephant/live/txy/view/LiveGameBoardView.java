/*
 * Displays and drives the board for a jackpot game inside a live room. It fetches the current
 * round and shows its join count, progress bar, progress text and status-dependent buttons, and it
 * posts join requests. Round data comes in through LoadGameInfoTask (via fillData), updateSameGame
 * and updateNewGame. Each stores the round in the inherited mZuanzuanLe and then calls
 * updateGameStatus, which reads that field and the bar's current progress. Joins go through
 * joinGame and JoinGameTask, which share the inherited isSubmit flag to refuse a second join while
 * one is pending. Both request tasks hold the view through a WeakReference and drop results once
 * it is gone or its activity is finishing.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.live.content.GameContent;
import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.jx.android.elephant.ui.extendview.CommonWebView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

public class LiveGameBoardView extends AbsLiveGameView implements View.OnClickListener {

    public LiveGameBoardView(Context context) {
        super(context);
        initView();
    }

    public LiveGameBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveGameBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view and caches its children. The board itself is also a click
     * target, so a tap that misses both buttons reaches onClick with v == this and hides the
     * board.
     */
    private void initView() {
        inflate(getContext(), R.layout.include_live_game_board_view, this);

        mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);

        mProgressTV = (TextView) findViewById(R.id.tv_progress);
        mProgressDividerView = findViewById(R.id.view_progress_divider);
        mGameCountDownTv = (TextView) findViewById(R.id.tv_game_count_down);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress);

        mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
        mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);

        mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);

        setOnClickListener(this);
        mJoinOneBtn.setOnClickListener(this);
        mJoinAllBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            hideView();
        } else if (v == mJoinOneBtn) {
            joinGame(true);
        } else if (v == mJoinAllBtn) {
            joinGame(false);
            // Only the join-all button is logged. The event label carries the round's
            // lotteryAmount, or -1 when no round has loaded yet.
            Analytics.getInstance().event("btncli","type:join_"+(mZuanzuanLe == null?-1:mZuanzuanLe.lotteryAmount));
        }
    }

    /**
     * Checks run in a fixed order, and each failure shows a toast and returns: no network, no
     * round loaded, round in drawing status 1, join limit reached, then no tickets, which calls
     * the inherited rechargeTicket instead.
     */
    private void joinGame(boolean isJoinOne) {
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
            return;
        }
        if (mZuanzuanLe == null) {
            CommonUtil.showToast("未请求到游戏信息，请稍后重试");
            return;
        }
        if (mZuanzuanLe.status == 1) {
            CommonUtil.showToast("开奖中,请稍后");
            return;
        }
        if (mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes) {
            CommonUtil.showToast("本场投入XQ已达上限，请下局再来");
            return;
        }
        //用户是否有足够的XQ参与
        UserInfo mUserInfo = mAvLiveActivity.getUserInfo();
        // A count of zero or below goes to recharge rather than the join path. Below, join-all
        // needs tickets for the whole dynamicJoinTimes: 5 required against 3 held is refused,
        // while a single join needs only one ticket.
        if (mUserInfo.ticketCount <= 0) {
            rechargeTicket(3);
            return;
        }
        //计算参与XQ数量
        int joinAmounts;
        if (isJoinOne) {
            joinAmounts = 1;
        } else {
            joinAmounts = mZuanzuanLe.dynamicJoinTimes;
            if (joinAmounts > mUserInfo.ticketCount) {
                CommonUtil.showToast("剩余XQ不足，请单次参与哦~");
                return;
            }
        }
        // isSubmit is raised before the request starts and is cleared by each JoinGameTask
        // callback while the view is alive. Repeated taps during a pending request therefore get
        // the submitting toast instead of a second post.
        if (!isSubmit) {
            isSubmit = true;
            new JoinGameTask(this).post(joinAmounts);
        } else {
            CommonUtil.showToast("正在提交，请稍后");
        }
    }

    /**
     * Posts one join for the current round. It keeps only a weak reference to the board, so a
     * pending request does not keep the view or its activity alive.
     */
    private static class JoinGameTask extends GsonRequestWrapper<GameContent> {

        private WeakReference<LiveGameBoardView> mWeak;

        private int amount;

        private JoinGameTask(LiveGameBoardView owner) {
            mWeak = new WeakReference<>(owner);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().ZUANZUANLE_JOIN;
        }

        /**
         * amount is stored before start because getPostParams reads it when the request builds its
         * body.
         */
        public void post(int amount) {
            this.amount = amount;
            // 1 = POST
            start(1, GameContent.class);
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {

            ArrayMap<String, String> paramas = PostParams.getPostParams(WaquAPI.getInstance().ZUANZUANLE_JOIN);
            LiveGameBoardView owner = mWeak.get();
            // When the board or activity is gone, only the base parameters from PostParams are
            // sent. gid, lsid and amount are added only while the owner is alive, and lsid is
            // empty when the activity has no live session.
            if (owner == null || owner.mAvLiveActivity == null || owner.mAvLiveActivity.isFinishing()) {
                return paramas;
            }
            paramas.put("gid", String.valueOf(owner.mZuanzuanLe.gid));
            paramas.put("lsid", owner.mAvLiveActivity.getLive() == null ? "" : owner.mAvLiveActivity.getLive().lsid);
            paramas.put("amount", String.valueOf(amount));
            return paramas;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            LiveGameBoardView owner = mWeak.get();
            if (owner == null || owner.mAvLiveActivity == null || owner.mAvLiveActivity.isFinishing()) {
                return;
            }
            // Clearing isSubmit lets the user join again after a failed request. This is skipped
            // when the view is already gone.
            owner.isSubmit = false;
            CommonUtil.showToast("参与游戏失败，请稍后重试");
        }

        @Override
        protected void onError(int errCode, RequestError error) {
            LiveGameBoardView owner = mWeak.get();
            if (owner == null || owner.mAvLiveActivity == null || owner.mAvLiveActivity.isFinishing()) {
                return;
            }
            owner.isSubmit = false;
            CommonUtil.showToast("参与游戏失败，请稍后重试");
        }

        @Override
        protected void onSuccess(GameContent result) {
            LiveGameBoardView owner = mWeak.get();
            if (owner == null || owner.mAvLiveActivity == null || owner.mAvLiveActivity.isFinishing()) {
                return;
            }
            owner.isSubmit = false;
            // On success, the join-user display, the joined count and the session's ticket balance
            // are refreshed from the server's round data. In both branches a non-empty server
            // message replaces the default toast.
            if (result != null && result.success && result.data != null) {
                owner.updateJoinUsers(result.data.status);
                owner.mJoinedCountTv.setText(String.valueOf(result.data.hasJoinTimes));
                owner.updateFtCount(result.data.ftBalance);
                CommonUtil.showToast(StringUtil.isNotNull(result.msg) ? result.msg : "参与游戏成功");
            } else {
                CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "参与游戏失败，请稍后重试" : result.msg);
            }
        }
    }

    /**
     * Writes the balance into the session's current user. The cast truncates toward zero, so a
     * balance of 12.9 becomes 12.
     */
    private void updateFtCount(double ftCount) {
        Session.getInstance().getCurUserInfo().ticketCount = (long) ftCount;
    }

    /**
     * 更新数据
     */
    public void updateSameGame(ZuanzuanLe zuanzuanLe) {
        // Refreshes the same round in place. The joined count is written only for rounds marked
        // from == 6, which LoadGameInfoTask sets. Rounds from other sources leave the count as it
        // was.
        if (zuanzuanLe != null) {
            mZuanzuanLe = zuanzuanLe;
            //更新参与人数
            if (mZuanzuanLe.from == 6) {
                mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
            }
            updateJoinUsers(mZuanzuanLe.status);
            updateGameStatus();
            //更新进度
            if (mZuanzuanLe.lotteryAmount != 0) {
                if (mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()) {
                    // The max is set before the progress. ProgressBar clamps progress to the
                    // current max, so a jackpot above the old max is not cut down.
                    mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
                    mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
                }
            }
        }
    }

    /**
     * Switches to a new round. Unlike updateSameGame, this sets the progress text and bar
     * unconditionally, so they can drop back for the new round. loadData(false) then refetches the
     * full round without opening the board.
     */
    public void updateNewGame(ZuanzuanLe newZuanzuanLe) {
        if (newZuanzuanLe != null) {
            mZuanzuanLe = newZuanzuanLe;
            updateJoinUsers(mZuanzuanLe.status);
            mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
            updateGameStatus();
            //更新进度
            if (mZuanzuanLe.lotteryAmount != 0) {
                mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
                mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
            }
            loadData(false);
        }
    }

    /**
     * 更新游戏状态
     */
    private void updateGameStatus() {
        // Only status 0 (open) and status 1 (drawing) change the views. Any other status leaves
        // the buttons and texts as they were.
        switch (mZuanzuanLe.status) {
            case 0:
                mJoinOneBtn.setText("投入1XQ");
                // The join-all button appears only when one tap would join more than once. With
                // dynamicJoinTimes of 5 it reads 投入5XQ; with 1 it is hidden, since join-one
                // already covers that case.
                if (mZuanzuanLe.dynamicJoinTimes > 1) {
                    mJoinAllBtn.setText(String.format("投入%1$sXQ", mZuanzuanLe.dynamicJoinTimes));
                    mJoinAllBtn.setVisibility(VISIBLE);
                } else {
                    mJoinAllBtn.setVisibility(GONE);
                }
                // The same forward-only rule as the bar applies here, so a late update with a
                // smaller jackpot does not lower the shown text.
                if (mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()) {
                    mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
                }
                mProgressDividerView.setVisibility(GONE);
                mGameCountDownTv.setVisibility(GONE);
                break;
            case 1:
                mJoinOneBtn.setText("开奖中");
                mJoinAllBtn.setVisibility(GONE);
                // While drawing, the progress text shows only the target amount and the countdown
                // area becomes visible.
                mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryAmount));
                mProgressDividerView.setVisibility(VISIBLE);
                mGameCountDownTv.setVisibility(VISIBLE);
                // A new timer starts each time status 1 is processed. The previous one is
                // cancelled first.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // No timer starts when countdownLeft is zero or negative, so the countdown view
                // stays visible with its text unchanged.
                if (mZuanzuanLe.countdownLeft > 0) {
                    mCountDownTimer = new GameCountDownTimer(mZuanzuanLe.countdownLeft,10);
                    mCountDownTimer.start();
                }
                break;
        }
    }


    /**
     * Applies a freshly fetched round. Any running countdown is cancelled first, because
     * updateGameStatus cancels timers only in its status 1 branch; a move from drawing to open
     * would otherwise keep the old timer running. The bar is set without the forward-only check,
     * and the game entrance outside the board is updated last.
     */
    private void fillData(ZuanzuanLe zuanzuanLe) {
        if (zuanzuanLe != null) {
            mZuanzuanLe = zuanzuanLe;
            //更新参与人数
            updateJoinUsers(mZuanzuanLe.status);
            if (mZuanzuanLe.from == 6) {
                mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            //更新游戏状态
            updateGameStatus();
            //更新进度
            if (mZuanzuanLe.lotteryAmount != 0) {
                mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
                mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
            }
            mAvLiveActivity.getLiveGameHelper().updateGameEntrance(mZuanzuanLe);
        }
    }

    @Override
    public void loadData(boolean show) {
        new LoadGameInfoTask(this, show).start(GameContent.class);
    }


    /**
     * Fetches the current round by GET, with the query built from ParamBuilder's default parameter
     * list.
     */
    private static class LoadGameInfoTask extends GsonRequestWrapper<GameContent> {

        private WeakReference<LiveGameBoardView> mWeak;

        private boolean show;

        private LoadGameInfoTask(LiveGameBoardView owner, boolean show) {
            mWeak = new WeakReference<>(owner);
            this.show = show;
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().ZUANZUANLE_STATU);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // The error and auth-failure toasts show even when the board is gone. A 403 also logs
            // the user out of the app.
            CommonUtil.showToast("获取游戏信息失败，请稍后重试");
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errCode, RequestError error) {
            CommonUtil.showToast("获取游戏信息失败，请稍后重试");
        }

        @Override
        protected void onSuccess(GameContent result) {
            LiveGameBoardView owner = mWeak.get();
            if (owner == null || owner.mAvLiveActivity.isFinishing()) {
                return;
            }
            if (result != null && result.success && result.data != null) {
                owner.mOpenRecordWebview.loadWebUrl(result.data.html5Url);
                ZuanzuanLe zuanzuanLe = result.data;
                // from = 6 is set before fillData so that fillData writes the joined count. The
                // record web view is pointed at the round's html5Url before that.
                zuanzuanLe.from = 6;
                zuanzuanLe.type = 3;
                owner.fillData(zuanzuanLe);
                owner.updateFtCount(zuanzuanLe.ftBalance);
                if (show) {
                    owner.showView();
                }
            } else {
                CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "获取游戏信息失败，请稍后重试" : result.msg);
            }
        }
    }
}
