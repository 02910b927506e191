// Stand-in for the Facebook SDK's GraphResponse: the JSON the stand-in Graph
// answered, or null with an error message when the request was refused.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    /**
     * There is no getError() here, unlike the SDK: a refusal shows only as a null JSON object.
     */
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : "responseCode: 200, graphObject: " + jsonObject) + "}";
    }
}
