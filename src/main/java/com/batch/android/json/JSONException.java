/*
 * A checked exception for JSON text or payloads that are invalid, carrying only a message.
 */
package com.batch.android.json;

/**
 * Thrown when JSON text or a payload is invalid.
 */
public class JSONException extends Exception {

    /**
     * Constructor
     *
     * @param message What is invalid
     */
    public JSONException(String message) {
        super(message);
    }
}
