/*
 * Turns a ListView into a list with a pull-down refresh header, a load-more footer and an optional
 * fading top header. Touches on the list drive a state machine in onTouchEvent: DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, then AUTO_FLING and REFRESHING. changeHeaderViewByState
 * applies each state by animating the header's top padding with UpdateSuccessAnimationRunnable,
 * posted to the view's queue. OnPullDownListener.onRefresh fires only when that animation ends
 * with mCanRefleashAtTime set, and callers end the refresh with refreshComplete. Load-more starts
 * from a footer tap or from an idle scroll at the end, guarded by mIsFetchMoreing until
 * loadMoreComplete or loadCompleteMsg clears it.
 */
package com.jx.android.elephant.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.animation.AnimationUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.acm;

/**上拉下滑刷新的ListView*/
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A copy of the listener last passed to setOnScrollListener; init registers this view itself,
     * so by default it points back here. dispatchTouchEvent uses it to report an idle scroll
     * state.
     */
    private AbsListView.OnScrollListener onScrollListener;

    public static final int MOVE_DISTANCE = 30;
	/**
	 * Worked example: with a ratio of 2, a 200 px drag moves the header 100 px.
	 */
	private static final int RATIO = 2;//RATIO表示你手指的拖动距离和下拉头的移动距离的比，当然是越大移动距离越小
	/**
	 * Read only from styleable index 0 in the two-argument constructor; together with
	 * mHeaderLayoutResId it decides whether init adds the fading super header.
	 */
	private boolean mHasFading = false;
	/**
	 * Stays -1 when the attribute is absent in the two-argument constructor; the other
	 * constructors never read it.
	 */
	private int mHeaderLayoutResId;
	/**
	 * Gates all pull handling in ACTION_MOVE. It starts false, and onNewScroll also turns it on or
	 * off while a fading header is present.
	 */
	private boolean mIsRefreshable = false;
	/**
	 * Set once a move has been used to stretch the header, so later moves in the same gesture are
	 * consumed even after the state falls back to DONE; cleared on down, up and cancel.
	 */
	private boolean mIsOnInterceptTouchEvent;
	private Context mContext;

	/**
	 * Every header added through either addHeaderView overload, including the internal pull header
	 * and super header; its size converts list positions to item positions in the returnTop
	 * methods.
	 */
	private List<View> mHeaderViewList = new ArrayList<View>();

	/**
	 * ListViewTouchListener forwards every event to these; dispatchTouchEvent also hands them
	 * ACTION_DOWN before normal dispatch.
	 */
	private List<OnTouchListener> mTouchListenerList = new ArrayList<OnTouchListener>();

	private OnPullDownListener mOnPullDownListener;
	/**
	 * Set when a refresh is started by a release or by update2RefreshStatus; the REFRESHING finish
	 * action consumes it so onRefresh runs once per refresh.
	 */
	private boolean mCanRefleashAtTime = false;
	private View mHeadErrorLayout;
	private OnTranslateListener mOnTranslateListener;
	/**
	 * Copied from onScroll; a pull is only recorded while this is 0.
	 */
	private int firstItemIndex;
	/**
	 * Raw screen Y used as the reference for OnMoveTouchListener callbacks.
	 */
	private float mStartDownY;
	private OnMoveTouchListener mMoveTouchListener;
	private OnScrollTopListener mOnScrollTopListener;

	public boolean isFetchMoreing() {
		return mIsFetchMoreing;
	}
	/**
	 * Receives each onScroll call before this view updates its own scroll flags.
	 */
	private OnListViewScrollListener mListViewScrollListener;
	/**
	 * Shown for the normal pull states and swapped with mHeadErrorLayout for ERROR.
	 */
	private View mHeadNormalLayout;

	public View getPullHeaderView() {
		return headView;
	}

	/**滑动到顶端回调*/
	public interface OnScrollTopListener{
		public void listScrollTop();
	}

	/**是否滑动到底部了*/
	private boolean isScrollEnd;
	/**是否滑动到顶部了*/
	private boolean isScrollTop;
	private View mSuperHeader;

	/**
	 * The order matters: the super header is added first so it sits above the pull header. This
	 * view then registers itself as scroll listener and installs its own touch listener. A later
	 * setOnScrollListener or setOnTouchListener from a caller replaces them, so callers should use
	 * setOnListViewScrollListener and addTouchListener.
	 */
	private void init(Context context) {
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setScrollingCacheEnabled(false);

		//添加高度增长的的HeaderView;
		if (mHasFading && mHeaderLayoutResId != -1) {
			mSuperHeader = LayoutInflater.from(context).inflate(mHeaderLayoutResId, null);
			addHeaderView(mSuperHeader,null,false);
		}

		headView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_down_header, null);

		mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);

		mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
		mHeadErrorContentTxtView = (TextView) headView.findViewById(R.id.head_errorTipsTextView);

		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// The header is measured before it is attached, to learn its natural height. A top padding
		// of minus that height hides it; for a 120 px header, padding -120 is hidden and 0 is
		// fully shown.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// The listener returns false, so ListView still gets every event after the registered
		// listeners.
		setOnTouchListener(new ListViewTouchListener());

		// setFillAfter keeps the arrow at its end rotation until the next animation or
		// clearAnimation.
		popAnimation = AnimationUtils.createPopAnimation();
		popAnimation.setInterpolator(new LinearInterpolator());
		popAnimation.setDuration(250);
		popAnimation.setFillAfter(true);

		reverseAnimation = AnimationUtils.createReverseAnimation();
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		initFooterViewAndListView(context);

		// Starts idle, so the first downward drag at the top enters PULL_TO_REFRESH.
		this.mCurrentState = DONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Records the raw Y at each down that passes through interception, so move callbacks
		// measure from the touch start.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mStartDownY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Pull distance uses local getY, measured from startY; move callbacks use raw screen Y. Every
	 * event cancels any pending long press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int currentY = (int) ev.getRawY();
		cancelLongPress();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// isRecored keeps startY fixed for the whole gesture once captured at the top.
			if (firstItemIndex == 0 && isRecored == false) {
                isRecored = true;
                startY = (int) ev.getY();
            }
			mIsOnInterceptTouchEvent = false;
			mLastY = currentY;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if(mMoveTouchListener != null){
				float y = ev.getRawY();
				// Direction callbacks compare against the position of the last fired callback (or
				// the down position), so each needs at least MOVE_DISTANCE pixels of travel from
				// there.
				if(y - mStartDownY >= MOVE_DISTANCE){
					mMoveTouchListener.onMoveDown();
					mStartDownY = y;
				}else if(mStartDownY - y >= MOVE_DISTANCE){
					mMoveTouchListener.onMoveUp();
					mStartDownY = y;
				}
			}
			if (mIsRefreshable) {
	            int tempY = (int) ev.getY();
	            // Also captures startY mid-gesture, at the moment the list reaches its top, so the
	            // pull is measured from there rather than from the original down.
	            if (isRecored == false && firstItemIndex == 0) {
	                isRecored = true;
	                startY = tempY;
	            }
	            // Pull tracking is ignored while a refresh, error, auto fling or loading state is
	            // active.
	            if ((mCurrentState != REFRESHING && mCurrentState != ERROR && mCurrentState != AUTO_FLING) && isRecored && mCurrentState != LOADING) {
	                // 可以松手去刷新了
	                if (mCurrentState == RELEASE_TO_REFRESH) {
	                    setSelection(0);
	                    // Integer division applies. With a 120 px header, a 200 px drag gives 100
	                    // < 120, so the header returns to PULL_TO_REFRESH; a drag at or above
	                    // startY resets to DONE.
	                    if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
	                        changeHeaderViewByState(PULL_TO_REFRESH);
	                    }// 一下子推到顶了
	                    else if (tempY - startY <= 0) {
	                        this.mCurrentState = DONE;
	                        changeHeaderViewByState(DONE);
	                    }
	                }

	                // 还没有执行刷新，重新按了一下拉到刷新状态
	                if (mCurrentState == PULL_TO_REFRESH) {
	                    setSelection(0);
	                    // 下拉到可以进入RELEASE_TO_REFRESH的状态
	                    if ((tempY - startY) / RATIO >= headContentHeight) {
	                        isBack = true;
	                        changeHeaderViewByState(RELEASE_TO_REFRESH);
	                    }// 上推到顶了
	                    else if (tempY - startY <= 0) {
	                        this.mCurrentState = DONE;
	                        changeHeaderViewByState(DONE);
	                    }
	                }

	                // done状态下
	                if (mCurrentState == DONE) {
	                    // changeHeaderViewByState sets mCurrentState synchronously here, so the
	                    // padding branch below already applies to this same event.
	                    if (tempY - startY > 0) {
	                        changeHeaderViewByState(PULL_TO_REFRESH);
	                    }
	                }

	                // 更新headView的尺寸
					if (mCurrentState == PULL_TO_REFRESH) {
						mIsOnInterceptTouchEvent = true;
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
						ev.setAction(MotionEvent.ACTION_CANCEL);
						boolean result = super.onTouchEvent(ev);
						return result;
					}else if (mCurrentState == RELEASE_TO_REFRESH) {
						mIsOnInterceptTouchEvent = true;
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
						return true;
					}else if(mIsOnInterceptTouchEvent && mCurrentState == DONE){
						return true;
					}
	            }
			}
            if (getChildCount() ==0) {
				return super.onTouchEvent(ev);
			}
            break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
            // A release short of the threshold hides the header again. A release past it starts
            // AUTO_FLING and marks onRefresh to fire when the animations finish.
            if ((mCurrentState != REFRESHING && mCurrentState != LOADING)) {
                if (mCurrentState == PULL_TO_REFRESH) {
                    changeHeaderViewByState(DONE);
                }
                if (mCurrentState == RELEASE_TO_REFRESH) {
                    changeHeaderViewByState(AUTO_FLING);
					mCanRefleashAtTime = true;
                }
            }
            // Per-gesture flags reset here so the next gesture records a fresh startY.
            mIsOnInterceptTouchEvent = false;
            isRecored = false;
            isBack = false;
            break;
		}
		mLastY = currentY;

		boolean result = super.onTouchEvent(ev);
		return result;
	}

	/**是否滑动到底部了*/
	public boolean isScrollEnd(){
		return isScrollEnd;
	}

	/**
	 * isScrollEnd counts headers and footer in the totals: first 10, visible 5, total 15 marks the
	 * end. isScrollTop needs row 0 visible with its top exactly at 0.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListViewScrollListener != null) {
			mListViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		firstItemIndex = firstVisibleItem;
		isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;
		isScrollTop = false;
		if (mHasFading && mSuperHeader != null) {
			calculateTranslate();
		}
		if(firstVisibleItem == 0){
			View childAt = getChildAt(firstVisibleItem);
			if(childAt != null && childAt.getTop() == 0){
				isScrollTop = true;
			}
		}
	}

	/**
	 * An idle stop at the end requests more data. An idle or touch-scroll state at the top
	 * notifies mOnScrollTopListener; the switch below only logs.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE && isScrollEnd){
			onListViewBottomMore();
		}
		if((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) && isScrollTop && mOnScrollTopListener != null){
			mOnScrollTopListener.listScrollTop();
		}
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				try{
					if(mContext != null){
						LogUtil.d("---------开始加载图片--------");
					}
				}catch(Exception e){
                    acm.b(e);
				}
				break;
			case SCROLL_STATE_FLING:
				try{
					if(mContext != null){
						LogUtil.d("---------停止加载图片--------");
					}
				}catch(Exception e){
                    acm.b(e);
				}
				break;

		}
	}

	/**根据mSuperHeader滚出的距离计算标题栏透明度*/
	private void calculateTranslate() {
		View c = getChildAt(0);
		if (c == null) {
			onNewScroll(0);
			setShowHeader();
		}else if(c == mSuperHeader){
			int top = c.getTop();
			onNewScroll(-top);
		}else{
			onNewScroll(mSuperHeader.getHeight());
		}
	}

	/**
	 * The fade range is the super header height minus the title bar height, and scrollY is clamped
	 * into it. Example: header 500, bar 100 gives a range of 400; a scrollY of 100 gives 0.25,
	 * which becomes 63. Pull refresh stays enabled only at 0.
	 */
	private void onNewScroll(int scrollY){
		int start_height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		int end_height = mSuperHeader.getHeight() - start_height;
		scrollY = Math.max(scrollY, 0);
		scrollY = Math.min(scrollY, end_height);
		
		float persentAge = (float)scrollY / end_height;
		int mPersentage = (int) (persentAge  * 255);
		if(mPersentage == 0){
			setShowHeader();
		}else{
			setHideHeader();
		}
		
		if(mOnTranslateListener != null){
			mOnTranslateListener.onTranslate(mPersentage);
		}
	}

	/**
	 * Headers inflated with a null root have no layout params, hence the default. A positive
	 * height measures exactly; otherwise the height is unspecified, so getMeasuredHeight returns
	 * the content's natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**下拉刷新的头部View*/
	private ViewGroup headView;
	private RotateAnimation popAnimation, reverseAnimation;
	private TextView tipsTextview;
	private ProgressBar progressBar;
	/**用于保证startY的值在一个拖动事件中只被赋值一次*/
	private boolean isRecored;
	/**
	 * Measured once in init; the hidden padding, the release threshold and animation durations all
	 * derive from it.
	 */
	private int headContentHeight;
	/**
	 * Local Y where the current pull is measured from.
	 */
	private int startY;
	private boolean isBack;

	// 当前下拉刷新的状态
	private volatile int mCurrentState;
	private int mLastY;
	private TextView mHeadErrorContentTxtView;
	private ImageView arrowImageView;

	public int getCurrentState() {
		return mCurrentState;
	}

	/**注册OnScrollListener，在dispatchTouchEvent中收到ACTION_CANCEL时通知滚动停止*/
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
		onScrollListener = l;
	}

	public void setOnListViewScrollListener(OnListViewScrollListener mListViewScrollListener) {
		this.mListViewScrollListener = mListViewScrollListener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only IndexOutOfBoundsException and StackOverflowError from drawing children are caught
		// and dropped; the frame is left as drawn so far.
		try{
			super.dispatchDraw(canvas);
		}catch(IndexOutOfBoundsException e){
		}catch(StackOverflowError e){
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try{
			boolean result;
			// Synthetic cancels from the returnTop methods are built at (0,0), so they do not
			// trigger this idle report; a real cancel does. Because onScrollListener is normally
			// this view, the report can start a load-more or a top callback.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL && (ev.getX() != 0 || ev.getY() != 0) && onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
			}
			if (ev.getAction() == MotionEvent.ACTION_DOWN && !CommonUtil.isEmpty(mTouchListenerList)) {
				for (OnTouchListener listener : mTouchListenerList) {
					listener.onTouch(this, ev);
				}
			}
			result = super.dispatchTouchEvent(ev);
			return result;
		}catch(Exception e){
            LogUtil.e(e);
			return false;
		}
	}

	/*
	 * 先平滑滚动到距当前第一个可见item前ItemNumForReturnTop个item的位置，time20后回到第一项；
	 * flingTime---再过这段时间后若仍未回到顶部则再次回到第一项
	 * */
	public void returnTopByPosition(final int ItemNumForReturnTop, final int time20, final int flingTime){
		// Converts the first visible list position to an item position; the guard lets the first
		// visible position sit at most one row before the first item. Example: 2 headers, first
		// visible 25, ItemNumForReturnTop 10 gives 23, so the scroll targets 13. After time20 the
		// fake cancel and up stop the scroll and select row 0. After another flingTime, row 0 is
		// selected again if the list has moved off it.
		final int headerSize = mHeaderViewList.size();
		final int visPosition = getFirstVisiblePosition() - headerSize;
		if(visPosition + 1 >= 0){
			smoothScrollToPosition(visPosition > ItemNumForReturnTop ? visPosition - ItemNumForReturnTop : 0);
			postDelayed(new Runnable() {

						@Override
						public void run() {
							dispatchTouchEvent(
									MotionEvent.obtain(SystemClock.uptimeMillis(),
											SystemClock.uptimeMillis(),
											MotionEvent.ACTION_CANCEL, 0, 0,
											0));
							dispatchTouchEvent(
									MotionEvent.obtain(SystemClock.uptimeMillis(),
											SystemClock.uptimeMillis(),
											MotionEvent.ACTION_UP, 0, 0,
											0));
							setSelection(0);
						}
					}, time20);
			postDelayed(new Runnable() {

						@Override
						public void run() {
							if (getFirstVisiblePosition() - headerSize > 0) {
								setSelection(0);
							}
						}
					}, time20 + flingTime);
			}
	}

	public void returnTopByPosition(final int ItemNumForReturnTop,final int time20){
		// Uses 100 ms as the follow-up recheck delay.
		returnTopByPosition(ItemNumForReturnTop, time20,100);
	}

	/*
	 * 先向上平滑滚动distance的距离，time20/2后回到第一项
	 * */
	public void returnTopByDistance(final int distance, final int time20, final int flingTime){
		if(distance != 0){
			final int headerSize = mHeaderViewList.size();
			smoothScrollBy(-distance, time20);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_CANCEL, 0, 0,
									0));
					dispatchTouchEvent(
							MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(),
									MotionEvent.ACTION_UP, 0, 0,
									0));
					setSelection(0);

				}
			}, time20/2);
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getFirstVisiblePosition() - headerSize > 0) {
						setSelection(0);
					}
				}
			}, time20/2 + flingTime);

		}
	}

	public void returnTopByDistance(final int visDistance, final int time20){
		returnTopByDistance(visDistance, time20, 100);
	}

	public interface OnTranslateListener {
		/**
		 * Receives the 0–255 fade value from onNewScroll.
		 */
		public void onTranslate(int y);
	}

	private boolean mIsFetchMoreing = false;
	private RelativeLayout mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;

	/**
	 * Values stored in mCurrentState and dispatched by changeHeaderViewByState; LOADING is only
	 * checked, never entered here.
	 */
	public static final int RELEASE_TO_REFRESH = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
    public static final int LOADING = 4;
    /**
     * Upper bound in ms for one header padding animation.
     */
    private static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;
	public static final int ERROR = 5;
    public static final int AUTO_FLING = 6;

    private void onRefreshComplete() {
    	changeHeaderViewByState(DONE);
    }

    /**
     * Shows the error layout with the message at full header height, then hides the header after
     * 2000 ms.
     */
    private void onRefreshMsg(String msg){
    	changeHeaderViewByState(ERROR);
    	mHeadErrorContentTxtView.setText(msg);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				changeHeaderViewByState(DONE);
			}
		}, 2000);
    }

	/**
	 * Use this rather than setOnTouchListener, which would replace the internal forwarding
	 * listener.
	 */
	public void addTouchListener(OnTouchListener listener){
		mTouchListenerList.add(listener);
	}

    /**
     * Animates headView's top padding from start to end by reposting itself until time runs out,
     * then posts mFinishAction.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable{

        long mStartTime;
        int mStartHeight;
        int mEndHeight;
        int mDuration;
        DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1);
        Runnable mFinishAction;
        boolean mIsStart;

        public void setAnimationPosition(int start, int end){
        	mStartHeight = start;
        	mEndHeight = end;
        	// The duration scales with distance relative to the header height and is capped at
        	// 350. For a 120 px header, 0 to −60 takes 175 ms, and 60 to −120 computes 525, capped
        	// to 350. A zero distance gives 0, so the first run snaps and finishes.
        	mDuration = UPDATE_SUCCESS_ANIMATION_DURATION * Math.abs(mStartHeight - mEndHeight)  / headContentHeight;
        	mDuration = (mDuration <= UPDATE_SUCCESS_ANIMATION_DURATION ? mDuration : UPDATE_SUCCESS_ANIMATION_DURATION);
        }

        public void setFinishAction(Runnable runnable){
        	this.mFinishAction = runnable;
        }

        @Override
        public void run() {
            // The clock starts at the first run, not at creation, so queue delay does not shorten
            // the animation.
            if(!mIsStart) {
                mStartTime = System.currentTimeMillis();
                mIsStart = true;
            }
            long currTime = System.currentTimeMillis();
            if(currTime - mStartTime >= mDuration){
                headView.setPadding(0, mEndHeight, 0, 0);
                if(mFinishAction != null){
                    post(mFinishAction);
                }
            }else{
                float factor = ((float)(currTime - mStartTime))/mDuration;
                factor = mInterpolator.getInterpolation(factor);
                if(factor != 0){
                	// The decelerating factor moves padding from start toward end; a factor of 0
                	// leaves the padding untouched.
                	headView.setPadding(0, mStartHeight - (int)(factor*(mStartHeight - mEndHeight)), 0, 0);
                }
                post(this);
            }
        }
    }

	private class ListViewTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!CommonUtil.isEmpty(mTouchListenerList)){
				for (OnTouchListener listener : mTouchListenerList) {
					listener.onTouch(v, event);
				}
			}
			// Returning false leaves the event for ListView's own handling.
			return false;
		}
	}

	/**
	 * RELEASE_TO_REFRESH and PULL_TO_REFRESH only switch the arrow and text and set the state at
	 * once. AUTO_FLING sets its state immediately, which blocks move handling, and animates to
	 * padding 0 before entering REFRESHING. That second animation therefore starts at 0 and
	 * finishes on its first run. DONE animates back to hidden; ERROR applies at once.
	 */
	public void changeHeaderViewByState(final int state) {
		switch (state) {
		case RELEASE_TO_REFRESH:{
            mHeadErrorLayout.setVisibility(View.INVISIBLE);
            mHeadNormalLayout.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(popAnimation);
			tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_release_label));
			this.mCurrentState = state;
			break;
		}
		case PULL_TO_REFRESH:{
			progressBar.setVisibility(View.INVISIBLE);
            tipsTextview.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_TO_REFRESH状态转变来的
			if (isBack) {
                isBack = false;
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_pull_label));
			this.mCurrentState = state;
			break;
		}
		case REFRESHING:{
            mHeadErrorLayout.setVisibility(View.INVISIBLE);
            mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_refreshing_label));
			UpdateSuccessAnimationRunnable runnable = new UpdateSuccessAnimationRunnable();
			runnable.setAnimationPosition(headView.getPaddingTop(),0);
			runnable.setFinishAction(new Runnable() {

                @Override
                public void run() {
                    headView.setPadding(0, 0, 0, 0);
                    ScrollOverListView.this.mCurrentState = state;
					// onRefresh runs only for refreshes marked by a release or
					// update2RefreshStatus.
					if(mCanRefleashAtTime){
						mCanRefleashAtTime = false;
						if (mOnPullDownListener != null) {
							mOnPullDownListener.onRefresh();
						}
					}
                }
            });
			post(runnable);
			break;
		}
		case AUTO_FLING:{
			this.mCurrentState = state;
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
            mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextview.setText(getContext().getResources().getString(R.string.pull_to_refresh_refreshing_label));
			UpdateSuccessAnimationRunnable runnable = new UpdateSuccessAnimationRunnable();
			runnable.setAnimationPosition(headView.getPaddingTop(),0);
			runnable.setFinishAction(new Runnable() {

				@Override
				public void run() {
					changeHeaderViewByState(REFRESHING);
				}
			});
			post(runnable);
			break;
		}
		case DONE:{
			 UpdateSuccessAnimationRunnable runnable = new UpdateSuccessAnimationRunnable();
			 runnable.setAnimationPosition(headView.getPaddingTop(), -1 * headContentHeight);
			 runnable.setFinishAction(new Runnable() {
				
				@Override
				public void run() {
					mHeadErrorLayout.setVisibility(View.INVISIBLE);
                    mHeadNormalLayout.setVisibility(View.VISIBLE);
					ScrollOverListView.this.mCurrentState = state;
				}
			});
			post(runnable);
			break;
		}
		case ERROR:{
			headView.setPadding(0, 0, 0, 0);
			mHeadErrorLayout.setVisibility(View.VISIBLE);
            mHeadNormalLayout.setVisibility(View.INVISIBLE);
			this.mCurrentState = state;
			break;
		}
		default:
			break;
		}
	}

    public void update2RefreshStatus() {
		// Starts a refresh from code by following the same path as a user release, so onRefresh
		// fires after the header settles. It is ignored while refreshing or showing an error.
		if(mCurrentState != REFRESHING && mCurrentState != ERROR){
			setSelection(0);
			mCanRefleashAtTime = true;
			changeHeaderViewByState(AUTO_FLING);
		}
    }

	/**
	 * Ends load-more and shows the message in gray with the spinner hidden; it sets the footer
	 * visible but leaves its padding unchanged.
	 */
	public void loadCompleteMsg(String msg){
		mIsFetchMoreing = false;
    	mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.INVISIBLE);
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		mFooterTextView.setText(msg);
	}

	/**
	 * Clears the load-more guard and restores the prompt text; footer visibility is left as it
	 * was.
	 */
	public void loadMoreComplete() {
		mIsFetchMoreing = false;
    	mFooterTextView.setVisibility(View.VISIBLE);
    	mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
    	mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
        mFooterLoadingView.setVisibility(View.GONE);
    }
	
    /**
     * Hides the header after 500 ms unless it is showing an error, which keeps its own 2000 ms
     * timer.
     */
    public void refreshComplete() {
    	postDelayed(new Runnable(){
    	    public void run() {
    	    	if(mCurrentState != ERROR){
    				onRefreshComplete();
    	    	}
    	    }
    	}, 500);
	}
    
	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
	    this.mOnPullDownListener = onPullDownListener;
    }

	public void setOnTranslateListener(OnTranslateListener onTranslateListener) {
		this.mOnTranslateListener = onTranslateListener;
	}

	public interface OnPullDownListener {
		/**
		 * Called after the header reaches the refreshing position.
		 */
		public void onRefresh();
		/**
		 * Called from a footer tap or an idle scroll at the end, at most once until the guard is
		 * cleared.
		 */
		public void onMore();
	}

	private void initFooterViewAndListView(Context context) {
		mFooterView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		// Taps are ignored while a load is running or when no listener is set.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsFetchMoreing) return;
				if (mOnPullDownListener != null) {
					mIsFetchMoreing = true;
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		addFooterView(mFooterView);
		// The footer starts hidden until setShowFooter is called.
		setHideFooter();
	}

	/**
	 * True when the visible non-footer rows are fewer than all non-footer rows. Example: positions
	 * 0–10 visible with 1 footer gives count 10; with getCount 20, 10 < 19 is true.
	 */
	private boolean isFillScreenItem() {
		int firstVisiblePosition = getFirstVisiblePosition();
		int count = getLastVisiblePosition() - getFooterViewsCount() - firstVisiblePosition + 1;
		return count < (getCount() - getFooterViewsCount());
	}

	/**
	 * Returns true only when it actually dispatched onMore.
	 */
	public boolean onListViewBottomMore(){
		if (!mIsFetchMoreing && mOnPullDownListener != null) {
			mIsFetchMoreing = true;
			mOnPullDownListener.onMore();
			return true;
		}
		return false;
	}
	
	/**
	 * Only stops pull handling; the header view itself is not changed.
	 */
	public void setHideHeader(){
		mIsRefreshable = false;
	}
	
	public void setShowHeader(){
		mIsRefreshable = true;
	}
	
	public void setHideFooter(){
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		// The large negative padding keeps the footer from taking space even if its visibility is
		// changed elsewhere.
		mFooterView.setPadding(0, -10000, 0, 0);
	}
	
	public void setShowFooter(){
	    mFooterView.setVisibility(View.VISIBLE);
	    mFooterView.setPadding(0, 0, 0, 0);
	    mFooterTextView.setVisibility(View.INVISIBLE);
	    mFooterLoadingView.setVisibility(View.VISIBLE);
	}
	
	public boolean isFooterShown() {
		// isShown also requires every ancestor to be visible and the view to be attached.
		return mFooterView.isShown();
	}

	@Override
	public void addHeaderView(View v) {
		// The one-argument form makes the header selectable; both forms pass through the
		// three-argument override so mHeaderViewList stays complete.
		addHeaderView(v, null, true);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaderViewList.add(v);
		super.addHeaderView(v, data, isSelectable);
	}

	public ScrollOverListView(Context context) {
		super(context);
		mContext=context;
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        init(context);
    }
	
	/**
	 * Only this constructor reads the styleable attributes: index 0 is the fading flag and index 1
	 * is the header layout. XML inflation uses it, while views built with the other constructors
	 * never get a fading header.
	 */
	public ScrollOverListView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext=context;

		TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollOverListView);
		mHasFading = array.getBoolean(0, false);
		mHeaderLayoutResId = array.getResourceId(1, -1);
		array.recycle();
		init(context);
	}

	public interface OnMoveTouchListener{
		/**
		 * onMoveDown and onMoveUp fire after each 30 px of raw travel in that direction.
		 */
		void onMoveDown();
		void onMoveUp();
	}

	public interface OnListViewScrollListener{
		/**
		 * Mirrors AbsListView.OnScrollListener.onScroll, so callers can observe scrolling without
		 * replacing this view's own scroll listener.
		 */
		void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnMoveTouchListener(OnMoveTouchListener l){
		this.mMoveTouchListener = l;
	}

	public void setOnScrollTopListener(OnScrollTopListener l){
		this.mOnScrollTopListener = l;
	}
}
