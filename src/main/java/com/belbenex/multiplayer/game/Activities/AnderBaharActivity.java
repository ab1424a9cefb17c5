/*
 * Lets the player pick Andar or Bahar for a card round, showing the card handed over by the
 * previous screen. onCreate reads the "data" extra, and setData fills the four card images plus
 * the round, price and win amount. Each button click shows a loader and sends the choice through
 * Events. Server replies reach the static handler, which onResume registers with the shared
 * Connection. A successful reply opens AnderBaharPlaying and closes this screen; "not enough
 * coins" offers the coins store; chips-added and coins-update replies refresh the popups, the
 * balances and the chip animation.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PlaySound;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import org.json.JSONException;
import org.json.JSONObject;

public class AnderBaharActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One character per card slot; setData pairs each with the rank of the server card, so its
     * length must not exceed the four entries of imgCards.
     */
    private final char[] COLOR_SEQUENCE = "cflk".toCharArray();

    private LayoutAdjustment layoutAdjustment;
    private AppData myData;
    private Connection connection;
    private Events events;
    private Loader loader;
    private CommonPopup commonPopup;
    /**
     * Static so Connection can post replies to it; each onCreate replaces it, and onResume hands
     * the current instance to Connection.
     */
    public static Handler handler;

    private TextView txtTitle, txtUserCoins, txtUserChips, txtPlusCoins, txtBet, txtBetCoinsValue, txtWin, txtWinChipsValue, txtQuestion, txtUseDiamonds;
    private Button btnAnder, btnBahar;
    private ImageView imgCoins, imgCancel, imgBetCoins, imgWinChips,imgCards[] = new ImageView[4];
    private LinearLayout userCoinsLinear, userChipsLinear, betTextLinear, winTextLinear, cardsLinear;
    private RelativeLayout mainLayout;
    private FrameLayout chipsAnimateLayout;
    private ImageView bootAnimationChips[] = new ImageView[13];

    /**
     * Defaults that stand until setData overwrites them; round is sent with every selection and
     * all three are forwarded to the playing screen.
     */
    private int round = 1, priceCoin = 1, winChips = 100;
    /**
     * Card code from the server, split on '-'; only the part at index 1, the rank, is used to
     * build the four displayed cards.
     */
    private String card = "";
    /**
     * Set from "is_win" in a successful selection reply and read later when the chips-added reply
     * decides between the win and loss popup.
     */
    private boolean isWin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ander_bahar);

        layoutAdjustment = LayoutAdjustment.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        // Views must be looked up first, because the handler, layout and text-size steps all touch
        // them; setData runs last so the card images already exist.
        defineIds();
        initHandler();
        setLayoutParams();
        setTextSizes();

        // get data from previous screen
        try {
            // Without extras or without a "data" key the screen closes; a malformed JSON string is
            // only logged, leaving the default round, price and win chips in place.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("data")) {
                    setData(getIntent().getExtras().getString("data"));
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // function to init views
    private void defineIds() {
        txtTitle = findViewById(R.id.txtTitle);
        mainLayout = findViewById(R.id.mainLayout);
        userCoinsLinear = findViewById(R.id.userCoinsLinear);
        userChipsLinear = findViewById(R.id.userChipsLinear);
        betTextLinear = findViewById(R.id.betTextLinear);
        winTextLinear = findViewById(R.id.winTextLinear);
        cardsLinear = findViewById(R.id.cardsLayout);
        chipsAnimateLayout = findViewById(R.id.chipsAnimateFrame);
        btnAnder = findViewById(R.id.btnAnder);
        btnBahar = findViewById(R.id.btnBahar);
        txtUserCoins = findViewById(R.id.txtUserCoins);
        txtUserChips = findViewById(R.id.txtUserChips);
        txtPlusCoins = findViewById(R.id.txtPlusCoins);
        txtBet = findViewById(R.id.txtBet);
        txtBetCoinsValue = findViewById(R.id.txtBetCoinsValue);
        txtWin = findViewById(R.id.txtWin);
        txtWinChipsValue = findViewById(R.id.txtWinChipsValue);
        txtQuestion = findViewById(R.id.txtQuestion);
        txtUseDiamonds = findViewById(R.id.txtUseGoldCoins);
        imgCoins = findViewById(R.id.icnCoins);
        imgCancel = findViewById(R.id.imgCancel);
        imgBetCoins = findViewById(R.id.icnBetCoins);
        imgWinChips = findViewById(R.id.icnWinChips);

        int imgCardsId;
        for (int i = 0; i < imgCards.length; i++) {
            // Card views are found by resource name, giving "imgCard0" to "imgCard3" for the four
            // slots.
            imgCardsId = getResources().getIdentifier("imgCard"+i, "id", getPackageName());
            imgCards[i] = findViewById(imgCardsId);

            // Each card gets scaled width 110, height 125 and a left margin of 8, which spaces the
            // row.
            layoutAdjustment.setLayoutParams(imgCards[i], PreferenceManager.getWidth(110), PreferenceManager.getHeight(125),
                    PreferenceManager.getWidth(8), 0, 0, 0);
        }

        // Thirteen chip images are created in code, added to the animation frame and kept hidden
        // until startChipsAnimation shows them.
        for (int i = 0; i < bootAnimationChips.length; i++) {
            bootAnimationChips[i] = new ImageView(this);
            bootAnimationChips[i].setImageResource(R.drawable.img_chips);
            chipsAnimateLayout.addView(bootAnimationChips[i]);

            layoutAdjustment.setLayoutParams(bootAnimationChips[i], PreferenceManager.getWidth(60), PreferenceManager.getWidth(60));
            bootAnimationChips[i].setVisibility(View.GONE);
        }

        // set text into title
        txtTitle.setText(Html.fromHtml("<b><u>ANDAR BAHAR GAME</u></b>"));

        // set on click listener to button
        imgCancel.setOnClickListener(this);
        btnAnder.setOnClickListener(this);
        btnBahar.setOnClickListener(this);

        // set user chips and coins
        txtUserCoins.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));
        txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
    }


    // function to set layout parameters
    private void setLayoutParams() {
        // All sizes and paddings pass through PreferenceManager.getWidth/getHeight instead of
        // being used as raw pixel values.
        layoutAdjustment.setLayoutParams(mainLayout,
                PreferenceManager.getWidth(1000), PreferenceManager.getHeight(500));
        mainLayout.setPadding(PreferenceManager.getWidth(150), PreferenceManager.getWidth(20),
                PreferenceManager.getWidth(150), PreferenceManager.getWidth(20));

        layoutAdjustment.setLayoutParams(userCoinsLinear, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));
        layoutAdjustment.setLayoutParams(userChipsLinear, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));
        userCoinsLinear.setPadding(PreferenceManager.getWidth(10), 0, 0, 0);

        layoutAdjustment.setLayoutParams(cardsLinear,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, PreferenceManager.getHeight(15), 0, PreferenceManager.getHeight(15));
        layoutAdjustment.setLayoutParams(txtTitle ,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, PreferenceManager.getHeight(15), 0, 0);

        layoutAdjustment.setLayoutParams(imgCoins, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(42));
        layoutAdjustment.setLayoutParams(imgBetCoins, PreferenceManager.getWidth(25), PreferenceManager.getWidth(25));
        layoutAdjustment.setLayoutParams(imgWinChips, PreferenceManager.getWidth(25), PreferenceManager.getWidth(25));

        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(75), PreferenceManager.getWidth(75),
                0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);

        layoutAdjustment.setLayoutParams(betTextLinear, PreferenceManager.getWidth(140), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutAdjustment.setLayoutParams(winTextLinear, PreferenceManager.getWidth(140), ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutAdjustment.setLayoutParams(btnAnder, PreferenceManager.getWidth(200), PreferenceManager.getHeight(80));
        layoutAdjustment.setLayoutParams(btnBahar, PreferenceManager.getWidth(200), PreferenceManager.getHeight(80),
                PreferenceManager.getWidth(20), 0, 0, 0);
    }


    // function to set text sizes
    private void setTextSizes() {
        // COMPLEX_UNIT_PX tells Android to take the getTextSize result as pixels, with no further
        // density scaling.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtPlusCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtBet.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(20));
        txtBetCoinsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));
        txtWin.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(20));
        txtWinChipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));
        txtQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));
        txtUseDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));
        btnAnder.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        btnBahar.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtUserCoins.setTypeface(PreferenceManager.game_fonts);
        txtUserChips.setTypeface(PreferenceManager.game_fonts);
        txtPlusCoins.setTypeface(PreferenceManager.game_fonts);
        txtBet.setTypeface(PreferenceManager.game_fonts);
        txtBetCoinsValue.setTypeface(PreferenceManager.game_fonts);
        txtWin.setTypeface(PreferenceManager.game_fonts);
        txtWinChipsValue.setTypeface(PreferenceManager.game_fonts);
        txtQuestion.setTypeface(PreferenceManager.game_fonts);
        txtUseDiamonds.setTypeface(PreferenceManager.game_fonts);
    }


    // create handler for messages from connection
    private void initHandler() {
        // Built in onCreate on the main thread, so every message from Connection runs on the UI
        // thread; returning false lets the Handler's own handleMessage run after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject jsonObject;
                // user selection response
                if (msg.what == myData.response.ANDER_BAHAR_USER_SELECTION) {
                    try {
                        // The loader is dismissed before parsing, so it closes even when the reply
                        // is malformed or reports an error.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        // "sc" is the status code; any value other than success or
                        // not-enough-coins is ignored without feedback.
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            Intent intent = new Intent(AnderBaharActivity.this, AnderBaharPlaying.class);
                            intent.putExtra("card", card);
                            intent.putExtra("priceCoin", priceCoin);
                            intent.putExtra("winChips", winChips);
                            intent.putExtra("round", round);
                            intent.putExtra("data", jsonObject.toString());
                            startActivity(intent);
                            // the playing screen shows this round and reports it; this one is done
                            finish();
                            // finish() only asks for the activity to close, so this line still
                            // runs and keeps the outcome for the chips-added branch.
                            isWin = jsonObject.getInt("is_win") == 1;
                        } else if (jsonObject.getInt("sc") == myData.NOT_ENOUGH_COINS) {
                            // The text shown comes from the server's "Message" field; the positive
                            // button leads to the coins store request.
                            commonPopup.showPopup("Alert",
                                    jsonObject.getString("Message"),
                                    "Buy Coins",
                                    "Cancel");

                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // send request to server for coins store
                                    try {
                                        loader.showLoader("Getting coins data...");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The reply arrives later as COINS_STORE_LIST, where the
                                    // loader shown above is dismissed.
                                    events.getCoinsStore();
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
                // game result, show win or loss popup
                } else if (msg.what == myData.response.ANDER_BAHAR_CHIPS_ADDED) {
                    // For a win the amount is winChips, the last "bc" value stored by setData,
                    // formatted by getFormattedChips.
                    String message = (isWin) ? "Congratulations, " + myData.getFormattedChips(winChips) + " chips added " +
                            "to your account." : "Oops!! Your hard luck. Better luck for next game.";
                    // The negative label is empty and its handler does nothing, so only "Ok" acts;
                    // on a win it also starts the chip animation.
                    commonPopup.showPopup("Alert",
                            message,
                            "Ok",
                            "");

                    commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                        @Override
                        public void onPositiveButtonClicked(Dialog dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isWin) {
                                startChipsAnimation();
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked(Dialog dialog) {

                        }
                    });

                    // The popup is already up before parsing; only a successful reply refreshes
                    // the card and bet values, which needs "card", "bc", "round" and "price"
                    // present.
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            setData(msg.obj.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // user coins update
                } else if (msg.what == myData.response.UPDATE_COINS) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            // Read as long, so large balances are not cut to int before
                            // formatting.
                            long userCoins = jsonObject.getLong("coins");
                            txtUserCoins.setText("" + myData.getFormattedChips(userCoins));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // coins store data
                } else if (msg.what == myData.response.COINS_STORE_LIST) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            // The raw reply is passed unchanged, and CoinsStore parses it itself.
                            Intent intent = new Intent(AnderBaharActivity.this, CoinsStore.class);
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


    // function to set card and bet data
    private void setData(String data) throws JSONException {
        // Throws JSONException when a key is missing; onCreate catches it, while the chips-added
        // branch catches it after the popup is shown.
        JSONObject jsonObject = new JSONObject(data);
        card = jsonObject.getString("card");
        // The card needs at least two '-' parts, or cardA[1] throws; for a card "A-R-x" each slot
        // i shows COLOR_SEQUENCE[i] + "-R-0".
        String[] cardA = card.split("\\-");
        for (int i = 0; i < COLOR_SEQUENCE.length; i++) {
            // The local card shadows the field, so the field keeps the server value that is later
            // forwarded to the playing screen.
            String card = COLOR_SEQUENCE[i] + "-" + cardA[1] + "-0";
            imgCards[i].setImageResource(getCardId(card));
        }

        // The same "bc" value is both displayed and stored as winChips, read as long for display
        // and as int for storage.
        txtWinChipsValue.setText("" + myData.getFormattedChips(jsonObject.getLong("bc")));
        round = jsonObject.getInt("round");
        priceCoin = jsonObject.getInt("price");
        winChips = jsonObject.getInt("bc");
    }


    // function to get card id
    private int getCardId(String card) {
        // The drawable name joins the first two parts in lower case, so "C-K-0" looks up "ck";
        // getIdentifier returns 0 when no such drawable exists.
        String[] cardA = card.split("\\-");
        return getResources().getIdentifier(cardA[0].toLowerCase() + cardA[1].toLowerCase(), "drawable", getPackageName());
    }


    // function to start chips animation
    private void startChipsAnimation() {
        PlaySound playSound = PlaySound.getInstance(this);
        try {
            playSound.magicBoxCollect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TranslateAnimation offsets are relative to each chip's start, so the target is a scaled
        // point minus half the screen size; with getWidth(50) = 60 and width = 1080, x = 60 - 540
        // = -480, moving chips left.
        final int x = PreferenceManager.getWidth(50) - (PreferenceManager.width / 2);
        final int y = PreferenceManager.getHeight(80) - (PreferenceManager.height / 2);
        // Chip i starts i*50 ms after the call, so the 13 callbacks run from 0 to 600 ms; the last
        // one animates nothing and instead tidies up.
        for (int i = 0; i < bootAnimationChips.length; i++) {
            // Clearing a leftover animation lets a new run start cleanly when the animation is
            // triggered again.
            if (bootAnimationChips[i].getAnimation() != null) {
                bootAnimationChips[i].clearAnimation();
            }

            // Copied into a final local because the anonymous Runnable can only capture final or
            // effectively final values.
            final int j = i;
            // A Handler made on the main thread, so each delayed step runs on the UI thread where
            // views can be changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>> start anim:::::" + j);
                    // At index 12, chips 0 to 11 are hidden and the chips balance is reread from
                    // PreferenceManager, so the display picks up the added chips.
                    if (j == bootAnimationChips.length - 1) {
                        for (int k = 0; k < bootAnimationChips.length; k++) {
                            if (bootAnimationChips[k].getAnimation() != null) {
                                bootAnimationChips[k].clearAnimation();
                            }
                            bootAnimationChips[k].setVisibility(View.GONE);

                            txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
                        }
                        return;
                    }
                    // Each chip moves 500 ms from its own place toward (x, y), once its delayed
                    // step is reached.
                    TranslateAnimation animation = new TranslateAnimation(0, x, 0, y);
                    animation.setDuration(500);
                    bootAnimationChips[j].setVisibility(View.VISIBLE);
                    bootAnimationChips[j].startAnimation(animation);
                }
            }, i * 50);
        }
    }


    // function for button on click listener
    @Override
    public void onClick(View v) {
        // The cancel icon just closes the screen; both game buttons send the same request, with
        // true for Andar and false for Bahar.
        if (v == imgCancel) {
            finish();
        } else if (v == btnAnder) {
            // show loader for create game
            try {
                // The loader stays up until the ANDER_BAHAR_USER_SELECTION reply closes it in the
                // handler.
                loader.showLoader("Creating game...");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // send data to server for ander bahar user selection
            events.anderBaharUserSelection(round, true);
        } else if (v == btnBahar) {
            // show loader for create game
            try {
                loader.showLoader("Creating game...");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // send data to server for ander bahar user selection
            events.anderBaharUserSelection(round, false);
        }

        // play button sound
        try {
            // Runs for every click, cancel included, because it sits outside the if chain.
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // called when activity is on screen
    @Override
    protected void onResume() {
        super.onResume();

        // Re-registering on every resume sends Connection replies back here after another screen
        // such as CoinsStore was in front.
        connection.setActivity(this, loader);
        connection.setHandler(AnderBaharActivity.handler);

        // Coins are reread on resume because a purchase in the store may have changed them.
        txtUserCoins.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));
    }
}
