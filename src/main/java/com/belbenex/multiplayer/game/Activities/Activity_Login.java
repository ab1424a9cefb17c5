/*
 * Drives the game's login screen, from fetching the socket server address to saving the user's
 * session. A single Handler is given to both the server lookup request and the shared Connection,
 * so every reply comes back to handleMessage. Code 200 carries server info, which chooseServer
 * uses to open the socket. Codes 1001 and 1019 carry login results, which handleLoginResponse
 * copies into PreferenceManager before opening Activity_PlayNow. On Android M and above, nothing
 * starts until the phone state and storage permissions are granted, because only a grant in
 * onRequestPermissionsResult starts the server lookup.
 */
package com.belbenex.multiplayer.game.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.Logs;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Utils.SendPostRequest;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * onClick tells these two buttons apart by reference, so they must be the exact instances set
     * up in defineIds.
     */
    ImageView fb_login, guest_login;

    private Connection connection;
    private AppData myData;
    private Events events;
    private Loader loader;
    private Handler handler;
    ImageView rays;
    Animation rotation;
    /**
     * Stays null until the Facebook button is first used; onActivityResult checks for null before
     * forwarding results to it.
     */
    private CallbackManager callbackManager;
    /**
     * onRequestPermissionsResult acts only on results that carry this request code.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    RelativeLayout main_root;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        rotation = AnimationUtils.loadAnimation(this, R.anim.rotetion);
        rays=findViewById(R.id.rays);
        main_root=findViewById(R.id.root_layout);
        // Sets the duration after loading, so it replaces whatever duration the animation resource
        // gives: one rotation of the rays takes 8000 ms.
        rotation.setDuration(8000);
        rays.startAnimation(rotation);

        // Runs before the listeners are attached; it applies the app font to everything under the
        // root layout.
        PreferenceManager.overrideFonts(getApplicationContext(),main_root);
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);

        defineIds();
        initHandler();

        // Permissions are checked only at runtime from Marshmallow on; below that, no request is
        // made and no server lookup starts from this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Marshmallow
            if (!checkPermission()) {
                getPermissions();
            }
        }
    }

    private void defineIds() {

        fb_login = findViewById(R.id.fb_login);
        guest_login = findViewById(R.id.guest_login);

        fb_login.setOnClickListener(this);
        guest_login.setOnClickListener(this);
    }

    private void initHandler() {
        // The handler belongs to this activity's thread, so replies posted to it by
        // SendPostRequest or Connection run on the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Server info reply: the loader is closed first, in its own try, so a failure
                // there still lets the socket connect.
                if (msg.what == myData.response.CHOOSE_SERVER) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        chooseServer(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // login responses
                else if (msg.what == myData.response.LOGIN_SIGNUP ||
                        msg.what == myData.response.THIRD_PARTY_SIGNUP) {
                    // Notification counts are requested after any login reply that parses, even
                    // when sc is not 1; if the JSON throws, both steps are skipped.
                    try {
                        handleLoginResponse(msg.obj.toString());
                        events.getNotificationCounts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (msg.what == myData.response.SOCKET_CONNECTED) {
                    // Only resends guestSignup when a session is already stored, so a first-time
                    // user is not signed up without pressing a button.
                    if(PreferenceManager.isLoggedIn()){
                        events.guestSignup();
                    }

                }
                // Returning false means the message is reported as not consumed by this callback.
                return false;
            }
        });
    }

    /**
     * Every field except IR must be present under data; one missing key throws before setLoggedIn,
     * so a partial session is never marked as logged in.
     */
    private void handleLoginResponse(String data) throws JSONException {
        JSONObject RESULT = new JSONObject(data);

        // Only sc 1 is handled; any other value returns silently and leaves the loader showing.
        int status = RESULT.getInt("sc");
        if (status == myData.SUCCESS_STATUS_CODE) {
            PreferenceManager.setUserID(RESULT.getJSONObject("data").getString("_id"));
            PreferenceManager.setUserName(RESULT.getJSONObject("data").getString("un"));
            PreferenceManager.setLoginType(RESULT.getJSONObject("data").getString("ult"));
            PreferenceManager.setUserChips(RESULT.getJSONObject("data").getLong("chips"));
            PreferenceManager.setUserCoins(RESULT.getJSONObject("data").getLong("coins"));
            PreferenceManager.setProfilePic(RESULT.getJSONObject("data").getString("pp"));
            PreferenceManager.setLoginType(RESULT.getJSONObject("data").getString("ult"));
            PreferenceManager.setFormattedUserID(RESULT.getJSONObject("data").getString("userID"));
            PreferenceManager.setUserIDForFriends(RESULT.getJSONObject("data").getString("uid"));
            PreferenceManager.setReferralLink(RESULT.getJSONObject("data").getString("reflink"));

            PreferenceManager.setLoggedIn(true);
            // A missing IR flag counts as false, so the dashboard opens without a rejoin request.
            openDashboard(RESULT.has("IR") ? RESULT.getBoolean("IR") : false, RESULT);
        }
    }

    /**
     * Reads the socket endpoint from the server lookup reply and connects; a status_code other
     * than 1 does nothing.
     */
    private void chooseServer(String response) throws JSONException {
        JSONObject RESULT = new JSONObject(response);

        int status = RESULT.getInt("status_code");

        if (status == myData.SUCCESS_STATUS_CODE) {
            String socket_port = RESULT.getJSONObject("info").getString("port");
            String socket_host = RESULT.getJSONObject("info").getString("host");
            String socket_proto = RESULT.getJSONObject("info").getString("proto");
            // fc is required, but rvchips is optional; when rvchips is absent, rewardVideoChips
            // keeps its earlier value.
            myData.fbChips = RESULT.getLong("fc");
            if (RESULT.has("rvchips")) {
                myData.rewardVideoChips = RESULT.getLong("rvchips");
            }

            RESULT.getJSONObject("info").getBoolean("m_mode");
            myData.BASE_URL = socket_proto + "://" + socket_host + ":" + socket_port;

            Logs.print(">>> socket url is::::" + myData.BASE_URL);
            try {
                // A malformed address is only logged, so the screen stays up with no socket and no
                // further message.
                connection.socketConnect(myData.BASE_URL);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the Facebook login and, on success, loads the profile into PreferenceManager before
     * sending facebookSignup through Events.
     */
    private void loginWithFacebook() {
        // A new CallbackManager on each press replaces the field, so onActivityResult always feeds
        // the most recent login attempt.
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        loginManager.logInWithReadPermissions(this, permissionNeeds);
        // The callback can be registered after the login starts, because the result only arrives
        // later through onActivityResult.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse response) {
                                // A failed profile request gives no object; the login screen
                                // stays for another try.
                                if (me == null)
                                    return;
                                Log.d("FACEBOOK LOGIN", "LOGIN RESPONSE::::" + me.toString());

                                try {
                                    // id and name are required; if either is missing, a
                                    // JSONException is logged and no signup is sent. Picture,
                                    // gender and email are read only when present.
                                    PreferenceManager.setThirdPartyId(me.getString("id"));
                                    PreferenceManager.setUserName(me.getString("name"));
                                    if(me.has("picture")) {
                                        PreferenceManager.setProfilePic(me.getJSONObject("picture").getJSONObject("data").getString("url"));
                                    }

                                    if(me.has("gender")){
                                        if(me.getString("gender").equals("male")){
                                            PreferenceManager.setGender(1);
                                        }else{
                                            PreferenceManager.setGender(2);
                                        }
                                    }
                                    if(me.has("email")){
                                        PreferenceManager.setUserEmail(me.getString("email"));
                                    }


                                    PreferenceManager.setLoginType("fb");
                                    loader.showLoader("Logging in...");
                                    events.facebookSignup();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only these fields are asked for in the profile request, and the keys read in
                // onCompleted all come from this list.
                parameters.putString("fields", "id,name,picture,gender,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("FACEBOOK LOGIN", "LOGIN CANCELLED");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FACEBOOK LOGIN", "LOGIN ERROR::" + e.getMessage());
            }
        });
    }

    /**
     * Clears the loader and opens the game screen with the rejoin flag; finish() removes login
     * from the back stack.
     */
    private void openDashboard(boolean isRejoin, JSONObject result) {
        try {
            loader.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent in = new Intent(Activity_Login.this, Activity_PlayNow.class);
        in.putExtra("isRejoin", isRejoin);
        // the lobby's rejoin check reads the game type and the room, as after the splash login
        in.putExtra("type", result.optInt("type", 1));
        in.putExtra("roomId", result.optJSONObject("data").optString("roomId"));
        startActivity(in);
        finish();
    }


    /**
     * Falls back to a random UUID when ANDROID_ID is null, so in that case the stored id changes
     * on every call.
     */
    private String getAndroidId() {
        String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        Logs.print(">>> device Id is:::" + android_id);
        if (android_id == null)
            android_id = UUID.randomUUID().toString();
        return android_id;
    }

    /**
     * On O and above, Build.getSerial() is used once the phone state permission is granted (from
     * Android 10 on it is refused to this app); on older releases, Build.SERIAL is read. A null
     * result is replaced by a random UUID.
     */
    private String getSerialNumber() {
        String serialNumber = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    serialNumber = Build.getSerial();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            serialNumber = Build.SERIAL;
        }
        Logs.print(">>> serial number is:::" + serialNumber);
        if (serialNumber == null)
            serialNumber = UUID.randomUUID().toString();
        return serialNumber;
    }

    @Override
    public void onClick(View v) {

        // Both branches store the same guest defaults and then start the Facebook flow; the
        // callback overwrites the name and login type once the profile arrives.
        if (v == fb_login){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Marshmallow
                if (checkPermission()) {
                    PreferenceManager.setUserName("tempName");
                    PreferenceManager.setDeviceId(getAndroidId());
                    PreferenceManager.setSerialNumber(getSerialNumber());
                    PreferenceManager.setLoginType("guest");
                    loginWithFacebook();
                } else {
                    getPermissions();
                }
            }else{
                PreferenceManager.setUserName("tempName");
                PreferenceManager.setDeviceId(getAndroidId());
                PreferenceManager.setSerialNumber(getSerialNumber());
                PreferenceManager.setLoginType("guest");
                loginWithFacebook();
            }
        }
        else if (v == guest_login) {
            // The guest flow shows the loader before sending guestSignup; the later login reply
            // closes it in openDashboard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow
                if (checkPermission()) {
                    try {loader.showLoader("Logging in...");}catch (Exception e){e.printStackTrace();}
                    PreferenceManager.setUserName("tempName");
                    PreferenceManager.setDeviceId(getAndroidId());
                    PreferenceManager.setSerialNumber(getSerialNumber());
                    PreferenceManager.setLoginType("guest");
                    events.guestSignup();
                } else {
                    getPermissions();
                }
            }else{
                try {loader.showLoader("Logging in...");}catch (Exception e){e.printStackTrace();}
                PreferenceManager.setUserName("tempName");
                PreferenceManager.setDeviceId(getAndroidId());
                PreferenceManager.setSerialNumber(getSerialNumber());
                PreferenceManager.setLoginType("guest");
                events.guestSignup();
            }
        }
        // Plays the click sound on every click delivered here, including presses that only end up
        // asking for permissions.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects the shared Connection to this activity each time it resumes, so socket replies
        // reach this screen's handler.
        connection.setActivity(this, loader);
        connection.setHandler(handler);
    }

    /**
     * Returns true only when all three permissions are granted; for example, if phone state is
     * granted but both storage permissions are denied, two entries are added and the result is
     * false.
     */
    public boolean checkPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermissionsWithMessage = new ArrayList<>();
        if (!addPermission1(listPermissionsNeeded, Manifest.permission.READ_PHONE_STATE))
            listPermissionsWithMessage.add("Reed Phone State");
        if (!addPermission1(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            listPermissionsWithMessage.add("Write External storage");
        if (!addPermission1(listPermissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
            listPermissionsWithMessage.add("Read External storage");

        if (listPermissionsNeeded.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only when it is
     * not granted and no rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermissionsWithMessage = new ArrayList<>();
        if (!addPermission(listPermissionsNeeded, Manifest.permission.READ_PHONE_STATE))
            listPermissionsWithMessage.add("Reed Phone State");
        if (!addPermission(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            listPermissionsWithMessage.add("Write External storage");
        if (!addPermission(listPermissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE))
            listPermissionsWithMessage.add("Read External storage");

        if (listPermissionsNeeded.size() > 0) {
            if (listPermissionsWithMessage.size() > 0) {
                // The loop body runs exactly once, so this branch makes the same single request as
                // the line after it.
                for (int i = 0; i < 1; i++) {
                    requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first result is checked, and it belongs to the first permission in the
            // request; if that one was granted, the server lookup starts and its reply arrives as
            // message 200.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                new SendPostRequest(handler).execute();
            }
        }
    }
}
