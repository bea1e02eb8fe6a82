/*
 * Shows the user's one-to-one IM conversations as a list under a title bar and a header view.
 * initData walks the SDK conversation list and asynchronously fetches a few messages from each C2C
 * conversation. It turns the first undeleted message into an ImMessageConversation, and once every
 * pending conversation is accounted for, refreshList merges the results into mConversationList.
 * While the view is attached, a TIM message listener either patches one listed entry in place or
 * triggers a full reload. Taps and long presses are mapped past the header to entries and either
 * forwarded to a LiveMsgActionPresenter or turned into a delete dialog.
 */
package com.jx.android.elephant.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.im.ImUserInfoManager;
import com.jx.android.elephant.im.adapter.ConversationListAdapter;
import com.jx.android.elephant.im.model.ImExtUserInfo;
import com.jx.android.elephant.im.model.ImMessageConversation;
import com.jx.android.elephant.im.presenter.LiveMsgActionPresenter;
import com.jx.android.elephant.im.receiver.FriendChangeReceiver;
import com.jx.android.elephant.im.receiver.ReceiverCallBack;
import com.jx.android.elephant.live.txy.AvLiveActivity;
import com.jx.android.elephant.ui.widget.BaseTitleBar;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.ui.widget.ScrollOverListView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The view registers itself for title clicks, item clicks and long clicks, header clicks, load
 * errors and pull-down refresh; registerListener wires all of these.
 */
public class ImConversationListView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReceiverCallBack, ImConverSationHeaderView.OnHeaderClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
    private BaseTitleBar mTitleBar;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    /**
     * Merged and sorted entries shown by the adapter; refreshList passes this list to the adapter
     * through setList only while the adapter's own list is empty.
     */
    private List<ImMessageConversation> mConversationList;
    private ConversationListAdapter mAdapter;
    // 标志在直播间内
    private boolean mInLive;

    // 进行网络请求的临时列表
    private List<ImMessageConversation> mImMessageTempList;
    /**
     * C2C conversations still expected to yield an entry in the current load; a conversation is
     * dropped when its fetch fails or it has no undeleted message, so the completion check
     * compares only against conversations that can still produce one.
     */
    private List<TIMConversation> mC2cConversationTempList;
    private ImConverSationHeaderView mHeaderView;
    private Context mContext;
    /**
     * May be null until setLiveMsgActionListener is called; every use checks for null first.
     */
    private LiveMsgActionPresenter mListener;
    private FriendChangeReceiver mFriendChangeReceiver;

    private String mRefer;

    public ImConversationListView(Context context) {
        super(context);
        init(context);
    }

    public ImConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The header is added before setAdapter, so it occupies the first list positions; the item
     * click handlers subtract getHeaderViewsCount for this reason.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.live_msg_list_view, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
        mTitleBar.mTitleContent.setText("私信");
        mTitleBar.mImageAction.setVisibility(VISIBLE);
        mTitleBar.mImageAction.setImageResource(R.mipmap.ic_ignore_unread);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.home_list);
        mListView.setFooterDividersEnabled(false);
        mConversationList = new ArrayList<ImMessageConversation>();
        mAdapter = new ConversationListAdapter(mContext,"conver_lv");

        mImMessageTempList = new ArrayList<ImMessageConversation>();
        mC2cConversationTempList = new ArrayList<TIMConversation>();

        mHeaderView = new ImConverSationHeaderView(mContext);
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);

        registerListener();
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }

    private void registerListener() {
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mImageAction.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mHeaderView.setOnHeaderClickListener(this);
    }

    /**
     * mInLive gates openFriendView and openApplyView; when it is false, the list is also told to
     * show its header.
     */
    public void setInLive(boolean inLive) {
        this.mInLive = inLive;
        if (!inLive) {
            mListView.setShowHeader();
        }
    }

    public void hideTitleBar() {
        this.mTitleBar.setVisibility(GONE);
    }

    /**
     * Each pass starts from empty temp lists. refreshList runs when the number of built entries
     * equals the number of still-expected conversations. Example: with 3 C2C conversations, one
     * fetch fails (expected drops to 2) and the other two succeed (2 built), so 2 == 2 and the
     * list refreshes. Because callbacks can finish in any order, both the error path and the
     * success path repeat this check.
     */
    public void initData() {
        conversationTemp.clear();
        mImMessageTempList.clear();
        mC2cConversationTempList.clear();
        // 遍历会话列表获取之前所有会话
        for (final TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
            if (conversation.getType() == TIMConversationType.C2C) {
                mC2cConversationTempList.add(conversation);
                // Asks for up to 5 messages, passing null as the starting message; the result
                // arrives asynchronously in one of the callbacks below.
                conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("get msgs failed");
                        // Removing the failed conversation lowers the expected count, so the
                        // remaining successful fetches can still complete the load.
                        mC2cConversationTempList.remove(conversation);
                        if (mImMessageTempList.size() == mC2cConversationTempList.size()) {
                            mListView.refreshComplete();
                            refreshList();
                        }
                    }

                    @Override
				/*这里要处理删除问题：取第一条未删除的消息*/
                    public void onSuccess(List<TIMMessage> timMessages) {
                        TIMMessage validMsg = null;
                        // Keeps the first message in the returned order whose status is not
                        // HasDeleted; later undeleted messages are ignored.
                        for (TIMMessage message : timMessages) {
                            if (message.status() != TIMMessageStatus.HasDeleted) {
                                if (null == validMsg) {
                                    validMsg = message;
                                }
                            }
                        }
                        /*此conversation没有未删除的消息，从临时列表中移除*/
                        if (null == validMsg) {
                            mC2cConversationTempList.remove(conversation);
                        }
                        if (conversation.getType() == TIMConversationType.C2C) {
                            ImMessageConversation msg = getC2ConversationMsg(validMsg);
                            if (msg != null) {
                                conversationTemp.add(msg);
                                mImMessageTempList.add(msg);
                            }
                        }

                        // This is reached only after the entry, if any, has been added, so the
                        // last callback to finish is the one that triggers the refresh.
                        if (mImMessageTempList.size() == mC2cConversationTempList.size()) {
                            mListView.refreshComplete();
                            refreshList();
                        }
                    }
                });
            }
        }
        // When there is no C2C conversation, no callback will ever call refreshList, so the
        // pull-down state and the adapter are reset here directly.
        if (CommonUtil.isEmpty(mC2cConversationTempList)) {
            mListView.refreshComplete();
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the entries built in the current initData pass; refreshList merges from it, and
     * removeInvalidConversation keeps only entries found in it.
     */
    private List<ImMessageConversation> conversationTemp = new ArrayList<ImMessageConversation>();

    /**
     * Relies on ImMessageConversation equality for contains and remove, and on its natural
     * ordering for the sort. Example: the list holds A and B, and this pass built B' (equal to B)
     * and C. B is replaced by B' and C is appended, giving A, B', C. A is then dropped as stale,
     * leaving B', C, which is sorted.
     */
    private void refreshList() {
        if (CommonUtil.isEmpty(conversationTemp)) {
            mConversationList.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            for (ImMessageConversation conversation : conversationTemp) {
                if (mConversationList.contains(conversation)) {
                    mConversationList.remove(conversation);
                }
                mConversationList.add(conversation);
            }
            removeInvalidConversation();
            Collections.sort(mConversationList);
            if (CommonUtil.isEmpty(mAdapter.getList())) {
                mAdapter.setList(mConversationList);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the iterator's remove so that entries can be deleted while walking the list without a
     * ConcurrentModificationException.
     */
    private void removeInvalidConversation() {
        Iterator<ImMessageConversation> iterator = mConversationList.iterator();
        while (iterator.hasNext()) {
            ImMessageConversation struct = iterator.next();
            if (!conversationTemp.contains(struct)) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds an entry from a conversation's chosen message. The uid is the conversation peer and
     * the type is "c_c2c". Custom elements set the nickname, avatar and extension info; any other
     * element overwrites timElem, so the last non-custom element wins. The unread count comes from
     * the SDK conversation. The following loop removes at most one existing entry for the same
     * peer whose message is older than this one. Returns null only when the message is null.
     */
    private ImMessageConversation getC2ConversationMsg(TIMMessage last) {
        if (null != last) {
            TIMConversation conversation = last.getConversation();
            String peer = conversation.getPeer();
            ImMessageConversation message = new ImMessageConversation();
            message.setMessage(last);
            message.setUid(peer);
            message.setType("c_c2c");
            for (int i = 0; i < last.getElementCount(); ++i) {
                TIMElem elem = last.getElement(i);
                if (TIMElemType.Custom == elem.getType()) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    setCustomElem(last, customElem, message);
                } else {
                    message.setTimElem(elem);
                }
            }
            message.setUnRead(conversation.getUnreadMessageNum());
            //移除重复
            for (int i=0;i<mConversationList.size();i++){
                if (mConversationList.get(i).getUid().equals(peer)&& mConversationList.get(i).getMessage().timestamp()<last.timestamp()){
                    mConversationList.remove(i);
                    break;
                }

            }
            return message;
        } else {
            return null;
        }
    }

    /**
     * Picks the other party's name and avatar. For a message sent by this user, it uses toUser, or
     * else the toUsers member whose uid matches the peer, storing that match back into toUser. For
     * a received message, it uses fromUser. Without a user, the nickname falls back to the app
     * name plus "好友" and the avatar is empty.
     */
    private void setCustomElem(TIMMessage curMsg, TIMCustomElem customElem, ImMessageConversation message) {
        ImExtUserInfo userInfoMsg = ImUserInfoManager.getInstance().getImExtUserInfo(customElem);
        //获取对方信息
        if (curMsg.isSelf()) {
            if (userInfoMsg.toUser == null && !CommonUtil.isEmpty(userInfoMsg.toUsers)) {
                for (UserInfo user : userInfoMsg.toUsers) {
                    if (user.uid.equals(curMsg.getConversation().getPeer())) {
                        userInfoMsg.toUser = user;
                        break;
                    }
                }
            }
            if (userInfoMsg.toUser != null) {
                message.setNick(userInfoMsg.toUser.nickName);
                message.setAvatar(userInfoMsg.toUser.picAddress);
            } else {
                message.setNick(mContext.getString(R.string.app_name) + "好友");
                message.setAvatar("");
            }
        } else {
            if (userInfoMsg.fromUser != null) {
                message.setNick(userInfoMsg.fromUser.nickName);
                message.setAvatar(userInfoMsg.fromUser.picAddress);
            } else {
                message.setNick(mContext.getString(R.string.app_name) + "好友");
                message.setAvatar("");
            }
        }
        message.setImExtUserInfo(userInfoMsg);
    }

    @Override
    public void onClick(View view) {
        // The action icon marks every conversation read. The logo either asks the presenter to
        // hide the view when hosted in AvLiveActivity or finishes the hosting context, which is
        // cast to Activity.
        if (view == mTitleBar.mImageAction) {
            setReadMessage();
        } else if (mTitleBar.mImageLogo == view) {
            if (mContext instanceof AvLiveActivity) {
                if (mListener != null) {
                    mListener.hideConversationView();
                }
            } else {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * 设置已读消息
     */
    private void setReadMessage() {
        // Entries without a message are skipped. For the others, the SDK conversation is marked
        // read and the local count is zeroed so the adapter shows no badge.
        for (ImMessageConversation msg : mConversationList) {
            if (msg.getMessage() != null) {
                msg.getMessage().getConversation().setReadMessage();
                msg.setUnRead(0L);
            }
        }
        mAdapter.notifyDataSetChanged();

        //发送未读数量变更的广播
        Intent intent=new Intent("action_im_message_change");
        LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * A pull-down gesture reloads the whole list from the SDK.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Example: with one header, position 1 maps to index 0. Tapping the header gives -1,
            // which passes the size check; the get call then throws and the exception is caught
            // and logged below.
            int realPos = position - mListView.getHeaderViewsCount();
            if (realPos < mConversationList.size()) {
                ImMessageConversation message = mConversationList.get(realPos);
                UserInfo user = null;
                // For a message sent by this user the chat partner is toUser, otherwise fromUser;
                // the chat is opened only when hosted in AvLiveActivity.
                if (message.getMessage().isSelf()) {
                    user = message.getImExtUserInfo().toUser;
                } else {
                    user = message.getImExtUserInfo().fromUser;
                }
                if (mContext instanceof AvLiveActivity) {
                    if (mListener != null) {
                        mListener.openChatDetail(user);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        this.mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The message listener and the receiver are registered here and released in
        // onDetachedFromWindow, so updates arrive only while the view is on screen.
        TIMManager.getInstance().addMessageListener(msgListener);

        mFriendChangeReceiver=new FriendChangeReceiver(this);
        IntentFilter filter=new IntentFilter();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFriendChangeReceiver,filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TIMManager.getInstance().removeMessageListener(msgListener);

        // The receiver is created only in onAttachedToWindow, hence the null check.
        if(mFriendChangeReceiver!=null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mFriendChangeReceiver);
        }
    }

    //监听未读消息
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            if (CommonUtil.isEmpty(list)) {
                return false;
            }
            TIMMessage message = list.get(0);

            if (list.size() == 1 && updateUnReadMessage(message)) {
                return false;
            } else {
                TIMConversation conver = message.getConversation();
                if (TIMConversationType.C2C == conver.getType()) {
                    initData();
                }
            }

            return false;
        }
    };

    /**
     * Finds the first listed entry that has a message and whose uid equals the new message's peer.
     * It replaces that entry's message, element data and unread count, then moves the entry to
     * index 0. Breaking right after the remove and add keeps the for-each loop from continuing
     * over a modified list. Returns false for an empty list, a null message or no matching peer,
     * which makes the caller reload.
     */
    private boolean updateUnReadMessage(TIMMessage last) {
        boolean result = false;
        if (!CommonUtil.isEmpty(mConversationList) && last != null) {
            for (ImMessageConversation conversation : mConversationList) {
                if (conversation.getMessage() != null && last.getConversation().getPeer().equals(conversation.getUid())) {
                    conversation.setMessage(last);
                    for (int i = 0; i < last.getElementCount(); ++i) {
                        TIMElem elem = last.getElement(i);
                        if (TIMElemType.Custom == elem.getType()) {
                            TIMCustomElem customElem = (TIMCustomElem) elem;
                            setCustomElem(last, customElem, conversation);
                        } else {
                            conversation.setTimElem(elem);
                        }
                    }
                    conversation.setUnRead(last.getConversation().getUnreadMessageNum());
                    mConversationList.remove(conversation);
                    mConversationList.add(0, conversation);
                    mAdapter.notifyDataSetChanged();
                    result = true;
                    break;
                }

            }
        }
        return result;
    }


    /**
     * Uses the same header-offset mapping as onItemClick and always returns true, so the long
     * press is consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            int realPos = position - mListView.getHeaderViewsCount();
            if (realPos < mConversationList.size()) {
                ImMessageConversation message = mConversationList.get(realPos);
                deleteConversition(message);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return true;
    }

    /**
     * The negative button, labelled "确定", performs the delete; the positive button, "取消", only
     * closes the dialog. The local entry is removed and the unread-change broadcast is sent only
     * if the SDK reports that deleting the conversation and its local messages succeeded.
     */
    private void deleteConversition(final ImMessageConversation message) {
        new AlertDialog.Builder(mContext).setTitle("确定删除？")
                .setMessage("确定删除该会话吗？")//设置显示的内容

                .setNegativeButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {//确定按钮的响应事件
                        if (TIMManager.getInstance().deleteConversationAndLocalMsgs(message.getMessage().getConversation().getType(), message.getUid())) {
                            mConversationList.remove(message);
                            mAdapter.notifyDataSetChanged();
                            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
                        }

                    }

                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }

        }).create().show();

    }

    /**
     * Header actions are forwarded only while in a live room and only when a presenter is set;
     * otherwise the tap does nothing.
     */
    @Override
    public void openFriendView() {
        if (mInLive) {
            if (mListener != null) {
                mListener.openFriendListView();
            }
        }
    }

    @Override
    public void openApplyView() {
        if (mInLive) {
            if (mListener != null) {
                mListener.openApplyListView();
            }
        }
    }

    public void updateApplyCount() {
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        String action=intent.getAction();
    }
}
