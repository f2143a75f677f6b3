// Stand-in for the GeTui push SDK's notification message (the push service is not served).
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private final String content;
    private final String messageId;

    public GTNotificationMessage(String content, String messageId) {
        this.content = content;
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }
}
