package jp.velvolio.portal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時文字列を表示用の短い形に変換する。
 * Every method returns "" for null, empty or unparsable input, never null; callers hide the view
 * on an empty result.
 */
public class DateFormatUtils {

    /** 記事の掲載開始日時(post_start_date): yyyy/mm/dd hh24:mi */
    private static final String ARTICLE_PATTERN = "yyyy/MM/dd HH:mm";
    /** 地震情報の日時(date): yyyymmddhh24miss, also sent as the quake page's query string */
    private static final String QUAKE_PATTERN = "yyyyMMddHHmmss";
    /** レコメンドの出版日(published_at): only the leading yyyy-mm-dd is read, any time after it is ignored */
    private static final String GARNOVEL_PATTERN = "yyyy-MM-dd";

    /** 一覧・ヘッドライン用の短い時刻(例: 4/1 09:05) */
    private static final String SHORT_PATTERN = "M/d HH:mm";
    /** レコメンド用の日付(例: 2021/04/01) */
    private static final String DATE_PATTERN = "yyyy/MM/dd";

    /**
     * 記事の掲載開始日時を一覧用の短い時刻にする。"2021/04/01 09:05" gives "4/1 09:05".
     */
    public static String formatTimestamp(String timestamp) {
        return format(timestamp, ARTICLE_PATTERN, SHORT_PATTERN);
    }

    /**
     * 地震情報の日時を帯に表示する時刻にする。"20210401090500" gives "4/1 09:05".
     */
    public static String formatQuakeTimestamp(String timestamp) {
        return format(timestamp, QUAKE_PATTERN, SHORT_PATTERN);
    }

    /**
     * レコメンドの出版日を日付にする。"2021-04-01T09:05:00+09:00" gives "2021/04/01".
     */
    public static String formatGarnovelTimestamp(String timestamp) {
        return format(timestamp, GARNOVEL_PATTERN, DATE_PATTERN);
    }

    private static String format(String timestamp, String inPattern, String outPattern) {
        if (timestamp == null || timestamp.isEmpty()) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.JAPAN);
        in.setLenient(false);
        try {
            Date date = in.parse(timestamp);
            return new SimpleDateFormat(outPattern, Locale.JAPAN).format(date);
        } catch (ParseException e) {
            return "";
        }
    }
}
