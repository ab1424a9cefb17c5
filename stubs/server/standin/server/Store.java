// Stand-in for the game's server (the real one can't be had): the plain in-memory user store.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Users by id, device and third-party id; only touched on the server's worker thread. */
public class Store {
    private static final String[] ROBOT_NAMES = {"Aarav", "Meera", "Kabir", "Diya", "Rohan", "Isha", "Vikram", "Anaya",
            "Arjun", "Sara", "Dev", "Nisha"};
    private static final String[] ROBOT_COUNTRIES = {"IN", "US", "GB", "AE"};
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> devices = new LinkedHashMap<>();
    private final Map<String, User> thirdParty = new LinkedHashMap<>();
    private final Random random = new Random(7);
    private final long idBase = System.currentTimeMillis() / 1000;
    private int seq;
    int week;

    Store() {
        for (int i = 0; i < 8; i++) {
            User r = newRobot();
            r.weekChips = 1000L * (1 + random.nextInt(200));
            r.lastWeekChips = 1000L * (1 + random.nextInt(200));
        }
    }

    public User byId(String id) {
        return id == null ? null : users.get(id);
    }

    /** The guest account of a device (a guest that became a sign-in user is no longer found here). */
    public User byDevice(String did) {
        return did == null ? null : devices.get(did);
    }

    public User byThirdParty(String tId) {
        return tId == null ? null : thirdParty.get(tId);
    }

    /** A new human: a guest when tId is empty (bound to did), else a sign-in user. */
    public User newUser(String un, String did, String tId) {
        User u = create();
        u.un = un != null && !un.isEmpty() ? un : "Guest" + u.userID.substring(u.userID.length() - 4);
        u.chips = 10000;
        u.coins = 5;
        if (tId == null || tId.isEmpty()) {
            u.ult = "guest";
            u.did = did == null ? "" : did;
            if (!u.did.isEmpty()) devices.put(u.did, u);
        } else {
            signIn(u, tId);
        }
        return u;
    }

    /** Turns a guest into the sign-in user of tId. */
    public void signIn(User u, String tId) {
        if (!u.did.isEmpty() && devices.get(u.did) == u) devices.remove(u.did);
        u.ult = "fb";
        u.tId = tId;
        thirdParty.put(tId, u);
    }

    public User newRobot() {
        User u = create();
        u.isRobot = true;
        u.un = ROBOT_NAMES[seq % ROBOT_NAMES.length];
        u.country = ROBOT_COUNTRIES[seq % ROBOT_COUNTRIES.length];
        u.chips = 1000L * (20 + random.nextInt(500));
        u.coins = 5;
        u.gp = random.nextInt(100);
        u.gw = u.gp / 3;
        return u;
    }

    public Collection<User> all() {
        return users.values();
    }

    /** Users sorted best first by the given key. */
    List<User> ranked(java.util.function.ToLongFunction<User> key) {
        List<User> list = new ArrayList<>(users.values());
        list.sort((a, b) -> Long.compare(key.applyAsLong(b), key.applyAsLong(a)));
        return list;
    }

    /** At the first look in a new week, this week's chips become last week's. */
    void rollWeek(int now) {
        if (week == now) return;
        for (User u : users.values()) {
            u.lastWeekChips = week == 0 ? u.lastWeekChips : u.weekChips;
            if (week != 0) u.weekChips = 0;
        }
        week = now;
    }

    private User create() {
        User u = new User();
        seq++;
        u.id = String.format("%08x%016x", idBase, (long) seq);
        u.userID = String.valueOf(100000 + seq);
        u.uid = "u" + u.userID;
        u.pp = "/pp/" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }
}
