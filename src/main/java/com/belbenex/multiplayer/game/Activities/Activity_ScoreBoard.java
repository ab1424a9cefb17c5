/*
 * Shows the end-of-game scoreboard: it fills four seat panels from the shared allSeatData map and
 * from a JSON result passed in the "data" extra, then marks the winning team. Seats 0 and 2 form
 * the even team and seats 1 and 3 the odd team, so the rotating ray images are run on one pair and
 * hidden on the other. Chip counts from the result are written back into allSeatData, and for the
 * local player into preferences. The screen closes when the continue button is tapped or when a
 * one-second countdown driven by "time" reaches zero.
 */
package com.belbenex.multiplayer.game.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.belbenex.multiplayer.game.Models.SeatData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ScoreBoard extends AppCompatActivity {

    RelativeLayout main_root;
    TextView txtGameStartTimer;
    private Timer gameStartTimer;
    private int gameStartTime = 0;
    Button img_continue;
    Animation rotation ;

    TextView txtWinner, txtWinner2;

    /**
     * Must be filled before this activity starts; onCreate reads entries "s0".."s3" for picture,
     * name and user id, and writes each seat's new chip count back into them.
     */
    public static HashMap<String, SeatData> allSeatData;

    private final int MAX_PLAYERS = 4;

    /**
     * Seat 0–3 of the player holding the highest bid, read from preferences; it picks the one
     * userBids view that shows userMaxBid.
     */
    Integer maxBidSeatIndex;
    Integer userMaxBid; // highest user bid


    /**
     * Each view array is indexed by seat number 0..MAX_PLAYERS-1 and is filled in onCreate by
     * resource name, so seat j matches key "s" + j in allSeatData.
     */
    private TextView[] userName = new TextView[MAX_PLAYERS];
    private TextView[] userChips = new TextView[MAX_PLAYERS];
    private TextView[] userHandScore = new TextView[MAX_PLAYERS];
    private TextView[] userBids = new TextView[MAX_PLAYERS];
    private ImageView[] turnRings = new ImageView[MAX_PLAYERS];
    private CircleImageView[] imgUserProfile = new CircleImageView[MAX_PLAYERS];
    private int[] originalSeatIndexes = new int[MAX_PLAYERS];
    private ImageView[] rayAnimation = new ImageView[MAX_PLAYERS];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreboard);

        main_root = findViewById(R.id.root_main);
        PreferenceManager.overrideFonts(getApplicationContext(), main_root);

         rotation = AnimationUtils.loadAnimation(this, R.anim.rotetion);

        maxBidSeatIndex = PreferenceManager.getmaxBid_userindex();
        userMaxBid = PreferenceManager.getUserMaxBid();

        txtGameStartTimer = findViewById(R.id.txtGameStartTimer);
        txtWinner = findViewById(R.id.txtWinner);
        txtWinner2 = findViewById(R.id.txtWinner2);
        img_continue = findViewById(R.id.img_continue);
        // Finishing with a slide-out-right transition returns to the previous screen; the
        // countdown timer is then cancelled in onDestroy.
        img_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
                // The click sound is wrapped so that a sound failure cannot interrupt the click
                // after finish() has been called.
                try {
                    PreferenceManager.playSound.playSoundButtonClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        for (int j = 0; j < MAX_PLAYERS; j++) {
            String key = "s" + j;

            // View ids are resolved by name, so the layout needs ids such as
            // txtUserName0..txtUserName3; a missing id gives 0 and findViewById then returns null.
            int userNameResource = getResources().getIdentifier("txtUserName" + j, "id", this.getPackageName());
            int userChipsResource = getResources().getIdentifier("userChips" + j, "id", this.getPackageName());
            int userProfileResource = getResources().getIdentifier("imgProfilePic" + j, "id", this.getPackageName());
            int userHandScoreResource = getResources().getIdentifier("userHandScore" + j, "id", this.getPackageName());
            int userBidsResource = getResources().getIdentifier("usreBids" + j, "id", this.getPackageName());
            int rayAnimationResource = getResources().getIdentifier("ray" + j, "id", this.getPackageName());


            userName[j] = findViewById(userNameResource);
            userChips[j] = findViewById(userChipsResource);
            imgUserProfile[j] = findViewById(userProfileResource);

            userHandScore[j] = findViewById(userHandScoreResource);
            userBids[j] = findViewById(userBidsResource);
            rayAnimation[j] = findViewById(rayAnimationResource);


            // Any exception, for example a missing "s" + j entry, is caught per seat, so that seat
            // stays without picture or name and the loop goes on to the next seat.
            try {
                Glide.with(Activity_ScoreBoard.this).load(allSeatData.get(key).getProfilePic()).into(imgUserProfile[j]);
                userName[j].setText(allSeatData.get(key).getUserName());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {

            // Every get* call throws JSONException on a missing key, which jumps to the catch at
            // the end and skips all the remaining steps (winner, timer, bids, chips).
            JSONObject obj = new JSONObject(getIntent().getExtras().getString("data"));
            JSONArray userScore = obj.getJSONObject("data").getJSONArray("userScore");
            JSONArray chips = obj.getJSONObject("data").getJSONArray("wc");
            JSONObject object = obj.getJSONObject("data");
            // "time" is required in the response
            object.getLong("time");
            String winner = object.getString("winner");
            int evenscore = object.getJSONObject("score").getInt("even");
            int oddScore = object.getJSONObject("score").getInt("odd");
            // Any winner value other than "odd" (case ignored) is treated as an even-team win;
            // txtWinner labels the even side and txtWinner2 the odd side.
            if (winner.equalsIgnoreCase("odd")) {

                txtWinner2.setText("Winner Team");
                txtWinner.setText("Defeated Team");
                rotation.setDuration(8000);
                // Seats 1 and 3 are the odd team, so only their rays rotate over 8 seconds, while
                // the even seats' rays are removed with GONE.
                rayAnimation[1].startAnimation(rotation);
                rayAnimation[3].startAnimation(rotation);
                rayAnimation[0].setVisibility(View.GONE);
                rayAnimation[2].setVisibility(View.GONE);

            } else {
                txtWinner.setText("Winner Team");
                txtWinner2.setText("Defeated Team");
                rotation.setDuration(8000);
                rayAnimation[0].startAnimation(rotation);
                rayAnimation[2].startAnimation(rotation);
                rayAnimation[1].setVisibility(View.GONE);
                rayAnimation[3].setVisibility(View.GONE);

            }

            System.out.println("EvenScore ==> "+ evenscore + " OddScore ==> " + oddScore + " Winner ==>" + winner);


            if (obj.getJSONObject("data").has("time")) {
                // The server value is in milliseconds; startGameTimer turns it into whole seconds.
                startGameTimer(obj.getJSONObject("data").getInt("time"));

            }

            // Only the highest bidder's seat shows userMaxBid and the others show "0"; with a seat
            // index outside 0–3, no bid text is set.
            if (maxBidSeatIndex == 0) {
                userBids[0].setText("" + userMaxBid);
                userBids[1].setText("0");
                userBids[2].setText("0");
                userBids[3].setText("0");
            } else if (maxBidSeatIndex == 1) {
                userBids[0].setText("0");
                userBids[1].setText("" + userMaxBid);
                userBids[2].setText("0");
                userBids[3].setText("0");
            } else if (maxBidSeatIndex == 2) {
                userBids[0].setText("0");
                userBids[1].setText("0");
                userBids[2].setText("" + userMaxBid);
                userBids[3].setText("0");
            } else if (maxBidSeatIndex == 3) {
                userBids[0].setText("0");
                userBids[1].setText("0");
                userBids[2].setText("0");
                userBids[3].setText("" + userMaxBid);
            }

            // The loop length comes from "wc", and userScore is read at the same index, so a
            // shorter userScore array throws JSONException and leaves later seats without updates.
            for (int j = 0; j < chips.length(); j++) {
                int chipsValue = chips.getInt(j);
                int userScoreNow = userScore.getInt(j);
                userChips[j].setText("" + chipsValue);
                userHandScore[j].setText("" + userScoreNow);
                String key = "s" + j;
                // A seat missing from the seat map, or no map after the app was restarted, keeps
                // only the texts above, as in the first loop.
                if (allSeatData == null || allSeatData.get(key) == null) {
                    continue;
                }
                allSeatData.get(key).setUserChips(chipsValue);
                // Only the seat whose user id matches the stored id (case ignored) updates the
                // saved chip balance, so preferences follow the local player.
                if (allSeatData.get(key).getUserId().equalsIgnoreCase(PreferenceManager.getUserID())) {
                    PreferenceManager.setUserChips(chipsValue);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * start the countdown until the new game starts
     * @param timeLeft: It shows for how long until the new game starts
     * @throws JSONException
     */
    private void startGameTimer(int timeLeft) throws JSONException {

        // Cancelling any earlier timer keeps two countdowns from decrementing gameStartTime at
        // once.
        if (gameStartTimer != null) {
            gameStartTimer.cancel();
            gameStartTimer = null;
        }
        // timeLeft in milliseconds
        gameStartTime = timeLeft / 1000;

        gameStartTimer = new Timer();
        // The first tick comes after one second and then every second; with 3 seconds the text
        // shows 3, 2, 1 at seconds 1–3 and the screen closes at second 4.
        gameStartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so view changes and finish() are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gameStartTime <= 0) {
                            try {
                                if (gameStartTimer != null) {
                                    gameStartTimer.cancel();
                                    gameStartTimer = null;
                                }

                                // hide the timer
                                txtGameStartTimer.setText("");

                                finish();
                                overridePendingTransition(0, android.R.anim.slide_out_right);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            txtGameStartTimer.setVisibility(View.VISIBLE);
                            txtGameStartTimer.setText("New game will start in " + gameStartTime + " second(s)");
                        }
                        // This decrement also runs after the closing tick, but the timer is
                        // already cancelled by then, so no further tick reads the value.
                        gameStartTime--;
                    }
                });
            }
        },
                1000L,
                1000L);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending tick from calling finish() or touching views after the
        // activity is destroyed.
        if (gameStartTimer != null) {
            gameStartTimer.cancel();
            gameStartTimer = null;
        }
    }

}
