/*
 * Runs end-to-end tests of the friend features. The app under Robolectric is driven through the
 * phone's screens, while Player objects act as other users over their own encrypted socket.io
 * connections. Server state is read and changed through server.call. Each test logs in as a guest
 * and builds a situation of friends, requests, tables, chips or messages, either directly on the
 * server or through Player messages. It then taps through the screens and checks both what they
 * show and what the server stored.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.Activities.Activity_Profile;
import com.belbenex.multiplayer.game.Activities.ChipsStore;
import com.belbenex.multiplayer.game.Activities.FriendsActivity;
import com.belbenex.multiplayer.game.Activities.InviteFriends;
import com.belbenex.multiplayer.game.Activities.MiniGames;
import com.belbenex.multiplayer.game.Activities.NotificationsActivity;
import com.belbenex.multiplayer.game.Activities.PrivateTable;
import com.belbenex.multiplayer.game.Utils.CryptLib;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import standin.server.User;

/** Two players: A is the app on the phone, B (and others) speak the app's protocol over their own socket. */
public class FriendsTest extends AppTest {
    /**
     * Static, so names and device ids stay distinct over the whole run: the first Player made is
     * Name1, the next Name2, whatever the names.
     */
    private static int count;
    /**
     * Every Player adds itself here, so closeSockets also closes players held only in local
     * variables.
     */
    private final List<Player> players = new ArrayList<>();
    private Player b;

    /** A second player: a user of the server with a socket.io client that speaks the app's protocol. */
    class Player {
        final User user;
        final Socket socket;
        /**
         * Filled on the socket's event thread and drained by next() on the test thread; the
         * blocking queue lets next() wait with a timeout.
         */
        final BlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
        final CryptLib crypt = new CryptLib();

        Player(String name, boolean online) throws Exception {
            // The user is created on the server before the socket connects, and the counter keeps
            // name and device id unique.
            user = server.call(() -> server.store.newUser(name + (++count), "device-" + name + count, null));
            players.add(this);
            IO.Options options = new IO.Options();
            // Restricts the client to the websocket transport.
            options.transports = new String[] {"websocket"};
            socket = IO.socket(server.baseUrl(), options);
            // Every reply arrives under "res" as an encrypted string and is decrypted with the
            // same key pair send() uses. A reply that does not decrypt or parse is printed and
            // dropped, so next() keeps waiting.
            socket.on("res", args -> {
                try {
                    got.add(new JSONObject(crypt.decryptSimple(args[0].toString(), "YOUR_SECRET_KEY", "YOUR_IV_KEY")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // An offline player has a server user but no connection. An online one sends NC and
            // waits for its reply before the constructor returns, so later messages come from a
            // connected user.
            if (online) {
                socket.connect();
                ask("NC", new JSONObject());
            }
        }

        void send(String en, JSONObject data) throws Exception {
            // Every request carries the sender's id inside data; the wire form {"en": event,
            // "data": {...}} is encrypted and emitted as "req".
            data.put("user_id", user.id);
            String json = new JSONObject().put("en", en).put("data", data).toString();
            socket.emit("req", crypt.encryptSimple(json, "YOUR_SECRET_KEY", "YOUR_IV_KEY"));
        }

        /** The next message under en that this player receives (10 s at most). */
        JSONObject next(String en) throws Exception {
            long end = System.currentTimeMillis() + 10_000;
            // The remaining time shrinks on each round, and messages under other names are
            // dropped, not requeued; waiting for LFR, for example, discards an earlier unread JT
            // reply.
            for (JSONObject m; (m = got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (m.optString("en").equals(en)) return m;
            }
            throw new AssertionError(user.un + " got no " + en);
        }

        /**
         * The answer is the first message under the same name, so this fits only events the server
         * answers under their own name.
         */
        JSONObject ask(String en, JSONObject data) throws Exception {
            send(en, data);
            return next(en);
        }
    }

    @After
    public void closeSockets() {
        // Also cleared here, so a test that fails between setting and clearing pauseMs does not
        // slow the tests after it.
        System.clearProperty("standin.pauseMs");
        for (Player p : players) p.socket.close();
    }

    /**
     * The logged-in user's id as the app stored it, used to find the same user on the server.
     */
    private String me() {
        return PreferenceManager.getUserID();
    }

    private User meOnServer() throws Exception {
        return server.call(() -> server.store.byId(me()));
    }

    private void befriend(Player... others) throws Exception {
        User a = meOnServer();
        for (Player o : others) {
            // Written on both users directly, without request messages; because of &&, the other
            // user's side is added only when A's add is new.
            server.call(() -> a.friends.add(o.user.id) && o.user.friends.add(a.id));
        }
    }

    /** Waits (10 s at most) until this holds on the server. */
    private boolean onServer(java.util.concurrent.Callable<Boolean> check) {
        // Polls through the phone's wait, so the app keeps running while the server is checked; an
        // exception in the check ends the wait with IllegalStateException.
        return phone.waitFor(() -> {
            try {
                return server.call(check);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10_000);
    }

    private String text(String id) {
        return LobbyTest.text(phone, id);
    }

    /** The index of the row or seat whose id shows this text, -1 when none. */
    private int indexOf(String id, String shown) {
        // The index is the position in phone.find's list, which tests pass as the "#i" suffix to
        // tap or view for the same row.
        for (int i = 0; i < phone.find(id).size(); i++) {
            if (((TextView) phone.find(id).get(i)).getText().toString().equals(shown)) return i;
        }
        return -1;
    }

    private boolean shows(String id, String shown) {
        return phone.waitFor(() -> indexOf(id, shown) >= 0, 10_000);
    }

    /** The seat (as the table shows it) where this name sits, -1 when none. */
    private int seatOf(String name) {
        // The table screen has seats txtUserName0 to txtUserName3; a seat whose view is absent is
        // skipped before its text is read.
        for (int i = 0; i < 4; i++) {
            if (!phone.find("txtUserName" + i).isEmpty() && text("txtUserName" + i).equals(name)) return i;
        }
        return -1;
    }

    /**
     * Creating a private table from the lobby puts A in a room that roomOf can then find.
     */
    private void sitAtANewTable() {
        phone.tap("imgPrivateTable");
        waitFor(PrivateTable.class);
        phone.tap("btnCreateTable");
        waitFor(Activity_GameScreen.class);
    }

    private String roomOf(User u) throws Exception {
        return server.call(() -> server.tables.roomOf(u));
    }

    /**
     * B joins A's table, A sends a friend request from B's profile, B accepts it, and both then
     * list each other as online friends.
     */
    @Test
    public void friendRequestFromTheTableAcceptedMakesBothBuddies() throws Exception {
        loginAsGuest();
        b = new Player("Bea", true);
        sitAtANewTable();
        // B joins A's table by its id, so A can open B's profile from the seat.
        b.ask("JT", new JSONObject().put("tt", "TJ").put("tbl_id", roomOf(meOnServer())));
        assertTrue(phone.waitFor(() -> seatOf(b.user.un) >= 0, 10_000));

        phone.tap("imgProfilePic" + seatOf(b.user.un));
        waitFor(Activity_Profile.class);
        phone.tap("btnAddFriend");
        assertEquals("Request sent", text("btnAddFriend"));
        // The first entry in B's LFR reply must be A's request.
        JSONArray requests = b.ask("LFR", new JSONObject()).getJSONArray("data");
        assertEquals(me(), requests.getJSONObject(0).getString("_id"));

        // B answers A's request with IA 1, after which the test expects both users to be friends.
        b.send("AFR", new JSONObject().put("other_id", me()).put("IA", 1));
        phone.back();
        phone.tap("buddiesFrame");
        waitFor(FriendsActivity.class);
        assertTrue(shows("txtUserName", b.user.un));
        // The dot is visible because B's socket is connected.
        assertEquals(View.VISIBLE, phone.find("imgOnlineDot").get(0).getVisibility());
        // From B's side A is listed with a non-empty socketId.
        JSONObject aForB = b.ask("FL", new JSONObject().put("flt", 2)).getJSONArray("data").getJSONObject(0);
        assertEquals(me(), aForB.getString("_id"));
        assertTrue(aForB.getString("socketId").length() > 0);
    }

    /**
     * Walks every tab of the friends screen through accept, block and unblock, checking each
     * empty-list text.
     */
    @Test
    public void friendsScreenTabsFiltersAndTheirEmptyTexts() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Cai", true);
        b.send("SFR", new JSONObject().put("other_id", me()));
        // The request is awaited on the server before the screen opens, so the Requests tab has
        // data when it loads.
        assertTrue(onServer(() -> a.requests.contains(b.user.id)));
        phone.tap("imgFriends");
        waitFor(FriendsActivity.class);
        assertTrue(shows("txtNoData", "No data available."));
        phone.tap("txtOnline");
        assertEquals("None of your friends is online.", text("txtNoData"));
        phone.tap("txtBlocked");
        assertEquals("Good to see that you don't need to block anyone.", text("txtNoData"));

        phone.tap("txtRequests");
        assertTrue(shows("txtUserName", b.user.un));
        // Accepting empties the Requests tab at once and makes B a friend on the server.
        phone.tap("btnAccept");
        assertEquals("You don't have any friend request.", text("txtNoData"));
        phone.tap("txtBuddies");
        phone.tap("txtOnline");
        assertTrue(shows("txtUserName", b.user.un));
        assertTrue(server.call(() -> b.user.friends.contains(me())));

        // Blocking moves B out of Online and All and into Blocked, where the button reads Unblock.
        phone.tap("btnBlock");
        assertEquals("None of your friends is online.", text("txtNoData"));
        phone.tap("txtAll");
        assertEquals("No data available.", text("txtNoData"));
        phone.tap("txtBlocked");
        assertEquals("Unblock", text("btnBlock"));
        assertTrue(server.call(() -> a.blocked.contains(b.user.id)));
        // Unblocking brings B back under Online exactly once and empties the server's blocked
        // list.
        phone.tap("btnBlock");
        assertEquals("Good to see that you don't need to block anyone.", text("txtNoData"));
        phone.tap("txtOnline");
        assertTrue(shows("txtUserName", b.user.un));
        assertEquals(1, phone.find("txtUserName").size());
        assertTrue(server.call(() -> a.blocked.isEmpty()));
    }

    /**
     * Holds the friend list answer back while the user switches tabs and accepts a request, then
     * checks that the late answer keeps both.
     */
    @Test
    public void tapsBeforeTheFriendListComesKeepTheirFilterAndAcceptTheRequest() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Max", true);
        Player c = new Player("Ned", false);
        // C is an offline friend; staying hidden at the end shows that the Online filter chosen
        // before the data came is still applied.
        befriend(c);
        b.send("SFR", new JSONObject().put("other_id", me()));
        assertTrue(onServer(() -> a.requests.contains(b.user.id)));
        // the friend list is answered only once let go, after the requests
        java.util.concurrent.CountDownLatch letGo = new java.util.concurrent.CountDownLatch(1);
        // The array lets the wrapper reach the handler server.on returns, the FL handler it
        // replaces; the wrapper waits on the latch, then delegates to it.
        standin.server.Handler[] list = new standin.server.Handler[1];
        list[0] = server.call(() -> server.on("FL", (client, d) -> {
            letGo.await(10, TimeUnit.SECONDS);
            list[0].handle(client, d);
        }));
        try {
            phone.tap("imgFriends");
            waitFor(FriendsActivity.class);
            // The taps below happen only once no dialog is open, while the FL answer is still
            // held.
            assertTrue(phone.waitFor(() -> phone.dialogs().isEmpty(), 10_000));
            phone.tap("txtOnline");
            phone.tap("txtRequests");
            assertTrue(shows("txtUserName", b.user.un));
            phone.tap("btnAccept");
            // The list is released only after the accept, so its late answer must not bring the
            // request back or change the filter.
            letGo.countDown();
            assertTrue(onServer(() -> a.friends.contains(b.user.id)));
            // Gives the late answer time to be applied before the empty-requests text is checked.
            phone.idle(1000);
            assertEquals("You don't have any friend request.", text("txtNoData"));
            phone.tap("txtBuddies");
            assertTrue(shows("txtUserName", b.user.un));
            assertEquals(-1, indexOf("txtUserName", c.user.un));
        } finally {
            // Counted down again, so a failing assertion does not leave the server waiting the
            // full 10 s; the replaced FL handler is then restored for later tests.
            letGo.countDown();
            server.call(() -> server.on("FL", list[0]));
        }
    }

    /**
     * Joining a friend's table with too few chips offers the store, and with enough chips enters
     * the friend's room.
     */
    @Test
    public void joinAFriendsTableOrBuyChipsWhenShort() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Dev", true);
        befriend(b);
        // B sits at a table with tblvalue 1000, and A is then given 600 chips, below that value.
        b.ask("JT", new JSONObject().put("tt", "PJ").put("tblvalue", 1000));
        server.call(() -> a.chips = 600);
        phone.tap("imgFriends");
        waitFor(FriendsActivity.class);
        assertTrue(shows("txtUserName", b.user.un));

        phone.tap("btnJoin");
        // Short of chips, Join shows this message, and its positive button opens the store.
        assertTrue(shows("txtMessage", "You need at least 1000 chips to join this table."));
        phone.tap("btnPositive");
        waitFor(ChipsStore.class);
        phone.back();
        // With 5000 chips the same Join enters B's room.
        server.call(() -> a.chips = 5000);
        phone.tap("btnJoin");
        waitFor(Activity_GameScreen.class);
        assertEquals(roomOf(b.user), roomOf(a));
    }

    /**
     * Invites from an empty seat reach an online friend by socket and the offline friends by push.
     */
    @Test
    public void invitesFromAnEmptySeatGoToOnlineFriendsAndByPushToOfflineOnes() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Eli", true);
        Player c = new Player("Fay", false), d = new Player("Gus", false);
        befriend(b, c, d);
        // Set before the table is created and cleared once the Invite seat has been tapped, so a
        // seat still shows "Invite".
        System.setProperty("standin.pauseMs", "4000"); // robots take the empty seats later
        sitAtANewTable();
        // seatOf finds the empty seat by its shown name, "Invite".
        phone.tap("imgProfilePic" + seatOf("Invite"));
        System.clearProperty("standin.pauseMs");
        waitFor(InviteFriends.class);
        assertTrue(shows("txtUserName", b.user.un));

        // a double tap: the second comes before the list is laid out again, and does nothing
        View invite1 = phone.view("btnInvite#" + indexOf("txtUserName", b.user.un));
        invite1.performClick();
        invite1.performClick();
        phone.settle();
        // After the double tap the list must still hold two names, and B must receive an IF
        // carrying A's room and name.
        assertEquals(2, phone.find("txtUserName").size());
        JSONObject invite = b.next("IF");
        assertEquals(roomOf(a), invite.getString("roomId"));
        assertEquals(a.un, invite.getString("un"));
        // Invite All ends in a push; the wait stops at the push that mentions D.
        phone.tap("btnInviteAll");
        assertTrue(phone.waitFor(() -> !server.pushes.isEmpty()
                && server.pushes.get(server.pushes.size() - 1).toString().contains(d.user.id), 10_000));
        JSONObject push = server.pushes.get(server.pushes.size() - 1);
        assertEquals(roomOf(a), push.getString("roomId"));
        // The push carries A's room and exactly C and D, the offline friends, in that order.
        assertEquals(new JSONArray().put(c.user.id).put(d.user.id).toString(), push.getJSONArray("ids").toString());
    }

    /**
     * A declined challenge closes its popup; on MiniGames, declining one of two challenges and
     * accepting the other joins B's table.
     */
    @Test
    public void challengeDeclinedClosesAcceptedJoinsTheInvitersTable() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Hal", true);
        b.ask("JT", new JSONObject().put("tt", "PJ").put("tblvalue", 1000));
        String socketId = server.call(() -> server.clientOf(a).id);
        // An IF aimed at A's socket id; sending the same object twice on MiniGames stacks two
        // challenge popups.
        JSONObject invite = new JSONObject().put("ifsids", new JSONArray().put(socketId)).put("roomId", roomOf(b.user));
        b.send("IF", invite);
        assertTrue(shows("txtUserName", b.user.un));
        // The table value is shown with grouping, 1000 as "1,000".
        assertTrue(shows("txtBootValue", "1,000"));
        phone.tap("btnDecline");
        assertTrue(phone.dialogs().isEmpty());

        // on a screen that leaves the join reply to the popup: two challenges, the older declined
        phone.tap("minigame_layout");
        waitFor(MiniGames.class);
        b.send("IF", invite);
        assertTrue(shows("txtUserName", b.user.un));
        b.send("IF", invite);
        assertTrue(phone.waitFor(() -> phone.find("btnDecline").size() == 2, 10_000));
        // After one challenge is declined a single Accept is left, and it must join B's table.
        phone.tap("btnDecline#1");
        phone.tap("btnAccept");
        waitFor(Activity_GameScreen.class);
        assertEquals(roomOf(b.user), roomOf(a));
    }

    /**
     * Messages between friends reach the notification lists and can be replied to or cleared.
     */
    @Test
    public void messagesReachTheFriendsNotificationsAndAreRepliedOrCleared() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Ida", true);
        befriend(b);
        phone.tap("imgFriends");
        waitFor(FriendsActivity.class);
        assertTrue(shows("txtUserName", b.user.un));
        phone.tap("btnMessage");
        phone.type("edtMessage", "Play with me?");
        // The message goes out through MessagePopup; B finds it in its NL reply with A as sender.
        phone.tap("btnPositive");
        JSONObject got = b.ask("NL", new JSONObject()).getJSONArray("data").getJSONObject(0);
        assertEquals("Play with me?", got.getString("msg"));
        assertEquals(a.id, got.getString("from"));

        // B's SM reply, addressed to a list of ids, becomes A's single notification.
        b.send("SM", new JSONObject().put("other_id", new JSONArray().put(a.id)).put("msg", "Sure"));
        assertTrue(onServer(() -> a.notifications.size() == 1));
        phone.tap("imgCancel");
        phone.tap("imgNotification");
        waitFor(NotificationsActivity.class);
        assertTrue(shows("txtMessage", "Sure"));
        // The positive button of a message notification opens the reply popup, and sending "Now"
        // adds a second notification for B.
        phone.tap("btnPositive");
        phone.type("edtMessage", "Now");
        phone.tap("btnPositive");
        assertTrue(onServer(() -> b.user.notifications.size() == 2));
        // The negative button clears the notification both on the screen and on the server.
        phone.tap("btnNegative");
        assertTrue(phone.find("txtMessage").isEmpty());
        assertTrue(onServer(() -> a.notifications.isEmpty()));
    }

    /**
     * Chips requests can be sent or rejected, and the lobby badge counts the unread ones.
     */
    @Test
    public void chipsRequestsAreSentOrRejectedAndTheLobbyBadgeCountsUnread() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Jo", true);
        Player c = new Player("Kim", true);
        b.send("RSC", new JSONObject().put("other_userid", new JSONArray().put(a.id)).put("chips", 300));
        c.send("RSC", new JSONObject().put("other_userid", new JSONArray().put(a.id)).put("chips", 200));
        // The lobby badge counts the two unread requests.
        assertTrue(shows("txtNotificationsCount", "2"));
        phone.tap("imgNotification");
        waitFor(NotificationsActivity.class);
        assertTrue(shows("btnNegative", "Reject"));

        // The row is chosen by its full text, so the test does not depend on the order of the two
        // requests.
        phone.tap("btnPositive#" + indexOf("txtMessage", b.user.un + " requested you to send 300 chips. would you like to send it?"));
        // Sending moves exactly 300 chips: A goes from 10000 to 9700 and B from 10000 to 10300.
        assertTrue(onServer(() -> a.chips == 9700 && b.user.chips == 10300));
        assertEquals("Send Now", text("btnPositive"));
        phone.tap("btnNegative");
        assertTrue(phone.find("txtMessage").isEmpty());
        // Rejecting C's request removes it without moving chips, so C keeps 10000.
        assertTrue(onServer(() -> a.notifications.isEmpty() && c.user.chips == 10000));
        phone.back();
        // Back in the lobby the badge frame disappears once nothing is unread.
        assertTrue(phone.waitFor(() -> phone.find("notificationsCountFrame").isEmpty(), 5000));
    }

    /**
     * On a seated friend's profile, a request is rejected, the user is blocked and unblocked,
     * befriended and then removed.
     */
    @Test
    public void profileRejectsBlocksUnblocksAndRemovesAFriend() throws Exception {
        loginAsGuest();
        User a = meOnServer();
        b = new Player("Lia", true);
        sitAtANewTable();
        b.ask("JT", new JSONObject().put("tt", "TJ").put("tbl_id", roomOf(a)));
        b.send("SFR", new JSONObject().put("other_id", a.id));
        assertTrue(onServer(() -> a.requests.contains(b.user.id)) && phone.waitFor(() -> seatOf(b.user.un) >= 0, 10_000));
        phone.tap("imgProfilePic" + seatOf(b.user.un));
        waitFor(Activity_Profile.class);
        // A pending request from B shows the add button as "Accept Request".
        assertEquals("Accept Request", text("btnAddFriend"));

        // Rejecting removes both the request and its button.
        phone.tap("btnReject");
        assertTrue(phone.find("btnReject").isEmpty());
        phone.tap("btnBlock");
        assertEquals("Unblock", text("btnBlock"));
        assertTrue(onServer(() -> a.requests.isEmpty() && a.blocked.contains(b.user.id)));
        phone.tap("btnBlock");
        assertTrue(onServer(() -> a.blocked.isEmpty()));
        phone.tap("btnAddFriend");
        // After A's new request, B's AFR with IA 1 makes them friends on the server.
        b.send("AFR", new JSONObject().put("other_id", a.id).put("IA", 1));
        assertTrue(onServer(() -> a.friends.contains(b.user.id)));
        phone.back();
        phone.tap("imgProfilePic" + seatOf(b.user.un));
        waitFor(Activity_Profile.class);
        assertEquals("Remove Friend", text("btnAddFriend"));
        // Tapping "Remove Friend" ends the friendship on both sides.
        phone.tap("btnAddFriend");
        assertTrue(onServer(() -> a.friends.isEmpty() && b.user.friends.isEmpty()));
    }
}
