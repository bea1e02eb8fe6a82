// Stand-in for the Tencent IM SDK (not served): login state, conversations and message listeners kept in the process.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<String, TIMConversation>();
    private volatile String loginUser = "";
    private Handler mainHandler;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Errors: 6017 when the identifier or the signature is empty.
     */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.length() == 0 || userSig == null || userSig.length() == 0) {
            post(() -> {
                if (cb != null) {
                    cb.onError(6017, "identifier or userSig empty");
                }
            });
            return;
        }
        // Any non-empty signature is accepted and no server is contacted in this stub, unlike the
        // real IM SDK, which checks the userSig with the IM server before it reports success.
        loginUser = identifier;
        post(() -> {
            if (cb != null) {
                cb.onSuccess();
            }
        });
    }

    /**
     * Errors: 6014 when nobody is logged in.
     */
    public void logout(final TIMCallBack cb) {
        final boolean wasLoggedIn = loginUser.length() > 0;
        loginUser = "";
        post(() -> {
            if (cb == null) {
                return;
            }
            if (wasLoggedIn) {
                cb.onSuccess();
            } else {
                cb.onError(6014, "not logged in");
            }
        });
    }

    /**
     * Empty when nobody is logged in.
     */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public synchronized List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        for (TIMConversation conversation : conversations.values()) {
            if (!conversation.hidden) {
                list.add(conversation);
            }
        }
        return list;
    }

    /**
     * Removes the conversation from the list; its messages stay.
     */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.get(type + "/" + peer);
        if (conversation == null || conversation.hidden) {
            return false;
        }
        conversation.hidden = true;
        return true;
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.remove(type + "/" + peer);
        if (conversation == null) {
            return false;
        }
        conversation.clearMessages();
        return true;
    }

    public void disableBeaconReport() {
    }

    public void disableCrashReport() {
    }

    /**
     * The level is ignored in this stub, unlike the real SDK, which applies it to its own logging.
     */
    public void setLogLevel(TIMLogLevel level) {
    }

    synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    void deliver(TIMMessage msg) {
        List<TIMMessage> msgs = Collections.singletonList(msg);
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(msgs)) {
                break;
            }
        }
    }
}
