/*
 * Maps each server reply or socket state to the integer code used to identify it. Like EventNames,
 * the fields are instance constants, and AppData builds one instance and exposes it as response.
 * Most game replies run in sequence from 1001 to 1051. CHOOSE_SERVER uses 200, the socket states
 * use 101 to 103, and the hukum and card-dealing steps use the values 1111, 2222, 3333, 4444 and
 * 9999 outside that sequence.
 */
package com.belbenex.multiplayer.game.Constant;

public class Response {

    public final int CHOOSE_SERVER = 200;
    /**
     * Guest signup has no separate code here, so it falls under this shared login and signup
     * value.
     */
    public final int LOGIN_SIGNUP = 1001;
    public final int PLAY_ON_TABLE = 1002;
    public final int JOIN_TABLE = 1003;
    public final int NEW_USER = 1004;
    public final int GAME_START_TIME = 1005;
    public final int COLLECT_BOOT_VALUE = 1006;
    public final int DEAL_CARDS = 1007;
    /**
     * Uses 9999 as a second deal-cards code, separate from DEAL_CARDS at 1007.
     */
    public final int DEAL_CARDS_2 = 9999;
    public final int SELECT_BID = 1008;
    public final int CALL_BID = 1009;
    /**
     * The hukum timer, other-card deal, auto-select and open-timer codes use repeated-digit values
     * outside the 1001 to 1051 sequence.
     */
    public final int START_HUKUM_TIMER = 1111;
    public final int DEAL_OTHER_CARD = 2222;
    public final int AUTO_SELECT_HUKAM = 3333;
    public final int THROW_CARD = 1010;
    public final int OPEN_HUKAM_TIMER = 4444;
    public final int COLLECT_CARDS = 1011;
    public final int NEXT_TURN = 1012;
    public final int GAME_SCORE = 1013;
    /**
     * REJOIN and ROOM_LEFT both hold 1014, so a check against one of them also matches the other.
     */
    public final int REJOIN = 1014;
    public final int ROOM_LEFT = 1014;
    public final int USER_PROFILE = 1015;
    public final int GAME_TABLE_LIST = 1016;
    public final int LEADER_BOARD = 1017;
    public final int EDIT_USER_NAME = 1018;
    public final int THIRD_PARTY_SIGNUP = 1019;
    public final int CHIPS_STORE_LIST = 1020;
    public final int COINS_STORE_LIST = 1021;
    public final int DAILY_BONUS = 1022;
    public final int DAILY_BONUS_COLLECT = 1023;
    public final int WEEKLY_WINNER_CONTEST = 1024;
    public final int HIGH_LOW_FIRST_CARD = 1025;
    public final int HIGH_LOW_NEXT_CARD = 1026;
    public final int ANDER_BAHAR_FIRST_CARD = 1027;
    public final int ANDER_BAHAR_USER_SELECTION = 1028;
    public final int ANDER_BAHAR_CHIPS_ADDED = 1029;
    public final int GET_SCRATCH_CARD = 1030;
    public final int SCRATCH_CARD_CHIPS_ADDED = 1031;
    public final int UPDATE_CHIPS = 1032;
    public final int UPDATE_COINS = 1033;
    public final int COLLECT_MAGIC_BOX = 1034;
    public final int FRIENDS_LIST = 1035;
    public final int LIST_FRIEND_REQUESTS = 1036;
    public final int SEND_FRIEND_REQUEST = 1037;
    public final int ACTION_FRIEND_REQUESTS = 1038;
    public final int JOIN_FRIEND_TABLE = 1039;
    public final int INVITE_FRIENDS = 1040;
    /**
     * SEND_CHIPS uses a single code here, while EventNames has separate request and accept events
     * for sending chips.
     */
    public final int SEND_CHIPS = 1041;
    public final int NOTIFICATIONS_COUNT = 1042;
    public final int NOTIFICATIONS_LIST = 1043;
    public final int TOURNAMENT_LIST = 1044;
    public final int TOURNAMENT_JOIN = 1045;
    public final int TOURNAMENT_NEW_USER = 1046;
    public final int TOURNAMENT_ROOM_LEAVE = 1047;
    public final int TOURNAMENT_WIN = 1048;
    public final int REJOIN_TOURNAMENT = 1049;
    public final int CHECK_INAPP_PURCHASE = 1050;
    public final int MAINTENANCE_MODE = 1051;

    //SOCKET RESPONSES
    public final int SOCKET_CONNECTED = 101;
    public final int SOCKET_DISCONNECTED = 102;
    public final int REMOVED_FROM_TIMEOUT = 103;
}
