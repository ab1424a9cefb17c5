/*
 * Builds and sends the client's outbound messages to the game server. Each public method reads the
 * current user's stored identifiers through PreferenceManager and puts its own arguments into a
 * data object. It wraps that object in an envelope whose en field holds a short event code, then
 * hands the envelope to the shared Connection. No method here returns a value or reads a reply.
 * The class is a lazily created singleton that keeps the Connection and AppData instances it
 * fetched at construction, and the three table-joining methods also empty AppData's
 * pendingMessages before sending.
 */
package com.belbenex.multiplayer.game.Constant;

import com.belbenex.multiplayer.game.Utils.PreferenceManager;
import com.belbenex.multiplayer.game.Webservices.Connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods keep no mutable state of their own, so any call order the server needs is not enforced
 * here. Each method catches its own JSONException, prints it and drops the message, so a caller
 * cannot tell whether anything was sent.
 */
public class Events {
    /**
     * The single shared instance. It is created by the first getInstance call and is not replaced
     * afterwards.
     */
    private static Events events;
    /**
     * Fetched once when the singleton is built, so every message from this class goes through this
     * same Connection object.
     */
    private Connection connection = Connection.getInstance();
    /**
     * Used only for its pendingMessages list, which the join methods empty. Like connection, the
     * reference is taken at construction time.
     */
    private AppData myData = AppData.getInstance();

    public static Events getInstance() {
        // Check-then-create: the first call builds the instance, and every later call finds the
        // field set and returns the same object.
        if (events == null) events = new Events();
        return events;
    }

    /**
     * Reads the login type, serial number and device id from preferences at call time and adds
     * fixed platform, version and speed values. Those preferences need to be saved before this
     * runs, or whatever they currently hold is sent.
     */
    public void guestSignup() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("ult", PreferenceManager.getLoginType());
            objData.put("det", "android");
            objData.put("ver", "1");
            objData.put("sno", PreferenceManager.getSerialNumber());
            objData.put("dids", PreferenceManager.getDeviceId_2());
            // speed is the number 1, while ver just above is the string "1", so the two reach the
            // wire as different JSON types.
            objData.put("speed", 1);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", objData);
            // The event code sits at the top level beside data, not inside it. Every method in
            // this class uses the same two keys.
            jsonObject.put("en", "GSP");

            // Runs only after every field is in place. If any put throws, control jumps to the
            // catch and nothing is sent.
            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            // The failure is only printed. The method still returns normally and gives no sign
            // that the message was dropped.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same device fields as guestSignup plus the third-party id, name, picture, gender
     * and email. All of these are read from PreferenceManager when the method is called, so they
     * must be stored first.
     */
    public void facebookSignup() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("ult", PreferenceManager.getLoginType());
            objData.put("det", "android");
            objData.put("tId", PreferenceManager.getThirdPartyId());
            objData.put("un", PreferenceManager.getUserName());
            objData.put("ver", "1");
            objData.put("pp", PreferenceManager.getProfilePic());
            objData.put("gender", PreferenceManager.getGender());
            objData.put("email", PreferenceManager.getUserEmail());
            objData.put("sno", PreferenceManager.getSerialNumber());
            objData.put("dids", PreferenceManager.getDeviceId_2());
            objData.put("speed", 1);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", objData);
            jsonObject.put("en", "TPSP");

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only message in this class with no data object: the envelope carries just the event
     * code, and no user id or table is named.
     */
    public void playOnTable() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "POT");

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears pending messages before joining. The clear sits outside the try, so it happens even
     * when building the message fails. Only the tj table type adds a table id.
     */
    public void joinTable(String tableType, String tableId, int deck) {
        // pendingMessages may be null, so it is checked first. A null list is left as it is, and
        // the join still goes ahead.
        if( null != myData.pendingMessages )
            myData.pendingMessages.clear();

        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("tt", tableType);
            objData.put("deck", 1);

            // The match ignores case, so "tj" or "TJ" adds tableId under tbl_id. Any other type,
            // for example "pj", sends no table id, and tableId is not read. A null tableType
            // throws NullPointerException here, which the JSONException catch does not handle.
            if(tableType.equalsIgnoreCase("tj")){
                objData.put("tbl_id", tableId);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "JT");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins by value instead of table id: tt is fixed to "PJ", and privateTableId goes under
     * tblvalue as a JSON number. The event code is JT, the same as joinTable, so the server tells
     * the two apart only by tt.
     */
    public void joinPrivateTable(long privateTableId, int deck) {
        // Same null-guarded clear as in joinTable, also done before the try.
        if( null != myData.pendingMessages )
            myData.pendingMessages.clear();

        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("tt", "PJ");
            objData.put("tblvalue", privateTableId);
            objData.put("deck", 1);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "JT");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room goes under rid here, while hukumSelect, throwCard and the other room messages use
     * roomId. callBid is sent as an integer and serialNo as a string.
     */
    public void callBid(String serialNo, String room, int callBid) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("sno", serialNo);
            objData.put("bid", callBid);
            objData.put("rid", room);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CB");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the selected value under hukam and the room under roomId. No user id or serial
     * number is included.
     */
    public void hukumSelect(String roomId, String hukumSelected) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("hukam", hukumSelected);
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "SH");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The card string is passed through as given, with no check, alongside the serial number and
     * room.
     */
    public void throwCard(String serialNumber, String roomId, String Card) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("sno", serialNumber);
            objData.put("card", Card);
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "TC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the stored user id under event RJ. No room is named.
     */
    public void rejoin() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "RJ");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both the user id and the room being left. Compare tournamentRoomLeave, which sends no
     * room.
     */
    public void roomLeave(String roomId) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "RL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike roomLeave, only the user id is sent, under its own event code TRL.
     */
    public void tournamentRoomLeave() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "TRL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends just the roomId, with no user id, under event IRL.
     */
    public void isRoomLeaveCall(String roomId) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "IRL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * user_id is the caller's own id and other_id is the profile being asked for. user_uid adds
     * the caller's second stored identifier from getUserIDForFriends, so both forms of the
     * caller's id go out together.
     */
    public void getUserProfile(String userId) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("other_id", userId);
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "UP");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Table list request carrying only the user id.
     */
    public void getGameTableList() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "GTL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * time and type go under ltime and ltype exactly as given. Their ranges are not checked here.
     */
    public void getLeaderBoard(int time, int type) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("ltime", time);
            objData.put("ltype", type);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "LB");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The new name goes under un, the key facebookSignup also uses for the user name. It is not
     * validated here or saved to preferences.
     */
    public void editName(String userName){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("un", userName);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "EUN");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chips store request. It differs from getCoinsStore only in its event code, CSL against COSL.
     */
    public void getChipsStore() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CSL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Coins store request, identical in shape to getChipsStore apart from the COSL code.
     */
    public void getCoinsStore() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "COSL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the daily bonus state with the user id alone. getDailyBonusCollect is the separate
     * collect message.
     */
    public void getDailyBonus() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "DB");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isShared becomes an integer flag: true sends is_share 1, false sends 0.
     */
    public void getDailyBonusCollect(boolean isShared) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("is_share", isShared ? 1 : 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "DBC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * contestType goes under ctype unchanged.
     */
    public void getWeeklyWinnerContest(int contestType) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("ctype", contestType);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "WWC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user id and the roomId whose scores are wanted.
     */
    public void getScoreBoard(String roomId) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "SB");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the high-low sequence with the user id only. Card, round and guess come later through
     * getHighLowNextCard.
     */
    public void getHighLowFirstCard() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "HLGFC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current card, the round and the guess as ih, 1 for higher and 0 otherwise. For
     * example, round 3 with isHigher false sends round 3 and ih 0.
     */
    public void getHighLowNextCard(String card, int round , boolean isHigher) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("round", round);
            objData.put("card", card);
            objData.put("ih", isHigher ? 1 : 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "HLNC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the second card round with the user id only. The anderBahar methods below carry the
     * round and the player's choices.
     */
    public void getAnderBaharFirstCard() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "ABGFC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other flags in this class, selection maps true to 1 and false to 2, not 0. So
     * round 2 with selection false sends us 2 and round 2.
     */
    public void anderBaharUserSelection(int round , boolean selection) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("us", selection ? 1 : 2);
            objData.put("round", round);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "ABUS");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the round and the outcome, with is_win 1 for a win and 0 otherwise. No chip
     * amount is included.
     */
    public void anderBaharChipsAdd(int round ,  boolean isWin ) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("round", round);
            objData.put("is_win", isWin ? 1 : 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "ABCA");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a scratch card with the user id only. The won amount is reported afterwards through
     * scratchCardChipsAdded.
     */
    public void getScratchCard() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "GSC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * chips is sent as a long number exactly as given. No sign or range check is made here.
     */
    public void scratchCardChipsAdded(long chips ) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("chips", chips);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "SCCA");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type goes under cc as an integer.
     */
    public void collectMagicBox(int type) {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("cc", type);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CMB");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The friend ids go under tIds and the filter under flt. An empty array is sent as an empty
     * list.
     */
    public void friendList(JSONArray friendIds, int filter){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("tIds", friendIds);
            objData.put("flt", filter);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "FL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending friend request list, asked for with the user id only.
     */
    public void listFriendRequests(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "LFR");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_robot is put as a JSON boolean, unlike the 1/0 integers used for flags elsewhere in this
     * class. Both the caller's ids and both of the other user's ids are sent.
     */
    public void sendFriendRequest(String friendId, String friendUid , boolean isRobot){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());
            objData.put("other_id", friendId);
            objData.put("other_uid", friendUid);
            objData.put("is_robot", isRobot);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "SFR");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * action goes under IA as an integer. Which values are accepted is not checked here.
     */
    public void actionFriendRequest(String friendId, String friendUid , int action){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());
            objData.put("other_id", friendId);
            objData.put("other_uid", friendUid);
            objData.put("IA", action);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "AFR");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same four id fields as blockUser and unBlockUser. The three differ only in event
     * code: UF here, BU and UBU below.
     */
    public void removeFriend(String friendId, String friendUid){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());
            objData.put("other_id", friendId);
            objData.put("other_uid", friendUid);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "UF");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as removeFriend, sent under BU.
     */
    public void blockUser(String friendId, String friendUid){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());
            objData.put("other_id", friendId);
            objData.put("other_uid", friendUid);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "BU");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as removeFriend, sent under UBU.
     */
    public void unBlockUser(String friendId, String friendUid){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("user_uid", PreferenceManager.getUserIDForFriends());
            objData.put("other_id", friendId);
            objData.put("other_uid", friendUid);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "UBU");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The third join method that empties pendingMessages. Here the room is named directly under
     * roomId, and the event code is JFT rather than JT.
     */
    public void joinFriendTable(String roomId){
        if( null != myData.pendingMessages )
            myData.pendingMessages.clear();

        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "JFT");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The friend ids go under ifsids, together with the roomId they are invited to.
     */
    public void inviteFriends(JSONArray friendIds, String roomId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("ifsids", friendIds);
            objData.put("roomId", roomId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "IF");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever PreferenceManager.getOneSignalUserId holds at call time, so it belongs after
     * that id has been stored.
     */
    public void updateOneSignalId(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("osid", PreferenceManager.getOneSignalUserId());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "UOSID");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user ids go under other_userid as an array, and a single chips value is sent with them.
     * The amount is not split or checked per user here.
     */
    public void requestSendChips(JSONArray otherUserIds, long chips){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("other_userid", otherUserIds);
            objData.put("chips", chips);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "RSC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification count request with the user id only.
     */
    public void getNotificationCounts(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "NC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's second id goes under uid here, rather than under user_uid as in the friend
     * methods.
     */
    public void getNotificationList(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("uid", PreferenceManager.getUserIDForFriends());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "NL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares its name with Connection.sendMessage, which it calls at the end to send the SM event.
     * The message text is passed through as given.
     */
    public void sendMessage(String friendId , String msg){
        JSONObject objData = new JSONObject();
        try {
            // The single friendId is wrapped in a one-element array, so other_id is a list here,
            // while the friend methods send other_id as a plain string.
            JSONArray friendIds = new JSONArray();
            friendIds.put(friendId);
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("other_id", friendIds);
            objData.put("msg", msg);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "SM");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refers to a notification by its id under noti_id. removeNotification uses the same field
     * under RN.
     */
    public void acceptSendChips(String notiId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("noti_id", notiId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "ASC");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as acceptSendChips, sent under event RN.
     */
    public void removeNotification(String notiId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("noti_id", notiId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "RN");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tournament list request with the user id only.
     */
    public void getTournamentList(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "TL");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tournament id goes under tid. rejoinTournament sends the same kind of id under tnmtId
     * instead.
     */
    public void joinTournament(String tournamentId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("tid", tournamentId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "TJ");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isCoins becomes isCoin 1 for true and 0 for false.
     */
    public void watchedRewardVideo(boolean isCoins){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("isCoin", isCoins ? 1 : 0 );

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "WRV");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the key tnmtId for the tournament, unlike tid in joinTournament.
     */
    public void rejoinTournament(String tournamentId){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("tnmtId", tournamentId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "RJT");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request under INV carrying only the user id.
     */
    public void getInviteFriendsChips(){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "INV");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isChips picks the ptype string: true sends "chips", false sends "coin". data and productId
     * are passed unchanged under pdata and productId.
     */
    public void checkInAppPurchase(String data , String productId , boolean isChips){
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            objData.put("ptype", isChips ? "chips" : "coin");
            objData.put("pdata", data);
            objData.put("productId", productId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "CIAP");
            jsonObject.put("data", objData);

            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user id under event MM. This is the only method here that builds the envelope and
     * sends it with no blank line between the steps, but its shape matches the rest.
     */
    public void checkMaintenanceMode() {
        JSONObject objData = new JSONObject();
        try {
            objData.put("user_id", PreferenceManager.getUserID());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("en", "MM");
            jsonObject.put("data", objData);
            connection.sendMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
