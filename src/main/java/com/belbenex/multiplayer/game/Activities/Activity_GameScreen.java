/*
 * Runs the live table screen of a four-seat card game. It binds the seat views, restores the room
 * state passed in the launching intent, and then reacts to server events that arrive as Messages
 * on the static handler. Each event code carries a JSON string that is parsed and routed to one
 * method, which updates seats, bids, the hidden hukam card, dealt and thrown cards, or opens
 * another screen. Server seats s0–s3 are mapped through originalSeatIndexes to screen positions,
 * with this user always drawn at the bottom. Every animation is computed from seat coordinates
 * captured after layout. User taps are sent through the Events singleton, and their effect is
 * applied only when the server's reply comes back; several Timers post their work with
 * runOnUiThread, and finishActivity cancels them all.
 */
package com.belbenex.multiplayer.game.Activities;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.SeatData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.NotificationHelper;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.advertise.LoadAds;
import com.belbenex.multiplayer.game.commons.CommonPopup;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks only for the back image, the exit panel and the friends frame; card, bid,
 * pass, hukam and profile taps go to separate listener fields declared near the end of the class.
 */
public class Activity_GameScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that code outside this activity can post server events to the live screen.
     * onResume registers it with Connection, and finishActivity and onDestroy set it to null when
     * the table closes.
     */
    public static Handler handler;
    private LoadAds loadAds;
    private AppData myData;
    private Events events;
    private Connection connection;
    private Loader loader;
    private CommonPopup commonPopup;
    private LayoutAdjustment layoutAdjustment;
    private NotificationHelper notificationHelper;
    private ImageView imgBack;
    private ImageView[] imgUsersProfilePics = new ImageView[4];
    private LinearLayout soundLayout, vibrateLayout;
    private SwitchCompat switchSound, switchVibrate;
    /**
     * Every per-seat array has four slots, and every loop over players assumes exactly four seats.
     */
    private final int MAX_PLAYERS = 4;
    /**
     * Number of hand card views resolved from the layout (card0 to card7); adjustCards cannot show
     * more cards than this.
     */
    private final int MAX_USER_CARDS = 8;
    private final int MAX_USER_CARDS1 = 15;
    private final int USER_CARDS_MARGIN = 6;
    /**
     * Ticks per deal pass: 16 ticks cycling over four screen positions give four flying cards to
     * each seat.
     */
    private final int MAX_ANIM_CARDS = 16;
    private FrameLayout[] usersMainLayouts = new FrameLayout[MAX_PLAYERS];
    private TextView[] txtUserChips = new TextView[MAX_PLAYERS];
    /**
     * Screen positions, used as indexes into every per-seat view array; after rotation,
     * BOTTOM_SEAT_NO is always this user.
     */
    private final int BOTTOM_SEAT_NO = 0, LEFT_SEAT_NO = 1, TOP_SEAT_NO = 2, RIGHT_SEAT_NO = 3;
    /**
     * Maps a server seat number (the index) to a screen position (the value). Once this user's
     * seat is found, it holds 0 and the seats after it hold 1 (left), 2 (top) and 3 (right),
     * wrapping past seat 3.
     */
    private int[] originalSeatIndexes = new int[MAX_PLAYERS];
    private FrameLayout hukam_highlight;
    private CircleProgressBar turnProgress[] = new CircleProgressBar[MAX_PLAYERS];
    private FrameLayout[] progStarLayouts = new FrameLayout[MAX_PLAYERS];
    RelativeLayout roundInfoLayout;
    RelativeLayout main_root;

    /**
     * Thirteen chip images created in code. The first four slide in from the seats during boot
     * collection, then chips 0 to 11 fly toward the bet label and chip 12's callback ends the
     * effect.
     */
    private ImageView[] bootAnimationChips = new ImageView[13];
    private ImageView[] imgAnimCard = new ImageView[MAX_PLAYERS];
    private TextView[] txtUserNames = new TextView[MAX_PLAYERS];
    private String roomId = "";
    private ImageView[] imgThrownCards = new ImageView[MAX_PLAYERS];
    private Timer maintenanceTimer, turnProgressTimer;
    /**
     * animCount counts bottom deal animations that have landed across both deal passes;
     * dealCardTime counts ticks in the current pass; dealAnimTurnSeat is the screen position that
     * receives the next flying card; gameStartTime is in seconds and turnProgressTime in
     * milliseconds left.
     */
    private int animCount = 0, maintenanceTime, dealCardTime = 1, gameStartTime = 0, turnProgressTime, dealAnimTurnSeat = 0;
    /**
     * Keyed by server seat string ("s0" to "s3"); a missing key means an empty seat. It is built
     * in getData, changed by joins, bids and chip updates, and handed by reference to the score
     * board.
     */
    private HashMap<String, SeatData> allSeatData;
    /**
     * Order in which sortCards groups the hand by each card's first character; the hand is shown
     * group by group in this order.
     */
    private final char[] COLOR_SEQUENCE = new char[]{'C', 'F', 'L', 'K'};
    private int animRepeatCounts = 0;
    public final int NORMAL_GAME = 1;

    private FrameLayout userCardsLayout;
    /**
     * Hand card views. Each one carries its slot index as a String tag, which cardClickListener
     * uses as an index into userCards.
     */
    private ImageView[] imgUserCards = new ImageView[MAX_USER_CARDS];
    /**
     * Four views in the hukam selection overlay, filled by Select_Hukum from the first four hand
     * cards.
     */
    private ImageView[] imgUserCards_selectHukum = new ImageView[MAX_USER_CARDS];
    private RelativeLayout mainBackToLobbyLayout;
    private ImageView imgCancelLobby;
    private TextView txtExitToLobby, txtSound, txtVibrate;
    private LinearLayout exitToLobbyLayout;
    private FrameLayout bootAnimationChipsLayout;
    private FrameLayout playingTableLayout;
    private int playingTableBottomX;
    /**
     * Per screen position, the coordinate along that seat's axis: Y for bottom (0) and top (2), X
     * for left (1) and right (3). Filled on every global layout pass.
     */
    private int[] playingTableCoordinates = new int[MAX_PLAYERS];
    /**
     * Window position of the bottom animation card. Every deal, throw and boot delta is a seat
     * coordinate minus this point, or this point minus a seat coordinate.
     */
    private int[] animCardCoordinates = new int[2];
    /**
     * Window position of the bet label, with Y moved to its bottom edge; the boot chips fly toward
     * it.
     */
    private int[] bootValueCoordinates = new int[2];
    private int[] userChipsCoordinates = new int[2];
    private TextView txtTableInstructions;
    private TextView txtUserChipsMain;
    private boolean isPrivateTable = false;
    private TextView txtBet,txtBootValue;
    private ImageView icnBetChips;
    private ImageView imgTimeOut;
    private ImageView hukam_Icon;
    /**
     * Deal pass marker. 1 means the next deal animation is the first pass, which ends by showing
     * four hand cards; 2 means the second pass, which sorts and shows the whole hand.
     * clearPreviousGameData resets it to 1; the end of the first pass, or a rejoin that includes
     * cards, sets it to 2.
     */
    int deal_card = 1;
    private FrameLayout tableCardsLayout;
    private Timer gameStartTimer, dealCardTimer;
    private TextView hukam_color;
    private TextView txtMaintenanceMode;
    /**
     * This user's hand as card strings. A card's index here matches the imgUserCards view that
     * shows it, and setThrowableCards and both click listeners rely on that match.
     */
    private ArrayList<String> userCards = new ArrayList<>();
    private ImageView[] imgTurnRings = new ImageView[MAX_USER_CARDS];
    private FrameLayout buddiesFrame, buddiesCountFrame;
    private TextView txtBuddiesCount;
    private TableLayout bidTableLayout;
    /**
     * Fifteen bid buttons with ids bid1 to bid15, tagged with the bid values 14 to 28.
     */
    private FrameLayout[] bidButtonsLayout = new FrameLayout[15];
    private TextView[] bidLayoutTexts = new TextView[15];
    private RelativeLayout[] bidLayout = new RelativeLayout[MAX_PLAYERS];
    private RelativeLayout[] finalBidLayout = new RelativeLayout[MAX_PLAYERS];
    private RelativeLayout bidSelectionLayout;
    private RelativeLayout hukumselectionLayout;
    private ImageView[] Hide_Hukam = new ImageView[MAX_PLAYERS];
    private TextView[] txtBid = new TextView[MAX_PLAYERS];
    private TextView[] finalBid = new TextView[MAX_PLAYERS];
    private TextView odd,even;
    /**
     * rotation spins the face-down hukam marker (its duration is set to 2500 ms in onCreate);
     * zoom_in animates the large hukam highlight.
     */
    Animation rotation,zoom_in;
    private RelativeLayout pass;

    public Activity_GameScreen() {
    }

    /**
     * Builds the screen in a fixed order: singletons, then views and sizes, then the handler, then
     * the room data, then any queued messages.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameplay);

        loadAds = LoadAds.getInstance(this);
        myData = AppData.getInstance();
        events = Events.getInstance();
        connection = Connection.getInstance();
        layoutAdjustment = LayoutAdjustment.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);
        main_root = findViewById(R.id.root_layout);
        rotation = AnimationUtils.loadAnimation(this, R.anim.rotetion);
        zoom_in = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        rotation.setDuration(2500);
        notificationHelper = new NotificationHelper(this);

        // Views must be bound before getData runs, because the rejoin path writes bids, timers and
        // cards straight into them.
        defineIds();
        defineIdsExitToLobby();
        setLayoutParams();
        PreferenceManager.overrideFonts(getApplicationContext(), main_root);
        // The handler is created before sendPendingMessages, so messages queued while this screen
        // was starting have somewhere to go.
        initHandler();

        try {

            // The intent's "data" extra holds the room JSON. Without it there is nothing to show,
            // and the screen closes at once.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("data")) {
                String roomData = getIntent().getExtras().getString("data");
                getData(roomData);
                // setUserData depends on originalSeatIndexes, which getData fills when it finds
                // this user's seat.
                setUserData();
                sendPendingMessages();

            } else {
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and sets its starting state: names read "Invite", pictures show the default
     * image, and timers, bids, hukam markers and hand cards are hidden. It also creates the boot
     * chips and registers the layout listener that measures the animation coordinates.
     */
    private void defineIds() {

        // Per-seat views are looked up by name with the position as a suffix, so the layout must
        // define txtUserName0 to 3, turnProgress0 to 3 and the rest. A missing name gives id 0,
        // findViewById returns null, and the next call on that view throws.
        for (int i = 0; i < MAX_PLAYERS; i++) {
            int txtUserNameId = getResources().getIdentifier("txtUserName" + i, "id", getPackageName());
            int imgProfilePicsId = getResources().getIdentifier("imgProfilePic" + i, "id", getPackageName());
            int thrownCardId = getResources().getIdentifier("thrownCard" + i, "id", getPackageName());
            int txtUserChipsId = getResources().getIdentifier("txtUserChips" + i, "id", getPackageName());
            int usersMainLayoutId = getResources().getIdentifier("usersMainLayout" + i, "id", getPackageName());
            int animCardId = getResources().getIdentifier("animCard" + i, "id", getPackageName());
            int turnRingId = getResources().getIdentifier("turnRing" + i, "id", getPackageName());
            int turnRepeatingProgressId = getResources().getIdentifier("turnProgress" + i, "id", getPackageName());
            int progStarLayoutId = getResources().getIdentifier("progStarLayout" + i, "id", getPackageName());
            int bidLayoutId = getResources().getIdentifier("bidLayout" + i,"id",getPackageName());
            int txtBidId = getResources().getIdentifier("txtBid" + i,"id",getPackageName());
            int finalBidLayoutId = getResources().getIdentifier("finalBidLayout" + i,"id",getPackageName());
            int hideHukamId =  getResources().getIdentifier("hideHukum" + i,"id",getPackageName());
            int finalBidId = getResources().getIdentifier("finalBid" + i,"id",getPackageName());

            txtUserNames[i] = findViewById(txtUserNameId);
            txtUserNames[i].setSingleLine();
            txtUserNames[i].setText("Invite");
            usersMainLayouts[i] = findViewById(usersMainLayoutId);

            imgUsersProfilePics[i] = findViewById(imgProfilePicsId);
            imgUsersProfilePics[i].setImageResource(R.drawable.user_default);
            imgThrownCards[i] = findViewById(thrownCardId);
            txtUserChips[i] = findViewById(txtUserChipsId);
            txtUserChips[i].setVisibility(View.GONE);
            imgThrownCards[i].setVisibility(View.INVISIBLE);

            imgAnimCard[i] = findViewById(animCardId);
            imgAnimCard[i].setVisibility(View.INVISIBLE);

            progStarLayouts[i] = findViewById(progStarLayoutId);
            progStarLayouts[i].setVisibility(View.INVISIBLE);

            imgTurnRings[i] = findViewById(turnRingId);
            imgTurnRings[i].setVisibility(View.GONE);

            turnProgress[i] = findViewById(turnRepeatingProgressId);
            turnProgress[i].setVisibility(View.INVISIBLE);
            // A progress text size of 0 draws the circular timer as a plain ring with no number.
            turnProgress[i].setProgressTextSize(0);

            bidLayout[i] = findViewById(bidLayoutId);
            txtBid[i] = findViewById(txtBidId);
            bidLayout[i].setVisibility(View.GONE);

            finalBidLayout[i] = findViewById(finalBidLayoutId);
            finalBid[i] = findViewById(finalBidId);
            finalBidLayout[i].setVisibility(View.GONE);

            Hide_Hukam[i] = findViewById(hideHukamId);
            Hide_Hukam[i].setVisibility(View.GONE);

            // All four pictures share one listener, which finds the tapped seat by comparing the
            // clicked view against this array.
            imgUsersProfilePics[i].setOnClickListener(userProfileClickedListener);
        }

        hukam_highlight = findViewById(R.id.hukam_highlight);
        txtMaintenanceMode = findViewById(R.id.txtMaintenance);
        imgBack = findViewById(R.id.imgBack);
        hukam_color = findViewById(R.id.hukam_color);
        hukam_Icon = findViewById(R.id.hukam_icon);
        tableCardsLayout = findViewById(R.id.tableCardsLayout);
        odd = findViewById(R.id.odd);
        even = findViewById(R.id.even);
        buddiesFrame = findViewById(R.id.buddiesFrame);
        buddiesCountFrame = findViewById(R.id.buddiesCountFrame);
        txtBuddiesCount = findViewById(R.id.txtBuddiesCount);
        imgTimeOut = findViewById(R.id.imgTimeOut);
        userCardsLayout = findViewById(R.id.userCardsLinear);
        bootAnimationChipsLayout = findViewById(R.id.bootAnimationChipsLayout);
        playingTableLayout = findViewById(R.id.playingTableLayout);
        txtTableInstructions = findViewById(R.id.txtTableInstructions);
        txtUserChipsMain = findViewById(R.id.txtUserChipsMain);
        roundInfoLayout = findViewById(R.id.roundInfoLayout);
        icnBetChips = findViewById(R.id.icnBetChips);
        txtBootValue = findViewById(R.id.txtBootValue);
        txtBet = findViewById(R.id.txtBet);
        bidSelectionLayout = findViewById(R.id.bidSelectionLayout);
        hukumselectionLayout = findViewById(R.id.hukumselectionLayout);
        pass = findViewById(R.id.pass);

        imgBack.setOnClickListener(this);
        buddiesFrame.setOnClickListener(this);

        for (int i = 0; i < MAX_USER_CARDS; i++) {

            int cardId = getResources().getIdentifier("card" + i, "id", getPackageName());
            imgUserCards[i] = findViewById(cardId);
            imgUserCards[i].setVisibility(View.GONE);
            imgUserCards[i].setOnClickListener(cardClickListener);
            // The tag is the slot index, which cardClickListener reads back to find the card in
            // userCards.
            imgUserCards[i].setTag("" + i);
            // Cards start disabled; only setThrowableCards enables the ones this user may play.
            imgUserCards[i].setEnabled(false);
        }

        // Button ids run from bid1 to bid15, while tags and labels run from 14 to 28, so button i
        // carries bid i+14: bid1 is 14 and bid15 is 28. selectBid compares these tags against the
        // current highest bid.
        for (int i = 0; i < 15; i++){
            int bidButtonId = getResources().getIdentifier("bid" + (i+1),"id",getPackageName());
            int txtBidsId = getResources().getIdentifier("txtBids" + (i+1),"id",getPackageName());
            bidButtonsLayout[i] = findViewById(bidButtonId);
            bidButtonsLayout[i].setBackgroundResource(R.drawable.bid_1);
            bidButtonsLayout[i].setTag(""+(i+14));
            bidButtonsLayout[i].setOnClickListener(bidButtonClickListener);
            bidLayoutTexts[i] = findViewById(txtBidsId);
            bidLayoutTexts[i].setText(""+(i+14));
            bidLayoutTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
            bidLayoutTexts[i].setTypeface(PreferenceManager.game_fonts, Typeface.BOLD);
        }

        // The chips are added in code, stacked in bootAnimationChipsLayout at 40×40 scaled units,
        // and stay hidden until the boot animation.
        for (int i = 0; i < bootAnimationChips.length; i++) {
            bootAnimationChips[i] = new ImageView(this);
            bootAnimationChips[i].setImageResource(R.drawable.img_chips);
            bootAnimationChipsLayout.addView(bootAnimationChips[i]);
            layoutAdjustment.setLayoutParams(bootAnimationChips[i], PreferenceManager.getWidth(40), PreferenceManager.getWidth(40));
            bootAnimationChips[i].setVisibility(View.GONE);
        }

        // Coordinates are read only after layout, because getX, getY and getHeight are zero before
        // the first pass. The listener is never removed, so the values are refreshed on every
        // later layout.
        playingTableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Bottom: the vertical centre of the bottom seat layout.
                playingTableCoordinates[0] = (int) usersMainLayouts[0].getY() + usersMainLayouts[0].getHeight() / 2;
                // Left: the horizontal centre of the left seat plus 60 scaled units.
                playingTableCoordinates[1] = (int) (usersMainLayouts[1].getX() + (usersMainLayouts[1].getWidth() / 2)) + PreferenceManager.getWidth(60);
                // Top: the top seat's Y plus half the height of the bottom seat's layout.
                playingTableCoordinates[2] = (int) usersMainLayouts[2].getY() + (usersMainLayouts[0].getHeight() / 2);
                // Right: the horizontal centre of the right seat.
                playingTableCoordinates[3] = (int) usersMainLayouts[3].getX() + (usersMainLayouts[3].getWidth() / 2);
                playingTableBottomX = (int) usersMainLayouts[0].getX() + (usersMainLayouts[0].getWidth() / 2);

                imgAnimCard[0].getLocationInWindow(animCardCoordinates);
                txtBootValue.getLocationInWindow(bootValueCoordinates);
                txtUserChipsMain.getLocationInWindow(userChipsCoordinates);
                // The boot chips aim at the bottom edge of the bet label rather than its top.
                bootValueCoordinates[1] = bootValueCoordinates[1] + txtBootValue.getHeight();
            }
        });

        txtUserChipsMain.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
        // The badge shows online friends plus friend requests and is hidden when the sum is zero.
        // The 1042 branch of the handler repeats this whenever either count changes.
        int totalRequestCount = PreferenceManager.getOnlineCount() + PreferenceManager.getfriendRequestCount();
        txtBuddiesCount.setText("" + totalRequestCount);
        if (totalRequestCount > 0) {
            buddiesCountFrame.setVisibility(View.VISIBLE);
        } else {
            buddiesCountFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the slide-in exit panel: the leave-table entry, plus sound and vibrate switches that
     * write straight to preferences.
     */
    private void defineIdsExitToLobby() {

        mainBackToLobbyLayout = findViewById(R.id.mainExitToLobbyLayout);
        imgCancelLobby = findViewById(R.id.imgCancelLobby);
        txtExitToLobby = findViewById(R.id.txtExitToLobby);
        txtSound = findViewById(R.id.txtSound);
        txtVibrate = findViewById(R.id.txtVibrate);
        exitToLobbyLayout = findViewById(R.id.exitLinear);
        soundLayout = findViewById(R.id.soundLayout);
        vibrateLayout = findViewById(R.id.vibrateLayout);
        switchSound = findViewById(R.id.switchSound);
        switchVibrate = findViewById(R.id.switchVibrate);
        txtExitToLobby.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtVibrate.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtExitToLobby.setTypeface(PreferenceManager.game_fonts);
        txtSound.setTypeface(PreferenceManager.game_fonts);
        txtVibrate.setTypeface(PreferenceManager.game_fonts);

        // The switches are set from stored preferences before their listeners are attached, so
        // these initial setChecked calls do not write preferences back.
        switchSound.setChecked(PreferenceManager.isSound());
        switchVibrate.setChecked(PreferenceManager.isVibrate());

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceManager.setSound(isChecked);
            }
        });

        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceManager.setVibrate(isChecked);
            }
        });
        imgCancelLobby.setOnClickListener(this);
        exitToLobbyLayout.setOnClickListener(this);
        txtExitToLobby.setOnClickListener(this);
        mainBackToLobbyLayout.setOnClickListener(this);
    }

    /**
     * Slides the exit panel in from 400 scaled units to the left over 200 ms, or out to that
     * offset. When hiding, the view becomes GONE only when the slide ends, so the slide stays
     * visible.
     */
    public void setExitLayoutVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(PreferenceManager.getWidth(-400), 0, 0, 0);
            translateAnimation.setDuration(200);
            mainBackToLobbyLayout.setVisibility(View.VISIBLE);
            mainBackToLobbyLayout.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, PreferenceManager.getWidth(-400), 0, 0);
            translateAnimation.setDuration(200);
            mainBackToLobbyLayout.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finished animation is cleared before hiding, so the view carries no
                    // leftover animation when it is shown again.
                    if (mainBackToLobbyLayout.getAnimation() != null) {
                        mainBackToLobbyLayout.clearAnimation();
                    }
                    mainBackToLobbyLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Sizes the thrown cards, progress rings and rotating star frames for every position, then
     * places the table, the hand row and the time-out image, all in PreferenceManager's scaled
     * units.
     */
    private void setLayoutParams() {
        for (int i = 0; i < MAX_PLAYERS; i++) {
            layoutAdjustment.setLayoutParams(imgThrownCards[i], PreferenceManager.getWidth(120), PreferenceManager.getHeight(135));
            layoutAdjustment.setLayoutParams(turnProgress[i], PreferenceManager.getWidth(140), PreferenceManager.getWidth(140));
            layoutAdjustment.setLayoutParams(progStarLayouts[i], PreferenceManager.getWidth(195), PreferenceManager.getWidth(195));
        }
        layoutAdjustment.setLayoutParams(playingTableLayout, PreferenceManager.getWidth(1100), PreferenceManager.getHeight(560), 0, PreferenceManager.getHeight(20), 0, 0);
        // The negative bottom margin pulls the hand row 20 scaled units below its normal place.
        layoutAdjustment.setLayoutParams(userCardsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, -PreferenceManager.getHeight(20));
        layoutAdjustment.setLayoutParams(imgTimeOut, PreferenceManager.getWidth(450), PreferenceManager.getHeight(207));
    }

    /**
     * Parses the room JSON from the intent into allSeatData and the seat rotation. When "rejoin"
     * is true it also restores the running round: bids, final bid, face-down hukam marker, cards
     * on the table, this user's hand and the active turn timer.
     */
    private void getData(String roomData) throws JSONException {

        JSONObject jsonObject = new JSONObject(roomData);
        allSeatData = new HashMap<>();

        JSONObject roomObj = jsonObject.getJSONObject("data");
        boolean isRejoin = false;
        int totalPassCount = 0;

        // totalPass is read only on rejoin. In this method, 3 or more means bidding has finished
        // and fewer means it is still running.
        if (jsonObject.has("rejoin")) {
            isRejoin = jsonObject.getBoolean("rejoin");
            totalPassCount = roomObj.getInt("totalPass");
        }

        roomId = roomObj.getString("_id");

        for (int index = 0; index < MAX_PLAYERS; index++) {

            String seatNo = "s" + index;

            // Seats that are absent or hold an empty object are left out of allSeatData, so
            // containsKey also serves as the test for an occupied seat.
            if (roomObj.has(seatNo) && roomObj.getJSONObject(seatNo).length() > 0) {

                System.out.println(">>> data " + seatNo + ":::" + roomObj.getJSONObject(seatNo));

                JSONObject userJsonObject = roomObj.getJSONObject(seatNo);
                SeatData seatData = new SeatData();
                seatData.setUserId(userJsonObject.getString("uid"));
                seatData.setUserCoins(userJsonObject.getLong("coins"));
                seatData.setUserChips(userJsonObject.getLong("chips"));
                seatData.setUserName(userJsonObject.getString("un"));
                seatData.setUserBid(userJsonObject.getInt("call"));
                // Picture paths that contain "http" are used as given; other paths are treated as
                // relative and get BASE_URL in front.
                String profilePicPath = userJsonObject.getString("pp");
                if (profilePicPath.contains("http")) {
                    seatData.setProfilePic(profilePicPath);
                } else {
                    seatData.setProfilePic(myData.BASE_URL + userJsonObject.getString("pp"));
                }
                seatData.setSeatNo(index);

                allSeatData.put(seatNo, seatData);

                // This user's seat becomes screen position 0, and setRotatedSeatData places the
                // other seats around it.
                if (PreferenceManager.getUserID().equalsIgnoreCase(seatData.getUserId())) {
                    originalSeatIndexes[index] = BOTTOM_SEAT_NO;
                    setRotatedSeatData();
                    // On rejoin the stored hand replaces userCards. Setting deal_card to 2 means
                    // any later deal animation ends by sorting and showing the full hand.
                    if (isRejoin && roomObj.getJSONObject(seatNo).has("card")) {
                        JSONArray myCards = roomObj.getJSONObject(seatNo).getJSONArray("card");
                        System.out.println(">>>>> user id::::" + PreferenceManager.getUserID() + ":::" + myCards.length() + "::::" + seatNo);
                        userCards.clear();
                        for (int cardIndex = 0; cardIndex < myCards.length(); cardIndex++) {
                            userCards.add(myCards.getString(cardIndex));
                        }
                        deal_card = 2;
                    }
                }

                // Rejoin restores each seat's bid bubble, with 0 shown as "Pass". Bubbles are made
                // visible only while bidding still runs, meaning fewer than three passes and an
                // empty hukamTurn.
                if (isRejoin) {
                    int userBid = roomObj.getJSONObject(seatNo).getInt("call");
                    int userCaptured = roomObj.getJSONObject(seatNo).getInt("captured");
                    if (userBid == 0) {
                        txtBid[originalSeatIndexes[index]].setText("Pass");
                    } else {
                        txtBid[originalSeatIndexes[index]].setText("" + userBid);
                    }

                    if (totalPassCount < 3) {
                        if (roomObj.getString("hukamTurn").equalsIgnoreCase("")) {
                            bidLayout[originalSeatIndexes[index]].setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        // This second block runs after the seat loop, when every seat is known, and restores
        // table-wide state.
        if (isRejoin) {
            setUserData();
            String hukamColor = roomObj.getString("hukam");
            boolean isHukamOpen = roomObj.getBoolean("hukamOpen");
            int finalcall = roomObj.getJSONObject("finalCall").getInt("call");

            // Once bidding is over and a bidder is set, that seat shows the final call. If the
            // hukam colour is already chosen but not yet open, the rotating face-down marker is
            // shown there too.
            if (totalPassCount >= 3 && !roomObj.getString("hukamTurn").equalsIgnoreCase("")) {
                int hukumTurn = getSeatInInt(roomObj.getString("hukamTurn"));
                finalBid[originalSeatIndexes[hukumTurn]].setText(""+finalcall);
                finalBidLayout[originalSeatIndexes[hukumTurn]].setVisibility(View.VISIBLE);

                if(!isHukamOpen && !hukamColor.equalsIgnoreCase("")) {
                    Hide_Hukam[originalSeatIndexes[hukumTurn]].setVisibility(View.VISIBLE);
                    Hide_Hukam[originalSeatIndexes[hukumTurn]].startAnimation(rotation);
                }
            }

            // tbv is each player's boot, and the pot label shows four times that amount: tbv 50
            // shows 200.
            long tbv = roomObj.getLong("tbv");
            txtBootValue.setText("" + myData.getFormattedChips(tbv * 4));
            int roundNo = roomObj.getInt("cr");
            hideTableCards();
            // The table is cleared first, then each entry in "deck" is shown at the screen
            // position of the seat that threw it.
            setTableCardsAfterRejoin(roomObj.getJSONArray("deck"));
            // The remaining and total turn times come from the top-level "time" object, so the
            // restored ring starts part-way. For example, 6000 of 15000 ms left starts the ring at
            // 40%.
            if (roomObj.has("turn") && !roomObj.getString("turn").equalsIgnoreCase("")) {
                int turnUserSeat = getSeatInInt(roomObj.getString("turn"));
                int timeInMilli = jsonObject.getJSONObject("time").getInt("milliseconds");
                int totalTurnTime = jsonObject.getJSONObject("time").getInt("totalMilli");
                try {
                    if (turnProgress[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                        turnProgress[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                    }
                    if (progStarLayouts[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                        progStarLayouts[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startTurnTimer(turnUserSeat, timeInMilli, totalTurnTime);

                // With three or more passes, the round is in the hukam or play phase. If no hukam
                // is set, this user picks one on their own turn and only the first four cards are
                // shown. Otherwise the full sorted hand is shown, and on this user's turn
                // "nuthowcard" decides which cards are enabled.
                if (totalPassCount >= 3) {
                    if (hukamColor.equalsIgnoreCase("")){
                        if (originalSeatIndexes[turnUserSeat] == BOTTOM_SEAT_NO) {
                            Select_Hukum();
                        }
                        adjustCards(4);
                    }else {
                        try {
                            sortCards();
                            adjustCards(userCards.size());
                            if (originalSeatIndexes[turnUserSeat] == BOTTOM_SEAT_NO) {
                                setThrowableCards(roomObj.getJSONArray("nuthowcard"));
                            } else {
                                disableAllUserCards(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Still bidding: on this user's turn the bid panel reopens, with every button
                    // at or below the current call disabled, as in selectBid.
                    if (originalSeatIndexes[turnUserSeat] == BOTTOM_SEAT_NO) {
                        if (finalcall != 0) {
                            pass.setBackgroundResource(R.drawable.pass);
                            pass.setOnClickListener(passButtonClickListener);
                        } else {
                            pass.setBackgroundResource(R.drawable.btn_disabled);
                            pass.setOnClickListener(null);
                        }
                        for (int index = 0; index < bidButtonsLayout.length; index++) {
                            if (Integer.parseInt(bidButtonsLayout[index].getTag().toString()) <= finalcall) {
                                bidButtonsLayout[index].setBackgroundResource(R.drawable.dis_circle);
                                bidButtonsLayout[index].setEnabled(false);
                            } else {
                                bidButtonsLayout[index].setBackgroundResource(R.drawable.bid_1);
                                bidButtonsLayout[index].setEnabled(true);
                            }
                        }
                        bidSelectionLayout.setVisibility(View.VISIBLE);
                    }
                    adjustCards(4);
                }
            }
            txtTableInstructions.setVisibility(View.GONE);
        }
        // The game type defaults to NORMAL_GAME when absent. A "tt" value equal to "pj" marks the
        // table as private.
        int gameType = roomObj.has("type") ? roomObj.getInt("type") : NORMAL_GAME;
        long finalEntryFee = 0;
        if (gameType == NORMAL_GAME) {
            finalEntryFee = roomObj.getLong("tbv");
        }
        if (roomObj.has("tt") && roomObj.getString("tt").equalsIgnoreCase("pj")) {
            isPrivateTable = true;
        }
    }

    /**
     * Shows every card already on the table at its thrower's screen position, with no animation.
     */
    private void setTableCardsAfterRejoin(JSONArray tableCards) throws JSONException {

        for (int i = 0; i < tableCards.length(); i++) {
            int userSeatNo = getSeatInInt(tableCards.getJSONObject(i).getString("sno"));
            imgThrownCards[originalSeatIndexes[userSeatNo]].setImageResource(getCardId(tableCards.getJSONObject(i).getString("card")));
            imgThrownCards[originalSeatIndexes[userSeatNo]].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes names and loads pictures for occupied seats at their rotated positions, with the
     * default picture as the placeholder. With fewer than four seats filled, the waiting text is
     * shown.
     */
    private void setUserData() {

        for (int i = 0; i < MAX_PLAYERS; i++) {
            String seatId = "s" + i;
            if (allSeatData.containsKey(seatId)) {
                SeatData data = allSeatData.get(seatId);
                System.out.println(">>>> set user data::::" + i + "::::" + data.getUserName());
                txtUserNames[originalSeatIndexes[i]].setText(data.getUserName());
                System.out.println(">>>>> ppppppp::::" + data.getProfilePic());
                if (data.getProfilePic() != null && !data.getProfilePic().equalsIgnoreCase("")) {
                    Glide.with(this).load(data.getProfilePic()).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgUsersProfilePics[originalSeatIndexes[i]]);
                }
            }
        }

        if (allSeatData.size() < MAX_PLAYERS) {
            txtTableInstructions.setText("Waiting for other players...");
            txtTableInstructions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Central dispatcher: each msg.what code carries a JSON string in msg.obj, which is parsed and
     * passed to the matching method, and parse errors are only logged. Returning false passes the
     * message on to the Handler's own handleMessage, which is the default here.
     */
    private void initHandler() {

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // 1004: a player took a seat.
                if (msg.what == myData.response.NEW_USER) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        setNewUser(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.GAME_START_TIME) {
                    System.out.println("==>> :: positive");
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        startGameTimer(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.COLLECT_BOOT_VALUE) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            txtTableInstructions.setText("Collecting boot value...");
                            int bootValue = jsonObject.getInt("BV");
                            PreferenceManager.playSound.magicBoxCollect();
                            for (int i = 0; i < MAX_PLAYERS; i++) {
                                String seatId = "s" + i;
                                // For example, 1000 chips with BV 100 leaves 900. For this user's
                                // seat, the main chips label and the stored preference follow the
                                // same value.
                                long chipsAfterBoot = allSeatData.get(seatId).getUserChips() - bootValue;
                                allSeatData.get(seatId).setUserChips(chipsAfterBoot);
                                if (originalSeatIndexes[i] == BOTTOM_SEAT_NO) {
                                    txtUserChipsMain.setText(myData.getFormattedChips(chipsAfterBoot));
                                    PreferenceManager.setUserChips(chipsAfterBoot);
                                }
                                txtUserChips[originalSeatIndexes[i]].setText(myData.getFormattedChips(chipsAfterBoot));
                            }
                            startBootValueAnimation(bootValue * 4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.DEAL_CARDS) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        txtTableInstructions.setText("Dealing Cards....");
                        dealCards(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.SELECT_BID) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        selectBid(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.CALL_BID) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        callBid(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.START_HUKUM_TIMER) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Max_Bid(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.AUTO_SELECT_HUKAM) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Auto_Select_Hukam(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.DEAL_OTHER_CARD) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        txtTableInstructions.setText("Dealing Cards....");
                        System.out.println(">>>> user cards::::" +userCards);
                        startDealCardTimer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.NEXT_TURN) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        nextTurn(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.THROW_CARD) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        throwCard(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.COLLECT_CARDS) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        collectCards(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.OPEN_HUKAM_TIMER) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Open_Hukam_Timer(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.GAME_SCORE) {

                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideAllCards();
                    userCards.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            try {
                                clearPreviousGameData();
                                // Passed through a static field rather than the intent, so the
                                // score board reads the same map this screen keeps updating.
                                Activity_ScoreBoard.allSeatData = allSeatData;
                                Intent intent = new Intent(Activity_GameScreen.this, Activity_ScoreBoard.class);
                                intent.putExtra("data", jsonObject.toString());
                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (msg.what == myData.response.SOCKET_CONNECTED) {
                    System.out.println(">>>> socket connected playing......");
                    events.rejoin();

                } else if (msg.what == myData.response.SOCKET_DISCONNECTED) {
                    System.out.println(">>>> socket disconnected playing......");
                    try {
                        loader.showLoader("Reconnecting...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.UPDATE_CHIPS) {

                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            long chipsAfterRecharge = jsonObject.getLong("chips");
                            String userSeat = "s" + getRotatedSeat(0);
                            allSeatData.get(userSeat).setUserChips(chipsAfterRecharge);
                            txtUserChipsMain.setText("" + myData.getFormattedChips(chipsAfterRecharge));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.USER_PROFILE) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            Intent intent = new Intent(Activity_GameScreen.this, Activity_Profile.class);
                            intent.putExtra("data", msg.obj.toString());
                            intent.putExtra("isFromPlaying",true);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.ROOM_LEFT) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            if (jsonObject.has("reason")) {
                                if (jsonObject.getString("reason").equalsIgnoreCase("timeout")) {
                                    Activity_PlayNow.handler.sendEmptyMessage(myData.response.REMOVED_FROM_TIMEOUT);
                                } else if (jsonObject.getString("reason").equalsIgnoreCase("nochips")) {
                                    Activity_PlayNow.handler.sendEmptyMessage(501);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finishActivity();

                } else if (msg.what == myData.response.NOTIFICATIONS_COUNT) {
                    int totalRequestCount = PreferenceManager.getOnlineCount() + PreferenceManager.getfriendRequestCount();
                    txtBuddiesCount.setText("" + totalRequestCount);
                    if (totalRequestCount > 0) {
                        buddiesCountFrame.setVisibility(View.VISIBLE);
                    } else {
                        buddiesCountFrame.setVisibility(View.GONE);
                    }

                } else if (msg.what == myData.response.NOTIFICATIONS_LIST) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            Intent intent = new Intent(Activity_GameScreen.this, NotificationsActivity.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == myData.response.MAINTENANCE_MODE) {

                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int responseCode = jsonObject.getInt("sc");
                        if (responseCode == myData.SUCCESS_STATUS_CODE) {
                            long milliSeconds = jsonObject.getLong("time");
                            if (!jsonObject.getBoolean("m_mode")) {
                                startMaintenanceTimer(milliSeconds);
                            } else {
                                long maintenanceTime = jsonObject.getLong("mtime");
                                connection.showMaintenancePopup(maintenanceTime);
                            }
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
     * Fills a seat when a player joins. The seat's SeatData is replaced, but hands and bid are
     * carried over from the previous entry for that seat. Name and picture are then shown at the
     * rotated position, and the waiting text is removed once four seats are filled.
     */
    private void setNewUser(JSONObject jsonObject) throws JSONException {

        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String seatNo = dataObject.getString("sno");

            int seatInInt = getSeatInInt(seatNo);
            String userName = dataObject.getString("un");
            String userId = dataObject.getString("uid");
            long userChips = dataObject.getLong("chips");
            long userCoins = dataObject.getLong("coins");
            String userPicUrl = dataObject.getString("pp");

            SeatData seatData = new SeatData();
            int userBid = 0, userHand = 0;
            if (allSeatData.containsKey(seatNo)) {
                userHand = allSeatData.get(seatNo).getUserHands();
                userBid = allSeatData.get(seatNo).getUserBid();
            }
            seatData.setUserName(userName);
            seatData.setUserId(userId);
            seatData.setUserChips(userChips);
            seatData.setUserCoins(userCoins);
            seatData.setUserHands(userHand);
            seatData.setUserBid(userBid);
            if (userPicUrl.contains("http")) {
                seatData.setProfilePic(userPicUrl);
            } else {
                seatData.setProfilePic(myData.BASE_URL + userPicUrl);
            }
            seatData.setSeatNo(seatInInt);

            allSeatData.put(seatNo, seatData);
            txtUserNames[originalSeatIndexes[seatInInt]].setText(userName);
            System.out.println(">>>>> profile pic url:::" + seatData.getProfilePic());
            if (seatData.getProfilePic() != null && !seatData.getProfilePic().equalsIgnoreCase("")) {
                Glide.with(this).load(seatData.getProfilePic()).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgUsersProfilePics[originalSeatIndexes[seatInInt]]);
            }

        } else {
            Toast.makeText(this, "Problem occurred.", Toast.LENGTH_LONG).show();
        }

        if (allSeatData.size() >= MAX_PLAYERS) {
            txtTableInstructions.setVisibility(View.GONE);
        }
    }

    /**
     * Gives screen positions 1 to 3 to the seats after this user's seat, wrapping at 4. With this
     * user in seat 2, seat 3 goes left (1), seat 0 goes top (2) and seat 1 goes right (3). The
     * caller sets position 0.
     */
    private void setRotatedSeatData() {
        int mySeatNo = getMySeatNo();
        System.out.println(">>> seat no::::" + mySeatNo);
        for (int i = 1; i < MAX_PLAYERS; i++) {
            int seatCalc = (mySeatNo + i) % MAX_PLAYERS;
            originalSeatIndexes[seatCalc] = i;
            System.out.println(">>> seat no 111::::" + seatCalc);
        }
    }

    /**
     * Finds this user's server seat by matching the stored user id against each SeatData. Returns
     * 0 when the map is empty or no entry matches.
     */
    private int getMySeatNo() {

        if (allSeatData != null && allSeatData.size() > 0) {
            for (SeatData data : allSeatData.values()) {
                if (PreferenceManager.getUserID().equalsIgnoreCase(data.getUserId())) {
                    return data.getSeatNo();
                }
            }
        }
        return 0;
    }

    /**
     * Turns a two-character seat string such as "s3" into 3. Any other length gives 0, and a
     * second character that is not a digit throws NumberFormatException.
     */
    private int getSeatInInt(String seatNo) {

        int seat = 0;
        if (seatNo.length() == 2) {
            seat = Integer.parseInt(seatNo.substring(1, seatNo.length()));
        }
        return seat;
    }

    /**
     * Inverse of originalSeatIndexes: finds the server seat drawn at a screen position. With this
     * user in seat 2, position 1 gives seat 3. Returns 0 if no seat matches.
     */
    private int getRotatedSeat(int index) {

        int seatNo = 0;
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (originalSeatIndexes[i] == index) {
                seatNo = i;
                break;
            }
        }
        return seatNo;
    }

    /**
     * Delivers messages that arrived before this screen's handler existed, in the order they
     * arrived, then empties the list so none is sent twice.
     */
    private void sendPendingMessages() {

        for (int i = 0; i < myData.pendingMessages.size(); i++) {
            handler.sendMessage(myData.pendingMessages.get(i));
        }
        myData.pendingMessages.clear();
    }

    /**
     * Starts a bid turn: shows the seat's timer ring and, when maxBid is present, rebuilds the bid
     * panel so only bids above it are enabled. The panel is shown only when the turn belongs to
     * this user.
     */
    private void selectBid(JSONObject jsonObject) throws JSONException {
        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {
            String seat = jsonObject.getJSONObject("data").getString("seat");
            int milliSeconds = jsonObject.getJSONObject("data").getInt("time");

            if (jsonObject.getJSONObject("data").has("maxBid")) {
                int maxBid = jsonObject.getJSONObject("data").getInt("maxBid");
                // A maxBid of 0 means nobody has bid yet; the pass button gets its listener only
                // when a bid exists.
                if (maxBid != 0) {
                    pass.setBackgroundResource(R.drawable.pass);
                    pass.setOnClickListener(passButtonClickListener);
                } else {
                    pass.setBackgroundResource(R.drawable.btn_disabled);
                    pass.setOnClickListener(null);
                }
                for (int index = 0; index < bidButtonsLayout.length; index++) {
                    // For example, maxBid 18 disables the buttons tagged 14 to 18 and enables 19
                    // to 28.
                    if (Integer.parseInt(bidButtonsLayout[index].getTag().toString()) <= maxBid) {
                        bidButtonsLayout[index].setBackgroundResource(R.drawable.dis_circle);
                        bidButtonsLayout[index].setEnabled(false);
                    } else {
                        bidButtonsLayout[index].setBackgroundResource(R.drawable.bid_1);
                        bidButtonsLayout[index].setEnabled(true);
                    }
                }
            }

            int turnUserSeat = getSeatInInt(seat);
            try {
                if (turnProgress[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                    turnProgress[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                }
                if (progStarLayouts[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                    progStarLayouts[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The server sends one duration, which is used as both the remaining and the total
            // time, so the ring starts full.
            startTurnTimer(turnUserSeat, milliSeconds,milliSeconds);
            try {
                // allSeatData.get returns null for an unknown seat; the catch keeps that from
                // breaking the rest of the handler.
                if (PreferenceManager.getUserID().equalsIgnoreCase(allSeatData.get(seat).getUserId())) {
                    bidSelectionLayout.setVisibility(View.VISIBLE);
                } else {
                    bidSelectionLayout.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a seat's bid in its SeatData and shows it in the seat's bubble, with 0 shown as
     * "Pass". The running turn timer is stopped first, so the ring stops counting as soon as the
     * bid is known.
     */
    private void callBid(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null && jsonObject.length() > 0) {
            int responseCode = jsonObject.getInt("sc");
            if (responseCode == myData.SUCCESS_STATUS_CODE) {
                if (turnProgressTimer != null) {
                    turnProgressTimer.cancel();
                    turnProgressTimer = null;
                }
                if (jsonObject.getJSONObject("data") != null && jsonObject.getJSONObject("data").length() > 0 && jsonObject.getJSONObject("data").has("seat")) {
                    String seat = jsonObject.getJSONObject("data").getString("seat");
                    int bid = jsonObject.getJSONObject("data").getInt("bid");

                    int seatInInt = getSeatInInt(seat);

                    // store the bid and show it, or "Pass" for zero
                    if (seat != null || !seat.equals("")) {
                        allSeatData.get(seat).setUserBid(bid);
                    }
                    bidLayout[originalSeatIndexes[seatInInt]].setVisibility(View.VISIBLE);
                    if (bid == 0) {
                        txtBid[originalSeatIndexes[seatInInt]].setText("Pass");
                    } else {
                        txtBid[originalSeatIndexes[seatInInt]].setText("" + bid);
                    }

                    clearAllTurnAnims();
                }
            }
        }
    }

    /**
     * Closes bidding. After a 2-second pause, during which the last bubble stays visible, it hides
     * all bubbles, shows the winning bid on the winner's seat, stores winner and bid in
     * preferences and starts the hukam turn timer. Only the winner's own screen opens the hukam
     * selection; a Maxbid of 0 does nothing after the pause.
     */
    private void Max_Bid(JSONObject jsonObject) throws JSONException {
        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {
            final String seat = jsonObject.getJSONObject("data").getString("seat");
            final int Maxbid = jsonObject.getJSONObject("data").getInt("maxBid");
            final int time = jsonObject.getJSONObject("data").getInt("time");

            final int seatIndex = getSeatInInt(seat);
            System.out.println("===>>>>:::_----" + Maxbid);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Maxbid != 0) {
                        for (int index = 0; index < MAX_PLAYERS; index++) {
                            bidLayout[index].setVisibility(View.GONE);
                        }
                        allSeatData.get(seat).setUserBid(Maxbid);
                        System.out.println(">>>> clear turn anims from callbid......" + seatIndex+Maxbid);
                        finalBidLayout[originalSeatIndexes[seatIndex]].setVisibility(View.VISIBLE);
                        finalBid[originalSeatIndexes[seatIndex]].setText(""+Maxbid);
                        animateBidLayout(finalBidLayout[originalSeatIndexes[seatIndex]]);
                        PreferenceManager.setmaxBid_userindex(seatIndex);
                        PreferenceManager.setUserMaxBid(Maxbid);
                        try {
                            if (turnProgress[originalSeatIndexes[seatIndex]].getVisibility() != View.VISIBLE) {
                                turnProgress[originalSeatIndexes[seatIndex]].setVisibility(View.VISIBLE);
                            }
                            if (progStarLayouts[originalSeatIndexes[seatIndex]].getVisibility() != View.VISIBLE) {
                                progStarLayouts[originalSeatIndexes[seatIndex]].setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        startTurnTimer(seatIndex, time, time);
                        if (PreferenceManager.getUserID().equalsIgnoreCase(allSeatData.get(seat).getUserId())) {
                            Select_Hukum();
                        }else{
                            hukumselectionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            },2000);

            // Turn rings are cleared at once, before the delayed part runs.
            clearAllTurnAnims();
        }
    }

    /**
     * Scales the view from 1.5× back to normal size over 400 ms to draw attention to the final
     * bid.
     */
    private void animateBidLayout(RelativeLayout bidLayout) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1);
        scaleAnimation.setDuration(400);
        bidLayout.startAnimation(scaleAnimation);
    }

   /**
    * Drives a seat's turn ring: every 50 ms the remaining time drops by 50, and the ring and star
    * follow the remaining fraction. Any earlier timer is cancelled first, so only one turn timer
    * runs at a time. At zero the timer stops and the bid and hukam panels close. totalTurnTime
    * must not be zero, because it divides the progress.
    */
   private void startTurnTimer(final int seatNo, int milliSeconds, final int totalTurnTime) {
        turnProgressTime = milliSeconds;
        if (turnProgressTimer != null) {
            turnProgressTimer.cancel();
            turnProgressTimer = null;
        }
        System.out.println(">>>> timer started....");
        animateUserTurnRings(seatNo);
        try {
            PreferenceManager.playSound.stopLastSeconds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        turnProgressTimer = new Timer();
        turnProgressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // For example, a total of 15000 with 7500 left gives 50% and a star
                        // rotation of 180 degrees. The division is in integers, so progress moves
                        // in whole percents.
                        turnProgressTime = turnProgressTime - 50;
                        float progress = (turnProgressTime * 100) / totalTurnTime;
                        float progStarRotate = (360 * progress) / 100;

                        try {
                            turnProgress[originalSeatIndexes[seatNo]].setProgress((int) progress);
                            progStarLayouts[originalSeatIndexes[seatNo]].setRotation(-progStarRotate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (turnProgressTime <= 0) {

                            try {
                                if (turnProgressTimer != null) {
                                    turnProgressTimer.cancel();
                                    turnProgressTimer = null;
                                    System.out.println(">>>> turn is cancelled......" + originalSeatIndexes[seatNo]);
                                }
                                if (bidSelectionLayout.getVisibility() == View.VISIBLE) {
                                    bidSelectionLayout.setVisibility(View.GONE);
                                }
                                if (hukumselectionLayout.getVisibility() == View.VISIBLE) {
                                    hukumselectionLayout.setVisibility(View.GONE);
                                }
                                try {
                                    PreferenceManager.playSound.stopLastSeconds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only this user's own seat shows the time-out image; other seats
                                // just lose their ring.
                                if (originalSeatIndexes[seatNo] == BOTTOM_SEAT_NO) {
                                    startTimeOutAnimation();
                                }
                                clearAllTurnAnims();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The last-seconds sound and the colour change fire only when the
                        // remaining time equals exactly 10000. That happens when the starting
                        // value differs from 10000 by a multiple of 50. Above 10000, each tick
                        // resets the normal colour.
                        if (turnProgressTime == 10000) {
                            if (originalSeatIndexes[seatNo] == BOTTOM_SEAT_NO) {
                                try {
                                    PreferenceManager.playSound.playSoundLastSeconds(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            turnProgress[originalSeatIndexes[seatNo]].setProgressEndColor(0x90AA071D);
                            turnProgress[originalSeatIndexes[seatNo]].setProgressStartColor(0x90AA071D);
                        } else if (turnProgressTime > 10000) {
                            turnProgress[originalSeatIndexes[seatNo]].setProgressEndColor(0x90FFBA00);
                            turnProgress[originalSeatIndexes[seatNo]].setProgressStartColor(0x90FFBA00);
                        }
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Stops and hides the turn rings, progress rings and stars at all four positions, whichever
     * seat held the turn.
     */
    private void clearAllTurnAnims() {
        System.out.println(">>>> turn clear turn anims......");
        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (imgTurnRings[i].getAnimation() != null) {
                imgTurnRings[i].clearAnimation();
            }
            imgTurnRings[i].setVisibility(View.GONE);
            if (turnProgress[i].getAnimation() != null) {
                turnProgress[i].clearAnimation();
            }
            turnProgress[i].setVisibility(View.INVISIBLE);
            progStarLayouts[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pulses the seat's ring, scaling it to 1.6× and fading it to half alpha every second. It
     * repeats without end until clearAllTurnAnims clears it.
     */
    private void animateUserTurnRings(int seatNo) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.6f, 1f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, .5f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        imgTurnRings[originalSeatIndexes[seatNo]].setVisibility(View.VISIBLE);
        imgTurnRings[originalSeatIndexes[seatNo]].startAnimation(animationSet);
    }

    /**
     * Moves and grows the time-out image toward the table over one second, then hides it when the
     * animation ends. The offsets combine half the screen width with the top seat and animation
     * card coordinates.
     */
    private void startTimeOutAnimation() {
        int toX = PreferenceManager.width / 2 - PreferenceManager.getWidth(200);
        int toY = playingTableCoordinates[2] - animCardCoordinates[1] - PreferenceManager.getHeight(100);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.2f, 0.7f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        imgTimeOut.setVisibility(View.VISIBLE);
        imgTimeOut.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    if (imgTimeOut.getAnimation() != null) {
                        imgTimeOut.clearAnimation();
                    }
                    imgTimeOut.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Stores this user's dealt cards in userCards, replacing any old hand, and starts the deal
     * animation. The cards appear one by one as the bottom animations land.
     */
    private void dealCards(JSONObject jsonObject) throws JSONException {

        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {

            JSONArray myCards = jsonObject.getJSONObject("data").getJSONArray("card");
            if (userCards == null) {
                userCards = new ArrayList<>();
            } else {
                userCards.clear();
            }
            for (int i = 0; i < myCards.length(); i++) {
                userCards.add(myCards.getString(i));
            }

            startDealCardTimer();

        }
    }

    /**
     * Disables every hand card. Passing true tints them translucent grey (alpha 150); passing
     * false removes the tint, so they look normal but still cannot be tapped.
     */
    private void disableAllUserCards(boolean isColorFilter) {
        for (int i = 0; i < imgUserCards.length; i++) {
            imgUserCards[i].setEnabled(false);
            if (isColorFilter) {
                imgUserCards[i].setColorFilter(Color.argb(150, 77, 77, 77));
            } else {
                imgUserCards[i].setColorFilter(Color.argb(0, 0, 0, 0));
            }
        }
    }

    /**
     * Starts a play turn. It stops the old timer, shows the ring for the new seat and, on this
     * user's turn, greys all cards before enabling only those listed in NTTC. It also plays a
     * sound, vibrates when enabled, and posts a notification when another app is in front and push
     * notifications are on.
     */
    private void nextTurn(JSONObject jsonObject) throws JSONException {

        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {

            if (turnProgressTimer != null) {
                turnProgressTimer.cancel();
                turnProgressTimer = null;
            }
            clearAllTurnAnims();
            String turnSeatNo = jsonObject.getJSONObject("data").getString("seat");
            int milliSeconds = jsonObject.getJSONObject("data").getInt("time");

            int turnUserSeat = getSeatInInt(turnSeatNo);
            try {
                if (turnProgress[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                    turnProgress[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                }
                if (progStarLayouts[originalSeatIndexes[turnUserSeat]].getVisibility() != View.VISIBLE) {
                    progStarLayouts[originalSeatIndexes[turnUserSeat]].setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            startTurnTimer(turnUserSeat, milliSeconds, milliSeconds);

            if (originalSeatIndexes[turnUserSeat] == BOTTOM_SEAT_NO) {
                disableAllUserCards(true);
                setThrowableCards(jsonObject.getJSONObject("data").getJSONArray("NTTC"));
                try {
                    PreferenceManager.playSound.userTurn();
                    if (PreferenceManager.isVibrate()) {
                        vibrate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!isAppInForeground() && PreferenceManager.isPushNotifications()) {
                    notificationHelper.createNotification("Callbreak Multiplayer", "Take your turn...", 1);
                }
            } else {
                disableAllUserCards(false);
            }
        }
    }

    /**
     * Triggers one 500 ms vibration; the VibrationEffect form is used on API 26 and later.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(500);
        }
    }

    /**
     * Shows a thrown card at its thrower's position with a spin from that seat. When the thrower
     * is this user, the card string is removed from userCards and the hand is laid out again, so a
     * card leaves the hand only once the server confirms it. The throw sound plays even when the
     * response code is not 1.
     */
    private void throwCard(JSONObject jsonObject) throws JSONException {
        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {
            if (turnProgressTimer != null) {
                turnProgressTimer.cancel();
                turnProgressTimer = null;
            }
            String userSeat = jsonObject.getJSONObject("data").getString("seat");
            String thrownCard = jsonObject.getJSONObject("data").getString("card");

            int seatInInt = getSeatInInt(userSeat);
            imgThrownCards[originalSeatIndexes[seatInInt]].setImageResource(getCardId(thrownCard));
            if (originalSeatIndexes[seatInInt] == BOTTOM_SEAT_NO) {
                throwBottomCard();
                try {
                    userCards.remove(thrownCard);
                    adjustCards(userCards.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (originalSeatIndexes[seatInInt] == LEFT_SEAT_NO) {
                throwLeftCard();
            } else if (originalSeatIndexes[seatInInt] == TOP_SEAT_NO) {
                throwTopCard();
            } else if (originalSeatIndexes[seatInInt] == RIGHT_SEAT_NO) {
                throwRightCard();
            }
            turnProgress[originalSeatIndexes[seatInInt]].setProgress(0);
            clearAllTurnAnims();
        }
        try {
            PreferenceManager.playSound.playSoundCardThrow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the hukam. The letter in hukamColor selects one of four drawables for the small icon
     * and for a zoomed highlight that disappears after 2 seconds. On the bidder's own screen the
     * hidden card returns to the hand, which is sorted and fully enabled, and the face-down marker
     * at that seat is removed.
     */
    private void Open_Hukam_Timer(JSONObject jsonObject) throws JSONException {
        try {

            int responseCode = jsonObject.getInt("sc");
            if (responseCode == myData.SUCCESS_STATUS_CODE) {
                String hukamTurn = jsonObject.getJSONObject("data").getString("hukamTurn");
                String hukamColor = jsonObject.getJSONObject("data").getString("hukamColor");
                String hukam = jsonObject.getJSONObject("data").getString("hukam");

                int seatInInt = getSeatInInt(hukamTurn);

                // A letter other than these four leaves the icon and highlight unchanged.
                if (hukamColor.equalsIgnoreCase("K")) {
                    hukam_Icon.setVisibility(View.VISIBLE);
                    hukam_highlight.setVisibility(View.VISIBLE);
                    hukam_Icon.setBackgroundResource(R.drawable.kali_hukam);
                    hukam_highlight.setBackgroundResource(R.drawable.kali_hukam);
                    hukam_highlight.startAnimation(zoom_in);
                } else if (hukamColor.equalsIgnoreCase("L")) {
                    hukam_Icon.setVisibility(View.VISIBLE);
                    hukam_highlight.setVisibility(View.VISIBLE);
                    hukam_Icon.setBackgroundResource(R.drawable.lal_hukam);
                    hukam_highlight.setBackgroundResource(R.drawable.lal_hukam);
                    hukam_highlight.startAnimation(zoom_in);
                } else if (hukamColor.equalsIgnoreCase("F")) {
                    hukam_Icon.setVisibility(View.VISIBLE);
                    hukam_highlight.setVisibility(View.VISIBLE);
                    hukam_Icon.setBackgroundResource(R.drawable.fully_hukam);
                    hukam_highlight.setBackgroundResource(R.drawable.fully_hukam);
                    hukam_highlight.startAnimation(zoom_in);
                } else if (hukamColor.equalsIgnoreCase("C")) {
                    hukam_Icon.setVisibility(View.VISIBLE);
                    hukam_highlight.setVisibility(View.VISIBLE);
                    hukam_Icon.setBackgroundResource(R.drawable.charkat_hukam);
                    hukam_highlight.setBackgroundResource(R.drawable.charkat_hukam);
                    hukam_highlight.startAnimation(zoom_in);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hukam_highlight.setVisibility(View.GONE);
                        hukam_highlight.clearAnimation();
                    }
                },2000);
                if (seatInInt == getMySeatNo()) {
                    userCards.add(hukam);
                    sortCards();
                    adjustCards(userCards.size());
                    // An empty array makes setThrowableCards enable the whole hand.
                    setThrowableCards(new JSONArray());
                }
                System.out.println("=====>>>::::-----" + hukamTurn);
                if (seatInInt < originalSeatIndexes.length) {
                    if (Hide_Hukam[originalSeatIndexes[seatInInt]].getAnimation() != null) {
                        Hide_Hukam[originalSeatIndexes[seatInInt]].clearAnimation();
                    }
                    Hide_Hukam[originalSeatIndexes[seatInInt]].setVisibility(View.GONE);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a trick. It updates the odd and even capture totals, clears the table cards and, when
     * the app is in front, runs the collect animation toward the winner's screen position. A
     * winner seat that is not in allSeatData only clears the table and returns.
     */
    private void collectCards(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null && jsonObject.length() > 0) {

            int responseCode = jsonObject.getInt("sc");
            if (responseCode == myData.SUCCESS_STATUS_CODE && jsonObject.getJSONObject("data") != null && jsonObject.getJSONObject("data").length() > 0) {

                String winnerSeat = jsonObject.getJSONObject("data").getString("seat");
                int capturedOdd = jsonObject.getJSONObject("data").getJSONObject("captured").getInt("odd");
                int capturedEven = jsonObject.getJSONObject("data").getJSONObject("captured").getInt("even");
                even.setText(""+capturedEven);
                odd.setText(""+capturedOdd);
                System.out.println("");

                int seatInInt = getSeatInInt(winnerSeat);
                if (allSeatData != null && (winnerSeat != null || !winnerSeat.equals("")) && !allSeatData.containsKey(winnerSeat)) {
                    hideTableCards();
                    return;
                }
                hideTableCards();

                if (!isAppInForeground()) {
                    hideTableCards();
                } else {
                    if (originalSeatIndexes[seatInInt] == BOTTOM_SEAT_NO) {
                        bottomCollectCardsAnim();
                        bottomCollectTransitionAnim();
                    } else if (originalSeatIndexes[seatInInt] == LEFT_SEAT_NO) {
                        leftCollectCardsAnim();
                        leftCollectTransitionAnim();
                    } else if (originalSeatIndexes[seatInInt] == TOP_SEAT_NO) {
                        topCollectCardsAnim();
                        topCollectTransitionAnim();
                    } else if (originalSeatIndexes[seatInInt] == RIGHT_SEAT_NO) {
                        rightCollectCardsAnim();
                        rightCollectTransitionAnim();
                    }
                }

                try {
                    PreferenceManager.playSound.collectHand();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any running animation is cleared before each thrown card is hidden, so a fill-after
     * animation does not keep drawing the card.
     */
    private void hideTableCards() {
        for (int i = 0; i < imgThrownCards.length; i++) {
            if (imgThrownCards[i].getAnimation() != null) {
                imgThrownCards[i].clearAnimation();
            }
            imgThrownCards[i].setVisibility(View.GONE);
        }
    }

    /**
     * Compares the package of the top running task with this app's package. Returns false when the
     * system refuses the call with a SecurityException.
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            if (taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getPackageName().toString())) {
                return true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Brings the bottom thrown card in from the bottom seat, spinning once in 300 ms; fillAfter
     * holds the final state. It also stops the last-seconds sound, since this user has now played.
     */
    private void throwBottomCard() {
        imgThrownCards[0].setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        int fromYDelta = playingTableCoordinates[0] - animCardCoordinates[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, 0);
        translateAnimation.setDuration(300);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);

        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgThrownCards[0].bringToFront();
        imgThrownCards[0].startAnimation(animationSet);
        try {
            PreferenceManager.playSound.stopLastSeconds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same effect for the left seat, sliding horizontally from the left seat's X over 400 ms.
     */
    private void throwLeftCard() {
        imgThrownCards[1].setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        int fromXDelta = playingTableCoordinates[1] - animCardCoordinates[0];
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, 0, 0, 0);
        translateAnimation.setDuration(400);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);

        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgThrownCards[1].bringToFront();
        imgThrownCards[1].startAnimation(animationSet);
    }

    /**
     * Same effect for the top seat, sliding vertically from the top seat's Y over 300 ms.
     */
    private void throwTopCard() {
        imgThrownCards[2].setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        int fromYDelta = playingTableCoordinates[2] - animCardCoordinates[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, 0);
        translateAnimation.setDuration(300);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);

        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgThrownCards[2].bringToFront();
        imgThrownCards[2].startAnimation(animationSet);
    }

    /**
     * Same effect for the right seat, sliding horizontally from the right seat's X over 400 ms.
     */
    private void throwRightCard() {
        imgThrownCards[3].setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        int fromXDelta = playingTableCoordinates[3] - animCardCoordinates[0];
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, 0, 0, 0);
        translateAnimation.setDuration(400);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);

        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgThrownCards[3].bringToFront();
        imgThrownCards[3].startAnimation(animationSet);
    }

    /**
     * Enables the hand cards the server allows, and an empty array enables the whole hand. Each
     * allowed card is compared with every hand card on the allowed card's length minus two leading
     * characters. The matching view is found through userCards.indexOf, so the view order must
     * match userCards.
     */
    private void setThrowableCards(JSONArray throwableCards) throws JSONException {

        System.out.println(">>>> user cards::::" +userCards);
        if (throwableCards.length() == 0) {
            for (int i = 0; i < userCards.size(); i++) {
                imgUserCards[i].setEnabled(true);
                imgUserCards[i].setColorFilter(Color.argb(0, 0, 0, 0));
            }
        } else {
            for (int i = 0; i < throwableCards.length(); i++) {
                String throwableCard = throwableCards.getString(i);
                for (int j = 0; j < userCards.size(); j++) {
                    String myCard = userCards.get(j);
                    if (throwableCard.substring(0, throwableCard.length() - 2).equalsIgnoreCase(myCard.substring(0, throwableCard.length() - 2))) {
                        imgUserCards[userCards.indexOf(myCard)].setEnabled(true);
                        imgUserCards[userCards.indexOf(myCard)].setColorFilter(Color.argb(0, 0, 0, 0));
                    }
                }
            }
        }
    }


    /**
     * Plays one deal pass. Every 70 ms a card flies to the next position in the order bottom,
     * left, top, right, 16 times, so each seat gets four. When the pass ends, pass 1 shows four
     * hand cards and moves to pass 2; pass 2 sorts the hand, shows all of it and resets animCount.
     */
    private void startDealCardTimer() {

        if (dealCardTimer != null) {
            dealCardTimer.cancel();
            dealCardTimer = null;
        }

        dealCardTime = 0;
        dealAnimTurnSeat = 0;

        dealCardTimer = new Timer();
        dealCardTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (dealAnimTurnSeat == BOTTOM_SEAT_NO) {
                            bottomDealCardAnim();
                            try {
                                PreferenceManager.playSound.playSoundCardDistribute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (dealAnimTurnSeat == LEFT_SEAT_NO) {
                            leftDealCardAnim();
                            try {
                                PreferenceManager.playSound.playSoundCardDistribute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (dealAnimTurnSeat == TOP_SEAT_NO) {
                            topDealCardAnim();
                            try {
                                PreferenceManager.playSound.playSoundCardDistribute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (dealAnimTurnSeat == RIGHT_SEAT_NO) {
                            rightDealCardAnim();
                            try {
                                PreferenceManager.playSound.playSoundCardDistribute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dealAnimTurnSeat++;
                        if (dealAnimTurnSeat >= MAX_PLAYERS) {
                            dealAnimTurnSeat = 0;
                        }

                        dealCardTime++;

                        if (dealCardTime >= MAX_ANIM_CARDS) {
                            if (dealCardTimer != null) {
                                dealCardTimer.cancel();
                                dealCardTimer = null;
                            }
                            // For example, with eight cards in userCards, the first pass's
                            // landings raise animCount from 1 to 4 and show that many cards. The
                            // second pass continues from 5 to 8 and shows 5, 6 and 7 cards, and
                            // its end shows the whole sorted hand.
                            if (deal_card == 1) {
                                cleanDealCards();
                                adjustCards(4);
                                deal_card=2;
                            }
                            else if (deal_card == 2) {
                                sortCards();
                                cleanDealCards();
                                adjustCards(userCards.size());
                                animCount=0;
                            }
                        }
                    }
                });
            }
        }, 0, 70);
    }

    /**
     * Groups the hand by first character in COLOR_SEQUENCE order, sorts each group by the number
     * after "-", and rebuilds userCards. A card whose first character matches none of the four is
     * dropped.
     */
    private void sortCards() {

        ArrayList<String> charkat = new ArrayList<>();
        ArrayList<String> fully = new ArrayList<>();
        ArrayList<String> lal = new ArrayList<>();
        ArrayList<String> kali = new ArrayList<>();

        for (int i = 0; i < userCards.size(); i++) {
            if (userCards.get(i).charAt(0) == COLOR_SEQUENCE[0]) {
                charkat.add(userCards.get(i));
            } else if (userCards.get(i).charAt(0) == COLOR_SEQUENCE[1]) {
                fully.add(userCards.get(i));
            } else if (userCards.get(i).charAt(0) == COLOR_SEQUENCE[2]) {
                lal.add(userCards.get(i));
            } else if (userCards.get(i).charAt(0) == COLOR_SEQUENCE[3]) {
                kali.add(userCards.get(i));
            }
        }

        sortCardNumberWise(charkat);
        sortCardNumberWise(fully);
        sortCardNumberWise(lal);
        sortCardNumberWise(kali);
        userCards.clear();
        userCards.addAll(charkat);
        userCards.addAll(fully);
        userCards.addAll(lal);
        userCards.addAll(kali);
    }

    /**
     * Sorts in ascending order by the integer in the second "-" part, so 5 comes before 12, which
     * is numeric rather than text order. A part that is not a number throws NumberFormatException.
     */
    private void sortCardNumberWise(ArrayList<String> cards) {

        Collections.sort(cards, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String str1[] = o1.split("-");
                String str2[] = o2.split("-");
                return Integer.compare(Integer.parseInt(str1[1]), Integer.parseInt(str2[1]));
            }
        });
    }

    /**
     * Stops and hides the four flying deal cards and clears the table instruction text.
     */
    private void cleanDealCards() {

        for (int i = 0; i < MAX_PLAYERS; i++) {
            if (imgAnimCard[i].getAnimation() != null) {
                imgAnimCard[i].clearAnimation();
            }
            imgAnimCard[i].setVisibility(View.INVISIBLE);
            txtTableInstructions.setText("");
            txtTableInstructions.setVisibility(View.GONE);
        }
    }

    /**
     * Animates boot collection. Chips 0 to 3 slide in over 500 ms from the left, right, bottom and
     * top seats. When the last of them ends, chips 0 to 11 fly toward the bet label 50 ms apart,
     * and chip 12's callback, 600 ms later, hides all chips and counts the pot label up to
     * bootValue.
     */
    private void startBootValueAnimation(final int bootValue) {
        int fromX = playingTableCoordinates[1] - animCardCoordinates[0];
        System.out.println(">>> fromX:::" + fromX);
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, 0, 0, 0);
        translateAnimation.setDuration(500);
        bootAnimationChips[0].setVisibility(View.VISIBLE);
        bootAnimationChips[0].startAnimation(translateAnimation);

        int fromRightX = playingTableCoordinates[3] - animCardCoordinates[0];

        translateAnimation = new TranslateAnimation(fromRightX, 0, 0, 0);
        translateAnimation.setDuration(500);
        bootAnimationChips[1].setVisibility(View.VISIBLE);
        bootAnimationChips[1].startAnimation(translateAnimation);

        int fromY = playingTableCoordinates[0] - animCardCoordinates[1];

        translateAnimation = new TranslateAnimation(0, 0, fromY, 0);
        translateAnimation.setDuration(500);
        bootAnimationChips[2].setVisibility(View.VISIBLE);
        bootAnimationChips[2].startAnimation(translateAnimation);

        int fromTopY = playingTableCoordinates[2] - animCardCoordinates[1];
        translateAnimation = new TranslateAnimation(0, 0, fromTopY, 0);
        translateAnimation.setDuration(500);
        bootAnimationChips[3].setVisibility(View.VISIBLE);
        bootAnimationChips[3].startAnimation(translateAnimation);

        // Only the fourth slide has the listener; all four slides start together and last 500 ms.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The target offsets are the bet label's window position measured from the screen
                // centre.
                final int targetX = bootValueCoordinates[0] - (PreferenceManager.width / 2);
                final int targetY = bootValueCoordinates[1] - (PreferenceManager.height / 2);

                for (int i = 0; i < bootAnimationChips.length; i++) {

                    if (bootAnimationChips[i].getAnimation() != null) {
                        bootAnimationChips[i].clearAnimation();
                    }

                    final int index = i;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println(">>>> start anim:::::" + index);
                            if (index == (bootAnimationChips.length - 1)) {

                                for (int i = 0; i < bootAnimationChips.length; i++) {
                                    if (bootAnimationChips[i].getAnimation() != null) {
                                        bootAnimationChips[i].clearAnimation();
                                    }
                                    bootAnimationChips[i].setVisibility(View.GONE);
                                    // animateValue is called once for each chip in this loop;
                                    // every call counts from 0 to the same bootValue.
                                    animateValue(bootValue);

                                }
                            } else {
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, targetX, 0, targetY);
                                translateAnimation.setDuration(500);
                                bootAnimationChips[index].setVisibility(View.VISIBLE);
                                bootAnimationChips[index].startAnimation(translateAnimation);
                            }
                        }
                    }, i * 50);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Lays out the first total_cards cards of userCards: each gets its drawable, a fixed 130×195
     * size and a left margin of 78 scaled units per slot, so slot 3 starts at 234. Views past
     * total_cards stay hidden. A count larger than userCards.size() or eight throws
     * IndexOutOfBoundsException, which is caught, so only the cards before it are shown.
     */
    private void adjustCards(int total_cards) {

        try {
            hideAllCards();
            int Centre_Card = total_cards / 2 - 1;
            System.out.println(">>>> center point is::::" + Centre_Card);
            int marginRight = PreferenceManager.getHeight(USER_CARDS_MARGIN);
            float centertilt = Centre_Card * 2;

            for (int i = 0; i < total_cards; i++) {
                int cardId = getCardId(userCards.get(i));
                imgUserCards[i].setImageResource(cardId);
                imgUserCards[i].setVisibility(View.VISIBLE);
                if (i < Centre_Card) {
                    System.out.println(">>>>cards less:::" + centertilt + ":::" + marginRight);
                    layoutAdjustment.setLayoutParams(imgUserCards[i],PreferenceManager.getWidth(130),PreferenceManager.getHeight(195),PreferenceManager.getWidth(i*78), 0,0,0);
                    centertilt -= 1.2f;
                    marginRight += PreferenceManager.getHeight(USER_CARDS_MARGIN);
                } else if (i > Centre_Card) {
                    System.out.println(">>>>cards greater:::" + centertilt + ":::" + marginRight);
                    layoutAdjustment.setLayoutParams(imgUserCards[i],PreferenceManager.getWidth(130),PreferenceManager.getHeight(195),PreferenceManager.getWidth(i*78), 0,0,0);
                    centertilt += 1.2f;
                    marginRight -= PreferenceManager.getHeight(USER_CARDS_MARGIN);
                } else if (i == Centre_Card) {
                    marginRight = PreferenceManager.getHeight(Centre_Card * USER_CARDS_MARGIN);
                    centertilt = 1.2f;
                    System.out.println(">>>>cards equal:::" + centertilt + ":::" + marginRight);
                    layoutAdjustment.setLayoutParams(imgUserCards[i],PreferenceManager.getWidth(130),PreferenceManager.getHeight(195),PreferenceManager.getWidth(i*78), 0,0,0);
                }
                // Every call appends each shown card's drawable id to shownCardIds.
                shownCardIds.add(cardId);
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<Integer> shownCardIds = new ArrayList<>();

    /**
     * Builds a drawable name from the first two "-" parts of a card, lower-cased and joined, so a
     * card "C-12" looks up drawable "c12". Returns 0 when no such drawable exists.
     */
    private int getCardId(String card) {

        String[] cardName = card.split("-");
        return getResources().getIdentifier(cardName[0].toLowerCase() + cardName[1].toLowerCase(), "drawable", getPackageName());
    }

    /**
     * Hides all eight hand views; adjustCards then shows only the slots it fills.
     */
    private void hideAllCards() {
        for (int i = 0; i < imgUserCards.length; i++) {
            imgUserCards[i].setVisibility(View.GONE);
        }
    }

    /**
     * Flies the bottom animation card toward the bottom seat in 120 ms. When it lands, animCount
     * goes up by one and, while animCount is below the hand size, that many hand cards are shown,
     * so the hand grows as cards land.
     */
    private void bottomDealCardAnim() {
        int toY = animCardCoordinates[1] - playingTableCoordinates[0];

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
        translateAnimation.setDuration(120);
        imgAnimCard[0].setVisibility(View.VISIBLE);
        imgAnimCard[0].startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animCount++;
                try {
                    if (animCount < userCards.size()) {
                        adjustCards(animCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Flies the top animation card toward the top seat in 120 ms; the hand does not change.
     */
    private void topDealCardAnim() {
        int toY = animCardCoordinates[1] - playingTableCoordinates[2];

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
        translateAnimation.setDuration(120);
        imgAnimCard[2].setVisibility(View.VISIBLE);
        imgAnimCard[2].startAnimation(translateAnimation);
    }

    /**
     * Flies the left animation card toward the left seat while turning it -90 degrees, over 120
     * ms.
     */
    private void leftDealCardAnim() {
        int toX = animCardCoordinates[0] - playingTableCoordinates[1];

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -toX, 0, 0);
        translateAnimation.setDuration(120);
        RotateAnimation rotateAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgAnimCard[1].setVisibility(View.VISIBLE);
        imgAnimCard[1].startAnimation(animationSet);
    }

    /**
     * Flies the right animation card toward the right seat while turning it 90 degrees, over 120
     * ms.
     */
    private void rightDealCardAnim() {
        int toX = animCardCoordinates[0] - playingTableCoordinates[3];

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -toX, 0, 0);
        translateAnimation.setDuration(120);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(120);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        imgAnimCard[3].setVisibility(View.VISIBLE);
        imgAnimCard[3].startAnimation(animationSet);
    }

    /**
     * For a bottom winner, moves the whole table-cards layout over 500 ms: left by half the screen
     * width, and vertically by the animation card's Y minus the top seat's Y.
     */
    private void bottomCollectTransitionAnim() {
        int toY = animCardCoordinates[1] - playingTableCoordinates[2];
        int toX = 0 - (PreferenceManager.width / 2);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        translateAnimation.setDuration(500);
        tableCardsLayout.startAnimation(translateAnimation);
    }

    /**
     * Slides the table-cards layout sideways over 500 ms and hides the thrown cards when the slide
     * ends.
     */
    private void rightCollectTransitionAnim() {
        int toX = animCardCoordinates[0] - playingTableCoordinates[1];

        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, 0);
        translateAnimation.setDuration(500);
        tableCardsLayout.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                hideTableCards();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the table-cards layout sideways over 500 ms using the right seat's X, and hides the
     * thrown cards when the slide ends.
     */
    private void leftCollectTransitionAnim() {
        int toX = animCardCoordinates[0] - playingTableCoordinates[3];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, 0);
        translateAnimation.setDuration(500);
        tableCardsLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                hideTableCards();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the table-cards layout vertically over 500 ms and hides the thrown cards when the
     * slide ends.
     */
    private void topCollectTransitionAnim() {
        int toY = animCardCoordinates[1] - playingTableCoordinates[0];
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
        translateAnimation.setDuration(500);
        tableCardsLayout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                hideTableCards();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * For a bottom winner, the left, top and right cards turn and slide toward the bottom card's
     * spot in 300 ms. Left moves 89 scaled units right while turning -90°, top moves down 151
     * while turning -180°, and right moves 89 left while turning 90°.
     */
    private void bottomCollectCardsAnim() {

        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotateAnimation.setDuration(300);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, PreferenceManager.getWidth(89), 0, 0);
        translateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);

        AnimationSet animationSet1 = new AnimationSet(true);
        RotateAnimation rotateAnimation1 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, PreferenceManager.getHeight(151));
        translateAnimation1.setDuration(300);
        animationSet1.addAnimation(rotateAnimation1);
        animationSet1.addAnimation(translateAnimation1);

        AnimationSet animationSet2 = new AnimationSet(true);
        RotateAnimation rotateAnimation2 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotateAnimation2.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, PreferenceManager.getWidth(-89), 0, 0);
        translateAnimation2.setDuration(300);
        animationSet2.addAnimation(rotateAnimation2);
        animationSet2.addAnimation(translateAnimation2);

        imgThrownCards[1].startAnimation(animationSet);
        imgThrownCards[2].startAnimation(animationSet1);
        imgThrownCards[3].startAnimation(animationSet2);
    }

    /**
     * For a left winner, the top, right and bottom cards turn and slide toward the left card's
     * spot in 300 ms, each with its own pivot and offset.
     */
    private void leftCollectCardsAnim() {

        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotateAnimation.setDuration(300);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -PreferenceManager.getWidth(25), 0, PreferenceManager.getWidth(78));
        translateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);

        AnimationSet animationSet1 = new AnimationSet(true);
        RotateAnimation rotateAnimation1 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, PreferenceManager.getHeight(-181), 0, 0);
        translateAnimation1.setDuration(300);
        animationSet1.addAnimation(rotateAnimation1);
        animationSet1.addAnimation(translateAnimation1);

        AnimationSet animationSet2 = new AnimationSet(true);
        RotateAnimation rotateAnimation2 = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.1f);
        rotateAnimation2.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, PreferenceManager.getHeight(-30));
        translateAnimation2.setDuration(300);
        animationSet2.addAnimation(rotateAnimation2);
        animationSet2.addAnimation(translateAnimation2);

        imgThrownCards[3].startAnimation(animationSet1);
        imgThrownCards[2].startAnimation(animationSet);
        imgThrownCards[0].startAnimation(animationSet2);
    }

    /**
     * For a top winner, the left, bottom and right cards turn and slide toward the top card's spot
     * in 300 ms; the bottom card moves up 151 scaled units while turning -180°.
     */
    private void topCollectCardsAnim() {

        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 0.32f);
        rotateAnimation.setDuration(300);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, PreferenceManager.getWidth(88), 0, 0);
        translateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);

        AnimationSet animationSet1 = new AnimationSet(true);
        RotateAnimation rotateAnimation1 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, PreferenceManager.getHeight(-151));
        translateAnimation1.setDuration(300);
        animationSet1.addAnimation(rotateAnimation1);
        animationSet1.addAnimation(translateAnimation1);

        AnimationSet animationSet2 = new AnimationSet(true);
        RotateAnimation rotateAnimation2 = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.3f);
        rotateAnimation2.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, PreferenceManager.getWidth(-89), 0, 0);
        translateAnimation2.setDuration(300);
        animationSet2.addAnimation(rotateAnimation2);
        animationSet2.addAnimation(translateAnimation2);

        imgThrownCards[1].startAnimation(animationSet);
        imgThrownCards[0].startAnimation(animationSet1);
        imgThrownCards[3].startAnimation(animationSet2);
    }

    /**
     * For a right winner, the left, top and bottom cards turn and slide toward the right card's
     * spot in 300 ms; the left card moves 181 scaled units across while turning -180°.
     */
    private void rightCollectCardsAnim() {

        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotateAnimation.setDuration(300);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, PreferenceManager.getWidth(25), 0, PreferenceManager.getWidth(78));
        translateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);

        AnimationSet animationSet1 = new AnimationSet(true);
        RotateAnimation rotateAnimation1 = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, PreferenceManager.getHeight(181), 0, 0);
        translateAnimation1.setDuration(300);
        animationSet1.addAnimation(rotateAnimation1);
        animationSet1.addAnimation(translateAnimation1);

        AnimationSet animationSet2 = new AnimationSet(true);
        RotateAnimation rotateAnimation2 = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.2f);
        rotateAnimation2.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, PreferenceManager.getHeight(-30));
        translateAnimation2.setDuration(300);
        animationSet2.addAnimation(rotateAnimation2);
        animationSet2.addAnimation(translateAnimation2);

        imgThrownCards[1].startAnimation(animationSet1);
        imgThrownCards[2].startAnimation(animationSet);
        imgThrownCards[0].startAnimation(animationSet2);
    }


    /**
     * Prepares a new game and counts down. It clears the hand and the previous round's display,
     * shows the pot area, and from one second on shows the seconds left each second. For example,
     * time 5000 gives 5 and shows 5, 4, 3, 2 and 1; the tick that sees 0 clears the text and
     * cancels the timer.
     */
    private void startGameTimer(JSONObject jsonObject) throws JSONException {
        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE) {
            if (userCards != null) {
                userCards.clear();
            }
            animRepeatCounts = 0;
            clearPreviousGameData();
            gameStartTime = jsonObject.getJSONObject("data").getInt("time") / 1000;
            icnBetChips.setVisibility(View.VISIBLE);
            txtBootValue.setVisibility(View.VISIBLE);
            txtBet.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
            txtBet.setText("Bet Amount");

            // A previous countdown is cancelled, so only one timer decrements gameStartTime.
            if (gameStartTimer != null) {
                gameStartTimer.cancel();
            }
            gameStartTimer = new Timer();
            gameStartTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                if (gameStartTime <= 0) {
                                    try {
                                        if (gameStartTimer != null) {
                                            gameStartTimer.cancel();
                                            gameStartTimer = null;
                                        }
                                        txtTableInstructions.setText("");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    System.out.println("===>>> ::: " + gameStartTime);
                                    txtTableInstructions.setVisibility(View.VISIBLE);
                                    txtTableInstructions.setText("Game will start in " + gameStartTime + " second");
                                }
                                gameStartTime--;
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * Counts the bet label from 0 to bootValue over 400 ms, formatting each step through AppData.
     */
    private void animateValue(final int bootValue) {
        ValueAnimator animator = ValueAnimator.ofInt(0, bootValue);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final int animatedValue = (int) valueAnimator.getAnimatedValue();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtBootValue.setText("" + myData.getFormattedChips(animatedValue));
                    }
                });
            }
        });
        animator.start();
    }


    /**
     * Handles a hukam picked by the server. The bidder's seat shows the rotating face-down marker,
     * and on the bidder's own screen that card leaves userCards and the first three remaining
     * cards are shown. The event is ignored when hukamTurn is empty.
     */
    private void Auto_Select_Hukam(JSONObject jsonObject) throws JSONException {

        int responseCode = jsonObject.getInt("sc");
        if (responseCode == myData.SUCCESS_STATUS_CODE && !jsonObject.getJSONObject("data").getString("hukamTurn").equalsIgnoreCase("")) {
            String hukum = jsonObject.getJSONObject("data").getString("hukam");
            int hukumsno = getSeatInInt(jsonObject.getJSONObject("data").getString("hukamTurn"));
            System.out.println(">>>::::++ "+hukum.toString());

            Hide_Hukam[originalSeatIndexes[hukumsno]].setVisibility(View.VISIBLE);
            Hide_Hukam[originalSeatIndexes[hukumsno]].startAnimation(rotation);

            if (PreferenceManager.getUserID().equalsIgnoreCase(allSeatData.get(jsonObject.getJSONObject("data").getString("hukamTurn")).getUserId())) {
                userCards.remove(hukum);
                adjustCards(3);
            }

        }

    }

    /**
     * Opens the hukam overlay with the first four hand cards. Each view's tag is its index, which
     * HukumClickListener uses to pick from userCards, so userCards needs at least four cards here.
     */
    private void Select_Hukum() {

        hukumselectionLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i<4;i++) {
            int cardId = getResources().getIdentifier("cards" + i, "id", getPackageName());
            imgUserCards_selectHukum[i] = findViewById(cardId);
            imgUserCards_selectHukum[i].setOnClickListener(HukumClickListener);
            imgUserCards_selectHukum[i].setTag("" + i);
            imgUserCards_selectHukum[i].setImageResource(getCardId(userCards.get(i)));
        }
    }

    /**
     * Sends the tapped button's tag as the bid for this user's seat and hides the panel. The bid
     * bubble updates when the 1009 reply arrives.
     */
    private View.OnClickListener bidButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            events.callBid(("s" + getMySeatNo()), roomId, Integer.parseInt(v.getTag().toString()));
            bidSelectionLayout.setVisibility(View.GONE);
            try {
                PreferenceManager.playSound.playSoundButtonClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a bid of 0, which callBid shows as "Pass".
     */
    private View.OnClickListener passButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            events.callBid(("s" + getMySeatNo()), roomId, 0);
            bidSelectionLayout.setVisibility(View.GONE);
            try {
                PreferenceManager.playSound.playSoundButtonClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * -1 when no card is lifted; otherwise, the slot of the card raised by the first tap.
     */
    private int selectedCardIndex = -1;
    /**
     * Two-tap play. The first tap on a card lays out the hand again and lifts that card with a
     * 40-unit bottom margin. A second tap on the same card sends it to the server and disables the
     * hand until the next turn, while tapping another card moves the lift to it.
     */
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (userCards == null || userCards.size() == 0) {
                return;
            }
            int key = Integer.parseInt(view.getTag().toString());
            // The slot must be below userCards.size(), since a view can still show a card the list
            // no longer holds.
            if (selectedCardIndex == key) {
                if (key < userCards.size()) {
                    selectedCardIndex = -1;
                    disableAllUserCards(false);
                    events.throwCard(("s" + getMySeatNo()), roomId, userCards.get(key));
                    try {
                        PreferenceManager.playSound.stopLastSeconds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                selectedCardIndex = key;
                adjustCards(userCards.size());
                imgUserCards[key].setRotation(0);
                layoutAdjustment.setLayoutParams(imgUserCards[key], PreferenceManager.getWidth(130), PreferenceManager.getHeight(195), PreferenceManager.getWidth(key * 78), 0, 0, PreferenceManager.getHeight(40));
            }
        }
    };

    /**
     * Maps the tapped picture's screen position back to a server seat. An occupied seat requests
     * that player's profile, which the 1015 branch later opens; an empty seat opens the invite
     * screen with this room's id.
     */
    private View.OnClickListener userProfileClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < imgUsersProfilePics.length; i++) {
                if (v == imgUsersProfilePics[i]) {
                    String seat = "s" + getRotatedSeat(i);
                    System.out.println(">>>> seat number :::::" + seat);

                    if (allSeatData.containsKey(seat) && allSeatData.get(seat) != null) {
                        try {
                            loader.showLoader("Getting user profile...");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println(">>>> seat userid :::::" + allSeatData.get(seat).getUserId());
                        events.getUserProfile(allSeatData.get(seat).getUserId());

                        PreferenceManager.getUserID().equalsIgnoreCase(allSeatData.get(seat).getUserId());
                        try {
                            PreferenceManager.playSound.playSoundButtonClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Intent intent = new Intent(Activity_GameScreen.this, InviteFriends.class);
                        intent.putExtra("roomId", roomId);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Sends the chosen card as hukam, removes it from userCards and shows the first three
     * remaining cards. It then closes the overlay and stops this user's turn timer without waiting
     * for the server.
     */
    private View.OnClickListener HukumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int key = Integer.parseInt(v.getTag().toString());
            events.hukumSelect(roomId, userCards.get(key));
            userCards.remove(key);
            adjustCards(3);
            hukumselectionLayout.setVisibility(View.GONE);

            if (turnProgressTimer != null) {
                turnProgressTimer.cancel();
                turnProgressTimer = null;
            }
            clearAllTurnAnims();
            try {
                PreferenceManager.playSound.playSoundButtonClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Releases the timers and the static handler also when the screen is destroyed without
     * finishActivity, for example by the system; the server's events are then queued for the next
     * table screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println(">>>>> destroy activity........");
        handler = null;
        for (Timer timer : new Timer[]{gameStartTimer, turnProgressTimer, dealCardTimer, maintenanceTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Closes the table. It clears the static handler and the queued messages so nothing is
     * delivered to a closed screen, cancels all four timers, stops the last-seconds sound,
     * requests a full-screen ad and finishes.
     */
    private void finishActivity() {
        System.out.println(">>>>> finish activity........");
        handler = null;
        myData.pendingMessages.clear();

        if (gameStartTimer != null) {
            gameStartTimer.cancel();
            gameStartTimer = null;
        }
        if (turnProgressTimer != null) {
            turnProgressTimer.cancel();
            turnProgressTimer = null;
        }
        if (dealCardTimer != null) {
            dealCardTimer.cancel();
            dealCardTimer = null;
        }
        if (maintenanceTimer != null) {
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }

        try {
            PreferenceManager.playSound.stopLastSeconds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadAds.showFullAd(1);
        finish();
    }

    /**
     * Resets the per-round display: bids and final bids go to 0, final bids and face-down markers
     * are hidden, pot and capture counters go to 0, and the hukam icon is hidden. It also sets
     * deal_card back to 1, so the next deal starts with the first pass.
     */
    private void clearPreviousGameData() {

        for (int i = 0; i < MAX_PLAYERS; i++) {
            txtBid[i].setText("0");
            finalBid[i].setText("0");
            finalBidLayout[i].setVisibility(View.GONE);
            Hide_Hukam[i].setVisibility(View.GONE);
        }
        deal_card = 1;
        txtBootValue.setText("0");
        even.setText("0");
        odd.setText("0");
        hukam_color.setText("");
        hukam_Icon.setVisibility(View.GONE);
    }

    /**
     * Back asks for confirmation instead of leaving. "Leave" sends roomLeave and shows a loader,
     * but the screen closes only through finishActivity, which the 1014 branch calls.
     */
    @Override
    public void onBackPressed() {

        commonPopup.showPopup("Alert", "Are you sure, you want to leave this table?", "Leave", "Stay");
        commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
            @Override
            public void onPositiveButtonClicked(Dialog dialog) {
                try {
                    dialog.dismiss();
                    loader.showLoader("Leaving table...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                events.roomLeave(roomId);
                clearPreviousGameData();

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

    /**
     * The back image opens the exit panel and the cancel image hides it. The leave entry hides the
     * panel and asks the same confirmation as Back, and the friends frame opens the friends
     * screen.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            setExitLayoutVisibility(View.VISIBLE);
        } else if (v == imgCancelLobby) {
            setExitLayoutVisibility(View.GONE);
        } else if (v == exitToLobbyLayout || v == txtExitToLobby) {
            setExitLayoutVisibility(View.GONE);
            commonPopup.showPopup("Alert", "Are you sure, you want to leave this table?", "Leave", "Stay");
            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                @Override
                public void onPositiveButtonClicked(Dialog dialog) {
                    try {
                        dialog.dismiss();
                        loader.showLoader("Leaving table...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    events.roomLeave(roomId);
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
        }else if (v == buddiesFrame) {
            startActivity(new Intent(this, FriendsActivity.class));
        }
    }

    /**
     * Counts down to maintenance once per second, shown as mm:ss: 125000 ms gives 125 seconds,
     * shown as "02:05". At zero the label is hidden on each tick, and the timer keeps running
     * until finishActivity cancels it. A new call replaces any earlier timer.
     */
    private void startMaintenanceTimer(long milliSeconds) {
        if (maintenanceTimer != null) {
            maintenanceTimer.cancel();
            maintenanceTimer = null;
        }
        maintenanceTimer = new Timer();
        maintenanceTime = (int) (milliSeconds / 1000);
        txtMaintenanceMode.setVisibility(View.VISIBLE);
        maintenanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (maintenanceTime <= 0) {
                            txtMaintenanceMode.setVisibility(View.GONE);
                        } else {
                            int minutes = maintenanceTime / 60;
                            int seconds = maintenanceTime % 60;
                            txtMaintenanceMode.setText("Server will go in maintenance mode in " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            maintenanceTime--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Registers the handler and this activity with Connection on every resume, then refreshes the
     * chips label and hides the face-down hukam markers. It also cancels all notifications,
     * including the turn notification posted by nextTurn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connection.setHandler(handler);
        connection.setActivity(this, loader);


        txtUserChipsMain.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));
        for (int i = 0; i < MAX_PLAYERS; i++) {
            Hide_Hukam[i].setVisibility(View.GONE);
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
