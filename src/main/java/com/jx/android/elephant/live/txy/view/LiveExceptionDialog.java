/*
 * Full-screen dialog shown when a live stream stops. It offers a wait button, a close icon and a
 * list of other live streams fetched in the background. showDialog fills in the anchor's picture
 * and text, starts a RecommondLiveTask with the stored uid and lsid, then shows the dialog and
 * logs a page start. The task calls back into this class, which either fills the recommendation
 * view or swaps in a placeholder image. The two buttons forward their taps to the
 * LiveDialogListener passed to showDialog.
 */
package com.jx.android.elephant.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.LiveContent;
import com.jx.android.elephant.live.txy.task.RecommondLiveTask;
import com.jx.android.elephant.live.txy.widget.RecommondLiveView;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveExceptionDialog extends Dialog implements View.OnClickListener, RecommondLiveTask.GetRecommondLivesListener {

	private Context mContext;

	private LiveDialogListener mListener;
	private TextView mWaitAnchor;
	private ImageView mCloseIv;

	/**
	 * Set by showDialog and read by updateData as the request parameters for recommendations.
	 */
	private String uid;
	private String lsid;

	private RecommondLiveView mRecommondLiveView;

	private LiveContent mLiveContent;

	private ImageView mEmptyRecommLive;

	private TextView mTitle;
	private TextView mDescription;

	private ImageView mUserPicIv;
	/**
	 * Kept so the empty-state placeholder can show this stream's thumbnail when no recommendations
	 * arrive.
	 */
	private Live mLive;

	public LiveExceptionDialog(Context context) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		init();
	}

	public LiveExceptionDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs from the constructor, so the layout and views exist before showDialog is called. The
	 * window fills the screen with no decor padding, and a tap outside cancels it.
	 */
	private void init() {
		setContentView(R.layout.av_live_close_view);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mWaitAnchor = (TextView) findViewById(R.id.live_attention_anchor);
		mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
		mTitle = (TextView) findViewById(R.id.title);
		mDescription = (TextView) findViewById(R.id.live_close_description);
		mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
		mUserPicIv = (ImageView) findViewById(R.id.live_portrait);
		mCloseIv = (ImageView) findViewById(R.id.iv_close);

		// The recommendation view gets the same refer tag that is logged to analytics when the
		// dialog opens.
		mRecommondLiveView.setRefer(getRefer(), mContext);
		mWaitAnchor.setOnClickListener(this);
		mCloseIv.setOnClickListener(this);
	}

	public void showDialog(String uid, Live live, String msg, LiveDialogListener liveDialogListener) {
		this.uid = uid;
		// live must not be null: its lsid, imageUrl and thumbnailUrl are read here and later.
		this.lsid = live.lsid;
		this.mLive = live;
		if (StringUtil.isNotNull(msg)) {
			mWaitAnchor.setText(msg);
		} else {
			mWaitAnchor.setVisibility(View.GONE);
		}
		ImageLoaderUtil.loadImage(live.imageUrl, mUserPicIv);
		mTitle.setText("主播中断");
		mDescription.setText("主播开小差啦，换个宝宝撩撩吧～");
		// The fixed label is used only when no msg was given; an empty msg still leaves the
		// button hidden.
		if (!StringUtil.isNotNull(msg)) {
			mWaitAnchor.setText("等等主播");
		}

		// The recommendation request starts before the visibility checks below, so it runs even
		// when the dialog ends up not being shown.
		updateData();

		this.mListener = liveDialogListener;
		// Skips showing when there is no context, the activity is finishing, or the dialog is
		// already up; the cast assumes the context is an Activity.
		if (mContext == null || ((Activity) mContext).isFinishing() || isShowing()) {
			return;
		}
		this.show();
		// The analytics sequence falls back to the current time in milliseconds unless the context
		// is a BaseActivity, which supplies its own refer sequence.
		long timeStamp = System.currentTimeMillis();
		if (mContext instanceof BaseActivity) {
			timeStamp = ((BaseActivity) mContext).getReferSeq();
		}
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + timeStamp);
	}

	public String getRefer() {
		return "plive_wait";
	}

	/**
	 * Starts a new request on each call, using the uid and lsid last stored by showDialog; results
	 * come back through onGetRecommondLivesSuccess or onGetRecommondLivesFail on this dialog.
	 */
	public void updateData() {
		RecommondLiveTask recommondLiveTask = new RecommondLiveTask(mContext, uid, lsid, this);
		recommondLiveTask.start(LiveContent.class);
	}

	public interface LiveDialogListener {

		void posListener();

		void cancleListener();
	}

	@Override
	public void onClick(View v) {
		// Both buttons use the listener saved by the latest showDialog call.
		if (v == mWaitAnchor) {
			mListener.posListener();
		} else if (v == mCloseIv) {
			mListener.cancleListener();
		}
	}

	@Override
	public void onGetRecommondLivesSuccess(LiveContent liveContent) {
		// A null result and an empty lives list both fall to the empty state, the same as a failed
		// request.
		if (liveContent == null || CommonUtil.isEmpty(liveContent.lives)) {
			showNoLivesView();
		} else {
			this.mLiveContent = liveContent;
			mRecommondLiveView.setVisibility(View.VISIBLE);
			mRecommondLiveView.setData(mLiveContent);
			mEmptyRecommLive.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the description set in showDialog with the no-streams text, and shows the current
	 * stream's thumbnail in place of the list.
	 */
	private void showNoLivesView() {
		mDescription.setText("没有主播撩啦，去看看视频吧");
		mRecommondLiveView.setVisibility(View.GONE);
		mEmptyRecommLive.setVisibility(View.VISIBLE);
		if (mLive != null) {
			ImageLoaderUtil.loadImage(mLive.thumbnailUrl, mEmptyRecommLive);
		}
	}

	@Override
	public void onGetRecommondLivesFail() {
		showNoLivesView();
	}
}
