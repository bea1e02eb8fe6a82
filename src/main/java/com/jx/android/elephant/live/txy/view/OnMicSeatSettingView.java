/*
 * Lets the host set the minimum price viewers must bid for a mic seat. loadSettingData fetches the
 * settings for the live's lsid. Only on a successful response does it store them, fill the box
 * with currentWadiamond and slide the panel in. Plus and minus step the value by the server's
 * changeDiff (10 when that is not positive), keeping it between minWadiamond and 999999999. Submit
 * posts the box text as setMin. isLoadData and isSubmitSetting block duplicate requests and are
 * cleared on every outcome. Plus and minus do nothing until the settings have loaded.
 */
package com.jx.android.elephant.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.SeatSettingContent;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import unnamed.RequestError;

/**
 * 上麦设置view
 *
 */
public class OnMicSeatSettingView extends AbsBaseLiveView implements View.OnClickListener {

	/**
	 * Tapping this view only hides the soft keyboard for the price box.
	 */
	private View mEmptyView;//空view

	private TextView mSubmitTv;
    private EditText mMinWaDiamondET;
    private LinearLayout mContentLayout;
    public ImageView mPlusIv,mMinusIv;
	public OnMicSeatSettingView(Context context) {
		super(context);
		LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_online_seat_setting, this);
		mEmptyView = this.findViewById(R.id.v_empty);
		mSubmitTv = (TextView)this.findViewById(R.id.tv_setting_submit);
		mMinWaDiamondET = (EditText)this.findViewById(R.id.tv_cost_wadiamond_count);
		mContentLayout = (LinearLayout)this.findViewById(R.id.llayout_content);
		mPlusIv = (ImageView)findViewById(R.id.iv_plus);
		mMinusIv = (ImageView)findViewById(R.id.iv_minus);

		mEmptyView.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
		mPlusIv.setOnClickListener(this);
		mMinusIv.setOnClickListener(this);
        // Touching the price box turns on fitsSystemWindows, and hideView turns it off; returning
        // false still lets the EditText handle the touch.
        mMinWaDiamondET.setOnTouchListener((view, motionEvent) -> {
			setFitsSystemWindows(true);
			return false;
		});
	}

	/**
	 * Does the same setup as the single-argument constructor, so any change must be made in all
	 * three.
	 */
	public OnMicSeatSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_online_seat_setting, this);
		mEmptyView = this.findViewById(R.id.v_empty);
		mSubmitTv = (TextView)this.findViewById(R.id.tv_setting_submit);
		mMinWaDiamondET = (EditText)this.findViewById(R.id.tv_cost_wadiamond_count);
		mContentLayout = (LinearLayout)this.findViewById(R.id.llayout_content);
		mPlusIv = (ImageView)findViewById(R.id.iv_plus);
		mMinusIv = (ImageView)findViewById(R.id.iv_minus);

		mEmptyView.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
		mPlusIv.setOnClickListener(this);
		mMinusIv.setOnClickListener(this);
        mMinWaDiamondET.setOnTouchListener((view, motionEvent) -> {
			setFitsSystemWindows(true);
			return false;
		});
	}

	public OnMicSeatSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_online_seat_setting, this);
		mEmptyView = this.findViewById(R.id.v_empty);
		mSubmitTv = (TextView)this.findViewById(R.id.tv_setting_submit);
		mMinWaDiamondET = (EditText)this.findViewById(R.id.tv_cost_wadiamond_count);
		mContentLayout = (LinearLayout)this.findViewById(R.id.llayout_content);
		mPlusIv = (ImageView)findViewById(R.id.iv_plus);
		mMinusIv = (ImageView)findViewById(R.id.iv_minus);

		mEmptyView.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
		mPlusIv.setOnClickListener(this);
		mMinusIv.setOnClickListener(this);
        mMinWaDiamondET.setOnTouchListener((view, motionEvent) -> {
			setFitsSystemWindows(true);
			return false;
		});
	}

	@Override
	public void hideView() {
		// Undoes the fitsSystemWindows flag that the price box's touch listener set.
		setFitsSystemWindows(false);
		super.hideView();
	}

	private SeatSettingContent mSeatSettingContent;
	private boolean isLoadData;
	/**
	 * The panel is shown only from onSuccess, so callers open it through this method. A failed or
	 * unsuccessful response leaves it hidden with no message.
	 */
	public void loadSettingData(){
		if (isLoadData)
			return;
		//网络加载
		new GsonRequestWrapper<SeatSettingContent>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The flag is cleared in every outcome callback, so a later call can retry after a
				// failure.
				isLoadData = true;
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().GET_MIC_SETTING_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String,String> params = PostParams.getPostParams(WaquAPI.getInstance().GET_MIC_SETTING_URL);
				// With no current live, an empty lsid is sent.
				params.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorNo) {
				isLoadData = false;
			}

			@Override
			protected void onError(int errorNo, RequestError error) {
				isLoadData = false;
			}

			@Override
			protected void onSuccess(SeatSettingContent seatSettingContent) {
				isLoadData = false;
				// The response is accepted only when it has both the success flag and a single
				// settings object. Otherwise the panel stays hidden.
				if (seatSettingContent != null && seatSettingContent.success && seatSettingContent.single != null) {
					mSeatSettingContent = seatSettingContent;
					//设置最小出价
					mMinWaDiamondET.setText(String.valueOf(mSeatSettingContent.single.currentWadiamond));
					// Moves the cursor to the end of the price just filled in.
					mMinWaDiamondET.setSelection(mMinWaDiamondET.getText().toString().length());
					showView();
					showViewAnim(mContentLayout,getAnimation(R.anim.slide_in_bottom));
				}
			}
		}.start(1,SeatSettingContent.class);
	}

	private boolean isSubmitSetting;
	/**
	 * For example, with minWadiamond 100 and an input of 80, a toast is shown and nothing is
	 * posted. If the settings have not loaded, the minimum check is skipped.
	 */
	private void submitSettingPrice(){
		if (!NetworkUtil.isConnected(mAvLiveActivity)){
			CommonUtil.showToast(mAvLiveActivity,mAvLiveActivity.getString(R.string.net_error),Toast.LENGTH_SHORT);
			return;
		}
		int minWaDiamond = getInputPrice();
		if (mSeatSettingContent != null && mSeatSettingContent.single != null && minWaDiamond < mSeatSettingContent.single.minWadiamond){
			CommonUtil.showToast(mAvLiveActivity,"最低价不能少于" + mSeatSettingContent.single.minWadiamond + "象素",Toast.LENGTH_SHORT);
			return;
		}
		// This check comes after validation, so validation toasts still appear while a request is
		// pending.
		if (isSubmitSetting){
			return;
		}
		new GsonRequestWrapper<SeatSettingContent>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isSubmitSetting = true;
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().SET_MIC_SETTING_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String,String> params = PostParams.getPostParams(WaquAPI.getInstance().SET_MIC_SETTING_URL);
				params.put("lsid",mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
				// Sends the trimmed text from the box as it is, not the parsed minWaDiamond value.
				params.put("setMin", String.valueOf(mMinWaDiamondET.getText().toString().trim()));
				return params;
			}

			@Override
			protected void onAuthFailure(int errorNo) {
				submitSettingFail("");
			}

			@Override
			protected void onError(int errorNo, RequestError error) {
				submitSettingFail("");
			}

			@Override
			protected void onSuccess(SeatSettingContent seatSettingContent) {
				isSubmitSetting = false;
				if (seatSettingContent != null && seatSettingContent.success){
					CommonUtil.showToast(mAvLiveActivity,"设置成功",Toast.LENGTH_SHORT);
					hideView();
					// The analytics click event is recorded only after a successful save.
					Analytics.getInstance().event("btncli", "type:mp_pri", "refer:"+mAvLiveActivity.getRefer());
				}else {
					// Shows the server's msg when there is one; otherwise submitSettingFail shows
					// the default text.
					submitSettingFail(seatSettingContent == null ? "" : seatSettingContent.msg);
				}
			}
		}.start(1,SeatSettingContent.class);
	}

	/**
	 * Clears the pending flag so the user can submit again, then shows failMsg or a default.
	 */
	private void submitSettingFail(String failMsg){
		isSubmitSetting = false;
		CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(failMsg) ? "设置失败,请稍后重试" : failMsg,Toast.LENGTH_SHORT);
	}

	/**
	 * Returns 0 for empty, non-numeric or out-of-range text; unlike the order view, the text is
	 * trimmed first.
	 */
	private int getInputPrice(){
		int inputPrice = 0;
		try {
			String price = mMinWaDiamondET.getText().toString().trim();
			if (!StringUtil.isNull(price)) {
				inputPrice = Integer.valueOf(mMinWaDiamondET.getText().toString().trim());
			}
		}catch (Exception e){
			LogUtil.e(e);
		}
		return inputPrice;
	}

	private void plusPrice(){
		if (mSeatSettingContent != null && mSeatSettingContent.single != null) {
			// The step falls back to 10 whenever changeDiff is zero or negative.
			int dif = 10;
			if (mSeatSettingContent.single.changeDiff > 0){
				dif = mSeatSettingContent.single.changeDiff;
			}
			int price = getInputPrice();
			// Refuses to go higher at the cap. For example, 999999995 plus 10 is 1000000005, which
			// is clamped to 999999999 below.
			if (price >= 999999999){
				CommonUtil.showToast(mAvLiveActivity,"最低价不能再大了",Toast.LENGTH_SHORT);
				return;
			}
			int addPrice = price + dif;
			mMinWaDiamondET.setText("");
			mMinWaDiamondET.append(String.valueOf(addPrice > 999999999 ? 999999999 : addPrice));
		}
	}

	private void minusPrice(){
		if (mSeatSettingContent != null && mSeatSettingContent.single != null) {
			int dif = 10;
			if (mSeatSettingContent.single.changeDiff > 0){
				dif = mSeatSettingContent.single.changeDiff;
			}
			int price = getInputPrice();
			// For example, with a minimum of 100 and a step of 30, 120 becomes 90, which is
			// clamped to 100; at 100 a toast is shown instead.
			if (price <= mSeatSettingContent.single.minWadiamond){
				CommonUtil.showToast(mAvLiveActivity,"不能更低了",Toast.LENGTH_SHORT);
				return;
			}
			int minusPrice = price - dif;
			mMinWaDiamondET.setText("");
			mMinWaDiamondET.append(String.valueOf(minusPrice < mSeatSettingContent.single.minWadiamond ? mSeatSettingContent.single.minWadiamond : minusPrice));
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches the view's four clickable children; other views do nothing.
		if(view == mEmptyView){
			hideInputSoft(true,mMinWaDiamondET);
		}else if (view == mSubmitTv){
			submitSettingPrice();
		}else if (view == mPlusIv){
			plusPrice();
		}else if (view == mMinusIv){
			minusPrice();
		}
	}
}
