/*
 * Builds the bottom bar of a live room: it inflates the control buttons and the chat list, shows
 * one set of buttons to the anchor and another to viewers, and sends each button tap to helpers on
 * the hosting AvLiveActivity. Incoming IM messages enter through addChatRoomMsg and become either
 * banner lines or chat rows. The list follows new rows unless the user has scrolled away; onScroll
 * and onScrollStateChanged keep the isScroll and isScrollEnd flags that decide this, and a handler
 * brings the list back to the bottom 4000 ms after scrolling stops. Flame donations read the
 * remaining count and cooldown from shared preferences, post one flame per tap, and save the
 * server's new count before redrawing the wave indicator.
 */
package com.jx.android.elephant.live.txy.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.WeakHandler;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.dialog.ShareDialog;
import com.jx.android.elephant.im.adapter.LiveChatMsgAdapter;
import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.view.LiveFlameView;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.widget.WaveView;
import com.jx.android.elephant.utils.UIUtils;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * Must be hosted by an AvLiveActivity: each constructor casts its context to that type, so any
 * other host throws ClassCastException during construction.
 */
public class LiveBottomView extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Message id for LiveBottomHandler; it is queued when scrolling stops away from the end and
     * removed whenever a new touch or fling begins.
     */
    private static final int MSG_WHAT_SCROLL_TO_BOTTOM = 2; //自动滚到底部

    private AvLiveActivity mLiveActivity;

    private Live mLive;

    //分享
    private ShareDialog mShareDialog;

    private ImageView mChatEnterIv;  //聊天
    private ImageView mShareIv;      //分享
    private WaveView mWaveView; //气泡
    private ImageView mFlameIv; //点赞
    private ImageView mGiftIv;  //礼物
    private ImageView mFlashIv;     //闪光灯
    private ImageView mCameraIv;     //前后摄像头
    private ImageView mBeautyIv;     //美颜

    private ListView mListView;

    private LiveChatMsgAdapter mAdapter;

    private LiveFlameView mLiveFlameView;

    private LiveBottomHandler mHandler;

    /**
     * True from the first touch or fling on the chat list until the delayed scroll-to-bottom
     * message runs; while true, new rows only trigger auto-scroll if the list is already at its
     * end.
     */
    private boolean isScroll;
    /**
     * Recomputed on every onScroll: true when the last item falls inside the visible range.
     */
    private boolean isScrollEnd;
    /**
     * Read by setAnchorStatus, so setFlashAble has to run before it for the anchor's flash button
     * to appear.
     */
    private boolean ableFlash; //是否支持闪光灯
    private TextView mFlameMsgTv;
    private TextView mEnterMsgTv;

    public LiveBottomView(Context context) {
        super(context);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);

        mChatEnterIv = (ImageView) findViewById(R.id.img_chat_enter);
        mShareIv = (ImageView) findViewById(R.id.img_live_share);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlameIv = (ImageView) findViewById(R.id.img_live_flame);
        mGiftIv = (ImageView) findViewById(R.id.img_live_gift);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);
        mCameraIv = (ImageView) findViewById(R.id.img_live_camera);
        mBeautyIv = (ImageView) findViewById(R.id.img_live_beauty);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);

        mListView = (ListView) findViewById(R.id.lv_chat_list);
        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        // Normal transcript mode lets the list jump to new rows by itself only when the last row
        // is already visible.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // Fading edge is enabled on every device model except the single one named in this check.
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }

        mHandler = new LiveBottomHandler(this);

        setListener();
        // Draws the flame indicator from saved preferences at once, so viewers see their count
        // before any donation.
        updateRemainFlameCount();
    }

    /**
     * Same setup as the one-argument constructor; all three constructors must be changed together
     * when the layout or the listeners change.
     */
    public LiveBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);

        mChatEnterIv = (ImageView) findViewById(R.id.img_chat_enter);
        mShareIv = (ImageView) findViewById(R.id.img_live_share);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlameIv = (ImageView) findViewById(R.id.img_live_flame);
        mGiftIv = (ImageView) findViewById(R.id.img_live_gift);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);
        mCameraIv = (ImageView) findViewById(R.id.img_live_camera);
        mBeautyIv = (ImageView) findViewById(R.id.img_live_beauty);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);

        mListView = (ListView) findViewById(R.id.lv_chat_list);
        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }

        mHandler = new LiveBottomHandler(this);

        setListener();
        updateRemainFlameCount();
    }

    public LiveBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);

        mChatEnterIv = (ImageView) findViewById(R.id.img_chat_enter);
        mShareIv = (ImageView) findViewById(R.id.img_live_share);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlameIv = (ImageView) findViewById(R.id.img_live_flame);
        mGiftIv = (ImageView) findViewById(R.id.img_live_gift);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);
        mCameraIv = (ImageView) findViewById(R.id.img_live_camera);
        mBeautyIv = (ImageView) findViewById(R.id.img_live_beauty);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);

        mListView = (ListView) findViewById(R.id.lv_chat_list);
        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }

        mHandler = new LiveBottomHandler(this);

        setListener();
        updateRemainFlameCount();
    }

    /**
     * All buttons share this view's onClick, which tells them apart by identity; the scroll
     * listener feeds the auto-scroll flags.
     */
    private void setListener() {
        mChatEnterIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mBeautyIv.setOnClickListener(this);
        mFlashIv.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);
        mGiftIv.setOnClickListener(this);
        mFlameIv.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    public void setLive(Live live) {
        mLive = live;
    }

    /**
     * 设置主播的按钮状态
     */
    public void setAnchorStatus(boolean isAnchor) {
        // Anchors get the camera, beauty and (if supported) flash controls; viewers get the gift
        // and flame buttons and the flame-count wave instead.
        if (isAnchor) {
            mFlashIv.setVisibility(ableFlash ? VISIBLE : GONE);
            mCameraIv.setVisibility(VISIBLE);
            mBeautyIv.setVisibility(VISIBLE);
            mGiftIv.setVisibility(GONE);
            mFlameIv.setVisibility(GONE);
            mWaveView.setVisibility(GONE);
        } else {
            mFlashIv.setVisibility(GONE);
            mCameraIv.setVisibility(GONE);
            mBeautyIv.setVisibility(GONE);
            mGiftIv.setVisibility(VISIBLE);
            mFlameIv.setVisibility(VISIBLE);
            mWaveView.setVisibility(VISIBLE);
        }
    }

    /**
     * Lifecycle forwarding so the wave animation does not run while the activity is paused.
     */
    public void onPause() {
        if (mWaveView != null) {
            mWaveView.pauseAnimation();
        }
    }

    public void onResume() {
        if (mWaveView != null) {
            mWaveView.resumeAnimation();
        }
    }


    /**
     * 设置是否可以开灯
     */
    public void setFlashAble(boolean can) {
        ableFlash = can;
        // The icon goes back to the closed state each time support is reported, so the flash is
        // treated as off afterwards.
        mFlashIv.setImageResource(R.mipmap.live_ic_flash_closed);
        mFlashIv.setVisibility(can ? VISIBLE : GONE);
    }

    /**
     * 切换开关灯的状态
     */
    public void switchFlashMode(boolean isOpen) {
        mFlashIv.setImageResource(isOpen ? R.mipmap.live_ic_flash : R.mipmap.live_ic_flash_closed);
    }

    private void setSelection() {
        // Scrolls to the last row index; both callers only call it when the adapter holds more
        // than one row.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    public void updateRemainFlameCount() {
        // The anchor has no flame controls, so nothing is drawn for them.
        if (Session.getInstance().getCurUserInfo().isLiveCreater) {
            return;
        }

        // Defaults when nothing is saved yet: 10 flames, a 300 s cooldown and 0 s restored.
        int remainFire = PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10);
        //冷却时间
        int costSeconds = PrefsUtil.getCommonIntPrefs("flag_flame_colddown_seconds", 300);
        int restoreSeconds = PrefsUtil.getCommonIntPrefs("flag_flame_restore_seconds", 0);
        // Percent of the cooldown already restored, using integer division: 120 of 300 s gives 40.
        int flameRestoreProgress = (restoreSeconds * 100) / costSeconds;

        // With flames left the wave is full. At zero, progress is held between 10 and 95 until
        // fully restored: 10 of 300 s (3) shows 10, 290 s (96) shows 95, and 300 s shows 100.
        if (remainFire > 0) {
            mWaveView.setProgressValue(100);
        } else {
            if (flameRestoreProgress < 10) {
                mWaveView.setProgressValue(10);
            } else if (flameRestoreProgress < 95) {
                mWaveView.setProgressValue(flameRestoreProgress);
            } else if (flameRestoreProgress < 100) {
                mWaveView.setProgressValue(95);
            } else {
                mWaveView.setProgressValue(100);
            }
        }

        // The centre text is the raw remaining count, which can be 0.
        mWaveView.setCenterTitle(String.valueOf(remainFire));
    }

    public void updateChatMsgLayout(boolean showSoftKeyboard) {
        if (showSoftKeyboard) {
            mLiveActivity.getLiveInputHelper().showSoftInput();
        }
    }

    /**
     * Gathers the message's elements into one ChatMsgInfo: text becomes the main element, and
     * custom and group-system elements become the extension element. Any other element type
     * rejects the whole message. When several elements fill the same slot, the last one wins.
     */
    public void addChatRoomMsg(TIMMessage message) {
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.setMessage(message);

        boolean isValidMsg = true;
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            //获取当前元素的类型
            TIMElemType elemType = elem.getType();

            if (TIMElemType.Custom == elemType) {
                msgInfo.setExtElem(elem);
            } else if (TIMElemType.Text == elemType) {
                msgInfo.setElem(elem);
            } else if (TIMElemType.GroupSystem == elemType) {
                msgInfo.setExtElem(elem);
            } else {
                isValidMsg = false;
            }
        }

        // Order matters here. The enter and donate checks also update their banner views, and the
        // donate check only runs when the message is not an enter message. Banner messages never
        // reach the chat list.
        if (isValidMsg && !isEnterRoomMsg(msgInfo.getIMUserInfo()) && !isDonateFlameMsg(msgInfo.getIMUserInfo())) {
            addImChatMsg(msgInfo);
        }
    }

    /**
     * Puts the message's data into the enter banner, replacing the previous text, and returns true
     * so the message stays out of the chat list.
     */
    private boolean isEnterRoomMsg(ImExtUserInfo imuserInfo) {
        boolean ret = false;
        if (imuserInfo != null && "enter".equals(imuserInfo.type)) {
            ret = true;
            mEnterMsgTv.setText(imuserInfo.data);
            if (mEnterMsgTv.getVisibility() == GONE) {
                mEnterMsgTv.setVisibility(VISIBLE);
            }
        }
        return ret;
    }

    /**
     * Only donations whose donate_type is flame count here; other donation types go on to the chat
     * list.
     */
    private boolean isDonateFlameMsg(ImExtUserInfo imuserInfo) {
        boolean ret = false;
        if (imuserInfo != null && "donate".equals(imuserInfo.type) && "flame".equals(imuserInfo.donate_type)) {
            ret = true;
            mFlameMsgTv.setText(imuserInfo.data);
            if (mFlameMsgTv.getVisibility() == GONE) {
                mFlameMsgTv.setVisibility(VISIBLE);
            }
        }
        return ret;
    }

    private void addImChatMsg(ChatMsgInfo msgInfo) {
        //超过指定数清除
        try {
            // Caps the chat history. Once the list holds 300 entries, the oldest are removed from
            // the front until the adapter count falls below 100. When the count matches the list
            // size, 300 entries shrink to 99.
            if (mAdapter.getList().size() >= 300) {
                while (mAdapter.getCount() >= 100) {
                    mAdapter.getList().remove(0);
                }
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.add(msgInfo);
            mAdapter.notifyDataSetChanged();

            // Follows new rows unless the user has scrolled up and has not come back to the
            // bottom.
            if (mAdapter.getCount() > 1 && (!isScroll || isScrollEnd)) {
                setSelection();
            }
        } catch (Exception e) {
            // Any failure while trimming or adding is logged and the message dropped instead of
            // being thrown to the caller.
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Chat, gift and flame taps are gated by the activity's isForbidden check; share needs a
        // live passed in through setLive.
        if (view == mChatEnterIv) {
            if (!mLiveActivity.isForbidden(false)) {
                updateChatMsgLayout(true);
                mLiveActivity.getLiveInputHelper().showLiveChatInputView();
            }
        } else if (view == mShareIv) {
            if (mLive != null) {
                showShareDialog();
            }
        } else if (view == mGiftIv) {
            //礼物
            if (!mLiveActivity.isForbidden(true)) {
                mLiveActivity.getLiveGiftHelper().showGiftBoardView("default");
                Analytics.getInstance().event("btncli",
                        "type:gift",
                        "refer:" + mLiveActivity.getRefer(),
                        "source:" + mLiveActivity.getSourceRefer());
            }
        } else if (view == mFlameIv) {
            //点赞
            if (!mLiveActivity.isForbidden(true)) {
                donateFireFlame();
            }
        } else if (view == mBeautyIv) {
            //美颜
            mLiveActivity.getLiveBeautyHelper().showBeautyView();
        } else if (view == mCameraIv) {
            //切换前后摄像头
            mLiveActivity.onSwitchCamera();
        } else if (view == mFlashIv) {
            //开灯
            mLiveActivity.enableFlashMode();
        }
    }

    private void showShareDialog() {
        // The dialog is built on first use and reused for later shares.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog((BaseActivity) getContext(), mLiveActivity.getRefer());
        }
        mShareDialog.shareLive(mLive);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //AbsListView.OnScrollListener.SCROLL_STATE_FLING  飞速滚动
        //AbsListView.OnScrollListener.SCROLL_STATE_IDLE   空闲状态
        //AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL  触摸后滚动
        if (OnScrollListener.SCROLL_STATE_FLING == scrollState || OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            // A new touch or fling cancels any pending return to the bottom and marks the user as
            // scrolling.
            mHandler.removeMessages(MSG_WHAT_SCROLL_TO_BOTTOM);
            isScroll = true;
        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // When scrolling stops away from the end, the list returns to the bottom after 4000 ms
            // unless another scroll starts first. Stopping at the end leaves isScroll set, but
            // isScrollEnd already lets new rows auto-scroll.
            if (!isScrollEnd) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_BOTTOM, 4000);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so the end is reached.
        isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * Reaches the view only through getOwner, whose result the code treats as possibly null.
     */
    private static class LiveBottomHandler extends WeakHandler<LiveBottomView> {

        private LiveBottomHandler(LiveBottomView owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveBottomView owner = getOwner();
            // Once the view is gone or its activity is finishing, all pending messages are dropped
            // instead of handled.
            if (owner == null || owner.getContext() == null || ((Activity) owner.getContext()).isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_SCROLL_TO_BOTTOM:
                    if (owner.mAdapter.getCount() > 1) {
                        owner.setSelection();
                    }
                    // The scrolling flag is cleared even when there was nothing to scroll to.
                    owner.isScroll = false;
                    break;
            }
        }
    }


    /**
     * 提交点赞
     */
    private void donateFireFlame() {
        // Reads the locally cached count; the server's reply later overwrites it.
        int remainFlameCount = PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10);
        if (remainFlameCount <= 0) {
            UIUtils.INSTANCE.showShortMessage(this, R.string.praise_out);
        } else {
            // The flame button stays disabled until the request succeeds or fails, which blocks
            // repeat taps while one donation is in flight.
            mFlameIv.setEnabled(false);

            if (mLiveFlameView == null) {
                mLiveFlameView = new LiveFlameView(mLiveActivity);
            }
            // The flame animation plays at once, before the server confirms.
            mLiveFlameView.showGift(null);

            DonateFireTask fireTask = new DonateFireTask(this);
            fireTask.post();
        }
    }

    /**
     * Sends one flame donation and holds the view only weakly, so a reply that arrives after the
     * view is gone leaves it untouched.
     */
    public static class DonateFireTask extends GsonRequestWrapper<ResultInfoContent> {

        private WeakReference<LiveBottomView> mWeak;

        private DonateFireTask(LiveBottomView entity) {
            mWeak = new WeakReference<LiveBottomView>(entity);
        }

        private void post() {
            // 1 = POST
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().DONATE_FIRE;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().DONATE_FIRE);

            LiveBottomView view = mWeak.get();
            // If the view is gone, the request still goes out with only the base parameters.
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return params;
            }

            // One flame per request; lsid identifies the live when one has been set.
            params.put("num", "1");
            if (view.mLive != null) {
                params.put("lsid", view.mLive.lsid);
            }
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure also re-enables the button; a 403 additionally logs the user out.
            sendFireFlameFail();

            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            sendFireFlameFail();
        }

        @Override
        protected void onSuccess(ResultInfoContent entity) {
            LiveBottomView view = mWeak.get();
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return;
            }
            // The button is re-enabled even when the server reports failure.
            view.mFlameIv.setEnabled(true);

            if (entity != null) {
                // The server's remainFire replaces the cached count whether or not success is
                // true.
                PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", entity.remainFire);
                if (!entity.success) {
                    String msg = StringUtil.isNull(entity.msg) ? view.getResources().getString(R.string.praise_fail) : entity.msg;
                    UIUtils.INSTANCE.showShortMessage(view, msg);
                }
                //没有心什么时，重置冷却时间
                if (entity.remainFire <= 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", 0);
                    PrefsUtil.saveCommonIntPrefs("flag_flame_colddown_seconds", 300);
                }
                view.updateRemainFlameCount();
            } else {
                UIUtils.INSTANCE.showShortMessage(view, R.string.praise_fail);
            }
        }

        private void sendFireFlameFail() {
            LiveBottomView view = mWeak.get();
            // Nothing is shown once the view or its activity is gone.
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return;
            }

            view.mFlameIv.setEnabled(true);
            UIUtils.INSTANCE.showShortMessage(view, R.string.live_donate_flame_fail);
        }

    }
}
