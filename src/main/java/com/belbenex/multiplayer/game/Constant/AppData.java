/*
 * Holds app-wide shared state behind a singleton that is created lazily on the first getInstance
 * call. That state includes queues of pending Android Messages, status codes, server settings and
 * one EventNames and one Response instance. It also provides helpers to format chip counts, check
 * network connectivity and measure elapsed seconds.
 */
package com.belbenex.multiplayer.game.Constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AppData {

    private static AppData myData;

    /**
     * These lists are public and mutable, so any holder of the instance can add to them or drain
     * them.
     */
    public ArrayList<Message> pendingMessages = new ArrayList<>();
    public ArrayList<Message> tournamentPendingMessages = new ArrayList<>();

    public final int SUCCESS_STATUS_CODE = 1;
    public final int NOT_ENOUGH_CHIPS = 501;
    public final int NOT_ENOUGH_COINS = 502;

    /**
     * Uses the game.server.url system property when it is set, and otherwise the built-in default.
     */
    public final String CHOOSE_SERVER_URL = System.getProperty("game.server.url", "http://game-server.example:4000/chooseServer/android/2");
    public final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    public final String INIT_VECTOR = "0159753852456000";

    /**
     * Starts empty and is writable, so it stays empty until some caller assigns it.
     */
    public String BASE_URL = "";

    //fb sharing chips...
    public long fbChips = 0;
    public long rewardVideoChips = 250;

    public EventNames eventNames;
    public Response response;

    /**
     * These work out to THOUSAND = 1,000, LAKH = 100,000 and CRORES = 10,000,000.
     */
    static final long THOUSAND = 1000;
    static final long LAKH = THOUSAND * 100;
    static final long CRORES = LAKH * 100;

    private AppData() {
        response = new Response();
        eventNames = new EventNames();
    }

    public static AppData getInstance() {
        if (myData == null) {
            myData = new AppData();
        }

        return myData;
    }

    /**
     * Counts up to 9,999,999 keep every digit with locale grouping, for example 1234567 becomes
     * "1,234,567" in an English locale. Larger counts are shortened, for example 25,000,000
     * becomes "2 Cr". Negative values also take the first branch.
     */
    public String getFormattedChips(long chips){

        if (chips <= CRORES - 1) {
            String score = String.valueOf(chips);
            try {
                // If the formatter throws, the plain digits from String.valueOf are returned
                // instead.
                NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
                score = format.format(chips);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return score;
        }else {
            return truncateNumberInIndian(chips);
        }
    }

    /**
     * Uses integer division, which drops the remainder. Called from getFormattedChips with a count
     * of at least CRORES, so 39,999,999 gives "3 Cr".
     */
    private String truncateNumberInIndian(long chips) {
        if (chips < THOUSAND){
            return String.valueOf(chips);
        }else if (chips < LAKH){
            return (chips/THOUSAND) + " K";
        }else if (chips < CRORES){
            return (chips/LAKH) + " L";
        }else {
            return (chips/CRORES) + " Cr";
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // Returns false when there is no context, and also when there is no active network or it
        // is not connected.
        if (context == null)
            return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns wall-clock seconds since startTime as a fraction, for example a start 1,500 ms ago
     * gives 1.5.
     */
    public double getElapsedTime(long startTime) {
        long endTime = System.currentTimeMillis();
        double difference = (double) (endTime - startTime);
        return (difference / 1000.0);
    }

}
