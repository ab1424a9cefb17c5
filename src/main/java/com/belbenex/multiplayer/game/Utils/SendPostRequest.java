/*
 * Runs one POST with an empty body to the server-choice URL on the AsyncTask worker thread, then
 * hands the reply text to the caller's Handler on the main thread. readAll and copy are
 * package-level helpers that MultipartUtility also uses to drain streams. A non-200 status, a
 * timeout or any IOException all end as null, which onPostExecute drops without a message.
 */
package com.belbenex.multiplayer.game.Utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.belbenex.multiplayer.game.Constant.AppData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the choose-server URL which game server to use, off the main thread. The reply body reaches
 * the handler as message 200 (obj: the body text); on failure nothing is sent.
 */
public class SendPostRequest extends AsyncTask<Void, Void, String> {

    private final Handler handler;

    public SendPostRequest(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppData.getInstance().CHOOSE_SERVER_URL).openConnection();
            connection.setRequestMethod("POST");
            // Fifteen seconds for connecting and fifteen for each wait on data, so a server that
            // never answers fails the task instead of hanging it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // Closing the empty output stream sends the request with no body before the status is
            // read.
            connection.getOutputStream().close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            // The message's what is 200, the same number as HTTP OK; the Handler's receiver must
            // match on that value.
            handler.sendMessage(handler.obtainMessage(200, result));
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two reads is not broken.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Copies in to out, then closes in. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // With a 4096-byte buffer, a 10000-byte stream is written in three pieces of 4096,
            // 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
