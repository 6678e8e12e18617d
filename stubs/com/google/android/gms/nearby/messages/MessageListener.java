/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

/**
 * Receives the messages found and lost.
 */
public abstract class MessageListener {

    /** Called with a message found. */
    public abstract void onFound(Message message);

    /** Called with a message no longer seen. */
    public abstract void onLost(Message message);
}
