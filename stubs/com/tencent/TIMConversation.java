// Stand-in for the Tencent IM SDK (not served): a conversation kept in the process.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;
    // Oldest first.
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();
    private long unread;
    boolean hidden;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Sends to the group or C2C peer. Errors: 6017 no message or no element, 6014 not logged in,
     * 6011 C2C peer empty, 10010 group deleted, 10007 not a member of the group.
     * On success the message reaches the TIMMessageListeners on the main looper.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        int code = 0;
        String desc = null;
        if (msg == null || msg.getElementCount() == 0) {
            code = 6017;
            desc = "message has no element";
        } else if (user.length() == 0) {
            code = 6014;
            desc = "not logged in";
        } else if (type == TIMConversationType.C2C && (peer == null || peer.length() == 0)) {
            code = 6011;
            desc = "invalid receiver";
        } else if (type == TIMConversationType.Group) {
            code = TIMGroupManager.getInstance().checkMember(peer, user);
            desc = code == 10010 ? "group has been deleted" : "not a member of the group";
        }
        if (code != 0) {
            if (msg != null) {
                msg.setStatus(TIMMessageStatus.SendFail);
            }
            final int errCode = code;
            final String errDesc = desc;
            manager.post(() -> {
                if (cb != null) {
                    cb.onError(errCode, errDesc);
                }
            });
            return;
        }
        msg.markSending(user, this);
        synchronized (manager) {
            messages.add(msg);
            hidden = false;
        }
        manager.post(() -> {
            msg.setStatus(TIMMessageStatus.SendSucc);
            if (cb != null) {
                cb.onSuccess(msg);
            }
            manager.deliver(msg);
        });
    }

    /**
     * Up to count messages, newest first, older than lastMsg when it is given.
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> result = new ArrayList<TIMMessage>();
        TIMManager manager = TIMManager.getInstance();
        synchronized (manager) {
            int end = messages.size();
            if (lastMsg != null) {
                int index = messages.indexOf(lastMsg);
                if (index >= 0) {
                    end = index;
                }
            }
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        manager.post(() -> {
            if (cb != null) {
                cb.onSuccess(result);
            }
        });
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public void setReadMessage() {
        unread = 0;
    }

    void add(TIMMessage msg) {
        synchronized (TIMManager.getInstance()) {
            messages.add(msg);
            unread++;
            hidden = false;
        }
    }

    void clearMessages() {
        messages.clear();
        unread = 0;
    }
}
