/*
 * Lets a viewer bid diamonds (象素) for a mic seat. setOrdeView seeds the bid box with the seat's
 * minimum, the plus and minus buttons step the bid by one, and submit checks the network, the
 * minimum and mUserInfo.ticketCount. It then deducts the bid locally and starts UserOnMicTask with
 * this view as its OnLineMicListener. Success hides the view; onLineMicFail and grapMicFail call
 * rollBack, which refunds the deduction. isSubmit blocks a second submit while a request is
 * pending. setOrdeView must run before minus or submit, because both read mSeatMember.
 */
package com.jx.android.elephant.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.live.liveinterface.OnLineMicListener;
import com.jx.android.elephant.live.model.OnLineMic;
import com.jx.android.elephant.live.model.SeatMember;
import com.jx.android.elephant.live.txy.task.UserOnMicTask;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * on live seat order view
 *
 */
public class OnMicSeatOrderView extends AbsBaseLiveView implements  View.OnClickListener ,OnLineMicListener{
	/**
	 * Tapping this view only hides the soft keyboard for the bid box.
	 */
	private View mEmptyView;//空viw

	private ImageView mPlusBtn;
	private ImageView mMinusBtn;
	private EditText mCostDiamondEdt;//提交的wadiamond数
	private TextView mMinDiamondTipTv;//最小wadiamond提醒
	private TextView mSubmitBtn;//提交排序

	public OnMicSeatOrderView(Context context) {
		super(context);
		// Inflating into this view lets the findViewById calls below resolve the layout's
		// children.
		inflate(mAvLiveActivity, R.layout.layer_on_line_seat_order, this);
		mEmptyView = findViewById(R.id.v_empty);

		mPlusBtn = (ImageView)findViewById(R.id.iv_plus);
		mMinusBtn = (ImageView)findViewById(R.id.iv_minus);
		mCostDiamondEdt = (EditText)findViewById(R.id.tv_cost_wadiamond_count);
		mMinDiamondTipTv = (TextView)findViewById(R.id.tv_min_diamond_tip);
		mSubmitBtn = (TextView)findViewById(R.id.tv_order_seat);
		mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mEmptyView.setOnClickListener(this);
		// Touching the bid box turns on fitsSystemWindows, and hideView turns it off again;
		// returning false still lets the EditText handle the touch itself.
		mCostDiamondEdt.setOnTouchListener((view,eve) -> {
			setFitsSystemWindows(true);
			return false;
		});
		// submitOrderSeat and rollBack read and change ticketCount on this cached object directly.
		mUserInfo = mAvLiveActivity.getUserInfo();
	}

	/**
	 * Does the same setup as the single-argument constructor, so any change must be made in all
	 * three.
	 */
	public OnMicSeatOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(mAvLiveActivity, R.layout.layer_on_line_seat_order, this);
		mEmptyView = findViewById(R.id.v_empty);
		mPlusBtn = (ImageView)findViewById(R.id.iv_plus);
		mMinusBtn = (ImageView)findViewById(R.id.iv_minus);
		mCostDiamondEdt = (EditText)findViewById(R.id.tv_cost_wadiamond_count);
		mMinDiamondTipTv = (TextView)findViewById(R.id.tv_min_diamond_tip);
		mSubmitBtn = (TextView)findViewById(R.id.tv_order_seat);
		mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mEmptyView.setOnClickListener(this);
		mCostDiamondEdt.setOnTouchListener(( view,eve) -> {
			setFitsSystemWindows(true);
			return false;
		});
		mUserInfo = mAvLiveActivity.getUserInfo();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OnMicSeatOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(mAvLiveActivity, R.layout.layer_on_line_seat_order, this);
		mEmptyView = findViewById(R.id.v_empty);
		mPlusBtn = (ImageView)findViewById(R.id.iv_plus);
		mMinusBtn = (ImageView)findViewById(R.id.iv_minus);
		mCostDiamondEdt = (EditText)findViewById(R.id.tv_cost_wadiamond_count);
		mMinDiamondTipTv = (TextView)findViewById(R.id.tv_min_diamond_tip);
		mSubmitBtn = (TextView)findViewById(R.id.tv_order_seat);
		mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mEmptyView.setOnClickListener(this);
		mCostDiamondEdt.setOnTouchListener((view,eve) -> {
			setFitsSystemWindows(true);
			return false;
		});
		mUserInfo = mAvLiveActivity.getUserInfo();
	}

	private SeatMember mSeatMember;
	private UserInfo mUserInfo;
	/**
	 * A null seat is ignored and the previous seat is kept. Resetting isSubmit clears any pending
	 * state for the new seat. For example, minWadiamond 50 puts "50" in the box with the cursor at
	 * the end and shows 50 in the tip.
	 */
	public void setOrdeView(SeatMember seatMember){
		if (seatMember != null){
			mSeatMember = seatMember;
			isSubmit = false;
			mCostDiamondEdt.setText(String.valueOf(mSeatMember.minWadiamond));
			mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString()
					.trim().length());
			mMinDiamondTipTv.setText(String.format("当前抢位至少出价%1$s象素",mSeatMember.minWadiamond));
		}
	}

	/**
	 * Returns 0 when the text is empty, not a number ("12a") or too large for an int. The text is
	 * not trimmed, so " 5" also gives 0.
	 */
	private int getCurrentWaDiamond(){
		try {
			String costWadiamond = mCostDiamondEdt.getText().toString();
			if (StringUtil.isNotNull(costWadiamond)){
				return Integer.valueOf(costWadiamond);
			}
		}catch (Exception e){
			LogUtil.e(e);
		}
		return 0;
	}

	@Override
	public void hideView() {
		super.hideView();
		// Undoes the fitsSystemWindows flag that the bid box's touch listener set.
		setFitsSystemWindows(false);
	}

	private LinearLayout mContentLayout;
	private boolean isSubmit;
	private int costDiamondCount;
	/**
	 * The checks run in order: pending request, network, minimum, balance. For example, with a
	 * minimum of 50, a balance of 40 and a bid of 50, rechargeTicket(3) is called and nothing is
	 * submitted.
	 */
	private void submitOrderSeat(){
		if (isSubmit){
			CommonUtil.showToast(mAvLiveActivity,"正在提交,请稍等",Toast.LENGTH_SHORT);
			return;
		}
		if (!NetworkUtil.isConnected(mAvLiveActivity)){
			CommonUtil.showToast(mAvLiveActivity,mAvLiveActivity.getString(R.string.no_net_error),Toast.LENGTH_SHORT);
			return;
		}
		costDiamondCount = getCurrentWaDiamond();
		if (costDiamondCount < mSeatMember.minWadiamond){
			CommonUtil.showToast(mAvLiveActivity,"出价必须不能少于" + mSeatMember.minWadiamond + "象素",Toast.LENGTH_SHORT);
			return;
		}
		if (costDiamondCount > mUserInfo.ticketCount){
			rechargeTicket(3);
			return;
		}
		if (isSubmit){
			return;
		}
		isSubmit = true;

		// The bid is deducted before the request returns. costDiamondCount keeps this amount so
		// rollBack can refund exactly what was taken.
		mUserInfo.ticketCount -= costDiamondCount;
		// With no current live, an empty lsid is sent.
		String lsid = mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
		new UserOnMicTask(mAvLiveActivity.getLiveOnMicHelper(),lsid,getCurrentWaDiamond(),
				"onMic",this).doActionOnMic();
	}

	/**
	 * Must run only after a submit, because it adds back whatever costDiamondCount last held.
	 */
	private void rollBack(){
		isSubmit = false;
		//网络请求失败,把象素返回
		if (mUserInfo != null)
			mUserInfo.ticketCount += costDiamondCount;
	}

	/**增加花费象素钻石数*/
	private void addDiamondCost(){
		// There is no upper limit here. An unreadable box counts as 0, so it becomes 1. Clearing
		// the text and then appending leaves the cursor at the end.
		int costDiamond = getCurrentWaDiamond() + 1;
		mCostDiamondEdt.setText("");
		mCostDiamondEdt.append(String.valueOf(costDiamond));
	}
	/**减少花费象素钻石数*/
	private void minusDiamondCost(){
		// With a minimum of 50 and a box showing 50, 49 is below the minimum, so a toast is shown
		// and the box is left unchanged.
		int costDiamond = getCurrentWaDiamond() - 1;
		if (costDiamond < mSeatMember.minWadiamond){
			CommonUtil.showToast(mAvLiveActivity,"不能更低啦",Toast.LENGTH_SHORT);
			return;
		}
		mCostDiamondEdt.setText("");
		mCostDiamondEdt.append(String.valueOf(costDiamond));
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored once the hosting activity is gone or finishing.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing())
			return;
		if (view == mPlusBtn) {
			addDiamondCost();
		} else if (view == mMinusBtn) {
			minusDiamondCost();
		} else if (view == mSubmitBtn) {
			submitOrderSeat();
		} else if (view == mEmptyView) {
			hideInputSoft(true,mCostDiamondEdt);
		}
	}

	@Override
	public void onLineMicSuccess(OnLineMic onLineMic) {
		// The deduction is kept because the bid was accepted; only the pending flag is cleared.
		isSubmit = false;
		if (mAvLiveActivity != null){
			if (mAvLiveActivity.getLiveOnMicHelper() != null && onLineMic != null) {
				mAvLiveActivity.getLiveOnMicHelper().onLineMicSuccess(onLineMic);
			}
		}
		hideView();
		CommonUtil.showToast(mAvLiveActivity,"抢位成功",Toast.LENGTH_SHORT);
	}

	@Override
	public void onLineMicFail(String failMsg) {
		// Refunds the locally deducted bid and shows the server's message, or a default when it is
		// empty.
		rollBack();
		CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(failMsg) ? "抢位失败!请重试" : failMsg,Toast.LENGTH_SHORT);
	}

	/**
	 * This view does not handle the remaining listener callbacks; closeMic and openMic always
	 * return false.
	 */
	@Override
	public void offLineMicSuccess(OnLineMic onLineMic) {

	}

	@Override
	public void offLineMicFail(String failMsg) {

	}

	@Override
	public void grapMicSuccess(OnLineMic onLineMic) {

	}

	@Override
	public void grapMicFail(String failMsg) {
		// Handled the same way as onLineMicFail: refund, then show a message.
		rollBack();
		CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(failMsg) ? "抢位失败!请重试" : failMsg,Toast.LENGTH_SHORT);
	}

	@Override
	public void onLineMicUpdate(OnLineMic onLineMic) {

	}

	@Override
	public boolean closeMic() {
		return false;
	}

	@Override
	public boolean openMic() {
		return false;
	}

	@Override
	public void banMicSuccess(OnLineMic onLineMic) {
	}

	@Override
	public void unBanMicSuccess(OnLineMic onLineMic) {
	}
}
