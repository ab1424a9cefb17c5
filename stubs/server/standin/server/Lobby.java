// Stand-in for the game's server (the real one can't be had): the plain login, lobby, profile and store requests.
package standin.server;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.function.ToLongFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/** GSP, TPSP, NC, MM, DB, DBC, UP, EUN, LB, WWC, CSL, COSL, CIAP, WRV, and the heartbeat. */
class Lobby {
    static final long[] DAILY_BONUS = {500, 1000, 1500, 2000, 2500, 3000, 5000};
    static final long[] WEEKLY_PRIZE = {50000, 25000, 10000};
    static final long RV_COINS = 1;
    private final GameServer s;
    private long maintStart, maintEnd;

    Lobby(GameServer s) {
        this.s = s;
        s.on("GSP", (c, d) -> {
            String did = d.optString("dids", "");
            User u = s.store.byDevice(did);
            if (u == null) {
                u = s.store.newUser(null, did, null);
                u.chips = Long.getLong("standin.chips", u.chips); // a new guest's chips (setting)
            }
            login(c, u, "GSP");
        });
        s.on("TPSP", (c, d) -> {
            String tId = d.optString("tId", ""), un = d.optString("un", ""), pp = d.optString("pp", "");
            if (tId.isEmpty()) {
                s.send(c, reply("TPSP", 0).put("Message", "Sign-in failed"));
                return;
            }
            User u = s.store.byThirdParty(tId);
            if (u == null) {
                // A guest of this device that connects with the sign-in service becomes the sign-in user.
                u = s.store.byDevice(d.optString("dids", ""));
                if (u != null) {
                    s.store.signIn(u, tId);
                    u.chips += s.fbChips;
                } else {
                    u = s.store.newUser(un, "", tId);
                }
            }
            if (!un.isEmpty()) u.un = un;
            if (!pp.isEmpty()) u.pp = pp;
            login(c, u, "TPSP");
        });
        s.on("NC", (c, d) -> s.send(c, counts(c)));
        s.on("MM", (c, d) -> {
            String setting = System.getProperty("standin.maintenance", "");
            if (maintStart == 0 && setting.matches("\\d+,\\d+")) {
                String[] wd = setting.split(",");
                maintStart = System.currentTimeMillis() + Long.parseLong(wd[0]) * 1000;
                maintEnd = maintStart + Long.parseLong(wd[1]) * 1000;
                // A little late, so that the clock already reads maintenance mode when it runs.
                s.later(maintStart - System.currentTimeMillis() + 50, () -> broadcastMm(null));
                broadcastMm(c);
            }
            s.send(c, mm());
        });
        s.on("DB", (c, d) -> {
            User u = c.user;
            if (u == null || today().equals(u.dbDay)) {
                s.send(c, reply("DB", 0).put("Message", "Daily bonus already collected today"));
                return;
            }
            JSONArray days = new JSONArray();
            for (int i = 0; i < DAILY_BONUS.length; i++) {
                days.put(new JSONObject().put("day", i + 1).put("amount", DAILY_BONUS[i]).put("amountShare", DAILY_BONUS[i]));
            }
            s.send(c, reply("DB", 1).put("index", bonusIndex(u)).put("data", days));
        });
        s.on("DBC", (c, d) -> {
            User u = c.user;
            if (u == null || today().equals(u.dbDay)) {
                s.send(c, reply("DBC", 0).put("Message", "Daily bonus already collected today"));
                return;
            }
            // Collect and Share both promise the amount the dialog showed.
            u.dbStreak = bonusIndex(u);
            u.dbDay = today();
            u.chips += DAILY_BONUS[u.dbStreak];
            s.send(c, reply("DBC", 1).put("chips", u.chips));
        });
        s.on("UP", (c, d) -> {
            User me = c.user, o = s.store.byId(d.optString("other_id", ""));
            if (me == null || o == null) {
                s.send(c, reply("UP", 0).put("Message", "User not found"));
                return;
            }
            // isAccept: 1 when I asked o to be friends, 2 when o asked me
            int isAccept = o.requests.contains(me.id) ? 1 : me.requests.contains(o.id) ? 2 : 0;
            s.send(c, reply("UP", 1).put("data", new JSONObject().put("_id", o.id).put("uid", o.uid)
                    .put("is_robot", o.isRobot).put("un", o.un).put("pp", o.pp).put("chips", o.chips)
                    .put("userID", o.userID).put("result", new JSONObject().put("gp", o.gp).put("gw", o.gw))
                    .put("isFriend", me.friends.contains(o.id) ? 1 : 0).put("isBlocked", me.blocked.contains(o.id) ? 1 : 0)
                    .put("isAccept", isAccept)));
        });
        s.on("EUN", (c, d) -> {
            String un = d.optString("un", "").trim();
            if (c.user == null || un.isEmpty()) {
                s.send(c, reply("EUN", 0).put("Message", "Please enter a valid name"));
                return;
            }
            c.user.un = un;
            s.send(c, reply("EUN", 1).put("name", un));
        });
        s.on("LB", (c, d) -> {
            User me = c.user;
            boolean week = d.optInt("ltime", 1) == 1, national = d.optInt("ltype", 2) == 2;
            rollWeek();
            JSONArray list = new JSONArray();
            for (User u : s.store.ranked(week ? (ToLongFunction<User>) x -> x.weekChips : x -> x.chips)) {
                if (national && me != null && !me.country.equals(u.country)) continue;
                if (list.length() == 50) break;
                Client uc = s.clientOf(u);
                list.put(new JSONObject().put("_id", u.id).put("un", u.un).put("pp", u.pp)
                        .put(week ? "cwchips" : "chips", week ? u.weekChips : u.chips).put("socketId", uc == null ? "" : uc.id));
            }
            s.send(c, reply("LB", 1).put("data", list));
        });
        s.on("WWC", (c, d) -> {
            boolean thisWeek = d.optInt("ctype", 2) == 2;
            String key = thisWeek ? "cwchips" : "lwchips";
            ToLongFunction<User> chips = thisWeek ? x -> x.weekChips : x -> x.lastWeekChips;
            rollWeek();
            JSONArray winners = new JSONArray(), prizes = new JSONArray();
            for (User u : s.store.ranked(chips)) {
                if (winners.length() == 3 || chips.applyAsLong(u) <= 0) break;
                winners.put(new JSONObject().put("un", u.un).put(key, chips.applyAsLong(u)).put("pp", u.pp));
                prizes.put(WEEKLY_PRIZE[prizes.length()]);
            }
            s.send(c, reply("WWC", 1).put("data", winners).put("prize", prizes)
                    .put(key, c.user == null ? 0 : chips.applyAsLong(c.user)));
        });
        s.on("CSL", (c, d) -> s.send(c, reply("CSL", 1).put("data", packs("chips", new long[][]{
                {50000, 5000, 80}, {120000, 20000, 160}, {300000, 60000, 400}, {800000, 200000, 800}}))));
        s.on("COSL", (c, d) -> s.send(c, reply("COSL", 1).put("data", packs("coins", new long[][]{
                {10, 1, 80}, {25, 5, 160}, {60, 15, 400}, {150, 50, 800}}))));
        // Nothing is verified here: a purchase never passes.
        s.on("CIAP", (c, d) -> s.send(c, reply("CIAP", 0).put("Message", "Purchase not verified")));
        s.on("WRV", (c, d) -> {
            User u = c.user;
            if (u == null) return;
            if (d.optInt("isCoin", 0) == 1) {
                u.coins += RV_COINS;
                s.send(c, reply("UCO", 1).put("coins", u.coins));
            } else {
                u.chips += s.rvChips;
                s.send(c, reply("UC", 1).put("chips", u.chips));
            }
        });
    }

    static JSONObject reply(String en, int sc) throws Exception {
        return new JSONObject().put("en", en).put("sc", sc);
    }

    private void login(Client c, User u, String en) throws Exception {
        s.login(c, u);
        String roomId = s.tables.roomOf(u);
        s.send(c, reply(en, 1).put("IR", !roomId.isEmpty()).put("type", 1).put("data", new JSONObject()
                .put("_id", u.id).put("un", u.un).put("ult", u.ult).put("chips", u.chips).put("coins", u.coins)
                .put("pp", u.pp).put("userID", u.userID).put("uid", u.uid)
                .put("reflink", s.baseUrl() + "/ref/" + u.uid).put("roomId", roomId)));
    }

    /** NC: unread notifications, users online, pending friend requests. */
    JSONObject counts(Client c) throws Exception {
        if (c.user == null) return reply("NC", 0);
        int online = 0;
        for (Client o : s.clients()) if (o.user != null) online++;
        return reply("NC", 1).put("urmsg", s.social.unread(c.user)).put("online", online)
                .put("frc", c.user.requests.size());
    }

    /** Something harmless for every client, so that none drops its socket for silence. */
    void heartbeat() {
        for (Client c : s.clients()) {
            try {
                s.send(c, counts(c));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean inMaintenance() {
        long now = System.currentTimeMillis();
        return maintStart > 0 && now >= maintStart && now < maintEnd;
    }

    /** Sends the maintenance state to every client but except. */
    private void broadcastMm(Client except) {
        for (Client o : s.clients()) {
            try {
                if (o != except) s.send(o, mm());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** MM: m_mode false with time (ms) until maintenance; m_mode true with mtime (ms) until it ends. */
    private JSONObject mm() throws Exception {
        long now = System.currentTimeMillis();
        boolean mode = inMaintenance();
        long left = mode ? maintEnd - now : maintStart > now ? maintStart - now : 0;
        // Whole seconds, rounded up: the app counts down left / 1000 s and must not reach 0 early.
        left = (left + 999) / 1000 * 1000;
        return reply("MM", 1).put("m_mode", mode).put("mtime", left).put("time", left);
    }

    private static JSONArray packs(String kind, long[][] rows) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < rows.length; i++) {
            a.put(new JSONObject().put("coin", rows[i][0]).put("free_coin", rows[i][1]).put("price", rows[i][2])
                    .put("sku_id", kind + "_pack_" + (i + 1)));
        }
        return a;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    /** The day in the 7-day table: the next one after yesterday's collection, else the first. */
    private static int bonusIndex(User u) {
        return LocalDate.now().minusDays(1).toString().equals(u.dbDay) ? (u.dbStreak + 1) % DAILY_BONUS.length : 0;
    }

    private void rollWeek() {
        LocalDate d = LocalDate.now();
        s.store.rollWeek(d.get(IsoFields.WEEK_BASED_YEAR) * 100 + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
    }
}
