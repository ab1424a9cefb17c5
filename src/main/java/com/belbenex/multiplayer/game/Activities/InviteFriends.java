/*
 * Shows the player's friends so they can be invited into a game room whose id arrives as the
 * "roomId" intent extra. onCreate registers a Handler with the shared Connection and asks Events
 * for the friend list. The Handler turns the FRIENDS_LIST reply into three lists held in fields
 * (all, online, offline) and binds the adapter. The buddiesFilter field records which tab is
 * showing, and the tab clicks, the search box and Invite All each read it to choose the list they
 * work on. Invite All sends socket invites to online friends and push notifications to offline
 * ones.
 */
package com.belbenex.multiplayer.game.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Adapter.InviteFriendsAdapter;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.FriendsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Utils.SendPushNotification;
import com.belbenex.multiplayer.game.Webservices.Connection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click listener: one onClick handles the tabs, the close icon and Invite All
 * by comparing view references.
 */
public class InviteFriends extends AppCompatActivity implements View.OnClickListener {

    private TextView txtOnline, txtAll, txtOffline, txtTitle, txtNoData;
    private EditText edtSearch;
    private Button btnInviteAll;
    private RecyclerView inviteFriendsRecycler;
    private ImageView imgCancel;
    private LinearLayout searchLinear;
    private InviteFriendsAdapter inviteFriendsAdapter;
    /**
     * Filled only by the FRIENDS_LIST handler. All three stay null until a successful reply, and
     * are then cleared and refilled in place, so the same list objects are reused. Each entry in
     * the all list is also added to exactly one of online or offline.
     */
    private ArrayList<FriendsData> allFriendsDataList, onlineFriendsList, offlineFriendsList;

    /**
     * Current tab: 1 is online, 2 is all, and any other value (3 from the click) is offline. It
     * starts at 2 to match the All tab highlighted in onCreate.
     */
    private int buddiesFilter = 2;
    private LayoutAdjustment layoutAdjustment;
    private Loader loader;
    private Connection connection;
    private Events events;
    private Handler handler;
    private AppData myData;

    /**
     * Stays empty if the intent has no extras, because the lookup then throws and is caught. It is
     * passed to the adapter and to every invite.
     */
    private String roomId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);


        layoutAdjustment = LayoutAdjustment.getInstance();
        events = Events.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        loader = new Loader(this);

        defineIds();
        initHandler();
        // registered before the requests below go out, so that their replies reach this screen
        connection.setHandler(handler);
        setLayoutParams();
        setTextSize();
        try
        {
            roomId = getIntent().getExtras().getString("roomId");
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            loader.showLoader("Getting friends...");
        }catch (Exception e){
            e.printStackTrace();
        }


        // Highlights All to agree with the starting buddiesFilter of 2. The list itself arrives
        // later through the handler, which also closes the loader.
        setTextFilters(txtAll);
        // The reply comes back asynchronously as a FRIENDS_LIST message to handler.
        events.friendList(new JSONArray(), 2);
    }

    private void defineIds() {
        searchLinear = findViewById(R.id.searchLinear);
        imgCancel = findViewById(R.id.imgCancel);
        txtTitle = findViewById(R.id.txtTitle);
        txtOnline = findViewById(R.id.txtOnline);
        txtAll = findViewById(R.id.txtAllFriends);
        txtOffline = findViewById(R.id.txtOffline);
        txtNoData = findViewById(R.id.txtNoData);
        edtSearch = findViewById(R.id.edtSearchFriends);
        btnInviteAll = findViewById(R.id.btnInviteAll);
        inviteFriendsRecycler = findViewById(R.id.inviteFriendsRecycler);
        // Two friends per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(this, 0, 2);
        dividerItemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.table_line_vertical));
        inviteFriendsRecycler.setLayoutManager(gridLayoutManager);
        inviteFriendsRecycler.addItemDecoration(dividerItemDecorator);
        // Bold and underlined through HTML tags.
        txtTitle.setText(Html.fromHtml("<b><u>INVITE FRIENDS</u></b>"));
        txtAll.setOnClickListener(this);
        txtOffline.setOnClickListener(this);
        txtOnline.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        btnInviteAll.setOnClickListener(this);

        // Focus goes to the search box while SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed
        // when the window opens.
        edtSearch.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println(">>>> filter texts::::"+ s);
                // Non-empty text filters the current tab, and clearing the box restores that tab's
                // full list. Before the first successful reply the lists are null, so nothing is
                // set.
                if(s!=null && s.length() > 0){
                    filter(s.toString());
                }else {
                    // The three lists are created together, so one null check stands for all
                    // three. Any buddiesFilter other than 1 or 2 falls through to the offline
                    // list.
                    if(onlineFriendsList != null && buddiesFilter == 1){
                        inviteFriendsAdapter.setData(onlineFriendsList);
                    }else if(allFriendsDataList != null && buddiesFilter == 2){
                        inviteFriendsAdapter.setData(allFriendsDataList);
                    }else if(offlineFriendsList != null){
                        inviteFriendsAdapter.setData(offlineFriendsList);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void setLayoutParams() {
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80), 0,
                PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);
        layoutAdjustment.setLayoutParams(edtSearch, LinearLayout.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(80), 0,
                0, PreferenceManager.getWidth(10), 0);
        edtSearch.setPadding(PreferenceManager.getWidth(5), PreferenceManager.getWidth(5), PreferenceManager.getWidth(5),
                PreferenceManager.getWidth(5));

        layoutAdjustment.setLayoutParams(btnInviteAll, LinearLayout.LayoutParams.MATCH_PARENT, PreferenceManager.getWidth(70),
                PreferenceManager.getWidth(30), 0, PreferenceManager.getWidth(30), 0);
        layoutAdjustment.setLayoutParams(searchLinear, PreferenceManager.getWidth(800), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void setTextSize() {
        // COMPLEX_UNIT_PX applies the value as raw pixels, so the size from
        // PreferenceManager.getTextSize is not scaled again by screen density.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtOffline.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        btnInviteAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(28));
        edtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));


        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtOnline.setTypeface(PreferenceManager.game_fonts);
        txtAll.setTypeface(PreferenceManager.game_fonts);
        txtOffline.setTypeface(PreferenceManager.game_fonts);
        edtSearch.setTypeface(PreferenceManager.game_fonts);
        txtNoData.setTypeface(PreferenceManager.game_fonts);
    }

    /**
     * Clears the highlight from all three tabs first, then highlights the given one. Reversing the
     * order would wipe out the highlight just set.
     */
    private void setTextFilters(TextView txtView)
    {

        txtOnline.setBackgroundResource(0);
        txtOnline.setTextColor(getResources().getColor(R.color.yellow));

        txtAll.setBackgroundResource(0);
        txtAll.setTextColor(getResources().getColor(R.color.yellow));

        txtOffline.setBackgroundResource(0);
        txtOffline.setTextColor(getResources().getColor(R.color.yellow));

        txtView.setBackgroundResource(R.drawable.score_header);
        txtView.setTextColor(getResources().getColor(R.color.white));
    }

    private void initHandler() {

        // Created on the UI thread in onCreate, so messages are handled on that thread's looper
        // and can update views directly.
        handler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {

                // 1035: friend list response
                if(msg.what == myData.response.FRIENDS_LIST)
                {
                    try {
                        // The loader shown in onCreate is closed for any FRIENDS_LIST reply, even
                        // one that fails.
                        loader.finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // msg.obj must hold the JSON text. A parse failure, or a missing key in
                        // any entry, jumps to the catch below: the lists are left partly filled
                        // and the adapter and no-data updates are skipped.
                        JSONObject object = new JSONObject(msg.obj.toString());

                        if(object.getInt("sc") == myData.SUCCESS_STATUS_CODE)
                        {
                            // Clearing instead of reallocating keeps the same list objects that
                            // the adapter and earlier setData calls were given.
                            if(allFriendsDataList == null){
                                allFriendsDataList = new ArrayList<>();
                            }else {
                                allFriendsDataList.clear();
                            }

                            if(onlineFriendsList == null){
                                onlineFriendsList = new ArrayList<>();
                            }else {
                                onlineFriendsList.clear();
                            }

                            if(offlineFriendsList == null){
                                offlineFriendsList = new ArrayList<>();
                            }else {
                                offlineFriendsList.clear();
                            }



                            JSONArray array = object.getJSONArray("data");
                            JSONArray blockedArray = object.getJSONArray("block");

                            for(int i = 0; i < array.length(); i++){
                                FriendsData friendsData = new FriendsData();
                                friendsData.setName(array.getJSONObject(i).getString("un"));
                                friendsData.setUserId(array.getJSONObject(i).getString("_id"));
                                friendsData.setProfilePic(array.getJSONObject(i).getString("pp"));
                                friendsData.setChips(array.getJSONObject(i).getLong("chips"));
                                friendsData.setRoomId(array.getJSONObject(i).getString("roomId"));
                                friendsData.setUserIdForFriends(array.getJSONObject(i).getString("uid"));

                                // Friends with a non-empty roomId are left out of every list. Only
                                // friends without one get their push id, online state and block
                                // check.
                                if(friendsData.getRoomId() != null &&
                                        !friendsData.getRoomId().equalsIgnoreCase("") &&
                                            friendsData.getRoomId().length() > 0){

                                }else {
                                    // osid is optional and defaults to an empty string. The other
                                    // keys are read with getString or getLong, which throw if the
                                    // key is absent.
                                    if(array.getJSONObject(i).has("osid")){
                                        friendsData.setOneSignalPlayerId(array.getJSONObject(i).getString("osid"));
                                    }else {
                                        friendsData.setOneSignalPlayerId("");
                                    }
                                    String uid = array.getJSONObject(i).getString("uid");
                                    String socketId = array.getJSONObject(i).getString("socketId");
                                    friendsData.setSocketId(socketId);
                                    // An empty socketId marks the friend offline and anything else
                                    // marks them online. Invite All relies on this to choose
                                    // socket or push delivery.
                                    if(socketId == null || socketId.length() == 0){
                                        friendsData.setOnline(false);
                                    }else {
                                        friendsData.setOnline(true);
                                    }


                                    //FOR ONLY NON BLOCKED LIST
                                    if(!containsInBlockedList(blockedArray, uid)){
                                        friendsData.setBlocked(false);
                                        allFriendsDataList.add(friendsData);
                                        if(friendsData.isOnline()){
                                            onlineFriendsList.add(friendsData);
                                        }else {
                                            offlineFriendsList.add(friendsData);
                                        }
                                    }

                                }
                            }

                        }

                        // The adapter is built once, on the first reply, with the all list even if
                        // another tab is selected. Later replies only notify it, because the lists
                        // are refilled in place.
                        if(inviteFriendsAdapter == null){
                            inviteFriendsAdapter = new InviteFriendsAdapter(InviteFriends.this, loader, allFriendsDataList, roomId);
                            inviteFriendsRecycler.setAdapter(inviteFriendsAdapter);
                        }else {
                            inviteFriendsAdapter.notifyDataSetChanged();
                        }

                        // Only the all list decides the no-data message here, whichever tab is
                        // showing. The message also shows when a first reply was not a success and
                        // the list is still null.
                        if(allFriendsDataList == null || allFriendsDataList.size() == 0){

                            txtNoData.setText("No data available.");
                            txtNoData.setVisibility(View.VISIBLE);
                        }else {
                            txtNoData.setVisibility(View.GONE);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing for a plain Handler.
                return false;
            }
        });

    }

    /**
     * Builds a new list, so the source lists stay whole for when the search is cleared. Matching
     * is a case-insensitive substring test on the name; for example, "an" matches both "Dan" and
     * "ANNA".
     */
    private void filter(String searchValue)
    {

        //MATCHING ITEMS OF CURRENT LIST
        ArrayList<FriendsData> arrayList = new ArrayList<>();


        ArrayList<FriendsData> dataArray = null;

        if(buddiesFilter == 1){
            dataArray = onlineFriendsList;
        }else if(buddiesFilter == 2){
            dataArray = allFriendsDataList;
        }else {
            dataArray = offlineFriendsList;
        }
        // Before the first successful reply there is nothing to filter.
        if(dataArray == null)
            return;

        for(FriendsData friendsData : dataArray){
            if(friendsData.getName().toLowerCase().contains(searchValue.toLowerCase())){
                arrayList.add(friendsData);
            }
        }


        inviteFriendsAdapter.setData(arrayList);

    }

    /**
     * A linear scan with case-sensitive equals. If reading an element throws, the scan stops and
     * the friend is treated as not blocked.
     */
    private boolean containsInBlockedList(JSONArray array,  String userId) {
        try {

            for(int i = 0; i < array.length(); i++){
                if(array.getString(i).equals(userId)){
                    return true;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onClick(View view) {

        if(view == txtAll)
        {
            // Tapping the tab already shown returns here, before the click sound at the end of
            // onClick plays.
            if(buddiesFilter == 2)
                return;
            buddiesFilter = 2;
            setTextFilters(txtAll);
            // Before the first reply the list is null, so only the highlight changes.
            if(allFriendsDataList != null){
                inviteFriendsAdapter.setData(allFriendsDataList);

                if(allFriendsDataList.size() == 0){

                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                }else {
                    txtNoData.setVisibility(View.GONE);
                }
            }


        }else if(view == txtOnline)
        {
            if(buddiesFilter == 1)
                return;
            buddiesFilter = 1;
            setTextFilters(txtOnline);
            if(onlineFriendsList != null){
                inviteFriendsAdapter.setData(onlineFriendsList);

                if(onlineFriendsList.size() == 0){

                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                }else {
                    txtNoData.setVisibility(View.GONE);
                }
            }

        }else if(view == txtOffline)
        {
            // Offline is stored as 3, but filter and Invite All treat any value other than 1 or 2
            // as offline.
            if(buddiesFilter == 3)
                return;
            buddiesFilter = 3;
            setTextFilters(txtOffline);
            if(offlineFriendsList != null){
                inviteFriendsAdapter.setData(offlineFriendsList);
                if(offlineFriendsList.size() == 0){

                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                }else {
                    txtNoData.setVisibility(View.GONE);
                }
            }

        }
        else if(view == imgCancel)
        {
            finish();
        }
        else if(view == btnInviteAll)
        {
            // Invite All works on the whole list of the current tab, not on the search results the
            // adapter may be showing.
            JSONArray array = new JSONArray();

            ArrayList<FriendsData> dataArray = null;

            if(buddiesFilter == 1){
                dataArray = onlineFriendsList;
            }else if(buddiesFilter == 2){
                dataArray = allFriendsDataList;
            }else {
                dataArray = offlineFriendsList;
            }

            if(dataArray == null)
                return;
            // Online friends are invited by socketId, offline ones through the push service, as a
            // row's Invite does.
            ArrayList<FriendsData> offline = new ArrayList<>();
            for (int i =0; i<dataArray.size(); i++){
                if(dataArray.get(i).isOnline()){
                    array.put(dataArray.get(i).getSocketId());
                }else {
                    offline.add(dataArray.get(i));
                }
            }

            // Push delivery starts only when there is at least one offline friend, with
            // GAME_REQUEST as the event name.
            if(!offline.isEmpty())
                new SendPushNotification(offline, roomId).execute(myData.eventNames.GAME_REQUEST);

            // Sent even when no friend is online, in which case the array is empty.
            events.inviteFriends(array, roomId);
            // Empties the current tab's list, removing those friends from it. The other two lists
            // keep their entries, so the same friends show again on another tab until the next
            // FRIENDS_LIST reply.
            dataArray.clear();
            inviteFriendsAdapter.notifyDataSetChanged();

        }

        try {
            // Reached by every click except a repeat tap on the current tab. A failing sound call
            // is caught, so the click's action still stands.
            PreferenceManager.playSound.playSoundButtonClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume, so replies route to this screen again when it
        // returns to the front; the registration in onCreate runs only once. setActivity also
        // hands the Connection this screen and its loader.
        connection.setHandler(handler);
        connection.setActivity(this, loader);
    }
}
