/*
 * Plays the mini games through the phone helper and checks chip balances against the test server.
 * open logs in as a guest, sets the user's coins field on the server, opens the mini-games screen
 * and taps one game. The High-Low and Andar Bahar tests then play rounds until both a win and a
 * loss have been seen, or the round limit is reached, comparing chips() before and after each
 * round with the amount the screen offered. Other tests cover the store offer when there are no
 * diamonds and the invite list behind an empty table seat.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.Activities.AnderBaharActivity;
import com.belbenex.multiplayer.game.Activities.CoinsStore;
import com.belbenex.multiplayer.game.Activities.HighLowActivity;
import com.belbenex.multiplayer.game.Activities.InviteFriends;
import com.belbenex.multiplayer.game.Activities.MiniGames;
import com.belbenex.multiplayer.game.Activities.ScratchCardActivity;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import org.junit.Test;

import standin.server.User;

/** Lobby → Mini games → High-Low, Andar Bahar, scratch card; the diamonds store without diamonds; a table's empty seat. */
public class MiniGamesTest extends AppTest {

    /**
     * Looks up the logged-in user on the server's thread, by the id saved at login.
     */
    private User me() throws Exception {
        String id = PreferenceManager.getUserID();
        return server.call(() -> server.store.byId(id));
    }

    /**
     * Reads the chip count on the server's thread and wraps checked exceptions, so it can be
     * called inside waitFor lambdas.
     */
    private long chips() {
        try {
            User u = me();
            return server.call(() -> u.chips);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(String id) {
        return LobbyTest.text(phone, id);
    }

    /**
     * Turns shown amounts such as "1,250" into 1250.
     */
    private static long amount(String shown) {
        return Long.parseLong(shown.replace(",", ""));
    }

    private static String formatted(long amount) {
        return AppData.getInstance().getFormattedChips(amount);
    }

    /**
     * True when at least one view with this id is on screen.
     */
    private boolean shown(String id) {
        return !phone.find(id).isEmpty();
    }

    private boolean popupShown() {
        return shown("btnPositive");
    }

    /** Lobby → Mini games with diamonds for many rounds, then the chosen game. */
    private void open(String game, long diamonds) throws Exception {
        loginAsGuest();
        User u = me();
        // The coins field holds the diamonds: 40 is used for the 30-round games, 5 for one scratch
        // card and 0 for the store offer.
        server.call(() -> u.coins = diamonds);
        phone.tap("minigame_layout");
        waitFor(MiniGames.class);
        phone.tap(game);
    }

    @Test
    public void highLowWinAddsChipsAndGoesOnLossOffersPlayAgain() throws Exception {
        open("highLowLayout", 40);
        waitFor(HighLowActivity.class);
        boolean won = false, lost = false;
        // Stops early once both a win and a loss have been seen; after 30 rounds without both, the
        // final assertion fails.
        for (int i = 0; i < 30 && !(won && lost); i++) {
            // toWin is the amount the screen offers for a correct guess; a win must add exactly
            // that.
            long before = chips(), toWin = amount(text("txtWonChips"));
            phone.idle(1000); // the screen takes one tap a second
            phone.tap("imgHigh");
            // A round ends when the High button is enabled again (a win) or Play Again shows (a
            // loss).
            assertTrue(phone.waitFor(() -> phone.view("imgHigh").isEnabled() || shown("btnPlayAgain"), 10_000));
            if (shown("btnPlayAgain")) {
                lost = true;
                // A loss leaves the chips unchanged.
                assertEquals(before, chips());
                phone.idle(1000);
                phone.tap("btnPlayAgain");
                assertTrue(phone.waitFor(() -> phone.view("imgHigh").isEnabled(), 10_000));
                assertFalse(shown("btnPlayAgain"));
            } else {
                won = true;
                assertEquals(before + toWin, chips());
                assertEquals(formatted(chips()), text("txtYourChipsValue"));
            }
        }
        assertTrue("a win and a loss", won && lost);
    }

    @Test
    public void andarBaharPopupTellsTheServersResultAndAWinAddsTheChips() throws Exception {
        open("anderBaharLayout", 40);
        waitFor(AnderBaharActivity.class);
        boolean won = false, lost = false;
        for (int i = 0; i < 30 && !(won && lost); i++) {
            long before = chips(), bc = amount(text("txtWinChipsValue"));
            Activity round = phone.top();
            // Alternates the two sides so that both bets are played.
            phone.tap(i % 2 == 0 ? "btnAnder" : "btnBahar");
            // A different activity must be on top and the result popup shown before the balance is
            // read.
            assertTrue(phone.waitFor(() -> phone.top() != round && popupShown(), 10_000));
            // The outcome is taken from the server balance, and the popup text must then match it.
            boolean win = chips() == before + bc;
            assertTrue("chips change only by a win", win || chips() == before);
            assertEquals(win ? "Congratulations, " + formatted(bc) + " chips added to your account."
                    : "Oops!! Your hard luck. Better luck for next game.", text("txtMessage"));
            phone.tap("btnPositive");
            // After the popup closes, the shown balance must catch up with the server's.
            assertTrue(phone.waitFor(() -> text("txtUserChips").equals(formatted(chips())), 5_000));
            won |= win;
            lost |= !win;
        }
        assertTrue("a win and a loss", won && lost);
    }

    @Test
    public void scratchingOneCardShowsAllFiveAndAddsItsAmount() throws Exception {
        open("scratchCardLayout", 5);
        waitFor(ScratchCardActivity.class);
        phone.tap("playForLinear");
        // The cards become scratchable only after paying, which enables card 2.
        assertTrue(phone.waitFor(() -> phone.view("scratchImage2").isEnabled(), 10_000));
        long before = chips();
        // A card with no txtChips2 view on screen is a blank, worth 0.
        long amount = shown("txtChips2") ? amount(text("txtChips2")) : 0;

        phone.rub("scratchImage2");
        assertTrue(phone.waitFor(this::popupShown, 5_000));
        // Scratching one card must disable all five cards, 0 to 4.
        for (int i = 0; i < 5; i++) {
            assertFalse(phone.view("scratchImage" + i).isEnabled());
        }
        assertEquals(amount == 0 ? "Oops!! Hard luck this time. Wish you better luck for next game."
                : "Congratulations, " + formatted(amount) + " chips added to your account.", text("txtMessage"));
        // The server's chips grow by the card's amount, or stay the same for a blank.
        assertEquals(before + amount, chips());
    }

    @Test
    public void withoutDiamondsBuyCoinsOpensTheDiamondsStore() throws Exception {
        open("highLowLayout", 0);
        assertTrue(phone.waitFor(this::popupShown, 10_000));
        assertEquals("Buy Coins", text("btnPositive"));
        phone.tap("btnPositive");
        waitFor(CoinsStore.class);
    }

    @Test
    public void anEmptySeatOpensTheInviteListForThatRoom() throws Exception {
        loginAsGuest();
        // Saves the old value so the finally block can restore or clear it and later tests see the
        // usual setting.
        String pause = System.getProperty("standin.pauseMs");
        System.setProperty("standin.pauseMs", "60000"); // robots take the empty seats only after two of these
        try {
            phone.tap("imgPlaynow");
            waitFor(Activity_GameScreen.class);
        } finally {
            if (pause == null) System.clearProperty("standin.pauseMs");
            else System.setProperty("standin.pauseMs", pause);
        }
        // The empty seat 2 shows Invite instead of a player name.
        assertEquals("Invite", text("txtUserName2"));
        phone.tap("imgProfilePic2");
        InviteFriends invite = waitFor(InviteFriends.class);
        User u = me();
        // The invite screen must receive the room that the server placed this user in.
        assertEquals(server.call(() -> server.tables.roomOf(u)), invite.getIntent().getStringExtra("roomId"));
        // A second later the same invite screen must still be on top.
        phone.idle(1000);
        assertSame(invite, phone.top());
    }
}
