/*
 * Holds the shared constants: integer codes for version checks, terms state, display settings,
 * top-screen marks, tabs, list view types and genre ids, plus SharedPreferences keys, an intent
 * extra key and the notification channel id. UqApplication uses the terms key and setting codes in
 * getSettingCondition, the mark codes in setMarkType, and the extra key in both open-window
 * callbacks.
 */
package jp.velvolio.portal;

@SuppressWarnings("WeakerAccess")
public class UqConstants {
    /**
     * Private constructor so the class cannot be instantiated.
     */
    private UqConstants() {
    }

    /**
     * 通知チャンネルID
     */
    public static final String UQ_CHANNEL_ID = "UQ_CHANNEL_ID";

    public static final int VERSION_CHECK_FORCE = 2;
    public static final int VERSION_CHECK_STABLE = 1;
    public static final int VERSION_CHECK_LATEST = 0;

    /**
     * Equals the -1 default read in getSettingCondition, so a stored NO behaves the same as no
     * stored value.
     */
    public static final int CHECK_TERMS_NO = -1; // 利用規約未確認の場合
    public static final int CHECK_TERMS_OK = 1; // 利用規約確認済みの場合

    public static final int SETTING_CONDITION_AUTO = 0; // 自動判定の場合
    public static final int SETTING_CONDITION_NORMAL = 1; // 標準の場合
    public static final int SETTING_CONDITION_LITE = 2; // ライトの場合
    /**
     * Returned when terms are accepted but no condition was ever saved.
     */
    public static final int SETTING_CONDITION_UNSET = 3; // 未設定の場合

    /**
     * Returned by getSettingCondition when terms are unaccepted, rather than stored as a setting.
     */
    public static final int SETTING_CONDITION_NOTERMSCHECK = 4; // 利用規約未確認の場合

    public static final int ARTICLES_GET_COUNT = 8; // 取得する記事数
    public static final int TOP_MARK_AUTO = 1; // 自動判定の場合
    public static final int TOP_MARK_NEW = 2; // NEWマークの場合
    public static final int TOP_MARK_LIVE = 3; // LIVEマークの場合
    public static final int TOP_MARK_NOTHING = 4; // マーク利用なしの場合
    /**
     * Handled like NOTHING, so the mark is hidden.
     */
    public static final int TOP_MARK_PADDING = 6;

    // KEY
    public static final String CHECK_TERMS = "check_terms"; // 利用規約チェック
    public static final String DAILY_WEATHER_ANMW = "daily_weather_anmw";
    public static final String DAILY_FORTUNE_ANFT = "daily_fortune_anft";
    public static final String DAILY_TOOLS_NEED_TO_UPDATE = "daily_tools_need_to_update";
    public static final String WEATHER_URL_EXTRA_PARAM = "weather_url_extra_param";

    /**
     * SharedPreferences key holding one of the SETTING_CONDITION values.
     */
    public static final String KEY_SETTING_CONDITION_CHECK = "key_setting_condition_check"; // 表示設定

    public static final int TAB_MAIN_POSITION = 0;
    public static final int TAB_CURRENT_TOPICS_POSITION = 1;
    public static final int TAB_ENTERTAINMENT_POSITION = 2;
    public static final int TAB_SPORTS_POSITION = 3;
    public static final int TAB_SMALL_NETA_POSITION = 4;

    public static final int VIEW_TYPE_SMALL = 0;
    public static final int VIEW_TYPE_MEDIUM = 1;
    public static final int VIEW_TYPE_MEDIUM_BG_GRAY = 2;
    public static final int VIEW_TYPE_LARGE = 3;
    public static final int VIEW_TYPE_SMALL_NO_IMAGE = 4;
    public static final int VIEW_TYPE_COPY_RIGHT = 5;
    public static final int VIEW_TYPE_TOPIC_TITLE = 6;
    public static final int VIEW_TYPE_GENRE_LIST = 7;
    public static final int VIEW_TYPE_BORDER_TOPIC_TITLE = 8;
    public static final int VIEW_TYPE_SEC_SMALL = 9;
    public static final int VIEW_TYPE_FIRST_BOTTOM_MEDIUM = 10;
    public static final int VIEW_TYPE_SCROLL_EVENT_MEASUREMENT = 11;
    public static final int VIEW_TYPE_DUMMY_HEADER = 12;
    public static final int VIEW_TYPE_SMALL_NO_IMAGE_CP_MAIN = 13;
    /**
     * View types run from 0 to 14 without gaps or repeats, so a new type needs an unused number.
     */
    public static final int VIEW_TYPE_SMALL_NO_IMAGE_CP = 14;


    // GENRE ID
    public static final int SEC_GENRE_SMALL_NETA = 1;
    public static final int SEC_GENRE_ENTERTAINMENT = 5;
    public static final int SEC_GENRE_SPORTS = 6;
    public static final int SEC_GENRE_TOPIC = 8;

    // intent extra param
    public static final String EXTRA_OPEN_WINDOW_SETTING = "extra_open_window_setting";
    public static final String ITEM_CATEGORY_SCROLL = "Scroll";

    public static final String UQLIFE_PACKAGE_NAME = "jp.velvolio.portal";
}
