// Stand-in for the Tencent IM SDK (not served): groups created, joined, quit and deleted in the process.
package com.tencent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final AtomicLong seq = new AtomicLong();
    private final Map<String, String> owners = new HashMap<String, String>();
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
    private final Set<String> deleted = new HashSet<String>();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a live chat room owned and joined by the logged-in user; onSuccess gets its new id.
     * Errors: 6014 not logged in, 10004 empty name.
     */
    public void createAVChatroomGroup(String name, final TIMValueCallBack<String> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        int code = 0;
        String groupId = null;
        if (user.length() == 0) {
            code = 6014;
        } else if (name == null || name.length() == 0) {
            code = 10004;
        } else {
            groupId = "@TGS#a" + Long.toString(System.currentTimeMillis(), 36).toUpperCase() + seq.incrementAndGet();
            synchronized (this) {
                owners.put(groupId, user);
                Set<String> set = new HashSet<String>();
                set.add(user);
                members.put(groupId, set);
            }
        }
        final int errCode = code;
        final String id = groupId;
        TIMManager.getInstance().post(() -> {
            if (cb == null) {
                return;
            }
            if (errCode == 0) {
                cb.onSuccess(id);
            } else {
                cb.onError(errCode, errCode == 6014 ? "not logged in" : "invalid group name");
            }
        });
    }

    /**
     * A group not deleted in this process is taken to exist (it may have been created elsewhere).
     * Errors: 6014 not logged in, 10004 empty id, 10010 group deleted, 10013 already a member.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        int code;
        synchronized (this) {
            if (user.length() == 0) {
                code = 6014;
            } else if (groupId == null || groupId.length() == 0) {
                code = 10004;
            } else if (deleted.contains(groupId)) {
                code = 10010;
            } else {
                Set<String> set = members.get(groupId);
                if (set == null) {
                    set = new HashSet<String>();
                    members.put(groupId, set);
                }
                code = set.add(user) ? 0 : 10013;
            }
        }
        reply(cb, code);
    }

    /**
     * Errors: 6014 not logged in, 10010 group deleted, 10007 not a member, 10009 the owner cannot quit.
     */
    public void quitGroup(String groupId, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        int code;
        synchronized (this) {
            code = user.length() == 0 ? 6014 : checkMember(groupId, user);
            if (code == 0 && user.equals(owners.get(groupId))) {
                code = 10009;
            }
            if (code == 0) {
                members.get(groupId).remove(user);
            }
        }
        reply(cb, code);
    }

    /**
     * Only the owner deletes a group. Errors: 6014 not logged in, 10010 unknown or deleted, 10007 not the owner.
     */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        int code;
        synchronized (this) {
            if (user.length() == 0) {
                code = 6014;
            } else if (groupId == null || deleted.contains(groupId) || !members.containsKey(groupId)) {
                code = 10010;
            } else if (!user.equals(owners.get(groupId))) {
                code = 10007;
            } else {
                code = 0;
                destroy(groupId, user);
            }
        }
        reply(cb, code);
    }

    /**
     * Deletes the group and tells the members still in it (a DELETE_GROUP group system notice), as the IM server
     * does when the owner deletes it or the app's server destroys it; false when it is unknown or already deleted.
     */
    synchronized boolean destroy(String groupId, String opUser) {
        if (groupId == null || deleted.contains(groupId) || !members.containsKey(groupId)) {
            return false;
        }
        deleted.add(groupId);
        members.remove(groupId);
        owners.remove(groupId);
        final TIMGroupSystemElem elem = new TIMGroupSystemElem();
        elem.groupId = groupId;
        elem.opUser = opUser;
        elem.subtype = TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE;
        final TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.System, "");
        msg.markSending(opUser, conversation);
        conversation.add(msg);
        TIMManager.getInstance().post(() -> {
            msg.setStatus(TIMMessageStatus.SendSucc);
            TIMManager.getInstance().deliver(msg);
        });
        return true;
    }

    /**
     * 0 when user is a member of the group, 10010 when it was deleted, else 10007.
     */
    synchronized int checkMember(String groupId, String user) {
        if (groupId == null || deleted.contains(groupId)) {
            return 10010;
        }
        Set<String> set = members.get(groupId);
        return set != null && set.contains(user) ? 0 : 10007;
    }

    synchronized java.util.List<String> members(String groupId) {
        Set<String> set = members.get(groupId);
        return set == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(set);
    }

    private void reply(final TIMCallBack cb, final int code) {
        TIMManager.getInstance().post(() -> {
            if (cb == null) {
                return;
            }
            if (code == 0) {
                cb.onSuccess();
            } else {
                cb.onError(code, describe(code));
            }
        });
    }

    private static String describe(int code) {
        switch (code) {
            case 6014:
                return "not logged in";
            case 10004:
                return "invalid group id";
            case 10007:
                return "no permission";
            case 10009:
                return "the owner cannot quit the group";
            case 10010:
                return "group does not exist or has been deleted";
            case 10013:
                return "already a group member";
            default:
                return "error " + code;
        }
    }
}
