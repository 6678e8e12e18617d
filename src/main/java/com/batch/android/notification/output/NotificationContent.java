/*
 * A plain holder for the fields read from a notification payload. Only the body is set by the
 * constructor; the other fields stay null or false until assigned. delay is a boxed Double, so it
 * can be null as well as zero.
 */
package com.batch.android.notification.output;

import com.batch.android.json.JSONObject;

/**
 * Fields of a notification payload.
 */
public class NotificationContent {

    /**
     * Text, the only mandatory field
     */
    public String body;
    /**
     * Title
     */
    public String title;
    /**
     * Subtitle
     */
    public String subtitle;
    /**
     * True for a silent notification
     */
    public boolean mute;
    /**
     * Custom sound name
     */
    public String sound;
    /**
     * Id under which notifications replace each other
     */
    public String collapseId;
    /**
     * Delay before display, in seconds
     */
    public Double delay;
    /**
     * Notification category
     */
    public String category;
    /**
     * Custom data
     */
    public JSONObject userInfo;

    /**
     * Constructor
     *
     * @param body Text
     */
    public NotificationContent(String body) {
        this.body = body;
    }
}
