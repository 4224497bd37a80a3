// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (not served here):
// a plain value holder that the host builds and hands to the messaging service.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An incoming push message: sender, data payload and optional notification. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** Returns the sender. */
    public String getFrom() {
        return from;
    }

    /** Returns the data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** Returns the notification payload, or null when there is none. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** Returns the title, may be null. */
        public String getTitle() {
            return title;
        }

        /** Returns the body, may be null. */
        public String getBody() {
            return body;
        }
    }
}
