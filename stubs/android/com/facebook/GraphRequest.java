// Stand-in for the Facebook SDK's Graph requests (a sign-in service), which is not served here.
// It answers from settings, on the main looper, only while someone is signed in:
// "/me" gives the stand-in account (system properties signin.id, signin.name, signin.email,
// signin.gender, and signin.picture for picture.data.url, left out when not set);
// "/me/friends" gives {"data":[{"id":...}]} for the ids in signin.friends (comma-separated).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /** The stand-in answers the same whatever fields are asked for. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                try {
                    response = new GraphResponse(answer());
                } catch (JSONException e) {
                    response = new GraphResponse(null);
                }
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() throws JSONException {
        if (accessToken == null || AccessToken.getCurrentAccessToken() == null) return null;
        if ("/me".equals(graphPath) || "me".equals(graphPath)) {
            JSONObject me = new JSONObject();
            me.put("id", System.getProperty("signin.id", "100000000000001"));
            me.put("name", System.getProperty("signin.name", "Sam Player"));
            me.put("email", System.getProperty("signin.email", "sam@example.com"));
            me.put("gender", System.getProperty("signin.gender", "male"));
            String picture = System.getProperty("signin.picture", "");
            if (!picture.isEmpty()) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
            }
            return me;
        }
        if ("/me/friends".equals(graphPath)) {
            JSONArray data = new JSONArray();
            for (String id : System.getProperty("signin.friends", "").split(",")) {
                if (!id.trim().isEmpty()) data.put(new JSONObject().put("id", id.trim()));
            }
            return new JSONObject().put("data", data);
        }
        return null;
    }
}
