/*
 * Keeps the signed-in user's profile, counters and settings in one SharedPreferences file, with a
 * static typed getter and setter per key, and turns design-space sizes into pixels for the current
 * screen. init must run first: it opens the preferences and seeds width, height and the font, and
 * every getter or setter dereferences prefs. Writes go through apply, so they show in memory at
 * once and reach disk in the background. Missing keys read as fixed defaults: empty strings, 0,
 * false, true for the three settings toggles, and -1 for the max-bid seat index.
 */
package com.belbenex.multiplayer.game.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stored user data and settings (SharedPreferences of the Context given to init), plus the screen
 * scaling: sizes are given for a 1280x720 landscape design and scaled to the stored screen size.
 */
public class PreferenceManager {

    /**
     * The design canvas that getWidth and getHeight scale against, so a width given as 640 becomes
     * half the stored screen width.
     */
    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;

    /**
     * Key names inside the preferences file; renaming one leaves earlier stored values under the
     * old name, and the getter falls back to its default.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String LOGIN_TYPE = "login_type";
    private static final String USER_CHIPS = "user_chips";
    private static final String USER_COINS = "user_coins";
    private static final String PROFILE_PIC = "profile_pic";
    private static final String FORMATTED_USER_ID = "formatted_user_id";
    private static final String USER_ID_FOR_FRIENDS = "user_id_for_friends";
    private static final String REFERRAL_LINK = "referral_link";
    private static final String LOGGED_IN = "logged_in";
    private static final String THIRD_PARTY_ID = "third_party_id";
    private static final String GENDER = "gender";
    private static final String USER_EMAIL = "user_email";
    private static final String DEVICE_ID = "device_id";
    private static final String SERIAL_NUMBER = "serial_number";
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final String ONLINE_COUNT = "online_count";
    private static final String FRIEND_REQUEST_COUNT = "friend_request_count";
    private static final String SOUND = "sound";
    private static final String VIBRATE = "vibrate";
    private static final String PUSH_NOTIFICATIONS = "push_notifications";
    private static final String LAST_DB_DATE = "last_db_date";
    private static final String USER_MAX_BID = "user_max_bid";
    private static final String MAX_BID_USER_INDEX = "max_bid_user_index";
    private static final String MAX_BID_DISABLE = "max_bid_disable";
    private static final String ONE_SIGNAL_REGISTERED = "one_signal_registered";
    private static final String ONE_SIGNAL_USER_ID = "one_signal_user_id";

    /**
     * Null until init runs; any accessor called before that throws NullPointerException.
     */
    private static SharedPreferences prefs;

    /** Screen size in pixels; Activity_Splash stores the real one, init a first one. */
    public static int width;
    public static int height;
    /**
     * Typeface.DEFAULT after init; overrideFonts applies whatever this holds at the moment it
     * runs.
     */
    public static Typeface game_fonts;
    /**
     * Stays null until GameApplication assigns it, after init.
     */
    public static PlaySound playSound;

    /** Called by GameApplication before any screen runs. */
    public static void init(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        prefs = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size at startup, in whatever orientation the display has then; a later assignment
        // can replace it.
        width = dm.widthPixels;
        height = dm.heightPixels;
        game_fonts = Typeface.DEFAULT;
    }

    public static int getWidth(int designWidth) {
        // Scales a design width in proportion: on a 1920-pixel-wide screen, getWidth(100) is 100 *
        // 1920 / 1280 = 150, rounded to the nearest pixel.
        return Math.round(designWidth * width / DESIGN_WIDTH);
    }

    public static int getHeight(int designHeight) {
        // The same scaling on the vertical axis: on a 1080-pixel-tall screen, getHeight(72) is 72
        // * 1080 / 720 = 108.
        return Math.round(designHeight * height / DESIGN_HEIGHT);
    }

    /** In pixels, for setTextSize(TypedValue.COMPLEX_UNIT_PX, ...). */
    public static float getTextSize(int designSize) {
        // Uses the smaller of the two scale factors so text still fits when the screen's shape
        // differs from the design. On 2340x1080 the factors are about 1.83 and 1.5, so a design
        // size of 20 becomes 30 pixels.
        return designSize * Math.min(width / DESIGN_WIDTH, height / DESIGN_HEIGHT);
    }

    /** Gives every TextView (and Button) under view the game font, keeping its style. */
    public static void overrideFonts(Context context, View view) {
        // Recurses into every child; a ViewGroup itself gets no font, only the TextView
        // descendants at its leaves.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            // Passing the old style keeps bold or italic; a view with no typeface gets the normal
            // style.
            textView.setTypeface(game_fonts, old == null ? Typeface.NORMAL : old.getStyle());
        }
    }

    private static String getString(String key) {
        // A missing key reads as an empty string.
        return prefs.getString(key, "");
    }

    private static void putString(String key, String value) {
        // Each setter opens its own editor and applies it, so a run of setters means a run of
        // separate background writes rather than one batch.
        prefs.edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static String getUserID() {
        return getString(USER_ID);
    }

    public static void setUserID(String userID) {
        putString(USER_ID, userID);
    }

    public static String getUserName() {
        return getString(USER_NAME);
    }

    public static void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public static String getLoginType() {
        return getString(LOGIN_TYPE);
    }

    public static void setLoginType(String loginType) {
        putString(LOGIN_TYPE, loginType);
    }

    public static long getUserChips() {
        // 0 when nothing has been stored.
        return prefs.getLong(USER_CHIPS, 0);
    }

    public static void setUserChips(long chips) {
        putLong(USER_CHIPS, chips);
    }

    public static long getUserCoins() {
        return prefs.getLong(USER_COINS, 0);
    }

    public static void setUserCoins(long coins) {
        putLong(USER_COINS, coins);
    }

    public static String getProfilePic() {
        return getString(PROFILE_PIC);
    }

    public static void setProfilePic(String profilePic) {
        putString(PROFILE_PIC, profilePic);
    }

    public static String getFormattedUserID() {
        return getString(FORMATTED_USER_ID);
    }

    public static void setFormattedUserID(String formattedUserID) {
        putString(FORMATTED_USER_ID, formattedUserID);
    }

    public static String getUserIDForFriends() {
        return getString(USER_ID_FOR_FRIENDS);
    }

    public static void setUserIDForFriends(String userIDForFriends) {
        putString(USER_ID_FOR_FRIENDS, userIDForFriends);
    }

    public static String getReferralLink() {
        return getString(REFERRAL_LINK);
    }

    public static void setReferralLink(String referralLink) {
        putString(REFERRAL_LINK, referralLink);
    }

    public static boolean isLoggedIn() {
        // false until setLoggedIn(true) has been stored.
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(LOGGED_IN, loggedIn);
    }

    public static String getThirdPartyId() {
        return getString(THIRD_PARTY_ID);
    }

    public static void setThirdPartyId(String thirdPartyId) {
        putString(THIRD_PARTY_ID, thirdPartyId);
    }

    public static int getGender() {
        return prefs.getInt(GENDER, 0);
    }

    public static void setGender(int gender) {
        putInt(GENDER, gender);
    }

    public static String getUserEmail() {
        return getString(USER_EMAIL);
    }

    public static void setUserEmail(String email) {
        putString(USER_EMAIL, email);
    }

    /**
     * Reads the value written by setDeviceId.
     */
    public static String getDeviceId_2() {
        return getString(DEVICE_ID);
    }

    public static void setDeviceId(String deviceId) {
        putString(DEVICE_ID, deviceId);
    }

    public static String getSerialNumber() {
        return getString(SERIAL_NUMBER);
    }

    public static void setSerialNumber(String serialNumber) {
        putString(SERIAL_NUMBER, serialNumber);
    }

    public static int getNotificationCount() {
        return prefs.getInt(NOTIFICATION_COUNT, 0);
    }

    public static void setNotificationCount(int count) {
        putInt(NOTIFICATION_COUNT, count);
    }

    public static int getOnlineCount() {
        return prefs.getInt(ONLINE_COUNT, 0);
    }

    public static void setOnlineCount(int count) {
        putInt(ONLINE_COUNT, count);
    }

    public static int getfriendRequestCount() {
        return prefs.getInt(FRIEND_REQUEST_COUNT, 0);
    }

    public static void setFriendRequestCount(int count) {
        putInt(FRIEND_REQUEST_COUNT, count);
    }

    public static boolean isSound() {
        // Sound, vibrate and push notifications all default to on when never stored.
        return prefs.getBoolean(SOUND, true);
    }

    public static void setSound(boolean sound) {
        putBoolean(SOUND, sound);
    }

    public static boolean isVibrate() {
        return prefs.getBoolean(VIBRATE, true);
    }

    public static void setVibrate(boolean vibrate) {
        putBoolean(VIBRATE, vibrate);
    }

    public static boolean isPushNotifications() {
        return prefs.getBoolean(PUSH_NOTIFICATIONS, true);
    }

    public static void setPushNotifications(boolean pushNotifications) {
        putBoolean(PUSH_NOTIFICATIONS, pushNotifications);
    }

    private static String today() {
        // A fixed pattern and Locale.US give the same digits on every device; the date is local,
        // in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Marks the daily bonus as collected today (local date). */
    public static void setLastDbCollectionDate() {
        putString(LAST_DB_DATE, today());
    }

    public static boolean isDbCollectedToday() {
        // When nothing is stored, the empty string never equals a date, so the bonus reads as not
        // collected; the flag lapses when the local date changes.
        return today().equals(getString(LAST_DB_DATE));
    }

    public static int getUserMaxBid() {
        return prefs.getInt(USER_MAX_BID, 0);
    }

    public static void setUserMaxBid(int maxBid) {
        putInt(USER_MAX_BID, maxBid);
    }

    /** -1 when no bid is stored: no seat. */
    public static int getmaxBid_userindex() {
        return prefs.getInt(MAX_BID_USER_INDEX, -1);
    }

    public static void setmaxBid_userindex(int userIndex) {
        putInt(MAX_BID_USER_INDEX, userIndex);
    }

    public static void setMaxBid_Disable(int value) {
        putInt(MAX_BID_DISABLE, value);
    }

    public static void setOneSignalRegistered(boolean registered) {
        putBoolean(ONE_SIGNAL_REGISTERED, registered);
    }

    public static String getOneSignalUserId() {
        return getString(ONE_SIGNAL_USER_ID);
    }
}
