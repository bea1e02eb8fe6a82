// Stand-in for Tencent IM's server-side REST API (send_group_msg, send_group_system_notification, get_group_member_info),
// which the app's own server calls: the backend stand-in posts to a live room's group through it, in this process.
package com.tencent;

import java.util.List;

public final class TIMServerApi {

    private TIMServerApi() {
    }

    /**
     * send_group_msg with From_Account: a message of a member (or of the server when from is "admin") to the
     * group's listeners. Returns false when the group is deleted or the sender (other than admin) is no member.
     */
    public static boolean sendGroupMsg(String groupId, String from, TIMElem... elems) {
        int code = TIMGroupManager.getInstance().checkMember(groupId, from);
        if (code == 10010 || code != 0 && !"admin".equals(from)) {
            return false;
        }
        final TIMMessage msg = new TIMMessage();
        for (TIMElem elem : elems) {
            msg.addElement(elem);
        }
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        deliver(msg, from, conversation);
        return true;
    }

    /** A custom element carrying the JSON the app reads (ImExtUserInfo). */
    public static TIMElem customElem(byte[] data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        return elem;
    }

    /** A text element. */
    public static TIMElem textElem(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }

    /** send_group_system_notification: a custom group system notice by "admin", delivered in the system conversation. */
    public static boolean sendGroupSystemNotification(String groupId, byte[] userData) {
        if (TIMGroupManager.getInstance().checkMember(groupId, "admin") == 10010) {
            return false;
        }
        TIMGroupSystemElem elem = new TIMGroupSystemElem();
        elem.groupId = groupId;
        elem.opUser = "admin";
        elem.subtype = TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO;
        elem.userData = userData;
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        deliver(msg, "admin", TIMManager.getInstance().getConversation(TIMConversationType.System, ""));
        return true;
    }

    /** destroy_group: deletes the group; its members get the DELETE_GROUP notice. False when unknown or already deleted. */
    public static boolean destroyGroup(String groupId) {
        return TIMGroupManager.getInstance().destroy(groupId, "admin");
    }

    /** get_group_member_info: the member identifiers, in joining order. */
    public static List<String> groupMembers(String groupId) {
        return TIMGroupManager.getInstance().members(groupId);
    }

    private static void deliver(final TIMMessage msg, String from, TIMConversation conversation) {
        msg.markSending(from, conversation);
        conversation.add(msg);
        final TIMManager manager = TIMManager.getInstance();
        manager.post(() -> {
            msg.setStatus(TIMMessageStatus.SendSucc);
            manager.deliver(msg);
        });
    }
}
