/*
 * Lets the player pick a boot value for a private table with a seek bar, then sends a
 * private-table join request. Seek progress from 0 to 100 is mapped in steps of five onto a fixed
 * ascending list of twenty boot values, which is stored in bootValue and shown in txtSeekChips.
 * Pressing the create button shows a loader and sends joinPrivateTable with the current bootValue.
 * The reply arrives on the handler that onResume registers with the shared Connection. JOIN_TABLE
 * success opens the game and closes this screen, and a lack of chips offers to open ChipsStore
 * through a CHIPS_STORE_LIST request.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateTable extends AppCompatActivity implements View.OnClickListener {

    private LayoutAdjustment layoutAdjustment;
    private AppData myData;
    private Connection connection;
    private Events events;
    private Handler handler;
    private Loader loader;
    private CommonPopup commonPopup;
    private TextView txtTitle, txtBootValue, txtSeekChips, txtUserChips;
    private RelativeLayout youHaveLayoutMain;
    private ImageView imgCancel, imgChips, imgSeekChips, imgLine;
    private LinearLayout seekInfoLinear, seekChipsLinear;
    private Button btnCreateTable;
    private SeekBar seekPrivateTable;

    /**
     * Current selection sent by the create button; it starts at 500, the first entry of
     * tableValues, and only calculateBootFromProgress changes it.
     */
    private long bootValue = 500;
    /**
     * Twenty ascending entries; the index is progress / 5 - 1, so progress 5 to 9 gives 500,
     * progress 37 gives index 6, which is 30000, and progress 100 gives index 19, the last entry.
     */
    private final long[] tableValues = {500, 1000, 2500, 5000, 10000, 15000, 30000, 50000, 75000, 100000, 1500000, 3000000, 5000000, 7500000, 10000000, 15000000, 30000000, 50000000, 75000000, 100000000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_table);

        layoutAdjustment = LayoutAdjustment.getInstance();
        events = Events.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        // defineIds must come before setLayoutParams and setTextSizes, which use the views it
        // looks up; it also needs myData set above for the chips label.
        defineIds();
        initHandler();
        setLayoutParams();
        setTextSizes();
    }

    private void defineIds() {

        youHaveLayoutMain = findViewById(R.id.youHaveLayoutMain);
        seekInfoLinear = findViewById(R.id.seekInfoLinear);
        seekChipsLinear = findViewById(R.id.seekChipsLinear);
        txtTitle = findViewById(R.id.txtTitle);
        txtBootValue = findViewById(R.id.txtBootValue);
        txtSeekChips = findViewById(R.id.txtSeekChips);
        txtUserChips = findViewById(R.id.txtUserChips);
        imgChips = findViewById(R.id.icnChips);
        imgSeekChips = findViewById(R.id.icnSeekChips);
        imgLine = findViewById(R.id.line1);
        imgCancel = findViewById(R.id.imgCancel);
        seekPrivateTable = findViewById(R.id.seekPrivateTable);
        btnCreateTable = findViewById(R.id.btnCreateTable);

        txtTitle.setText(Html.fromHtml("<b><u>PRIVATE TABLE</u></b>"));
        // The chip label is set once here and is not refreshed on resume, so chips bought in
        // ChipsStore are not shown until the screen is recreated.
        txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));

        // These calls run before the listener is attached, so they trigger no boot calculation;
        // max 100 with the step of five yields indexes 0 to 19, matching the twenty entries.
        seekPrivateTable.setProgress(1);
        seekPrivateTable.setMax(100);
        // Sets the starting label to the first value, 500, in line with the initial bootValue.
        calculateBootFromProgress(5);

        seekPrivateTable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println(">>>> progress:::::" + progress);
                // Progress 0 to 4 would give index -1 in calculateBootFromProgress, so they are
                // taken as 5: progress 0 to 9 maps to the first entry.
                calculateBootFromProgress(Math.max(progress, 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        imgCancel.setOnClickListener(this);
        btnCreateTable.setOnClickListener(this);

    }

    private void setLayoutParams() {

        // Every size and margin here, apart from WRAP_CONTENT, MATCH_PARENT and zero, goes through
        // PreferenceManager.getWidth or getHeight.
        layoutAdjustment.setLayoutParams(youHaveLayoutMain, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(15), PreferenceManager.getWidth(15), 0, 0);
        layoutAdjustment.setLayoutParams(txtTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, PreferenceManager.getWidth(15), 0, 0);
        layoutAdjustment.setLayoutParams(seekInfoLinear, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(170), 0, PreferenceManager.getWidth(170), 0);
        layoutAdjustment.setLayoutParams(seekChipsLinear, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, PreferenceManager.getHeight(20), 0, PreferenceManager.getHeight(20));
        layoutAdjustment.setLayoutParams(txtSeekChips, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(15), 0, 0, 0);
        layoutAdjustment.setLayoutParams(txtUserChips, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(10), 0, 0, 0);
        layoutAdjustment.setLayoutParams(imgChips, PreferenceManager.getWidth(35), PreferenceManager.getWidth(35));
        layoutAdjustment.setLayoutParams(imgSeekChips, PreferenceManager.getWidth(55), PreferenceManager.getWidth(55));
        layoutAdjustment.setLayoutParams(btnCreateTable, PreferenceManager.getWidth(300), LayoutParams.WRAP_CONTENT, 0, PreferenceManager.getHeight(60), 0, 0);
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80), 0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);

    }

    private void setTextSizes() {
        // COMPLEX_UNIT_PX makes the getTextSize value apply as raw pixels, with no extra density
        // scaling.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(26));
        txtSeekChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(38));
        txtBootValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(34));
        btnCreateTable.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(30));

        // Each text view and the button get the shared game typeface explicitly.
        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtUserChips.setTypeface(PreferenceManager.game_fonts);
        txtSeekChips.setTypeface(PreferenceManager.game_fonts);
        txtBootValue.setTypeface(PreferenceManager.game_fonts);
        btnCreateTable.setTypeface(PreferenceManager.game_fonts);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only JOIN_TABLE and CHIPS_STORE_LIST are handled; the loader is closed first in
                // both branches, whatever the status code.
                if (msg.what == myData.response.JOIN_TABLE) {
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int sc = jsonObject.getInt("sc");
                        if (sc == myData.SUCCESS_STATUS_CODE){
                            Intent intent = new Intent(PrivateTable.this, Activity_GameScreen.class);
                            // The raw response is forwarded whole, and finishing keeps Back from
                            // the game screen from landing on this picker.
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            finish();
                        }
                        else if (sc == myData.NOT_ENOUGH_CHIPS){
                            commonPopup.showPopup("Alert", jsonObject.getString("Message"), "Buy Chips", "Cancel");
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog) {

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The loader shown here stays until the CHIPS_STORE_LIST
                                        // branch closes it.
                                        loader.showLoader("Getting chips data...");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    events.getChipsStore();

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
                }else if (msg.what == myData.response.CHIPS_STORE_LIST){
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int sc = jsonObject.getInt("sc");
                        if (sc == myData.SUCCESS_STATUS_CODE){
                            Intent intent = new Intent(PrivateTable.this, ChipsStore.class);
                            intent.putExtra("data", msg.obj.toString());
                            // This screen stays open underneath ChipsStore, so the player returns
                            // here and onResume re-registers the handler.
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // a plain Handler leaves empty.
                return false;
            }
        });
    }

    // Every 5 steps of seek progress select the next boot value.
    private void calculateBootFromProgress(int progress) {
        // Callers must pass at least 5, because progress below 5 gives index -1; the upper check
        // keeps progress / 5 at most 20, index 19, which a seek bar maxed at 100 never exceeds.
        if (progress / 5 <= tableValues.length) {
            bootValue = tableValues[(progress / 5) - 1];
            txtSeekChips.setText("" + myData.getFormattedChips(bootValue));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, so responses come back here again after returning
        // from ChipsStore.
        connection.setActivity(PrivateTable.this, loader);
        connection.setHandler(handler);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two fields that were given this listener in
        // defineIds.
        if (view == imgCancel) {
            finish();
        }
        else if (view == btnCreateTable){
            try {
                // The loader remains until a JOIN_TABLE response closes it in the handler.
                loader.showLoader("Creating private table...");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends the boot value last chosen on the seek bar, or 500 if the bar was never moved.
            events.joinPrivateTable(bootValue, 1);
        }

    }
}
