// Stand-in for the Facebook SDK (a sign-in service), which is not served here: a Graph answer; its
// object is null when the request failed (no one signed in, or a path the stand-in does not know).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
