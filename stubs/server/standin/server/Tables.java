/*
 * Stand-in for the game server's card tables (the real server can't be had): a plain, in-memory
 * table game written from the app's own client code. It seats players, fills empty seats with
 * robots, and runs one game after another: boot, deal, bidding (14..28), the hidden trump
 * (hukam), eight tricks and the score, with the messages and fields the table screens read.
 * Card points: J 3, 9 2, A 1, 10 1 (28 in all); trick order J 9 A 10 K Q 8 7.
 * Settings (system properties): standin.turnMs (a player's turn, default 15000),
 * standin.robotMs (a robot's move, default 800), standin.pauseMs (the unit of the pauses
 * between the steps of a game, default 1000: robots join after 2 units, countdown 5, score board 5).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class Tables {

    static final String[] SUITS = {"C", "F", "L", "K"};
    static final int[] ORDER = {0, 0, 0, 0, 0, 0, 0, 1, 2, 7, 5, 8, 3, 4, 6}; // by rank 7..14
    static final int[] POINTS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 3, 0, 0, 1};
    static final long[] LIST_BOOTS = {500, 1000, 2500, 5000, 10000};
    static final long DEFAULT_BOOT = 500;

    static final int IDLE = 0, COUNT = 1, DEAL = 2, BID = 3, HUKAM = 4, PLAY = 5, SCORE = 6;

    final GameServer s;
    final List<Table> tables = new ArrayList<>();
    final List<User> freeRobots = new ArrayList<>();
    int tableCount;

    interface Step {
        void run() throws Exception;
    }

    static class Seat {
        User u;
        boolean away;
        int missed, awayGames, call, points;
        List<String> hand = new ArrayList<>();

        Seat(User u) {
            this.u = u;
        }
    }

    class Table {
        String id, tt, name;
        long bv;
        Seat[] seats = new Seat[4];
        int phase = IDLE, dealer = 3, turn = -1, maxBid, bidder = -1, passes, tricks, lead, odd, even;
        long turnStart;
        boolean[] passed = new boolean[4];
        String hukam = "";
        boolean open, closed, waiting; // waiting: for the move of the seat whose turn it is
        List<String[]> deck = new ArrayList<>();
        ScheduledFuture<?> timer;
    }

    public Tables(GameServer s) {
        this.s = s;
        s.on("JT", this::joinTable);
        s.on("JFT", (c, d) -> {
            User u = who(c, d);
            if (u != null) join(c, u, byId(d.optString("roomId")), "This table is no longer available.");
        });
        s.on("RJ", this::rejoin);
        s.on("GTL", this::tableList);
        s.on("RL", this::leaveRequest);
        s.on("CB", (c, d) -> {
            Table t = tableOf(who(c, d));
            if (t != null) bid(t, indexOf(t, who(c, d)), d.optInt("bid", -1), false);
        });
        s.on("SH", (c, d) -> {
            Table t = tableOf(who(c, d));
            if (t != null) pickHukam(t, indexOf(t, who(c, d)), d.optString("hukam"), false);
        });
        s.on("TC", (c, d) -> {
            Table t = tableOf(who(c, d));
            if (t != null) play(t, indexOf(t, who(c, d)), d.optString("card"), false);
        });
    }

    /** The room the user is seated in, "" when none: for the login reply's IR and data.roomId. */
    public String roomOf(User u) {
        Table t = tableOf(u);
        return t == null ? "" : t.id;
    }

    /** A user who leaves the app stays seated; a robot plays their turns until they rejoin. */
    public void onDisconnect(User u) {
        Table t = tableOf(u);
        if (t == null) return;
        int i = indexOf(t, u);
        t.seats[i].away = true;
        if (t.waiting && t.turn == i) armTurn(t);
    }

    // ---------------------------------------------------------------- requests

    User who(Client c, JSONObject d) {
        return c.user != null ? c.user : s.store.byId(d.optString("user_id"));
    }

    void joinTable(Client c, JSONObject d) throws JSONException {
        User u = who(c, d);
        if (u == null) return;
        String tt = d.optString("tt").toUpperCase();
        if (tt.equals("TJ")) {
            join(c, u, byId(d.optString("tbl_id")), "This table is no longer available.");
        } else if (tt.equals("PJ")) {
            long bv = d.optLong("tblvalue", DEFAULT_BOOT);
            if (!chipsOk(c, u, bv)) return;
            join(c, u, newTable(bv, "PJ"), "");
        } else {
            Table t = null;
            for (Table x : tables) {
                if (x.tt.equals("DJ") && x.bv == DEFAULT_BOOT && freeSeat(x) >= 0) {
                    t = x;
                    break;
                }
            }
            if (!chipsOk(c, u, DEFAULT_BOOT)) return;
            join(c, u, t != null ? t : newTable(DEFAULT_BOOT, "DJ"), "");
        }
    }

    void rejoin(Client c, JSONObject d) throws JSONException {
        User u = who(c, d);
        Table t = tableOf(u);
        if (t == null) {
            s.send(c, new JSONObject().put("en", "JT").put("sc", 0).put("Message", "The game you were playing has ended."));
            return;
        }
        back(c, t, indexOf(t, u));
    }

    /** The seated player is back at the table: the JT reply with the game's state, and their turn's time. */
    void back(Client c, Table t, int i) throws JSONException {
        Seat st = t.seats[i];
        st.away = false;
        st.awayGames = 0;
        sendJoin(c, t, st);
        if (t.waiting && t.turn == i) armTurn(t);
    }

    void tableList(Client c, JSONObject d) throws JSONException {
        JSONArray list = new JSONArray();
        for (long bv : LIST_BOOTS) {
            boolean room = false;
            for (Table t : new ArrayList<>(tables)) {
                if (t.bv != bv || !t.tt.equals("DJ")) continue;
                room |= humans(t) < 4;
                list.put(listItem(t));
            }
            if (!room) list.put(listItem(newTable(bv, "DJ")));
        }
        s.send(c, msg("GTL").put("data", list));
    }

    /** A table as the GTL list shows it. */
    JSONObject listItem(Table t) throws JSONException {
        return new JSONObject().put("tblname", t.name).put("_id", t.id).put("tblbet_value", t.bv)
                .put("totalplayer", humans(t));
    }

    void leaveRequest(Client c, JSONObject d) throws JSONException {
        User u = who(c, d);
        Table t = tableOf(u);
        if (t == null) {
            s.send(c, msg("RL"));
            return;
        }
        boolean atTable = !t.seats[indexOf(t, u)].away;
        leave(t, indexOf(t, u));
        if (atTable) s.send(c, msg("RL"));
    }

    // ---------------------------------------------------------------- seating

    boolean chipsOk(Client c, User u, long bv) throws JSONException {
        if (u.chips >= bv) return true;
        s.send(c, new JSONObject().put("en", "JT").put("sc", 501)
                .put("Message", "You need at least " + bv + " chips to join this table."));
        return false;
    }

    Table newTable(long bv, String tt) {
        Table t = new Table();
        t.id = String.format("%024x", 0xa000000L + (++tableCount));
        t.name = "Table " + tableCount;
        t.bv = bv;
        t.tt = tt;
        tables.add(t);
        return t;
    }

    Table byId(String id) {
        for (Table t : tables) if (t.id.equals(id)) return t;
        return null;
    }

    Table tableOf(User u) {
        if (u == null) return null;
        for (Table t : tables) if (indexOf(t, u) >= 0) return t;
        return null;
    }

    int indexOf(Table t, User u) {
        for (int i = 0; i < 4; i++) if (t.seats[i] != null && t.seats[i].u.id.equals(u.id)) return i;
        return -1;
    }

    int humans(Table t) {
        int n = 0;
        for (Seat st : t.seats) if (st != null && !st.u.isRobot) n++;
        return n;
    }

    /** The first seat that is empty or held by a robot. */
    int freeSeat(Table t) {
        for (int i = 0; i < 4; i++) if (t.seats[i] == null || t.seats[i].u.isRobot) return i;
        return -1;
    }

    /** Seats u at t, in place of a robot when the table has no empty seat, and sends the JT reply. */
    void join(Client c, User u, Table t, String missing) throws JSONException {
        Table old = tableOf(u);
        if (old != null && old == t) {
            back(c, t, indexOf(t, u));
            return;
        }
        if (old != null) leave(old, indexOf(old, u));
        int i = t == null || t.closed ? -1 : freeSeat(t);
        if (i < 0) {
            s.send(c, new JSONObject().put("en", "JT").put("sc", 0)
                    .put("Message", t == null || t.closed ? missing : "This table is full."));
            return;
        }
        if (!chipsOk(c, u, t.bv)) return;
        Seat st = t.seats[i];
        if (st == null) {
            st = t.seats[i] = new Seat(u);
        } else {
            User robot = st.u;
            robot.roomId = "";
            freeRobots.add(robot);
            st.u = u;
            if (t.phase >= DEAL && t.phase <= PLAY) { // the robot's boot is already in the pot
                u.chips -= t.bv;
                robot.chips += t.bv;
            }
        }
        u.roomId = t.id;
        st.away = false;
        st.missed = 0;
        st.awayGames = 0;
        sendJoin(c, t, st);
        newUser(t, i, u);
        if (t.phase == IDLE) after(t, p(2), () -> fill(t));
        else if (t.waiting && t.turn == i) armTurn(t);
    }

    /** The seat leaves; a robot takes it over while other players remain, else the table closes. */
    void leave(Table t, int i) throws JSONException {
        Seat st = t.seats[i];
        st.u.roomId = "";
        st.u = robot();
        st.u.roomId = t.id;
        st.away = false;
        st.missed = 0;
        if (humans(t) == 0) {
            close(t);
        } else {
            newUser(t, i, null);
            if (t.waiting && t.turn == i) armTurn(t);
        }
    }

    User robot() {
        return freeRobots.isEmpty() ? s.store.newRobot() : freeRobots.remove(0);
    }

    void close(Table t) {
        t.closed = true;
        if (t.timer != null) t.timer.cancel(false);
        for (Seat st : t.seats) {
            if (st == null) continue;
            st.u.roomId = "";
            if (st.u.isRobot) freeRobots.add(st.u);
        }
        tables.remove(t);
    }

    void fill(Table t) throws JSONException {
        for (int i = 0; i < 4; i++) {
            if (t.seats[i] != null) continue;
            t.seats[i] = new Seat(robot());
            t.seats[i].u.roomId = t.id;
            newUser(t, i, null);
        }
        after(t, p(0.5), () -> startGame(t));
    }

    // ---------------------------------------------------------------- one game

    void startGame(Table t) throws JSONException {
        for (int i = 0; i < 4; i++) {
            Seat st = t.seats[i];
            if (st.u.isRobot && st.u.chips < t.bv) st.u.chips += t.bv * 20;
            if (!st.u.isRobot && st.u.chips < t.bv) {
                User u = st.u;
                boolean atTable = !st.away;
                leave(t, i);
                if (atTable) s.sendToUser(u, msg("RL").put("reason", "nochips"));
                if (t.closed) return;
            }
        }
        t.phase = COUNT;
        t.waiting = false;
        t.dealer = (t.dealer + 1) % 4;
        t.turn = t.bidder = -1;
        t.maxBid = t.passes = t.tricks = t.odd = t.even = 0;
        t.passed = new boolean[4];
        t.hukam = "";
        t.open = false;
        t.deck.clear();
        for (Seat st : t.seats) {
            st.call = st.points = 0;
            st.hand.clear();
        }
        toAll(t, msg("GST").put("data", new JSONObject().put("time", round50(p(5)))));
        after(t, p(5), () -> {
            t.phase = DEAL;
            for (Seat st : t.seats) st.u.chips -= t.bv;
            toAll(t, msg("CBV").put("BV", t.bv));
            after(t, p(1.5), () -> deal(t));
        });
    }

    void deal(Table t) throws JSONException {
        List<String> cards = new ArrayList<>();
        for (String suit : SUITS) for (int r = 7; r <= 14; r++) cards.add(suit + "-" + r + "-0");
        Collections.shuffle(cards);
        for (int i = 0; i < 4; i++) {
            Seat st = t.seats[i];
            st.hand.addAll(cards.subList(i * 8, i * 8 + 8));
            if (!st.u.isRobot && !st.away) {
                s.sendToUser(st.u, msg("DC").put("data", new JSONObject().put("card", new JSONArray(st.hand))));
            }
        }
        after(t, p(1.5), () -> {
            t.phase = BID;
            askBid(t, (t.dealer + 1) % 4);
        });
    }

    void askBid(Table t, int seat) throws JSONException {
        setTurn(t, seat);
        toAll(t, msg("SB").put("data", new JSONObject().put("seat", "s" + seat).put("time", turnMs()).put("maxBid", t.maxBid)));
        armTurn(t);
    }

    /** A bid (0 = pass) from the seat whose turn it is; auto marks a robot's or a timed-out move. */
    void bid(Table t, int seat, int value, boolean auto) throws JSONException {
        if (t.phase != BID || !t.waiting || t.turn != seat || (value != 0 && (value <= t.maxBid || value < 14 || value > 28))) return;
        if (!auto) t.seats[seat].missed = 0;
        if (value == 0 && t.maxBid == 0 && t.passes == 3) value = 14; // the last seat left must bid
        cancel(t);
        t.waiting = false;
        if (value == 0) {
            t.passed[seat] = true;
            t.passes++;
        } else {
            t.maxBid = value;
            t.bidder = seat;
        }
        t.seats[seat].call = value;
        toAll(t, msg("CB").put("data", new JSONObject().put("seat", "s" + seat).put("bid", value)));
        // The next step follows at once (the client itself shows the last bid 2 s before the hukam pick),
        // so a rejoin's JT never names a turn that is not open.
        if (t.passes >= 3 && t.bidder >= 0) {
            t.phase = HUKAM;
            setTurn(t, t.bidder);
            toAll(t, msg("SHT").put("data", new JSONObject().put("seat", "s" + t.bidder).put("maxBid", t.maxBid)
                    .put("time", turnMs())));
            armTurn(t);
        } else {
            int next = (seat + 1) % 4;
            while (t.passed[next]) next = (next + 1) % 4;
            askBid(t, next);
        }
    }

    void pickHukam(Table t, int seat, String card, boolean auto) throws JSONException {
        if (t.phase != HUKAM || !t.waiting || t.bidder != seat || !t.seats[seat].hand.contains(card)) return;
        if (!auto) t.seats[seat].missed = 0;
        cancel(t);
        t.waiting = false;
        t.hukam = card;
        t.seats[seat].hand.remove(card);
        t.phase = PLAY;
        t.lead = (t.dealer + 1) % 4;
        setTurn(t, t.lead);
        toAll(t, msg("ASH").put("data", new JSONObject().put("hukamTurn", "s" + seat).put("hukam", card)));
        after(t, p(0.5), () -> {
            toAll(t, msg("DOC"));
            after(t, Math.max(1300, p(1.5)), () -> nextTurn(t)); // after the client's second deal animation
        });
    }

    void nextTurn(Table t) throws JSONException {
        int seat = t.turn;
        Seat st = t.seats[seat];
        if (!t.open && (st.hand.isEmpty() || (!t.deck.isEmpty() && !hasSuit(st.hand, suit(t.deck.get(0)[1]))))) {
            t.open = true;
            t.seats[t.bidder].hand.add(t.hukam);
            toAll(t, msg("OHT").put("data", new JSONObject().put("hukamTurn", "s" + t.bidder)
                    .put("hukamColor", suit(t.hukam)).put("hukam", t.hukam)));
        }
        setTurn(t, seat);
        for (Seat o : t.seats) {
            if (o.u.isRobot || o.away) continue;
            JSONArray nttc = new JSONArray(o == st ? legal(t, seat) : new ArrayList<String>());
            s.sendToUser(o.u, msg("NT").put("data", new JSONObject().put("seat", "s" + seat).put("time", turnMs())
                    .put("NTTC", nttc)));
        }
        armTurn(t);
    }

    void play(Table t, int seat, String card, boolean auto) throws JSONException {
        if (t.phase != PLAY || !t.waiting || t.turn != seat) return;
        Seat st = t.seats[seat];
        if (!legal(t, seat).contains(card)) {
            if (!auto && !st.away) { // the client disabled the hand: let the player try again
                s.sendToUser(st.u, msg("NT").put("data", new JSONObject().put("seat", "s" + seat)
                        .put("time", left(t)).put("NTTC", new JSONArray(legal(t, seat)))));
            }
            return;
        }
        if (!auto) st.missed = 0;
        cancel(t);
        t.waiting = false;
        st.hand.remove(card);
        t.deck.add(new String[]{"s" + seat, card});
        toAll(t, msg("TC").put("data", new JSONObject().put("seat", "s" + seat).put("card", card)));
        if (t.deck.size() < 4) {
            setTurn(t, (seat + 1) % 4);
            after(t, p(0.3), () -> nextTurn(t));
            return;
        }
        int win = winner(t);
        int pts = 0;
        for (String[] d : t.deck) pts += POINTS[rank(d[1])];
        t.seats[win].points += pts;
        if (win % 2 == 0) t.even += pts;
        else t.odd += pts;
        t.tricks++;
        setTurn(t, win);
        after(t, p(1), () -> {
            t.deck.clear();
            toAll(t, msg("CC").put("data", new JSONObject().put("seat", "s" + win)
                    .put("captured", new JSONObject().put("odd", t.odd).put("even", t.even))));
            if (t.tricks < 8) {
                after(t, p(0.5), () -> nextTurn(t));
            } else {
                t.turn = -1;
                after(t, p(1), () -> endGame(t));
            }
        });
    }

    void endGame(Table t) throws JSONException {
        t.phase = SCORE;
        int team = t.bidder % 2;
        int win = (team == 0 ? t.even : t.odd) >= t.maxBid ? team : 1 - team;
        JSONArray scores = new JSONArray(), chips = new JSONArray();
        for (int i = 0; i < 4; i++) {
            User u = t.seats[i].u;
            u.gp++;
            if (i % 2 == win) {
                u.chips += 2 * t.bv;
                u.gw++;
                u.weekChips += t.bv;
            }
            scores.put(t.seats[i].points);
            chips.put(u.chips);
        }
        long time = Math.max(1000, round50(p(5)));
        toAll(t, msg("GS").put("data", new JSONObject().put("userScore", scores).put("wc", chips).put("time", time)
                .put("winner", win == 0 ? "even" : "odd")
                .put("score", new JSONObject().put("even", t.even).put("odd", t.odd))));
        for (int i = 0; i < 4 && !t.closed; i++) {
            Seat st = t.seats[i];
            if (!st.u.isRobot && st.away && ++st.awayGames >= 2) leave(t, i);
        }
        after(t, time + p(0.5), () -> startGame(t));
    }

    // ---------------------------------------------------------------- turns and robots

    void setTurn(Table t, int seat) {
        t.turn = seat;
        t.turnStart = System.currentTimeMillis();
    }

    long left(Table t) {
        return Math.max(50, round50(turnMs() - (System.currentTimeMillis() - t.turnStart)));
    }

    /** Arms the timer of the current turn: a robot (or an absent player) moves soon, a player has turnMs. */
    void armTurn(Table t) {
        int seat = t.turn;
        Seat st = t.seats[seat];
        boolean robot = st.u.isRobot || st.away;
        long wait = robot ? robotMs() : left(t) + 300;
        if (t.phase == HUKAM) wait += 2000; // the client opens the pick 2 s after SHT
        t.waiting = true;
        after(t, wait, () -> {
            if (!robot && ++st.missed >= 2) {
                autoMove(t, seat);
                User u = st.u;
                leave(t, seat);
                s.sendToUser(u, msg("RL").put("reason", "timeout"));
            } else {
                autoMove(t, seat);
            }
        });
    }

    void autoMove(Table t, int seat) throws JSONException {
        Seat st = t.seats[seat];
        boolean robot = st.u.isRobot || st.away;
        if (t.phase == BID) {
            int limit = 15;
            for (int i = 0; i < 4; i++) limit += POINTS[rank(st.hand.get(i))];
            boolean partner = t.bidder >= 0 && t.bidder % 2 == seat % 2;
            int value = Math.max(14, t.maxBid + 1);
            bid(t, seat, robot && (t.maxBid == 0 || (!partner && value <= limit)) ? value : 0, true);
        } else if (t.phase == HUKAM) {
            String best = st.hand.get(0);
            for (int i = 1; i < 4; i++) if (strength(st.hand, st.hand.get(i)) > strength(st.hand, best)) best = st.hand.get(i);
            pickHukam(t, seat, best, true);
        } else if (t.phase == PLAY) {
            play(t, seat, choose(t, seat), true);
        }
    }

    int strength(List<String> hand, String card) {
        int n = 0;
        for (String c : hand) if (suit(c).equals(suit(card))) n += 10 + ORDER[rank(c)];
        return n;
    }

    /** A robot's card: the lowest card that takes the trick unless the partner holds it, else its lowest card. */
    String choose(Table t, int seat) {
        List<String> cards = legal(t, seat);
        cards.sort((a, b) -> ORDER[rank(a)] - ORDER[rank(b)]);
        if (t.deck.isEmpty()) return cards.get(cards.size() - 1);
        int win = winner(t);
        if (win % 2 != seat % 2) {
            for (String c : cards) if (beats(t, c, cardOf(t, win))) return c;
        }
        return cards.get(0);
    }

    List<String> legal(Table t, int seat) {
        List<String> hand = t.seats[seat].hand, out = new ArrayList<>();
        if (!t.deck.isEmpty()) {
            String led = suit(t.deck.get(0)[1]);
            for (String c : hand) if (suit(c).equals(led)) out.add(c);
        }
        return out.isEmpty() ? new ArrayList<>(hand) : out;
    }

    boolean hasSuit(List<String> hand, String suit) {
        for (String c : hand) if (suit(c).equals(suit)) return true;
        return false;
    }

    /** The seat whose card takes the cards on the table. */
    int winner(Table t) {
        String[] best = t.deck.get(0);
        for (String[] d : t.deck) if (beats(t, d[1], best[1])) best = d;
        return Integer.parseInt(best[0].substring(1));
    }

    String cardOf(Table t, int seat) {
        for (String[] d : t.deck) if (d[0].equals("s" + seat)) return d[1];
        return null;
    }

    boolean beats(Table t, String a, String b) {
        String trump = t.open ? suit(t.hukam) : "";
        if (suit(a).equals(trump) && !suit(b).equals(trump)) return true;
        return suit(a).equals(suit(b)) && ORDER[rank(a)] > ORDER[rank(b)];
    }

    static String suit(String card) {
        return card.substring(0, 1);
    }

    static int rank(String card) {
        return Integer.parseInt(card.split("-")[1]);
    }

    // ---------------------------------------------------------------- messages

    JSONObject msg(String en) throws JSONException {
        return new JSONObject().put("en", en).put("sc", 1);
    }

    void toAll(Table t, JSONObject m) {
        for (Seat st : t.seats) if (st != null && !st.u.isRobot && !st.away) s.sendToUser(st.u, m);
    }

    /** NU for seat i to every player at the table but skip (null: to all). */
    void newUser(Table t, int i, User skip) throws JSONException {
        User u = t.seats[i].u;
        JSONObject m = msg("NU").put("data", new JSONObject().put("sno", "s" + i).put("un", u.un).put("uid", u.id)
                .put("chips", u.chips).put("coins", u.coins).put("pp", u.pp == null ? "" : u.pp));
        for (Seat st : t.seats) {
            if (st != null && !st.u.isRobot && !st.away && st.u != skip) s.sendToUser(st.u, m);
        }
    }

    /** The JT reply: the table, its seats and, while a game runs, the state a rejoin restores. */
    void sendJoin(Client c, Table t, Seat me) throws JSONException {
        boolean running = t.phase >= BID && t.phase <= PLAY;
        JSONObject data = new JSONObject().put("_id", t.id).put("totalDeck", 1).put("type", 1).put("tbv", t.bv)
                .put("tt", t.tt);
        for (int i = 0; i < 4; i++) {
            Seat st = t.seats[i];
            if (st == null) continue;
            JSONObject o = new JSONObject().put("uid", st.u.id).put("un", st.u.un).put("pp", st.u.pp == null ? "" : st.u.pp)
                    .put("chips", st.u.chips).put("coins", st.u.coins).put("call", st.call).put("captured", st.points);
            if (st == me && running) o.put("card", new JSONArray(st.hand));
            data.put("s" + i, o);
        }
        JSONArray deck = new JSONArray();
        for (String[] d : t.deck) deck.put(new JSONObject().put("sno", d[0]).put("card", d[1]));
        int mine = indexOf(t, me.u);
        data.put("totalPass", t.phase >= HUKAM ? 3 : t.passes)
                .put("hukamTurn", t.phase >= HUKAM && t.bidder >= 0 ? "s" + t.bidder : "")
                .put("hukam", t.hukam).put("hukamOpen", t.open)
                .put("finalCall", new JSONObject().put("call", t.maxBid)).put("cr", t.tricks).put("deck", deck)
                .put("turn", running && t.turn >= 0 ? "s" + t.turn : "")
                .put("nuthowcard", new JSONArray(t.phase == PLAY && t.turn == mine && t.deck.size() < 4
                        ? legal(t, mine) : new ArrayList<String>()));
        JSONObject m = msg("JT").put("data", data);
        if (running) {
            m.put("rejoin", true);
            m.put("time", new JSONObject().put("milliseconds", (int) left(t)).put("totalMilli", (int) turnMs()));
        }
        s.send(c, m);
        if (t.phase == COUNT) {
            s.send(c, msg("GST").put("data", new JSONObject().put("time", 1000)));
        } else if (t.phase == DEAL && !me.hand.isEmpty()) {
            s.send(c, msg("DC").put("data", new JSONObject().put("card", new JSONArray(me.hand))));
        }
    }

    // ---------------------------------------------------------------- timers

    void after(Table t, long ms, Step step) {
        cancel(t);
        t.timer = s.later(ms, () -> {
            if (t.closed) return;
            try {
                step.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    void cancel(Table t) {
        if (t.timer != null) t.timer.cancel(false);
        t.timer = null;
    }

    long p(double units) {
        return Math.max(50, Math.round(units * pauseMs()));
    }

    // read per use, so a test may set them after the server started
    long turnMs() {
        return round50(Long.getLong("standin.turnMs", 15000L));
    }

    long robotMs() {
        return Math.max(50, Long.getLong("standin.robotMs", 800L));
    }

    long pauseMs() {
        return Math.max(1, Long.getLong("standin.pauseMs", 1000L));
    }

    static long round50(long ms) {
        return Math.max(50, ms / 50 * 50);
    }
}
