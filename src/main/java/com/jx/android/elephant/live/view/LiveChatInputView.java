/*
 * A chat input panel for a live room. It sends the typed text to the room's group conversation
 * through the Tencent IM SDK. When danmaku mode is on, it also posts the same text to the server
 * as a paid danmaku. A send-button click goes through onClick (checks), then sendMsg (cleaning and
 * word filtering), then sendMsgContent, which opens the conversation lazily from the id given to
 * setChatRoomId. SendDanmukuTask holds the view only weakly and subtracts the price from the
 * cached ticket count on success. replyComment builds up "@nick " prefixes in mReplyPrefix, which
 * is cleared after a send and whenever the field becomes empty.
 */
package com.jx.android.elephant.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.components.SensitiveWordManager;
import com.jx.android.elephant.components.SimpleTextWatcher;
import com.jx.android.elephant.config.PostParams;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.im.model.ChatMsgInfo;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.im.task.VoiceTask;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.live.txy.view.AbsBaseLiveView;
import com.jx.android.elephant.utils.ShortcutsUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import unnamed.RequestError;

/**
 * 直播输入视图
 *
 */
public class LiveChatInputView extends AbsBaseLiveView implements View.OnClickListener {
	/**
	 * The constructors cast the context, so the view can only be inflated inside an
	 * AvLiveActivity; any other host makes the constructor throw ClassCastException.
	 */
	private AvLiveActivity mLiveActivity;
	
    private EditText mMsgContentET;
    //发送
    private TextView mSendBtn;
    private ImageView mDanmukuBtn;
    
    private Live mLive;
    private String mChatRoomId;

    private String mReplyPrefix;
    /**
     * Stays null until the first send. setChatRoomId resets it so that the next send opens the
     * conversation for the new room id.
     */
    private TIMConversation mConversation;

    /**
     * The ticket cost of one danmaku. onClick compares it with the user's ticketCount before
     * sending, and SendDanmukuTask subtracts it after the server reports success.
     */
    private int mDanmuPrice;
    /**
     * Flipped by the danmaku button. It picks the hint, the input length limit (20 chars when on,
     * 60 when off) and whether a send also posts a danmaku.
     */
    private boolean isDanmukuOpen;

    @TargetApi(11)
    public LiveChatInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    public LiveChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    public LiveChatInputView(Context context) {
        super(context);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    /**
     * The tap target v_empty only hides the panel; send and danmaku clicks are handled in onClick.
     */
    private void setListeners() {
		findViewById(R.id.v_empty).setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mDanmukuBtn.setOnClickListener(this);
        mMsgContentET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, by the user or by setText(""), drops the reply prefix, so a
                // later reply starts fresh.
                if (s.length() == 0) {
                    mReplyPrefix = "";
                }
            }
        });
    }

    @Override
    public void showView() {
        super.showView();
        setFitsSystemWindows(true);
        mMsgContentET.requestFocus();
        showInputSoft(mMsgContentET);
    }

    @Override
    public void hideView() {
        // Waits 100 ms before hiding the keyboard and the view. The qualified super call runs the
        // parent's hideView rather than this override.
        postDelayed(() -> {
            ShortcutsUtil.hideSoftInput(mAvLiveActivity, mMsgContentET);
            setFitsSystemWindows(false);
            LiveChatInputView.super.hideView();
        }, 100);
    }

    public void setLiveInfo(Live live, int price) {
        mLive = live;
        mDanmuPrice = price;
    }

    public void setChatRoomId(String chatRoomId) {
        mChatRoomId = chatRoomId;
        // Clears the cached conversation so it is not reused for a different room.
        mConversation = null;
    }

    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.v_empty){
    		hideView();
    	}else if (v == mSendBtn) {
        	if(mLiveActivity.isForbidden(false))return;
        	
            // Example: with danmaku off, the text is sent whatever the balance. With danmaku on
            // and a price of 5, a balance of 3 goes to rechargeTicket(3) and a balance of 5 sends.
            if (!isDanmukuOpen || Session.getInstance().getCurUserInfo().ticketCount >= mDanmuPrice) {
                sendMsg(mMsgContentET.getText().toString().trim());
            } else {
                rechargeTicket(3);
            }
        } else if(v == mDanmukuBtn) {
            // Each toggle also clears the typed text (in updateDanmukuStatus) and swaps the length
            // filter.
            isDanmukuOpen = !isDanmukuOpen;
            updateDanmukuStatus();
            if (isDanmukuOpen) {
                mMsgContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            } else {
                mMsgContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
            }
        }
    }

    private void updateDanmukuStatus() {
        if (isDanmukuOpen) {
            // The danmaku hint is formatted with the current price, so setLiveInfo must run before
            // the toggle for the right number to show.
            mMsgContentET.setHint(String.format(mAvLiveActivity.getString(R.string.live_danmuku_tip), mDanmuPrice));
            mMsgContentET.setText("");
            mDanmukuBtn.setImageResource(R.mipmap.ic_danmaku_on);
        } else {
            mMsgContentET.setHint(mAvLiveActivity.getString(R.string.live_chat_hint));
            mMsgContentET.setText("");
            mDanmukuBtn.setImageResource(R.mipmap.ic_danmaku_off);
        }
    }

    public void hideLiveSoftInput() {
        hideInputSoft(true, mMsgContentET);
    }

    public void showSoftInput() {
        postDelayed(() -> ShortcutsUtil.showSoftInput(getContext(), mMsgContentET), 100);
    }
    
	/**
	 * Returns early on blank text or no network. Otherwise it strips newlines, enforces the size
	 * limit, replaces sensitive words, sends the IM message and, in danmaku mode, posts the
	 * danmaku.
	 */
	public void sendMsg(String content) {
		if (StringUtil.isNull(content))
			return;
		if (!NetworkUtil.isConnected(mLiveActivity)) {
			CommonUtil.showToast(getContext().getString(R.string.no_net_error));
			return;
		}

		try {
			if(content.contains("\n")){
				content = content.replaceAll("\n", "");
			}
			// The limit counts UTF-8 bytes, not characters. Example: 400 Chinese characters take 3
			// bytes each, 1200 bytes in all, so they are rejected even though the toast says 1024
			// characters.
			if(content.getBytes("utf8").length > 1024){
				CommonUtil.showToast("消息太长，最多1024个字符");
			}else{
				TIMMessage msg = new TIMMessage();
				
				TIMTextElem msgElem = new TIMTextElem();
				// The replacement happens before both sends, so the IM message and the danmaku
				// carry the same filtered text.
				content = SensitiveWordManager.getInstance().replaceSensitiveWord(content);
				msgElem.setText(content);
				msg.addElement(msgElem);
				// The ImExtUserInfo custom element goes after the text element in the same
				// message.
				msg.addElement(ImExtUserInfo.getCustomExtElem(null));
				sendMsgContent(msg, content);
				// sendMsgContent has already tried to open the conversation, so if no conversation
				// can be opened the paid danmaku is skipped too. updateDanmukuStatus then puts
				// back the danmaku hint that sendMsgContent replaced.
				if (isDanmukuOpen && mConversation != null) {
					updateDanmukuStatus();
					new SendDanmukuTask(this).post(content);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
    
    private void sendMsgContent(TIMMessage msg, final String msgContent) {
        // Opens the group conversation lazily on first use, and only when a room id has been set.
        if (mConversation == null && StringUtil.isNotNull(mChatRoomId)) {
            mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mChatRoomId);
        }
        if (mConversation == null) {
            CommonUtil.showToast("消息无法发送,请重新进入直播间");
            return;
        }
		// The send is asynchronous. onError only logs, with readable text for codes 85 and 6011,
		// and onSuccess reports the chat when live info is set.
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
				if(code == 85){
					desc = "消息太长";
				}else if(code == 6011){
					desc = "对方账号不存在或未登陆！";
				}
                LogUtil.d("---------send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                if (mLive != null) {
                    new VoiceTask().reportChat(mLive.lsid, msgContent);
                }
                LogUtil.d("---------Send text Msg ok, msg id = " + msg.getMsgId());
            }
        });
        // The input is reset, the message is echoed locally and the panel is hidden right after
        // the send is issued, without waiting for the callback. So the echo also appears for sends
        // that later fail.
        mReplyPrefix = "";
        mMsgContentET.setText(mReplyPrefix);
        mMsgContentET.setHint("说点什么吧");
        mAvLiveActivity.showChatMsg(msg);
        hideView();
    }

    public void replyComment(ChatMsgInfo msg) {
        if (!Session.getInstance().isCurrentUser(msg.getSenderId())) {
            ImExtUserInfo imUserInfo = msg.getIMUserInfo();
            if (imUserInfo == null || imUserInfo.fromUser == null || StringUtil.isNull(imUserInfo.fromUser.nickName)) {
                return;
            }
            String prefix = "@" + imUserInfo.fromUser.nickName + " ";
            if (StringUtil.isNotNull(mReplyPrefix)) {
                if (mReplyPrefix.contains(prefix)) {
                    return;
                }
                mReplyPrefix  = mReplyPrefix + prefix;
            } else {
                mReplyPrefix = prefix;
            }
            // The prefix is copied first because setText("") fires afterTextChanged, which empties
            // mReplyPrefix; the copy is what gets appended.
            prefix = mReplyPrefix;
            mMsgContentET.setText("");
            mMsgContentET.append(prefix);
            mMsgContentET.requestFocus();
        }
    }


    /**
     * 发送弹幕
     */
    private static class SendDanmukuTask extends GsonRequestWrapper<ResultInfoContent> {

        /**
         * A weak reference lets a pending request outlive the view. Each callback works only if
         * the view still exists and its activity is not finishing.
         */
        private WeakReference<LiveChatInputView> mWeak;

        public SendDanmukuTask(LiveChatInputView view) {
            mWeak = new WeakReference<>(view);
        }
        private String mMsgContent;

        public void post(String msgContent) {
            mMsgContent = msgContent;
            start(1, ResultInfoContent.class);
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().SEND_DANMU;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // If the view is gone, only the base parameters are posted, without lsid or content.
            ArrayMap<String, String> pm = PostParams.getPostParams(WaquAPI.getInstance().SEND_DANMU);
            LiveChatInputView view = mWeak.get();
            if (view != null && view.mAvLiveActivity != null
                    && !view.mAvLiveActivity.isFinishing()) {
                if (view.mLive != null) {
                    pm.put("lsid", view.mLive.lsid);
                }
                pm.put("content", mMsgContent);
            }
            return pm;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            LiveChatInputView view = mWeak.get();
            if (view != null && view.mAvLiveActivity != null
                    && !view.mAvLiveActivity.isFinishing()) {
                CommonUtil.showToast(view.getResources().getString(R.string.live_danmuku_fail));
                // Error 403 also logs the user out, after the failure toast.
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        protected void onError(int errorCode, RequestError error) {
            LiveChatInputView view = mWeak.get();
            if (view != null && view.mAvLiveActivity != null
                    && !view.mAvLiveActivity.isFinishing()) {
                // Codes of 600 and above show the timeout message; lower codes show the generic
                // failure.
                if (errorCode >= 600) {
                    CommonUtil.showToast(view.getResources().getString(R.string.live_danmuku_timeout));
                } else {
                    CommonUtil.showToast(view.getResources().getString(R.string.live_danmuku_fail));
                }
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent resultCallBack) {
            LiveChatInputView view = mWeak.get();
            if (view != null && view.mAvLiveActivity != null
                    && !view.mAvLiveActivity.isFinishing()) {
                // A null result shows the generic failure string; an unsuccessful one shows the
                // server's msg.
                if (resultCallBack == null || !resultCallBack.success) {
                    String msg = resultCallBack == null ? view.getResources().getString(R.string.live_danmuku_fail) : resultCallBack.msg;
                    CommonUtil.showToast(msg);
                    return;
                }
                UserInfo userInfo = Session.getInstance().getCurUserInfo();
                if (userInfo != null) {
                    // The balance is decremented locally and the gift helper's display refreshed;
                    // the balance is not fetched again.
                    userInfo.ticketCount -= view.mDanmuPrice;
                    view.mAvLiveActivity.getLiveGiftHelper().updateTicketCount();
                }
            }
        }
    }
}
