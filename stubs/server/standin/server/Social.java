// Stand-in for the game's server (the real one can't be had): part of the plain stand-in, friends, blocks,
// invites, messages and notifications between players.
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SFR, AFR, UF, BU, UBU, FL, LFR, IF, SM, RSC, NL, ASC, RN. Friendships, requests and blocks are lists of user ids
 * on User (requests: who asked me; blocked: whom I blocked). A notification is an NL item in the user's list; it
 * counts as unread until an NL has listed it. Nothing is sent to a user who blocked the sender.
 */
public class Social {
    private final GameServer s;
    private final Set<String> read = new HashSet<>();
    private int seq;

    public Social(GameServer s) {
        this.s = s;
        s.on("SFR", (c, d) -> {
            User me = c.user, o = find(d.optString("other_id"));
            if (me == null || o == null || o == me || me.friends.contains(o.id) || o.blocked.contains(me.id)) return;
            // A robot, or a user who had already asked me, makes it a friendship at once.
            if (o.isRobot || me.requests.contains(o.id)) {
                befriend(me, o);
                counts(me);
            } else if (!o.requests.contains(me.id)) {
                o.requests.add(me.id);
                counts(o);
            }
        });
        s.on("AFR", (c, d) -> {
            User me = c.user, o = find(d.optString("other_id"));
            if (me == null || o == null || !me.requests.remove(o.id)) return;
            if (d.optInt("IA", 0) == 1) befriend(me, o);
        });
        s.on("UF", (c, d) -> {
            User me = c.user, o = find(d.optString("other_id"));
            if (me == null || o == null) return;
            me.friends.remove(o.id);
            o.friends.remove(me.id);
        });
        s.on("BU", (c, d) -> {
            User me = c.user, o = find(d.optString("other_id"));
            if (me == null || o == null || o == me || me.blocked.contains(o.id)) return;
            me.blocked.add(o.id);
            me.requests.remove(o.id);
            o.requests.remove(me.id);
        });
        s.on("UBU", (c, d) -> {
            User me = c.user, o = find(d.optString("other_id"));
            if (me != null && o != null) me.blocked.remove(o.id);
        });
        s.on("FL", (c, d) -> {
            User me = c.user;
            if (me == null) return;
            // Friends, the users I blocked (the screen shows them under Blocked) and the sign-in friends named in tIds.
            List<User> list = new ArrayList<>();
            for (String id : me.friends) add(list, s.store.byId(id));
            for (String id : me.blocked) add(list, s.store.byId(id));
            JSONArray tIds = d.optJSONArray("tIds");
            for (int i = 0; tIds != null && i < tIds.length(); i++) {
                User o = s.store.byThirdParty(tIds.optString(i));
                if (o != me) add(list, o);
            }
            boolean onlineOnly = d.optInt("flt", 2) == 1;
            JSONArray data = new JSONArray(), block = new JSONArray();
            for (User o : list) {
                Client oc = s.clientOf(o);
                if (onlineOnly && oc == null) continue;
                data.put(person(o).put("roomId", s.tables.roomOf(o)).put("socketId", oc == null ? "" : oc.id));
            }
            for (String id : me.blocked) {
                User o = s.store.byId(id);
                if (o != null) block.put(o.uid);
            }
            s.send(c, Lobby.reply("FL", 1).put("data", data).put("block", block));
        });
        s.on("LFR", (c, d) -> {
            User me = c.user;
            if (me == null) return;
            JSONArray data = new JSONArray();
            for (String id : me.requests) {
                User o = s.store.byId(id);
                Client oc = s.clientOf(o);
                if (o != null) data.put(person(o).put("socketId", oc == null ? "" : oc.id));
            }
            s.send(c, Lobby.reply("LFR", 1).put("data", data));
        });
        s.on("IF", (c, d) -> {
            User me = c.user;
            JSONArray ids = d.optJSONArray("ifsids");
            if (me == null || ids == null) return;
            Tables.Table t = s.tables.byId(d.optString("roomId", ""));
            JSONObject invite = Lobby.reply("IF", 1).put("pp", me.pp).put("un", me.un).put("roomId", d.optString("roomId", ""))
                    .put("bv", t == null ? 0 : t.bv);
            for (int i = 0; i < ids.length(); i++) {
                for (Client oc : new ArrayList<>(s.clients())) {
                    if (oc.id.equals(ids.optString(i)) && oc != c && oc.user != null && oc.user != me
                            && !oc.user.blocked.contains(me.id)) {
                        s.send(oc, invite);
                    }
                }
            }
        });
        s.on("SM", (c, d) -> {
            String msg = d.optString("msg", "").trim();
            if (!msg.isEmpty()) notifyAll(c.user, d.optJSONArray("other_id"), "msg", "msg", msg);
        });
        s.on("RSC", (c, d) -> {
            long chips = d.optLong("chips", 0);
            if (chips > 0) notifyAll(c.user, d.optJSONArray("other_userid"), "RSC", "chips", chips);
        });
        s.on("NL", (c, d) -> {
            User me = c.user;
            if (me == null) return;
            JSONArray data = new JSONArray();
            for (int i = me.notifications.size() - 1; i >= 0; i--) {
                JSONObject n = me.notifications.get(i);
                read.add(n.getString("_id"));
                data.put(n);
            }
            s.send(c, Lobby.reply("NL", 1).put("data", data));
        });
        s.on("ASC", (c, d) -> {
            User me = c.user;
            JSONObject n = notification(me, d.optString("noti_id"));
            if (n == null || !"RSC".equals(n.optString("type"))) return;
            User to = s.store.byId(n.optString("from"));
            long chips = n.optLong("chips", 0);
            if (to == null || chips <= 0 || me.chips < chips) return;
            me.notifications.remove(n);
            me.chips -= chips;
            to.chips += chips;
            s.send(c, Lobby.reply("UC", 1).put("chips", me.chips));
            s.sendToUser(to, Lobby.reply("UC", 1).put("chips", to.chips));
        });
        s.on("RN", (c, d) -> {
            User me = c.user;
            JSONObject n = notification(me, d.optString("noti_id"));
            if (n != null) me.notifications.remove(n);
        });
    }

    /** NC's urmsg: notifications no NL has listed yet. */
    public int unread(User u) {
        int n = 0;
        for (JSONObject o : u.notifications) if (!read.contains(o.optString("_id"))) n++;
        return n;
    }

    private void befriend(User a, User b) {
        a.requests.remove(b.id);
        b.requests.remove(a.id);
        if (!a.friends.contains(b.id)) a.friends.add(b.id);
        if (!b.friends.contains(a.id)) b.friends.add(a.id);
    }

    /** Adds a notification of type from me to each user in ids (ids or uids), key holding value. */
    private void notifyAll(User me, JSONArray ids, String type, String key, Object value) throws Exception {
        if (me == null || ids == null) return;
        for (int i = 0; i < ids.length(); i++) {
            User o = find(ids.optString(i));
            if (o == null || o == me || o.isRobot || o.blocked.contains(me.id)) continue;
            o.notifications.add(new JSONObject().put("type", type).put("_id", "n" + (++seq)).put("from", me.id)
                    .put("at", String.valueOf(System.currentTimeMillis())).put(key, value)
                    .put("user_data", new JSONObject().put("un", me.un).put("pp", me.pp)));
            counts(o);
        }
    }

    /** Tells u's client, if connected, the counts NC answers. */
    private void counts(User u) throws Exception {
        Client c = s.clientOf(u);
        if (c != null) s.send(c, s.lobby.counts(c));
    }

    private JSONObject notification(User me, String id) {
        if (me == null) return null;
        for (JSONObject n : me.notifications) if (n.optString("_id").equals(id)) return n;
        return null;
    }

    /** The user of an _id, or else of a uid (id for friends). */
    private User find(String id) {
        User u = s.store.byId(id);
        if (u != null || id == null || id.isEmpty()) return u;
        for (User o : s.store.all()) if (id.equals(o.uid)) return o;
        return null;
    }

    private static void add(List<User> list, User u) {
        if (u != null && !list.contains(u)) list.add(u);
    }

    private static JSONObject person(User o) throws Exception {
        return new JSONObject().put("un", o.un).put("_id", o.id).put("pp", o.pp).put("chips", o.chips).put("uid", o.uid);
    }
}
