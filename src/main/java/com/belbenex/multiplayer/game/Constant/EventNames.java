/*
 * Maps each game and social action to the short string code used as its event name. The fields are
 * instance constants rather than static ones, so callers read them through an instance, such as
 * the one AppData creates and exposes as eventNames. Each code is a short uppercase abbreviation,
 * and REQUEST and RESPONSE give the two message directions.
 */
package com.belbenex.multiplayer.game.Constant;

public class EventNames {

    /**
     * Direction markers: "req" for outgoing messages and "res" for incoming ones.
     */
    public final String REQUEST = "req";
    public final String RESPONSE = "res";
    /**
     * Guest and third-party signups use separate codes, although Response gives both a shared
     * LOGIN_SIGNUP code and a THIRD_PARTY_SIGNUP code.
     */
    public final String GUEST_SIGNUP = "GSP";
    public final String THIRD_PARTY_SIGNUP = "TPSP";
    public final String PLAY_ON_TABLE = "POT";
    public final String JOIN_TABLE = "JT";
    public final String NEW_USER = "NU";
    public final String GAME_START_TIME = "GST";
    public final String COLLECT_BOOT_VALUE = "CBV";
    public final String START_HUKUM_TIMER = "SHT";
    public final String DEAL_CARDS = "DC";
    /**
     * SELECT_BID and SCORE_BOARD further down both hold "SB", so the code alone does not tell the
     * two apart.
     */
    public final String SELECT_BID = "SB";
    public final String CALL_BID = "CB";
    public final String SELECT_HUKUM = "SH";
    public final String DEAL_OTHER_CARD = "DOC";
    public final String AUTO_SELECT_HUKAM = "ASH";
    public final String NEXT_TURN = "NT";
    public final String THROW_CARD = "TC";
    public final String OPEN_HUKAM_TIMER = "OHT";
    public final String COLLECT_CARDS = "CC";
    public final String GAME_SCORE = "GS";
    public final String REJOIN = "RJ";
    public final String ROOM_LEAVE = "RL";
    public final String USER_PROFILE = "UP";
    public final String GAME_TABLE_LIST = "GTL";
    public final String LEADER_BOARD = "LB";
    public final String EDIT_USER_NAME = "EUN";
    public final String IS_ROOM_LEAVE_CALL = "IRL";
    public final String CHIPS_STORE_LIST = "CSL";
    public final String COINS_STORE_LIST = "COSL";
    public final String DAILY_BONUS = "DB";
    public final String DAILY_BONUS_COLLECT = "DBC";
    public final String WEEKLY_WINNER_CONTEST = "WWC";
    public final String SCORE_BOARD = "SB";
    public final String COINS_CUT = "COC";
    /**
     * The mini-game codes group by prefix: HL for high-low, AB for ander bahar and SC for scratch
     * cards.
     */
    public final String GET_HIGH_LOW_FIRST_CARD = "HLGFC";
    public final String GET_HIGH_NEXT_CARD = "HLNC";
    public final String ANDER_BAHAR_FIRST_CARD = "ABGFC";
    public final String ANDER_BAHAR_USER_SELECTED = "ABUS";
    public final String ANDER_BAHAR_CHIPS_ADDED = "ABCA";
    public final String GET_SCRATCH_CARD = "GSC";
    public final String SCRATCH_CARD_CHIPS_ADDED = "SCCA";
    public final String UPDATE_CHIPS = "UC";
    public final String UPDATE_COINS = "UCO";
    public final String COLLECT_MAGIC_BOX = "CMB";
    public final String FRIEND_LIST = "FL";
    public final String LIST_FRIEND_REQUESTS = "LFR";
    public final String SEND_FRIEND_REQUEST = "SFR";
    public final String ACTION_FRIEND_REQUEST = "AFR";
    public final String UNFRIEND = "UF";
    public final String BLOCK_USER = "BU";
    public final String UNBLOCK_USER = "UBU";
    public final String JOIN_FRIEND_TABLE = "JFT";
    public final String INVITE_FRIENDS = "IF";
    public final String UPDATE_ONESIGNAL_ID = "UOSID";
    public final String REQUEST_SEND_CHIPS = "RSC";
    public final String NOTIFICATIONS_COUNT = "NC";
    public final String NOTIFICATIONS_LIST = "NL";
    public final String SEND_MESSAGE = "SM";
    public final String ACCEPT_SEND_CHIPS = "ASC";
    public final String REMOVE_NOTIFICATION = "RN";
    public final String TOURNAMENT_LIST = "TL";
    /**
     * This "TJ" is the same literal the table list adapter passes when joining, while JOIN_TABLE
     * holds "JT".
     */
    public final String TOURNAMENT_JOIN = "TJ";
    public final String TOURNAMENT_NEW_USER = "TNU";
    public final String TOURNAMENT_ROOM_LEAVE = "TRL";
    public final String TOURNAMENT_WIN = "TW";
    public final String WATCHED_REWARD_VIDEO = "WRV";
    public final String REJOIN_TOURNAMENT = "RJT";
    public final String INVITE_FRIENDS_CHIPS = "INV";
    public final String CHECK_INAPP_PURCHASE = "CIAP";
    public final String MAINTENANCE_MODE = "MM";
    /**
     * "GE" here differs from the abbreviation style of the other request codes.
     */
    public final String GAME_REQUEST = "GE";
}
