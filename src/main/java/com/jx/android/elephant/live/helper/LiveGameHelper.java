/*
 * Keeps the latest state of two jackpot games and mirrors it on their entrance labels and, while
 * they are shown, on their boards. Each update is compared with the stored state by gid. A larger
 * gid starts a new round. The same gid refreshes the round unless it is already drawing (status
 * 1). A smaller gid is dropped as stale.
 */
package com.jx.android.elephant.live.helper;

import android.widget.TextView;

import com.jx.android.elephant.live.model.ZuanzuanLe;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.LiveFBGameBoardView;
import com.jx.android.elephant.live.txy.view.LiveGameBoardView;
import com.belvilor.android.framework.utils.LogUtil;

public class LiveGameHelper {

	private AvLiveActivity mAvLiveActivity;
	
	private LiveGameBoardView liveGameBoardView;
	
	private LiveFBGameBoardView mLiveFBGameView;
	
	private TextView mZzlTotalAmoundTv;
	
	private TextView mHotDrillCountTv;
	
	private ZuanzuanLe mCurZzL;
	
	private ZuanzuanLe mCurWinFb;
	
	public LiveGameHelper(AvLiveActivity avLiveActivity){
		this.mAvLiveActivity = avLiveActivity;
	}
	
	public void setZzlTotalAmoundTv(TextView mZzlTotalAmoundTv) {
		this.mZzlTotalAmoundTv = mZzlTotalAmoundTv;
	}

	public void setHotDrillCountTv(TextView mHotDrillCountTv) {
		this.mHotDrillCountTv = mHotDrillCountTv;
	}

	public void showGameView(int gameType){
		// Type 3 opens the first game board and type 4 the second; any other type does nothing.
		// Each board is built on first use.
		switch(gameType){
		case 3://钻钻乐
			if(liveGameBoardView == null){
				liveGameBoardView = new LiveGameBoardView(mAvLiveActivity);
			}
			liveGameBoardView.loadData(true);
			break;
		case 4://赢钻
			if(mLiveFBGameView==null){
				mLiveFBGameView = new LiveFBGameBoardView(mAvLiveActivity);
			}
			mLiveFBGameView.loadData(true);
			break;
		}
	}
	
	/**
	 * 更新钻钻乐信息
	 */
	public void updateGameInfo(ZuanzuanLe zzl){
		try{
			if(zzl != null){
				// On the first update the stored state is null, so it is seeded here, and the
				// same-gid branch below then applies to it.
				if(mCurZzL == null){
					updateGameEntrance(zzl);
				}
				// Example: the stored state has gid 7, status 0 and jackpot 100. An update with
				// gid 7 and jackpot 120 refreshes the open board and the label. gid 7 with jackpot
				// 90 refreshes only the label. gid 8 calls updateNewGame, and gid 6 changes
				// nothing.
				if(zzl.gid == mCurZzL.gid){
					if(mCurZzL.status != 1){
						if(zzl.jackpotAmount >= mCurZzL.jackpotAmount){
							if(liveGameBoardView != null && liveGameBoardView.isShown()){
									liveGameBoardView.updateSameGame(zzl);
							}
						}
						updateGameEntrance(zzl);
					}
				}else if(zzl.gid >  mCurZzL.gid){
					if(liveGameBoardView != null && liveGameBoardView.isShown()){
						liveGameBoardView.updateNewGame(zzl);
					}
					updateGameEntrance(zzl);
				}
			}
		}catch(Exception e){
			LogUtil.e(e);
		}
	}
	/**
	 * 更新赢FB信息
	 */
	public void updateWinFBInfo(ZuanzuanLe winFB){
		// Follows the same rules as updateGameInfo, applied to the second game's stored state,
		// board and label.
		try{
			if(winFB != null){
				if(mCurWinFb == null){
					updateWinFBEntrance(winFB);
				}
				if(winFB.gid == mCurWinFb.gid){
					if(mCurWinFb.status != 1){
						if(winFB.jackpotAmount >= mCurWinFb.jackpotAmount){
							if(mLiveFBGameView != null && mLiveFBGameView.isShown()){
									mLiveFBGameView.updateSameGame(winFB);
							}
						}
						updateWinFBEntrance(winFB);
					}
				}else if(winFB.gid >  mCurWinFb.gid){
					if(mLiveFBGameView != null && mLiveFBGameView.isShown()){
						mLiveFBGameView.updateNewGame(winFB);
					}
					updateWinFBEntrance(winFB);
				}
			}
		}catch(Exception e){
			LogUtil.e(e);
		}
	}
	
	
	/**
	 * 更新钻钻乐的入口金额图标
	 */
	public void updateGameEntrance(ZuanzuanLe zzl){
		// The stored state is replaced even while no label is set, so later comparisons use it.
		this.mCurZzL = zzl;
		if(mCurZzL != null && mZzlTotalAmoundTv != null){
			mZzlTotalAmoundTv.setText(String.valueOf(mCurZzL.lotteryAmount));
			// While the round is drawing (status 1), the drawing label overwrites the amount text.
			if(mCurZzL.status == 1){
				mZzlTotalAmoundTv.setText("开奖中");
			}
		}
	}
	
	/**
	 * 更新赢钻入口信息
	 */
	public void updateWinFBEntrance(ZuanzuanLe zzl){
		this.mCurWinFb = zzl;
		if(mCurWinFb != null && mHotDrillCountTv != null){
			mHotDrillCountTv.setText(String.valueOf(mCurWinFb.lotteryAmount));
			if(mCurWinFb.status == 1){
				mHotDrillCountTv.setText("开奖中");
			}
		}
	}
	
}
