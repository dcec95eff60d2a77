// Stand-in for Xiaomi MiPush (not served by any registry here): a delivered push message.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private final String messageId;
    private final String title;
    private final String description;
    private final String content;
    private final Map<String, String> extra;

    MiPushMessage(String messageId, String title, String description, String content, Map<String, String> extra) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Never null; empty when the message has no extras. */
    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},title={" + title + "},description={" + description
                + "},content={" + content + "},extra={" + extra + "}";
    }
}
