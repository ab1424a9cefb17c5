/*
 * Shows a list of tables parsed from the JSON passed in the launching intent, and reacts to server
 * responses delivered to its handler. onCreate looks up views, builds the handler, sizes views and
 * text, then fills the RecyclerView from the "data" extra, finishing at once when that extra is
 * absent. onResume registers the handler and loader with the shared Connection, so responses are
 * routed here after this screen resumes. A successful JOIN_TABLE response opens the game screen
 * with the raw response and closes this list. A not-enough-chips response offers a popup that
 * requests the chips store, and the CHIPS_STORE_LIST reply opens ChipsStore on top of this screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Adapter.PlayOnTableAdapter;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.PlayOnTableData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayOnTable extends AppCompatActivity {

    private LayoutAdjustment layoutAdjustment;
    private AppData myData;
    private Connection connection;
    private Events events;
    private Handler handler;
    private Loader loader;
    private CommonPopup commonPopup;
    private TextView txtTitlePlayOnTable,txtTableName,txtPlayers,txtBootValue,txtUserChips;
    private RelativeLayout boxLayout;
    RelativeLayout main;
    private ImageView imgCancel;
    private RecyclerView tablesListRecycler;
    private LinearLayout listHeadersLinear;
    private PlayOnTableAdapter playOnTableAdapter;
    /**
     * Rows built by setData, one per entry of the extra's "data" array in array order; the adapter
     * is created only after every row has parsed.
     */
    private ArrayList<PlayOnTableData> playOnTableDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_on_table);

        layoutAdjustment = LayoutAdjustment.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        events = Events.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        // defineIds must run first because the later steps use the views it looks up, and it reads
        // myData, which must already be set above, for the chips label.
        defineIds();
        // The handler is only built here; it receives nothing until onResume hands it to the
        // Connection.
        initHandler();
        setLayoutParams();
        setTextSizes();
        // setData may call finish(); onCreate still returns normally and the activity then closes
        // without showing a list.
        setData();
    }

    private void defineIds() {
        txtTitlePlayOnTable = findViewById(R.id.txtPlayOnTableTitle);
        txtTableName = findViewById(R.id.txtTableName);
        txtPlayers = findViewById(R.id.txtPlayers);
        txtBootValue = findViewById(R.id.txtBootValue);
        boxLayout = findViewById(R.id.boxLayout);
        main = findViewById(R.id.main);
        txtUserChips = findViewById(R.id.txtUserChips);
        listHeadersLinear = findViewById(R.id.listHeadersLinear);
        imgCancel = findViewById(R.id.imgCancel);
        tablesListRecycler = findViewById(R.id.tablesRecycler);

        // Without a layout manager the RecyclerView lays out no rows, so this must be set before
        // the adapter is attached in setData.
        tablesListRecycler.setLayoutManager(new LinearLayoutManager(this));

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitlePlayOnTable.setText(Html.fromHtml("<b><u>PLAY ON TABLE</b></u>"));
        // The chip label is filled once from the stored chip count; onResume does not refresh it,
        // so a purchase made in ChipsStore shows only when this screen is recreated.
        txtUserChips.setText("" + myData.getFormattedChips(PreferenceManager.getUserChips()));

        PreferenceManager.overrideFonts(getApplicationContext(),main);

    }

    private void setLayoutParams() {
        // Every size and margin here, apart from WRAP_CONTENT, MATCH_PARENT and zero, goes through
        // PreferenceManager.getWidth or getHeight rather than fixed pixels.
        layoutAdjustment.setLayoutParams(txtTitlePlayOnTable, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, PreferenceManager.getHeight(20), 0, 0);
        layoutAdjustment.setLayoutParams(boxLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(80), PreferenceManager.getWidth(50), PreferenceManager.getWidth(80), PreferenceManager.getWidth(50));
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80), 0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);
        layoutAdjustment.setLayoutParams(txtUserChips, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(10), 0,0,0);
        layoutAdjustment.setLayoutParams(listHeadersLinear, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, PreferenceManager.getWidth(40),PreferenceManager.getHeight(15),PreferenceManager.getWidth(40), PreferenceManager.getHeight(10));
        layoutAdjustment.setLayoutParams(tablesListRecycler, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(50), 0,PreferenceManager.getWidth(50), PreferenceManager.getHeight(30));

    }

    private void setTextSizes() {
        // COMPLEX_UNIT_PX makes the value from getTextSize apply as raw pixels, with no further
        // density scaling by the TextView.
        txtTitlePlayOnTable.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtUserChips.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(26));
        txtTableName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(38));
        txtPlayers.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(38));
        txtBootValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(38));
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only JOIN_TABLE and CHIPS_STORE_LIST are acted on; any other msg.what falls
                // through to return false.
                if (msg.what == myData.response.JOIN_TABLE) {
                    try {
                        // The loader is closed first and inside its own try, so a failure there
                        // does not stop the response from being parsed.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A response without "sc" throws JSONException, which is caught below, so
                        // the screen stays as it is with the loader already closed.
                        int sc = jsonObject.getInt("sc");
                        if (sc == myData.SUCCESS_STATUS_CODE){
                            JSONObject jData = jsonObject.getJSONObject("data");
                            // fails the join response if it carries no deck count
                            jData.getInt("totalDeck");
                            Intent intent = new Intent(PlayOnTable.this, Activity_GameScreen.class);
                            // The whole raw response is forwarded under "data"; the game screen
                            // receives it unparsed.
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                            // Finishing here means Back from the game screen does not return to
                            // this table list.
                            finish();
                        }
                        else if (sc == myData.NOT_ENOUGH_CHIPS){
                            commonPopup.showPopup("Alert", jsonObject.getString("Message"), "Buy Chips", "Cancel");
                            // The listener is attached right after showPopup and decides what each
                            // of the two popup buttons does.
                            commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                @Override
                                public void onPositiveButtonClicked(Dialog dialog) {

                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The loader stays up until the CHIPS_STORE_LIST branch
                                        // below closes it.
                                        loader.showLoader("Getting chips data...");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The reply comes back through the Connection as a
                                    // CHIPS_STORE_LIST message to the registered handler.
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
                            Intent intent = new Intent(PlayOnTable.this, ChipsStore.class);
                            intent.putExtra("data", msg.obj.toString());
                            // This screen is not finished, so leaving ChipsStore returns here and
                            // onResume re-registers the handler.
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

    private void setData() {
        // Missing extras or a missing "data" key both close the screen, since there is nothing to
        // list.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("data")) {
                String tablesData = getIntent().getExtras().getString("data");
                playOnTableDataList = new ArrayList<>();
                try {
                    // Expected shape: {"data":[{"tblname":..., "_id":..., "tblbet_value":...,
                    // "totalplayer":...}, ...]}, with one list row per array element.
                    JSONArray jarray = new JSONObject(tablesData).getJSONArray("data");
                    for (int i = 0; i < jarray.length(); i++) {
                        PlayOnTableData playOnTableData = new PlayOnTableData();
                        // A missing or mistyped key in any element throws JSONException, which
                        // ends the loop before the adapter is set, so the list stays empty.
                        playOnTableData.setTableName(jarray.getJSONObject(i).getString("tblname"));
                        playOnTableData.setTableId(jarray.getJSONObject(i).getString("_id"));
                        playOnTableData.setTableBootValue(jarray.getJSONObject(i).getLong("tblbet_value"));
                        playOnTableData.setTotalPlayers(jarray.getJSONObject(i).getInt("totalplayer"));

                        playOnTableDataList.add(playOnTableData);
                    }
                    // The adapter gets the same loader that the JOIN_TABLE branch closes.
                    playOnTableAdapter = new PlayOnTableAdapter(PlayOnTable.this,playOnTableDataList,loader);
                    tablesListRecycler.setAdapter(playOnTableAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate lets this screen take responses back each time
        // it returns to the foreground, for example after ChipsStore.
        connection.setHandler(handler);
        connection.setActivity(PlayOnTable.this, loader);
    }
}
