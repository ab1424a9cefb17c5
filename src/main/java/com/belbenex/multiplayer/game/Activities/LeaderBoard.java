/*
 * Screen that shows a ranked list of players, filtered by a time range and a region. The first
 * list comes from the launching Intent's "data" extra as a JSON string. Each tab tap updates
 * duration or area, shows a loader and sends a request through Events. The reply comes back
 * through the Handler that onResume registers with the shared Connection, and a successful reply
 * is parsed by setData. setData refills one reused list and either creates the adapter or passes
 * it the refilled list.
 */
package com.belbenex.multiplayer.game.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Adapter.LeaderBoardAdapter;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.LeaderBoardData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoard extends AppCompatActivity implements View.OnClickListener {
    private LayoutAdjustment layoutAdjustment;
    private TextView txtTitle;
    private TextView txtThisWeek;
    private TextView txtNational;
    private TextView txtGlobal;
    private TextView txtAllTime;
    private View line;
    private ImageView imgCancel;
    private RecyclerView leaderBoardRecycler;
    private LeaderBoardAdapter leaderBoardAdapter;
    // duration: 1 = this week, 2 = all time; area: 1 = global, 2 = national
    private int duration=1,area=2;
    private AppData myData;
    private Events events;
    private Connection connection;
    private Handler handler;
    private Loader loader;
    private ArrayList<LeaderBoardData>boardDataArrayList;

    /**
     * defineIds has to run before setLayoutParams and setTextSize, because both of them use the
     * views it looks up. initHandler also has to run before onResume, which registers the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        layoutAdjustment=LayoutAdjustment.getInstance();
        events=Events.getInstance();
        myData=AppData.getInstance();
        connection=Connection.getInstance();
        loader=new Loader(this);
        defineIds();
        initHandler();
        setLayoutParams();
        setTextSize();
        try {
            // Without a "data" extra there is nothing to show, so the screen closes right away.
            // Any exception while reading the extra is only logged.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("data")) {
                setData(getIntent().getExtras().getString("data"));
            } else {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void defineIds(){
        imgCancel=findViewById(R.id.imgCancel);
        txtTitle=findViewById(R.id.txtTitle);
        txtNational=findViewById(R.id.txtNational);
        txtGlobal=findViewById(R.id.txtGlobal);
        txtThisWeek=findViewById(R.id.txtThisWeek);
        txtAllTime=findViewById(R.id.txtAllTime);
        line=findViewById(R.id.line);
        leaderBoardRecycler=findViewById(R.id.leaderboardRecycler);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        leaderBoardRecycler.setLayoutManager(linearLayoutManager);
        txtTitle.setText(Html.fromHtml("<b><u>LEADERBOARD</u></b>"));
        imgCancel.setOnClickListener(this);
        txtNational.setOnClickListener(this);
        txtGlobal.setOnClickListener(this);
        txtAllTime.setOnClickListener(this);
        txtThisWeek.setOnClickListener(this);
        leaderBoardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }
    private void setLayoutParams(){
        // Sizes and margins come from PreferenceManager's scaled width and height helpers rather
        // than from fixed layout values.
        layoutAdjustment.setLayoutParams(txtTitle,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,0,PreferenceManager.getHeight(20)
        ,0,0);
        layoutAdjustment.setLayoutParams(findViewById(R.id.mainLinear),LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,
                PreferenceManager.getWidth(20),PreferenceManager.getWidth(20),PreferenceManager.getWidth(20),PreferenceManager.getWidth(20));
        layoutAdjustment.setLayoutParams(leaderBoardRecycler,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutAdjustment.setLayoutParams(line,PreferenceManager.getWidth(3),LinearLayout.LayoutParams.MATCH_PARENT,PreferenceManager.getWidth(10),0,PreferenceManager.getWidth(10),0);
        layoutAdjustment.setLayoutParams(imgCancel,PreferenceManager.getWidth(80),PreferenceManager.getWidth(80),0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15),0);
    }

    private void setTextSize(){
        // COMPLEX_UNIT_PX makes setTextSize treat the scaled values as raw pixels instead of sp.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtThisWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtAllTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtNational.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtGlobal.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));

    }
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1017: leaderboard response
                if (msg.what == myData.response.LEADER_BOARD) {
                    try {
                        // The loader is closed in its own try so that a failure here still lets
                        // the reply be parsed.
                        loader.finish();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        // The reply is parsed once here only to read the status code "sc", and
                        // again inside setData. A reply with any other status leaves the current
                        // list on screen, but the loader has already been closed.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        int status=jsonObject.getInt("sc");
                        if(status==myData.SUCCESS_STATUS_CODE) {
                            setData(msg.obj.toString());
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
     * Reuses one list for the life of the screen: it is created on the first call and cleared on
     * later calls. The adapter is built from that list once, and later calls pass the same list to
     * its setData.
     */
    private void setData(String responseData){
        if(boardDataArrayList==null){
            boardDataArrayList=new ArrayList<>();
        }
        else {
            boardDataArrayList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            // Every entry must have "_id", "un", "pp" and "socketId". A missing key throws
            // JSONException, which ends the loop and skips the adapter step, so the entries parsed
            // so far stay in the list.
            for (int i=0;i<jsonArray.length();i++){
                JSONObject object=jsonArray.getJSONObject(i);
                LeaderBoardData leaderBoardData=new LeaderBoardData();
                leaderBoardData.setUserId(object.getString("_id"));
                leaderBoardData.setUserName(object.getString("un"));
                leaderBoardData.setUserProfiePic(object.getString("pp"));
                // Prefers "cwchips" when it is present and otherwise falls back to "chips". One of
                // the two must exist.
                if(object.has("cwchips"))
                    leaderBoardData.setUserChips(object.getLong("cwchips"));
                else
                    leaderBoardData.setUserChips(object.getLong("chips"));
                String socketId=object.getString("socketId");
                // A non-empty socketId marks the player online. For an empty value setOnline is
                // never called.
                if(socketId!=null && !socketId.equalsIgnoreCase("") && socketId.length()>0){
                    leaderBoardData.setOnline(true);
                }
                boardDataArrayList.add(leaderBoardData);
            }
            if(leaderBoardAdapter==null) {
                leaderBoardAdapter = new LeaderBoardAdapter(LeaderBoard.this, boardDataArrayList);
                leaderBoardRecycler.setAdapter(leaderBoardAdapter);
            }
            else {
                leaderBoardAdapter.setData(boardDataArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each tab only acts when it is not already selected, so tapping the active tab sends no
        // request. For example, with area 2 and duration 1, tapping Global sets area to 1 and
        // calls getLeaderBoard(1, 1).
        if(v==imgCancel){
            finish();
        }
        else if(v==txtNational){
            if(area!=2) {
                try {
                    loader.showLoader("Getting national data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The field is updated before the request so the new value is sent.
                area = 2;
                events.getLeaderBoard(duration, area);
                // The selected tab gets the header background and white text. Its partner has its
                // background cleared with resource 0 and goes back to yellow text.
                txtNational.setBackgroundResource(R.drawable.score_header);
                txtNational.setTextColor(getResources().getColor(R.color.white));

                txtGlobal.setBackgroundResource(0);
                txtGlobal.setTextColor(getResources().getColor(R.color.yellow));
            }

        }
        else if(v==txtGlobal){
            if(area!=1) {
                try {
                    loader.showLoader("Getting global data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                area = 1;
                events.getLeaderBoard(duration, area);
                txtGlobal.setBackgroundResource(R.drawable.score_header);
                txtGlobal.setTextColor(getResources().getColor(R.color.white));

                txtNational.setBackgroundResource(0);
                txtNational.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
        else if(v==txtThisWeek){
            if(duration!=1) {
                try {
                    loader.showLoader("Getting this week data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                duration = 1;
                events.getLeaderBoard(duration, area);
                txtThisWeek.setBackgroundResource(R.drawable.score_header);
                txtThisWeek.setTextColor(getResources().getColor(R.color.white));

                txtAllTime.setBackgroundResource(0);
                txtAllTime.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
        else if(v==txtAllTime){
            if(duration!=2) {
                try {
                    loader.showLoader("Getting all data...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                duration = 2;
                events.getLeaderBoard(duration, area);
                txtAllTime.setBackgroundResource(R.drawable.score_header);
                txtAllTime.setTextColor(getResources().getColor(R.color.white));
                txtThisWeek.setBackgroundResource(0);
                txtThisWeek.setTextColor(getResources().getColor(R.color.yellow));
            }
        }
        // Placed after the branches, so the click sound plays on every tap, including cancel and
        // taps on the tab that is already selected.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, not once in onCreate, so the shared Connection is
        // given this screen's handler and loader each time the screen comes back to the front.
        connection.setHandler(handler);
        connection.setActivity(this,loader);
    }
}
