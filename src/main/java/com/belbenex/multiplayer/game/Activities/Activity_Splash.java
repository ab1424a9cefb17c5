/*
 * Runs app start-up: it records the screen size, logs the signing certificate hash, shows a
 * looping loader and, if a network is available, starts a login request through SendPostRequest.
 * Server replies arrive as Message objects on one Handler, which is given to the shared Connection
 * in onResume. A server-info reply opens the socket; a login reply stores the user in preferences
 * and decides between rejoining a room, joining a room passed in the intent, or asking for the
 * daily bonus. isRejoin, roomID, gameType and isJoinTable are set during login and read later when
 * Activity_PlayNow is opened, after which this screen finishes.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.Logs;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Utils.SendPostRequest;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.advertise.LoadAds;
import com.belbenex.multiplayer.game.commons.InternetPopup;
import com.facebook.FacebookSdk;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends AppCompatActivity {
    private Connection connection;
    private Events events;
    private AppData myData;
    private ImageView imgLoader;
    private AnimationDrawable animationDrawable;
    /**
     * Set only in handleLoginResponse and kept as fields so the daily-bonus reply can still open
     * the dashboard with the same room choice.
     */
    private boolean isRejoin = false;
    private String roomID = "";
    private int gameType = 1;
    private boolean isJoinTable = false;
    private LoadAds loadAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadAds = LoadAds.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is kept in static PreferenceManager fields for other screens to read.
        PreferenceManager.height = dm.heightPixels;
        PreferenceManager.width = dm.widthPixels;

        // Each signing certificate is hashed with SHA and logged in Base64; the empty catch blocks
        // mean a failure here never stops start-up.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        imgLoader = findViewById(R.id.imgLoader);
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        // initHandler must run before the Connection and the request receive the handler, and
        // createAnimation needs imgLoader assigned just above it.
        initHandler();
        createAnimation();
        connection.setActivity(Activity_Splash.this, null);
        // Without a network no request is sent; the popup's reconnect button retries
        // proceedToLogin.
        if (myData.isNetworkAvailable(Activity_Splash.this)) {
            proceedToLogin();
        } else {
            showInternetPopup();
        }
    }

    // handles the responses received from the server
    private Handler handler;

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 200: server info, 1001/1019: login, 101: session to renew, 1022: daily bonus
                if (msg.what == myData.response.CHOOSE_SERVER) {
                    try {
                        chooseServer(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.LOGIN_SIGNUP || msg.what == myData.response.THIRD_PARTY_SIGNUP) {
                    try {
                        handleLoginResponse(msg.obj.toString());
                        events.getNotificationCounts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.SOCKET_CONNECTED) {

                    // A stored login is renewed through the matching signup event ("fb" or guest);
                    // without one, the login screen opens and this screen finishes.
                    if (PreferenceManager.isLoggedIn()) {
                        if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
                            events.facebookSignup();
                        } else {
                            events.guestSignup();
                        }
                    } else {
                        Intent intent = new Intent(Activity_Splash.this, Activity_Login.class);
                        startActivity(intent);
                        try {
                            if (animationDrawable != null && animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                } else if (msg.what == myData.response.DAILY_BONUS) {
                    try {
                        // openDashboard already starts Activity_PlayNow and calls finish(), but
                        // finish() does not stop this method, so with "sc" 1 a second
                        // Activity_PlayNow carrying the bonus data and isShowDB is also started.
                        openDashboard(roomID, isRejoin, false);
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if (obj.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            Intent bonusIntent = new Intent(Activity_Splash.this, Activity_PlayNow.class);
                            bonusIntent.putExtra("data", msg.obj.toString());
                            bonusIntent.putExtra("isShowDB", true);
                            startActivity(bonusIntent);
                        }
                        try {
                            if (animationDrawable != null && animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false reports the message as not handled by this callback.
                return false;
            }
        });
    }

    /**
     * The dashboard receives the room choice made during login; with no rejoin or join, roomId
     * stays "" and gameType stays 1.
     */
    private void openDashboard(String roomId, boolean isRejoin, boolean isJoiningGame) {
        Intent intent = new Intent(Activity_Splash.this, Activity_PlayNow.class);
        intent.putExtra("isRejoin", isRejoin);
        intent.putExtra("isJoinTable", isJoiningGame);
        intent.putExtra("roomId", roomId);
        intent.putExtra("type", gameType);
        startActivity(intent);
        try {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    // store the logged-in user's data in the preferences
    private void handleLoginResponse(String msg) throws JSONException {
        JSONObject obj = new JSONObject(msg);
        // With any "sc" other than 1 nothing is stored and no screen opens, so the splash stays on
        // the loader.
        if (obj.getInt("sc") == myData.SUCCESS_STATUS_CODE) {

            PreferenceManager.setUserID(obj.getJSONObject("data").getString("_id"));
            PreferenceManager.setUserName(obj.getJSONObject("data").getString("un"));
            PreferenceManager.setLoginType(obj.getJSONObject("data").getString("ult"));
            PreferenceManager.setUserChips(obj.getJSONObject("data").getLong("chips"));
            PreferenceManager.setUserCoins(obj.getJSONObject("data").getLong("coins"));
            PreferenceManager.setProfilePic(obj.getJSONObject("data").getString("pp"));
            PreferenceManager.setLoginType(obj.getJSONObject("data").getString("ult"));
            PreferenceManager.setFormattedUserID(obj.getJSONObject("data").getString("userID"));
            PreferenceManager.setUserIDForFriends(obj.getJSONObject("data").getString("uid"));
            PreferenceManager.setReferralLink(obj.getJSONObject("data").getString("reflink"));
            PreferenceManager.setLoggedIn(true);
            // A server rejoin flag takes priority over a roomId from the intent; gameType falls
            // back to 1 when "type" is absent.
            if (obj.has("IR") && obj.getBoolean("IR")) {
                isRejoin = obj.getBoolean("IR");
                gameType = 1;
                if (obj.has("type")) {
                    gameType = obj.getInt("type");
                }
                roomID = obj.getJSONObject("data").getString("roomId");
            }else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("roomId")){
                roomID = getIntent().getExtras().getString("roomId");
                if(roomID != null && !roomID.equalsIgnoreCase("")) {
                    isJoinTable = true;
                }
            }
            // When joining a table, or when the bonus is already collected today, the dashboard
            // opens at once; otherwise the bonus reply opens it later.
            if (!isJoinTable && !PreferenceManager.isDbCollectedToday()) {
                events.getDailyBonus();
            } else {
                openDashboard(roomID,isRejoin,isJoinTable);
            }
        }
    }

    private void proceedToLogin() {
        // The handler is passed to the request so its reply can arrive in handleMessage.
        new SendPostRequest(handler).execute();
    }

    private void chooseServer(String msg) throws JSONException {
        JSONObject obj = new JSONObject(msg);
        // Only status_code 1 is acted on; "fc" is required, while "rvchips" is optional and leaves
        // rewardVideoChips unchanged when absent.
        if (obj.getInt("status_code") == myData.SUCCESS_STATUS_CODE) {
            String port = obj.getJSONObject("info").getString("port");
            String host = obj.getJSONObject("info").getString("host");
            String proto = obj.getJSONObject("info").getString("proto");
            myData.fbChips = obj.getLong("fc");
            if (obj.has("rvchips")) {
                myData.rewardVideoChips = obj.getLong("rvchips");
            }

            // "m_mode" is required in the server info
            obj.getJSONObject("info").getBoolean("m_mode");
            myData.BASE_URL = proto + "://" + host + ":" + port;
            Logs.print(">>> socket url is::::" + myData.BASE_URL);
            try {
                connection.socketConnect(myData.BASE_URL);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void createAnimation() {
        // build the loader animation from the loader1..loader24 drawables
        animationDrawable = new AnimationDrawable();

        // Twenty-four frames of 100 ms give a 2.4-second cycle; the drawables loader1..loader24
        // must exist, since each id is looked up by name.
        for (int i = 1; i <= 24; i++) {
            int id = getResources().getIdentifier("loader" + i, "drawable", getPackageName());
            animationDrawable.addFrame(getResources().getDrawable(id), 100);
        }
        imgLoader.setImageDrawable(animationDrawable);
        // Not one-shot, so the loader loops until one of the exits stops it before finish().
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    public void showInternetPopup() {
        InternetPopup popup = new InternetPopup(this);
        popup.showInternetPopup("Internet Disconnected", "Please make sure your device is connected to internet and try again.", new InternetPopup.PopupButtonsClickListener() {
            @Override
            public void onReconnectClicked(Dialog dialog) {
                // When the network is still down, the tap does nothing and the dialog stays open
                // for another try.
                if (myData.isNetworkAvailable(Activity_Splash.this)) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    proceedToLogin();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection is a shared instance, so this activity and its handler are registered again
        // each time it returns to the foreground.
        connection.setActivity(Activity_Splash.this, null);
        connection.setHandler(handler);
    }
}
