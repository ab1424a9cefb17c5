/*
 * Keeps one socket.io connection to the game server for the whole app and routes its traffic to
 * the screens. Outgoing requests are JSON objects encrypted with CryptLib and emitted as "req".
 * Each "res" reply is decrypted and parsed, and its "en" code picks a response code and a target:
 * the handler set by the current screen, the game screen's static handler (or a pending queue), or
 * the challenge popup's handler. Callers set the activity through setActivity before connecting,
 * because the connect, disconnect and error callbacks post to that activity's UI thread. A
 * one-second heartbeat timer drops the connection when replies stop, and a maintenance reply shows
 * a countdown dialog that leads back to the splash screen.
 */
package com.belbenex.multiplayer.game.Webservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.Activities.Activity_PlayNow;
import com.belbenex.multiplayer.game.Activities.Activity_Splash;
import com.belbenex.multiplayer.game.Activities.ChallengePopup;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.CryptLib;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.Logs;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    /**
     * Lazily created singleton; getInstance builds it together with the shared cryptLib.
     */
    private static Connection connection;
    /**
     * Static and shared by sendMessage and the "res" listener; if its constructor throws, the
     * exception is only printed and this stays null.
     */
    private static CryptLib cryptLib;
    /**
     * Stays null until the first socketConnect; isSocketConnected reports false until then.
     */
    private Socket socket;
    /**
     * Handler of the screen that last called setHandler; most replies and the connect and
     * disconnect notices go to it, and each call replaces the previous one.
     */
    private Handler handler;
    /**
     * Its UI thread runs all loader, toast and dialog work, so it must be set before
     * socketConnect; the listeners dereference it without a null check.
     */
    private Activity activity;
    private Loader loader;
    private AppData myData;
    private Timer heartbeatTimer;
    private Timer maintenanceTimer;
    private Dialog maintenancePopup;
    /**
     * Counted in heartbeat ticks of 1000 ms, so 300 ticks is about five minutes without a "res"
     * message.
     */
    private int HEARTBEAT_EXPIRY_SECONDS = 300;
    /**
     * heartbeatTime counts ticks since the last "res" reply; maintenanceTime counts down the
     * seconds left in the maintenance dialog.
     */
    private int heartbeatTime, maintenanceTime;

    private final String TAG = "EVENT";
    /**
     * Set by disconnectSocket so the disconnect listener can tell a requested disconnect from a
     * dropped link; the listener clears it again.
     */
    private boolean isManuallyDisconnect = false;

    public Connection() {
        myData = AppData.getInstance();
    }

    /**
     * Only the first call builds the CryptLib and the instance; later calls return the same
     * object.
     */
    public static Connection getInstance() {
        if (connection == null) {
            try {
                cryptLib = new CryptLib();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
            connection = new Connection();
        }
        return connection;
    }

    public void socketConnect(String url) throws URISyntaxException {
        // An already connected socket is reused, so calling this repeatedly does not open a second
        // connection.
        if (socket != null && isSocketConnected()) {
            Logs.print(">>>> returning....");
            return;
        }
        Logs.print(">>>> Socket is connecting....");
        // a socket still trying to reconnect is closed, so only the new one gets events
        if (socket != null) {
            socket.close();
        }
        IO.Options options = new IO.Options();
        // Restricts the client to the websocket transport, so it does not start with HTTP
        // long-polling.
        options.transports = new String[]{"websocket"};
        socket = IO.socket(url, options);
        // Listeners are attached before connect() so the connect event cannot be missed.
        setListeners();
        socket.connect();

    }

    private void setListeners() {
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket Connected....");
                // Any loader showing "Reconnecting..." from an earlier drop is closed once the
                // link is back.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loader != null) {
                            loader.finish();
                        }
                    }
                });
                if (handler != null) {
                    handler.sendEmptyMessage(myData.response.SOCKET_CONNECTED);
                }

                // Restarts the heartbeat on every connect or reconnect, which cancels any older
                // timer and zeroes the tick count.
                startHeartbeatTimer();

            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (int i = 0; i < args.length; i++) {
                    Log.d(TAG, "Socket Disconnected...." + args[i].toString());
                }
                if (handler != null) {
                    handler.sendEmptyMessage(myData.response.SOCKET_DISCONNECTED);
                }

                // Only an unrequested drop shows the reconnect loader; a requested one just clears
                // the flag, so the next unexpected drop shows the loader again.
                if (!isManuallyDisconnect) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loader != null) {
                                loader.showLoader("Reconnecting...");
                            }
                        }
                    });
                } else {
                    isManuallyDisconnect = false;
                }

            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket Error....");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "socket error...", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).on("res", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // Server payloads arrive encrypted
                    String data = cryptLib.decryptSimple(args[0].toString(), "YOUR_SECRET_KEY", "YOUR_IV_KEY");
                    Logs.print(">>>>>>>> Receiving...." + data);
                    // Any reply, whatever its event, counts as proof of life and resets the
                    // heartbeat count.
                    heartbeatTime = 0;
                    JSONObject object = new JSONObject(data);

                    // Replies without an "en" field are parsed but not passed on.
                    if (object.has("en")) {
                        String eventName = object.getString("en");
                        eventReceived(eventName, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Maps the short event code to a response code and a target. Table and menu events go to the
     * current screen's handler through TransferMessage; in-game events go to the game screen
     * through sendMessageToPlayScreen. GSP, TPSP and UOSID are compared case-sensitively, and all
     * other codes ignore case, so "gtl" matches GTL but "gsp" does not match GSP.
     */
    private void eventReceived(String eventName, JSONObject object) {
        if (eventName.equals("GSP")) {
            TransferMessage(myData.response.LOGIN_SIGNUP, object);
        } else if (eventName.equals("TPSP")) {
            TransferMessage(myData.response.THIRD_PARTY_SIGNUP, object);
        } else if (eventName.equalsIgnoreCase("GTL")) {
            TransferMessage(myData.response.GAME_TABLE_LIST, object);
        } else if (eventName.equalsIgnoreCase("JT")) {
            System.out.println(">>>> join table...00000");
            // A join-table reply goes to the challenge popup while it has a handler, and otherwise
            // to the current screen.
            if (ChallengePopup.handler != null) {
                System.out.println(">>>> join table..11111");
                TransferMessageToChallenge(myData.response.JOIN_TABLE, object);
            } else {
                System.out.println(">>>> join table...2222");
                TransferMessage(myData.response.JOIN_TABLE, object);
            }
        } else if (eventName.equalsIgnoreCase("NU")) {
            sendMessageToPlayScreen(myData.response.NEW_USER, object);
        } else if (eventName.equalsIgnoreCase("GST")) {
            sendMessageToPlayScreen(myData.response.GAME_START_TIME, object);
        } else if (eventName.equalsIgnoreCase("CBV")) {
            sendMessageToPlayScreen(myData.response.COLLECT_BOOT_VALUE, object);
        } else if (eventName.equalsIgnoreCase("DC")) {
            sendMessageToPlayScreen(myData.response.DEAL_CARDS, object);
        } else if (eventName.equalsIgnoreCase("DC")) {
            sendMessageToPlayScreen(myData.response.DEAL_CARDS_2, object);
        } else if (eventName.equalsIgnoreCase("SB")) {
            sendMessageToPlayScreen(myData.response.SELECT_BID, object);
        } else if (eventName.equalsIgnoreCase("CB")) {
            sendMessageToPlayScreen(myData.response.CALL_BID, object);
        } else if (eventName.equalsIgnoreCase("SHT")) {
            sendMessageToPlayScreen(myData.response.START_HUKUM_TIMER, object);
        } else if (eventName.equalsIgnoreCase("ASH")) {
            sendMessageToPlayScreen(myData.response.AUTO_SELECT_HUKAM, object);
        } else if (eventName.equalsIgnoreCase("DOC")) {
            sendMessageToPlayScreen(myData.response.DEAL_OTHER_CARD, object);
        } else if (eventName.equalsIgnoreCase("NT")) {
            sendMessageToPlayScreen(myData.response.NEXT_TURN, object);
        } else if (eventName.equalsIgnoreCase("TC")) {
            sendMessageToPlayScreen(myData.response.THROW_CARD, object);
        } else if (eventName.equalsIgnoreCase("CC")) {
            sendMessageToPlayScreen(myData.response.COLLECT_CARDS, object);
        } else if (eventName.equalsIgnoreCase("OHT")) {
            sendMessageToPlayScreen(myData.response.OPEN_HUKAM_TIMER, object);
        } else if (eventName.equalsIgnoreCase("GS")) {
            sendMessageToPlayScreen(myData.response.GAME_SCORE, object);
        } else if (!eventName.equalsIgnoreCase("RJ")) {
            if (eventName.equalsIgnoreCase("RL")) {
                sendMessageToPlayScreen(myData.response.ROOM_LEFT, object);
            } else if (!eventName.equalsIgnoreCase("TRL")) {
                if (eventName.equalsIgnoreCase("UP")) {
                    TransferMessage(myData.response.USER_PROFILE, object);
                } else if (eventName.equalsIgnoreCase("LB")) {
                    TransferMessage(myData.response.LEADER_BOARD, object);
                } else if (eventName.equalsIgnoreCase("EUN")) {
                    TransferMessage(myData.response.EDIT_USER_NAME, object);
                } else if (eventName.equalsIgnoreCase("CSL")) {
                    TransferMessage(myData.response.CHIPS_STORE_LIST, object);
                } else if (eventName.equalsIgnoreCase("COSL")) {
                    TransferMessage(myData.response.COINS_STORE_LIST, object);
                } else if (eventName.equalsIgnoreCase("DB")) {
                    TransferMessage(myData.response.DAILY_BONUS, object);
                } else if (eventName.equalsIgnoreCase("DBC")) {
                    TransferMessage(myData.response.DAILY_BONUS_COLLECT, object);
                } else if (eventName.equalsIgnoreCase("WWC")) {
                    TransferMessage(myData.response.WEEKLY_WINNER_CONTEST, object);
                } else if (eventName.equalsIgnoreCase("HLGFC")) {
                    TransferMessage(myData.response.HIGH_LOW_FIRST_CARD, object);
                } else if (eventName.equalsIgnoreCase("HLNC")) {
                    TransferMessage(myData.response.HIGH_LOW_NEXT_CARD, object);
                } else if (eventName.equalsIgnoreCase("ABGFC")) {
                    TransferMessage(myData.response.ANDER_BAHAR_FIRST_CARD, object);
                } else if (eventName.equalsIgnoreCase("ABUS")) {
                    TransferMessage(myData.response.ANDER_BAHAR_USER_SELECTION, object);
                } else if (eventName.equalsIgnoreCase("ABCA")) {
                    TransferMessage(myData.response.ANDER_BAHAR_CHIPS_ADDED, object);
                } else if (eventName.equalsIgnoreCase("GSC")) {
                    TransferMessage(myData.response.GET_SCRATCH_CARD, object);
                } else if (eventName.equalsIgnoreCase("SCCA")) {
                    TransferMessage(myData.response.SCRATCH_CARD_CHIPS_ADDED, object);
                } else if (!eventName.equalsIgnoreCase("CMB")) {
                    if (eventName.equalsIgnoreCase("UC")) {
                        // The stored balance is updated before the message is forwarded, so a
                        // screen reading preferences on receipt sees the new value; if "chips" is
                        // missing the message is still forwarded.
                        try {
                            updateChips(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TransferMessage(myData.response.UPDATE_CHIPS, object);
                    } else if (eventName.equalsIgnoreCase("UCO")) {
                        try {
                            updateCoins(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TransferMessage(myData.response.UPDATE_COINS, object);
                    } else if (eventName.equalsIgnoreCase("FL")) {
                        TransferMessage(myData.response.FRIENDS_LIST, object);
                    } else if (eventName.equalsIgnoreCase("LFR")) {
                        TransferMessage(myData.response.LIST_FRIEND_REQUESTS, object);
                    } else if (eventName.equals("UOSID")) {
                        try {
                            // The registration flag is stored from the status code alone, and
                            // nothing is forwarded to a screen.
                            if (object.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                PreferenceManager.setOneSignalRegistered(true);
                            } else {
                                PreferenceManager.setOneSignalRegistered(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (eventName.equalsIgnoreCase("IF")) {
                        try {
                            showInvitePopup(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (eventName.equalsIgnoreCase("NC")) {
                        try {
                            // Counts are stored and forwarded only on a success status. "online"
                            // replaces the stored online count and "ol" is then added to it, so
                            // online 10 with ol 3 stores 13.
                            if (object.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                                if (object.has("urmsg")) {
                                    PreferenceManager.setNotificationCount(object.getInt("urmsg"));
                                }
                                if (object.has("online")) {
                                    PreferenceManager.setOnlineCount(object.getInt("online"));
                                }
                                if (object.has("frc")) {
                                    PreferenceManager.setFriendRequestCount(object.getInt("frc"));
                                }
                                if (object.has("ol")) {
                                    PreferenceManager.setOnlineCount(PreferenceManager.getOnlineCount() + object.getInt("ol"));
                                }
                                TransferMessage(myData.response.NOTIFICATIONS_COUNT, object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (eventName.equalsIgnoreCase("NL")) {
                        TransferMessage(myData.response.NOTIFICATIONS_LIST, object);
                    } else if (eventName.equalsIgnoreCase("TL")) {
                        TransferMessage(myData.response.TOURNAMENT_LIST, object);
                    } else if (eventName.equalsIgnoreCase("TJ")) {
                        TransferMessage(myData.response.TOURNAMENT_JOIN, object);
                    } else if (!eventName.equalsIgnoreCase("TNU")) {
                        if (!eventName.equalsIgnoreCase("TW")) {
                            if (eventName.equalsIgnoreCase("RJT")) {
                                TransferMessage(myData.response.REJOIN_TOURNAMENT, object);
                            } else if (eventName.equalsIgnoreCase("CIAP")) {
                                // Forwarded with the literal code 1050 rather than a constant from
                                // the response table.
                                TransferMessage(1050, object);
                            } else if (eventName.equalsIgnoreCase("MM")) {
                                handleMaintenanceMode(object);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the activity is not set the invite is ignored. If any of pp, un, roomId or bv is missing,
     * the popup is built but showPopup is never called.
     */
    private void showInvitePopup(final JSONObject object) throws JSONException {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChallengePopup popup = new ChallengePopup(activity);
                try {
                    popup.showPopup(object.getString("pp"), object.getString("un"), object.getString("roomId"), object.getLong("bv"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The handler gets a new Message with what set to the response code and obj set to the parsed
     * reply; without a handler the reply is logged and lost.
     */
    private void TransferMessage(int responseCode, JSONObject object) {
        if (handler != null) {
            Message message = new Message();
            message.obj = object;
            message.what = responseCode;
            handler.sendMessage(message);
        } else {
            Logs.print(">>>>> handler is nullll....");
        }
    }

    /**
     * Re-checks the popup handler and falls back to the current screen, in case the popup's
     * handler was cleared after eventReceived checked it.
     */
    private void TransferMessageToChallenge(int responseCode, JSONObject object) {
        if (ChallengePopup.handler != null) {
            Message message = new Message();
            message.obj = object;
            message.what = responseCode;
            ChallengePopup.handler.sendMessage(message);
        } else {
            Logs.print(">>>>> handler is nullll....");
            TransferMessage(responseCode, object);
        }
    }

    private void sendMessageToPlayScreen(int responseCode, JSONObject object) {
        Message message = new Message();
        message.obj = object;
        message.what = responseCode;
        // When the game screen has no handler yet, the message is kept in the shared
        // pendingMessages list instead of being dropped.
        if (Activity_GameScreen.handler != null) {
            Activity_GameScreen.handler.sendMessage(message);
        } else {
            Logs.print(">>>>>play handler is nullll....");
            myData.pendingMessages.add(message);
        }
    }

    /**
     * Acts only on a success status. "mtime" is read before "m_mode" is checked, so a reply
     * without mtime is dropped even when maintenance is off. When maintenance is off, the game
     * screen's handler is preferred over the play-now screen's.
     */
    private void handleMaintenanceMode(JSONObject object) {
        try {
            if (object.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                long remainingTime = object.getLong("mtime");
                if (object.getBoolean("m_mode")) {
                    // replies arrive on the socket's thread; the popup is built on the UI thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMaintenancePopup(remainingTime);
                        }
                    });
                } else if (Activity_GameScreen.handler != null) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = myData.response.MAINTENANCE_MODE;
                    Activity_GameScreen.handler.sendMessage(message);
                } else if (Activity_PlayNow.handler != null) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = myData.response.MAINTENANCE_MODE;
                    Activity_PlayNow.handler.sendMessage(message);
                } else {
                    Logs.print(">>>>> handler is nullll....");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateChips(JSONObject object) throws JSONException {
        PreferenceManager.setUserChips(object.getLong("chips"));
    }

    private void updateCoins(JSONObject object) throws JSONException {
        PreferenceManager.setUserCoins(object.getLong("coins"));
    }

    /**
     * Logs the plain JSON, then encrypts it and emits it under the "req" event name.
     */
    public void sendMessage(JSONObject data) {
        try {
            Logs.print(">>>>>>>> Sending...." + "data are enc:::::" + data);
            if (isSocketConnected()) {
                Logs.print(">>>> socket is connected.........");
                socket.emit("req", cryptLib.encryptSimple(data.toString(), "YOUR_SECRET_KEY", "YOUR_IV_KEY"));
            } else {
                // On this path the given data is not emitted; with a network available, only a new
                // connection and the reconnect loader are started.
                if (myData.isNetworkAvailable(activity)) {
                    socketConnect(myData.BASE_URL);
                    if (loader != null) {
                        loader.showLoader("Reconnecting...");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSocketConnected() {
        try {
            // Before the first socketConnect the socket is null; the resulting exception is caught
            // and reported as false.
            return socket.connected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void disconnectSocket() {
        System.out.println(">>> disconnect manually...........");
        try {
            // The flag is set before disconnecting so the disconnect listener sees it and skips
            // the reconnect loader.
            isManuallyDisconnect = true;
            socket.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler) {
        Logs.print(">>>> set handler .....");
        this.handler = handler;
    }

    /**
     * When the activity changes, the loader passed in is finished before it is stored; passing the
     * same activity leaves it untouched.
     */
    public void setActivity(Activity activity, Loader loader) {
        if (activity != this.activity && loader != null) {
            loader.finish();
        }
        this.activity = activity;
        this.loader = loader;
    }

    // Disconnects when no response has arrived for HEARTBEAT_EXPIRY_SECONDS
    private void startHeartbeatTimer() {
        // Any earlier timer is cancelled first, so only one heartbeat runs however many times the
        // socket reconnects.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        heartbeatTimer = new Timer();
        heartbeatTime = 0;
        // The first tick runs at once and raises the count to 1, so the 300th tick, about 299
        // seconds later, reaches the limit unless a reply resets it.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                heartbeatTime++;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The limit is checked on the UI thread, and the timer is cancelled
                            // there before disconnectSocket, so expiry fires only once per timer.
                            if (heartbeatTime >= HEARTBEAT_EXPIRY_SECONDS) {
                                if (heartbeatTimer != null) {
                                    heartbeatTimer.cancel();
                                    heartbeatTimer = null;
                                }
                                heartbeatTime = 0;
                                System.out.println(">>>> heartbeat expired .....");
                                // Going through disconnectSocket marks the drop as requested, so
                                // no reconnect loader is shown.
                                disconnectSocket();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Cancels any running countdown and builds a new full-screen, non-focusable dialog from the
     * internet dialog layout. The Reconnect button stays disabled until the countdown reaches
     * zero.
     */
    public void showMaintenancePopup(long remainingTime) {
        if (maintenanceTimer != null) {
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }
        maintenanceTimer = new Timer();
        // Milliseconds are truncated to whole seconds, so 125500 ms gives 125 seconds.
        maintenanceTime = (int) (remainingTime / 1000);

        maintenancePopup = new Dialog(activity);
        maintenancePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        maintenancePopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        maintenancePopup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        maintenancePopup.setContentView(R.layout.internet_dialog_layout);
        maintenancePopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        final TextView txtTitle = maintenancePopup.findViewById(R.id.txtTitle);
        final TextView txtDescription = maintenancePopup.findViewById(R.id.txtDescription);
        final Button btnReconnect = maintenancePopup.findViewById(R.id.btnReconnect);
        txtTitle.setText(Html.fromHtml("<b><u>MAINTENANCE MODE</u></b>"));
        btnReconnect.setBackgroundResource(R.drawable.btn_disabled);
        btnReconnect.setEnabled(false);
        btnReconnect.setText("Reconnect");

        // Each one-second tick formats the remaining seconds on the UI thread and then decrements
        // them: 125 shows 02:05, and after 125 ticks the count is 0, so the next tick enables the
        // button and stops the timer.
        maintenanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (maintenanceTime <= 0) {
                            btnReconnect.setEnabled(true);
                            btnReconnect.setBackgroundResource(R.drawable.coin_box);
                            if (maintenanceTimer != null) {
                                maintenanceTimer.cancel();
                                maintenanceTimer = null;
                            }
                        } else {
                            int mins = maintenanceTime / 60;
                            int secs = maintenanceTime % 60;
                            txtDescription.setText("Stay tuned, We are adding awesome new features for in game to serve you better.\n We'll be right back in " +
                                    String.format("%02d", mins) + ":" + String.format("%02d", secs));
                            maintenanceTime--;
                        }
                    }
                });
            }
        }, 0, 1000);

        // When this method runs on the UI thread, as handleMaintenanceMode arranges, the first
        // tick is queued behind it, so this clear happens before the first countdown text.
        txtDescription.setText("");
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // a fresh socket: the splash goes on only when its own connect comes
                disconnectSocket();
                // CLEAR_TOP with the splash activity, and finishing this activity, return the app
                // to its start screen for a full restart.
                Intent intent = new Intent(activity, Activity_Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // The dialog is shown only while the activity is still alive; a failure to show it is
        // printed and ignored.
        if (!activity.isFinishing()) {
            if (maintenancePopup != null && !maintenancePopup.isShowing()) {
                try {
                    maintenancePopup.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
