/*
 * Shows the top three of a weekly contest and the signed-in user's own chips, with tabs to switch
 * between this week and last week. onCreate binds and sizes the views, then fills them from a JSON
 * string passed in the intent extra "data". Replies for later weeks come through the Handler built
 * in initHandler, which passes successful ones to the same setData. The filter field holds the
 * selected week: onClick changes it before a request goes out, and the handler flips it back when
 * a reply fails. The handler is handed to the connection only in onResume.
 */
package com.belbenex.multiplayer.game.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyWinner extends AppCompatActivity implements View.OnClickListener {


    /**
     * Built in initHandler on the main thread in onCreate, so it takes that thread's looper and
     * its callback runs on the UI thread; it is registered with the connection in onResume.
     */
    private Handler handler;
    private AppData myData;
    private ImageView imgCancel;
    private TextView txtTitle, txtThisWeek, txtLastWeek;
    private LinearLayout filterLinear, winnersLinear, userLinear, prizeInfoLinear, userChipsLayout;
    private CircleImageView imgUserProfile;
    private TextView txtUserName;
    private ImageView imgUserChips;
    private TextView txtUserWonChips;
    private View headerLine1, headerLine2;

    /**
     * Every per-winner array has three slots, index 0 to 2, matching the numeric suffix on the
     * layout ids; setData writes entry i of the reply into slot i.
     */
    private LinearLayout winnerLayouts[] = new LinearLayout[3];
    RelativeLayout main;
    private TextView[] txtWinnerNames = new TextView[3];
    private RelativeLayout[] wonUserLayouts = new RelativeLayout[3];
    private ImageView[] imgWinnerPics = new ImageView[3];
    private LinearLayout[] winnersChipsLayout = new LinearLayout[3];
    private ImageView[] imgWinnerChips = new ImageView[3];
    private TextView[] txtWinnerChips = new TextView[3];
    private LinearLayout[] winnerPrizeLayout = new LinearLayout[3];
    private FrameLayout[] trophyFrame = new FrameLayout[3];
    private TextView[] txtPrizeNumber = new TextView[3];
    private LinearLayout[] winnerChipsPrizeLayouts = new LinearLayout[3];
    private ImageView[] imgWinnerChipsPrize = new ImageView[3];
    private TextView[] txtWinnerChipsPrize = new TextView[3];

    /**
     * Week codes kept in filter and sent as-is to getWeeklyWinnerContest; the failure branch
     * toggles between just these two values.
     */
    public static final int LAST_WEEK = 1, THIS_WEEK = 2;

    /**
     * Starts at THIS_WEEK, so the intent data is taken as this week's, and a tap on This week does
     * nothing until the other tab has been chosen.
     */
    private int filter = THIS_WEEK;
    private LayoutAdjustment layoutAdjustment;
    private Connection connection;
    private Loader loader;
    private Events events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_winner);
        layoutAdjustment = LayoutAdjustment.getInstance();
        connection = Connection.getInstance();
        myData = AppData.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        // defineIds must run first, since both sizing calls and setData dereference the view
        // fields it fills.
        defineIds();
        initHandler();
        setLayoutParams();
        setTextSizes();
        try {
            // The first page of winners arrives with the intent rather than from a request; a
            // missing key throws JSONException, which is only logged, and setData stops there,
            // leaving later views as laid out.
            setData(new JSONObject(getIntent().getExtras().getString("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void defineIds() {

        imgCancel = findViewById(R.id.imgCancel);
        main = findViewById(R.id.main);
        txtTitle = findViewById(R.id.txtTitle);
        txtThisWeek = findViewById(R.id.txtThisWeek);
        txtLastWeek = findViewById(R.id.txtLastWeek);
        filterLinear = findViewById(R.id.filterLinear);
        winnersLinear = findViewById(R.id.winnersLayout);
        userLinear = findViewById(R.id.userLinear);
        prizeInfoLinear = findViewById(R.id.prizeInfoLinear);
        userChipsLayout = findViewById(R.id.userChipsLayout);
        imgUserProfile = findViewById(R.id.imgUserProfile);
        txtUserName = findViewById(R.id.txtUserName);
        imgUserChips = findViewById(R.id.imgUserChips);
        txtUserWonChips = findViewById(R.id.txtUserWonChips);
        headerLine1 = findViewById(R.id.headerLine1);
        headerLine2 = findViewById(R.id.headerLine2);

        // the three winner slots use ids suffixed with their index
        for(int i = 0; i < 3; i++){

            // Ids are resolved by name at runtime, e.g. for i = 1 the name "winnerLinear1";
            // renaming a layout id breaks this without any compile error.
            int winnerLinearId = getResources().getIdentifier("winnerLinear"+i, "id", getPackageName());
            int txtWinnerNameId = getResources().getIdentifier("txtWinnerName"+i, "id", getPackageName());
            int wonUserLayoutId = getResources().getIdentifier("wonUserLayout"+i, "id", getPackageName());
            int imgWinnerPicId = getResources().getIdentifier("imgWinnerPic"+i, "id", getPackageName());
            int winnerChipsLayoutId = getResources().getIdentifier("winnerChipsLayout"+i, "id", getPackageName());
            int imgWinnerChipsId = getResources().getIdentifier("imgWinnerChips"+i, "id", getPackageName());
            int txtWinnerChipsId = getResources().getIdentifier("txtWinnerChips"+i, "id", getPackageName());
            int winnerPrizeLayoutId = getResources().getIdentifier("winnerPrizeLayout"+i, "id", getPackageName());
            int trophyFrameId = getResources().getIdentifier("trophyFrame"+i, "id", getPackageName());
            int txtPrizeNumberId = getResources().getIdentifier("txtPrizeNumber"+i, "id", getPackageName());
            int winnerChipsPrizeLayoutId = getResources().getIdentifier("winnerChipsPrizeLayout"+i, "id", getPackageName());
            int imgWinnerChipsPrizeId = getResources().getIdentifier("imgWinnerChipsPrize"+i, "id", getPackageName());
            int txtWinnerChipsPrizeId = getResources().getIdentifier("txtWinnerChipsPrize"+i, "id", getPackageName());

            winnerLayouts[i] = findViewById(winnerLinearId);
            txtWinnerNames[i] = findViewById(txtWinnerNameId);
            wonUserLayouts[i] = findViewById(wonUserLayoutId);
            imgWinnerPics[i] = findViewById(imgWinnerPicId);
            winnersChipsLayout[i] = findViewById(winnerChipsLayoutId);
            imgWinnerChips[i] = findViewById(imgWinnerChipsId);
            txtWinnerChips[i] = findViewById(txtWinnerChipsId);
            winnerPrizeLayout[i] = findViewById(winnerPrizeLayoutId);
            trophyFrame[i] = findViewById(trophyFrameId);
            txtPrizeNumber[i] = findViewById(txtPrizeNumberId);
            winnerChipsPrizeLayouts[i] = findViewById(winnerChipsPrizeLayoutId);
            imgWinnerChipsPrize[i] = findViewById(imgWinnerChipsPrizeId);
            txtWinnerChipsPrize[i] = findViewById(txtWinnerChipsPrizeId);

            // Each slot is sized as soon as its views are bound, so all three get identical
            // dimensions.
            setLayoutParams(i);
            PreferenceManager.overrideFonts(getApplicationContext(), main);
        }

        txtTitle.setText(Html.fromHtml("<b><u>WEEKLY WINNER</u></b>"));

        txtThisWeek.setOnClickListener(this);
        txtLastWeek.setOnClickListener(this);
        imgCancel.setOnClickListener(this);

    }

    /**
     * Sizes one winner slot with values scaled by PreferenceManager; text sizes are set in raw
     * pixels (COMPLEX_UNIT_PX), so Android adds no density scaling on top of that.
     */
    private void setLayoutParams(int i) {

        layoutAdjustment.setLayoutParams(winnerLayouts[i],
                LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getHeight(290),
                PreferenceManager.getWidth(10),
                0,
                PreferenceManager.getWidth(10),
                0
        );

        layoutAdjustment.setLayoutParams(wonUserLayouts[i],
                RelativeLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getHeight(240),
                0,
                PreferenceManager.getWidth(10),
                0,
                0
        );

        layoutAdjustment.setLayoutParams(imgWinnerPics[i],
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getWidth(27),
                PreferenceManager.getHeight(22),
                PreferenceManager.getWidth(27),
                PreferenceManager.getHeight(13)
        );

        layoutAdjustment.setLayoutParams(winnersChipsLayout[i],
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                0,
                0,
                PreferenceManager.getHeight(25)
        );

        // Passing the width value for both dimensions keeps the chip icon square; the trophy frame
        // and the prize icon below do the same.
        layoutAdjustment.setLayoutParams(imgWinnerChips[i],
                PreferenceManager.getWidth(35),
                PreferenceManager.getWidth(35),
                0,
                0,
                PreferenceManager.getHeight(8),
                0
        );

        layoutAdjustment.setLayoutParams(trophyFrame[i],
                PreferenceManager.getWidth(55),
                PreferenceManager.getWidth(55),
                0,
                0,
                0,
                0
        );

        layoutAdjustment.setLayoutParams(txtPrizeNumber[i],
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                0,
                0,
                PreferenceManager.getHeight(10)
        );

        layoutAdjustment.setLayoutParams(imgWinnerChipsPrize[i],
                PreferenceManager.getWidth(30),
                PreferenceManager.getWidth(30),
                0,
                0,
                PreferenceManager.getHeight(5),
                0
        );

        txtWinnerNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
        txtWinnerChips[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(26));
        txtWinnerChipsPrize[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));
        txtPrizeNumber[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(22));

    }

    /**
     * Sizes the views outside the three winner slots; called once from onCreate after defineIds.
     */
    private void setLayoutParams() {

        layoutAdjustment.setLayoutParams(filterLinear,
                PreferenceManager.getWidth(800),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                0,
                0,
                0
        );

        layoutAdjustment.setLayoutParams(winnersLinear,
                PreferenceManager.getWidth(700),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                PreferenceManager.getHeight(10),
                0,
                0
        );

        layoutAdjustment.setLayoutParams(userLinear,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                PreferenceManager.getWidth(40),
                PreferenceManager.getHeight(20),
                PreferenceManager.getHeight(40),
                0
        );

        layoutAdjustment.setLayoutParams(prizeInfoLinear,
                PreferenceManager.getWidth(700),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                PreferenceManager.getHeight(20),
                0,
                0
        );

        layoutAdjustment.setLayoutParams(txtTitle,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                PreferenceManager.getHeight(15),
                0,
                0
        );

        layoutAdjustment.setLayoutParams(imgUserProfile,
                PreferenceManager.getWidth(90),
                PreferenceManager.getWidth(90),
                0,
                0,
                PreferenceManager.getWidth(10),
                0
        );

        layoutAdjustment.setLayoutParams(imgUserChips,
                PreferenceManager.getWidth(35),
                PreferenceManager.getWidth(35),
                0,
                0,
                PreferenceManager.getHeight(5),
                0
        );

        // Both header lines are two width units thick and inset 170 on each side; only the first
        // one has a top gap.
        layoutAdjustment.setLayoutParams(headerLine1,
                LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getWidth(2),
                PreferenceManager.getWidth(170),
                PreferenceManager.getHeight(15),
                PreferenceManager.getWidth(170),
                0
        );

        layoutAdjustment.setLayoutParams(headerLine2,
                LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getWidth(2),
                PreferenceManager.getWidth(170),
                0,
                PreferenceManager.getWidth(170),
                0
        );

        layoutAdjustment.setLayoutParams(imgCancel,
                PreferenceManager.getWidth(70),
                PreferenceManager.getWidth(70),
                0,
                PreferenceManager.getHeight(15),
                PreferenceManager.getHeight(15),
                0
        );

    }

    /**
     * Text sizes for the views outside the slots, in pixels like those in setLayoutParams(int).
     */
    private void setTextSizes() {

        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtThisWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
        txtLastWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
        txtUserWonChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(24));

    }

    private void initHandler() {

        // The callback returns false, so the Handler's own handleMessage also runs afterwards; the
        // default one does nothing.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // 1024: server response delivered by the connection
                if (msg.what == myData.response.WEEKLY_WINNER_CONTEST) {
                    try {
                        // The loader is closed before parsing, so it disappears even when the
                        // reply fails or cannot be parsed.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // msg.obj is parsed from its string form; a body that is not a JSON object
                        // is only logged, and filter and tabs stay on the requested week.
                        JSONObject data = new JSONObject(msg.obj.toString());

                        // Only sc == 1 is treated as success. Any other value keeps the previous
                        // week's figures on screen, and the filter and tabs go back to that week,
                        // so the new one can be tapped again.
                        if (data.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            setData(data);
                        } else {
                            Toast.makeText(WeeklyWinner.this, "Problem occurred, Try again", Toast.LENGTH_LONG).show();
                            // The toggle works only because filter has two values: after a Last
                            // week tap filter is LAST_WEEK; a reply with sc 0 sets it to THIS_WEEK
                            // and This week is highlighted again.
                            filter = filter == THIS_WEEK ? LAST_WEEK : THIS_WEEK;
                            txtThisWeek.setBackgroundResource(filter == THIS_WEEK ? R.drawable.score_header : 0);
                            txtLastWeek.setBackgroundResource(filter == LAST_WEEK ? R.drawable.score_header : 0);
                            txtThisWeek.setTextColor(getResources().getColor(filter == THIS_WEEK ? R.color.white : R.color.yellow));
                            txtLastWeek.setTextColor(getResources().getColor(filter == LAST_WEEK ? R.color.white : R.color.yellow));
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
     * Expects a reply shaped like {"data": [winners], "prize": [amounts], plus cwchips or lwchips
     * for the user}. Entry i of data and entry i of prize go to slot i, so data must hold at most
     * three entries and prize at least as many as data.
     */
    private void setData(JSONObject jsonObject) throws JSONException {

        JSONArray data = jsonObject.getJSONArray("data");
        JSONArray prizes = jsonObject.getJSONArray("prize");

        for(int i = 0; i < data.length(); i++ ){

            txtWinnerNames[i].setText(data.getJSONObject(i).getString("un"));
            // Chips come from cwchips when that key is present, otherwise from lwchips; an entry
            // with neither throws JSONException and stops setData there. For example,
            // {"un":"A","lwchips":500,"pp":"p.png"} shows 500 after formatting.
            if(data.getJSONObject(i).has("cwchips")){
                txtWinnerChips[i].setText(myData.getFormattedChips(data.getJSONObject(i).getLong("cwchips"))+"");
            }else {
                txtWinnerChips[i].setText(myData.getFormattedChips(data.getJSONObject(i).getLong("lwchips"))+"");
            }

            String pp = data.getJSONObject(i).getString("pp");
            // A pp containing "http" is loaded as a full URL; any other value is treated as a path
            // under BASE_URL, e.g. "img/7.png" loads BASE_URL + "img/7.png". user_default shows
            // until the image arrives.
            if(pp.contains("http")){
                Glide.with(this).load(pp)
                        .apply(new RequestOptions().placeholder(R.drawable.user_default))
                        .into(imgWinnerPics[i]);

            }else {
                Glide.with(this).load(myData.BASE_URL + pp).apply(new RequestOptions().placeholder(R.drawable.user_default)).into(imgWinnerPics[i]);

            }

            // The prize amount is read by position from the separate prize array, not from the
            // winner object.
            txtWinnerChipsPrize[i].setText(myData.getFormattedChips(prizes.getLong(i)) + "");

        }
        // Slots this reply leaves without a winner are emptied, as they are before any data.
        for (int i = data.length(); i < txtWinnerNames.length; i++) {
            txtWinnerNames[i].setText("");
            txtWinnerChips[i].setText("");
            Glide.with(this).load(R.drawable.user_default).into(imgWinnerPics[i]);
            txtWinnerChipsPrize[i].setText("");
        }

        txtUserName.setText(PreferenceManager.getUserName());

        // The user's own picture follows the same http rule as the winners' pictures but has no
        // placeholder.
        if(PreferenceManager.getProfilePic().contains("http")){
            Glide.with(this).load(PreferenceManager.getProfilePic()).into(imgUserProfile);
        }else {
            Glide.with(this).load(myData.BASE_URL + PreferenceManager.getProfilePic()).into(imgUserProfile);
        }

        // The user's chips are read from the top level of the reply, with the same
        // cwchips-then-lwchips choice used for each winner.
        if(jsonObject.has("cwchips")){
            txtUserWonChips.setText(myData.getFormattedChips(jsonObject.getLong("cwchips"))+"");
        }else {
            txtUserWonChips.setText(myData.getFormattedChips(jsonObject.getLong("lwchips"))+"");
        }

    }

    /**
     * A week tab sends a request only when it is not already selected; the highlight and filter
     * change right away, before the reply, and the handler restores them if that reply fails.
     */
    @Override
    public void onClick(View v) {

        if(v == txtThisWeek){

            if(filter != THIS_WEEK){

                filter = THIS_WEEK;
                txtThisWeek.setBackgroundResource(R.drawable.score_header);
                txtLastWeek.setBackgroundResource(0);

                txtThisWeek.setTextColor(getResources().getColor(R.color.white));
                txtLastWeek.setTextColor(getResources().getColor(R.color.yellow));

                try {
                    loader.showLoader("Getting this week data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sends the new filter code; the answer comes back as a message to the handler
                // registered in onResume, not as a return value.
                events.getWeeklyWinnerContest(filter);

            }

        }else if(v == txtLastWeek){

            if(filter != LAST_WEEK){

                filter = LAST_WEEK;

                txtLastWeek.setBackgroundResource(R.drawable.score_header);
                txtThisWeek.setBackgroundResource(0);

                txtThisWeek.setTextColor(getResources().getColor(R.color.yellow));
                txtLastWeek.setTextColor(getResources().getColor(R.color.white));

                try {
                    loader.showLoader("Getting last week data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                events.getWeeklyWinnerContest(filter);
            }

        }else if(v == imgCancel){
            finish();
        }


        try {
            // The click sound plays for every click, including ignored taps on the selected tab
            // and the close button; a failure to play it is only logged.
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hands this activity, its loader and its handler to the shared connection each time the
        // screen comes to the foreground; week replies reach this screen only through that
        // handler.
        connection.setActivity(this, loader);
        connection.setHandler(handler);

    }

}
