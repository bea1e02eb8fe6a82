/*
 * Lets the user pick music from a pull-to-refresh list, switching between two sources with the
 * header's tabs and playing previews through one shared WaquMediaPlayer. Every load goes through
 * initMusicData, which records the load type and starts a GetMusicTask for the current mTypeRefer.
 * Results come back to getMusicSuccess or getMusicFail, which choose whether the header, the list
 * or the status view is shown. Paging follows lastPos from the last response, and -1 ends it. A
 * receiver registered for the screen's lifetime drops unfavoured music while the collect tab is
 * active.
 */
package com.jx.android.elephant.snap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.player.music.WaquMediaPlayer;
import com.jx.android.elephant.snap.activities.BaseVideoEditActivity;
import com.jx.android.elephant.snap.weiget.ClassifyMusicHeaderView;
import com.jx.android.elephant.task.GetMusicTask;
import com.jx.android.elephant.ui.adapter.MusicStyleDetailAdapter;
import com.jx.android.elephant.ui.extendview.SearchTitleView;
import com.jx.android.elephant.ui.widget.BaseTitleBar;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.ui.widget.ScrollOverListView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Music;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Iterator;

import unnamed.RequestError;

/**
 * ================================================
 * <p/>
 * Description:推荐界面和收藏界面
 * ================================================
 */
public class ClassifyMusicActivity extends BaseVideoEditActivity
    implements View.OnClickListener, ClassifyMusicHeaderView.ChangeTabListener,
    GetMusicTask.GetMusicListener, SearchTitleView.SearchListener, LoadStatusView.OnLoadErrorListener,
    ScrollOverListView.OnPullDownListener {

    private BaseTitleBar mTitleBar;

    private ScrollOverListView mListView;
    private MusicStyleDetailAdapter mHomeAdapter;
    private ClassifyMusicHeaderView mMusicHeaderView;
    private LoadStatusView mStatusView;

    private WaquMediaPlayer mMediaPlayer;

    /**
     * A value of 1 replaces the adapter list with the response, and any other value appends to it.
     * It is set on each request and read when a result arrives, so only the most recent request's
     * type counts.
     */
    private int mLoadType;
    /**
     * The last response. Its lastPos drives onMore and whether the footer is shown.
     */
    private CardContent mCardContent;
    /**
     * The last search response. Only its lastPos is read, as the start offset of a later search
     * page that is not the first.
     */
    private CardContent mSearchContent;
    /**
     * Sent with every GetMusicTask. It is either "music" or "collect", switched by changeTab and
     * checked by the receiver.
     */
    private String mTypeRefer = "music";

    private UnFavMusicReceiver mUnFavMusicReceiver;

    /**
     * True while the list holds search results, so load-more does not append the tab's pages.
     */
    private boolean mShowingSearch;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, ClassifyMusicActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_classify_music);

        initView();
        // Registered after initView, so the adapter and header that the receiver touches already
        // exist. It is unregistered in onDestroy.
        registReceiver();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter("action_unfav_music");
        mUnFavMusicReceiver = new UnFavMusicReceiver();
        registerReceiver(mUnFavMusicReceiver, filter);
    }

    private void initView() {
        mMediaPlayer = new WaquMediaPlayer();
        mTitleBar = initTitleBar().setTitle("选择音乐").setActionText("直接开拍");
        mTitleBar.mTextAction.setTextColor(getResources().getColor(R.color.white));
        mTitleBar.mTextAction.setOnClickListener(this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatus(0, getRefer());
        mListView = (ScrollOverListView) findViewById(R.id.music_list_view);
        mListView.setShowHeader();
        mHomeAdapter = new MusicStyleDetailAdapter(mContext, getRefer());
        mHomeAdapter.setWaquMediaPlayer(mMediaPlayer);
        mListView.setAdapter(mHomeAdapter);
        mMusicHeaderView = new ClassifyMusicHeaderView(mContext, getRefer());
        mMusicHeaderView.setChangeTabListener(this);
        mListView.addHeaderView(mMusicHeaderView);
        // The header stays hidden until a response brings cards or category tabs.
        mMusicHeaderView.setVisibility(View.GONE);
        mListView.setOnPullDownListener(this);
        initSearchTitleView();
        initMusicData(1, 0, 20);
    }

    private void initSearchTitleView() {
        SearchTitleView searchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
        searchTitleView.setWaquMediaPlayer(mMediaPlayer);
        searchTitleView.setOnSearchListener(this);
    }

    @Override public String getRefer() {
        return "choose_music";
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Clears the list at once so the old tab's music is not shown while the other tab loads. Index
     * 0 selects "music" and any other index selects "collect", then the list reloads from offset
     * 0.
     */
    @Override public void changeTab(int index) {
        mHomeAdapter.clean();
        mHomeAdapter.notifyDataSetChanged();
        if (index == 0) {
            mStatusView.setStatus(3, getRefer());
            mTypeRefer = "music";
            onRefresh();
        } else {
            mStatusView.setStatus(3, getRefer());
            mTypeRefer = "collect";
            onRefresh();
        }
    }

    @Override public void getMusicSuccess(CardContent cardContent) {
        // Both pull gestures are ended because the callback cannot tell whether a refresh or a
        // load-more started the request.
        mListView.refreshComplete();
        mListView.loadMoreComplete();
        mStatusView.setStatus(3, getRefer());
        // Stored before the null check, so a null response also clears it, and onMore then stops
        // paging.
        mCardContent = cardContent;
        if (mLoadType == 1) {
            mShowingSearch = false;
        }
        if (mCardContent != null) {
            if (!CommonUtil.isEmpty(cardContent.cards)) {
                // When cards arrive, the header tabs and the cards are shown together.
                setHeaderAndMusicData();
            } else if (CommonUtil.isEmpty(cardContent.cateTabs)
                && (mMusicHeaderView == null || !mMusicHeaderView.hasData())) {
                if (!CommonUtil.isEmpty(cardContent.cards)) {
                    setMusicData();
                } else if (NetworkUtil.isConnected(mContext)) {
                    // With neither cards nor tabs, the status view shows 1 when online and 2 when
                    // offline.
                    mStatusView.setStatus(1, getRefer());
                } else {
                    mStatusView.setStatus(2, getRefer());
                }
            } else if (mLoadType == 1) {
                // No cards, but tabs exist in this response or are already in the header. The
                // header is shown over an empty list with its status page.
                setHeaderData();
            }
            // A lastPos of -1 marks the last page. The footer is hidden so load-more is no longer
            // offered.
            if (mCardContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

    /**
     * The current list is kept. Only the status view changes (1 when online, 2 when offline) and a
     * toast is shown.
     */
    @Override public void getMusicFail() {
        mListView.refreshComplete();
        mListView.loadMoreComplete();

        if (NetworkUtil.isConnected(mContext)) {
            mStatusView.setStatus(1, getRefer());
        } else {
            mStatusView.setStatus(2, getRefer());
        }
        CommonUtil.showToast("加载音乐失败");
    }

    @Override public void onRefresh() {
        initMusicData(1, 0, 20);
    }

    /**
     * Continues from the previous response's lastPos in append mode. It does nothing when there is
     * no response or lastPos is -1, and only ends the gesture while search results are shown.
     */
    @Override public void onMore() {
        if (mShowingSearch) {
            mListView.loadMoreComplete();
            return;
        }
        if (mCardContent != null && mCardContent.lastPos != -1) {
            initMusicData(2, mCardContent.lastPos, 20);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Previews pause when the screen leaves the foreground. The player is released only in
        // onDestroy.
        mMediaPlayer.pauseMusic();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mUnFavMusicReceiver != null) {
            unregisterReceiver(mUnFavMusicReceiver);
        }
        mMediaPlayer.release();
    }

    @Override public void onError() {
        // Both retry callbacks from the status view restart from the first page.
        initMusicData(1, 0, 20);
    }

    @Override public void onEmptyError() {
        initMusicData(1, 0, 20);
    }

    @Override public void onClick(View view) {
        // Only the title bar's action text is handled here: it opens the camera and finishes this
        // screen.
        if (view == mTitleBar.mTextAction) {
            CameraActivity.Companion.invoke(mContext);
            finish();
        }
    }

    @Override public void handlerSearch(String keywork) {
        // A non-empty keyword starts a first-page search. Otherwise the adapter is just told to
        // redraw.
        if (StringUtil.isNotNull(keywork)) {
            new SearchMusicTask(1, keywork, 0).start(CardContent.class);
        } else {
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    @Override public void cancelSearch() {

    }

    /**
     * Applies an unfavourite broadcast to the list by removing every card whose music has the same
     * non-empty musicId as the "card_music" extra.
     */
    private class UnFavMusicReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // Only the collect tab shows favourites that may need removing
            if ("music".equals(mTypeRefer)) {
                return;
            }

            if ("action_unfav_music".equals(intent.getAction())) {
                if (mHomeAdapter != null
                    && !CommonUtil.isEmpty(mHomeAdapter.getList())
                    && mMusicHeaderView != null) {
                    Music music = (Music) intent.getSerializableExtra("card_music");
                    if (music != null) {
                        // Removing through the iterator lets the list change during the walk
                        // without a ConcurrentModificationException.
                        for (Iterator<CardContent.Card> iterator = mHomeAdapter.getList().iterator();
                             iterator.hasNext(); ) {
                            CardContent.Card card = iterator.next();
                            if (card == null || card.music == null) {
                                continue;
                            }
                            if (StringUtil.isNotNull(card.music.musicId)
                                && card.music.musicId.equals(music.musicId)) {
                                iterator.remove();
                            }
                        }
                        mHomeAdapter.notifyDataSetChanged();
                    }

                    // Once the list is empty, the header shows its status page in place of the
                    // list. This check runs even when the extra was missing.
                    if (CommonUtil.isEmpty(mHomeAdapter.getList())) {
                        mMusicHeaderView.showStatusPage(true);
                    }
                }
            }
        }
    }

    /**
     * Records loadType for the result handlers (each response sets it again to its own), then
     * requests size items from offset start for the current mTypeRefer. Results return through
     * this activity's GetMusicListener methods.
     */
    private void initMusicData(int loadType, int start, int size) {
        mLoadType = loadType;
        final String typeRefer = mTypeRefer;
        GetMusicTask getMusicTask = new GetMusicTask(start, size, mTypeRefer, new GetMusicTask.GetMusicListener() {
            @Override public void getMusicSuccess(CardContent cardContent) {
                if (typeRefer.equals(mTypeRefer)) {
                    mLoadType = loadType;
                    ClassifyMusicActivity.this.getMusicSuccess(cardContent);
                }
            }

            @Override public void getMusicFail() {
                if (typeRefer.equals(mTypeRefer)) {
                    ClassifyMusicActivity.this.getMusicFail();
                }
            }
        });
        getMusicTask.start(CardContent.class);
    }

    /**
     * Fills the list or extends it according to mLoadType. When the header has no tabs, it hides
     * the header and its status page.
     */
    private void setMusicData() {
        if (mLoadType == 1) {
            mHomeAdapter.setList(mCardContent.cards);
        } else {
            // 加载剩余信息
            mHomeAdapter.addAll(mCardContent.cards);
        }

        if (mMusicHeaderView != null && !mMusicHeaderView.hasData()) {
            mMusicHeaderView.setVisibility(View.GONE);
            mMusicHeaderView.showStatusPage(false);
        }
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the header and sets its tabs only the first time they arrive. It then empties the list
     * and turns on the header's status page.
     */
    private void setHeaderData() {
        if (mMusicHeaderView != null) {
            mMusicHeaderView.setVisibility(View.VISIBLE);
            if (!CommonUtil.isEmpty(mCardContent.cateTabs) && !mMusicHeaderView.hasData()) {
                mMusicHeaderView.setData(mCardContent.cateTabs);
            }
        }

        mHomeAdapter.getList().clear();
        mMusicHeaderView.showStatusPage(true);
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Tabs are set only while the header has none, so later pages and tab switches keep the first
     * set of tabs. Cards replace the list on load type 1 and are appended otherwise.
     */
    private void setHeaderAndMusicData() {
        if (mMusicHeaderView != null) {
            mMusicHeaderView.setVisibility(View.VISIBLE);
            if (!mMusicHeaderView.hasData()) {
                mMusicHeaderView.setData(mCardContent.cateTabs);
            }
        }

        if (mLoadType == 1) {
            mHomeAdapter.setList(mCardContent.cards);
        } else {
            // 加载剩余信息
            mHomeAdapter.addAll(mCardContent.cards);
        }
        mMusicHeaderView.showStatusPage(false);
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a GET URL for SEARCH_MUSIC with type "music" and size 30. The start is 0 for load
     * type 1 or when there is no earlier search; otherwise it is mSearchContent.lastPos.
     */
    private class SearchMusicTask extends GsonRequestWrapper<CardContent> {

        private String query;
        private int start;
        private int loadType;

        SearchMusicTask(int loadType, String query, int start) {
            this.loadType = loadType;
            this.query = query;
            this.start = start;
        }

        @Override protected String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            if (StringUtil.isNotNull(query)) {
                params.append("query", query);
            }

            if (mSearchContent != null && 1 != loadType) {
                params.append("start", mSearchContent.lastPos);
            } else {
                params.append("start", 0);
            }
            params.append("type", "music");
            params.append("size", 30);
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().SEARCH_MUSIC);
        }

        @Override protected void onError(int statusCode, RequestError error) {
        }

        @Override protected void onSuccess(CardContent result) {
            if (loadType == 1) {
                mHomeAdapter.notifyDataSetChanged();
            }
            if (result != null) {
                // Kept so that a later search page can start from this result's lastPos.
                mSearchContent = result;
                mShowingSearch = true;
                mHomeAdapter.setList(result.cards);
                mHomeAdapter.notifyDataSetChanged();
            }
        }

        @Override protected void onAuthFailure(int errorCode) {
        }
    }
}
