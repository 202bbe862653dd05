// Stand-in for HMS RemoteMessage (Huawei Mobile Services push), not the library itself.
package com.huawei.hms.push;

/**
 * A push message: its sender, its notification part and its data payload (JSON text).
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final String data;

    public RemoteMessage(String from, Notification notification, String data) {
        this.from = from;
        this.notification = notification;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification(title=" + title + ", body=" + body + ")";
        }
    }
}
