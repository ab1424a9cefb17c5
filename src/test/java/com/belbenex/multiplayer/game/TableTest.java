/*
 * Plays whole games against the shared test server through the phone helper, from the lobby's
 * play-now and table pickers through bids, hukam, tricks and the scoreboard to leaving and
 * rejoining. A before hook shortens the server's turn, robot and pause times through system
 * properties, and an after hook takes the player out of any room and clears those properties.
 * playUntil is the automatic player: it polls every 20 ms and answers whichever panel is shown.
 * Helpers read views by id name, with missing views read as empty, and read the table's JSON from
 * the game screen's intent.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.Activities.Activity_Login;
import com.belbenex.multiplayer.game.Activities.Activity_PlayNow;
import com.belbenex.multiplayer.game.Activities.Activity_Profile;
import com.belbenex.multiplayer.game.Activities.Activity_ScoreBoard;
import com.belbenex.multiplayer.game.Activities.Activity_Splash;
import com.belbenex.multiplayer.game.Activities.FriendsActivity;
import com.belbenex.multiplayer.game.Activities.PlayOnTable;
import com.belbenex.multiplayer.game.Activities.PrivateTable;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.function.BooleanSupplier;

/** The table jobs: play now against robots, bids, hukam and tricks, tables to pick, leave, rejoin. */
public class TableTest extends AppTest {

    @Before
    public void quickTables() {
        // A 5 s turn leaves the test time to act, while robots move after 50 ms.
        tableTimes(5000, 50, 100);
    }

    @After
    public void leaveAndUsualTables() {
        String id = PreferenceManager.getUserID();
        String room = room(id);
        if (!room.isEmpty()) { // the next test's player gets a table of their own
            Events.getInstance().roomLeave(room);
            // Waits up to 3 s for the server to empty the room; the result is not asserted.
            phone.waitFor(() -> room(id).isEmpty(), 3000);
        }
        System.clearProperty("standin.turnMs");
        System.clearProperty("standin.robotMs");
        System.clearProperty("standin.pauseMs");
    }

    /** The stand-in's times (ms): a player's turn, a robot's move, the unit of the pauses. */
    static void tableTimes(long turn, long robot, long pause) {
        // Concatenating with "" turns each number into the property's string value.
        System.setProperty("standin.turnMs", "" + turn);
        System.setProperty("standin.robotMs", "" + robot);
        System.setProperty("standin.pauseMs", "" + pause);
    }

    @Test
    public void playNowRunsGamesWithThreeRobots() {
        playNow();
        // "Invite" marks an empty seat, so all three other seats must show a player's name.
        assertTrue(phone.waitFor(() -> !text("txtUserName1").equals("Invite") && !text("txtUserName2").equals("Invite")
                && !text("txtUserName3").equals("Invite"), 5000));
        assertTrue(playUntil(() -> phone.top() instanceof Activity_ScoreBoard, 60_000));
        waitFor(Activity_GameScreen.class);
        // After the scoreboard the table comes back and deals again.
        assertTrue("the next game starts", playUntil(() -> shown("card0"), 10_000));
    }

    @Test
    public void humanBidsPicksHukamAndPlaysTricks() {
        playNow();
        assertTrue(phone.waitFor(() -> shown("bidSelectionLayout"), 20_000));
        // Tapping bid15 must put 28 on my bid label.
        phone.tap("bid15");
        assertEquals("28", text("txtBid0"));
        assertTrue("the winner picks the hukam", phone.waitFor(() -> shown("cards0"), 5000));
        // Picking a hukam card must close the selection panel at once.
        phone.tap("cards2");
        assertFalse(shown("hukumselectionLayout"));
        // After the hukam is chosen, the hand shows card views up to card6 and no card7.
        assertTrue(phone.waitFor(() -> shown("card6") && !shown("card7"), 5000));
        assertTrue("my turn", phone.waitFor(() -> shown("turnProgress0") && enabledCard() != null, 10_000));
        View card = enabledCard();
        // The first tap only lifts the card, raising its bottom margin.
        phone.tap(idOf(card));
        assertTrue("lifted", ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).bottomMargin > 0);
        // The hand holds 8 cards if card7 is shown and 7 otherwise.
        int hand = phone.find("card7").size() + 7;
        card.performClick(); // the reply comes at once, and the hukam may come back soon after
        // Once thrown, the card view at index hand - 1 disappears.
        assertTrue("thrown: it leaves the hand", phone.waitFor(() -> !shown("card" + (hand - 1)), 3000));
        assertTrue("tricks are collected", playUntil(() -> !text("odd").equals("0") || !text("even").equals("0"), 30_000));
        assertTrue("the hukam is revealed", playUntil(() -> shown("hukam_icon"), 30_000));
        assertTrue(playUntil(() -> phone.top() instanceof Activity_ScoreBoard, 60_000));
        // The scoreboard shows the same chips that the app stored for the user.
        assertEquals("" + PreferenceManager.getUserChips(), text("userChips0"));
        phone.tap("img_continue");
        waitFor(Activity_GameScreen.class);
    }

    @Test
    public void tableFromTheListAndPrivateTableAtItsBoot() throws Exception {
        loginAsGuest();
        phone.tap("imgSelectTable");
        waitFor(PlayOnTable.class);
        // Reads the boot shown on a listed table, with commas removed, to compare with the tbv of
        // the table that opens.
        String boot = ((TextView) phone.view("txtBootValue#3")).getText().toString().replace(",", "");
        phone.tap("mainLayout#2");
        assertEquals(boot, "" + tableData().getLong("tbv"));
        leave("exitLinear");
        phone.tap("imgPrivateTable");
        waitFor(PrivateTable.class);
        String shown = text("txtSeekChips");
        // Sliding to 16% must change the shown chips; the new value becomes the expected boot.
        phone.slide("seekPrivateTable", 0.16);
        assertNotEquals(shown, text("txtSeekChips"));
        boot = text("txtSeekChips").replace(",", "");
        phone.tap("btnCreateTable");
        assertEquals(boot, "" + tableData().getLong("tbv"));
        // A private table's JT reply has type "PJ".
        assertEquals("PJ", tableData().getString("tt"));
    }

    @Test
    public void leaveAsksAndTheLobbyShowsTheChips() throws Exception {
        playNow();
        assertTrue(playUntil(() -> phone.top() instanceof Activity_ScoreBoard, 60_000));
        waitFor(Activity_GameScreen.class);
        phone.back();
        assertEquals("Are you sure, you want to leave this table?", text("txtMessage"));
        // Declining the leave dialog keeps the player on the table.
        phone.tap("btnNegative");
        assertTrue(phone.top() instanceof Activity_GameScreen);
        leave("txtExitToLobby");
        String id = PreferenceManager.getUserID();
        long chips = server.call(() -> server.store.byId(id).chips);
        // After leaving, the lobby shows the chips the server now holds for the user, grouped with
        // commas.
        assertEquals(String.format("%,d", chips), text("txt_chips"));
    }

    @Test
    public void soundVibrateProfileAndFriendsFromTheTable() {
        playNow();
        phone.tap("imgBack");
        boolean sound = PreferenceManager.isSound(), vibrate = PreferenceManager.isVibrate();
        phone.tap("switchSound");
        phone.tap("switchVibrate");
        // Each switch tap flips its stored preference.
        assertEquals(!sound, PreferenceManager.isSound());
        assertEquals(!vibrate, PreferenceManager.isVibrate());
        phone.tap("imgCancelLobby");
        assertTrue(phone.waitFor(() -> !text("txtUserName1").equals("Invite"), 5000));
        phone.tap("imgProfilePic1");
        waitFor(Activity_Profile.class);
        phone.back();
        waitFor(Activity_GameScreen.class);
        phone.tap("buddiesFrame");
        waitFor(FriendsActivity.class);
    }

    @Test
    public void rejoinAfterRestartAndCancelFromLogin() throws Exception {
        // Slower robots and longer pauses, so the restart comes while tricks are still being
        // played.
        tableTimes(5000, 600, 400);
        playNow();
        assertTrue(playUntil(() -> shown("thrownCard1") || shown("thrownCard2"), 30_000));
        phone.restart(Activity_Splash.class);
        // the splash opens a lobby with the daily bonus over the one that offers the rejoin
        assertTrue(phone.waitFor(() -> text("txtTitle").equals("Rejoin") || back(), 10_000));
        phone.tap("btnPositive");
        waitFor(Activity_GameScreen.class);
        JSONObject data = tableData();
        int hand = data.getJSONObject("s0").getJSONArray("card").length();
        // The rejoined screen must match the server's data: as many card views as s0's hand holds,
        // and no more.
        assertTrue(data.toString(), hand > 0 && shown("card" + (hand - 1)) && !shown("card" + hand));
        // Thrown cards show exactly when the deck is not empty.
        assertEquals(data.getJSONArray("deck").length() > 0, shown("thrownCard1") || shown("thrownCard2") || shown("thrownCard3"));
        // charAt(1) takes the seat digit of a turn such as "s2", so turnProgress2 must be shown.
        assertTrue(data.getString("turn").isEmpty() || shown("turnProgress" + data.getString("turn").charAt(1)));

        PreferenceManager.setLoggedIn(false); // as after a logout: the login screen
        phone.restart(Activity_Splash.class);
        waitFor(Activity_Login.class);
        phone.tap("guest_login");
        waitFor(Activity_PlayNow.class);
        // Logging in again finds the open table and offers the rejoin; btnNegative declines it,
        // and the server must then drop the player from the room.
        assertTrue(phone.waitFor(() -> !phone.find("btnNegative").isEmpty(), 5000));
        phone.tap("btnNegative");
        String id = PreferenceManager.getUserID();
        assertTrue(phone.waitFor(() -> room(id).isEmpty(), 3000));
    }

    @Test
    public void twoMissedTurnsRemoveThePlayer() {
        // 600 ms turns, so two missed turns pass well within the 3 s wait.
        tableTimes(600, 50, 100);
        playNow();
        // The test does nothing at the table, so the player is sent back to the lobby.
        waitFor(Activity_PlayNow.class);
        assertTrue(phone.waitFor(() -> text("txtMessage").contains("didn't take turn 2 times"), 3000));
    }

    // ------------------------------------------------------------------ the human's part

    /** Back in a lobby that has a dialog or another lobby under it; false, to go on waiting. */
    private boolean back() {
        // Pops a dialog or a second lobby off the top so the rejoin dialog under it can surface;
        // returning false keeps the caller's wait polling.
        if (phone.top() instanceof Activity_PlayNow && (!phone.dialogs().isEmpty() || phone.stack.size() > 1)) {
            phone.back();
        }
        return false;
    }

    protected Activity_GameScreen playNow() {
        loginAsGuest();
        phone.tap("imgPlaynow");
        return waitFor(Activity_GameScreen.class);
    }

    /**
     * Plays as a plain human until done holds: passes when it may (else the lowest bid), picks the
     * first hukam card, plays the first card it may.
     */
    protected boolean playUntil(BooleanSupplier done, long ms) {
        // Deadline by the wall clock; each round idles the app 20 ms before checking done.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            phone.idle(20);
            if (done.getAsBoolean()) {
                return true;
            }
            View card = enabledCard();
            // Checks run in this order and each round acts on one thing at most: bid panel, hukam
            // panel, a playable card, then the scoreboard's continue.
            if (shown("bidSelectionLayout")) {
                // Pass has a listener only once someone has bid; until then the lowest enabled bid
                // is made.
                phone.view(phone.view("pass").hasOnClickListeners() ? "pass" : firstEnabledBid()).performClick();
            } else if (shown("hukumselectionLayout")) {
                phone.view("cards0").performClick();
            } else if (card != null) {
                card.performClick(); // lift, then throw
                card.performClick();
            } else if (phone.top() instanceof Activity_ScoreBoard && !phone.find("img_continue").isEmpty()) {
                phone.tap("img_continue");
            }
        }
        return false;
    }

    private String firstEnabledBid() {
        // Bid buttons run from 1 to 15; if none is enabled the test fails.
        for (int i = 1; i <= 15; i++) {
            if (phone.view("bid" + i).isEnabled()) {
                return "bid" + i;
            }
        }
        throw new AssertionError("no bid open");
    }

    protected View enabledCard() {
        // Returns the first of card0 to card7 that is both shown and enabled, or null.
        for (int i = 0; i < 8; i++) {
            if (shown("card" + i) && phone.view("card" + i).isEnabled()) {
                return phone.view("card" + i);
            }
        }
        return null;
    }

    static String idOf(View view) {
        return standin.host.Phone.idName(view);
    }

    protected boolean shown(String id) {
        return !phone.find(id).isEmpty();
    }

    protected String text(String id) {
        // Empty when the view is absent, so polling conditions don't throw before a screen
        // appears.
        return phone.find(id).isEmpty() ? "" : ((TextView) phone.view(id)).getText().toString();
    }

    /** The table's data as the JT reply handed it to the open table screen. */
    protected JSONObject tableData() throws Exception {
        // Waits for the game screen first, so the data is that of the table now open.
        return new JSONObject(waitFor(Activity_GameScreen.class).getIntent().getStringExtra("data")).getJSONObject("data");
    }

    /** Leaves the table through the exit panel (exitLinear or txtExitToLobby) and its Leave. */
    protected void leave(String exit) {
        phone.tap("imgBack");
        phone.tap(exit);
        phone.tap("btnPositive");
        waitFor(Activity_PlayNow.class);
    }

    String room(String userId) {
        try {
            // An empty room name means the user is in no room, as the after hook checks.
            return server.call(() -> server.tables.roomOf(server.store.byId(userId)));
        } catch (Exception e) {
            // Rethrows as AssertionError, an unchecked error, so the method can be called inside
            // lambdas.
            throw new AssertionError(e);
        }
    }
}
