// Stand-in for the game's server (the real one can't be had): a request handler of the plain in-memory server.
package standin.server;

import org.json.JSONObject;

/** Handles one request envelope "en"; data is the request's "data" object ({} when absent). Runs on the worker thread. */
public interface Handler {
    void handle(Client c, JSONObject data) throws Exception;
}
