/*
 * Runs one round of an Andar Bahar chip game. It draws four card faces and the winnable chips from
 * a JSON reply passed in as the "data" extra, and lets the user pick Ander or Bahar. Server
 * replies come in through the static handler, which the shared Connection is pointed at in
 * onCreate and onResume. A pick calls events.anderBaharUserSelection, and a successful reply
 * starts a fresh copy of this activity with that reply, then closes this one. Each copy reports
 * its round with events.anderBaharChipsAdd and answers the chips-added reply with a popup, plus a
 * chip animation on a win, while a not-enough-coins reply offers a path to CoinsStore.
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

/**
 * Acts as its own click listener, so the cancel image and both pick buttons share onClick, which
 * tells them apart by reference.
 */
public class AnderBaharPlaying extends AppCompatActivity implements View.OnClickListener{

    private AppData myData;
    private Connection connection;
    private Events events;
    private Loader loader;
    private CommonPopup commonPopup;
    /**
     * Public and static so other code can reach it; each new copy replaces it in initHandler, so
     * after a round change it belongs to the newest copy.
     */
    public static Handler handler;

    // Layout Adjustment
    private LayoutAdjustment layoutAdjustment;

    //Button
    private Button btnAnder, btnBahar;

    //Layouts and Components Ids
    private FrameLayout chipsAnimateLayout;
    private LinearLayout userCoinsLinear,userChipsLinear,cardsLinear,betTextLinear,winTextLinear;
    private RelativeLayout mainLayout;
    private TextView txtTitle,txtUserCoins,txtUserChips,txtPlusCoins,
        txtBet,txtBetCoinsValue, txtWin, txtWinChipsValue, txtQuestion, txtUseDiamonds;
    /**
     * imgCards holds four card views, filled in defineIds; setData indexes it by COLOR_SEQUENCE
     * position, so the two lengths must stay equal.
     */
    private ImageView imgCards[],imgCancel,imgCoins,imgBetCoins,imgWinChips;

    /**
     * Each of the four characters becomes the first part of one card name in setData, in the same
     * order as imgCards.
     */
    private final char [] COLOR_SEQUENCE = "cflk".toCharArray();
    /**
     * Thirteen chip views for the win animation; startChipsAnimation slides all but the last
     * index, whose delayed slot is used to hide them.
     */
    private ImageView bootAnimationChips[] = new ImageView[13];

    /**
     * These defaults last until setData replaces them with the reply's round, price and bc; round
     * goes back to the server with every pick and with the chips-add report.
     */
    private int round = 1,priceCoin=1,winChips=100;
    /**
     * Raw card string from the reply; setData needs at least one '-' in it to find the part it
     * draws.
     */
    private String card="";
    /**
     * Set in onCreate from is_win; it picks the popup text and decides whether the animation runs
     * when the chips-added reply arrives.
     */
    private boolean isWin = false;

    /**
     * Order matters here: views must exist before setData writes to them, and initHandler must run
     * before the handler goes to the connection. A JSON error, or a card with no '-', is caught by
     * the catch below, which skips both the is_win read and the report.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ander_bahar);

        layoutAdjustment = LayoutAdjustment.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        defineIds();
        initHandler();
        setLayoutParams();
        setTextSizes();
        try {
            if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("data")){
                setData(getIntent().getExtras().getString("data"));
                // this screen shows the round that the selection reply decided: report it
                isWin = new JSONObject(getIntent().getExtras().getString("data")).getInt("is_win") == 1;
                connection.setHandler(handler);   // the result reply comes to this screen, even before onResume
                events.anderBaharChipsAdd(round, isWin);
            }else {
                // With no "data" extra there is nothing to show, so the screen closes at once.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views, builds the card and chip image arrays, wires the clicks and shows the
     * stored coin and chip totals.
     */
    private void defineIds() {

        txtTitle                = findViewById(R.id.txtTitle);
        mainLayout              = findViewById(R.id.mainLayout);
        userCoinsLinear         = findViewById(R.id.userCoinsLinear);
        userChipsLinear         = findViewById(R.id.userChipsLinear);
        betTextLinear           = findViewById(R.id.betTextLinear);
        winTextLinear           = findViewById(R.id.winTextLinear);
        cardsLinear             = findViewById(R.id.cardsLayout);
        chipsAnimateLayout      = findViewById(R.id.chipsAnimateFrame);

        btnAnder                = findViewById(R.id.btnAnder);
        btnBahar                = findViewById(R.id.btnBahar);

        txtUserCoins            = findViewById(R.id.txtUserCoins);
        txtUserChips            = findViewById(R.id.txtUserChips);
        txtPlusCoins            = findViewById(R.id.txtPlusCoins);
        txtBet                  = findViewById(R.id.txtBet);
        txtBetCoinsValue        = findViewById(R.id.txtBetCoinsValue);
        txtWin                  = findViewById(R.id.txtWin);
        txtWinChipsValue        = findViewById(R.id.txtWinChipsValue);
        txtQuestion             = findViewById(R.id.txtQuestion);
        txtUseDiamonds          = findViewById(R.id.txtUseGoldCoins);

        imgCoins                = findViewById(R.id.icnCoins);
        imgCancel               = findViewById(R.id.imgCancel);
        imgBetCoins             = findViewById(R.id.icnBetCoins);
        imgWinChips             = findViewById(R.id.icnWinChips);

        imgCards = new ImageView[4];
        for (int cnt = 0; cnt < imgCards.length; cnt++){
            // Card views are found by name, imgCard0 to imgCard3; getIdentifier returns 0 for a
            // name that is not in the package.
            int id = getResources().getIdentifier("imgCard"+cnt,"id",
                    getPackageName());
            imgCards[cnt] = findViewById(id);

            layoutAdjustment.setLayoutParams(imgCards[cnt], PreferenceManager.getWidth(110),
                    PreferenceManager.getHeight(125),
                    PreferenceManager.getWidth(8), 0, 0, 0);
        }

        //Chips Animation
        for (int i = 0; i < bootAnimationChips.length; i++) {
            // Chips are made in code, not in the layout, and start GONE so nothing shows until a
            // win.
            bootAnimationChips[i] = new ImageView(this);
            bootAnimationChips[i].setImageResource(R.drawable.img_chips);
            chipsAnimateLayout.addView(bootAnimationChips[i]);
            layoutAdjustment.setLayoutParams(bootAnimationChips[i],
                    PreferenceManager.getWidth(60), PreferenceManager.getWidth(60));

            bootAnimationChips[i].setVisibility(View.GONE);
        }

        //Default Values
        txtTitle.setText(Html.fromHtml("<b><u>ANDAR BAHAR GAME</u></b>"));

        //Click Listeners
        imgCancel.setOnClickListener(this);
        btnAnder.setOnClickListener(this);
        btnBahar.setOnClickListener(this);

        txtUserCoins.setText(""+myData.getFormattedChips(PreferenceManager.getUserCoins()));
        txtUserChips.setText(""+myData.getFormattedChips(PreferenceManager.getUserChips()));
    }

    /**
     * Every size and margin goes through PreferenceManager.getWidth or getHeight, never fixed
     * pixel values.
     */
    private void setLayoutParams() {

        layoutAdjustment.setLayoutParams(mainLayout,
                PreferenceManager.getWidth(1000),
                PreferenceManager.getHeight(500));
        mainLayout.setPadding(PreferenceManager.getWidth(150), PreferenceManager.getWidth(20),
                PreferenceManager.getWidth(150), PreferenceManager.getWidth(20));

        layoutAdjustment.setLayoutParams(userCoinsLinear, LinearLayout.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));
        layoutAdjustment.setLayoutParams(userChipsLinear, LinearLayout.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));
        userCoinsLinear.setPadding(PreferenceManager.getWidth(10), 0, 0, 0);

        layoutAdjustment.setLayoutParams(cardsLinear,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, PreferenceManager.getHeight(15), 0,
                PreferenceManager.getHeight(15));

        layoutAdjustment.setLayoutParams(txtTitle,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, PreferenceManager.getHeight(15), 0, 0);

        layoutAdjustment.setLayoutParams(imgCoins, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(42));
        layoutAdjustment.setLayoutParams(imgBetCoins, PreferenceManager.getWidth(25), PreferenceManager.getWidth(25));
        layoutAdjustment.setLayoutParams(imgWinChips, PreferenceManager.getWidth(25), PreferenceManager.getWidth(25));

        layoutAdjustment.setLayoutParams(imgCancel,
                PreferenceManager.getWidth(75),
                PreferenceManager.getWidth(75),
                0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);

        layoutAdjustment.setLayoutParams(betTextLinear,
                PreferenceManager.getWidth(140), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutAdjustment.setLayoutParams(winTextLinear,
                PreferenceManager.getWidth(140), ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutAdjustment.setLayoutParams(btnAnder, PreferenceManager.getWidth(200),
                PreferenceManager.getHeight(80));
        layoutAdjustment.setLayoutParams(btnBahar, PreferenceManager.getWidth(200),
                PreferenceManager.getHeight(80), PreferenceManager.getWidth(20), 0, 0, 0);

    }

    /**
     * Sizes are in raw pixels (COMPLEX_UNIT_PX), so any scaling comes from
     * PreferenceManager.getTextSize and not from the system font scale.
     */
    private void setTextSizes() {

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

    /**
     * Builds the callback for every server reply routed to this screen. It is created on the main
     * thread with no looper given, so messages run on the main thread and may touch views. Each
     * branch parses msg.obj as JSON and acts on its sc status code.
     */
    private void initHandler() {

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // response codes: 1028 user selection, 1029 result, 1033 coins update, 1021 coins store
                if (msg.what == myData.response.ANDER_BAHAR_USER_SELECTION){
                    try {
                        // Closes the loader shown in onClick, whatever the reply says.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());

                        if(object.getInt("sc") == myData.SUCCESS_STATUS_CODE){

                            // Opens a new copy of this activity instead of updating this one. The
                            // copy rebuilds itself from the reply passed under "data", including
                            // the round and is_win it then reports.
                            Intent intent = new Intent(AnderBaharPlaying.this,AnderBaharPlaying.class);
                            intent.putExtra("card",card);
                            intent.putExtra("priceCoin",priceCoin);
                            intent.putExtra("winChips",winChips);
                            intent.putExtra("round",round);
                            intent.putExtra("data",object.toString());
                            startActivity(intent);
                            // the next copy shows the new round; a stale one left below could not be played
                            finish();
                            isWin = (object.getInt("is_win") == 1);

                        }else if (object.getInt("sc") == myData.NOT_ENOUGH_COINS){
                            // Shows the reply's Message text; Buy Coins asks for the coin store
                            // list, whose reply is handled in the COINS_STORE_LIST branch below.
                            commonPopup.showPopup("Alert",
                                    object.getString("Message"), "Buy Coins", "Cancel");
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog) {

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        loader.showLoader("Getting coins data...");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The loader stays up until the COINS_STORE_LIST branch closes
                                    // it.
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

                }else if (msg.what == myData.response.ANDER_BAHAR_CHIPS_ADDED){

                    // winChips still holds this screen's bc here, because setData for this reply
                    // runs only after the popup is set up. For example, bc 100 from the intent
                    // gives the text for getFormattedChips(100), even if this reply carries a new
                    // bc.
                    String msgStr = "";
                    if (isWin){
                        String strChips = myData.getFormattedChips(winChips);
                        msgStr = "Congratulations, "+strChips+" chips added to your account.";
                    }else {
                        msgStr = "Oops!! Your hard luck. Better luck for next game.";
                    }

                    commonPopup.showPopup("Alert", msgStr, "Ok", "");
                    commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                        @Override
                        public void onPositiveButtonClicked(Dialog dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The animation starts only after the user dismisses the popup, and
                            // only on a win; the negative callback below is empty.
                            if (isWin){
                                startChipsAnimation();
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked(Dialog dialog) {

                        }
                    });

                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());

                        // On success the cards and win value are redrawn from this reply, and its
                        // round, price and bc are used for the next pick.
                        if(object.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            setData(msg.obj.toString());
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else if (msg.what == myData.response.UPDATE_COINS){

                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());

                        if(object.getInt("sc") == myData.SUCCESS_STATUS_CODE){

                            // Only the coins text is refreshed; this branch stores nothing.
                            long coins = object.getLong("coins");
                            txtUserCoins.setText(""+myData.getFormattedChips(coins));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(msg.what == myData.response.COINS_STORE_LIST) {

                    try {
                        // Closes the loader opened by the Buy Coins button.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        if(object.getInt("sc") == myData.SUCCESS_STATUS_CODE){

                            Intent intent = new Intent(AnderBaharPlaying.this,
                                    CoinsStore.class);
                            // Hands the whole reply to CoinsStore; this screen stays open
                            // underneath it.
                            intent.putExtra("data",msg.obj.toString());
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Reads the card, bc, round and price keys in that order, so a missing key throws
     * JSONException after the earlier ones have already taken effect. Only the second '-' part of
     * card is used: for card "q-10-1", the four images become c-10-0, f-10-0, l-10-0 and k-10-0,
     * which getCardId maps to drawables c10, f10, l10 and k10.
     */
    private void setData(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        card = object.getString("card");
        String arr[] = card.split("-");

        for (int i = 0; i < COLOR_SEQUENCE.length; i++){
            String newCard = COLOR_SEQUENCE[i] + "-" + arr[1]+"-0";
            imgCards[i].setImageResource(getCardId(newCard));
        }
        long bc = object.getLong("bc");
        txtWinChipsValue.setText(""+myData.getFormattedChips(bc));

        round = object.getInt("round");
        priceCoin = object.getInt("price");
        // winChips is the same bc read as an int; the win popup formats this value.
        winChips = object.getInt("bc");
    }

    /**
     * Joins the first two '-' parts, lowercased, into a drawable name, so "F-Q-0" gives "fq". The
     * result is 0 when no drawable has that name.
     */
    private int getCardId(String card) {
        String arr[] = card.split("-");
        String cardName = arr[0].toLowerCase()+arr[1].toLowerCase();
        int id = getResources().getIdentifier(cardName, "drawable",
                getPackageName());
        return id;
    }

    /**
     * Plays the collect sound, then schedules one runnable per chip, 50 ms apart.
     */
    private void startChipsAnimation(){

        PlaySound playSound = PlaySound.getInstance(AnderBaharPlaying.this);
        try {
            playSound.magicBoxCollect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // xPos and yPos are offsets from each chip's laid-out position, since this
        // TranslateAnimation constructor takes pixel deltas relative to the view. Both are
        // computed once and shared by every chip.
        int xPos =  PreferenceManager.getWidth(50) - (PreferenceManager.width/2);
        int yPos =  PreferenceManager.getHeight(80) - (PreferenceManager.height/2);

        for (int j = 0; j < bootAnimationChips.length; j++) {
            // Clears any animation left over from an earlier win before the chip is scheduled
            // again.
            if (bootAnimationChips[j].getAnimation() != null)
                bootAnimationChips[j].clearAnimation();

            // Copied into a final local so the delayed runnable sees this chip's index.
            final int i = j;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    System.out.println(">>>> start anim:::::"+i);
                    // Indices 0 to 11 each slide once for 500 ms, starting at 0, 50, … 550 ms. The
                    // slot for index 12, at 600 ms, shows no chip; it hides all thirteen and
                    // refreshes the chip total from PreferenceManager.getUserChips.
                    if(i == bootAnimationChips.length - 1){
                        for (int j = 0; j < bootAnimationChips.length; j++) {
                            if (bootAnimationChips[j].getAnimation() != null)
                                bootAnimationChips[j].clearAnimation();

                            bootAnimationChips[j].setVisibility(View.GONE);
                            txtUserChips.setText(""+myData.
                                    getFormattedChips(PreferenceManager.getUserChips()));
                        }
                    }else{
                        TranslateAnimation anim = new TranslateAnimation(0,xPos, 0, yPos);
                        anim.setDuration(500);
                        bootAnimationChips[i].setVisibility(View.VISIBLE);
                        bootAnimationChips[i].startAnimation(anim);
                    }

                }
            }, ((50 * j)));
        }

    }

    /**
     * Both pick buttons send the current round with a side flag, true for Ander and false for
     * Bahar. They also show a loader, which the selection reply's branch closes. The click sound
     * below plays for every click, cancel included.
     */
    public void onClick(View v) {

        if (v == imgCancel){
            finish();
        }else if (v == btnAnder){

            try {
                loader.showLoader("Creating game...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.anderBaharUserSelection(round, true);

        }else if (v == btnBahar){

            try {
                loader.showLoader("Creating game...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.anderBaharUserSelection(round, false);
        }

        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();

        // Each time the screen comes to the front, for example after CoinsStore, this points the
        // shared Connection back at it. Then it refreshes the coin total from PreferenceManager.
        connection.setActivity(this, loader);
        connection.setHandler(handler);

        txtUserCoins.setText(""+myData.getFormattedChips(PreferenceManager.getUserCoins()));
    }

}
