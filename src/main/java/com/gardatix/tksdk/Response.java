package com.gardatix.tksdk;

import org.json.JSONObject;

/**
 * The answer of one mall service call: the JSON object the service sent, or, when the call
 * failed, the method and the error.
 */
public class Response {

    private final JSONObject json;
    private final String method;
    private final String error;

    public Response(JSONObject json) {
        this.json = json;
        this.method = null;
        this.error = null;
    }

    public Response(String method, String error) {
        this.json = null;
        this.method = method;
        this.error = error;
    }

    public JSONObject getJSON() {
        return json;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : method + ": " + error;
    }
}
