/*
 * Drives the main lobby screen: it shows the stored player profile and balances, sends lobby
 * requests through Events when buttons are tapped, and reacts to server replies that arrive as
 * Messages on a static Handler, which onResume registers with Connection. Each reply code does one
 * of three things: it opens another screen with the raw JSON payload, it updates cached values and
 * labels, or it shows a CommonPopup. Facebook connect and logout both disconnect the socket,
 * reconnect when the disconnect message arrives, and then act on the connect message according to
 * two flags. Launch extras can trigger a rejoin prompt, a friend-table join or the daily bonus
 * dialog, while a rewarded video and a maintenance countdown run alongside.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.advertise.LoadAds;
import com.belbenex.multiplayer.game.commons.CommonPopup;
import com.belbenex.multiplayer.game.commons.SettingsLayout;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for every lobby button, the settings panel's login/logout callback
 * and the rewarded video callbacks, so this one instance receives all three kinds of event.
 */
public class Activity_PlayNow extends AppCompatActivity implements View.OnClickListener, SettingsLayout.LoginOrLogoutClickedListener, RewardedVideoAdListener {
    /**
     * Screen-bright wake lock acquired in onCreate and released in onDestroy; a failure to get it
     * is only logged.
     */
    protected PowerManager.WakeLock mWakeLock;
    private Loader loader;
    private AppData myData;
    private CommonPopup commonPopup;
    private Events events;
    private SettingsLayout settingsLayout;
    private TextView txtMaintenanceMode;
    LoadAds loadAds;

    /**
     * Time in milliseconds of the last accepted tap, used by onClick to drop taps that come too
     * quickly; it starts at 0.
     */
    private long lastClickedTime = 0;
    private Connection connection;
    /**
     * Set when a Facebook connect is requested. The socket disconnect and connect branches check
     * it so the Facebook login starts only after the reconnect, and the Graph callback clears it.
     */
    private boolean isProceedToFbLogin = false;
    /**
     * Set by logout so that the next socket connect message opens Activity_Login and closes this
     * screen; the connect branch clears it.
     */
    private boolean isFromLogout = false;

    /**
     * Amount of the daily bonus entry shown in the dialog, kept so the success popup after the
     * collect reply can quote it.
     */
    private long chipsToBeCollected = 0;
    private long chipsToBeCollectedWithShare = 0;
    /**
     * Chosen by the daily bonus buttons. When true, the collect reply opens a share instead of the
     * congratulation popup.
     */
    private boolean isShare = false;

    /**
     * Countdown timer for the maintenance label; each new countdown replaces any running one.
     */
    private Timer maintenanceTimer;
    /**
     * Remaining seconds of the countdown, decremented once per tick on the UI thread.
     */
    private int maintenanceTime;

    RelativeLayout share_layout, diamond_layout, chips_layout, getFreeChipsLinear, profile_layout, minigame_layout, main_root;
    ImageView imgwatchVideo, imgChips, imgDiamond, imgNotification, imgPlaynow, imgPrivateTable, imgSelectTable, imgSetting, imgLeaderBoard, imgFriends, imgProfilePic;
    CircleImageView profile_pic;
    ImageView fb_connect;
    /**
     * Static so it can be handed to the shared Connection in onResume; initHandler builds a new
     * one on each onCreate.
     */
    public static Handler handler;
    TextView txtNotificationsCount, txtFreeChips, txt_userName;
    TextView txt_chips, txt_diamond;
    private FrameLayout notificationsCountFrame;

    /**
     * Created only when loginWithFacebook runs, so onActivityResult forwards results to it only
     * after a login attempt.
     */
    private CallbackManager callbackManager;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Request code for the share started after a daily bonus collect; its result closes this
     * activity.
     */
    private final int WHATSAPP_SHARE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playnow);
        // Shared ad helper, used later by the daily bonus buttons to show full-screen ads.
        loadAds = LoadAds.getInstance(Activity_PlayNow.this);
        // The wake lock keeps the screen bright while in the lobby. Any failure getting it is
        // printed and the screen still opens.
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            mWakeLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connection and AppData are shared singletons, so the socket and cached values outlive
        // this activity.
        connection = Connection.getInstance();

        myData = AppData.getInstance();
        events = Events.getInstance();


        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        // The rewarded video is requested right away so it may be loaded by the time the
        // watch-video button is tapped.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // The settings panel reports its login/logout button back through onLoginOrLogoutClicked.
        settingsLayout = new SettingsLayout(this, loader);
        settingsLayout.setLoginOrLogoutClickedListener(this);

        // Views must be bound before initHandler and setData run, because both write to these
        // fields.
        defineIds();

        initHandler();

        // The app fonts are applied over the whole root layout found by defineIds.
        PreferenceManager.overrideFonts(getApplicationContext(), main_root);
        PreferenceManager.setMaxBid_Disable(0);

        // This runs before the daily bonus check, so one launch intent can bring up both a rejoin
        // popup and the bonus dialog.
        checkForRejoin();

        Intent i = getIntent();
        // The bonus dialog is shown only when the extras carry isShowDB set to true. The data
        // string must be JSON with a data array and an index; a parse failure is printed and the
        // dialog is skipped.
        if(i.getExtras() != null && i.getExtras().containsKey("isShowDB") && i.getExtras().getBoolean("isShowDB")){
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("data"));
                Daily_Bonus(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //to check for maintenance mode on
        events.checkMaintenanceMode();
    }
    /**
     * Binds every view this screen uses and sends all lobby buttons to onClick, which tells them
     * apart by comparing view identity.
     */
    private void defineIds() {
        getFreeChipsLinear = findViewById(R.id.getFreeChipsLinear);
        main_root = findViewById(R.id.root_layout);
        profile_layout = findViewById(R.id.profile_layout);
        chips_layout = findViewById(R.id.chips_layout);
        diamond_layout = findViewById(R.id.diamond_layout);
        share_layout = findViewById(R.id.share_layout);
        minigame_layout = findViewById(R.id.minigame_layout);
        txtFreeChips = findViewById(R.id.txtFreeChipsAmount);
        notificationsCountFrame = findViewById(R.id.notificationsCountFrame);
        txtNotificationsCount = findViewById(R.id.txtNotificationsCount);
        txt_userName = findViewById(R.id.txt_userName);
        txt_chips = findViewById(R.id.txt_chips);
        txt_diamond = findViewById(R.id.txt_diamond);
        imgChips = findViewById(R.id.imgChips);
        imgDiamond = findViewById(R.id.imgDiamond);
        imgNotification = findViewById(R.id.imgNotification);
        imgPlaynow = findViewById(R.id.imgPlaynow);
        imgPrivateTable = findViewById(R.id.imgPrivateTable);
        imgSelectTable = findViewById(R.id.imgSelectTable);
        imgSetting = findViewById(R.id.imgSetting);
        imgLeaderBoard = findViewById(R.id.imgLeaderBoard);
        imgFriends = findViewById(R.id.imgFriends);
        imgwatchVideo = findViewById(R.id.imgwatchVideo);
        fb_connect = findViewById(R.id.fb_connect);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        txtMaintenanceMode = findViewById(R.id.txtMaintenance);
        // The maintenance label starts hidden and is shown only once a countdown starts.
        txtMaintenanceMode.setVisibility(View.GONE);


        diamond_layout.setOnClickListener(this);
        chips_layout.setOnClickListener(this);
        imgPlaynow.setOnClickListener(this);
        profile_layout.setOnClickListener(this);
        minigame_layout.setOnClickListener(this);
        imgFriends.setOnClickListener(this);
        imgLeaderBoard.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        imgNotification.setOnClickListener(this);
        imgwatchVideo.setOnClickListener(this);
        fb_connect.setOnClickListener(this);
        getFreeChipsLinear.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        imgPrivateTable.setOnClickListener(this);
        imgSelectTable.setOnClickListener(this);

        // Keeps long user names on a single line.
        txt_userName.setSingleLine();

    }

    /**
     * Redraws name, picture, balances, the Facebook offer and the notification badge from
     * PreferenceManager. It is called from onResume and after a successful login.
     */
    private void setData(boolean isCheckRejoin) {

        txt_userName.setText(PreferenceManager.getUserName());
        // A stored picture value containing http is loaded as a full URL, as after Facebook login.
        // Any other value is treated as a server path and prefixed with BASE_URL, so a value of
        // uploads/a.png loads BASE_URL followed by uploads/a.png. The placeholder shows while
        // Glide loads.
        if (PreferenceManager.getProfilePic().contains("http")) {
            Glide.with(this)
                    .load(PreferenceManager.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.user_default))
                    .into(imgProfilePic);

        } else {
            Glide.with(this)
                    .load(myData.BASE_URL + PreferenceManager.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.user_default))
                    .into(imgProfilePic);
        }

        // Both balances go through getFormattedChips, so chips and coins use the same display
        // format.
        txt_chips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
        txt_diamond.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));

        // Accounts already logged in with Facebook see neither the connect button nor the
        // free-chips offer. Others see both, and the amount text is replaced only when fbChips is
        // positive, so 0 leaves the layout's own text.
        if(PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
            getFreeChipsLinear.setVisibility(View.GONE);
            fb_connect.setVisibility(View.GONE);
        }else {
            fb_connect.setVisibility(View.VISIBLE);
            getFreeChipsLinear.setVisibility(View.VISIBLE);
            fb_connect.setBackgroundResource(R.drawable.connect_fb);
            if (myData.fbChips > 0){
                txtFreeChips.setText(""+myData.getFormattedChips(myData.fbChips));
            }
        }

        // The badge frame is hidden at zero so a count of 0 never shows.
        txtNotificationsCount.setText(""+PreferenceManager.getNotificationCount());
        if(PreferenceManager.getNotificationCount() > 0){
            notificationsCountFrame.setVisibility(View.VISIBLE);
        }else {
            notificationsCountFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the launch extras. With type 1 (a table), isRejoin offers to rejoin roomId; otherwise
     * isJoinTable set to true joins a friend's table directly. With any other type, isRejoin
     * offers to rejoin the tournament in tnmtId. Without extras, or without a type key, nothing
     * happens beyond logging.
     */
    private void checkForRejoin() {
        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().containsKey("type")){
                if(getIntent().getExtras().getInt("type") == 1) {
                    System.out.println(">>>> jointable:::111");
                    if (getIntent().getExtras().containsKey("isRejoin") && getIntent().getExtras().getBoolean("isRejoin")) {
                        System.out.println(">>>> jointable:::4444");
                        if (getIntent().getExtras().getBoolean("isRejoin")) {
                            showRejoinPopup(getIntent().getExtras().getString("roomId"), "Rejoin", "would you like to join previous table?", false);
                        }
                    } else {
                        if (getIntent().getExtras().containsKey("isJoinTable")) {
                            boolean isJoinTable = getIntent().getExtras().getBoolean("isJoinTable");
                            System.out.println(">>>> jointable:::" + isJoinTable);
                            if (isJoinTable) {
                                String roomId = getIntent().getExtras().getString("roomId");
                                try {
                                    // The loader stays up until the join reply reaches the
                                    // handler, which closes it first.
                                    loader.showLoader("Joining friend's table...");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The request goes out even if showing the loader failed.
                                events.joinFriendTable(roomId);
                            }
                        } else {
                            System.out.println(">>>> jointable:::3333");
                        }
                    }
                }else{
                    if (getIntent().getExtras().containsKey("isRejoin") && getIntent().getExtras().getBoolean("isRejoin")) {
                        System.out.println(">>>> jointable:::4444");
                        if (getIntent().getExtras().getBoolean("isRejoin")) {
                            showRejoinPopup(getIntent().getExtras().getString("tnmtId"), "Rejoin Tournament", "would you like to join previous tournament?", true);
                        }
                    }
                }
            }
        }else{
            System.out.println(">>>> jointable:::222");
        }
    }

    /**
     * Asks whether to return to an earlier game. For a table, Rejoin calls events.rejoin() with no
     * id, and the id is used only by Cancel to leave that room. For a tournament, Rejoin passes
     * the id to rejoinTournament and Cancel leaves without an id.
     */
    private void showRejoinPopup(String roomId, String title, String message, boolean isTournament) {
        commonPopup.showPopup(title, message, "Rejoin", "Cancel");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                    // The loader shown here is closed by whichever reply the handler receives
                    // next.
                    loader.showLoader("Joining previous table...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(isTournament){
                    events.rejoinTournament(roomId);
                }else {
                    events.rejoin();
                }
            }

            @Override
            public void onNegativeButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(isTournament){
                    events.tournamentRoomLeave();
                }else {
                    events.roomLeave(roomId);
                }
            }
        });
    }

    /**
     * Stores the account from a login or signup reply and redraws the screen. Only sc 1 is
     * handled; any other code leaves everything unchanged. Every listed key under data must be
     * present. If one is missing, getString or getLong throws JSONException part way through,
     * after the earlier fields were already saved, and the caller prints it.
     */
    private void handleLoginResponse(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // 1 = success status code
        if(jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE){
            PreferenceManager.setUserID(jsonObject.getJSONObject("data").getString("_id"));
            PreferenceManager.setUserName(jsonObject.getJSONObject("data").getString("un"));
            PreferenceManager.setLoginType(jsonObject.getJSONObject("data").getString("ult"));
            PreferenceManager.setUserChips(jsonObject.getJSONObject("data").getLong("chips"));
            PreferenceManager.setUserCoins(jsonObject.getJSONObject("data").getLong("coins"));
            PreferenceManager.setProfilePic(jsonObject.getJSONObject("data").getString("pp"));
            PreferenceManager.setLoginType(jsonObject.getJSONObject("data").getString("ult"));
            PreferenceManager.setFormattedUserID(jsonObject.getJSONObject("data").getString("userID"));
            PreferenceManager.setUserIDForFriends(jsonObject.getJSONObject("data").getString("uid"));
            PreferenceManager.setReferralLink(jsonObject.getJSONObject("data").getString("reflink"));
            // The logged-in flag is set only after all fields are stored, so it stays false if
            // parsing stopped early.
            PreferenceManager.setLoggedIn(true);
            // Redraws right away so the new name, picture and balances show without waiting for
            // onResume.
            setData(false);

            // When IR is present and true, the reply is expected to also carry data.roomId, and
            // the user is offered a rejoin of that table.
            if(jsonObject.has("IR")){
                if(jsonObject.getBoolean("IR")){
                    showRejoinPopup(jsonObject.getJSONObject("data").getString("roomId"), "Rejoin", "would you like to join previous table?", false);
                }
            }
        }
    }

    /**
     * Builds the Handler that Connection posts server replies to. msg.what selects the reply and
     * msg.obj holds its JSON text. Most branches close the loader first, then parse the reply and
     * act only on sc 1, staying silent on other codes. Returning false lets the Handler's own
     * handleMessage run as well, which does nothing for a plain Handler.
     */
    private void initHandler() {

        handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // join table response
                    if (msg.what == myData.response.JOIN_TABLE) {
                        // The loader is closed before parsing, so it comes down even when the
                        // payload is malformed and the JSONException is only printed.
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                // The whole reply is passed on as the data extra for
                                // Activity_GameScreen to parse.
                                Intent intent = new Intent(Activity_PlayNow.this, Activity_GameScreen.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            } else if (jsonObject.getInt("sc") == myData.NOT_ENOUGH_CHIPS) {
                                commonPopup.showPopup("Alert", jsonObject.getString("Message"), "Buy Chips", "Cancel");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            loader.showLoader("Getting chips data...");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        events.getChipsStore();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                commonPopup.showPopup("Alert", jsonObject.getString("Message"), "Ok", "");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (msg.what == myData.response.REMOVED_FROM_TIMEOUT) {
                        // The popup has no negative label, and its negative handler does nothing.
                        commonPopup.showPopup("Alert", "You are removed from playing as you didn't take turn 2 times.", "Ok", "");
                        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                            @Override
                            public void onPositiveButtonClicked(Dialog dialog) {
                                try{
                                    dialog.dismiss();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegativeButtonClicked(Dialog dialog) {

                            }
                        });
                    }
                    // login / signup responses
                    else if (msg.what == myData.response.LOGIN_SIGNUP || msg.what == myData.response.THIRD_PARTY_SIGNUP) {
                        // Login and signup replies share one path. The notification count is
                        // requested only if handleLoginResponse finishes without throwing.
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            handleLoginResponse(msg.obj.toString());
                            events.getNotificationCounts();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // socket connected
                    else if (msg.what == myData.response.SOCKET_CONNECTED) {
                        // On a connect message, the flags say why the socket was reconnected. A
                        // pending Facebook connect starts the Facebook login with the loader still
                        // showing. A logout opens Activity_Login and finishes this screen.
                        // Otherwise only the loader is closed.
                        if (isProceedToFbLogin) {
                            loginWithFacebook();
                        }else if(isFromLogout){
                            try{
                                loader.finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            isFromLogout = false;
                            Intent intent = new Intent(Activity_PlayNow.this, Activity_Login.class);
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                loader.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // socket disconnected
                    else if (msg.what == myData.response.SOCKET_DISCONNECTED) {
                        // On a disconnect message, the socket reconnects only when this screen
                        // started the disconnect for Facebook login or logout; that reconnect
                        // leads to the connect branch above. Other disconnects are left alone
                        // here.
                        if(isProceedToFbLogin || isFromLogout){
                            try {
                                // Reconnects to the same BASE_URL that setData uses for relative
                                // picture paths. A malformed URL is only printed, which leaves the
                                // loader showing.
                                connection.socketConnect(myData.BASE_URL);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (msg.what == myData.response.LEADER_BOARD) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Status 1 opens the leaderboard with the raw reply; any other status
                            // only closes the loader.
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, LeaderBoard.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == myData.response.USER_PROFILE) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                // The raw profile reply is passed along with isFromPlaying set to
                                // false.
                                Intent intent = new Intent(Activity_PlayNow.this, Activity_Profile.class);
                                intent.putExtra("data", msg.obj.toString());
                                intent.putExtra("isFromPlaying", false);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (msg.what == myData.response.NOTIFICATIONS_LIST) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, NotificationsActivity.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // notification count update
                    else if (msg.what == myData.response.NOTIFICATIONS_COUNT) {
                        // Reads the count from PreferenceManager rather than from msg.obj; zero
                        // hides the badge as in setData.
                        txtNotificationsCount.setText(""+PreferenceManager.getNotificationCount());
                        if(PreferenceManager.getNotificationCount() > 0){
                            notificationsCountFrame.setVisibility(View.VISIBLE);
                        }else {
                            notificationsCountFrame.setVisibility(View.GONE);
                        }
                    }
                    else if (msg.what == myData.response.WEEKLY_WINNER_CONTEST) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, WeeklyWinner.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (msg.what == myData.response.UPDATE_CHIPS) {
                        // Only the chips label is redrawn from the stored balance; the coins label
                        // is left as it is.
                        txt_chips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
                    }
                    else if (msg.what == myData.response.GAME_TABLE_LIST) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, PlayOnTable.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // maintenance mode status
                    else if (msg.what == myData.response.MAINTENANCE_MODE) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                // The time value is handed to startMaintenanceTimer, which divides
                                // it by 1000, so it is treated as milliseconds. When m_mode is
                                // false the countdown starts. When it is true, Connection shows
                                // its maintenance popup with mtime instead.
                                long remainingTime = jsonObject.getLong("time");
                                if(!jsonObject.getBoolean("m_mode")){
                                    startMaintenanceTimer(remainingTime);
                                }else{
                                    long maintenanceRemainingTime = jsonObject.getLong("mtime");
                                    connection.showMaintenancePopup(maintenanceRemainingTime);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // daily bonus collected
                    else if (msg.what == myData.response.DAILY_BONUS_COLLECT) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                // The new balance from the reply and the collection date are
                                // stored before either follow-up, so the next setData shows the
                                // updated chips.
                                PreferenceManager.setUserChips(jsonObject.getLong("chips"));
                                PreferenceManager.setLastDbCollectionDate();
                                // isShare was set by the dialog button that sent the request.
                                // Share opens the share with the referral link; otherwise the
                                // popup quotes chipsToBeCollected. Both paths close this activity,
                                // the share through onActivityResult and the popup through its
                                // buttons.
                                if(isShare){
                                    shareAppOnWhatsApp();
                                }else{
                                    showAlert(chipsToBeCollected);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if (msg.what == myData.response.CHIPS_STORE_LIST) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, ChipsStore.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (msg.what == myData.response.COINS_STORE_LIST) {
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                Intent intent = new Intent(Activity_PlayNow.this, CoinsStore.class);
                                intent.putExtra("data", msg.obj.toString());
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
            }
        });
    }


    /**
     * Starts the Facebook SDK login asking for public_profile, email and user_friends. On success,
     * it fetches the user's Graph profile and then signs up with the game server. It is called
     * from the socket connect branch while isProceedToFbLogin is set and the loader is already
     * showing. Cancel and error only close the loader.
     */
    public void loginWithFacebook() {

        // A new CallbackManager is made for each attempt. onActivityResult forwards the login
        // screen's result to it, which is what fires the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(
                this, Arrays.asList("public_profile", "email", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed profile request gives no object; the guest stays.
                                if (object == null)
                                    return;
                                Log.d("FACEBOOK LOGIN", "LOGIN RESPONSE::::" + object.toString());
                                try {
                                    PreferenceManager.setThirdPartyId(object.getString("id"));
                                    PreferenceManager.setUserName(object.getString("name"));
                                    // Only id and name are required in the Graph reply; a missing
                                    // one ends in the JSONException catch with no signup sent.
                                    // Picture, gender and email are stored only when present.
                                    if (object.has("picture"))
                                        PreferenceManager.setProfilePic(object.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    if (object.has("gender")) {
                                        if (object.getString("gender").equals("male")) {
                                            PreferenceManager.setGender(1);
                                        } else
                                            PreferenceManager.setGender(2);
                                    }
                                    if (object.has("email"))
                                        PreferenceManager.setUserEmail(object.getString("email"));

                                    // Login type fb is stored before the signup so that later
                                    // setData calls hide the Facebook offer. The flag is cleared
                                    // so a later reconnect does not start another login.
                                    PreferenceManager.setLoginType("fb");
                                    isProceedToFbLogin = false;
                                    try{
                                        loader.showLoader("Logging in...");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The server's signup reply comes back through the handler's
                                    // login branch, which stores the account and closes the
                                    // loader.
                                    events.facebookSignup();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Asks for a 500 by 500 picture plus profile fields. The picture URL
                        // contains http, so setData later loads it directly rather than prefixing
                        // BASE_URL.
                        parameters.putString("fields", "id,name,picture.width(500).height(500),gender,email,birthday,first_name,last_name");
                        request.setParameters(parameters);
                        // The request is sent asynchronously; onCompleted above receives the
                        // result.
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("FACEBOOK LOGIN", "LOGIN CANCELLED");
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("FACEBOOK LOGIN", "LOGIN ERROR::" + exception.getMessage());
                        try{
                            loader.finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Each time the lobby comes to the front, this activity, its loader and its handler are
     * registered with the shared Connection so that replies are delivered here, and the cached
     * data is redrawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connection.setActivity(Activity_PlayNow.this, loader);
        connection.setHandler(handler);

        setData(true);
    }

    /** The wake lock and the maintenance countdown go with the lobby. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (maintenanceTimer != null) {
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }
    }


    @Override
    public void onClick(View view) {
        // Taps are dropped while getElapsedTime reports less than 1 since the last accepted tap.
        // The timestamp is updated only for accepted taps, so a burst of taps does not keep
        // pushing the block forward.
        double elapsedSeconds = myData.getElapsedTime(lastClickedTime);
        if (elapsedSeconds < 1) {
            System.out.println(">>>> return from onClick...." + elapsedSeconds);
            return;
        }
        lastClickedTime = System.currentTimeMillis();

        if (view == imgPlaynow) {
            try {
                myData.pendingMessages.clear();
                loader.showLoader("Joining table...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // AppData.pendingMessages is cleared just before asking to join, inside the same try
            // as the loader.
            events.joinTable("DJ", "", 1);
        } else if (view == profile_layout) {
            try {
                loader.showLoader("Fetching your profile...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.getUserProfile(PreferenceManager.getUserID());
        } else if (view == imgwatchVideo){
            // The ad is shown only if the load started in onCreate, or after the last close, has
            // finished; otherwise a toast asks the user to try later.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }else{
                Toast.makeText(this, "Currently no video available, Try again later.", Toast.LENGTH_LONG).show();
            }
        }  else if (view == minigame_layout) {
            startActivity(new Intent(this, MiniGames.class));
        } else if (view == imgFriends) {
            startActivity(new Intent(this, FriendsActivity.class));
        } else if (view == imgLeaderBoard) {
            try {
                loader.showLoader("Getting leaderboard...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.getLeaderBoard(1, 2);
        } else if (view == imgSetting) {
            // The settings panel is shown in place; its login/logout button calls back into
            // onLoginOrLogoutClicked.
            settingsLayout.setVisibility(View.VISIBLE);
        } else if (view == imgNotification) {
            events.getNotificationList();
        } else if (view == getFreeChipsLinear || view == fb_connect) {
            if(PreferenceManager.getLoginType().equalsIgnoreCase("fb")){
                getFreeChipsLinear.setVisibility(View.GONE);
            }else {
                try {
                    loader.showLoader("Connecting to facebook...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isProceedToFbLogin = true;
                connection.disconnectSocket();
            }
        } else if(view == share_layout){
            shareApp();
        }else if(view == imgPrivateTable) {
            startActivity(new Intent(this, PrivateTable.class));
        }else if(view == imgSelectTable) {
            events.getGameTableList();
        }else if(view == chips_layout){
            try {
                loader.showLoader("Getting chips data...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.getChipsStore();
        }else if(view == diamond_layout) {
            try {
                loader.showLoader("Getting coins data...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.getCoinsStore();
        }
        // The click sound plays after any accepted tap, including one on a view that matches no
        // branch.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Opens a plain text share with the referral link directly in WhatsApp. The app is first
     * looked up by package name; if it is missing, NameNotFoundException shows a toast. Unlike the
     * daily bonus share, nothing here closes the activity afterwards.
     */
    private void shareApp(){
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this lovely card game 28 Card Game and experience the real fun of playing any card game.\n\n " + PreferenceManager.getReferralLink());
            startActivity(sendIntent);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Please install whatsapp app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the session. It signs out of Facebook when that was the login type, and disconnects the
     * socket with isFromLogout set so the reconnect leads to Activity_Login. It blanks the stored
     * id, name, picture, balances and logged-in flag. Stored values such as the referral link and
     * formatted ids are not changed here.
     */
    private void logout() {
        if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connection.disconnectSocket();
        isFromLogout = true;

        PreferenceManager.setUserID("");
        PreferenceManager.setUserName("");
        PreferenceManager.setLoginType("");
        PreferenceManager.setUserChips(0);
        PreferenceManager.setUserCoins(0);
        PreferenceManager.setProfilePic("");
        PreferenceManager.setLoggedIn(false);
        PreferenceManager.setLoginType("");
    }

    /**
     * Shows a countdown until maintenance. time is divided by 1000, so 125000 gives 125 seconds,
     * shown first as 02:05 and then one second less on each tick. The task fires immediately and
     * then every 1000 ms. Its work moves to the UI thread because Timer runs on its own thread. At
     * zero the label is hidden and the timer stops.
     */
    private void startMaintenanceTimer(long time){
        // Any earlier countdown is cancelled first, so two timers never decrement maintenanceTime
        // together.
        if(maintenanceTimer != null){
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }
        maintenanceTimer = new Timer();
        // The int cast truncates, so 125900 ms also gives 125 seconds.
        maintenanceTime = (int)(time/1000);
        txtMaintenanceMode.setVisibility(View.VISIBLE);
        maintenanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(maintenanceTime <= 0){
                            txtMaintenanceMode.setVisibility(View.GONE);
                            if (maintenanceTimer != null) {
                                maintenanceTimer.cancel();
                                maintenanceTimer = null;
                            }
                        }else {
                            int minutes = maintenanceTime / 60;
                            int seconds = maintenanceTime % 60;
                            // %02d pads both parts to two digits, so 65 seconds shows as 01:05.
                            txtMaintenanceMode.setText("Server will go in maintenance mode\n in " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            maintenanceTime = maintenanceTime - 1;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Builds and shows the daily bonus dialog from a JSON object with a data array and an index
     * that picks the entry to show; index 2 shows the third entry's day and amount. An index
     * outside the array throws JSONException before the dialog appears. Each button records
     * isShare, shows a loader, may show a full-screen ad, requests the collect and closes the
     * dialog. The reply is handled in the handler's 1023 branch.
     */
    private void Daily_Bonus(JSONObject jsonObject) throws JSONException {
        final Dialog dialog = new Dialog(this, R.style.GdxTheme);
        AnimationUtils.loadAnimation(this, R.anim.star_anim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.BLACK);
        backgroundDrawable.setAlpha(200);
        // A black background at alpha 200 out of 255 dims the screen behind the dialog.
        dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
        dialog.setContentView(R.layout.activity_dailybonus);
        dialog.setCancelable(true);

        TextView txt_day = dialog.findViewById(R.id.txt_dayvalue);
        TextView txt_price = dialog.findViewById(R.id.txt_pricevalue);
        Button btn_collect = dialog.findViewById(R.id.btn_collect);
        Button btn_share = dialog.findViewById(R.id.btn_share);

        JSONArray dataDetails = jsonObject.getJSONArray("data");
        int index = jsonObject.getInt("index");

        txt_day.setText("" + dataDetails.getJSONObject(index).getString("day"));
        // The amount is formatted like the lobby balances and followed by the word Chips.
        txt_price.setText(myData.getFormattedChips(dataDetails.getJSONObject(index).getLong("amount")) + " Chips");

        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShare = false;
                try {
                    loader.showLoader("Adding chips...");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Random random = new Random();
                // nextInt(4) + 1 yields 1 to 4, so matching 2 shows a full-screen ad on about one
                // tap in four.
                int random_number = random.nextInt(4) + 1;
                if(random_number == 2){
                    loadAds.showFullAd(1);
                }

                // The collect request carries isShare, and the handler reads the same field to
                // choose between sharing and the popup.
                events.getDailyBonusCollect(isShare);
                dialog.dismiss();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShare = true;
                try {
                    loader.showLoader("Adding chips & sharing...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Random random = new Random();
                int random_number = random.nextInt(4) + 1;
                if(random_number == 2){
                    loadAds.showFullAd(1);
                }

                events.getDailyBonusCollect(isShare);
                dialog.dismiss();
            }
        });
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both amounts are stored before the dialog shows, so they are ready when the collect
        // reply arrives.
        chipsToBeCollected = dataDetails.getJSONObject(index).getLong("amount");
        chipsToBeCollectedWithShare = dataDetails.getJSONObject(index).getLong("amountShare");

        dialog.show();

    }

    /**
     * Opens the WhatsApp share with the referral link for a result, so coming back from it closes
     * this activity in onActivityResult. If the app is missing, ActivityNotFoundException shows a
     * toast and the activity stays open.
     */
    private void shareAppOnWhatsApp() {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this lovely card game CallbrakMultiplayer and experience the real fun of playing any card game.\n" + PreferenceManager.getReferralLink());
            startActivityForResult(intent, WHATSAPP_SHARE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please make sure whatsApp is installed in your phone and try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles two kinds of result. The daily bonus share closes the lobby whatever the result
     * code. Every result, including the Facebook login screen's, is passed to callbackManager once
     * a login has been started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHATSAPP_SHARE) {
            finish();
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Settings panel button. A guest account starts the Facebook connect by disconnecting with
     * isProceedToFbLogin set; any other login type logs out. The loader shown here is closed later
     * by the connect branch or the Facebook callbacks.
     */
    @Override
    public void onLoginOrLogoutClicked() {
        try{
            loader.showLoader("Please wait...");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(PreferenceManager.getLoginType().equalsIgnoreCase("guest")){
            isProceedToFbLogin = true;
            connection.disconnectSocket();
        }else {
            logout();
        }
    }

    /**
     * Shows the collected amount, formatted by getFormattedChips, and closes the lobby when either
     * button is pressed.
     */
    private void showAlert(long chipsToBeCollected) {
        commonPopup.showPopup("Alert", "Congratulations, " + myData.getFormattedChips(chipsToBeCollected) + " chips added to your account.", "OK", "");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onNegativeButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Requests a rewarded video with the ad unit id from string resources; the outcome arrives in
     * the rewarded video callbacks below.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.rewardedvideo_ad), new AdRequest.Builder().build());
    }



    /**
     * Starts loading the next ad as soon as one is closed, so a later tap on the watch-video
     * button can find one ready.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Called by the ad SDK when the user earns the reward. The popup only informs the user; the
     * credit itself is requested through watchedRewardVideo with false.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        commonPopup.showPopup("Congratulations!!", myData.rewardVideoChips + " chips are credited to your account.", "OK", "");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                try{
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeButtonClicked(Dialog dialog) {
                try{
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        events.watchedRewardVideo(false);

    }

    /**
     * The remaining ad callbacks need no action on this screen.
     */
    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Load failures are only printed with their error code; nothing here retries the load.
        System.out.println(">>>> error failed code::::" + i);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
