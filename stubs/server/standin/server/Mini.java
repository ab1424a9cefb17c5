// Stand-in for the game's server (the real one can't be had): part of the plain stand-in, the mini games
// (High-Low, Andar Bahar, scratch card) as the app's screens read them.
package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HLGFC, HLNC, ABGFC, ABUS, ABCA, GSC, SCCA. Cards are "suit-rank" (suits c f l k, ranks 7..14), the form the
 * screens turn into drawable names ("c-12" → c12). A new High-Low game, an Andar Bahar round and a scratch card
 * each cost one diamond (coins); without one the reply is sc 502 with a Message.
 */
class Mini {
    static final String[] SUITS = {"c", "f", "l", "k"};
    static final int LOW = 7, HIGH = 14;
    static final long HL_STEP = 500;
    static final long[] AB_BC = {500, 1000, 1500, 2000, 2500};
    static final long[] SCRATCH = {100, 250, 500, 1000, 2500, 5000};
    static final String NO_DIAMONDS = "You don't have enough diamonds. Buy diamonds to play.";

    /** A High-Low game: the card shown, what the next win pays, and whether it was lost. */
    static class HighLow {
        String card;
        int round;
        long bc;
        boolean over;
    }

    /** An Andar Bahar round: its card, win amount and price; paid, decided (win) and settled. */
    static class AnderBahar {
        String card;
        int round, price = 1;
        long bc;
        boolean paid, decided, win, settled;
    }

    private final GameServer s;
    private final Random random = new Random();
    private final Map<String, HighLow> highLow = new HashMap<>();
    private final Map<String, AnderBahar> anderBahar = new HashMap<>();
    private final Map<String, long[]> scratch = new HashMap<>();

    Mini(GameServer s) {
        this.s = s;
        s.on("HLGFC", (c, d) -> {
            User u = c.user;
            if (u == null || !pay(c, u, "HLGFC", 1)) return;
            HighLow g = new HighLow();
            g.card = randomCard(null);
            g.round = 1;
            g.bc = HL_STEP;
            highLow.put(u.id, g);
            s.send(c, Lobby.reply("HLGFC", 1).put("card", g.card).put("bc", g.bc).put("round", g.round));
            coins(c, u);
        });
        s.on("HLNC", (c, d) -> {
            User u = c.user;
            HighLow g = u == null ? null : highLow.get(u.id);
            if (g == null || g.over || d.optInt("round", -1) != g.round) {
                if (u != null) s.send(c, Lobby.reply("HLNC", 0).put("Message", "This game is over."));
                return;
            }
            // Judged against the card the server showed; a card of the same rank is no win.
            String next = randomCard(g.card);
            int diff = Tables.rank(next) - Tables.rank(g.card);
            boolean win = d.optInt("ih", 1) == 1 ? diff > 0 : diff < 0;
            g.card = next;
            JSONObject r = Lobby.reply("HLNC", 1).put("nc", next);
            if (!win) {
                g.over = true;
                s.send(c, r.put("bc", g.bc).put("iw", 0));
                return;
            }
            long wc = g.bc;
            u.chips += wc;
            g.round++;
            g.bc = HL_STEP * g.round;
            s.send(c, r.put("bc", g.bc).put("iw", 1).put("wc", wc).put("chips", u.chips).put("round", g.round));
            chips(c, u);
        });
        s.on("ABGFC", (c, d) -> {
            User u = c.user;
            if (u == null || !pay(c, u, "ABGFC", 1)) return;
            AnderBahar old = anderBahar.get(u.id);
            AnderBahar r = newRound(old == null ? 1 : old.round + 1);
            r.paid = true;
            anderBahar.put(u.id, r);
            s.send(c, round(Lobby.reply("ABGFC", 1), r));
            coins(c, u);
        });
        s.on("ABUS", (c, d) -> {
            User u = c.user;
            AnderBahar r = u == null ? null : anderBahar.get(u.id);
            if (r == null || r.decided || d.optInt("round", -1) != r.round) {
                if (u != null) s.send(c, Lobby.reply("ABUS", 0).put("Message", "This round is over."));
                return;
            }
            // A round dealt after a result is paid when its side is chosen.
            if (!r.paid && !pay(c, u, "ABUS", r.price)) return;
            boolean coinsChanged = !r.paid;
            r.paid = true;
            r.decided = true;
            r.win = andarWins(r.card) == (d.optInt("us", 1) == 1);
            s.send(c, round(Lobby.reply("ABUS", 1).put("is_win", r.win ? 1 : 0), r));
            if (coinsChanged) coins(c, u);
        });
        s.on("ABCA", (c, d) -> {
            User u = c.user;
            AnderBahar r = u == null ? null : anderBahar.get(u.id);
            if (r == null || !r.decided || r.settled || d.optInt("round", -1) != r.round) {
                if (u != null) s.send(c, Lobby.reply("ABCA", 0).put("Message", "This round is over."));
                return;
            }
            // The server's own result counts, not the is_win the screen reports.
            r.settled = true;
            if (r.win) u.chips += r.bc;
            AnderBahar next = newRound(r.round + 1);
            anderBahar.put(u.id, next);
            s.send(c, round(Lobby.reply("ABCA", 1), next));
            if (r.win) chips(c, u);
        });
        s.on("GSC", (c, d) -> {
            User u = c.user;
            if (u == null || !pay(c, u, "GSC", 1)) return;
            long[] amounts = new long[5];
            int zeros = 0;
            for (int i = 0; i < amounts.length; i++) {
                amounts[i] = random.nextInt(5) < 2 ? 0 : SCRATCH[random.nextInt(SCRATCH.length)];
                if (amounts[i] == 0) zeros++;
            }
            if (zeros == 0) amounts[random.nextInt(amounts.length)] = 0;
            if (zeros == amounts.length) amounts[random.nextInt(amounts.length)] = SCRATCH[0];
            scratch.put(u.id, amounts);
            JSONArray data = new JSONArray();
            for (long a : amounts) data.put(a);
            s.send(c, Lobby.reply("GSC", 1).put("data", data));
            coins(c, u);
        });
        s.on("SCCA", (c, d) -> {
            User u = c.user;
            long[] dealt = u == null ? null : scratch.remove(u.id);
            if (dealt == null) return;
            // The screen names the amount: it is held to what this deal could give, and counted once.
            long max = 0;
            for (long a : dealt) max = Math.max(max, a);
            long add = Math.max(0, Math.min(d.optLong("chips", 0), max));
            u.chips += add;
            s.send(c, Lobby.reply("SCCA", 1).put("chips", u.chips));
            if (add > 0) chips(c, u);
        });
    }

    /** Takes price diamonds, or answers en with sc 502 when the user has fewer. */
    private boolean pay(Client c, User u, String en, int price) throws Exception {
        if (u.coins < price) {
            s.send(c, Lobby.reply(en, 502).put("Message", NO_DIAMONDS));
            return false;
        }
        u.coins -= price;
        return true;
    }

    private void coins(Client c, User u) throws Exception {
        s.send(c, Lobby.reply("UCO", 1).put("coins", u.coins));
    }

    private void chips(Client c, User u) throws Exception {
        s.send(c, Lobby.reply("UC", 1).put("chips", u.chips));
    }

    private AnderBahar newRound(int round) {
        AnderBahar r = new AnderBahar();
        r.round = round;
        r.card = randomCard(null);
        r.bc = AB_BC[random.nextInt(AB_BC.length)];
        return r;
    }

    private static JSONObject round(JSONObject o, AnderBahar r) throws Exception {
        return o.put("card", r.card).put("bc", r.bc).put("round", r.round).put("price", r.price);
    }

    /** Deals the rest of a shuffled deck to Andar (first) and Bahar in turn: the side that gets the rank wins. */
    private boolean andarWins(String card) {
        int n = SUITS.length * (HIGH - LOW + 1), target = Tables.rank(card);
        int[] deck = new int[n];
        for (int i = 0; i < n; i++) deck[i] = i;
        int dealt = 0;
        for (int i = n - 1; i >= 0; i--) {
            int j = random.nextInt(i + 1), t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
            String next = cardOf(deck[i]);
            if (next.equals(card)) continue;
            if (Tables.rank(next) == target) return dealt % 2 == 0;
            dealt++;
        }
        return true;
    }

    /** A random card other than except. */
    private String randomCard(String except) {
        int n = SUITS.length * (HIGH - LOW + 1);
        String card;
        do {
            card = cardOf(random.nextInt(n));
        } while (card.equals(except));
        return card;
    }

    private static String cardOf(int i) {
        return SUITS[i % SUITS.length] + "-" + (LOW + i / SUITS.length);
    }
}
