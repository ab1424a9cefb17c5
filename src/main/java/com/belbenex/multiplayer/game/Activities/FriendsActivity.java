/*
 * Shows the player's buddies in a two-column grid with All, Online and Blocked filters, plus a
 * second tab for incoming friend requests. onCreate registers a Handler with the shared Connection
 * and then fires the requests; replies come back as Messages whose what code picks a branch that
 * parses the JSON, fills the lists and updates the adapters. Click handlers and adapter callbacks
 * then change which list is shown or move a friend between lists, using mainFilter (tab) and
 * buddiesFilter (filter) as the shared view state. Joining a friend's table and the Buy Chips path
 * lead to the game screen or the chip store.
 */
package com.belbenex.multiplayer.game.Activities;

import android.app.Dialog;
import android.content.Intent;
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
 * Acts as its own click listener for the cancel button, the two tabs and the three filters. It
 * also receives accept or reject from the requests adapter and block or unblock from the friends
 * adapter.
 */
public class FriendsActivity extends AppCompatActivity implements View.OnClickListener, FriendRequestsAdapter.FriendRequestAcceptListener, FriendsAdapter.FriendsActionListener {

    private LinearLayout buddiesFilterLinear;
    private TextView txtTitle;
    private ImageView imgCancel;
    private TextView txtOnline;
    private TextView txtAll;
    private TextView txtBlocked;
    private TextView txtBuddies;
    private TextView txtRequests;
    private TextView txtNoData;
    private RecyclerView friendsRecycler;
    private FriendsAdapter friendsAdapter;
    private FriendRequestsAdapter friendRequestsAdapter;

    /**
     * The next three lists are created together in the friend-list reply, so when
     * allFriendsDataList is non-null the online and blocked lists are non-null too. A blocked
     * friend is in the blocked list only, and online holds the unblocked entries whose socket id
     * is non-empty.
     */
    private ArrayList<FriendsData> allFriendsDataList;
    private ArrayList<FriendsData> onlineFriendsList;
    private ArrayList<FriendsData> blockedFriendsList;
    private ArrayList<FriendsData> friendRequestsList;
    /**
     * Collects Graph API friend ids and is kept so that a later friend-list request after an
     * accept sends the same ids. It stays empty for other login types.
     */
    private JSONArray facebookFriends = new JSONArray();
    /**
     * mainFilter is 0 while the Buddies tab is shown and 1 for Requests; buddiesFilter is 1 for
     * Online, 2 for All and 3 for Blocked, starting on All.
     */
    private int mainFilter = 0;
    private int buddiesFilter = 2;

    private Events events;
    private LayoutAdjustment layoutAdjustment;
    private Loader loader;
    private AppData myData;
    private Connection connection;
    private CommonPopup commonPopup;

    /**
     * Built in onCreate, so its callback runs on the main thread, where touching views is allowed.
     */
    private Handler handler;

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

        // Views must be found before the handler can update them or the sizes and fonts below are
        // applied.
        defineIds();

        initHandler();
        // registered before the requests below go out, so that their replies reach this screen
        connection.setHandler(handler);

        setLayoutParams();
        setTextSize();

        // The loader stays up until the friend-request or friend-list reply calls loader.finish in
        // the handler.
        try {
            loader.showLoader("Getting friends...");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Highlights All to match the starting buddiesFilter value of 2.
        setTextFilters(txtAll);

        // Sent first; the Requests tab refuses to open until this reply has built its list and
        // adapter.
        events.listFriendRequests();

        // For a login type of fb, the friend-list request waits for the Graph API callback so that
        // it can carry the friends' ids. Other logins ask straight away with an empty id array.
        if (PreferenceManager.getLoginType().equalsIgnoreCase("fb")) {
            getFacebookFriendList();
        } else {
            events.friendList(new JSONArray(), 2);
        }

        // The stored request count is reset on opening this screen, whatever the replies later
        // hold.
        PreferenceManager.setFriendRequestCount(0);
    }

    /**
     * Caches the views, sets up the grid and routes every tab, filter and cancel tap to onClick.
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

        // Two columns per row. The recycler gets no adapter here; the handler or a tab tap
        // attaches one later.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        DividerItemDecorator dividerItemDecoration = new DividerItemDecorator(this, 0, 2);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.table_line_vertical));
        friendsRecycler.setLayoutManager(layoutManager);
        friendsRecycler.addItemDecoration(dividerItemDecoration);

        imgCancel.setOnClickListener(this);
        txtOnline.setOnClickListener(this);
        txtAll.setOnClickListener(this);
        txtBlocked.setOnClickListener(this);
        txtBuddies.setOnClickListener(this);
        txtRequests.setOnClickListener(this);

        // Html.fromHtml turns the b and u tags into bold, underlined styling on the title.
        txtTitle.setText(Html.fromHtml("<b><u>BUDDIES</u></b>"));
    }

    private void setLayoutParams() {
        // Sets the cancel button's size and margins from values that PreferenceManager derives
        // from the numbers passed in.
        layoutAdjustment.setLayoutParams(imgCancel,
                PreferenceManager.getWidth(80),
                PreferenceManager.getWidth(80),
                0,
                PreferenceManager.getHeight(15),
                PreferenceManager.getHeight(15),
                0);
    }

    private void setTextSize() {
        // COMPLEX_UNIT_PX makes each returned size a pixel count, not sp, so the values from
        // getTextSize are applied unscaled: 48 for the title and 32 for the rest.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(48));
        txtOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtBlocked.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtBuddies.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtRequests.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));
        txtNoData.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(32));

        // Every label shares the game typeface held by PreferenceManager.
        txtTitle.setTypeface(PreferenceManager.game_fonts);
        txtOnline.setTypeface(PreferenceManager.game_fonts);
        txtAll.setTypeface(PreferenceManager.game_fonts);
        txtBlocked.setTypeface(PreferenceManager.game_fonts);
        txtBuddies.setTypeface(PreferenceManager.game_fonts);
        txtRequests.setTypeface(PreferenceManager.game_fonts);
        txtNoData.setTypeface(PreferenceManager.game_fonts);
    }

    /**
     * Dispatches on msg.what. Each branch parses msg.obj as a JSON string and does nothing more
     * unless the sc field equals the success code, except the join reply, which also handles the
     * not-enough-chips code and other failures.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1035: friend list, 1036: friend requests, 1003: join game
                if (msg.what == myData.response.FRIENDS_LIST) {
                    try {
                        // A malformed reply throws JSONException, caught at the end of this
                        // branch, so the lists, the adapter, the empty message and the loader are
                        // all left as they were.
                        JSONObject response = new JSONObject(msg.obj.toString());
                        if (response.getInt("sc") == myData.SUCCESS_STATUS_CODE) {

                            // The lists are cleared, not replaced, because the adapter was given
                            // these exact list instances. A new list would leave it drawing the
                            // old one.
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

                            // Both keys are required; if either one is missing the whole reply is
                            // dropped by the JSONException catch.
                            JSONArray dataArray = response.getJSONArray("data");
                            // Holds uid strings. Each entry's uid field, not its _id, is matched
                            // against them.
                            JSONArray blockedListArray = response.getJSONArray("block");

                            // Every entry is parsed the same way, and a missing un, _id, pp,
                            // chips, roomId, uid or socketId field in any entry aborts the loop
                            // through JSONException.
                            for (int i = 0; i < dataArray.length(); i++) {
                                FriendsData friendsData = new FriendsData();

                                friendsData.setName(dataArray.getJSONObject(i).getString("un"));
                                friendsData.setUserId(dataArray.getJSONObject(i).getString("_id"));
                                friendsData.setProfilePic(dataArray.getJSONObject(i).getString("pp"));
                                friendsData.setChips(dataArray.getJSONObject(i).getLong("chips"));
                                friendsData.setRoomId(dataArray.getJSONObject(i).getString("roomId"));
                                friendsData.setUserIdForFriends(dataArray.getJSONObject(i).getString("uid"));

                                // osid is the one optional field; when it is absent the player id
                                // is set to an empty string.
                                if (dataArray.getJSONObject(i).has("osid"))
                                    friendsData.setOneSignalPlayerId(dataArray.getJSONObject(i).getString("osid"));
                                else
                                    friendsData.setOneSignalPlayerId("");

                                String uidForFriendsList = dataArray.getJSONObject(i).getString("uid");
                                String socketId = dataArray.getJSONObject(i).getString("socketId");
                                friendsData.setSocketId(socketId);

                                // Online is derived only from the socket id: an empty string means
                                // offline, and any other value, for example "abc", means online.
                                if (socketId == null || socketId.length() == 0) {
                                    friendsData.setOnline(false);
                                } else {
                                    friendsData.setOnline(true);
                                }

                                // A blocked entry skips both the All and the Online lists, even
                                // when its socket id says it is online.
                                if (containsInBlockedList(blockedListArray, uidForFriendsList)) {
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

                        // The adapter is created on the first reply and bound to the list of the
                        // tab and filter in use, which may have been tapped before this reply.
                        // Later replies refill the same lists and only notify the adapter.
                        ArrayList<FriendsData> shownList = buddiesFilter == 1 ? onlineFriendsList
                                : buddiesFilter == 3 ? blockedFriendsList : allFriendsDataList;
                        // The first reply both creates the adapter and registers this activity for
                        // block and unblock callbacks. Later replies reach only
                        // notifyDataSetChanged.
                        if (friendsAdapter == null) {
                            friendsAdapter = new FriendsAdapter(FriendsActivity.this, loader, shownList);
                            // Only attached while the Buddies tab is shown; if Requests is open,
                            // tapping Buddies attaches it later.
                            if (mainFilter == 0) friendsRecycler.setAdapter(friendsAdapter);
                            friendsAdapter.setFriendsActionListener(FriendsActivity.this);
                        } else {
                            friendsAdapter.notifyDataSetChanged();
                        }

                        // The empty message of the filter in use, unless the Requests tab is shown.
                        if (mainFilter == 0 && (shownList == null || shownList.size() == 0)) {
                            // Example: with buddiesFilter at 1 and no online friend, the online
                            // text is shown, while with filter 3 the blocked text is shown.
                            txtNoData.setText(buddiesFilter == 1 ? "None of your friends is online."
                                    : buddiesFilter == 3 ? "Good to see that you don't need to block anyone." : "No data available.");
                            txtNoData.setVisibility(View.VISIBLE);
                        } else if (mainFilter == 0) {
                            txtNoData.setVisibility(View.GONE);
                        }

                        // Runs after a success or an error status code, but not after a
                        // JSONException.
                        try {
                            loader.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.LIST_FRIEND_REQUESTS) {

                    // Finished before parsing, so the loader goes away even when this reply is
                    // malformed.
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject response = new JSONObject(msg.obj.toString());
                        if (response.getInt("sc") == myData.SUCCESS_STATUS_CODE) {

                            // Cleared in place for the same reason as the friend lists: the
                            // requests adapter keeps this instance.
                            if (friendRequestsList == null) {
                                friendRequestsList = new ArrayList<>();
                            } else {
                                friendRequestsList.clear();
                            }

                            JSONArray dataArray = response.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                FriendsData friendsData = new FriendsData();

                                // Request entries read no roomId or osid, and their socket id only
                                // sets the online flag.
                                friendsData.setName(dataArray.getJSONObject(i).getString("un"));
                                friendsData.setUserId(dataArray.getJSONObject(i).getString("_id"));
                                friendsData.setProfilePic(dataArray.getJSONObject(i).getString("pp"));
                                friendsData.setChips(dataArray.getJSONObject(i).getLong("chips"));
                                friendsData.setUserIdForFriends(dataArray.getJSONObject(i).getString("uid"));

                                String socketId = dataArray.getJSONObject(i).getString("socketId");

                                if (socketId == null || socketId.length() == 0) {
                                    friendsData.setOnline(false);
                                } else {
                                    friendsData.setOnline(true);
                                }

                                friendRequestsList.add(friendsData);
                            }

                            // The adapter is only built here; it reaches the recycler when the
                            // Requests tab is tapped.
                            if (friendRequestsAdapter == null) {
                                friendRequestsAdapter = new FriendRequestsAdapter(FriendsActivity.this, loader, friendRequestsList);
                                friendRequestsAdapter.setFriendRequestAcceptListener(FriendsActivity.this);
                            } else {
                                friendRequestsAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.JOIN_TABLE) {

                    // The loader for this reply is shown elsewhere; it is finished before any
                    // outcome below is handled.
                    try {
                        loader.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject response = new JSONObject(msg.obj.toString());
                        // Three outcomes: success opens the game, the not-enough-chips code offers
                        // the chip store, and any other code shows the server's Message text.
                        int statusCode = response.getInt("sc");
                        System.out.println(">>>> got data....." + statusCode);
                        if (statusCode == myData.SUCCESS_STATUS_CODE) {
                            JSONObject dataObject = response.getJSONObject("data");
                            // The value is unused, but the read throws JSONException when
                            // totalDeck is missing, so the game screen only opens for replies that
                            // carry it.
                            dataObject.getInt("totalDeck");

                            // The raw reply string is passed on whole as the data extra for the
                            // game screen to parse.
                            Intent intent = new Intent(FriendsActivity.this, Activity_GameScreen.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                        } else if (statusCode == myData.NOT_ENOUGH_CHIPS) {

                            // A reply with this code must carry a Message field; without one the
                            // JSONException catch skips the popup.
                            commonPopup.showPopup("Alert", response.getString("Message"), "Buy Chips", "Cancel");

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

                                    // The loader stays up until the CHIPS_STORE_LIST reply is
                                    // handled below.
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

                            // An empty negative label is passed for this popup; either button only
                            // dismisses it.
                            commonPopup.showPopup("Alert", response.getString("Message"), "Ok", "");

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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == myData.response.CHIPS_STORE_LIST) {
                    // the chip store reply asked for by Buy Chips opens the store, as in the lobby
                    try {
                        // Unlike the other branches, this finish call has no catch of its own
                        // around it.
                        loader.finish();
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A non-success code only closes the loader and leaves the user on this
                        // screen.
                        if (jsonObject.getInt("sc") == myData.SUCCESS_STATUS_CODE) {
                            Intent intent = new Intent(FriendsActivity.this, ChipsStore.class);
                            intent.putExtra("data", msg.obj.toString());
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler go on to its own handleMessage as well.
                return false;
            }
        });
    }

    /**
     * Linear scan comparing each blocked entry as a string. Example: with a blocked array of
     * ["a","b"] and a uid of "b", it returns true at j = 1. A JSONException while reading counts
     * as not blocked.
     */
    private boolean containsInBlockedList(JSONArray blockedListArray, String uidForFriendsList) {
        try {
            for (int j = 0; j < blockedListArray.length(); j++) {
                // equals is exact and case-sensitive, so "AB" does not match "ab".
                if (blockedListArray.getString(j).equals(uidForFriendsList)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void getFacebookFriendList() {
        // Uses the current access token. The request carries one limit of 1000 items and the
        // callback reads only the data array of this single response.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            Log.d("FACEBOOK FRIENDS", response.getJSONObject().toString());
                            // Any failure while reading the response lands in the outer catch,
                            // which still sends a friend-list request so the handler gets a reply
                            // and closes the loader.
                            JSONArray dataArray = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                try {
                                    // A bad entry is skipped on its own; the ids that parse are
                                    // still sent.
                                    String uid = dataArray.getJSONObject(i).getString("id");
                                    facebookFriends.put(uid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Sent only after all ids have been appended, so the request carries
                            // the full set read from this response.
                            events.friendList(facebookFriends, 2);
                        } catch (Exception e) {
                            System.out.println("Exception=" + e);
                            events.friendList(new JSONArray(), 2);
                            e.printStackTrace();
                        }
                    }
                });
        // Asking only for the id field keeps each entry small; the ids are all the friend-list
        // request needs.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        parameters.putString("limit", "1000");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each branch updates the tab or filter highlight, points the recycler or adapter at the right
     * list and sets the empty message. The click sound at the end is skipped by any branch that
     * returns early.
     */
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

            // Before the first friend-list reply friendsAdapter is null, which leaves the recycler
            // empty until the handler attaches the new adapter.
            friendsRecycler.setAdapter(friendsAdapter);

            buddiesFilterLinear.setVisibility(View.VISIBLE);

            // Repeats the handler's empty-message choice, since the Requests tab may have changed
            // txtNoData.
            if (buddiesFilter == 3) {
                if (blockedFriendsList == null || blockedFriendsList.size() == 0) {
                    txtNoData.setText("Good to see that you don't need to block anyone.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } else if (buddiesFilter == 1) {
                if (onlineFriendsList == null || onlineFriendsList.size() == 0) {
                    txtNoData.setText("None of your friends is online.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            } else if (buddiesFilter == 2) {
                if (allFriendsDataList == null || allFriendsDataList.size() == 0) {
                    txtNoData.setText("No data available.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            }
        } else if (v == txtRequests) {
            // Both are null until the friend-request reply has been handled, so the tab shows a
            // toast and stays on Buddies.
            if (friendRequestsAdapter == null || friendRequestsList == null) {
                Toast.makeText(FriendsActivity.this, "Please wait while we fetch request list.", Toast.LENGTH_LONG).show();
                return;
            } else {
                mainFilter = 1;
                txtRequests.setBackgroundResource(R.drawable.score_header);
                txtRequests.setTextColor(getResources().getColor(R.color.white));

                txtBuddies.setBackgroundResource(0);
                txtBuddies.setTextColor(getResources().getColor(R.color.yellow));

                buddiesFilterLinear.setVisibility(View.GONE);

                friendsRecycler.setAdapter(friendRequestsAdapter);

                // Checked on every open, since accepted or rejected requests may have changed the
                // list.
                if (friendRequestsList.size() == 0) {
                    txtNoData.setText("You don't have and friend request.");
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
            }
        } else if (v == txtAll) {
            // Tapping the filter already in use does nothing, not even the click sound.
            if (buddiesFilter == 2) {
                return;
            }

            buddiesFilter = 2;
            setTextFilters(txtAll);
            // The adapter exists only after the first friend-list reply; until then only the
            // filter value and highlight change, and the handler picks the matching list when it
            // creates the adapter.
            if (friendsAdapter != null)
                friendsAdapter.setData(allFriendsDataList);
            
            // A null list means the friend-list reply has not come yet, and counts as empty.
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
            if (friendsAdapter != null)
                friendsAdapter.setData(onlineFriendsList);
            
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
            if (friendsAdapter != null)
                friendsAdapter.setData(blockedFriendsList);
            
            if (blockedFriendsList == null || blockedFriendsList.size() == 0) {
                txtNoData.setText("Good to see that you don't need to block anyone.");
                txtNoData.setVisibility(View.VISIBLE);
            } else {
                txtNoData.setVisibility(View.GONE);
            }
        }

        try {
            PreferenceManager.playSound.playSoundButtonClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three filter labels are reset to yellow with no background; the tab labels are
     * styled in onClick.
     */
    private void setTextFilters(TextView view) {
        txtOnline.setBackgroundResource(0);
        txtOnline.setTextColor(getResources().getColor(R.color.yellow));

        txtAll.setBackgroundResource(0);
        txtAll.setTextColor(getResources().getColor(R.color.yellow));

        txtBlocked.setBackgroundResource(0);
        txtBlocked.setTextColor(getResources().getColor(R.color.yellow));

        // The chosen view gets the same header background and white text used for the active tab.
        view.setBackgroundResource(R.drawable.score_header);
        view.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so that replies reach this screen's handler again after it
        // returns from the game or chip store screens it starts.
        connection.setHandler(handler);
        // Also hands the Connection this activity and its loader.
        connection.setActivity(this, loader);
    }

    @Override
    public void onFriendRequestActioned(FriendsData friendsData, boolean accept) {
        // Accepting with the friend list still null sends the accept and then asks for the whole
        // list again, with the Graph API ids gathered earlier or an empty array.
        if (accept && allFriendsDataList == null) {
            // The friend list has not come yet, and was asked for before this friend: it is asked
            // for again after the accept.
            events.actionFriendRequest(friendsData.getUserId(), friendsData.getUserIdForFriends(), 1);
            events.friendList(facebookFriends, 2);
        } else if (accept) {
            // With the lists present, the friend is added locally at once, and to Online only when
            // flagged online. The adapter is notified only while All is the filter in use.
            allFriendsDataList.add(friendsData);
            if (friendsData.isOnline()) onlineFriendsList.add(friendsData);
            if (buddiesFilter == 2) {
                // The new friend is the last element, so size() - 1 is its position; with three
                // friends before the accept, position 3 is inserted.
                friendsAdapter.notifyItemInserted(allFriendsDataList.size() - 1);
            }
            events.actionFriendRequest(friendsData.getUserId(), friendsData.getUserIdForFriends(), 1);
        } else {
            // A rejected request is only sent to the server with action 0; the friend lists are
            // not touched.
            events.actionFriendRequest(friendsData.getUserId(), friendsData.getUserIdForFriends(), 0);
        }

        // Reads the list the requests adapter was built on, so this message reflects whatever that
        // list holds when the callback runs.
        if (friendRequestsList.size() == 0) {
            txtNoData.setText("You don't have any friend request.");
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            txtNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the friends adapter to move a friend between the blocked list and the All and
     * Online lists. The adapter is notified of an insertion only when the list it shows is the one
     * that gained the entry.
     */
    @Override
    public void onActionTaken(FriendsData friendsData, boolean block) {
        if (block) {
            // remove(Object) goes by FriendsData.equals; when the friend is absent from Online,
            // for example because they are offline, that call changes nothing.
            allFriendsDataList.remove(friendsData);
            onlineFriendsList.remove(friendsData);
            blockedFriendsList.add(friendsData);

            // Only the Blocked view gains a row here, at position size() - 1; for the other
            // filters just the empty message is updated.
            if (buddiesFilter == 3) {
                friendsAdapter.notifyItemInserted(blockedFriendsList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 1) {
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
            // Unblocking puts the friend back in All, and in Online only when flagged online; the
            // blocked list is not changed in this method.
            allFriendsDataList.add(friendsData);
            if (friendsData.isOnline()) {
                onlineFriendsList.add(friendsData);
            }

            System.out.println(">>>> unblocked data::::" + buddiesFilter + ":::" + blockedFriendsList.size());

            // The insertion is signalled at the end of whichever list the filter in use shows,
            // which is where the add above put it.
            if (buddiesFilter == 1) {
                friendsAdapter.notifyItemInserted(onlineFriendsList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 2) {
                friendsAdapter.notifyItemInserted(allFriendsDataList.size() - 1);
                txtNoData.setVisibility(View.GONE);
            } else if (buddiesFilter == 3) {
                // In the Blocked view the blocked list's size decides whether the empty message
                // appears; nothing here hides it.
                if (blockedFriendsList.size() == 0) {
                    txtNoData.setText("Good to see that you don't need to block anyone.");
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
