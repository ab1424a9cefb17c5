/*
 * Builds the game table activity directly from a hand-made JT reply, then pushes numbered messages
 * into its static handler and checks which cards, bids, names and panels are enabled or shown.
 * open writes the JSON from the fields me and seats, so a test changes them before calling it.
 * receive sends a message to the running screen, while queue places one in AppData's pending list
 * before any screen exists. Each step idles the phone for 300 ms so the handler's work has run
 * before the assertions.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The table screen's own rules the table jobs rest on, fed with the server's messages. */
public class TableRulesTest extends AppTest {
    /**
     * Eight cards handed to user "me" when a test passes them as the seat's card field.
     */
    private static final String HAND = "[\"C-7-0\",\"C-8-0\",\"F-9-0\",\"F-10-0\",\"L-11-0\",\"L-12-0\",\"K-13-0\",\"K-14-0\"]";
    /**
     * Kept so a test can drive the activity's lifecycle by hand.
     */
    private ActivityController<Activity_GameScreen> screen;
    private Activity_GameScreen table;
    /** The seat of user "me" and the seats taken, for open. */
    private int me = 0;
    /**
     * Each digit is a taken seat; open leaves out every seat whose digit is absent.
     */
    private String seats = "0123";

    @Test
    public void onlyTheCardsTheServerNamesArePlayable() throws Exception {
        open("\"rejoin\":true,\"time\":{\"milliseconds\":5000,\"totalMilli\":5000},",
                "\"totalPass\":3,\"hukamTurn\":\"s1\",\"hukam\":\"F-7-0\",\"hukamOpen\":false,\"finalCall\":{\"call\":16},"
                        + "\"cr\":0,\"deck\":[],\"turn\":\"s3\",\"nuthowcard\":[]", ",\"card\":" + HAND);
        // Only the two cards named in NTTC for seat s0, my seat, become enabled; they sit at
        // indexes 2 and 3 of HAND.
        receive(1012, "{\"sc\":1,\"data\":{\"seat\":\"s0\",\"time\":5000,\"NTTC\":[\"F-9-0\",\"F-10-0\"]}}");
        for (int i = 0; i < 8; i++) {
            assertEquals("card" + i, i == 2 || i == 3, view("card" + i).isEnabled());
        }
        // When the turn passes to another seat, my cards are disabled again.
        receive(1012, "{\"sc\":1,\"data\":{\"seat\":\"s1\",\"time\":5000}}");
        assertFalse("not on another's turn", view("card2").isEnabled());
    }

    @Test
    public void bidsAtOrUnderTheCallAndAClosedPassDoNothing() throws Exception {
        open("", "", "");
        // A bid must beat maxBid: with 16, only the buttons above it are enabled.
        receive(1008, "{\"sc\":1,\"data\":{\"seat\":\"s0\",\"time\":5000,\"maxBid\":16}}");
        assertFalse(view("bid3").isEnabled()); // 16
        assertTrue(view("bid4").isEnabled()); // 17
        assertTrue("Pass once someone has bid", view("pass").hasOnClickListeners());
        receive(1008, "{\"sc\":1,\"data\":{\"seat\":\"s0\",\"time\":5000,\"maxBid\":0}}");
        assertTrue(view("bid1").isEnabled());
        // performClick returns false when no click listener is set, so Pass does nothing before
        // anyone has bid.
        assertFalse("no Pass while no one has bid", view("pass").performClick());
        // The bid panel stays open after the ignored Pass.
        assertEquals(View.VISIBLE, view("bidSelectionLayout").getVisibility());
    }

    @Test
    public void messagesQueuedBeforeTheTableOpensArriveInOrder() throws Exception {
        // Set before queueing, so the queued messages and the later table agree on the user id.
        PreferenceManager.setUserID("me");
        for (int i = 1; i < 4; i++) {
            queue(1004, "{\"sc\":1,\"data\":{\"sno\":\"s" + i + "\",\"un\":\"Robot " + i + "\",\"uid\":\"r" + i
                    + "\",\"chips\":1000,\"coins\":0,\"pp\":\"\"}}");
        }
        queue(1005, "{\"sc\":1,\"data\":{\"time\":1000}}");
        queue(1007, "{\"sc\":1,\"data\":{\"card\":" + HAND + "}}");
        open("", "", "");
        // Idles 2 s, past the 1000 ms time in the queued message, so the deal has run.
        phone.idle(2000);
        assertEquals("Robot 3", ((TextView) view("txtUserName3")).getText().toString());
        assertEquals("the hand dealt after the countdown stays", View.VISIBLE, view("card3").getVisibility());
        screen.pause().stop().destroy(); // as by the system: the next messages wait for the next table screen
        // Destroying the screen leaves the static handler null.
        assertNull(Activity_GameScreen.handler);
    }

    @Test
    public void mySeatAfterAnEmptyOneIsMineForChipsAndBids() throws Exception {
        // Seats 1 and 2 only, with me in seat 1, so seat 0 is empty.
        me = 1;
        seats = "12";
        open("", "", "");
        // The table puts my seat first: P1 shows in slot 0 and P2 in slot 1.
        assertEquals("P1", text("txtUserName0"));
        assertEquals("P2", text("txtUserName1"));
        receive(1032, "{\"sc\":1,\"chips\":4321}"); // a chip recharge
        // %,d groups digits by the default locale, as the chips label does.
        assertEquals(String.format("%,d", 4321), text("txtUserChipsMain"));

        seats = "0123"; // rejoin while bidding, on my turn
        // Rejoins on my turn during bidding, so the bid panel must be shown at once.
        open("\"rejoin\":true,\"time\":{\"milliseconds\":5000,\"totalMilli\":5000},",
                "\"totalPass\":1,\"hukamTurn\":\"\",\"hukam\":\"\",\"hukamOpen\":false,\"finalCall\":{\"call\":16},"
                        + "\"cr\":0,\"deck\":[],\"turn\":\"s1\",\"nuthowcard\":[]", ",\"card\":" + HAND);
        assertEquals(View.VISIBLE, view("bidSelectionLayout").getVisibility());
    }

    // ------------------------------------------------------------------

    /** Opens the table for user "me" in seat me, robots in the other seats taken, as a JT reply with these extra fields. */
    private void open(String top, String data, String mySeat) throws Exception {
        // Tables always open for user id "me", matching the uid written for my seat.
        PreferenceManager.setUserID("me");
        // top is spliced in before data, for fields such as rejoin and time.
        StringBuilder json = new StringBuilder("{\"en\":\"JT\",\"sc\":1," + top + "\"data\":{\"_id\":\"R1\",\"totalDeck\":1,\"type\":1,\"tbv\":500,");
        for (int i = 0; i < 4; i++) {
            // '0' + i is the character code of digit i, so indexOf looks for that seat in seats;
            // with seats "12", i = 0 finds nothing and seat s0 is left out.
            if (seats.indexOf('0' + i) < 0) {
                continue;
            }
            // My seat gets uid "me" plus mySeat's extra fields, such as the hand; other seats get
            // uid "r" plus the seat number. Names are P plus the seat number.
            json.append("\"s").append(i).append("\":{\"uid\":\"").append(i == me ? "me" : "r" + i).append("\",\"un\":\"P").append(i)
                    .append("\",\"pp\":\"\",\"chips\":1000,\"coins\":0,\"call\":0,\"captured\":0").append(i == me ? mySeat : "").append("},");
        }
        // Each seat entry ends with a comma, so a field must always follow; without extra data it
        // is the table type tt "DJ".
        json.append(data.isEmpty() ? "\"tt\":\"DJ\"" : data).append("}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GameScreen.class).putExtra("data", json.toString());
        // setup runs the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(Activity_GameScreen.class, intent).setup();
        table = screen.get();
        phone.idle(300);
    }

    private void receive(int what, String json) throws Exception {
        // open must have run first, since the handler belongs to the open screen.
        Activity_GameScreen.handler.sendMessage(message(what, json));
        phone.idle(300);
    }

    private static void queue(int what, String json) throws Exception {
        // Waits in AppData's pending list until a table screen opens.
        AppData.getInstance().pendingMessages.add(message(what, json));
    }

    private static Message message(int what, String json) throws Exception {
        // The code goes in what and the parsed JSON in obj.
        Message message = Message.obtain();
        message.what = what;
        message.obj = new JSONObject(json);
        return message;
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private View view(String id) {
        // Resolves the id name at runtime; an unknown name gives 0 and then a null view.
        return table.findViewById(table.getResources().getIdentifier(id, "id", table.getPackageName()));
    }
}
