/*
 * Builds a JSON body in the constructor from the current user's stored id and name, the room id
 * and the friends' ids, then POSTs it on the worker thread once execute supplies the type. The
 * reply code is only logged and any exception is only printed, so the caller learns nothing of
 * success or failure.
 */
package com.belbenex.multiplayer.game.Utils;

import android.os.AsyncTask;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Models.FriendsData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Hands an invite for friends who are offline to the push service, off the main thread. execute
 * takes the notification type (EventNames.GAME_REQUEST). The service URL is the system property
 * push.service.url, by default the game server's BASE_URL + "/push". Failures are only logged.
 */
public class SendPushNotification extends AsyncTask<String, Void, Void> {

    /**
     * Filled in the constructor and completed in doInBackground, which adds the type key last.
     */
    private final JSONObject body = new JSONObject();

    public SendPushNotification(ArrayList<FriendsData> friends, String roomId) {
        try {
            JSONArray ids = new JSONArray();
            JSONArray players = new JSONArray();
            // ids and players are filled in the same loop, so index i in both arrays belongs to
            // the same friend; an empty list sends two empty arrays.
            for (FriendsData friend : friends) {
                ids.put(friend.getUserId());
                players.put(friend.getOneSignalPlayerId());
            }
            body.put("user_id", PreferenceManager.getUserID());
            body.put("un", PreferenceManager.getUserName());
            body.put("roomId", roomId);
            body.put("ids", ids);
            body.put("players", players);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(String... types) {
        HttpURLConnection connection = null;
        try {
            // With no argument the type is an empty string rather than a missing key.
            body.put("type", types.length > 0 ? types[0] : "");
            // The system property, when set, overrides the default built from BASE_URL.
            String url = System.getProperty("push.service.url", AppData.getInstance().BASE_URL + "/push");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Reading the response code waits for the server to answer; the reply body itself is
            // never read.
            Logs.print("push service replied " + connection.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
