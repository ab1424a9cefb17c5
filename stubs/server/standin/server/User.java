// Stand-in for the game's server (the real one can't be had): a player record of the plain in-memory server.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A player (human or robot). All fields are read and written on the server's worker thread only. */
public class User {
    public String id;            // _id, 24 hex chars
    public String uid;           // id for friends
    public String userID;        // formatted id shown in the settings panel
    public String un;
    public String pp = "";       // URL or server-relative path ("/pp/<id>.png", "/uploads/...")
    public String ult = "guest"; // "guest" or "fb"
    public String tId = "";      // third-party (sign-in) id
    public String did = "";      // device id of a guest
    public String country = "IN";
    public long chips;
    public long coins;
    public int gp;               // games played
    public int gw;               // games won
    public long weekChips;       // chips won this week
    public long lastWeekChips;   // chips won last week
    public boolean isRobot;
    public String roomId = "";   // "" when not seated
    public String dbDay = "";    // ISO date of the last daily bonus collected
    public int dbStreak = -1;    // index of that day in the 7-day bonus table
    public final List<String> friends = new ArrayList<>();            // user ids
    public final List<String> requests = new ArrayList<>();           // ids of users who asked me to be friends
    public final List<String> blocked = new ArrayList<>();            // ids I blocked
    public final List<JSONObject> notifications = new ArrayList<>();  // NL items
}
