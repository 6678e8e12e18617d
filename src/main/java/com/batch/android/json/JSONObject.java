/*
 * Wraps an org.json object so that reads return a fallback instead of throwing, and turns parse
 * errors into the SDK's own checked exception.
 */
package com.batch.android.json;

/**
 * JSON object read with Android's org.json. Missing or null values give the fallback.
 */
public class JSONObject {

    private final org.json.JSONObject json;

    /**
     * Parses JSON text
     *
     * @param text JSON object text
     * @throws JSONException if the text is not a JSON object
     */
    public JSONObject(String text) throws JSONException {
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            // String.valueOf turns a null message into the text null, so the exception always
            // carries one.
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    private JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /**
     * The value as a string, or null when missing
     */
    public String optString(String name) {
        return optString(name, null);
    }

    /**
     * The value as a string, or the fallback when missing
     */
    public String optString(String name, String fallback) {
        // isNull is true both for a missing key and for JSON null, so both give the fallback;
        // other values are converted, so {"a":5} gives "5".
        return json.isNull(name) ? fallback : json.optString(name);
    }

    /**
     * The value as a boolean, or the fallback when missing or not a boolean
     */
    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    /**
     * The value as a number, or the fallback when missing or not a number (never NaN)
     */
    public Double reallyOptDouble(String name, Double fallback) {
        // optDouble gives NaN when the value is missing or can't be read as a number, and NaN
        // selects the fallback; {"delay":60} gives 60.0.
        double value = json.optDouble(name);
        return Double.isNaN(value) ? fallback : Double.valueOf(value);
    }

    /**
     * The value as an object, or null when missing or not an object
     */
    public JSONObject optJSONObject(String name) {
        org.json.JSONObject value = json.optJSONObject(name);
        // The nested org.json object is wrapped as it is, so the wrapper and its parent share the
        // same data.
        return value == null ? null : new JSONObject(value);
    }

    /**
     * JSON text that the constructor reads back
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
