/*
 * Runs a screen of five scratch cards. Tapping the play row asks the server for a card set. The
 * shared Connection posts replies to this activity's Handler, which fills the five cards with the
 * returned chip values and enables them. Scratching one card past 90 percent reveals all five and
 * reports that card's chips, and a second later a popup shows the result; its OK restarts the
 * activity for a new round. A not-enough-coins reply offers the coin store, whose data arrives
 * through the same handler, so onResume must re-register the handler with Connection.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;
import com.cooltechworks.views.ScratchImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchCardActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout userCoinsLinear,playForLinear,actionLinear,mainScratchLinear;
    /**
     * These five arrays run in step: index i in each one belongs to the same card, and setData
     * fills index i from scratchChips entry i.
     */
    private FrameLayout[] scratchFrames = new FrameLayout[5];
    private LinearLayout[] scratchInfoLinears = new LinearLayout[5];
    private ImageView[] imgScratchChips = new ImageView[5];
    private TextView[] txtChips = new TextView[5];
    private ScratchImageView[] scratchImageViews = new ScratchImageView[5];
    private TextView txtUserCoins,txtPlusCoins,txtPlayFor,txtTitle,txtInfo;
    private ImageView imgCoins,imgCancel,imgCoinPlayFor;
    private LayoutAdjustment layoutAdjustment;
    private Loader loader;
    private Handler handler;
    private CommonPopup commonPopup;
    private AppData myData;
    private Connection connection;
    private Events events;
    /**
     * Chip values from the server, one per card; it stays null until a successful GET_SCRATCH_CARD
     * reply, and the reveal listener reads it by card index.
     */
    private JSONArray scratchChips;
    /**
     * Set once the first card crosses the reveal threshold, so later percent callbacks return
     * early. Only a restart through resetScratches gives a fresh false value, because it creates a
     * new instance.
     */
    private boolean isRevealed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_card);

        // The order below matters: defineIds looks up the views that setLayoutParams and
        // setTextSizes then size and style, so moving either call above it would dereference null
        // fields.
        layoutAdjustment = LayoutAdjustment.getInstance();
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        defineIds();
        setLayoutParams();
        initHandler();
        setTextSizes();
    }

    private void defineIds() {
        userCoinsLinear = findViewById(R.id.userCoinsLinear);
        mainScratchLinear = findViewById(R.id.mainScratchLinear);
        playForLinear = findViewById(R.id.playForLinear);
        actionLinear = findViewById(R.id.actionLinear);

        txtUserCoins = findViewById(R.id.txtUserCoins);
        txtPlusCoins = findViewById(R.id.txtPlusCoins);
        txtPlayFor = findViewById(R.id.txtPlayFor);
        txtTitle = findViewById(R.id.txtTitle);
        txtInfo = findViewById(R.id.txtInfo);

        imgCoins = findViewById(R.id.icnCoins);
        imgCancel = findViewById(R.id.imgCancel);
        imgCoinPlayFor = findViewById(R.id.icnCoinsPlayFor);

        // the five scratch cards use numbered view ids, resolved by name
        for (int i = 0; i < scratchFrames.length; i++) {
            // getIdentifier returns 0 when no id has the given name, so the loop bound of five
            // must match the numbered ids scratchFrame0 to scratchFrame4 and the others in the
            // layout.
            int frameId = getResources().getIdentifier("scratchFrame" + i, "id", getPackageName());
            int infoId = getResources().getIdentifier("scratchInfoLinear" + i, "id", getPackageName());
            int chipsImageId = getResources().getIdentifier("imgScratchChips" + i, "id", getPackageName());
            int chipsTextId = getResources().getIdentifier("txtChips" + i, "id", getPackageName());
            int imageId = getResources().getIdentifier("scratchImage" + i, "id", getPackageName());
            scratchFrames[i] = findViewById(frameId);
            scratchInfoLinears[i] = findViewById(infoId);
            imgScratchChips[i] = findViewById(chipsImageId);
            txtChips[i] = findViewById(chipsTextId);
            scratchImageViews[i] = findViewById(imageId);
            // Cards start disabled so none can be scratched before server values exist; setData
            // enables them once the data arrives.
            scratchImageViews[i].setRevealListener(scratchRevealListener);
            scratchImageViews[i].setEnabled(false);
            setLayoutParams(i);
        }

        playForLinear.setOnClickListener(this);
        imgCancel.setOnClickListener(this);

        txtTitle.setText(Html.fromHtml("<b><u>SCRATCH CARD</b></u>"));
        // The first balance comes from stored preferences; UPDATE_COINS replies replace it later.
        txtUserCoins.setText(""+myData.getFormattedChips(PreferenceManager.getUserCoins()));
    }

    /**
     * Sizes one card: the info panel and the scratch image get the same scaled width of 200, and
     * the scratch bitmap uses that width with a scaled height of 250.
     */
    private void setLayoutParams(int i) {
        layoutAdjustment.setLayoutParams(scratchFrames[i],WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(15),0,
                PreferenceManager.getWidth(15),0);
        layoutAdjustment.setLayoutParams(scratchInfoLinears[i],PreferenceManager.getWidth(200),
                WindowManager.LayoutParams.MATCH_PARENT);
        layoutAdjustment.setLayoutParams(scratchImageViews[i],PreferenceManager.getWidth(200),
                WindowManager.LayoutParams.MATCH_PARENT);
        layoutAdjustment.setLayoutParams(imgScratchChips[i],PreferenceManager.getWidth(100),
                PreferenceManager.getWidth(100),0,0,0,PreferenceManager.getHeight(20));
        scratchImageViews[i].setBitmapSize(PreferenceManager.getWidth(200),PreferenceManager.getHeight(250));

        txtChips[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,PreferenceManager.getTextSize(36));
        txtChips[i].setTypeface(PreferenceManager.game_fonts);
    }

    /**
     * Sizes and margins for the fixed parts of the screen: coin counter, card row, play row,
     * cancel icon and coin icons.
     */
    private void setLayoutParams() {
        layoutAdjustment.setLayoutParams(userCoinsLinear,PreferenceManager.getWidth(170), PreferenceManager.getHeight(70),
                PreferenceManager.getWidth(20), PreferenceManager.getHeight(15),0,0);
        userCoinsLinear.setPadding(PreferenceManager.getWidth(10),0,0,0);
        layoutAdjustment.setLayoutParams(mainScratchLinear,WindowManager.LayoutParams.MATCH_PARENT,
                PreferenceManager.getHeight(250),PreferenceManager.getWidth(40), PreferenceManager.getHeight(100),
                PreferenceManager.getWidth(40), PreferenceManager.getHeight(30));
        layoutAdjustment.setLayoutParams(playForLinear,PreferenceManager.getWidth(290), PreferenceManager.getHeight(95),
                0, PreferenceManager.getHeight(20),0,0);
        layoutAdjustment.setLayoutParams(imgCoins,WindowManager.LayoutParams.MATCH_PARENT,PreferenceManager.getWidth(42));
        layoutAdjustment.setLayoutParams(imgCancel,PreferenceManager.getWidth(75), PreferenceManager.getWidth(75),
                0,PreferenceManager.getHeight(15),PreferenceManager.getHeight(15),0);
        layoutAdjustment.setLayoutParams(imgCoinPlayFor,PreferenceManager.getWidth(35),PreferenceManager.getWidth(35));
    }

    private void setTextSizes() {
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtPlusCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtPlayFor.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
        txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));

        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtUserCoins.setTypeface(PreferenceManager.game_fonts);
        txtPlusCoins.setTypeface(PreferenceManager.game_fonts);
        txtPlayFor.setTypeface(PreferenceManager.game_fonts);
        txtInfo.setTypeface(PreferenceManager.game_fonts);
    }

    /**
     * Every server reply for this screen arrives here once onResume has registered this handler
     * with Connection; the callback switches on message.what and always returns false.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // For a card request, the loader is closed first whatever the outcome. Success
                // fills the cards, NOT_ENOUGH_COINS offers the store, and any other status code is
                // dropped.
                if (message.what == myData.response.GET_SCRATCH_CARD) {
                    try {
                        // Wrapped on its own so a failure while closing the loader does not stop
                        // the reply from being parsed.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject mainObject = new JSONObject(message.obj.toString());
                        int statusCode = mainObject.getInt("sc");
                        if(statusCode == myData.SUCCESS_STATUS_CODE){
                            scratchChips = mainObject.getJSONArray("data");
                            setData();
                        } else if(statusCode == myData.NOT_ENOUGH_COINS){
                            commonPopup.showPopup("Alert",mainObject.getString("Message"),
                                    "Buy Coins","Cancel");
                            // Buy Coins shows a loader and requests the store list; that reply
                            // comes back through the COINS_STORE_LIST branch below, which closes
                            // the loader.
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
                } else if(message.what == myData.response.UPDATE_COINS){
                    try {
                        JSONObject mainObject = new JSONObject(message.obj.toString());
                        int statusCode = mainObject.getInt("sc");
                        if(statusCode == myData.SUCCESS_STATUS_CODE){
                            long userCoins = mainObject.getLong("coins");
                            txtUserCoins.setText(""+myData.getFormattedChips(userCoins));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(message.what == myData.response.COINS_STORE_LIST){
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject mainObject = new JSONObject(message.obj.toString());
                        int statusCode = mainObject.getInt("sc");
                        if(statusCode == myData.SUCCESS_STATUS_CODE){
                            Intent intent = new Intent(ScratchCardActivity.this, CoinsStore.class);
                            intent.putExtra("data",message.obj.toString());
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
     * Fills cards from scratchChips by index. Fewer than five values leave the remaining cards
     * disabled, and more than five would index past the view arrays and throw.
     */
    private void setData() throws JSONException {
        for (int i = 0; i < scratchChips.length(); i++) {
            long chipsVal = scratchChips.getLong(i);
            txtChips[i].setText(""+myData.getFormattedChips(chipsVal));
            // A value of 0 is a losing card. For example, data [0, 500] gives card 0 the
            // better-luck background with no chip icon or text, and card 1 the normal background
            // showing 500 formatted.
            if(chipsVal == 0) {
                scratchInfoLinears[i].setBackgroundResource(R.drawable.better_luck_bg);
                imgScratchChips[i].setVisibility(View.GONE);
                txtChips[i].setVisibility(View.GONE);
            }
            else {
                scratchInfoLinears[i].setBackgroundResource(R.drawable.scratch_bg);
                imgScratchChips[i].setVisibility(View.VISIBLE);
                txtChips[i].setVisibility(View.VISIBLE);
            }
            scratchImageViews[i].setEnabled(true);
        }
        // Hides the action row while the cards are in play; the reveal listener makes it visible
        // again after a card is won or lost.
        actionLinear.setVisibility(View.GONE);
    }

    /**
     * One listener is shared by all five scratch views, so siv tells which card the user is
     * working on.
     */
    ScratchImageView.IRevealListener scratchRevealListener = new ScratchImageView.IRevealListener() {

        @Override
        public void onRevealed(ScratchImageView tv) {
            System.out.println(">>>> revealing completed.....");
        }
        @Override
        public void onRevealPercentChangedListener(ScratchImageView siv, float percent) {
            // Runs on every progress change, before the isRevealed check, so only the card being
            // scratched stays enabled and the user can play one card per round.
            disableAllScratches(siv);
            if(isRevealed)
                return;
            System.out.println(">>>> revealing....."+percent);
            // The threshold 0.9 means 90 percent scratched: progress of 0.85 just logs, while 0.9
            // reveals and disables every card.
            if(percent >= 0.9f) {
                for (int i = 0; i < scratchImageViews.length; i++) {
                    scratchImageViews[i].reveal();
                    scratchImageViews[i].setEnabled(false);
                    // Only the card matching siv awards chips, read from scratchChips at the same
                    // index; the flag is set inside the loop, so later callbacks stop at the early
                    // return.
                    if (siv == scratchImageViews[i]) {
                        isRevealed = true;
                        try {
                            final long chips = scratchChips.getLong(i);
                            events.scratchCardChipsAdded(scratchChips.getLong(i));
                            // A new main-thread Handler delays the result popup by 1000 ms so the
                            // revealed cards can be seen first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showDialogAlert(chips);
                                }
                            },1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        actionLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Disables all five cards and then re-enables the given one, leaving it as the only card that
     * can be scratched.
     */
    private void disableAllScratches(ScratchImageView siv){
        for (int i = 0; i < scratchImageViews.length; i++)
            scratchImageViews[i].setEnabled(false);
        siv.setEnabled(true);
    }

    /**
     * Builds the result text: 0 chips gives the hard-luck message, and any other value, for
     * example 500, is formatted into the congratulation message.
     */
    private void showDialogAlert(long chips){
        String alertMsg;
        if(chips == 0)
            alertMsg = "Oops!! Hard luck this time. Wish you better luck for next game.";
        else
            alertMsg = "Congratulations, "+myData.getFormattedChips(chips)+" chips added to your account.";
        // The negative button text is empty, and its callback below does nothing.
        commonPopup.showPopup("Alert",alertMsg,"Ok","");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissing with OK starts a new round by restarting this activity.
                resetScratches();
            }

            @Override
            public void onNegativeButtonClicked(Dialog dialog) {

            }
        });
    }

    /**
     * Finishes and relaunches with the same intent. The zero transitions suppress animations so
     * the restart happens in place, and the new instance begins with disabled cards and isRevealed
     * false.
     */
    private void resetScratches(){
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the screen, and the play row shows a loader and requests a card set. Any
        // click on either view also plays the button sound afterwards.
        if(view == imgCancel){
            finish();
        } else if(view == playForLinear){
            try {
                loader.showLoader("Creating game...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            events.getScratchCard();
        }
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection is a shared singleton, so the screen that resumed last receives replies.
     * Re-registering here makes replies reach this activity again after coming back from
     * CoinsStore.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connection.setActivity(ScratchCardActivity.this,loader);
        connection.setHandler(handler);
    }
}
