/*
 * Shows the gift panel of a live room and sends gifts from it. LoadGiftTask fetches the gift tabs.
 * fillTabGiftList cuts each tab's products into fixed-size pages, one fragment per page, and three
 * ArrayMap caches keep the pager, the tab strip, the indicator dots and the backpack button in
 * step. Tapping a gift sets mLiveGift and mLiveSubGift. Sending checks the balance or the backpack
 * count, takes the cost off the local balance straight away, then posts DonateGiftTask, which puts
 * the cost back on failure. Combo sends use GiftHandler messages to run a progress countdown and a
 * 500 ms button lock. LoadBackpackTask reloads only the backpack tab and then rebuilds the pager.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SimpleGsonRequestWrapper;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.live.content.LiveGiftContent;
import com.jx.android.elephant.live.fragment.BaseGiftFragment;
import com.jx.android.elephant.live.fragment.LiveGiftPageFragment;
import com.jx.android.elephant.live.fragment.LiveGiftSuitPageFragment;
import com.jx.android.elephant.live.manager.RoomGiftsManager;
import com.jx.android.elephant.live.model.GiftTab;
import com.jx.android.elephant.live.model.LiveGift;
import com.jx.android.elephant.live.model.LiveSubGift;
import com.jx.android.elephant.live.view.LiveCritTipView;
import com.jx.android.elephant.ui.PayActivity;
import com.jx.android.elephant.ui.adapter.AbsListAdapter;
import com.jx.android.elephant.ui.extendview.LinearListView;
import com.jx.android.elephant.ui.widget.CircleProgressBar;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.RequestError;

/**
 * 礼物面板
 * 
 */
public class LiveGiftBoardView extends AbsBaseLiveView implements
		View.OnClickListener,LiveMoreGiftView.OnGiftSelectListener {

	/**
	 * Message codes handled by GiftHandler. START_COUNT_DOWN re-posts itself every 50 ms while a
	 * combo is running, and the other codes are one-shot.
	 */
	private static final int START_COUNT_DOWN = 1;		// 开始计时
	private static final int RESTART_COUNT_DOWN = 2;	// 重新开始计时
	private static final int UNLOCK_COMBO_BTN = 3;		// 解锁combo按钮
	private static final int HIDE_CRIT_TIP = 4;			// 隐藏暴击信息

	/**
	 * Number of gifts on each pager page for normal tabs. fillTabGiftList pads every tab up to a
	 * multiple of this.
	 */
	public static final int MAX_GIFT_COUNT_EACH_PAGE = 8;		 // 每页显示的礼物数量
	/**
	 * Matches the page size that fillTabGiftList uses for the "gift_suit" tab.
	 */
	public static final int MAX_GIFT_SUIT_COUNT_EACH_PAGE = 3;		 // 每页显示的礼物数量

	/**
	 * Maps a global pager page index to its tabId, with one entry per page. fillTabGiftList adds
	 * them in page order, so a tab with several pages owns several consecutive keys.
	 */
	private ArrayMap<Integer, String> mIndexTabCache = new ArrayMap<Integer, String>();
	/**
	 * Maps a tabId to the tab's position in typeList, not to a page index. The backpack tab is
	 * appended last, so the positions of the other tabs line up with the tab strip children, which
	 * exclude "pack".
	 */
	private ArrayMap<String, Integer> mTabIndexCache = new ArrayMap<String, Integer>();
	/**
	 * Maps a tabId to that tab's page fragments in pager order. It is used to count the indicator
	 * dots and to find a page's position within its own tab.
	 */
	private ArrayMap<String, ArrayList<BaseGiftFragment>> tabFragmentCache = new ArrayMap<String, ArrayList<BaseGiftFragment>>();

	private TabTitleAdapter mPagerTabAdapter;
	private TextView mGiftTitleTv;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mGiftFragmentAdapter;
	private HorizontalScrollView mTabScrollView;
	private LinearListView mPagerTabListView;
	private LinearLayout mIndicatorLayout;
	private RelativeLayout mGiftBoardViewLayout;
	private LinearLayout mRechargeLayout;
	private TextView mBalanceDiamondTv;// 余额
	private TextView mMoreGiftTv;
	private TextView mDonateDiamondBtn;//  赠送
	private RelativeLayout mComboLayout;
	private CircleProgressBar mProgressBar;
	private TextView mComTv;
	private LiveCritTipView mCritTipView;
	private TextView mBackPackBtn;
	private RelativeLayout mRefreshLayout;
	private TextView mRefreshBtn;
	private LiveGiftContent mLiveGiftContent;
	private ProgressBar mRefreshProBar;
	private LiveGift mLiveGift; 		// 礼物信息
	private LiveSubGift mLiveSubGift;	// 需要赠送的礼物信息
	private List<BaseGiftFragment> mGiftFragments;
	private UserInfo mUserInfo;
	/**
	 * Weak handler that drives the combo countdown, the combo unlock and hiding the crit tip.
	 */
	private GiftHandler mHandler;
	/**
	 * True when the selected gift comes from the backpack. It is set by the fragment click
	 * listener and by updateSelectTab, and it decides whether a send costs tickets.
	 */
	private boolean mIsBackpackGift;
	/**
	 * Backpack tab kept apart from the server typeList. fillTabGiftList appends it to typeList on
	 * every rebuild.
	 */
	private GiftTab mBackpackTab; // 背包
	/**
	 * Pending scroll for the tab strip. Only one is kept, and any earlier pending one is removed
	 * before a new one is posted.
	 */
	private Runnable mTabSelector;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Tab requested by showView. LoadGiftTask also applies it after the first load, because
	 * showView can run before the data arrives.
	 */
	private String mTabType;

	/**
	 * Combo hit counter. It is incremented on each accepted combo send, passed as comboTime, and
	 * reset to 0 by showCombo(false).
	 */
	private int mComboCount; // 连击数
	/**
	 * Set on each combo send and cleared by UNLOCK_COMBO_BTN 500 ms later, so faster taps are
	 * dropped.
	 */
	private boolean mLockComboBtn; // 连击按钮锁
	/**
	 * Combo session id, a millisecond timestamp set when donateGift starts a combo. Zero means no
	 * session is active. It is sent with every donation and with the combo end event.
	 */
	private long mSeq;

	private LiveMoreGiftView mMoreGiftView;// 礼物数量选择

	/**
	 * All three constructors do the same setup. mAvLiveActivity is read straight after super(...),
	 * so the superclass constructor must already have set it.
	 */
	public LiveGiftBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_gift_board_view, this);

		mGiftTitleTv = (TextView)findViewById(R.id.tv_live_gift_title);
		mViewPager = (ViewPager)findViewById(R.id.v_gift_view_pager);
		// The pager adapter works on the activity's support FragmentManager, not on a child
		// manager.
		mGiftFragmentAdapter = new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager());
		mTabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_recom_tab);
		mPagerTabListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
		mPagerTabListView.setFooterEnabled(false);
		mPagerTabAdapter = new TabTitleAdapter(getContext());
		mIndicatorLayout = (LinearLayout) findViewById(R.id.llayout_indicator);

		mGiftBoardViewLayout = (RelativeLayout)findViewById(R.id.rlayout_gift_board_view);
		mRechargeLayout = (LinearLayout)findViewById(R.id.llayout_recharge_ticket);
		mBalanceDiamondTv = (TextView)findViewById(R.id.tv_fire_ticket_balance);
		mDonateDiamondBtn = (TextView)findViewById(R.id.tv_donate_gift);
		mMoreGiftTv = (TextView)findViewById(R.id.tv_more_gift);

		mComboLayout = (RelativeLayout)findViewById(R.id.rlayout_combo);
		mProgressBar = (CircleProgressBar)findViewById(R.id.cir_progress_bar);
		mComTv = (TextView)findViewById(R.id.tv_combo);
		mBackPackBtn = (TextView)findViewById(R.id.tv_my_backpack);
		mRefreshLayout = (RelativeLayout)findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView)findViewById(R.id.tv_load_status_do);
		mRefreshProBar = (ProgressBar)findViewById(R.id.pb_gift_loading);

		findViewById(R.id.llayout_gift_view).setOnClickListener(this);
		mGiftBoardViewLayout.setOnClickListener(this);
		mRechargeLayout.setOnClickListener(this);
		mDonateDiamondBtn.setOnClickListener(this);
		mComboLayout.setOnClickListener(this);
		mMoreGiftTv.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mBackPackBtn.setOnClickListener(this);

		// The user object is captured once, and its ticketCount is then edited locally as gifts
		// are sent, refunded or confirmed by the server.
		mUserInfo = Session.getInstance().getCurUserInfo();
		mHandler = new GiftHandler(this);

		mMoreGiftTv.setVisibility(View.VISIBLE);
	}

	@TargetApi(11)
	public LiveGiftBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_live_gift_board_view, this);

		mGiftTitleTv = (TextView)findViewById(R.id.tv_live_gift_title);
		mViewPager = (ViewPager)findViewById(R.id.v_gift_view_pager);
		mGiftFragmentAdapter = new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager());
		mTabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_recom_tab);
		mPagerTabListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
		mPagerTabListView.setFooterEnabled(false);
		mPagerTabAdapter = new TabTitleAdapter(getContext());
		mIndicatorLayout = (LinearLayout) findViewById(R.id.llayout_indicator);

		mGiftBoardViewLayout = (RelativeLayout)findViewById(R.id.rlayout_gift_board_view);
		mRechargeLayout = (LinearLayout)findViewById(R.id.llayout_recharge_ticket);
		mBalanceDiamondTv = (TextView)findViewById(R.id.tv_fire_ticket_balance);
		mDonateDiamondBtn = (TextView)findViewById(R.id.tv_donate_gift);
		mMoreGiftTv = (TextView)findViewById(R.id.tv_more_gift);

		mComboLayout = (RelativeLayout)findViewById(R.id.rlayout_combo);
		mProgressBar = (CircleProgressBar)findViewById(R.id.cir_progress_bar);
		mComTv = (TextView)findViewById(R.id.tv_combo);
		mBackPackBtn = (TextView)findViewById(R.id.tv_my_backpack);
		mRefreshLayout = (RelativeLayout)findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView)findViewById(R.id.tv_load_status_do);
		mRefreshProBar = (ProgressBar)findViewById(R.id.pb_gift_loading);

		findViewById(R.id.llayout_gift_view).setOnClickListener(this);
		mGiftBoardViewLayout.setOnClickListener(this);
		mRechargeLayout.setOnClickListener(this);
		mDonateDiamondBtn.setOnClickListener(this);
		mComboLayout.setOnClickListener(this);
		mMoreGiftTv.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mBackPackBtn.setOnClickListener(this);

		mUserInfo = Session.getInstance().getCurUserInfo();
		mHandler = new GiftHandler(this);

		mMoreGiftTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same setup as the other constructors, and it also records refer in the inherited mRefer
	 * field.
	 */
	public LiveGiftBoardView(Context context, String refer) {
		super(context);
		inflate(getContext(), R.layout.include_live_gift_board_view, this);

		mGiftTitleTv = (TextView)findViewById(R.id.tv_live_gift_title);
		mViewPager = (ViewPager)findViewById(R.id.v_gift_view_pager);
		mGiftFragmentAdapter = new FragmentPagerAdapter(mAvLiveActivity.getSupportFragmentManager());
		mTabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_recom_tab);
		mPagerTabListView = (LinearListView) findViewById(R.id.live_gift_pager_title);
		mPagerTabListView.setFooterEnabled(false);
		mPagerTabAdapter = new TabTitleAdapter(getContext());
		mIndicatorLayout = (LinearLayout) findViewById(R.id.llayout_indicator);

		mGiftBoardViewLayout = (RelativeLayout)findViewById(R.id.rlayout_gift_board_view);
		mRechargeLayout = (LinearLayout)findViewById(R.id.llayout_recharge_ticket);
		mBalanceDiamondTv = (TextView)findViewById(R.id.tv_fire_ticket_balance);
		mDonateDiamondBtn = (TextView)findViewById(R.id.tv_donate_gift);
		mMoreGiftTv = (TextView)findViewById(R.id.tv_more_gift);

		mComboLayout = (RelativeLayout)findViewById(R.id.rlayout_combo);
		mProgressBar = (CircleProgressBar)findViewById(R.id.cir_progress_bar);
		mComTv = (TextView)findViewById(R.id.tv_combo);
		mBackPackBtn = (TextView)findViewById(R.id.tv_my_backpack);
		mRefreshLayout = (RelativeLayout)findViewById(R.id.rlayout_refresh);
		mRefreshBtn = (TextView)findViewById(R.id.tv_load_status_do);
		mRefreshProBar = (ProgressBar)findViewById(R.id.pb_gift_loading);

		findViewById(R.id.llayout_gift_view).setOnClickListener(this);
		mGiftBoardViewLayout.setOnClickListener(this);
		mRechargeLayout.setOnClickListener(this);
		mDonateDiamondBtn.setOnClickListener(this);
		mComboLayout.setOnClickListener(this);
		mMoreGiftTv.setOnClickListener(this);
		mRefreshLayout.setOnClickListener(this);
		mBackPackBtn.setOnClickListener(this);

		mUserInfo = Session.getInstance().getCurUserInfo();
		mHandler = new GiftHandler(this);

		mMoreGiftTv.setVisibility(View.VISIBLE);
		mRefer = refer;
	}

	/**
	 * 收缩combo
	 */
	private void countDown(){
		// Each tick adds 1 to the progress and re-posts itself 50 ms later, so 20 ticks take one
		// second.
		int progress = mProgressBar.getProgress() + 1;
		mProgressBar.setProgress(progress);

		// The label changes once per 20 ticks, that is once per second. At progress 60 it shows 5
		// - 60/20 = 2.
		if(progress % 20 == 0){
			mComTv.setText(String.format(getResources().getString(R.string.live_combo_remain_count), 5 -progress/20));
		}
		
		// When the bar reaches its maximum the chain stops and comboEnd closes the combo button.
		if(progress < mProgressBar.getMaxProgress()){
			mHandler.sendEmptyMessageDelayed(START_COUNT_DOWN, 50);
		}else{
			//收缩完毕
			comboEnd();
		}
	}

	/**
	 * 重新开始倒计时
	 */
	private void resetCountDown(){
		// Called through RESTART_COUNT_DOWN on each combo send, so every hit restarts the shrink
		// from zero.
		mProgressBar.setProgress(0);
		mComTv.setText(R.string.live_combo_reset_count);
	}
	
	/**
	 * Returns the fragment at the pager position only when it belongs to the "pack" tab, otherwise
	 * null. position must be inside mGiftFragments, because List.get throws past the end.
	 */
	private BaseGiftFragment getBackpackFragment(int position){
		BaseGiftFragment fragment = null;
		if(!CommonUtil.isEmpty(mGiftFragments)){
			fragment = mGiftFragments.get(position);
			if(fragment == null || !StringUtil.isNotNull(fragment.getTabId()) || !"pack".equals(fragment.getTabId())){
				fragment = null;
			}
		}
		return fragment;
	}

	@Override
	public void showView(){
		// "default" leaves the pager on its current page.
		showView("default");
	}

	public void showView(String type) {
		this.mTabType = type;
		mGiftBoardViewLayout.setVisibility(View.VISIBLE);
		// Jumps to the first page of the requested tab only when the tabs are already loaded.
		// Otherwise LoadGiftTask applies mTabType after loading. An unknown tab lands on page 0.
		if(mLiveGiftContent != null && !CommonUtil.isEmpty(mLiveGiftContent.typeList) && !"default".equals(type)){
			int tabIndex = getTabIndexByTabId(type);
			mViewPager.setCurrentItem(tabIndex, false);
		}
		super.showView();
	}

	@Override
	public void hideView() {
		// canRemoved hides the board as a side effect. The whole view is only removed when no
		// combo button is showing, so a running combo stays on screen.
		if(canRemoved()){
			showCombo(false);
			super.hideView();
		}
	}
	
	/**
	 * Runs when the countdown ends. The view is removed only if the board was closed while the
	 * combo ran.
	 */
	public void comboEnd(){
		showCombo(false);
		if(mGiftBoardViewLayout.getVisibility() != View.VISIBLE){
			super.hideView();
		}
	}

	@Override
	public boolean canRemoved() {
		// Always hides the board, then reports whether the view may go, which is only when the
		// combo button is gone.
		if(mGiftBoardViewLayout.getVisibility() == View.VISIBLE){
			mGiftBoardViewLayout.setVisibility(View.GONE);
		}
		return mComboLayout.getVisibility() != View.VISIBLE;
	}

	public boolean isGiftBoarShowing() {
		return mGiftBoardViewLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 是否能返回. 添加是否可以返回时 - 关闭礼物面板
	 */
	@Override
	public boolean canBack() {
		// When the board is open, a back press closes it and returns true unless a combo button is
		// still visible. When the board is closed, the superclass decides.
		boolean canBack = false;
		if(mGiftBoardViewLayout.getVisibility() == View.VISIBLE){
			mGiftBoardViewLayout.setVisibility(View.GONE);
			if(mComboLayout.getVisibility() == View.VISIBLE){
				canBack = false;
			}else{
				canBack = true;
			}
		}else{
			canBack = super.canBack();
		}
		return canBack;
	}

	/**
	 * Drops all tab caches and strip views. The caches stay empty until fillTabGiftList runs
	 * again.
	 */
	public void clearCache() {
		if(mIndexTabCache != null){
			mIndexTabCache.clear();
		}
		if(mTabIndexCache != null){
			mTabIndexCache.clear();
		}
		if(tabFragmentCache != null){
			tabFragmentCache.clear();
		}
		if(mTabScrollView != null){
			mTabScrollView.removeAllViews();
		}
		if (mPagerTabListView != null) {
			mPagerTabListView.removeAllViews();
		}
	}


	public void loadData() {
		// On a backpack page only the backpack is reloaded, with a loading state shown in that
		// page. Anywhere else the full gift list is fetched again.
		BaseGiftFragment fragment = getBackpackFragment(mViewPager.getCurrentItem());
		if(fragment != null){
			fragment.showLoading();
			new LoadBackpackTask(this,null).start(LiveGiftContent.class);
		}else{
			new LoadGiftTask(this).start(LiveGiftContent.class);
		}
	}
	
	public void updateTicketCount(){
		// Writes the locally tracked balance. That value can run ahead of the server while a send
		// is still in flight.
		mBalanceDiamondTv.setText(String.format(getResources().getString(R.string.gift_balance), mUserInfo.ticketCount));
	}

	@Override
	public void onClick(View v) {
		if(v == mRefreshLayout){
			loadData();
		}else if(v == mGiftBoardViewLayout){
			hideView();
		}else if(v == mRechargeLayout){
			PayActivity.invoke(mAvLiveActivity);
		}else if(v == mDonateDiamondBtn){ // 赠送礼物按钮
			donateGift();
		}else if(v == mComboLayout){
			comboGift();
		}else if(v == mMoreGiftTv){
			// The count picker needs a selected gift, because its sub-gift options come from
			// mLiveGift.
			if(mLiveGift == null){
				UIUtils.INSTANCE.showShortMessage(this, R.string.live_select_gift);
			}else{
				if (mMoreGiftView == null) {
					mMoreGiftView = new LiveMoreGiftView(mAvLiveActivity);
					mMoreGiftView.setOnSelectGiftListener(this);
				}
				mMoreGiftView.showSubGiftList(mLiveGift);
			}
		}else if(v == mBackPackBtn){
			// When the backpack is already selected, a tap does nothing. Otherwise it jumps to the
			// first backpack page, and onPageSelected does the rest.
			if(!mBackPackBtn.isSelected()){
				int position = getTabIndexByTabId("pack");
				mViewPager.setCurrentItem(position, false);
			}
		}else if(v.getId() == R.id.llayout_gift_view){
			// 点击面板内容区域不关闭面板
		}
	}
	
	/**
	 * Returns true only when a gift and a count are chosen and they can be paid for. For example,
	 * owning 3 backpack gifts and picking 10 shows the "too few" message. A normal gift with
	 * ticket 10 and count 66 costs 660, and against a balance of 500 the recharge prompt opens. It
	 * always returns false while the activity is finishing.
	 */
	private boolean checkGiftValid(){
		boolean checkSuccess = false;
		if(!mAvLiveActivity.isFinishing()){
			if(mLiveGift == null || mLiveSubGift == null){
				UIUtils.INSTANCE.showShortMessage(this, R.string.live_select_gift);
			}else if(mIsBackpackGift){
				if(mLiveSubGift.num > mLiveGift.num){
					UIUtils.INSTANCE.showShortMessage(this, R.string.live_backpack_gift_less);
				}else{
					checkSuccess = true;
				}
			}else if(mLiveGift.ticket * mLiveSubGift.num > mUserInfo.ticketCount){
				rechargeTicket(3);
			}else{
				checkSuccess = true;
			}
		}
		return checkSuccess;
	}

	/**
	 * 送礼物
	 */
	private void donateGift() {
		// A new combo session starts here with a fresh timestamp seq. Later combo-button taps go
		// through comboGift and reuse the same seq.
		if(checkGiftValid()){
			if(mLiveSubGift.isCombo()){
				mSeq = System.currentTimeMillis();
			}
			startDonateGift(mLiveSubGift.isCombo());
		}

	}
	
	/**
	 * 连击
	 */
	private void comboGift(){
		// Continues the current combo without changing mSeq, so every hit in a session shares one
		// seq.
		if(checkGiftValid()){
			startDonateGift(mLiveSubGift.isCombo());
		}
	}
	
	private String getLiveLsid(){
		// Returns an empty lsid when the activity has no live object.
		return mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
	}
	
	/**
	 * Hiding sends the combo end event when a session is active, then clears the counter and seq
	 * and unlocks the button at once. mLiveGift must still be non-null while mSeq is non-zero.
	 * updateSubGift calls this before replacing the gift, so the event names the gift that was
	 * combo-sent.
	 */
	public void showCombo(boolean isShow){
		if(isShow){
			mComboLayout.setVisibility(View.VISIBLE);
		}else{
			if(mSeq != 0){
				sendComTimeEndEvent(mSeq, mLiveGift.giftId);
			}
			mComboLayout.setVisibility(View.GONE);
			mComboCount = 0;
			mSeq = 0;
			
			mHandler.sendEmptyMessage(UNLOCK_COMBO_BTN);
		}
	}
	
	private void startDonateGift(boolean isCombo){
		// Nothing is sent while the activity reports the user as forbidden.
		if(!mAvLiveActivity.isForbidden(true)){
			int comboCount = 0;
			if(isCombo){
				// A combo tap within 500 ms of the last accepted one returns early, so nothing is
				// charged or sent.
				if(!mLockComboBtn){
					comboCount = ++mComboCount;
					mLockComboBtn = true;
					// RESTART resets the bar to 0 first. Then any pending tick is removed and one
					// new tick chain is started, so repeated hits never run two chains at once.
					mHandler.sendEmptyMessage(RESTART_COUNT_DOWN);
					mHandler.removeMessages(START_COUNT_DOWN);
					mHandler.sendEmptyMessage(START_COUNT_DOWN);
					mHandler.sendEmptyMessageDelayed(UNLOCK_COMBO_BTN, 500);
					
					// The board closes so that only the combo button stays on screen.
					mGiftBoardViewLayout.setVisibility(View.GONE);
				}else{
					return;
				}
			}
			// 后台逻辑：背包里的礼物不用再扣除费用
			int ticketCost = 0;
			// The cost is taken off the local balance before the request. For example, ticket 10 ×
			// count 10 takes 100 off. DonateGiftTask adds ticketCost back if the send fails.
			// Backpack gifts cost 0.
			if(!mIsBackpackGift){
				ticketCost = mLiveGift.ticket * mLiveSubGift.num;
				mUserInfo.ticketCount -= ticketCost;
				// 本地钻石数提前做减少处理
				updateTicketCount();
			}

			new DonateGiftTask(this).post(mLiveGift, mLiveSubGift, ticketCost, comboCount,mIsBackpackGift);
			
			// For a non-combo send this is showCombo(false), which also ends any combo session
			// that was still open.
			showCombo(isCombo);
		}
	}
	
	/**
	 * Fire-and-forget GET to END_GIFT_COMBO that reports the end of a combo session. The gift id
	 * goes in "type", and the response is not used.
	 */
	private void sendComTimeEndEvent(long seq, final String type){
		new SimpleGsonRequestWrapper<ResultInfoContent>(){
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("lsid", getLiveLsid());
				pb.append("type", type);
				pb.append("seq", seq);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().END_GIFT_COMBO);
			}
		}.start(ResultInfoContent.class);
	}
	
	/**
	 * Runs on every page change. It finds the tab of page ip by scanning the page-to-tab map. ip
	 * must be a page recorded there, because a missing tab would make mTabIndexCache.get return
	 * null for the int parameter.
	 */
	private void updateSelectTab(int ip){
		String tabId = "";
		for(Map.Entry<Integer, String> entry : mIndexTabCache.entrySet()){
			if(entry.getKey() == ip){
				tabId = entry.getValue();
				break;
			}
		}
		mMoreGiftTv.setVisibility(View.VISIBLE);
		// The first arrival on a backpack page shows loading and reloads the backpack 500 ms
		// later. Arrivals while the button is already selected do not reload.
		if("pack".equals(tabId)){
			mIsBackpackGift = true;
			if(!mBackPackBtn.isSelected()){
				BaseGiftFragment fragment = getBackpackFragment(mViewPager.getCurrentItem());
				if(fragment != null){
					fragment.showLoading();
				}
				postDelayed(() ->
				new LoadBackpackTask(this,null).start(LiveGiftContent.class),500);
			}
			mBackPackBtn.setSelected(true);
		}else{
			
			mBackPackBtn.setSelected(false);
		}
		setCurrentTab(mTabIndexCache.get(tabId));
		fillPoint(tabId);
		// Turns the global page index into a position within its tab. For example, tab A owns
		// pages 0–1 and tab B owns pages 2–4. For ip = 3, B's list gives indexOf = 1, so B's
		// second dot is enabled.
		ArrayList<BaseGiftFragment> list = tabFragmentCache.get(tabId);
		int newPointPosition = list.indexOf(mGiftFragments.get(ip));
		updateIndicator(newPointPosition);
	}
	
	/**
	 * Marks only the strip child at index as selected. A negative index clears every child and
	 * skips the scroll.
	 */
	private void setCurrentTab(int index) {
        for (int i = 0; i < mPagerTabListView.getChildCount(); i++) {
            View child = mPagerTabListView.getChildAt(i);
            if (i == index) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
        if (index >= 0) {
            animateToTab(index);
        }
    }
	
	private void animateToTab(int pos) {
        // Does nothing when the strip has no child at pos.
        final View tabView = mPagerTabListView.getChildAt(pos);
        if (tabView != null) {
            if (mTabSelector != null) {
                removeCallbacks(mTabSelector);
            }
            mTabSelector = () -> {
			// Centres the tab in this view's width. With tab left 600, tab width 120 and view
			// width 1080, it scrolls to 600 - (1080 - 120)/2 = 120. The scroll is posted so that
			// it reads laid-out sizes.
			int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
			mTabScrollView.smoothScrollTo(scrollPos, 0);
			mTabSelector = null;
            };
            post(mTabSelector);
        }
    }
	
	private void fillPoint(String tabId) {
		// Rebuilds the dots for one tab, one dot per page. A tab with a single page gets no dots
		// at all.
		mIndicatorLayout.removeAllViews();
		List<BaseGiftFragment> fragments =  tabFragmentCache.get(tabId);
		if(fragments.size() > 1){
			for(int i = 0; i < fragments.size(); i++){
				addPoint();
			}
		}
	}
	
	/**
	 * Placeholder used to pad a tab's last page to a full page. Its maxNum is 0.
	 */
	public LiveGift getEmptyLiveGift(){
		LiveGift liveGift = new LiveGift();
		liveGift.giftId = "empty_gift";
		liveGift.maxNum = 0;
		return liveGift;
	}
	
	/**
	 * Tab strip titles in typeList order, without the backpack, which is reached through its own
	 * button.
	 */
	private List<GiftTab> getTabTitle(){
		List<GiftTab> fragments = new ArrayList<GiftTab>();
		for(GiftTab tab : mLiveGiftContent.typeList){
			if(!"pack".equals(tab.tabId)){
				fragments.add(tab);
			}
		}
		return fragments;
	}

	public void addPoint() {
		ImageView imageView = new ImageView(mAvLiveActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, so the gaps are 8 px, not 8 dp.
		params.setMargins(8, 0, 8, 0);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.bg_cicle_indicator);
		mIndicatorLayout.addView(imageView);
	}
	
	public void updateIndicator(int position){
		// Enables only the dot at position and disables all the others. A negative position, such
		// as a failed indexOf, leaves the dots unchanged.
		if(position >= 0){
			int count = mIndicatorLayout.getChildCount();
			for(int i = 0; i< count; i++){
				View view = mIndicatorLayout.getChildAt(i);
				if(i == position){
					view.setEnabled(true);
				}else{
					view.setEnabled(false);
				}
			}
		}
	}

	public void updateSubGift(LiveGift liveGift) {
		// Ends any combo of the previous gift before the selection changes.
		showCombo(false);

		mLiveGift = liveGift;
		
		if(mLiveGift == null){
			mLiveSubGift = null;
			updateGiftNum(0,false);
		}else{
			// Keeps the count shown now when the new gift offers the same count. For example, "10"
			// shown with options 1, 10 and 66 keeps 10. Otherwise it falls back to
			// getMaxLiveSubGift(), and the count button is enabled only when that count is above
			// 1.
			LiveSubGift subGift = getSameNumSubGiftByCurrentNum(liveGift);
			if(subGift == null){
				mLiveSubGift = mLiveGift.getMaxLiveSubGift();
				updateGiftNum(mLiveSubGift.num,mLiveSubGift.num <=1 ? false : true);
			}else{
				mLiveSubGift = subGift;
				updateGiftNum(mLiveSubGift.num,true);
			}
		}
	}
	
	private void updateGiftNum(int num,boolean enabled){
		// A count of 0 or less shows a blank label. getSameNumSubGiftByCurrentNum reads a blank
		// label as 1.
		if(num <= 0){
			mMoreGiftTv.setText("");
		}else{
			mMoreGiftTv.setText(String.valueOf(num));
		}
		mMoreGiftTv.setEnabled(enabled);
	}
	
	private LiveSubGift getSameNumSubGiftByCurrentNum(LiveGift liveGift){
		
		if(liveGift != null && !CommonUtil.isEmpty(liveGift.gifts)){
			// The current count is read back from the label text, which updateGiftNum sets in this
			// file.
			String numStr = mMoreGiftTv.getText().toString();
			int num = StringUtil.isNull(numStr) ? 1 : Integer.valueOf(numStr);
			for(LiveSubGift subGift : liveGift.gifts){
				if(subGift.num == num){
					return subGift;
				}
			}
		}
		return null;
	}

	@Override
	public void onGiftSelected(LiveSubGift liveSubGift) {
		this.mLiveSubGift = liveSubGift;
		updateGiftNum(mLiveSubGift.num,true);
	}

	/**
	 * State pager adapter over mGiftFragments. It reports 0 pages until the first load builds the
	 * list.
	 */
	public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

		private FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mGiftFragments.get(position);
		}

		@Override
		public int getCount() {
			return mGiftFragments == null ? 0 : mGiftFragments.size();
		}
	}

	/**
	 * Returns the first page key found for tabId. It returns 0 when the tab is unknown, so callers
	 * fall back to the first page.
	 */
	private int getTabIndexByTabId(String tabId) {
		for (Map.Entry<Integer,String> entry: mIndexTabCache.entrySet()) {
			String curTabId = entry.getValue();
			if (curTabId != null && curTabId.equals(tabId)) {
				return entry.getKey();
			}
		}
		return 0;
	}

	private void showRefresh(boolean showLoading) {
		// true shows the spinner, and false shows the retry control. A tap on the layout calls
		// loadData.
		mRefreshLayout.setVisibility(View.VISIBLE);
		if (showLoading) {
			mRefreshBtn.setVisibility(View.GONE);
			mRefreshProBar.setVisibility(View.VISIBLE);
		} else {
			mRefreshBtn.setVisibility(View.VISIBLE);
			mRefreshProBar.setVisibility(View.GONE);
		}
	}

	private void updateTicketAndGiftTitle(double remainTicket,String tips){
		// The server's remaining balance replaces the local estimate, with the fraction cut off
		// when converting to long. An empty tips value brings back the default title.
		mUserInfo.ticketCount = (long) remainTicket;
		updateTicketCount();
		if(!StringUtil.isNull(tips)){
			mGiftTitleTv.setText(tips);
		}else{
			mGiftTitleTv.setText(R.string.gift_panel_title);
		}
	}

	private void initViewPagerViews(int ip) {
		// Rebuilds every fragment and cache, then attaches the adapter again so the pager shows
		// the new list.
		mGiftFragments = fillTabGiftList();
		mViewPager.setAdapter(mGiftFragmentAdapter);
		mGiftFragmentAdapter.notifyDataSetChanged();
		mPagerTabAdapter.setList(getTabTitle());
		mPagerTabListView.setAdapter(mPagerTabAdapter);

		// The dots are first built for the first tab in typeList, and the indicator and strip are
		// set from ip.
		String tabId = mLiveGiftContent.typeList.get(0).tabId;
		fillPoint(tabId);
		updateIndicator(ip);
		setCurrentTab(ip);
		mViewPager.setCurrentItem(ip,false);

		// The listener is added only on the first build and is kept across rebuilds, so
		// updateSelectTab runs once for each page change.
		if(mPageChangeListener == null){
			mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int ip) {
					updateSelectTab(ip);
				}
			};
			mViewPager.addOnPageChangeListener(mPageChangeListener);
		}
	}

	 private List<BaseGiftFragment> fillTabGiftList() {
		// Returns null when no content is loaded or typeList is empty.
		List<BaseGiftFragment> fragments = null;
		if(mLiveGiftContent != null){
			if(mBackpackTab != null){
				// Appends the backpack tab on every call. LoadBackpackTask removes the old
				// backpack tab before rebuilding, so it does not appear twice.
				mLiveGiftContent.typeList.add(mBackpackTab);
			}
			if(!CommonUtil.isEmpty(mLiveGiftContent.typeList)){
				mIndexTabCache.clear();
				tabFragmentCache.clear();
				mTabIndexCache.clear();
				fragments = new ArrayList<BaseGiftFragment>();
				for(int k = 0; k < mLiveGiftContent.typeList.size(); k++){
					GiftTab tab = mLiveGiftContent.typeList.get(k);
					mTabIndexCache.put(tab.tabId, k);
					// A tab with a null productList gets no pages and no page-index entries, but
					// it still gets an entry in mTabIndexCache.
					if(tab.productList != null){
						int count = "gift_suit".equals(tab.tabId) ? 3 : MAX_GIFT_COUNT_EACH_PAGE;
						// For example, 13 gifts with page size 8 give mod 5, so 3 placeholders are
						// added to reach 16 gifts, which is 2 pages. An empty list gives mod 0 but
						// still gets one full page of 8 placeholders. The padding changes the
						// tab's list itself, so a later rebuild finds a full multiple and adds
						// nothing.
						int mod = tab.productList.size() % count;

						// 不足一页时用空礼物补齐
						if(mod != 0 || CommonUtil.isEmpty(tab.productList)){
							mod = count - mod;
							for(int i = 0; i < mod; i++){
								tab.productList.add(getEmptyLiveGift());
							}
						}
						for(int i = 0; i < tab.productList.size() / count; i++){
							// Page keys carry on across tabs. The current map size is the next
							// global page index.
							mIndexTabCache.put(mIndexTabCache.size(), tab.tabId);
						}
						ArrayList<BaseGiftFragment> tabFragements = new ArrayList<BaseGiftFragment>();
						mod = tab.productList.size() / count;
						for(int i = 0; i < mod; i++){
							ArrayList<LiveGift> list = new ArrayList<LiveGift>();
							// Each page gets its own copy of its slice of the tab's products.
							list.addAll(tab.productList.subList(i*count, (i+1)*count));
                            BaseGiftFragment fragment = "gift_suit".equals(tab.tabId) ?
                                    LiveGiftSuitPageFragment.getInstance(list, tab.tabId)
                                    : LiveGiftPageFragment.getInstance(list, tab.tabId);
							// Only one gift can be highlighted across all pages. mGiftFragments is
							// read when the click happens, so it is the latest rebuilt list.
							fragment.setOnGiftClickListener((f, gift, isBackpackGift) ->{
                                mIsBackpackGift = isBackpackGift;
								for(BaseGiftFragment fragment1 : mGiftFragments){
									if(fragment1 != f){
										fragment1.clearSelectGift();
									}
								}
								updateSubGift(gift);
							});
							fragment.setOnRefreshBackpackListener(()-> 	new LoadBackpackTask(this,null).start(LiveGiftContent.class));
							fragments.add(fragment);
							tabFragements.add(fragment);
						}
						tabFragmentCache.put(tab.tabId, tabFragements);
					}
				}
			}
		}
		return fragments;
	}

	private void refreshBackpackData(){
		refreshBackpackData(mIsBackpackGift, mLiveGift, mLiveSubGift);
	}

	/**
	 * Takes the sent count off the local backpack stock. For example, owning 5 and sending 5
	 * leaves 0. The pager then jumps to the backpack, reloads it with the used-up gift listed for
	 * removal, and clears the selection. Otherwise the backpack pages update the gift in place.
	 */
	private void refreshBackpackData(boolean isBackpackGift, LiveGift liveGift, LiveSubGift subGift){
		if(isBackpackGift && liveGift != null && subGift != null){

			liveGift.num -= subGift.num;

			if(liveGift.num <= 0){
				int index = getTabIndexByTabId("pack");
				mViewPager.setCurrentItem(index,false);
				new LoadBackpackTask(this,liveGift).start(LiveGiftContent.class);
				updateSubGift(null);

			}else{
				for(BaseGiftFragment fragment : mGiftFragments){
					if("pack".equals(fragment.getTabId())){
						fragment.updateBackpackGift(liveGift);
					}
				}
			}

		}
	}

	/**
	 * Ignores messages once the view has been collected or the activity is finishing, so queued
	 * countdown ticks cannot touch a dead UI.
	 */
	private static class GiftHandler extends WeakHandler<LiveGiftBoardView> {

		private GiftHandler(LiveGiftBoardView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveGiftBoardView view = getOwner();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			switch (msg.what) {
			case START_COUNT_DOWN:
				view.countDown();
				break;
			case RESTART_COUNT_DOWN:
				view.resetCountDown();
				break;
			case UNLOCK_COMBO_BTN:
				view.mLockComboBtn = false;
				break;
			case HIDE_CRIT_TIP:
				view.hideCritTipView();
				break;
			}
		}
	}
	
	/**
	 * Fetches the full gift list for the current live. It holds the view only weakly, so an
	 * unfinished request does not keep the view alive.
	 */
	private static class LoadGiftTask extends GsonRequestWrapper<LiveGiftContent>{
		private WeakReference<LiveGiftBoardView> mWeak;
		
		private LoadGiftTask(LiveGiftBoardView view){
			this.mWeak = new WeakReference<LiveGiftBoardView>(view);
		}
		
		@Override
		protected String generalUrl() {
			// An empty URL is returned when the view is gone or the activity is finishing.
			String url = "";
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return url;
			}
			ParamBuilder pb = new ParamBuilder();
			pb.append("lsid", view.getLiveLsid());
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_GIFT_LIST);
		}

		@Override
		protected void onPreExecute() {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			// Hides the pager and shows the spinner until a result or an error arrives.
			view.mViewPager.setVisibility(View.INVISIBLE);
			view.showRefresh(true);
		}
		
		@Override
		protected void onAuthFailure(int errorCode) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			view.showRefresh(false);
			// A 403 logs the user out, in addition to showing the retry control.
			if (errorCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}

		@Override
		protected void onError(int errorCode, RequestError error) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			view.showRefresh(false);
		}

		@Override
		protected void onSuccess(LiveGiftContent result) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}

			// An empty or missing tab list is treated like an error and leaves the retry control
			// showing.
			if (result == null || CommonUtil.isEmpty(result.typeList)) {
				view.showRefresh(false);
				return;
			}

			view.mLiveGiftContent = result;
			// The backpack is kept apart from typeList and gets a non-null list, so
			// fillTabGiftList can pad it.
			if(result.pack != null){
				view.mBackpackTab = result.pack;
				if(view.mBackpackTab.productList == null){
					view.mBackpackTab.productList = new ArrayList<>();
				}
			}
			view.mRefreshLayout.setVisibility(View.GONE);
			view.mViewPager.setVisibility(View.VISIBLE);
			view.updateTicketAndGiftTitle(result.remainTicket, result.tips);

			// Pages are built only on the first successful load. Later loads replace the content,
			// balance and title but keep the existing fragments.
			if(CommonUtil.isEmpty(view.mGiftFragments)){
				view.initViewPagerViews(0);
				if(StringUtil.isNotNull(view.mTabType) && !"default".equals(view.mTabType)){
					int index = view.getTabIndexByTabId(view.mTabType);
					view.mViewPager.setCurrentItem(index,false);
				}
			}

			view.updateBackpackTip(result.isPackNew);
		}

	}

	/**
	 * Posts one donation. The gift, count and cost are copied in at send time, so the callbacks
	 * refer to the gift that was sent even if the selection changes later.
	 */
	private static class DonateGiftTask extends GsonRequestWrapper<LiveGiftContent>{
		private WeakReference<LiveGiftBoardView> mWeak;
		private LiveGift mLiveGift; 		// 礼物信息
		private LiveSubGift mLiveSubGift;	// 需要赠送的礼物信息
		/**
		 * mTicketCount is the amount taken off locally, which is 0 for backpack gifts, and it is
		 * refunded on failure. comboTime is the combo hit number, which is 0 for single sends.
		 */
		private int mTicketCount, comboTime;// comboTime>0: 赠送中
		private boolean isBackpackGift;

		private DonateGiftTask(LiveGiftBoardView view){
			this.mWeak = new WeakReference<LiveGiftBoardView>(view);
		}

		public void post(LiveGift liveGift, LiveSubGift subGift,int ticketCount, int comboTime,boolean isBackpackGift) {
			this.mLiveGift = liveGift;
			this.mLiveSubGift = subGift;
			this.mTicketCount = ticketCount;
			this.comboTime = comboTime;
			this.isBackpackGift = isBackpackGift;
			// Fills the snapshot before start, because getPostParams reads these fields.
			this.start(1, LiveGiftContent.class);
		}
		
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().DONATE_GIFT;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			LiveGiftBoardView view = mWeak.get();
			final ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().DONATE_GIFT);
			if(view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()){
				return params;
			}
			
			// seq is read from the view when the parameters are built, not copied at post time.
			params.put("lsid", view.getLiveLsid());
			params.put("giftId", mLiveGift.giftId);
			params.put("num", String.valueOf(mLiveSubGift.num));
			params.put("comboTime", String.valueOf(comboTime));

			params.put("seq", String.valueOf(view.mSeq));
			// "pack" marks a backpack send. Normal sends carry an empty consumeType.
			params.put("consumeType", isBackpackGift ? "pack" : "");

			if(StringUtil.isNotNull(mLiveGift.tabId)){
				params.put("tabId", mLiveGift.tabId);
			}
			return params;
		}

		@Override
		protected int getTimeOutMs() {
			// Timeout is 20000 ms.
			return 20000;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			// Auth failure refunds the local cost and shows the failure text. A 403 also logs the
			// user out.
			String message = view.getResources().getString(R.string.live_donate_gift_fail);
			view.ticketCountCallback(mTicketCount,message);
			if (errorCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}
		@Override
		protected void onError(int errorCode, RequestError error) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			String message = view.getResources().getString(R.string.live_donate_gift_fail);
			view.ticketCountCallback(mTicketCount, message);
		}
		@Override
		protected void onSuccess(LiveGiftContent result) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			
			// A null result or success == false refunds the local cost. The server's msg is shown
			// when there is one.
			if(result == null || !result.success){
				String message = result == null ? view.getResources().getString(R.string.live_donate_gift_fail) : result.msg;
				view.ticketCountCallback(mTicketCount, message);
			} else {
				// On success the balance is synced to the server and the backpack stock is
				// reduced. The animation goes either to the activity's combo view or to the SVGA
				// queue, chosen by isLeftInGift().
				view.updateTicketAndGiftTitle(result.remainTicket, result.tips);
				view.refreshBackpackData(isBackpackGift, mLiveGift, mLiveSubGift);
				// 动画播放
				if (result.imMsg != null) {
					if(result.imMsg.isLeftInGift()){
						view.mAvLiveActivity.showComboView(result.imMsg);
					}else{
						RoomGiftsManager.getInstance().addSvgaGift2Queue(result.imMsg);
					}
				}

				// 暴击信息显示
				if (StringUtil.isNotNull(result.msg)) {
					view.showCritTipView(result.criticalStrike, result.msg);
				}
			}
		}

	}
	
	/**
	 * 暴击信息显示
	 * @param content
	 */
	private void showCritTipView(String criticalStrike,String content) {
		// 暴击信息显示
		mHandler.removeMessages(HIDE_CRIT_TIP);
		// Each new tip removes the pending hide and schedules a new one, so the latest tip stays
		// for the full 1500 ms.
		mHandler.sendEmptyMessageDelayed(HIDE_CRIT_TIP, 1500);

		if (mCritTipView == null) {
			mCritTipView = new LiveCritTipView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// The tip view is created once and placed at 60% of the screen height. On a 1920 px
			// screen the margin is 1152 px.
			params.topMargin = (int) (ScreenUtil.getScreenHeight(getContext()) * 0.6);
			mCritTipView.setLayoutParams(params);
		}
		// The activity attaches the tip the first time. After that it is only made visible again.
		if (mCritTipView.getParent() == null) {
			mAvLiveActivity.showCritTipView(mCritTipView);
		}else {
			mCritTipView.setVisibility(View.VISIBLE);
		}

		if (StringUtil.isNotNull(criticalStrike)) {
			mCritTipView.setCrit(criticalStrike, content);
		} else {
			//结果的提示（如：送出n个价值为m的礼物）
			mCritTipView.setNormalTip(content);
		}
	}
	
	private void hideCritTipView(){
		if (mCritTipView != null) {
			mCritTipView.setVisibility(View.GONE);
		}
	}

	private void ticketCountCallback(int ticketCount, String message) {
		// Adds back the amount taken off in startDonateGift and shows the reason.
		mUserInfo.ticketCount += ticketCount; // 增加钻石数
		updateTicketCount();
		UIUtils.INSTANCE.showShortMessage(getContext(), message);
	}

	public void updateBackpackTip(boolean isShow){
		// The backpack badge stays hidden while the backpack is selected. Otherwise isShow
		// controls it.
		if(mBackPackBtn.isSelected()){
			findViewById(R.id.v_backpack_tip).setVisibility(View.GONE);
		}else{
			findViewById(R.id.v_backpack_tip).setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private void setBackpackEmptyTip(){

		// Shows the empty state on every backpack page.
		for(BaseGiftFragment fragment : mGiftFragments){
			if("pack".equals(fragment.getTabId())){
				fragment.setEmptyView();
			}
		}
	}

	/**
	 * Reloads only the backpack by sending packOnly=true. delLiveGift is a gift that has run out
	 * locally, and it is removed from the fresh list.
	 */
	private static class LoadBackpackTask extends GsonRequestWrapper<LiveGiftContent>{
		private WeakReference<LiveGiftBoardView> mWeak;
		private LiveGift delLiveGift;

		private LoadBackpackTask(LiveGiftBoardView view,LiveGift liveGift){
			this.mWeak = new WeakReference<LiveGiftBoardView>(view);
			delLiveGift = liveGift;
		}

		@Override
		protected String generalUrl() {
			String url = "";
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return url;
			}
			ParamBuilder pb = new ParamBuilder();
			pb.append("lsid", view.getLiveLsid());
			// The same endpoint as LoadGiftTask, with only the backpack requested.
			pb.append("packOnly", "true");
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_GIFT_LIST);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			view.updateBackpackTip(false);
			view.setBackpackEmptyTip();
			if (errorCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}

		@Override
		protected void onError(int errorCode, RequestError error) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}
			view.updateBackpackTip(false);
			view.setBackpackEmptyTip();

		}

		@Override
		protected void onSuccess(LiveGiftContent result) {
			LiveGiftBoardView view = mWeak.get();
			if(view == null || view.mAvLiveActivity.isFinishing()){
				return;
			}

			// An empty or missing backpack shows the empty state and does not rebuild the pager.
			if(result == null || result.pack == null || CommonUtil.isEmpty(result.pack.productList)){
				view.updateBackpackTip(false);
				view.setBackpackEmptyTip();
				return;
			}else{
				// The old backpack tab is removed first, because fillTabGiftList appends
				// mBackpackTab again.
				view.mLiveGiftContent.typeList.remove(view.mBackpackTab);
				if(result.pack != null){
					view.mBackpackTab = result.pack;
					if(delLiveGift!=null){
						Iterator<LiveGift> iterator =view.mBackpackTab.productList.iterator();
						while(iterator.hasNext()){
							LiveGift liveGift = iterator.next();
							// Removes every entry with the used-up gift's id.
							if (delLiveGift.giftId.equals(liveGift.giftId)){
								iterator.remove();
							}
						}
					}
				}

				view.mRefreshLayout.setVisibility(View.GONE);
				view.updateBackpackTip(false);
				// Rebuilds all pages and stays on the current page index.
				view.initViewPagerViews(view.mViewPager.getCurrentItem());
			}
		}

	}


	/**
	 * Tab strip adapter fed from getTabTitle, so it never has a backpack entry.
	 */
	public class TabTitleAdapter extends AbsListAdapter<GiftTab>{

		private TabTitleAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.include_gift_tab_title_view, null);
			}

			TextView titleTv = (TextView)convertView.findViewById(R.id.tv_pager_tab);
			final GiftTab tab = getList().get(position);
			titleTv.setText(tab.tabName);

			// A tap jumps to the tab's first page. When the backpack was selected, the backpack
			// page's selection is cleared, the button is unselected and updateSelectTab is called
			// directly. The pager then changes page.
			titleTv.setOnClickListener(v->{
				int index = getTabIndexByTabId(tab.tabId);
				if(mBackPackBtn.isSelected()){
					BaseGiftFragment fragment = getBackpackFragment(mViewPager.getCurrentItem());
					if(fragment != null){
						mBackPackBtn.setSelected(false);
						fragment.clearSelectGift();
					}
					updateSelectTab(index);

				}
				mViewPager.setCurrentItem(index,false);
			});
			return convertView;
		}
	}
}
