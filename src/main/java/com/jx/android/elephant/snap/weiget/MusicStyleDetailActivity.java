/*
 * Lists the music of one style, identified by the cate_id extra, and loads it in pages of 30
 * through GetMusicTask. onCreate reads the extras, builds the views and then requests the first
 * page. Pull-down and error retries load type 1, which replaces the list. Load-more loads type 2,
 * which appends from the last page's last_pos until that value is -1. Each response goes to
 * getMusicSuccess, which updates the adapter and footer, or falls back to initErrorStatus.
 */
package com.jx.android.elephant.snap.weiget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.task.GetMusicTask;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.adapter.MusicStyleDetailAdapter;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.ui.widget.ScrollOverListView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 某一风格音乐列表页
 */
public class MusicStyleDetailActivity extends BaseTitleBarActivity implements GetMusicTask.GetMusicListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;

	private MusicStyleDetailAdapter mHomeAdapter;
	private WaquMediaPlayer mMediaPlayer;

	private String mTitle;
	private String mCateId;
	private CardContent mContent;
	private int mLoadType;

	/**
	 * The bundle keys must match the ones getExtra reads.
	 */
	public static void invoke(Context context, String musicStyleName, String cateId) {
		Intent intent = new Intent(context, MusicStyleDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("music_style_name", musicStyleName);
		bundle.putString("cate_id", cateId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_music_style_view);
		getExtra();
		initView();
		getData(1);

	}

	private void getExtra() {
		mTitle = getIntent().getStringExtra("music_style_name");
		mCateId = getIntent().getStringExtra("cate_id");
	}

	private void initView() {
		if(StringUtil.isNotNull(mTitle)) {
			initTitleBar().setTitle(mTitle);
		}
		// One player is shared with the adapter and released in onPause and onDestroy.
		mMediaPlayer = new WaquMediaPlayer();
		mListView = (ScrollOverListView) findViewById(R.id.music_style_list);
		mListView.setOnPullDownListener(this);
		mHomeAdapter = new MusicStyleDetailAdapter(mContext, "choose_music");
		mHomeAdapter.setWaquMediaPlayer(mMediaPlayer);
		mListView.setAdapter(mHomeAdapter);
		mListView.setShowHeader();

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mStatusView.setLoadErrorListener(this);
	}

	// type 1 reloads from the start, any other type continues from last_pos
	private void getData(int type) {
		final int loadType = type;
		// The offset is 0 for type 1 or before any response. Otherwise it is the last response's
		// last_pos: if the first page returns last_pos 30, onMore passes offset 30.
		GetMusicTask task = new GetMusicTask(mCateId, type != 1 && mContent != null ? mContent.last_pos : 0, 30, new GetMusicTask.GetMusicListener() {
			@Override
			public void getMusicSuccess(CardContent content) {
				mLoadType = loadType;
				MusicStyleDetailActivity.this.getMusicSuccess(content);
			}

			@Override
			public void getMusicFail() {
				MusicStyleDetailActivity.this.getMusicFail();
			}
		});
		// The type is stored so that getMusicSuccess knows whether to replace or append.
		// Each request sets this field to its own type just before its response is handled.
		task.start(CardContent.class);
	}

	@Override
	public String getRefer() {
		return "choose_music";
	}

	@Override
	public void getMusicSuccess(CardContent content) {
		// Both indicators stop before the content is checked, so a pull or load-more never stays
		// spinning after a response.
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		if (content != null) {
			// Only the latest page is kept, so last_pos always reflects the next offset to
			// request.
			mContent = content;
			if (!CommonUtil.isEmpty(mContent.cards)) {
				if (mLoadType == 1) {
					mHomeAdapter.setList(mContent.cards);
				} else {
					mHomeAdapter.addAll(mContent.cards);
				}
				mHomeAdapter.notifyDataSetChanged();
			}else{
				// An empty page still reaches initFooter, so the footer follows last_pos even when
				// no cards arrive.
				initErrorStatus();
			}
			initFooter();
		} else {
			initErrorStatus();
		}
	}

	@Override
	public void getMusicFail() {

	}

	@Override
	public void onRefresh() {
		getData(1);
	}

	@Override
	public void onMore() {
		// Does nothing before the first response arrives or once last_pos is -1, which marks the
		// end of the list.
		if (mContent != null && mContent.last_pos != -1) {
			getData(2);
		}
	}

	@Override
	public void onError() {
		onRefresh();
	}

	@Override
	public void onEmptyError() {
		onRefresh();
	}

	private void initErrorStatus() {
		// With nothing listed yet, the status depends on connectivity. With items already shown,
		// status 3 is set over the existing list.
		if (CommonUtil.isEmpty(mHomeAdapter.getList())) {
			//无音乐
			if (NetworkUtil.isConnected(mContext)) {
				mStatusView.setStatus(1, getRefer());
			} else {
				CommonUtil.showToast("网络未连接");
				mStatusView.setStatus(2, getRefer());
			}
		} else {
			mStatusView.setStatus(3, getRefer());
		}
	}

	private void initFooter() {
		if (mContent != null && mContent.last_pos != -1) {
			mListView.setShowFooter();
		} else {
			mListView.setHideFooter();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Notifies the adapter first, then releases the player.
		mHomeAdapter.notifyDataSetChanged();
		mMediaPlayer.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
	}
}
