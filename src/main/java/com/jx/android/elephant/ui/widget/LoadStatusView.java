/*
 * Overlay that shows one loading state at a time (loading, empty, network error or data error) and
 * hides itself when loading is complete. setStatus is the single entry point: it records the
 * status and refer, resets every panel through loadCompletion, and then shows only the panel that
 * matches the status. The refer string chooses the wording of the empty message. Taps on the
 * confirm button go to OnLoadErrorListener, and mLoadStatus decides which callback is called.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 加载状态的显示view
 */
public class LoadStatusView extends RelativeLayout implements View.OnClickListener {

	/**加载的状态 0 正在加载 1 请求完成，没数据 2 网络错误 3 加载完成 4 数据错误
	 */
	public class Status {
		public static final int STATUS_LOADING = 0;
		public static final int STATUS_EMPTY = 1;
		public static final int STATUS_NET_ERROR = 2; //网络错误
		public static final int STATUS_COMPLETION = 3;
		public static final int STATUS_DATA_ERROR = 4; //数据错误
	}

	/**正在加载动画对象*/
	private RelativeLayout mLoadingBarRlayout;
	private LinearLayout mLoadStatusTipLayout;//使用下载的状态
	private LinearLayout mDownLoadTitleLayout; //下载title
	/**加载状态对象*/
	private RelativeLayout mLoadStatusRlayout;
	private ImageView mLoadStatusIv;
	private TextView mLoadStatusDesTv;
	private TextView mLoadStatusConfirmTv;//刷新按钮

	/**
	 * Set by each setStatus call and read by showEmptyStatusView to pick the empty-state text;
	 * "psearch", "friends" and "pmsg_dividend" are the recognised values.
	 */
	private String mRefer = "";
	/**加载数据状态*/
	public int mLoadStatus = Status.STATUS_COMPLETION;

	public LoadStatusView(Context context) {
		super(context);
		init(context);
	}

	public LoadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.include_load_status,this);
		mLoadingBarRlayout = (RelativeLayout) findViewById(R.id.rl_loading);
		mDownLoadTitleLayout = (LinearLayout) findViewById(R.id.layout_down_load_title);
		mLoadStatusRlayout = (RelativeLayout) findViewById(R.id.rlayout_load_status);
		mLoadStatusIv = (ImageView) findViewById(R.id.iv_load_status);
		mLoadStatusDesTv = (TextView) findViewById(R.id.tv_load_status_des);
		mLoadStatusConfirmTv = (TextView) findViewById(R.id.tv_load_status_do);
		mLoadStatusTipLayout = (LinearLayout) findViewById(R.id.layout_load_status_tip);

		mLoadStatusRlayout.setOnClickListener(this);
		mLoadStatusConfirmTv.setOnClickListener(this);
		mDownLoadTitleLayout.setOnClickListener(this);
		// Starts hidden: the COMPLETION status makes the whole view GONE until a caller sets
		// another state.
		setStatus(Status.STATUS_COMPLETION, mRefer);
	}

	/**
	 * 设置加载数据状态
	 * @param status
     */
	public void setStatus(int status, String refer) {
		// Stored before any drawing, because onClick later reads mLoadStatus to choose the
		// callback and the empty view reads mRefer.
		mLoadStatus = status;
		mRefer = refer;

		// Resetting first ensures that panels from the previous state, such as the spinner, never
		// stay visible next to the new one.
		loadCompletion();
		setVisibility(View.VISIBLE);
		
		switch (status) {
		case Status.STATUS_LOADING://正在加载
			mLoadStatusRlayout.setVisibility(View.GONE);
			mLoadingBarRlayout.setVisibility(View.VISIBLE);
			break;
			
		case Status.STATUS_EMPTY://空视图
			showEmptyStatusView();
			break;
			
		case Status.STATUS_NET_ERROR://网络错误
			showNetErrorView();
			break;

		case Status.STATUS_COMPLETION://加载完成
			// For COMPLETION the whole view is hidden, even though it was just made visible above.
			setVisibility(View.GONE);
			loadCompletion();
			break;

		case Status.STATUS_DATA_ERROR:
			showDataErrorView();
			break;
		
		// An unknown status leaves the view visible but with every panel hidden after the reset.
		default:
			
			break;
		}
	}

	public int getLoadStatus() {
		return mLoadStatus;
	}

	/**
	 * 显示数据错误
	 */
	private void showDataErrorView(){
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_video_small_default);
		// The refresh text goes to the confirm button, so for a data error the button shows that
		// label and onClick maps it to onError.
		setLoadStatusTv(getContext().getString(R.string.load_data_error), getContext().getString(R.string.go_to_refresh));
		mLoadStatusIv.setVisibility(View.GONE);
		mLoadStatusRlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示网络错误
	 */
	private void showNetErrorView(){
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_no_net);
		// An empty button string hides the confirm button, so a network error shows only the
		// message text.
		setLoadStatusTv(getContext().getString(R.string.load_net_error), "");
		mLoadStatusIv.setVisibility(View.INVISIBLE);
		mLoadStatusRlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示空视图
	 */
	private void showEmptyStatusView(){
		mLoadStatusRlayout.setVisibility(View.VISIBLE);
		mLoadStatusConfirmTv.setVisibility(VISIBLE);
		mDownLoadTitleLayout.setVisibility(View.GONE);
		mLoadStatusIv.setImageResource(R.mipmap.ic_video_small_default);

		// Every branch passes null as the button text, so setLoadStatusTv ends up hiding the
		// confirm button despite the VISIBLE calls made before it.
		if ("psearch".equals(mRefer)) {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_user), null);
		}else if ("friends".equals(mRefer)) {//无邀请好友
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_invite_friend), null);
		}else if("pmsg_dividend".equals(mRefer)){
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_dividend_msg), null);
		}else {
			mLoadStatusConfirmTv.setVisibility(VISIBLE);
			setLoadStatusTv(getContext().getString(R.string.has_no_data), null);
		}

	}

	/**
	 * 设置加载结果文案
	 * @param des
     */
	public void setLoadStatusTv(String des, String doStr){
		// A null description hides the text view instead of showing empty text.
		if (mLoadStatusDesTv != null) {
			if (des == null) {
				mLoadStatusDesTv.setVisibility(GONE);
			} else {
				mLoadStatusDesTv.setText(des);
				mLoadStatusDesTv.setVisibility(VISIBLE);
			}
		}

		if (mLoadStatusConfirmTv != null) {
			// The button appears only when doStr passes StringUtil.isNull; otherwise it is hidden.
			if (StringUtil.isNull(doStr)) {
				mLoadStatusConfirmTv.setVisibility(GONE);
			} else {
				mLoadStatusConfirmTv.setText(doStr);
				mLoadStatusConfirmTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载完成
	 */
	public void loadCompletion(){
		mLoadingBarRlayout.setVisibility(View.GONE);
		mLoadStatusRlayout.setVisibility(View.GONE);
		mLoadStatusTipLayout.setVisibility(View.GONE);
		mDownLoadTitleLayout.setVisibility(View.GONE);
	}

	/**
	 * 取消view的点击事件
	 */
	public void cancleStatusViewOnclick(){
		setBackgroundResource(R.drawable.transparent);
		setOnClickListener(null);
		setClickable(false);
		mLoadStatusRlayout.setBackgroundResource(R.drawable.transparent);
		mLoadStatusRlayout.setOnClickListener(null);
		mLoadStatusRlayout.setClickable(false);
	}

	/**设置加载结果view颜色*/
	public void setStatusBackgroudColor(int color){
		mLoadStatusRlayout.setBackgroundColor(color);
	}

	/**设置背景*/
	public void setLoadingBgResource(int resId){
		mLoadingBarRlayout.setBackgroundResource(resId);
	}


	@Override
	public void onClick(View v) {
		// Only the confirm button triggers callbacks; taps on the status panel or download title
		// are consumed without any action. EMPTY maps to onEmptyError, and both error states map
		// to onError.
		if(mLoadStatusConfirmTv == v && mLoadErrorListener != null){
			if(mLoadStatus == Status.STATUS_EMPTY){
				mLoadErrorListener.onEmptyError();
			} else if(mLoadStatus == Status.STATUS_DATA_ERROR || mLoadStatus == Status.STATUS_NET_ERROR){
				mLoadErrorListener.onError();
			}
		}
	}
	public interface OnLoadErrorListener{
		public void onError();

		public void onEmptyError();
	}

	/**
	 * Optional; when null, confirm-button taps do nothing.
	 */
	private OnLoadErrorListener mLoadErrorListener;

	public void setLoadErrorListener(OnLoadErrorListener mListener) {
		this.mLoadErrorListener = mListener;
	}
}
