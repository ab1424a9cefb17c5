/*
 * Runs a single-screen high-low card game: the player sees one card and taps high or low to guess
 * whether the next card is higher or lower. The opening card, the base chips and the round number
 * come from the launching intent's "data" JSON, and later ones arrive as server responses. Each
 * tap sends the current card and round through Events, and the replies come back as Message
 * objects in the Handler built by initHandler, which onResume gives to the shared Connection. A
 * win animates the revealed card, the won chips and a burst of chip images, then re-enables the
 * guess buttons. A loss shows a play-again button that requests a new first card, and a
 * not-enough-coins reply offers to open CoinsStore.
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
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.belbenex.multiplayer.game.Utils.PlaySound;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class HighLowActivity extends AppCompatActivity implements View.OnClickListener
{
    private LinearLayout userCoinsLinear, userChipsLinear, mainPlayingLinear, actionLinear, userWonChipsLinear,
            yourChipsLinear, playForLinear;
    private TextView txtTitle, txtUserCoins, txtUserChips, txtPlusCoins, txtWonChips;
    private TextView txtYourChips, txtYourChipsValue, txtPlayFor, txtCoinsToPay, txtPlayAndWin, txtWinLoseInfo;
    private ImageView imgCoins, imgCancel, imgCoinsToPay, imgYourChips, imgWonChips, imgCardToCompare, imgCardsBunch, imgDummyBackCard;
    private ImageView imgHigh, imgLow, imgCoinToAnimate;
    private Button btnPlayAgain;

    /**
     * Created in code by defineIds rather than in the layout; startChipsAnimation staggers them,
     * so the array length sets how long the chip burst lasts.
     */
    private ImageView bootAnimationChips[] = new ImageView[13];   // User won chips animation.
    private FrameLayout userActionFrame;
    /**
     * Window position of txtWonChips, rewritten on each layout pass; both chip and coin animations
     * measure their paths from it, and it stays {0, 0} until the first layout.
     */
    private int userActionFrameCoordinates[] = new int[2];        // Won chips position on game screen.
    private int userChipsCoordinates[] = new int[2];

    /**
     * Sent with every guess and replaced by the "round" field of each winning or first-card
     * response.
     */
    private int round = 1;
    /**
     * Card name in the server's "X-Y" form; it is the card the player is guessing against and is
     * passed unchanged to getHighLowNextCard.
     */
    private String currentCard = "";
    /**
     * Screen positions of the comparison card and the card pile; animateCard uses only their x
     * values to slide the revealed card onto the comparison card.
     */
    private int leftCardCoordinates[] = new int[2];
    private int rightCardCoordinates[] = new int[2];

    private AppData myData;
    private Events events;
    private LayoutAdjustment layoutAdjustment;
    private Handler handler;
    private Loader loader;
    private Connection connection;
    private CommonPopup commonPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: defineIds fills the view fields that setLayoutParams and setTextSizes
        // then size and style, and the handler must exist before onResume gives it to the
        // connection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_low);
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        layoutAdjustment = LayoutAdjustment.getInstance();
        defineIds();
        initHandler();
        setLayoutParams();
        setTextSizes();

        try
        {
            // Without extras, or without a "data" key, there is no opening card to show, so the
            // activity closes at once.
            if (getIntent().getExtras() != null)
            {
                if (getIntent().getExtras().containsKey("data"))
                {
                    // setData throws JSONException on a malformed payload; the catch below only
                    // logs it, so the screen stays open without a card.
                    setData(getIntent().getExtras().getString("data"));
                }
                else
                {
                    finish();
                }
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }





    private void defineIds()
    {
        txtTitle = findViewById(R.id.txtTitle);

        userCoinsLinear = findViewById(R.id.userCoinsLinear);
        userChipsLinear = findViewById(R.id.userChipsLinear);

        mainPlayingLinear = findViewById(R.id.mainPlayingLinear);
        actionLinear = findViewById(R.id.actionLinear);
        userWonChipsLinear = findViewById(R.id.userWonChipsLinear);
        yourChipsLinear = findViewById(R.id.yourChipsLinear);
        playForLinear = findViewById(R.id.playForLinear);

        imgCoinToAnimate = findViewById(R.id.imgCoinToAnim);

        userActionFrame = findViewById(R.id.actionFrame);
        // Each chip view is added to the action frame, sized to a 60-unit square and hidden, so
        // that startChipsAnimation only has to show and move it.
        for (int i = 0; i < bootAnimationChips.length; i++)   // User chips animation images.
        {
            bootAnimationChips[i] = new ImageView(this);
            bootAnimationChips[i].setImageResource(R.drawable.img_chips);
            userActionFrame.addView(bootAnimationChips[i]);
            layoutAdjustment.setLayoutParams(bootAnimationChips[i], PreferenceManager.getWidth(60), PreferenceManager.getWidth(60));
            bootAnimationChips[i].setVisibility(View.GONE);
        }
        txtUserCoins = findViewById(R.id.txtUserCoins);
        txtUserChips = findViewById(R.id.txtUserChips);
        txtPlusCoins = findViewById(R.id.txtPlusCoins);
        txtYourChips = findViewById(R.id.txtYourChips);
        txtYourChipsValue = findViewById(R.id.txtYourChipsValue);

        txtPlayFor = findViewById(R.id.txtPlayFor);
        txtCoinsToPay = findViewById(R.id.txtPlayForCoins);
        txtPlayAndWin = findViewById(R.id.txtPlayAndWin);
        txtWinLoseInfo = findViewById(R.id.txtWinLoseInfo);
        txtWonChips = findViewById(R.id.txtWonChips);

        imgCoins = findViewById(R.id.icnCoins);
        imgCancel = findViewById(R.id.imgCancel);
        imgCoinsToPay = findViewById(R.id.icnPlayForCoins);
        imgYourChips = findViewById(R.id.icnYourChips);
        imgWonChips = findViewById(R.id.icnWonChips);
        imgCardToCompare = findViewById(R.id.imgCardToCompare);
        imgCardsBunch = findViewById(R.id.imgCardsBunch);
        imgDummyBackCard = findViewById(R.id.imgDummyBackCard);
        imgHigh = findViewById(R.id.imgHigh);
        imgLow = findViewById(R.id.imgLow);
        btnPlayAgain = findViewById(R.id.btnPlayAgain);


        // Html.fromHtml renders the title bold and underlined.
        txtTitle.setText(Html.fromHtml("<b><u>" + "HIGH-LOW GAME" + "</u></b>"));
        imgCancel.setOnClickListener(this);
        btnPlayAgain.setOnClickListener(this);
        imgHigh.setOnClickListener(this);
        imgLow.setOnClickListener(this);

        // Balances are read from PreferenceManager, not from the intent; onResume refreshes the
        // coins line again each time the screen returns.
        txtUserCoins.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));
        txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));


        //************************* Register a onGlobalLayoutListener to get the exact position of image view. *****************************//
        imgCardToCompare.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // The listener is never removed, so it runs on every layout pass and keeps
                        // both card positions current. getLocationOnScreen fills x at index 0 and
                        // y at index 1.
                        imgCardToCompare.getLocationOnScreen(leftCardCoordinates);
                        imgCardsBunch.getLocationOnScreen(rightCardCoordinates);

                    }
                });



        txtWonChips.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Window coordinates here, unlike the screen coordinates above;
                        // startChipsAnimation and startCoinAnimation subtract these from their
                        // fixed target values.
                        txtWonChips.getLocationInWindow(userActionFrameCoordinates);         // Get the won chips position on game screen.
                    }
                });

    }  // End of defineIds()


    /**
     * Gives each view its size and spacing through LayoutAdjustment, with dimensions from
     * PreferenceManager.getWidth and getHeight; it must run after defineIds because it uses the
     * looked-up views.
     */
    private void setLayoutParams()
    {
        layoutAdjustment.setLayoutParams(userCoinsLinear, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));                // User coins.
        layoutAdjustment.setLayoutParams(userChipsLinear, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getHeight(70));             // User chips.
        userCoinsLinear.setPadding(PreferenceManager.getWidth(10), 0, 0, 0);
        userChipsLinear.setPadding(PreferenceManager.getWidth(10), 0, 0, 0);

        layoutAdjustment.setLayoutParams(userWonChipsLinear, PreferenceManager.getWidth(165), PreferenceManager.getHeight(60),
                0, PreferenceManager.getHeight(10), 0, PreferenceManager.getHeight(10));
        userWonChipsLinear.setPadding(PreferenceManager.getWidth(7), 0, 0, 0);

        layoutAdjustment.setLayoutParams(actionLinear, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                PreferenceManager.getWidth(40), 0, PreferenceManager.getWidth(40), 0);

        layoutAdjustment.setLayoutParams(mainPlayingLinear, PreferenceManager.getHeight(570), PreferenceManager.getWidth(280),
                PreferenceManager.getWidth(20), PreferenceManager.getHeight(10), 0, 0);

        // WRAP_CONTENT here is the statically imported ViewGroup.LayoutParams constant, the same
        // as the fully qualified form used above.
        layoutAdjustment.setLayoutParams(imgHigh, PreferenceManager.getWidth(140), WRAP_CONTENT);
        layoutAdjustment.setLayoutParams(imgLow, PreferenceManager.getWidth(140), WRAP_CONTENT);
        layoutAdjustment.setLayoutParams(imgCardToCompare, PreferenceManager.getWidth(160), PreferenceManager.getHeight(180));
        layoutAdjustment.setLayoutParams(imgCardsBunch, PreferenceManager.getWidth(160), PreferenceManager.getHeight(180),
                PreferenceManager.getWidth(3), PreferenceManager.getWidth(5), PreferenceManager.getWidth(3),
                PreferenceManager.getWidth(5));
        layoutAdjustment.setLayoutParams(imgDummyBackCard, PreferenceManager.getWidth(160), PreferenceManager.getHeight(180),
                PreferenceManager.getWidth(3), PreferenceManager.getWidth(5), PreferenceManager.getWidth(3),
                PreferenceManager.getWidth(5));
        layoutAdjustment.setLayoutParams(txtTitle, WRAP_CONTENT, WRAP_CONTENT, 0, PreferenceManager.getHeight(15), 0, 0);
        layoutAdjustment.setLayoutParams(txtPlayAndWin, WRAP_CONTENT, WRAP_CONTENT, 0, PreferenceManager.getHeight(15), 0, 0);
        layoutAdjustment.setLayoutParams(txtWinLoseInfo, WRAP_CONTENT, WRAP_CONTENT, 0, PreferenceManager.getHeight(40), 0, 0);

        layoutAdjustment.setLayoutParams(imgCoins, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(42));
        layoutAdjustment.setLayoutParams(imgCoinsToPay, PreferenceManager.getWidth(38), PreferenceManager.getWidth(38));

        layoutAdjustment.setLayoutParams(imgWonChips, ViewGroup.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(34));
        layoutAdjustment.setLayoutParams(imgYourChips, PreferenceManager.getWidth(38), PreferenceManager.getWidth(38));

        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(75), PreferenceManager.getWidth(75),
                0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);

        layoutAdjustment.setLayoutParams(yourChipsLinear, WRAP_CONTENT, WRAP_CONTENT, 0, PreferenceManager.getHeight(25), 0, 0);
        layoutAdjustment.setLayoutParams(playForLinear, WRAP_CONTENT, WRAP_CONTENT, 0, PreferenceManager.getHeight(15), 0, 0);
        layoutAdjustment.setLayoutParams(btnPlayAgain, PreferenceManager.getWidth(220), PreferenceManager.getHeight(80));

    }  // End of setLayoutParams()




    private void setTextSizes()
    {
        // COMPLEX_UNIT_PX makes setTextSize treat the PreferenceManager.getTextSize value as raw
        // pixels, with no further density scaling.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));   // Title.

        txtUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));                 // User coins value.
        txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));                 // User chips value.
        txtPlusCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));                 // "+Coins" text.
        txtWonChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));                  // User won chips value.

        txtYourChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));                 // Your chips text.
        txtYourChipsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));            // Your chips value.
        txtPlayFor.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));                   // "Play for" text.
        txtCoinsToPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));                // Coins to pay.
        txtPlayAndWin.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));                // Additional info.
        txtWinLoseInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));               // Win/Lose info.


        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtUserCoins.setTypeface(PreferenceManager.game_fonts);
        txtUserChips.setTypeface(PreferenceManager.game_fonts);
        txtWonChips.setTypeface(PreferenceManager.game_fonts);
        txtYourChips.setTypeface(PreferenceManager.game_fonts);
        txtYourChipsValue.setTypeface(PreferenceManager.game_fonts);
        txtPlayFor.setTypeface(PreferenceManager.game_fonts);
        txtCoinsToPay.setTypeface(PreferenceManager.game_fonts);
        txtPlayAndWin.setTypeface(PreferenceManager.game_fonts);
        txtWinLoseInfo.setTypeface(PreferenceManager.game_fonts);

    }  // End of setTextSizes()




    /**
     * One callback sorts every server response by msg.what. The msg.obj JSON carries an "sc"
     * status code that picks between the success path and the not-enough-coins popup, and any
     * other status is ignored.
     */
    private void initHandler()
    {
        // Created without a Looper on the thread that runs onCreate, so messages are handled on
        // the UI thread and can touch views directly.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // WON-LOST RESPONSE.
                if (msg.what == myData.response.HIGH_LOW_NEXT_CARD)
                {
                    try
                    {
                        // Closes the "Getting next card..." loader that onClick opened; a failure
                        // here is only logged, so parsing still goes ahead.
                        loader.finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        JSONObject msgObj = new JSONObject(msg.obj.toString());
                        int sc = msgObj.getInt("sc");

                        if (sc == myData.SUCCESS_STATUS_CODE)
                        {
                            // The revealed card becomes currentCard straight away, so the next
                            // guess compares against it even while animateCard is still running.
                            currentCard = msgObj.getString("nc");

                            int id = getCardId(currentCard);
                            // The card pile shows the new card in both branches: on a win
                            // animateCard slides it across, and on a loss it is simply made
                            // visible.
                            imgCardsBunch.setImageResource(id);
                            long baseChips = msgObj.getLong("bc");

                            // "iw" equal to 1 means the guess was right; any other value takes the
                            // game-over branch.
                            if (msgObj.getInt("iw") == 1)        // If user won.
                            {
                                // The won amount ("wc") is shown first, and animateWinChips later
                                // puts back the base amount ("bc") once its float-up effect ends.
                                txtWonChips.setText("" + myData.getFormattedChips(msgObj.getLong("wc")));

                                // animateCard re-enables the high and low buttons when it
                                // finishes, so on a win the player cannot guess again until the
                                // card has landed.
                                animateCard(id);
                                animateWinChips(baseChips);

                                // The stored chips must be updated before startChipsAnimation,
                                // because its final step reads PreferenceManager.getUserChips to
                                // refresh the header total.
                                PreferenceManager.setUserChips(msgObj.getLong("chips"));
                                startChipsAnimation();                                                                        // Animate chips.
                                txtYourChipsValue.setText("" + myData.getFormattedChips(msgObj.getLong("chips")));
                                round = msgObj.getInt("round");
                            }
                            else
                            {
                                //************************** Show game over screen. *******************************************//
                                imgCardsBunch.setVisibility(View.VISIBLE);
                                // The guess buttons stay disabled on this path, since only
                                // animateCard and setData enable them, so play-again is the one
                                // way forward.
                                txtPlayAndWin.setVisibility(View.GONE);
                                txtWinLoseInfo.setText("oops!!! Better luck next time!\nPlay again for 1 diamond");
                                btnPlayAgain.setVisibility(View.VISIBLE);
                                txtWinLoseInfo.setVisibility(View.VISIBLE);
                            }
                        }
                        else if (sc == myData.NOT_ENOUGH_COINS)
                        {
                            // Offers to buy coins; the positive button asks for the store list,
                            // which comes back as COINS_STORE_LIST and opens CoinsStore.
                            commonPopup.showPopup("Alert", msgObj.getString("Message"), "Buy Coins", "Cancel");
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener()
                            {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog)
                                {
                                    try
                                    {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        loader.showLoader("Getting coins data...");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    events.getCoinsStore();
                                }

                                @Override
                                public void onNegativeButtonClicked(Dialog dialog)
                                {
                                    try
                                    {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                // NEW GAME RESPONSE.
                else if (msg.what == myData.response.HIGH_LOW_FIRST_CARD)
                {
                    try
                    {
                        loader.finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        JSONObject msgObj = new JSONObject(msg.obj.toString());
                        int sc = msgObj.getInt("sc");

                        if (sc == myData.SUCCESS_STATUS_CODE)
                        {
                            // On success setData takes over and hides txtWinLoseInfo and
                            // btnPlayAgain again, so the new game starts with only the cards and
                            // the guess buttons. The response must carry the same "card", "bc" and
                            // "round" fields as the launching intent.
                            txtWinLoseInfo.setText("");
                            btnPlayAgain.setVisibility(View.VISIBLE);
                            txtWinLoseInfo.setVisibility(View.VISIBLE);
                            // setData parses the raw text again instead of reusing msgObj; a
                            // JSONException thrown there lands in the catch below.
                            setData(msg.obj.toString());
                        }
                        else if (sc == myData.NOT_ENOUGH_COINS)
                        {
                            // Handled the same way as the next-card popup: dismiss, then either
                            // load the coins store or just close the dialog.
                            commonPopup.showPopup("Alert", msgObj.getString("Message"), "Buy Coins", "Cancel");
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener()
                            {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog)
                                {
                                    try
                                    {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        loader.showLoader("Getting coins data...");
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    events.getCoinsStore();
                                }

                                @Override
                                public void onNegativeButtonClicked(Dialog dialog)
                                {
                                    try
                                    {
                                        dialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // COINS UPDATE RESPONSE.
                else if (msg.what == myData.response.UPDATE_COINS)
                {
                    // This response never shows the loader, so there is none to finish here.
                    try
                    {
                        JSONObject msgObj = new JSONObject(msg.obj.toString());
                        int sc = msgObj.getInt("sc");

                        if (sc == myData.SUCCESS_STATUS_CODE)
                        {
                            // Plays the coin fly-in and shows the new "coins" total, but it does
                            // not write that total to PreferenceManager.
                            startCoinAnimation();
                            long coins = msgObj.getLong("coins");
                            txtUserCoins.setText("" + myData.getFormattedChips(coins));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // COINS STORE RESPONSE.
                else if (msg.what == myData.response.COINS_STORE_LIST)
                {
                    try
                    {
                        loader.finish();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        JSONObject msgObj = new JSONObject(msg.obj.toString());
                        int sc = msgObj.getInt("sc");

                        if (sc == myData.SUCCESS_STATUS_CODE)
                        {
                            // The whole store response goes to CoinsStore unchanged as its "data"
                            // extra.
                            Intent intent = new Intent(HighLowActivity.this, CoinsStore.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Returning false lets the Handler's own handleMessage run as well, and a plain
                // Handler like this one leaves that method empty.
                return false;
            }
        });
    }


    /**
     * Floats the won-chips text 300 pixels upward over 700 ms while it fades to 60 percent opacity
     * and grows to 1.4 times its size. When the animation ends, the text is reset to baseChips,
     * the amount played for in the next round.
     */
    private void animateWinChips(final long baseChips)
    {


        // Passing true makes the alpha, translate and scale animations share the set's
        // interpolator, so the three run in step over the same 700 ms.
        AnimationSet animSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.6f);
        alphaAnim.setDuration(700);
        TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -300);
        transAnim.setDuration(700);

        // The pivot is at 0.5 of the view's own width and height, so the text grows from its
        // centre rather than its top-left corner.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(700);

        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(transAnim);
        animSet.addAnimation(scaleAnim);
        txtWonChips.startAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                txtWonChips.setText("" + myData.getFormattedChips(baseChips));
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

    }  // End of animateWinChips(long baseChips)




    /**
     * Starts a round from a JSON payload, either the launching intent's "data" or a first-card
     * response. It reads "card", "bc" and "round", shows the card as the comparison card, resets
     * the info texts and re-enables the guess buttons. getString, getLong or getInt throw
     * JSONException if a key is missing, and nothing on screen changes before the first read.
     */
    private void setData(String data) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(data);

        txtPlayAndWin.setVisibility(View.GONE);

        currentCard = jsonObject.getString("card");
        long baseChips = jsonObject.getLong("bc");
        round = jsonObject.getInt("round");

        int id = getCardId(currentCard);
        // On the first card the image goes straight onto the comparison card; for later cards
        // animateCard sets it only after the slide.
        imgCardToCompare.setImageResource(id);

        // Set game info.
        txtYourChipsValue.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
        txtWonChips.setText("" + myData.getFormattedChips(baseChips));

        txtWinLoseInfo.setVisibility(View.GONE);
        btnPlayAgain.setVisibility(View.GONE);
        enableActionLayout();     // Enable higher/lower actions.

    }  // End of setData(String data)




    /**
     * Slides the card pile image across to the comparison card while it turns one full circle and
     * swells to 1.4 times its size and back. Each part lasts 1000 ms: the scale runs 500 ms, then
     * repeats once in reverse. At the end the pile is hidden, the comparison card takes the new
     * card's drawable id and the guess buttons come back.
     */
    private void animateCard(final int id)
    {
        AnimationSet animSet = new AnimationSet(true);

        RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);

        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        scaleAnim.setRepeatCount(1);
        scaleAnim.setRepeatMode(Animation.REVERSE);

        // The offset is taken from screen positions and only the x value moves. For example, a
        // comparison card at x=100 and a pile at x=400 give x=-300, so the pile slides 300 pixels
        // left onto the comparison card.
        int x = leftCardCoordinates[0] - rightCardCoordinates[0];
        TranslateAnimation transAnim = new TranslateAnimation(0, x, 0, 0);
        transAnim.setDuration(1000);

        animSet.addAnimation(rotateAnim);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(transAnim);

        // The pile has to be visible before it is animated, because on a loss the handler leaves
        // it shown and a new game hides it again.
        imgCardsBunch.setVisibility(View.VISIBLE);
        imgCardsBunch.startAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing the finished animation puts the pile back at its layout position before
                // it is hidden, ready for the next reveal.
                if (imgCardsBunch.getAnimation() != null)
                {
                    imgCardsBunch.clearAnimation();
                }
                imgCardsBunch.setVisibility(View.GONE);
                imgCardToCompare.setImageResource(id);
                enableActionLayout();   // Enable higher/lower actions.
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

    }  // End of animateCard(int id)




    /**
     * Plays the collect sound, then shows the chip images one after another, 50 ms apart, each
     * moving 500 ms toward a fixed point. The last index does not animate: at 12 × 50 = 600 ms it
     * hides every chip and refreshes the header's chip total from PreferenceManager. Any animation
     * left on a chip from an earlier win is cleared first, so a quick second win starts clean.
     */
    private void startChipsAnimation()
    {
        PlaySound playSound = PlaySound.getInstance(this);
        try
        {
            playSound.magicBoxCollect();   // Play "magic box collect" sound.
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //************************************** Get the co-ordinates for user chips. ******************************************//
        int toXValue = PreferenceManager.getWidth(200) - userActionFrameCoordinates[0];
        int toYValue = PreferenceManager.getHeight(100) - userActionFrameCoordinates[1];

        for (int i = 0; i < bootAnimationChips.length; i++)    // For all user chips.
        {
            if (bootAnimationChips[i].getAnimation() != null)
            {
                bootAnimationChips[i].clearAnimation();    // Clear the existing animation on chips.
            }

            final int finalIndex = i;
            // Each chip gets its own Handler on the UI thread; the delay grows with the index, i *
            // 50 ms, which staggers the burst.
            new Handler().postDelayed(new Runnable()       // Delay before showing the next chip.
            {
                @Override
                public void run()
                {
                    System.out.println(">>>> start anim:::::" + finalIndex);
                    // With 13 chips, indexes 0 to 11 fly and index 12 only ends the sequence.
                    if (finalIndex == (bootAnimationChips.length - 1))   // If it is last chip.
                    {
                        for (int j = 0; j < bootAnimationChips.length; j++)
                        {
                            if (bootAnimationChips[j].getAnimation() != null)
                            {
                                bootAnimationChips[j].clearAnimation();
                            }
                            bootAnimationChips[j].setVisibility(View.GONE);

                            txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
                        }
                    }
                    else
                    {
                        // toXValue and toYValue are effectively final locals, which is why the
                        // anonymous Runnable can read them.
                        TranslateAnimation transAnim = new TranslateAnimation(0, toXValue, 0, toYValue);
                        transAnim.setDuration(500);

                        bootAnimationChips[finalIndex].setVisibility(View.VISIBLE);
                        bootAnimationChips[finalIndex].startAnimation(transAnim);
                    }

                }
            }, i * 50);
        }

    }  // End of startChipsAnimation()




    /**
     * Moves the coin image by the won-chips position minus a fixed point, shrinking it from 1.4 to
     * normal size over 700 ms, and hides it when done. For example, a won-chips position of (500,
     * 400), with getWidth(200) at 200 and getHeight(150) at 150, gives a move of (300, 250).
     */
    private void startCoinAnimation()
    {
        int xDiff = userActionFrameCoordinates[0] - PreferenceManager.getWidth(200);
        int yDiff = userActionFrameCoordinates[1] - PreferenceManager.getHeight(150);

        AnimationSet animSet = new AnimationSet(true);
        TranslateAnimation transAnim = new TranslateAnimation(0, xDiff, 0, yDiff);
        transAnim.setDuration(700);

        ScaleAnimation scaleAnim = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(700);

        animSet.addAnimation(transAnim);
        animSet.addAnimation(scaleAnim);
        imgCoinToAnimate.setVisibility(View.VISIBLE);
        imgCoinToAnimate.startAnimation(animSet);

        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                imgCoinToAnimate.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }




    /**
     * Turns a card name into a drawable id by splitting on "-" and joining the first two parts in
     * lower case, so "AB-CD" looks up the drawable "abcd". A name without a "-" has no second
     * part, and indexing it throws ArrayIndexOutOfBoundsException. Resources.getIdentifier returns
     * 0 when no drawable of that name exists.
     */
    private int getCardId(String cardName)
    {
        String cardValues[] = cardName.split("-");
        String resName = cardValues[0].toLowerCase() + cardValues[1].toLowerCase();
        return getResources().getIdentifier(resName, "drawable", getPackageName());

    }  // End of getCardId()




    /**
     * Time of the last accepted click, in System.currentTimeMillis units, which getElapsedTime
     * compares against to ignore rapid repeat taps.
     */
    private long lastClickedTime = 0;

    @Override
    public void onClick(View view)
    {
        // When getElapsedTime returns a value below 1, the click is dropped without updating
        // lastClickedTime, so the window is measured from the last accepted click.
        double elapsedTime = myData.getElapsedTime(lastClickedTime);
        if (elapsedTime < 1)
        {
            System.out.println(">>>> return from onClick...." + elapsedTime);
            return;
        }
        else
        {
            lastClickedTime = System.currentTimeMillis();
        }

        if (view == imgCancel)
        {
            finish();
        }
        else if (view == imgHigh)
        {
            // The loader is shown before the request goes out and is closed by the
            // HIGH_LOW_NEXT_CARD branch of the handler.
            try
            {
                loader.showLoader("Getting next card...");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Both buttons are disabled at once so that a second guess cannot be sent while this
            // one is pending; animateCard or setData enables them again.
            disableActionLayout();
            events.getHighLowNextCard(currentCard, round, true);    // true for higher.

        }
        else if (view == imgLow)
        {
            try
            {
                loader.showLoader("Getting next card...");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            disableActionLayout();
            events.getHighLowNextCard(currentCard, round, false);    // false for lower.

        }
        else if (view == btnPlayAgain)
        {
            try
            {
                loader.showLoader("Creating game...");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Hides the revealed card left showing by the loss screen before asking for a new
            // first card; the reply is handled in the HIGH_LOW_FIRST_CARD branch.
            imgCardsBunch.setVisibility(View.GONE);
            events.getHighLowFirstCard();
        }

        try
        {
            // Runs for every accepted click, including the cancel button after finish has been
            // called.
            PreferenceManager.playSound.playSoundButtonClick();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * setEnabled(false) stops the views from taking clicks, and alpha 0.8 dims them slightly to
     * show that they are inactive.
     */
    private void disableActionLayout()
    {
        //************************ Disable higher/lower actions. ********************************//
        imgHigh.setEnabled(false);
        imgLow.setEnabled(false);
        imgHigh.setAlpha(0.8f);
        imgLow.setAlpha(0.8f);
    }


    /**
     * Undoes disableActionLayout; it is called when a round starts in setData and when animateCard
     * ends after a win.
     */
    private void enableActionLayout()
    {
        //************************ Enable higher/lower actions. ********************************//
        imgHigh.setEnabled(true);
        imgLow.setEnabled(true);
        imgHigh.setAlpha(1.0f);
        imgLow.setAlpha(1.0f);
    }



    @Override
    protected void onResume()
    {
        // Each time the activity comes to the front, it hands the shared connection its activity,
        // loader and handler again, for example after returning from CoinsStore. The coins line is
        // then re-read from PreferenceManager.
        super.onResume();

        connection.setActivity(this, loader);
        connection.setHandler(handler);

        txtUserCoins.setText("" + myData.getFormattedChips(PreferenceManager.getUserCoins()));

    }   // End of onResume()


}   // End of HighLowActivity class
