/*
 * Lists the music of one category, chosen by the "cate_id" extra that invoke puts in the Intent
 * along with the title, and plays previews through its own WaquMediaPlayer. getData sends every
 * request at 30 items and records mLoadType, so getMusicSuccess knows whether to replace or
 * append. The response it keeps drives both load-more and the footer through lastPos. Empty or
 * null results go to initErrorStatus, which shows an error state only when nothing is listed yet.
 */
package com.jx.android.elephant.snap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity;
import com.jx.android.elephant.task.GetMusicTask;
import com.jx.android.elephant.ui.adapter.MusicStyleDetailAdapter;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.ui.widget.ScrollOverListView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * ================================================
 * <p/>
 * Description:音乐类型展示界面
 * 点击某种类型，可进入到相应的展示界面。
 * ================================================
 */
public class MusicStyleDetailActivity extends BaseVideoEditActivity
    implements GetMusicTask.GetMusicListener, LoadStatusView.OnLoadErrorListener,
    ScrollOverListView.OnPullDownListener {

    private String mTitle;
    private String mCateId;

    private ScrollOverListView mListView;
    private MusicStyleDetailAdapter mHomeAdapter;
    private LoadStatusView mStatusView;
    private CardContent mContent;
    private WaquMediaPlayer mMediaPlayer;
    private int mLoadType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_music_style_view);

        getExtra();
        initView();
        // The first load runs after initView so the list, adapter and status view exist when the
        // result arrives.
        getData(1);
    }

    private void getExtra() {
        mTitle = getIntent().getStringExtra("music_style_name");
        mCateId = getIntent().getStringExtra("cate_id");
    }

    private void initView() {
        // The title bar is set up only when a title was passed.
        if (StringUtil.isNotNull(mTitle)) {
            this.initTitleBar().setTitle(mTitle);
        }
        mMediaPlayer = new WaquMediaPlayer();
        mListView = (ScrollOverListView) findViewById(R.id.music_style_list);
        mListView.setOnPullDownListener(this);
        mHomeAdapter = new MusicStyleDetailAdapter(mContext, getRefer());
        mHomeAdapter.setWaquMediaPlayer(mMediaPlayer);
        mListView.setAdapter(mHomeAdapter);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    private void getData(int loadType) {
        // Load type 1, or no earlier response, starts at offset 0. Otherwise the request continues
        // at the previous lastPos; for example, a lastPos of 30 asks from offset 30.
        GetMusicTask getMusicTask =
            new GetMusicTask(mCateId, (1 == loadType || mContent == null) ? 0 : mContent
                .lastPos, 30, this);
        // Set before start so the callback reads this request's type.
        mLoadType = loadType;
        getMusicTask.start(CardContent.class);
    }

    @Override public String getRefer() {
        return "choose_music";
    }

    @Override public void getMusicSuccess(CardContent content) {
        mListView.refreshComplete();
        mListView.loadMoreComplete();
        if (content != null) {
            // A non-null response replaces mContent even when it has no cards, so onMore then uses
            // that response's lastPos.
            mContent = content;
            if (!CommonUtil.isEmpty(mContent.cards)) {
                if (mLoadType == 1) {
                    mHomeAdapter.setList(mContent.cards);
                } else {
                    mHomeAdapter.addAll(mContent.cards);
                }
                mHomeAdapter.notifyDataSetChanged();
            } else {
                initErrorStatus();
            }
            // The footer is updated only for non-null responses. A null result leaves it as it
            // was.
            initFooter();
        } else {
            initErrorStatus();
        }
    }

    @Override public void getMusicFail() {

    }

    @Override public void onRefresh() {
        getData(1);
    }

    /**
     * Appends the next page only while the last response has a lastPos other than -1.
     */
    @Override public void onMore() {
        if (mContent != null && mContent.lastPos != -1) {
            getData(2);
        }
    }

    /**
     * A retry from the status view reloads from the first page.
     */
    @Override public void onError() {
        onRefresh();
    }

    @Override public void onEmptyError() {
        onRefresh();
    }

    /**
     * Shows status 1 when online, or a toast and status 2 when offline, but only while the list is
     * empty. If items are already listed, status 3 is set and the items stay.
     */
    private void initErrorStatus() {
        if (CommonUtil.isEmpty(mHomeAdapter.getList())) {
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

    /**
     * The footer is shown whenever lastPos says another page may exist.
     */
    private void initFooter() {
        if (mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
        } else {
            mListView.setHideFooter();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Leaving the screen redraws the list and releases the player. onDestroy releases it
        // again.
        mHomeAdapter.notifyDataSetChanged();
        mMediaPlayer.release();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
    }

    /**
     * Puts both values into a Bundle under the keys that getExtra reads. A null title or cateId is
     * passed on unchanged.
     */
    public static void invoke(Context context, String title, String cateId) {
        Intent intent = new Intent(context, MusicStyleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("music_style_name", title);
        bundle.putString("cate_id", cateId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
