// Stand-in for the Getui push SDK's GTTransmitMessage (a pass-through message), as PushManager.deliver hands it to the intent service.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private String taskId;
    private String messageId;
    private byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
