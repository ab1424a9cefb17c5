/*
 * Drives the app's start through the phone helper and the shared test server. Tests launch or
 * restart the splash, wait for the login or lobby activity, and compare labels with the user
 * record read from the server's store. Several tests set system properties such as signin.gender
 * or standin.maintenance before launching and clear them in finally blocks, so later tests see the
 * default values. Tests that need a server with their own behaviour start a separate GameServer on
 * a free local port, point game.server.url at it and stop it afterwards.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.belbenex.multiplayer.game.Activities.Activity_Login;
import com.belbenex.multiplayer.game.Activities.Activity_PlayNow;
import com.belbenex.multiplayer.game.Activities.Activity_Splash;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Connections;
import standin.server.GameServer;
import standin.server.User;

/** The start: first start, login, stored login with the daily bonus, logout, maintenance. */
public class StartTest extends AppTest {

    /**
     * Reads a label's text through LobbyTest's static helper for the current phone.
     */
    private String text(String id) {
        return LobbyTest.text(phone, id);
    }

    /**
     * True when the phone finds at least one view with this id name; used both for direct checks
     * and as a polling condition.
     */
    private boolean shows(String id) {
        return !phone.find(id).isEmpty();
    }

    private long chips() {
        // Drops the thousands separators before parsing, so a label of "120,000" gives 120000; any
        // other text in the label makes the parse throw.
        return Long.parseLong(text("txt_chips").replace(",", ""));
    }

    private User user(String id) throws Exception {
        // The lookup runs through server.call and returns the store's User record for this id.
        return server.call(() -> server.store.byId(id));
    }

    @Test
    public void firstStartOpensTheLoginScreen() {
        phone.launch(Activity_Splash.class);
        waitFor(Activity_Login.class);
        assertTrue(shows("guest_login") && shows("fb_login"));
    }

    @Test
    public void noNetworkAtStartWaitsForReconnect() {
        // With the network off, the splash shows the disconnected dialog instead of moving on.
        phone.network(false);
        phone.launch(Activity_Splash.class);
        assertEquals("Internet Disconnected", text("txtTitle"));
        // A reconnect tap while still offline must leave the splash on top with the button shown
        // again.
        phone.tap("btnReconnect");
        phone.settle();
        assertTrue(phone.top() instanceof Activity_Splash && shows("btnReconnect"));
        phone.network(true);
        phone.tap("btnReconnect");
        waitFor(Activity_Login.class);
    }

    @Test
    public void guestLoginShowsNameChipsAndDiamonds() throws Exception {
        loginAsGuest();
        User u = user(PreferenceManager.getUserID());
        // A guest login is stored on the server with login type "guest"; the lobby's name, chips
        // and diamond labels must match that record.
        assertEquals("guest", u.ult);
        assertEquals(u.un, text("txt_userName"));
        assertEquals(u.chips, chips());
        assertEquals(String.valueOf(u.coins), text("txt_diamond"));
        assertEquals("the phone's serial, as the permission is granted", Build.getSerial(), PreferenceManager.getSerialNumber());
    }

    @Test
    public void refusedLoginStaysOnTheLoginScreen() throws Exception {
        // Port 0 lets the system pick a free local port, so this server does not clash with the
        // shared one.
        GameServer refusing = GameServer.start("127.0.0.1", 0);
        try {
            // Answers each GSP request with sc 0 and a message, a refused login.
            refusing.on("GSP", (c, d) -> refusing.send(c, new JSONObject().put("en", "GSP").put("sc", 0).put("Message", "No")));
            // Set before the splash starts, so the app's connection goes to this server.
            System.setProperty("game.server.url", refusing.chooseUrl());
            phone.launch(Activity_Splash.class);
            waitFor(Activity_Login.class);
            phone.tap("guest_login");
            // Idles 1.5 s so the refused reply has time to arrive; the login screen must still be
            // on top afterwards.
            phone.idle(1500);
            assertTrue(phone.top() instanceof Activity_Login);
        } finally {
            // Stops the server even when an assertion fails.
            refusing.stop();
        }
    }

    @Test
    public void facebookLoginShowsTheSignInAccount() throws Exception {
        // With this property the signed-in profile is female, which PreferenceManager later
        // reports as gender 2.
        System.setProperty("signin.gender", "female");
        try {
            phone.launch(Activity_Splash.class);
            waitFor(Activity_Login.class);
            phone.view("fb_login").performClick();
            // the sign-in session ends before the profile is read, so the profile request fails
            new Handler(Looper.getMainLooper()).post(() -> LoginManager.getInstance().logOut());
            phone.settle();
            // After the failed profile request the app stays on the login screen; the second tap
            // below completes the sign-in.
            assertTrue(phone.top() instanceof Activity_Login);
            phone.tap("fb_login");
            waitFor(Activity_PlayNow.class);
            assertEquals("Sam Player", text("txt_userName"));
            assertEquals(2, PreferenceManager.getGender());
            // The sign-in user is found by its third-party id, and its login type must be "fb".
            User u = server.call(() -> server.store.byThirdParty("100000000000001"));
            assertEquals("fb", u.ult);
            // A signed-in user is no longer offered the fb_connect button.
            assertFalse(shows("fb_connect"));
        } finally {
            System.clearProperty("signin.gender");
        }
    }

    /** Restarts with the stored login; collects the bonus through button; the chips label grows by the amount shown. */
    private void collectDailyBonus(String button) throws Exception {
        // Restarting from the splash uses the stored login, which is where the daily bonus is
        // offered.
        phone.restart(Activity_Splash.class);
        assertTrue(phone.waitFor(() -> shows(button), 10_000));
        // Keeps only the digits of the shown prize, so a label such as "5,000 Chips" yields 5000.
        long amount = Long.parseLong(text("txt_pricevalue").replaceAll("[^0-9]", ""));
        // Read before the tap, so the final comparison counts only this bonus.
        long before = chips();
        phone.tap(button);
        assertTrue(phone.waitFor(() -> !shows("txtWaiting"), 5_000));
        // Sharing leaves the app with an ACTION_SEND intent, the last one recorded in
        // phone.outside, and back returns to the lobby; the collect button instead opens a dialog
        // that btnPositive closes.
        if (button.equals("btn_share")) {
            assertEquals(Intent.ACTION_SEND, phone.outside.get(phone.outside.size() - 1).intent.getAction());
            phone.back();
        } else {
            phone.tap("btnPositive");
        }
        phone.settle();
        assertEquals(before + amount, chips());
    }

    @Test
    public void storedGuestLoginCollectsTheDailyBonusOnceADay() throws Exception {
        loginAsGuest();
        collectDailyBonus("btn_collect");
        // A second restart on the same day must not offer the bonus again.
        phone.restart(Activity_Splash.class);
        waitFor(Activity_PlayNow.class);
        phone.settle();
        assertFalse(shows("btn_collect"));
        // Only the lobby is left on the stack, so no bonus dialog or extra screen opened.
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void storedSignInSharesTheDailyBonus() throws Exception {
        phone.launch(Activity_Splash.class);
        waitFor(Activity_Login.class);
        phone.tap("fb_login");
        waitFor(Activity_PlayNow.class);
        collectDailyBonus("btn_share");
        assertEquals("Sam Player", text("txt_userName"));
    }

    @Test
    public void settingsConnectsAGuestToSignInThenLogsOut() throws Exception {
        // Fixes the sign-in id so the server record can be checked against it below.
        System.setProperty("signin.id", "100000000000077");
        System.setProperty("signin.gender", "female");
        try {
            loginAsGuest();
            String id = PreferenceManager.getUserID();
            phone.tap("imgSetting");
            // For a guest, this button connects the sign-in account: the same user id is turned
            // into an fb user with this third-party id.
            phone.tap("btnLoginLogout");
            assertTrue(phone.waitFor(() -> text("txt_userName").equals("Sam Player"), 10_000));
            User u = user(id);
            assertEquals("fb", u.ult);
            assertEquals("100000000000077", u.tId);
            assertEquals(2, PreferenceManager.getGender());
            // For a signed-in user, the same button logs out and the login screen opens.
            phone.tap("imgSetting");
            phone.tap("btnLoginLogout");
            waitFor(Activity_Login.class);
        } finally {
            System.clearProperty("signin.id");
            System.clearProperty("signin.gender");
        }
    }

    @Test
    public void maintenanceCountsDownThenItsReconnectRestartsTheApp() throws Exception {
        System.setProperty("standin.maintenance", "1,1");
        // A separate server on a free port, so the maintenance property affects only this test's
        // connection.
        GameServer own = GameServer.start("127.0.0.1", 0);
        try {
            System.setProperty("game.server.url", own.chooseUrl());
            loginAsGuest();
            // The warning text appears first, then the maintenance dialog, whose reconnect button
            // stays disabled until its countdown ends.
            assertTrue(phone.waitFor(() -> shows("txtMaintenance"), 5_000));
            assertTrue(text("txtMaintenance").startsWith("Server will go in maintenance mode"));
            assertTrue(phone.waitFor(() -> shows("btnReconnect"), 5_000));
            assertEquals("MAINTENANCE MODE", text("txtTitle"));
            assertFalse(phone.view("btnReconnect").isEnabled());
            assertTrue(phone.waitFor(() -> phone.view("btnReconnect").isEnabled(), 5_000));
            // Clears the log so the check below sees only what the reconnect tap opened.
            phone.log.clear();
            phone.tap("btnReconnect");
            waitFor(Activity_PlayNow.class);
            // The reconnect restarts the app through the splash, which then reaches the lobby
            // again.
            assertTrue(phone.log.contains("opened Activity_Splash"));
        } finally {
            System.clearProperty("standin.maintenance");
            own.stop();
        }
    }

    @Test
    public void aRequestWhileTheSocketReconnectsLeavesOneConnection() throws Exception {
        GameServer own = GameServer.start("127.0.0.1", 0);
        try {
            System.setProperty("game.server.url", own.chooseUrl());
            loginAsGuest();
            // Closing every server-side connection makes the app's socket see a dropped transport.
            Connections.dropAll(own);
            assertTrue(phone.waitFor(() -> !Connection.getInstance().isSocketConnected(), 5_000));
            phone.tap("imgLeaderBoard"); // sent before the socket's first try to reconnect
            phone.idle(8_000); // the dropped socket tries again within 5 s
            // After the retries the server must hold exactly one client, so the request did not
            // open a second socket next to the reconnect.
            assertEquals(1, (int) own.call(() -> own.clients().size()));
        } finally {
            own.stop();
        }
    }
}
