/*
 * Manages the gift board and the anchor card in the live room of one AvLiveActivity. The gift
 * board is created on demand by the methods that show or load it. The refresh, combo, cache and
 * showing calls do nothing until it exists. The anchor card is created on first show and updated
 * only while it is attached.
 */
package com.jx.android.elephant.live.helper;

import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.LiveGiftBoardView;
import com.jx.android.elephant.live.view.LiveAnchorView;
import com.jx.android.elephant.live.view.LiveGiftInputNumView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveGiftHelper {

	private AvLiveActivity mAvLiveActivity;
	
	private LiveGiftBoardView mGiftBoardView;
	
	private LiveAnchorView mLiveAnchorView;
	
	private LiveGiftInputNumView mGiftInputNumView;
	
	public LiveGiftHelper(AvLiveActivity avLiveActivity){
		this.mAvLiveActivity = avLiveActivity;
	}
	
	private void initLiveGiftView(){
		// The activity's refer value is read once, when the board is first built.
		mGiftBoardView = new LiveGiftBoardView(mAvLiveActivity,mAvLiveActivity.getRefer());
	}
	
	public void showGiftBoardView(String localId){
		if(mGiftBoardView == null){
			initLiveGiftView();
		}
		// Each show reloads the gift list and refreshes the ticket count.
		mGiftBoardView.showView(localId);
		mGiftBoardView.loadData();
		updateTicketCount();
	}
	
	public void loadGiftData(){
		if(mGiftBoardView == null){
			initLiveGiftView();
		}
		mGiftBoardView.loadData();
	}
	
	public void showGiftInputNumView(LiveGift mGift){
		if(mGiftInputNumView == null){
			mGiftInputNumView = new LiveGiftInputNumView(mAvLiveActivity);
		}
		mGiftInputNumView.showGiftInputNumView(mGift);
	}

	public void showGiftBoardViewWithNum(LiveGift liveGift, int num) {
	}

	public void updateTicketCount(){
		if(mGiftBoardView != null){
			mGiftBoardView.updateTicketCount();
		}
	}
	
	public void updateBackpackTip(){
		if(mGiftBoardView != null){
			mGiftBoardView.updateBackpackTip(true);
		}
	}
	
	public void onExitLiveRoom(){
		if(mAvLiveActivity != null && mGiftBoardView != null){
			mGiftBoardView.showCombo(false);
		}
	}
	
	public boolean isGiftBoarShowing(){
		return mGiftBoardView != null ? mGiftBoardView.isGiftBoarShowing() : false;
	}
	
	public void clearCache(){
		if(mGiftBoardView != null){
			mGiftBoardView.clearCache();
		}
	}
	
	public void showLiveAnchorView(String anchorId){
		// No card is shown for an empty id or for the logged-in user's own id. The current live is
		// passed along with the id.
		if(!StringUtil.isNull(anchorId) && !Session.getInstance().isCurrentUser(anchorId)){
			if(mLiveAnchorView == null){
				mLiveAnchorView = new LiveAnchorView(mAvLiveActivity);
			}
			mLiveAnchorView.showView(anchorId,mAvLiveActivity.getLive());
		}
	}
	
	public void updateAnchorStatus(Anchor anchor){
		// A null parent means the card is not attached, so focus updates are skipped.
		if(mLiveAnchorView != null && mLiveAnchorView.getParent() != null){
			mLiveAnchorView.updateAnchorFocus(anchor);
		}
	}
	
	public void hideAnchorView(){
		if(mLiveAnchorView != null){
			mLiveAnchorView.hideView();
		}
	}
}
