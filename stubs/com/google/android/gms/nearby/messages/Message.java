/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

import java.io.Serializable;

/**
 * A message found nearby, such as a beacon's id.
 */
public class Message implements Serializable {

    private final byte[] content;
    private final String namespace;
    private final String type;

    /**
     * @param content the message's bytes
     * @param namespace its namespace
     * @param type its type
     */
    public Message(byte[] content, String namespace, String type) {
        this.content = content;
        this.namespace = namespace;
        this.type = type;
    }

    /** Namespace, type and content in hex. */
    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : content) {
            hex.append(String.format("%02x", b));
        }
        return namespace + "/" + type + ": " + hex;
    }
}
