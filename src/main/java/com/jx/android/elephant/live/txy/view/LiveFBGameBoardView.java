/*
 * Shows a live-room jackpot game board and lets the viewer join a round with one unit or with
 * dynamicJoinTimes units. loadData starts LoadWinFBInfoTask, whose success fills the board through
 * fillDataWinFB. Game objects passed to updateSameGame and updateNewGame are drawn through the
 * same updateGameStatus and progress-bar steps. A join click passes several checks and then posts
 * a JoinWinFBTask. The isSubmit flag blocks duplicate posts until the task's callbacks clear it.
 * Both tasks reach the view only through a weak reference and skip their work once it is gone or
 * the activity is finishing.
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
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * The view is its own click listener: a tap on the board itself hides it, and the two buttons join
 * the game.
 */
public class LiveFBGameBoardView extends AbsLiveGameView implements
		View.OnClickListener {

	public LiveFBGameBoardView(Context context) {
		super(context);
		initView();
	}

	public LiveFBGameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveFBGameBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * All three constructors call this after super, so every widget is bound before any update
	 * method touches it.
	 */
	private void initView() {
		inflate(getContext(), R.layout.include_live_fb_game_board_view, this);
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
	public void onClick(View view) {
		if (view == this) {
			hideView();
		} else if (view == mJoinOneBtn) {// 参与1场游戏
			joinGameWinFB(true);
		} else if (view == mJoinAllBtn) {// 用全部火钻参与游戏
			joinGameWinFB(false);
			// Only the join-all button logs this event, tagged with lotteryAmount, or -1 when no
			// game is loaded; for example lotteryAmount 500 gives "type:join_500".
			Analytics.getInstance().event("btncli", "type:join_" + (mZuanzuanLe == null ? -1 : mZuanzuanLe.lotteryAmount));
		}
	}

	private void joinGameWinFB(boolean join1) {
		// The checks run in order, and each failure shows a toast and returns: network, game
		// loaded, drawing (status 1), then join cap; for example hasJoinTimes 10 and maxJoinTimes
		// 10 is rejected.
		if (!NetworkUtil.isConnected(mAvLiveActivity)) {
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
			return;
		} else if (mZuanzuanLe == null) {
			CommonUtil.showToast("未请求到游戏信息，请稍后重试");
			return;
		} else if (mZuanzuanLe.status == 1) {
			CommonUtil.showToast("开奖中,请稍后");
			return;
		} else if (mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes) {
			CommonUtil.showToast("本场投入火钻已达上限，请下局再来");
			return;
		}
		int amount = join1 ? 1 : mZuanzuanLe.dynamicJoinTimes;
		// 防止重复提交
		if (isSubmit) {
			CommonUtil.showToast("正在提交，请稍后");
			return;
		}
		isSubmit = true;
		JoinWinFBTask task = new JoinWinFBTask(LiveFBGameBoardView.this);
		task.post(amount);
	}

	/**
	 * Applies an update for the round already shown: the join count is written only for games
	 * marked from == 6.
	 */
	public void updateSameGame(ZuanzuanLe zz) {
		if (zz == null) {
			return;
		}

		mZuanzuanLe = zz;

		// 参与人数
		if (zz.from == 6) {
			mJoinedCountTv.setText(String.valueOf(zz.hasJoinTimes));
		}
		updateJoinUsers(zz.status);

		// 更新游戏状态
		updateGameStatus();

		// setMax runs before setProgress, so the new jackpot is measured against the new max.
		if (mZuanzuanLe.lotteryAmount != 0  && mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()){
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
		}

	}

	/**
	 * For a new round, the progress text and bar are set without the not-lower check, so a smaller
	 * jackpot replaces the old one. loadData(false) then refetches the full game without showing
	 * the board.
	 */
	public void updateNewGame(ZuanzuanLe zz) {
		if (zz == null) {
			return;
		}
		mZuanzuanLe = zz;
		updateJoinUsers(zz.status);

		mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress),
						mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));

		updateGameStatus();

		if (mZuanzuanLe.lotteryAmount != 0) {
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
		}

		loadData(false);

	}

	/**
	 * 更新游戏状态，游戏中或开奖中
	 */
	private void updateGameStatus() {
		// Only statuses 0 and 1 are handled; any other status leaves the buttons, texts and timer
		// as they were.
		switch (mZuanzuanLe.status) {
			case 0:// 游戏中
				mJoinOneBtn.setText("投入1火钻");
				// The join-all button is shown only when it differs from the single button; for
				// example dynamicJoinTimes 5 gives "投入5火钻", while 1 hides it.
				if (mZuanzuanLe.dynamicJoinTimes > 1) {
					mJoinAllBtn.setText(String.format("投入%1$s火钻", mZuanzuanLe.dynamicJoinTimes));
					mJoinAllBtn.setVisibility(View.VISIBLE);
				} else {
					mJoinAllBtn.setVisibility(View.GONE);
				}
				// This compares against the bar's progress before the callers update the bar, so
				// the text only moves forward within a round.
				if (mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()){
					mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
				}
				mProgressDividerView.setVisibility(View.GONE);
				mGameCountDownTv.setVisibility(View.GONE);
				break;
			case 1:// 开奖中
				mJoinOneBtn.setText("开奖中");
				mJoinAllBtn.setVisibility(View.GONE);
				// While drawing, the progress text shows only the lottery amount, and the divider
				// and countdown become visible.
				mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryAmount));
				mProgressDividerView.setVisibility(View.VISIBLE);
				mGameCountDownTv.setVisibility(View.VISIBLE);
				// Any running timer is cancelled before a new one is started, so only one
				// countdown runs while status is 1.
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				if (mZuanzuanLe.countdownLeft > 0) {
					mCountDownTimer = new GameCountDownTimer(mZuanzuanLe.countdownLeft, 10);
					mCountDownTimer.start();
				}
				break;
		}
	}

	/**
	 * Fills the board from the load task's result.
	 */
	private void fillDataWinFB(ZuanzuanLe zz) {
		if (zz == null) {
			return;
		}
		mZuanzuanLe = zz;
		updateJoinUsers(zz.status);
		if (zz.from == 6) {
			// 参与人数
			mJoinedCountTv.setText(String.valueOf(zz.hasJoinTimes));
		}
		// updateGameStatus cancels the timer only in the status-1 branch, so cancelling here also
		// stops an old countdown when the loaded game is back in status 0.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		// 更新游戏状态
		updateGameStatus();

		if (mZuanzuanLe.lotteryAmount != 0) {
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
		}
		// 更新游戏入口
		mAvLiveActivity.getLiveGameHelper().updateWinFBEntrance(zz);
	}


	@Override
	public void loadData(boolean showView) {
		LoadWinFBInfoTask task = new LoadWinFBInfoTask(LiveFBGameBoardView.this,showView);
		task.start(GameContent.class);
	}

	/***
	 * 点击参与游戏的网络请求
	 */
	private static class JoinWinFBTask
			extends GsonRequestWrapper<GameContent> {
		/**
		 * The weak reference keeps a pending request from holding the view; once it is collected,
		 * the callbacks do nothing.
		 */
		private WeakReference<LiveFBGameBoardView> mWeak;
		/**
		 * post stores the amount before starting the request so getPostParams can read it.
		 */
		private int amount;

		private JoinWinFBTask(LiveFBGameBoardView view) {
			mWeak = new WeakReference<LiveFBGameBoardView>(view);
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().WINFB_JOIN;
		}

		public void post(int amount) {
			this.amount = amount;
			// 1 为 POST 请求
			start(1, GameContent.class);
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = PostParams
					.getPostParams(WaquAPI.getInstance().WINFB_JOIN);
			LiveFBGameBoardView view = mWeak.get();
			// gid, lsid and amount are added only while the view and activity are alive; lsid is
			// an empty string when there is no live object.
			if (view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()) {
				params.put("gid", String.valueOf(view.mZuanzuanLe.gid));
				params.put("lsid", view.mAvLiveActivity.getLive() == null ? "" : view.mAvLiveActivity.getLive().lsid);
				params.put("amount", String.valueOf(amount));
			}
			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			LiveFBGameBoardView view = mWeak.get();
			if (view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()) {
				// Clearing the flag lets the user retry after a failed join.
				view.isSubmit = false;
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}
		}

		@Override
		protected void onError(int statusCode, RequestError error) {
			LiveFBGameBoardView view = mWeak.get();
			if (view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()) {
				view.isSubmit = false;
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}
		}

		@Override
		protected void onSuccess(GameContent result) {
			LiveFBGameBoardView view = mWeak.get();
			if (view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()) {
				view.isSubmit = false;
				// Three outcomes: on success, the join count and ticket balance are updated and
				// the server message or a default is shown. A message containing "余额不足" calls
				// rechargeTicket(4) instead of showing a toast. Anything else shows the server
				// message or a default failure text.
				if (result != null && result.success && result.data != null) {
					view.updateJoinUsers(result.data.status);
					// 更新已参与人数
					view.mJoinedCountTv.setText(String.valueOf(result.data.hasJoinTimes));
					// 更新帆票数量
					view.updateFtCount(result.data.ftBalance);
					CommonUtil.showToast(StringUtil.isNotNull(result.msg) ? result.msg : "参与游戏成功");
				} else if (result != null && result.msg != null && result.msg.contains("余额不足")) {
					view.rechargeTicket(4);
				} else {
					CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "参与游戏失败，请稍后重试" : result.msg);
				}
			}
		}
	}


	/**
	 * The double balance is cast to long, which truncates it; for example 12.9 is stored as 12 in
	 * the session's current user info.
	 */
	private void updateFtCount(double ftCount) {
		// 更新帆票数量
		Session.getInstance().getCurUserInfo().ticketCount = (long) ftCount;
	}

	/**
	 * 加载游戏信息
	 */
	private static class LoadWinFBInfoTask
			extends GsonRequestWrapper<GameContent> {

		private WeakReference<LiveFBGameBoardView> mWeak;
		private boolean showView;


		private LoadWinFBInfoTask(LiveFBGameBoardView view,boolean showView) {
			mWeak = new WeakReference<LiveFBGameBoardView>(view);
			this.showView = showView;
		}

		@Override
		protected String generalUrl() {
			// Builds a GET URL from ParamBuilder's parameter list and the WINFB_STATU endpoint.
			ParamBuilder builder = new ParamBuilder();
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().WINFB_STATU);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// Unlike the other callbacks, this toast runs without checking the view; a 403 code
			// also logs the user out.
			CommonUtil.showToast("获取游戏信息失败，请稍后重试");
			if (errorCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}

		@Override
		protected void onError(int statusCode, RequestError error) {
			CommonUtil.showToast("获取游戏信息失败，请稍后重试");

		}

		@Override
		protected void onSuccess(GameContent result) {
			LiveFBGameBoardView view = mWeak.get();
			// Only isFinishing is checked here, not whether mAvLiveActivity is null as in
			// JoinWinFBTask.
			if (view != null && !view.mAvLiveActivity.isFinishing()) {
				if (result != null && result.success && result.data != null) {
					view.mOpenRecordWebview.loadWebUrl(
							result.data.html5Url);

					ZuanzuanLe zuanzuanle = result.data;
					// Setting from to 6 makes fillDataWinFB and later updateSameGame calls write
					// the join count for this game.
					zuanzuanle.from = 6;
					zuanzuanle.type = 4;
					view.fillDataWinFB(zuanzuanle);
					// The board is shown only after fillDataWinFB, so it appears with the fresh
					// data.
					if (showView) {
						view.showView();
					}
				} else {
					CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "获取游戏信息失败，请稍后重试" : result.msg);
				}
			}
		}
	}

}
