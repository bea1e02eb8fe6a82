/*
 * Shows the screen a viewer sees after a live ends: the live's image, a follow button, and
 * recommended lives fetched for the same anchor and lsid, plus an optional reason dialog. invoke
 * passes the Live, a reason and an isBroker flag. onCreate reads them in initView, finishes when
 * no Live came, and otherwise fills the views and registers with EventHandler, which onDestroy
 * undoes. RecommondLiveTask reports back through onGetRecommondLivesSuccess or
 * onGetRecommondLivesFail; on success mLiveContent is stored, and item clicks index into its list.
 * Follow changes arrive as EVENT_FOLLOWER events and update the button text when they concern this
 * anchor.
 */
package com.jx.android.elephant.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.components.EventHandler;
import com.jx.android.elephant.components.UserFollower;
import com.jx.android.elephant.content.LiveContent;
import com.jx.android.elephant.live.txy.task.RecommondLiveTask;
import com.jx.android.elephant.live.txy.widget.RecommondLiveView;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import android.support.annotation.NonNull;

/**
 * @detail 直播关闭后推荐的直播
 */
public class LiveCloseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EventHandler.OnEventChangeListener, RecommondLiveTask.GetRecommondLivesListener {
    /**
     * Extra keys shared by invoke and initView; the two must use the same constants.
     */
    public static final String LIVE = "live";
    public static final String REASON = "reason";
    public static final String IS_BROKER = "isBroker";
    private TextView mAttentionTv;
    private ImageView mUserPicIv;
    private ImageView mEmptyRecommLive;
    private TextView mDescription;
    private Live live;
    private String mReason;
    private RecommondLiveView mRecommondLiveView;
    private LiveContent mLiveContent;
    private ImageView mCloseIv;
    private boolean isBroker;

    public static void invoke(Context context, Live live, boolean isBroker, String reason) {
        Intent intent = new Intent(context, LiveCloseActivity.class);
        intent.putExtra(LIVE, live);
        intent.putExtra(REASON, reason);
        intent.putExtra(IS_BROKER, isBroker);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_live_close_view);
        initView();
        fullScreenWithText();
        if (live == null) {
            finish();
        } else {
            initData();
            // Registration happens only when there is a Live whose anchor's follow state can
            // change.
            EventHandler.INSTANCE.regist(this);
        }
    }

    private void initData() {
        // The reason dialog is built only for a non-empty reason and shown only while the host is
        // still running.
        if (StringUtil.isNotNull(mReason)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("禁止通知");
            builder.setMessage(mReason);
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            if (mContext != null && !mContext.isFinishing()) {
                builder.create().show();
            }
        }

        if (live != null)
            ImageLoaderUtil.loadImage(live.imageUrl, mUserPicIv);
        // The follow button starts visible. It then hides when the anchor is already followed and
        // otherwise gets the follow label; with no anchor it keeps its layout text.
        mAttentionTv.setVisibility(View.VISIBLE);

        if (live != null && live.anchor != null) {
            if (live.anchor.isFocus) {
                mAttentionTv.setVisibility(View.GONE);
            } else {
                mAttentionTv.setText("关注主播");
            }
        }

        // Recommendations need both the anchor uid and the lsid. If either is missing, the
        // empty-state message and image replace the recommendation view and no request is made.
        if (live == null || live.anchor == null || !StringUtil.isNotNull(live.anchor.uid) || !StringUtil.isNotNull(live.lsid)) {
            mDescription.setText("没有主播撩啦，去看看视频吧");
            mRecommondLiveView.setVisibility(View.GONE);
            mEmptyRecommLive.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(live.imageUrl, mEmptyRecommLive);
            return;
        }

        // 加载推荐直播
        new RecommondLiveTask(mContext, live.anchor.uid, live.lsid, this).start(LiveContent.class);
    }

    private void initView() {
        live = (Live) getIntent().getSerializableExtra(LIVE);
        mReason = getIntent().getStringExtra(REASON);
        isBroker = getIntent().getBooleanExtra(IS_BROKER, false);
        mAttentionTv = (TextView) findViewById(R.id.live_attention_anchor);
        mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
        mDescription = (TextView) findViewById(R.id.live_close_description);
        mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
        mUserPicIv = (ImageView) findViewById(R.id.live_portrait);
        mCloseIv = (ImageView) findViewById(R.id.iv_close);
        mRecommondLiveView.setRefer(getRefer(), this);
        mCloseIv.setOnClickListener(this);
        mAttentionTv.setOnClickListener(this);

        // Without a Live the follow button is hidden, and onCreate then finishes the screen.
        if (live == null) {
            mAttentionTv.setVisibility(View.GONE);
        }
    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

    @Override
    public void onClick(View view) {

        if (view == mAttentionTv) {
            if (live != null) {
                // The button text is not changed here; onEventChange updates it when the matching
                // follow event arrives.
                UserFollower.INSTANCE.doFollowAction(live.anchor, true, getRefer());
            }
        } else if (view == mCloseIv) {
            finish();
        }
    }

    @Override
    public void onGetRecommondLivesSuccess(LiveContent liveContent) {
        // A null or empty list counts as a failure, and mLiveContent keeps its earlier value,
        // which on the first call is still null, so item clicks are then ignored.
        if (liveContent == null || CommonUtil.isEmpty(liveContent.lives)) {
            showNoLivesView();
            return;
        }
        this.mLiveContent = liveContent;
        mRecommondLiveView.setVisibility(View.VISIBLE);
        mRecommondLiveView.setData(liveContent);
        mEmptyRecommLive.setVisibility(View.GONE);
    }

    private void showNoLivesView() {
        mDescription.setText("没有主播撩啦，去看看视频吧");
        mRecommondLiveView.setVisibility(View.GONE);
        mEmptyRecommLive.setVisibility(View.VISIBLE);
        // The empty-state image here uses thumbnailUrl, while the early exit in initData uses
        // imageUrl.
        ImageLoaderUtil.loadImage(live.thumbnailUrl, mEmptyRecommLive);
    }

    @Override
    public void onGetRecommondLivesFail() {
        showNoLivesView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into mLiveContent.lives; with no list, or a null
        // entry, the click does nothing.
        if(mLiveContent == null || CommonUtil.isEmpty(mLiveContent.lives) || mLiveContent.lives.get(position) == null)
            return;
        // The chosen live is opened with its list position, and this screen then closes.
        AvLiveActivity.invoke(mContext,false,mLiveContent.lives.get(position),position);
        finish();
    }

    @Override
    public void onEventChange(@NonNull EventHandler.Event event) {
        if (event.getWhat() == EventHandler.INSTANCE.getEVENT_FOLLOWER()) {
            UserInfo aUser = (UserInfo) event.getObj();
            // Events for other users, or events with no user object, are ignored. For a match, the
            // local isFocus copy is updated so that later reads agree with the event.
            if (live != null && live.anchor != null && live.anchor.uid != null && aUser != null && live.anchor.uid.equals(aUser.uid)) {
                live.anchor.isFocus = aUser.isFocus;
                if (live.anchor.isFocus) {
                    mAttentionTv.setText(R.string.tab_btn_attended);
                } else {
                    mAttentionTv.setText(R.string.live_like_anchor);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHandler.INSTANCE.unRegist(this);
    }
}
