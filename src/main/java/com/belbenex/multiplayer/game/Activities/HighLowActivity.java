package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.multiplayer.game.Adapter.FriendRequestsAdapter;
import com.belbenex.multiplayer.game.Adapter.FriendsAdapter;
import com.belbenex.multiplayer.game.Constant.AppData;
import com.belbenex.multiplayer.game.Constant.Events;
import com.belbenex.multiplayer.game.Models.FriendsData;
import com.belbenex.multiplayer.game.R;
import com.belbenex.multiplayer.game.Utils.LayoutAdjustment;
import com.belbenex.multiplayer.game.Utils.Loader;
import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;
import com.belbenex.multiplayer.game.commons.CommonPopup;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friends screen with two tabs. Buddies uses filters Online (1), All (2) and Blocked (3), and
 * Requests shows pending friend requests. Both tabs share one RecyclerView, and the adapter is
 * swapped when the tab changes.
 */
public class HighLowActivity extends AppCompatActivity implements View.OnClickListener, FriendRequestsAdapter.FriendRequestAcceptListener, FriendsAdapter.FriendsActionListener {

    private LayoutAdjustment layoutAdjustment;
    private Events events;
    private AppData myData;
    private Connection connection;
    private Handler handler;
    private Loader loader;
    private CommonPopup commonPopup;
    private ArrayList<FriendsData> allFriendsDataList, friendRequestsList, onlineFriendsList, blockedFriendsList;
    private JSONArray facebookFriends = new JSONArray();
    private FriendsAdapter friendsAdapter;
    private FriendRequestsAdapter friendRequestsAdapter;
    //Filter Main -> Buddies = 0, Requests = 1
    private int mainFilter = 0;
    //Buddies Filter -> Online = 1, All = 2, Blocked = 3
    private int buddiesFilter = 2;

    //UI Elements
    private LinearLayout buddiesFilterLinear;
    private TextView txtTitle, txtOnline, txtAll, txtBlocked, txtNoData, txtBuddies, txtRequests;
    private ImageView imgCancel;
    private RecyclerView friendsRecycler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        layoutAdjustment = LayoutAdjustment.getInstance();
        events = Events.getInstance();
        myData = AppData.getInstance();
        connection = Connection.getInstance();
        loader = new Loader(this);
        commonPopup = new CommonPopup(this);

        defineIds();

        initHandler();

        setLayoutParams();

        setTextSize();

        try {
            // A failure to show the loader is caught so it can't stop onCreate before the requests
            // below are sent.
            loader.showLoader("Getting friends...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The highlighted filter starts on All to match the initial buddiesFilter value of 2.
        setTextFilters(txtAll);
        events.listFriendRequests();
        // Facebook logins fetch friend ids first. Other logins request the list straight away with
        // an empty array. Both paths pass 2 as the second argument.
        if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
            getFacebookFriendList();
        } else {
            events.friendList(new JSONArray(), 2);
        }
        // The stored friend-request count is reset to 0 every time this screen opens.
        PreferenceManager.setFriendRequestCount(0);
    }

    /**
     * This method is used to define all UI Ids.
     */
    private void defineIds() {
        buddiesFilterLinear = findViewById(R.id.buddiesFilterLinear);
        txtTitle = findViewById(R.id.txtTitle);
        imgCancel = findViewById(R.id.imgCancel);
        txtOnline = findViewById(R.id.txtOnline);
        txtAll = findViewById(R.id.txtAll);
        txtBlocked = findViewById(R.id.txtBlocked);
        txtNoData = findViewById(R.id.txtNoData);
        txtBuddies = findViewById(R.id.txtBuddies);
        txtRequests = findViewById(R.id.txtRequests);
        friendsRecycler = findViewById(R.id.friendsRecycler);

        // Two-column grid. The decorator draws the vertical divider between the columns.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        DividerItemDecorator decorator = new DividerItemDecorator(this, 0, 2);
        Drawable verticalLine = ContextCompat.getDrawable(this, R.drawable.table_line_vertical);
        decorator.setDrawable(verticalLine);
        friendsRecycler.setLayoutManager(manager);
        friendsRecycler.addItemDecoration(decorator);

        imgCancel.setOnClickListener(this);
        txtOnline.setOnClickListener(this);
        txtAll.setOnClickListener(this);
        txtBlocked.setOnClickListener(this);
        txtBuddies.setOnClickListener(this);
        txtRequests.setOnClickListener(this);

        txtTitle.setText(Html.fromHtml("<b><u>BUDDIES</u></b>"));
    }

    /**
     * This method is used to set layout params.
     */
    private void setLayoutParams() {
        // Width, height and margins are scaled through PreferenceManager, so the values are design
        // units, not pixels.
        layoutAdjustment.setLayoutParams(imgCancel, PreferenceManager.getWidth(80), PreferenceManager.getWidth(80), 0, PreferenceManager.getHeight(15), PreferenceManager.getHeight(15), 0);
    }

    /**
     * This method is used to set text sizes.
     */
    private void setTextSize() {
        // Sizes are set in raw pixels because getTextSize already returns scaled values.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtBlocked.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtBuddies.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtRequests.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));

        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtOnline.setTypeface(PreferenceManager.game_fonts);
        txtAll.setTypeface(PreferenceManager.game_fonts);
        txtBlocked.setTypeface(PreferenceManager.game_fonts);
        txtBuddies.setTypeface(PreferenceManager.game_fonts);
        txtRequests.setTypeface(PreferenceManager.game_fonts);
        txtNoData.setTypeface(PreferenceManager.game_fonts);
    }

    /**
     * This method is used to initialize socket-response handlers.
     */
    private void initHandler() {
        // Messages 1035, 1036 and 1003 are handled, and every other code is ignored. The callback
        // always returns false.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //1035 -> friend list response
                if (msg.what == 1035) {

                    try {
                        JSONObject main_data = new JSONObject(msg.obj.toString());

                        int statusCode = main_data.getInt("sc");
                        if (statusCode == 1) {

                            // The three lists are cleared in place, not replaced, so the instance
                            // first passed to the adapter stays the one being refilled before
                            // notifyDataSetChanged.
                            if (allFriendsDataList == null) {
                                allFriendsDataList = new ArrayList<>();
                            } else {
                                allFriendsDataList.clear();
                            }

                            if (onlineFriendsList == null) {
                                onlineFriendsList = new ArrayList<>();
                            } else {
                                onlineFriendsList.clear();
                            }

                            if (blockedFriendsList == null) {
                                blockedFriendsList = new ArrayList<>();
                            } else {
                                blockedFriendsList.clear();
                            }

                            // Both "data" and "block" are required. If either is missing, the
                            // JSONException skips everything below, including loader.finish(), so
                            // the loader stays up.
                            JSONArray data = main_data.getJSONArray("data");
                            JSONArray blockedUserIds = main_data.getJSONArray("block");
                            for (int i = 0; i < data.length(); i++) {

                                FriendsData friendsData = new FriendsData();
                                friendsData.setName(data.getJSONObject(i).getString("un"));
                                friendsData.setUserId(data.getJSONObject(i).getString("_id"));
                                friendsData.setProfilePic(data.getJSONObject(i).getString("pp"));
                                friendsData.setChips(data.getJSONObject(i).getLong("chips"));
                                friendsData.setRoomId(data.getJSONObject(i).getString("roomId"));
                                friendsData.setUserIdForFriends(data.getJSONObject(i).getString("uid"));
                                // "osid" is optional and defaults to an empty string. Every other
                                // field read here is required, and one missing field aborts the
                                // whole response.
                                if (data.getJSONObject(i).has("osid"))
                                    friendsData.setOneSignalPlayerId(data.getJSONObject(i).getString("osid"));
                                else
                                    friendsData.setOneSignalPlayerId("");

                                String uid = data.getJSONObject(i).getString("uid");

                                String socketId = data.getJSONObject(i).getString("socketId");
                                friendsData.setSocketId(socketId);
                                // Online means a non-empty socketId. For example, "" gives offline
                                // and any other value gives online.
                                if (socketId == null || socketId.length() == 0)
                                    friendsData.setOnline(false);
                                else
                                    friendsData.setOnline(true);

                                // A blocked friend goes only into blockedFriendsList, never into
                                // the all or online lists, so the three filters never show the
                                // same entry twice. The check matches on "uid", not "_id".
                                if (containsInBlockedList(blockedUserIds, uid)) {
                                    friendsData.setBlocked(true);
                                    blockedFriendsList.add(friendsData);
                                } else {
                                    friendsData.setBlocked(false);
                                    allFriendsDataList.add(friendsData);
                                    if (friendsData.isOnline()) {
                                        onlineFriendsList.add(friendsData);
                                    }
                                }

                            }
                        }

                        // The adapter is built on the first 1035 response, even when sc is not 1,
                        // and always starts on the all list. Later responses only refresh it.
                        if (friendsAdapter == null) {
                            friendsAdapter = new FriendsAdapter(HighLowActivity.this, loader, allFriendsDataList);
                            friendsRecycler.setAdapter(friendsAdapter);
                            friendsAdapter.setFriendsActionListener(HighLowActivity.this);
                        } else {
                            friendsAdapter.notifyDataSetChanged();
                        }

                        // This message matches the initial All filter, whatever filter is selected
                        // when a refresh arrives.
                        if (allFriendsDataList == null || allFriendsDataList.size() == 0) {
                            txtNoData.setText("No data available.");
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }

                        try {
                            loader.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 1036) {
                    //1036 -> friend request list response
                    try {
                        // For request lists the loader is closed before parsing, so it closes even
                        // if the payload is malformed.
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        JSONObject main_data = new JSONObject(msg.obj.toString());

                        int statusCode = main_data.getInt("sc");
                        if (statusCode == 1) {

                            if (friendRequestsList == null) {
                                friendRequestsList = new ArrayList<>();
                            } else {
                                friendRequestsList.clear();
                            }

                            JSONArray data = main_data.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                FriendsData dataModel = new FriendsData();
                                dataModel.setName(data.getJSONObject(i).getString("un"));
                                dataModel.setUserId(data.getJSONObject(i).getString("_id"));
                                dataModel.setProfilePic(data.getJSONObject(i).getString("pp"));
                                dataModel.setChips(data.getJSONObject(i).getLong("chips"));
                                dataModel.setUserIdForFriends(data.getJSONObject(i).getString("uid"));

                                String socketId = data.getJSONObject(i).getString("socketId");
                                if (socketId == null || socketId.length() == 0)
                                    dataModel.setOnline(false);
                                else
                                    dataModel.setOnline(true);

                                friendRequestsList.add(dataModel);
                            }

                            // The requests adapter is only built here and is not attached to the
                            // recycler. It is shown when the Requests tab is tapped.
                            if (friendRequestsAdapter == null) {
                                friendRequestsAdapter = new FriendRequestsAdapter(HighLowActivity.this, loader, friendRequestsList);
                                friendRequestsAdapter.setFriendRequestAcceptListener(HighLowActivity.this);
                            } else {
                                friendRequestsAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 1003) {
                    //1003 -> game lobby response
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        JSONObject main_data = new JSONObject(msg.obj.toString());
                        int statusCode = main_data.getInt("sc");
                        System.out.println(">>>> got data....." + statusCode);
                        if (statusCode == 1) {

                            JSONObject dataObj = main_data.getJSONObject("data");
                            // The value is discarded, but getInt throws if "totalDeck" is absent,
                            // which skips opening the game screen.
                            dataObj.getInt("totalDeck");

                            Intent newIntent = new Intent(HighLowActivity.this, Activity_GameScreen.class);
                            // The game screen receives the full raw response string, not only the
                            // "data" object.
                            newIntent.putExtra("data", msg.obj.toString());
                            startActivity(newIntent);

                        } else {
                            //501 -> not enough chips
                            if (statusCode == 501) {
                                commonPopup.showPopup("Alert", main_data.getString("Message"), "Buy Chips", "Cancel");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog popupDialog) {
                                        try {
                                            popupDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            loader.showLoader("Getting chips data...");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The store request goes out through the shared events
                                        // channel. Its response is not handled among the codes
                                        // above.
                                        events.getChipsStore();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog popupDialog) {
                                        try {
                                            popupDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                commonPopup.showPopup("Alert", main_data.getString("Message"), "Ok", "");
                                commonPopup.setPopupButtonsClickListener(new CommonPopup.PopupButtonsClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(Dialog popupDialog) {
                                        try {
                                            popupDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(Dialog popupDialog) {
                                        try {
                                            popupDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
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
     * This method is used to check whether blockedUserIds json array contains the specified key or not.
     *
     * @param blockedUserIds Json Array in which specified key will get checked.
     * @param userId         String to be get checked.
     * @return boolean representing whether specified key exists or not.
     */
    private boolean containsInBlockedList(JSONArray blockedUserIds, String userId) {
        // A JSONException while reading an entry ends the search and returns false, so that user
        // is treated as not blocked.
        try {
            for (int i = 0; i < blockedUserIds.length(); i++) {
                if (blockedUserIds.getString(i).equals(userId))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This method is used to get the Facebook friend list.
     */
    private void getFacebookFriendList() {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                try {

                    Log.d("FACEBOOK FRIENDS", response.getJSONObject().toString());
                    JSONArray rawName = response.getJSONObject().getJSONArray("data");

                    // Each entry has its own try so one bad item doesn't drop the remaining
                    // Facebook ids.
                    for (int i = 0; i < rawName.length(); i++) {
                        try {
                            String fbid = rawName.getJSONObject(i).getString("id");

                            facebookFriends.put(fbid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The friend list is requested only after the Graph call completes. The
                    // Facebook ids go to the server as the JSONArray argument.
                    events.friendList(facebookFriends, 2);
                } catch (Exception e) {
                    System.out.println("Exception=" + e);
                    // If the Graph response can't be read, the list is still requested with an
                    // empty id array, so the screen doesn't wait forever.
                    events.friendList(new JSONArray(), 2);
                    e.printStackTrace();
                }

            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        // Only ids are requested, up to 1000 in one page. No further pages are fetched.
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onClick(View v) {
        if (v == imgCancel) {
            finish();
        } else if (v == txtBuddies) {
            mainFilter = 0;

            txtBuddies.setBackgroundResource(R.drawable.score_header);
            txtBuddies.setTextColor(getResources().getColor(R.color.white));

            txtRequests.setBackgroundResource(0);
            txtRequests.setTextColor(getResources().getColor(R.color.yellow));

            friendsRecycler.setAdapter(friendsAdapter);

            buddiesFilterLinear.setVisibility(View.VISIBLE);

            // Going back to Buddies keeps the last chosen filter and re-checks which empty message
            // fits it.
            if (buddiesFilter == 3) {
                //Show Blocked
                if (blockedFriendsList == null || blockedFriendsList.size() == 0) {
                    txtNoData.setText("Good to see that you don't need to block anyone.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } else if (buddiesFilter == 1) {
                //Show Online
                if (onlineFriendsList == null || onlineFriendsList.size() == 0) {
                    txtNoData.setText("None of your friends is online.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } else if (buddiesFilter == 2) {
                //Show All
                if (allFriendsDataList == null || allFriendsDataList.size() == 0) {
                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            }

        } else if (v == txtRequests) {
            // Requests can't open until a 1036 response has built both the list and its adapter.
            if (friendRequestsAdapter == null || friendRequestsList == null) {
                //Some data is not yet received
                Toast.makeText(this, "Please wait while we fetch request list.", Toast.LENGTH_LONG).show();
                return;
            }
            mainFilter = 1;

            txtRequests.setBackgroundResource(R.drawable.score_header);
            txtRequests.setTextColor(getResources().getColor(R.color.white));

            txtBuddies.setBackgroundResource(0);
            txtBuddies.setTextColor(getResources().getColor(R.color.yellow));

            buddiesFilterLinear.setVisibility(View.GONE);

            friendsRecycler.setAdapter(friendRequestsAdapter);

            if (friendRequestsList.size() == 0) {
                txtNoData.setText("You don't have and friend request.");
                txtNoData.setVisibility(View.VISIBLE);
            } else {
                txtNoData.setVisibility(View.GONE);
            }
        } else if (v == txtAll) {
            // Tapping the filter that is already active returns early, which also skips the click
            // sound below.
            if (buddiesFilter == 2) {
                return;
            }
            buddiesFilter = 2;

            setTextFilters(txtAll);

            if (friendsAdapter != null) {
                //Load All Users
                friendsAdapter.setData(allFriendsDataList);
            }

            if (allFriendsDataList == null || allFriendsDataList.size() == 0) {
                txtNoData.setText("No data available.");
                txtNoData.setVisibility(View.VISIBLE);
            } else {
                txtNoData.setVisibility(View.GONE);
            }
        } else if (v == txtOnline) {
            if (buddiesFilter == 1) {
                return;
            }
            buddiesFilter = 1;

            setTextFilters(txtOnline);

            if (friendsAdapter != null) {
                //Load Online Users
                friendsAdapter.setData(onlineFriendsList);
            }

            if (onlineFriendsList == null || onlineFriendsList.size() == 0) {
                txtNoData.setText("None of your friends is online.");
                txtNoData.setVisibility(View.VISIBLE);
            } else {
                txtNoData.setVisibility(View.GONE);
            }
        } else if (v == txtBlocked) {
            if (buddiesFilter == 3) {
                return;
            }
            buddiesFilter = 3;

            setTextFilters(txtBlocked);

            if (friendsAdapter != null) {
                //Load Blocked Users
                friendsAdapter.setData(blockedFriendsList);
            }

            if (blockedFriendsList == null || blockedFriendsList.size() == 0) {
                txtNoData.setText("Good to see that you don't need to block anyone.");
                txtNoData.setVisibility(View.VISIBLE);
            } else {
                txtNoData.setVisibility(View.GONE);
            }
        }

        // The click sound is wrapped so a missing sound player can't break the click handling.
        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to set the background colors of the textviews.
     *
     * @param whichTextView TextView which will be excluded and having highlighted background.
     */
    private void setTextFilters(TextView whichTextView) {
        //Set normal filter background color for all other filters.
        txtOnline.setBackgroundResource(0);
        txtOnline.setTextColor(getResources().getColor(R.color.yellow));
        txtAll.setBackgroundResource(0);
        txtAll.setTextColor(getResources().getColor(R.color.yellow));
        txtBlocked.setBackgroundResource(0);
        txtBlocked.setTextColor(getResources().getColor(R.color.yellow));

        //Set filter background color.
        whichTextView.setBackgroundResource(R.drawable.score_header);
        whichTextView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is attached in onResume so socket responses reach this screen whenever it
        // returns to the foreground. This takes the place of whatever handler the connection held
        // before.
        connection.setHandler(handler);
        connection.setActivity(this, loader);
    }

    @Override
    public void onFriendRequestActioned(FriendsData model, boolean accept) {
        // An accepted request is added to the all list only. It is not added to the online list
        // even when isOnline is true. The insert animation runs only while All is displayed.
        if (accept) {
            //Add to item to FriendsList
            allFriendsDataList.add(model);
            if (buddiesFilter == 2) {
                friendsAdapter.notifyItemInserted(allFriendsDataList.size() - 1);
            }
            //Update status to server
            events.actionFriendRequest(model.getUserId(), model.getUserIdForFriends(), 1);
        } else {
            //Update status to server
            events.actionFriendRequest(model.getUserId(), model.getUserIdForFriends(), 0);
        }

        // This reads friendRequestsList after the action. The list is not changed in this method.
        if (friendRequestsList.size() == 0) {
            txtNoData.setText("You don't have any friend request.");
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            txtNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionTaken(FriendsData model, boolean block) {
        // Blocking adds to blockedFriendsList. The row is inserted visually only while the Blocked
        // filter is shown.
        if (block) {
            //Add to blocked list
            blockedFriendsList.add(model);
            if (buddiesFilter == 3) {
                friendsAdapter.notifyItemInserted(blockedFriendsList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 1) {
                // Under Online or All, only the empty message is refreshed. The model is not
                // removed from those lists here.
                if (onlineFriendsList.size() == 0) {
                    txtNoData.setText("None of your friends is online.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } else if (buddiesFilter == 2) {
                if (allFriendsDataList.size() == 0) {
                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            }
        } else {
            //Add to all list
            allFriendsDataList.add(model);
            if (model.isOnline()) {
                onlineFriendsList.add(model);
            }
            System.out.println(">>>> unblocked data::::" + buddiesFilter + ":::" + blockedFriendsList.size());
            if (buddiesFilter == 1) {
                // The inserted position is the last index of whichever list the current filter
                // shows.
                friendsAdapter.notifyItemInserted(onlineFriendsList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 2) {
                friendsAdapter.notifyItemInserted(allFriendsDataList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 3) {
                // Only the empty case is handled here. The model is not removed from
                // blockedFriendsList in this method.
                if (blockedFriendsList.size() == 0) {
                    txtNoData.setText("Good to see that you don't need to block anyone.");
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
