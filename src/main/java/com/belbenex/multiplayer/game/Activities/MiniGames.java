/*
 * Lets the player start a mini-game. A click on High-Low or Andar Bahar shows a loader and sends a
 * request through the shared Events object, while the scratch card opens at once. The Handler
 * built in initHandler waits for one of three reply codes, closes the loader, and then either
 * opens the matching screen or shows the buy-coins popup. The popup's Buy button sends the
 * coins-store request back through that same Handler path. onResume must run before any reply can
 * arrive, since it registers this activity, its loader and its Handler with the shared Connection.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mini-games screen the lobby opens: High-Low (HLGFC, reply 1025), Andar Bahar (ABGFC,
 * reply 1027) and the scratch card. Each game screen gets the first reply as its "data" extra;
 * without diamonds (sc 502) a popup offers the coins store (reply 1021, handed on the same way).
 */
public class MiniGames extends AppCompatActivity implements View.OnClickListener {
    private View highLowLayout, anderBaharLayout, scratchCardLayout, imgCancel;
    private Loader loader;
    private Handler handler;
    private CommonPopup commonPopup;
    private Connection connection;
    private Events events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_games);

        connection = Connection.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        highLowLayout = findViewById(R.id.highLowLayout);
        anderBaharLayout = findViewById(R.id.anderBaharLayout);
        scratchCardLayout = findViewById(R.id.scratchCardLayout);
        imgCancel = findViewById(R.id.imgCancel);
        highLowLayout.setOnClickListener(this);
        anderBaharLayout.setOnClickListener(this);
        scratchCardLayout.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Messages with any other what value are ignored. Returning false leaves the
                // message unconsumed, so the Handler's own handleMessage still runs.
                if (message.what == AppData.getInstance().response.HIGH_LOW_FIRST_CARD
                        || message.what == AppData.getInstance().response.ANDER_BAHAR_FIRST_CARD
                        || message.what == AppData.getInstance().response.COINS_STORE_LIST) {
                    try {
                        // The loader is closed before parsing, so it disappears even when the
                        // reply is malformed or carries a status other than the two checked below.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject mainObject = new JSONObject(message.obj.toString());
                        int statusCode = mainObject.getInt("sc");
                        if (statusCode == AppData.getInstance().SUCCESS_STATUS_CODE) {
                            // Each accepted what value maps to one screen. For example, a message
                            // with what equal to HIGH_LOW_FIRST_CARD and sc equal to
                            // SUCCESS_STATUS_CODE opens HighLowActivity. Any value that is not one
                            // of the two game codes can only be COINS_STORE_LIST here, so it opens
                            // CoinsStore.
                            Class<?> screen = message.what == AppData.getInstance().response.HIGH_LOW_FIRST_CARD ? HighLowActivity.class
                                    : message.what == AppData.getInstance().response.ANDER_BAHAR_FIRST_CARD ? AnderBaharActivity.class
                                    : CoinsStore.class;
                            Intent intent = new Intent(MiniGames.this, screen);
                            // The next screen gets the whole reply text, not only the fields read
                            // here.
                            intent.putExtra("data", message.obj.toString());
                            startActivity(intent);
                        } else if (statusCode == AppData.getInstance().NOT_ENOUGH_COINS) {
                            showBuyCoinsPopup(mainObject.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void showBuyCoinsPopup(String message) {
        // The click listener is attached again each time the popup is shown, after showPopup.
        commonPopup.showPopup("Alert", message, "Buy Coins", "Cancel");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                dialog.dismiss();
                loader.showLoader("Getting coins data...");
                // The coins-store reply comes back to the same Handler as COINS_STORE_LIST, where
                // a success status opens CoinsStore.
                events.getCoinsStore();
            }

            @Override
            public void onNegativeButtonClicked(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == imgCancel) {
            finish();
        } else if (view == highLowLayout) {
            // The loader stays up until a reply with a matching code reaches the Handler.
            loader.showLoader("Creating game...");
            events.getHighLowFirstCard();
        } else if (view == anderBaharLayout) {
            loader.showLoader("Creating game...");
            events.getAnderBaharFirstCard();
        } else if (view == scratchCardLayout) {
            startActivity(new Intent(this, ScratchCardActivity.class));
        }
        // The click sound plays for every tracked view, including after finish() for the cancel
        // button, because finish() does not stop this method.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is repeated on every resume because Connection is a shared singleton. Other
        // screens, such as NotificationsActivity, also call setActivity on it.
        connection.setActivity(MiniGames.this, loader);
        connection.setHandler(handler);
    }
}
