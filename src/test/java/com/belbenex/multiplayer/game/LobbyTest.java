/*
 * Drives the lobby's screens through the phone helper and checks what they show against the test
 * server's user store. Each test logs in as a guest, taps views by id and waits for the expected
 * activity or condition. It then compares on-screen text with values read or set through onServer,
 * which finds the logged-in user by the id saved in PreferenceManager and runs the given code
 * inside server.call. Expected chip amounts go through chips, so they use the same formatting as
 * the screens. Several tests idle about a second before a tap because the app drops taps that come
 * too soon after the last one.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.multiplayer.game.Activities.Activity_PlayNow;
import com.belbenex.multiplayer.game.Activities.Activity_Profile;
import com.belbenex.multiplayer.game.Activities.ChipsStore;
import com.belbenex.multiplayer.game.Activities.LeaderBoard;
import com.belbenex.multiplayer.game.Activities.PlayOnTable;
import com.belbenex.multiplayer.game.Activities.PrivateTable;
import com.belbenex.multiplayer.game.Activities.WeeklyWinner;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.function.ToLongFunction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.User;

/** The lobby's jobs: profile, name, picture, leaderboard, weekly winner, settings, video, share, not enough chips. */
public class LobbyTest extends AppTest {
    /** An 8x8 orange PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mN4ViGCFTEMLQkAWWRcgU9psdIAAAAASUVORK5CYII=";

    /**
     * Reads the current text of the view with the given id on the given phone; MiniGamesTest uses
     * it too. The cast fails if the view is not a TextView.
     */
    static String text(standin.host.Phone phone, String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private String text(String id) {
        return text(phone, id);
    }

    /** Runs code on the server's thread with the logged-in user. */
    static <T> T onServer(ToFunction<T> f) throws Exception {
        // The id is read on the calling thread. Only the store lookup and f run inside
        // server.call, and its result is returned.
        String id = PreferenceManager.getUserID();
        return server.call(() -> f.apply(server.store.byId(id)));
    }

    /**
     * Like a function from User, but allowed to throw checked exceptions, so lambdas passed to
     * onServer may throw.
     */
    interface ToFunction<T> {
        T apply(User u) throws Exception;
    }

    /**
     * Formats an amount the way the app does, so expected text matches the screens character for
     * character.
     */
    private static String chips(long n) {
        return AppData.getInstance().getFormattedChips(n);
    }

    @Test
    public void ownProfileShowsNameChipsIdAndGames() throws Exception {
        loginAsGuest();
        // Sets 8 games played and 2 won before the profile opens; returning u lets the assertions
        // read the name, chips and id from the same object.
        User me = onServer(u -> {
            u.gp = 8;
            u.gw = 2;
            return u;
        });
        phone.tap("profile_layout");
        waitFor(Activity_Profile.class);

        assertEquals(me.un, text("txtTitle"));
        assertEquals(chips(me.chips), text("user_totalChips"));
        assertEquals(me.userID, text("user_id"));
        assertEquals("8", text("user_gamePlayed"));
        // 2 wins out of 8 games is 25%, shown in brackets after the count.
        assertEquals("2 (25%)", text("user_gameWon"));
    }

    @Test
    public void editNameRefusesEmptyAndSendsNewName() throws Exception {
        loginAsGuest();
        String before = onServer(u -> u.un);
        phone.tap("profile_layout");
        waitFor(Activity_Profile.class);
        phone.tap("userNameLinear");

        // An empty name must be refused on the phone: the field gets an error and the server's
        // name stays as it was.
        phone.type("edtName", "");
        phone.tap("btnDone");
        assertEquals("please enter valid name", String.valueOf(((EditText) phone.view("edtName")).getError()));
        assertEquals(before, onServer(u -> u.un));

        phone.type("edtName", "Zed");
        phone.tap("btnDone");
        // Success means the progress dialog is gone and the title shows the new name, with 5
        // seconds allowed for the round trip.
        assertTrue(phone.waitFor(() -> phone.dialogs().isEmpty() && text("txtTitle").equals("Zed"), 5000));
        assertEquals("Zed", onServer(u -> u.un));
        phone.tap("imgCancel");
        waitFor(Activity_PlayNow.class);
        // The lobby must show the new name as well once the profile closes.
        assertEquals("Zed", text("txt_userName"));
    }

    @Test
    public void newPictureFromGalleryAndCameraIsCroppedUploadedAndShown() throws Exception {
        // Writes the embedded image to a temp file, which the picker returns for both the gallery
        // and the camera.
        File image = File.createTempFile("pick", ".png");
        Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        loginAsGuest();
        assertTrue(phone.waitFor(() -> shownFromServer("imgProfilePic"), 10_000));
        // Kept so that the end of the test can check, by identity, that the lobby's drawable was
        // replaced.
        Object oldPicture = ((android.widget.ImageView) phone.view("imgProfilePic")).getDrawable();
        phone.tap("profile_layout");
        waitFor(Activity_Profile.class);

        String last = PreferenceManager.getProfilePic();
        // Each source must cause a new upload. Each pass compares against the path left by the
        // pass before, so the camera pass fails if it leaves the gallery's path unchanged.
        for (String source : new String[] {"imgGallery", "imgCamera"}) {
            phone.tap(source);
            phone.pick(image);
            waitFor(CropImageActivity.class);
            // the crop frame is set up in the background
            assertTrue(phone.waitFor(() -> ReflectionHelpers.getField(phone.top(), "cropView") != null, 5000));
            phone.tap("btn_done");
            String before = last;
            // Waits until the saved picture path changes and the crop screen has closed back to
            // the profile.
            assertTrue(source, phone.waitFor(() -> !PreferenceManager.getProfilePic().equals(before)
                    && phone.top() instanceof Activity_Profile, 10_000));
            last = PreferenceManager.getProfilePic();
            // The saved path is a server path under /uploads/ and must equal the user's pp field
            // on the server.
            assertTrue(last.startsWith("/uploads/"));
            assertEquals(last, onServer(u -> u.pp));
        }
        phone.tap("imgCancel");
        waitFor(Activity_PlayNow.class);
        assertTrue(phone.waitFor(() -> shownFromServer("imgProfilePic")
                && ((android.widget.ImageView) phone.view("imgProfilePic")).getDrawable() != oldPicture, 10_000));
    }

    /** The picture view holds a loaded image, not its placeholder. */
    private boolean shownFromServer(String id) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) phone.view(id)).getDrawable();
        // Any drawable whose recorded source resource differs from user_default counts as loaded.
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.user_default;
    }

    @Test
    public void leaderboardListsNationalAndGlobalForThisWeekAndAllTime() throws Exception {
        loginAsGuest();
        phone.tap("imgLeaderBoard");
        waitFor(LeaderBoard.class);
        // The four calls cover every pairing of week or all time with national or global; each tab
        // tap changes one filter and keeps the other.
        assertTopChips(true, true);
        phone.tap("txtGlobal");
        assertTopChips(true, false);
        phone.tap("txtAllTime");
        assertTopChips(false, false);
        phone.tap("txtNational");
        assertTopChips(false, true);
    }

    /** The first row holds the most chips of the filter, and rows go down. */
    private void assertTopChips(boolean week, boolean national) throws Exception {
        // This week ranks users by weekChips, all time by chips.
        ToLongFunction<User> key = week ? u -> u.weekChips : u -> u.chips;
        // getAsLong needs at least one user to pass the filter, and that holds because the
        // logged-in user is in the store and matches their own country.
        long top = onServer(me -> server.store.all().stream()
                .filter(u -> !national || u.country.equals(me.country)).mapToLong(key).max().getAsLong());
        // The first row's chips must equal the top value; waiting for this also waits out the
        // loading dialog.
        assertTrue(phone.waitFor(() -> phone.dialogs().isEmpty() && text("txtUserChips").equals(chips(top)), 5000));
        // The second row's text, for example "1,200", has its commas stripped and must not exceed
        // the first row.
        assertTrue(Long.parseLong(text("txtUserChips#1").replace(",", "")) <= top);
    }

    @Test
    public void weeklyWinnersShowThisAndLastWeek() throws Exception {
        loginAsGuest();
        // Gives the user a known weekly total, which the screen's own-result field must show as
        // "777".
        onServer(u -> u.weekChips = 777);
        phone.tap("imgSetting");
        phone.tap("weeklyWinnerLayout");
        waitFor(WeeklyWinner.class);
        long thisWeek = onServer(me -> server.store.all().stream().mapToLong(u -> u.weekChips).max().getAsLong());
        // The first winner slot holds the store's highest weekly total, with a 50,000 prize for
        // first place.
        assertEquals(chips(thisWeek), text("txtWinnerChips0"));
        assertEquals("50,000", text("txtWinnerChipsPrize0"));
        assertEquals("777", text("txtUserWonChips"));

        // last week had one winner: the other slots show no one
        String name = onServer(me -> {
            // Zeroes everyone's last-week total and gives only this user 555, so there is one
            // winner and slots 1 and 2 stay blank.
            server.store.all().forEach(u -> u.lastWeekChips = 0);
            me.lastWeekChips = 555;
            return me.un;
        });
        phone.tap("txtLastWeek");
        assertTrue(phone.waitFor(() -> text("txtWinnerChips0").equals("555"), 5000));
        assertEquals(name, text("txtWinnerName0"));
        assertEquals("555", text("txtUserWonChips"));
        for (String id : new String[] {"txtWinnerName", "txtWinnerChips", "txtWinnerChipsPrize"}) {
            // Joining the texts of slots 1 and 2 checks that both are empty in one assertion.
            assertEquals("", text(id + "1") + text(id + "2"));
        }
    }

    @Test
    public void leavingTheLobbyReleasesItsWakeLock() {
        Activity_PlayNow lobby = loginAsGuest();
        // Read from the lobby's private field by reflection; it must be held while the lobby
        // shows.
        android.os.PowerManager.WakeLock lock = ReflectionHelpers.getField(lobby, "mWakeLock");
        assertTrue(lock.isHeld());
        phone.back();
        // Going back from the lobby leaves no activity on top, and only then is the lock checked.
        assertTrue(phone.waitFor(() -> phone.top() == null, 5000));
        assertFalse(lock.isHeld());
    }

    @Test
    public void settingsPanelSwitchesPersistAndSoundOffSilencesClicks() throws Exception {
        loginAsGuest();
        // The app's click sounds go through this SoundPool, and Robolectric's shadow records each
        // sound played.
        SoundPool pool = ReflectionHelpers.getField(PreferenceManager.playSound, "soundPool");
        phone.tap("imgSetting");
        assertTrue(phone.view("mainSettingsLayout").isShown());
        assertEquals("User Id : " + onServer(u -> u.userID), text("txtUserId"));
        // Opening settings played a click, so sound was on before the switches were tapped.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_click1));

        phone.tap("switchSound");
        phone.tap("switchVibrate");
        phone.tap("switchPushNotifications");
        // After one tap on each switch, all three saved preferences must be off.
        assertFalse(PreferenceManager.isSound() || PreferenceManager.isVibrate() || PreferenceManager.isPushNotifications());
        phone.tap("privacyLayout");
        // The privacy row must open an https link through an ACTION_VIEW intent, taken as the last
        // one recorded in phone.outside.
        Intent browser = phone.outside.get(phone.outside.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));

        phone.tap("imgCancel");
        assertTrue(phone.waitFor(() -> phone.find("mainSettingsLayout").isEmpty(), 2000));
        // Clears the record so that only the next tap's sound is checked.
        shadowOf(pool).clearPlayed();
        phone.idle(1100); // taps within a second of the last are dropped
        phone.tap("imgSetting");
        // With sound off the tap plays nothing, and reopening settings shows the sound switch
        // still off.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.button_click1));
        assertFalse(((android.widget.CompoundButton) phone.view("switchSound")).isChecked());
    }

    @Test
    public void watchedVideoPopupNamesServerAmountAndChipsGrow() throws Exception {
        loginAsGuest();
        long before = PreferenceManager.getUserChips();
        long reward = AppData.getInstance().rewardVideoChips;
        assertNotEquals(250, reward); // the stand-in's amount, not the old fixed text
        phone.idle(500); // the video loads
        phone.tap("imgwatchVideo");

        assertEquals(reward + " chips are credited to your account.", text("txtMessage"));
        // Both the lobby's shown chips and the server's count must grow by exactly the reward,
        // e.g. 1,000 before and a reward of 500 must show 1,500.
        assertTrue(phone.waitFor(() -> text("txt_chips").equals(chips(before + reward)), 5000));
        assertEquals(before + reward, (long) onServer(u -> u.chips));
    }

    @Test
    public void shareCarriesReferralLinkOrSaysTargetMissing() throws Exception {
        loginAsGuest();
        phone.tap("share_layout");
        // While no com.whatsapp package is installed, sharing only shows this toast.
        assertEquals("Please install whatsapp app", ShadowToast.getTextOfLatestToast());

        PackageInfo target = new PackageInfo();
        target.packageName = "com.whatsapp";
        target.applicationInfo = new android.content.pm.ApplicationInfo();
        target.applicationInfo.packageName = target.packageName;
        // Registers the package with Robolectric's package manager so the app finds the share
        // target.
        shadowOf(phone.app.getPackageManager()).installPackage(target);
        // Waits out the one-second tap guard after the first share tap.
        phone.idle(1100);
        phone.tap("share_layout");
        Intent share = phone.outside.get(phone.outside.size() - 1).intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected link is the server base URL, then /ref/, then the user's uid; the shared
        // text must end with it.
        String link = onServer(u -> server.baseUrl() + "/ref/" + u.uid);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    @Test
    public void notEnoughChipsOffersTheChipsStoreFromLobbyTableListAndPrivateTable() throws Exception {
        loginAsGuest();
        // With the balance set to 100, playing, choosing a table and creating a private table must
        // each be refused.
        onServer(u -> u.chips = 100);
        buyChipsAfter("imgPlaynow");
        phone.tap("imgSelectTable");
        waitFor(PlayOnTable.class);
        buyChipsAfter("btnSelect");
        phone.tap("imgCancel");
        phone.tap("imgPrivateTable");
        waitFor(PrivateTable.class);
        buyChipsAfter("btnCreateTable");
    }

    /** The tap is refused for chips; "Buy Chips" opens the chips store, closed again to the screen below. */
    private void buyChipsAfter(String id) {
        // Remembers the current screen so the test can check that closing the store returns to it.
        Class<?> screen = phone.top().getClass();
        phone.idle(1100);
        phone.tap(id);
        // Exactly one btnPositive must appear, the button of the chips popup.
        assertTrue(phone.waitFor(() -> phone.find("btnPositive").size() == 1, 5000));
        assertEquals("Buy Chips", text("btnPositive"));
        phone.tap("btnPositive");
        waitFor(ChipsStore.class);
        phone.tap("imgCancel");
        assertTrue(phone.waitFor(() -> screen.isInstance(phone.top()), 5000));
    }
}
