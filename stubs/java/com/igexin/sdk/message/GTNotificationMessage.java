/*
 * Stand-in for com.igexin.sdk.message.GTNotificationMessage of the Getui push SDK:
 * a notification the SDK itself showed, arrived or clicked.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
