/*
 * Shows the music-style header for the classify page: a grid of style cards cut to the first
 * eight, a toggle that expands it to the full list and collapses it back, and two tabs (hot and
 * favourites). mMusicStyles holds the full list, and the adapter gets a separate copy in
 * mTempStyles, so the toggle can tell the two states apart by comparing sizes. Tab clicks go to
 * the ChangeTabListener and lock both tabs until the caller reports the result through
 * showStatusPage. A tap on a grid item opens MusicStyleDetailActivity for that style's cateId.
 */
package com.jx.android.elephant.snap.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.snap.adapters.MusicStyleAdapter;
import com.jx.android.elephant.ui.widget.GridViewForScrollView;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页音乐风格布局
 */
public class ClassifyMusicHeaderView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridViewForScrollView mGridView;
	private TextView mShowMoreTv;
	private TextView mHotMusicTv;
	private TextView mHotMusicLineTv;
	private TextView mMyFavMusicTv;
	private TextView mMyFavMusicLineTv;
	private LoadStatusView mStatusView;

	/**
	 * Always given a fresh copy (mTempStyles), never mMusicStyles itself, so the displayed size
	 * can differ from the full size.
	 */
	private MusicStyleAdapter mAdapter;
	//音乐风格
	private List<CardContent.Card> mMusicStyles;
	//用于展示收起的风格列表
	private List<CardContent.Card> mTempStyles;
	private String mSourceRefer;
	private Context mContext;
	//当前选定风格tab页
	private int mCurrentTab;
	/**
	 * 热门
	 */
	public static final int HOT_MUSIC = 0;
	/**
	 * 喜欢的歌曲
	 */
	public static final int MY_FAV_MUSIC = 1;
	private ChangeTabListener mChangeTabListener;

	/**
	 * This constructor and the next leave mContext, the child views and the adapter unset; only
	 * the (Context, String) constructor inflates the layout.
	 */
	public ClassifyMusicHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClassifyMusicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassifyMusicHeaderView(Context context, String sourceRefer) {
		super(context);
		mSourceRefer = sourceRefer;
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.layer_classify_music_header_view, this);
		mGridView = (GridViewForScrollView) findViewById(R.id.gv_classify_music);
		mShowMoreTv = (TextView) findViewById(R.id.tv_music_style_more);
		mHotMusicTv = (TextView) findViewById(R.id.tv_hot_music);
		mHotMusicLineTv = (TextView) findViewById(R.id.tv_hot_music_line);
		mMyFavMusicTv = (TextView) findViewById(R.id.tv_my_fav_music);
		mMyFavMusicLineTv = (TextView) findViewById(R.id.tv_my_fav_music_line);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAdapter = new MusicStyleAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mMusicStyles = new ArrayList<>();
		setListener();
	}

	private void setListener() {
		mShowMoreTv.setOnClickListener(this);
		mHotMusicTv.setOnClickListener(this);
		mMyFavMusicTv.setOnClickListener(this);
	}

	/**
	 * Replaces the full list and shows at most eight items. For example, 12 styles show the toggle
	 * and items 0 to 7, while 5 styles hide the toggle and show all five. A null or empty list
	 * leaves the grid and toggle as they were, but still replaces mMusicStyles, so hasData turns
	 * false.
	 */
	public void setData(List<CardContent.Card> musicStyles) {
		mMusicStyles = musicStyles;
		if (!CommonUtil.isEmpty(mMusicStyles)) {
			if (mMusicStyles.size() < 8) {
				findViewById(R.id.lv_control_view).setVisibility(View.GONE);
			} else {
				findViewById(R.id.lv_control_view).setVisibility(View.VISIBLE);
			}
			if (mMusicStyles.size() >= 8) {
				//当前布局最多显示2排
				mTempStyles = null;
				mTempStyles = new ArrayList<>();
				// Eight is the two-row limit. The sublist is copied into a new list so the adapter
				// does not hold a view backed by the caller's list.
				mTempStyles.addAll(mMusicStyles.subList(0, 8));
				mAdapter.setList(mTempStyles);
			} else {
				mTempStyles = null;
				mTempStyles = new ArrayList<>();
				mTempStyles.addAll(mMusicStyles);
				mAdapter.setList(mTempStyles);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean hasData() {
		if (!CommonUtil.isEmpty(mMusicStyles)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mShowMoreTv) {//展开更多
			// A displayed list shorter than the full style list counts as collapsed, so it expands
			// to the full list.
			if (null != mAdapter && !CommonUtil.isEmpty(mAdapter.getList()) && !CommonUtil.isEmpty(mMusicStyles)
					&& mAdapter.getList().size() < mMusicStyles.size()) {
				mTempStyles = null;
				mTempStyles = new ArrayList<>();
				mTempStyles.addAll(mMusicStyles);
				mAdapter.setList(mTempStyles);
				mAdapter.notifyDataSetChanged();
				mShowMoreTv.setText("收起更多");
				mShowMoreTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_purple_up, 0, 0);
			} else {
				// Collapse branch: resets the label and icon, then setData trims back to eight.
				// With 12 styles, the first click expands because 8 < 12, and the next one lands
				// here because 12 is not < 12. With exactly eight styles every click lands here.
				mShowMoreTv.setText("展开更多");
				mShowMoreTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_purple_bottom, 0, 0);
				setData(mMusicStyles);
			}
		} else if (v == mHotMusicTv) {
			if (mCurrentTab != HOT_MUSIC) {
				// Both tabs stay unclickable until showStatusPage runs, so no second switch can
				// start while a load is pending.
				mHotMusicTv.setClickable(false);
				mMyFavMusicTv.setClickable(false);
				//切换热门和喜欢,加载前先把状态改为加载状态
				mStatusView.setStatus(0, mSourceRefer);
				if (null != mChangeTabListener) {
					mChangeTabListener.changeTab(HOT_MUSIC);
					// mCurrentTab changes only when a listener is set. The tab styling below
					// changes either way.
					mCurrentTab = HOT_MUSIC;
				}
				mHotMusicTv.setTextColor(Color.parseColor("#FFFF32AC"));
				mHotMusicLineTv.setVisibility(View.VISIBLE);
				mMyFavMusicTv.setTextColor(getResources().getColor(R.color.white));
				mMyFavMusicLineTv.setVisibility(View.INVISIBLE);
			}
		} else if (v == mMyFavMusicTv) {
			if (mCurrentTab != MY_FAV_MUSIC) {
				mHotMusicTv.setClickable(false);
				mMyFavMusicTv.setClickable(false);
				//切换热门和喜欢,加载前先把状态改为加载状态
				mStatusView.setStatus(0, mSourceRefer);
				if (null != mChangeTabListener) {
					mChangeTabListener.changeTab(MY_FAV_MUSIC);
					mCurrentTab = MY_FAV_MUSIC;
				}
				mHotMusicTv.setTextColor(getResources().getColor(R.color.white));
				mHotMusicLineTv.setVisibility(View.INVISIBLE);
				mMyFavMusicTv.setTextColor(Color.parseColor("#FFFF32AC"));
				mMyFavMusicLineTv.setVisibility(View.VISIBLE);
			}
		}
	}


	public void setChangeTabListener(ChangeTabListener changeTabListener) {
		mChangeTabListener = changeTabListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the full list, which matches the grid because the displayed list is
		// always a prefix of it.
		CardContent.MusicCate cate = null;
		if (!CommonUtil.isEmpty(mMusicStyles) && mMusicStyles.get(position) != null) {
			cate = mMusicStyles.get(position).musicCate;
		}
		// Opens the detail page only when the card has a musicCate with a non-null cateId.
		if (null != cate && StringUtil.isNotNull(cate.cateId)) {
			MusicStyleDetailActivity.invoke(mContext, cate.name, cate.cateId);
		}
	}

	/**
	 * Unlocks the tabs that a tab click locked. A failure sets status 3. A success sets 1 or 2,
	 * depending on whether the network is connected.
	 */
	public void showStatusPage(boolean isSuccess) {
		mHotMusicTv.setClickable(true);
		mMyFavMusicTv.setClickable(true);
		if (mStatusView != null) {
			if (!isSuccess) {
				mStatusView.setStatus(3, mSourceRefer);
			} else {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(1, mSourceRefer);
				} else {
					mStatusView.setStatus(2, mSourceRefer);
				}
			}
		}
	}

	public interface ChangeTabListener {
		/**
		 * Receives HOT_MUSIC or MY_FAV_MUSIC.
		 */
		public void changeTab(int type);
	}
}
