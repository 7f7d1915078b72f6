/*
 * Holds process-wide state for the app: it tracks whether the app is in the foreground by counting
 * started activities, keeps in-memory caches of article API results and tab titles, builds the
 * WebView user agent and creates the notification channel. onCreate creates the cache lists,
 * registers both lifecycle callback objects, sets the WebView data directory for secondary
 * processes, and only then reads the user agent from a throwaway WebView. Two callback classes
 * push the open-window setting from an intent extra or a fragment argument into any activity or
 * fragment that implements OpenWindowSettingOperator. The setting condition is kept in
 * SharedPreferences, while the window setting, switching count and caches are plain fields that
 * last only as long as the process.
 */
package jp.velvolio.portal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

import jp.velvolio.portal.api.ApiArticlesFlashResult;
import jp.velvolio.portal.api.ApiArticlesGenreResult;
import jp.velvolio.portal.api.ApiArticlesTop;
import jp.velvolio.portal.api.ApiCompositionResult;
import jp.velvolio.portal.component.OpenWindowSettingOperator;
import jp.velvolio.portal.utils.DeployUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;

public class UqApplication extends MultiDexApplication {
    /**
     * Set in onCreate from DeployUtils and false before that; static so it can be read without an
     * application instance.
     */
    public static boolean isDebuggable;

    // 状態
    public enum AppStatus {
        /**
         * The callbacks set this whenever the started-activity count goes from 0 to 1, including
         * the very first launch, and replace it with FOREGROUND once a second activity starts.
         */
        BACKGROUND, // バックグラウンド状態
        RETURNED_TO_FOREGROUND, // バックグラウンドからフォアグラウンドへの復帰
        FOREGROUND, // フォアグラウンド状態
    }

    /**
     * Reset to false each time the started-activity count drops to zero, so a check marked done
     * covers only one foreground session.
     */
    private boolean isAppStatusCheckDone = false;
    /**
     * Replaced as a whole by its setter, unlike the list caches below, which are appended to.
     */
    private ApiArticlesTop apiArticlesTop;
    /**
     * Created in onCreate and never reassigned; setters append with addAll and
     * resetApiArticlesSecondResult empties it, so callers must reset before storing fresh results
     * or entries will be duplicated.
     */
    private List<ApiArticlesFlashResult> apiArticlesFlashResultMain;
    private List<ApiArticlesGenreResult> apiArticlesGenreResultEntertainment;
    private List<ApiArticlesGenreResult> apiArticlesGenreResultSports;
    private List<ApiArticlesGenreResult> apiArticlesGenreResultSmallNeta;
    private List<ApiArticlesGenreResult> apiArticlesGenreResultTopic;
    private List<ApiCompositionResult> apiCompositionResult;

    /**
     * Stays null until the first setTabTitle call and is never rebuilt after that.
     */
    private List<String> tabTitles;
    /**
     * 1000 * 60 * 20 = 1,200,000 ms, so cached data counts as stale 20 minutes after
     * activatedTime.
     */
    private static long cacheEffectiveTime = 1000 * 60 * 20;

    /**
     * Starts as FOREGROUND before any activity has started.
     */
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    /**
     * 0 means no activity has started yet; the first onActivityStarted sets it, and after that
     * only resetActivatedTime moves it.
     */
    private long activatedTime = 0;
    /**
     * Counted by isShowNormalAdviseDialog and capped at 3 there; only
     * clearLiteSimpleSwitchingCount sets it back to zero.
     */
    private int liteSimpleSwitchingCount = 0;

    /**
     * アプリの表示設定状態
     */
    public static final int TOP_WINDOW_LITE = 0; // ライトの時
    /**
     * TOP_WINDOW_LITE and TOP_WINDOW_NORMAL are the values meant for mTopWindowSetting.
     */
    public static final int TOP_WINDOW_NORMAL = 1; // 標準の時
    /**
     * Kept in memory only, so it returns to 0 (TOP_WINDOW_LITE) whenever the process restarts; the
     * persisted choice is the setting condition in SharedPreferences.
     */
    public int mTopWindowSetting;

    /**
     * Registered on each FragmentActivity's FragmentManager and gives attached fragments the same
     * open-window setting that activities get from their intent.
     */
    private static class OpenWindowSettingOperatorFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

        /**
         * Uses 0 when the argument key is missing; fragments without an arguments Bundle are left
         * untouched.
         */
        private void restore(Fragment fragment) {
            if (fragment instanceof OpenWindowSettingOperator) {
                Bundle extras = fragment.getArguments();
                if (extras != null) {
                    int openWindowSetting = extras.getInt(UqConstants.EXTRA_OPEN_WINDOW_SETTING, 0);
                    ((OpenWindowSettingOperator) fragment).setOpenWindowSetting(openWindowSetting);
                }
            }
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            restore(f);
        }
    }

    /**
     * Applies the intent's open-window setting when an activity is created, and keeps the fragment
     * callback registered for exactly the life of each FragmentActivity.
     */
    private static class OpenWindowSettingOperatorActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * A single instance is shared by every FragmentActivity; this works because the fragment
         * callback holds no state of its own.
         */
        private OpenWindowSettingOperatorFragmentLifecycleCallbacks openWindowSettingOperatorFragmentLifecycleCallbacks;

        public OpenWindowSettingOperatorActivityLifecycleCallbacks(OpenWindowSettingOperatorFragmentLifecycleCallbacks openWindowSettingOperatorFragmentLifecycleCallbacks) {
            this.openWindowSettingOperatorFragmentLifecycleCallbacks = openWindowSettingOperatorFragmentLifecycleCallbacks;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // An intent without the extra gives 0, so the setting is still applied, just with
            // value 0.
            if (activity instanceof OpenWindowSettingOperator) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    int openWindowSetting = intent.getIntExtra(UqConstants.EXTRA_OPEN_WINDOW_SETTING, 0);
                    ((OpenWindowSettingOperator) activity).setOpenWindowSetting(openWindowSetting);
                }
            }
            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                // Passing false limits the callback to fragments this manager holds directly, so
                // nested child fragments are not given the setting.
                fragmentManager.registerFragmentLifecycleCallbacks(openWindowSettingOperatorFragmentLifecycleCallbacks, false);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                // Unregistering on destroy keeps the FragmentManager from holding the shared
                // callback after the activity is gone.
                fragmentManager.unregisterFragmentLifecycleCallbacks(openWindowSettingOperatorFragmentLifecycleCallbacks);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Non-static so it can write the application's mAppStatus, activatedTime and check-done flag.
     */
    private class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities started and not yet stopped.
         */
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            running++;
            // Example: A starts (1, RETURNED_TO_FOREGROUND), then B starts (2, FOREGROUND), then A
            // stops (1, unchanged), then B stops (0, BACKGROUND); Android starts the new activity
            // before stopping the old one, so a switch between screens never passes through zero.
            if (running == 1) {
                mAppStatus = UqApplication.AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                mAppStatus = UqApplication.AppStatus.FOREGROUND;
            }
            // Only the first start of the process sets the time, so returning from the background
            // does not restart the cache timer.
            if (activatedTime == 0) {
                activatedTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            running--;
            // Reaching zero means no activity is visible, which counts as the app going to the
            // background.
            if (running == 0) {
                mAppStatus = UqApplication.AppStatus.BACKGROUND;
                setAppStatusCheckDone(false);
            }
        }

    }

    /**
     * WebViewのUserAgent
     */
    public String mUserAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Evaluated once per process, before the lists and callbacks are set up.
        isDebuggable = DeployUtils.isDebuggable(getApplicationContext());

        // Created here so the appending setters and the clear calls always have a list to work on.
        apiArticlesFlashResultMain = new ArrayList<>();
        apiArticlesGenreResultEntertainment = new ArrayList<>();
        apiArticlesGenreResultSports = new ArrayList<>();
        apiArticlesGenreResultSmallNeta = new ArrayList<>();
        apiArticlesGenreResultTopic = new ArrayList<>();

        apiCompositionResult = new ArrayList<>();

        // ApplicationLifecycleCallbacks
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        // Each activity creation is handled by both callback objects: one counts starts and stops,
        // the other applies the open-window setting.
        registerActivityLifecycleCallbacks(new OpenWindowSettingOperatorActivityLifecycleCallbacks(new OpenWindowSettingOperatorFragmentLifecycleCallbacks()));

        // On Android P and above, each process needs to point to a different
        // data directory. Do so automatically for secondary processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This must stay ahead of setupUserAgent, because WebView refuses a new data directory
            // suffix once a WebView has been created in the process.
            String processName = getProcessName();
            String packageName = getPackageName();
            // The main process is named after the package, so only secondary processes get a
            // suffixed directory.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // On failure this leaves mUserAgent null.
        setupUserAgent();

        Environment environment = new Environment();
        environment.setup(this);

        // Calling this on every launch is harmless, because creating a channel whose id already
        // exists does not reset the user's settings for it.
        createChannelId();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 通知Channelを作成する
     */
    private void createChannelId() {
        // Notification channels exist only from API 26, and older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(UqConstants.UQ_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * UserAgentを設定する
     */
    private void setupUserAgent() {
        try {
            // A throwaway WebView is built only to read the platform's default user agent; any
            // exception is swallowed, so mUserAgent stays null.
            WebView webView = new WebView(getApplicationContext());
            setUserAgent(webView.getSettings().getUserAgentString());
        } catch (Exception e) {
        }
    }

    public void setAppStatusCheckDone(boolean flag) {
        isAppStatusCheckDone = flag;
    }

    public boolean hasAppStatusCheckDone() {
        return isAppStatusCheckDone;
    }

    /**
     * Takes one tab_name per result entry in order, for example 5 entries give 5 titles; once
     * tabTitles exists, later calls change nothing.
     */
    public void setTabTitle(ApiArticlesTop result) {
        final int size;
        if (tabTitles == null) {
            size = result.result.size();
            tabTitles = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                tabTitles.add(result.result.get(i).tab_name);
            }
        }
    }

    public List<String> getTabTitle() {
        // Returns the live list, or null if setTabTitle has not run yet.
        return tabTitles;
    }

    public void setApiArticlesTop(ApiArticlesTop apiArticlesTop) {
        this.apiArticlesTop = apiArticlesTop;
    }

    public ApiArticlesTop getApiArticlesTop() {
        return apiArticlesTop;
    }

    public void setApiArticlesFlashResultMain(List<ApiArticlesFlashResult> apiArticlesFlashResultMain) {
        // Appends instead of replacing, so storing the same list twice without a reset doubles its
        // entries.
        this.apiArticlesFlashResultMain.addAll(apiArticlesFlashResultMain);
    }

    public List<ApiArticlesFlashResult> getApiArticlesFlashResultMain() {
        return apiArticlesFlashResultMain;
    }

    public void setApiArticlesGenreResultEntertainment(List<ApiArticlesGenreResult> apiArticlesGenreResultEntertainment) {
        this.apiArticlesGenreResultEntertainment.addAll(apiArticlesGenreResultEntertainment);
    }

    public List<ApiArticlesGenreResult> getApiArticlesGenreResultEntertainment() {
        return apiArticlesGenreResultEntertainment;
    }

    public void setApiArticlesGenreResultSports(List<ApiArticlesGenreResult> apiArticlesGenreResultSports) {
        this.apiArticlesGenreResultSports.addAll(apiArticlesGenreResultSports);
    }

    public List<ApiArticlesGenreResult> getApiArticlesGenreResultSports() {
        return apiArticlesGenreResultSports;
    }

    public void setApiArticlesGenreResultSmallNeta(List<ApiArticlesGenreResult> apiArticlesGenreResultSmallNeta) {
        this.apiArticlesGenreResultSmallNeta.addAll(apiArticlesGenreResultSmallNeta);
    }

    public List<ApiArticlesGenreResult> getApiArticlesGenreResultSmallNeta() {
        return apiArticlesGenreResultSmallNeta;
    }

    public void setApiArticlesGenreResultTopic(List<ApiArticlesGenreResult> apiArticlesGenreResultTopic) {
        this.apiArticlesGenreResultTopic.addAll(apiArticlesGenreResultTopic);
    }

    public List<ApiArticlesGenreResult> getApiArticlesGenreResultTopic() {
        return apiArticlesGenreResultTopic;
    }

    public void resetApiArticlesTopResult() {
        if (apiArticlesTop != null) {
            // Empties the result list inside the stored object but keeps the object, so
            // getApiArticlesTop still returns non-null afterwards.
            apiArticlesTop.result.clear();
        }
    }

    public void resetApiArticlesSecondResult() {

        // The composition list is cleared here too, although hasSecondArticlesResultCache does not
        // check it.
        if (apiCompositionResult != null) {
            apiCompositionResult.clear();
        }

        if (apiArticlesFlashResultMain != null) {
            apiArticlesFlashResultMain.clear();
        }
        if (apiArticlesGenreResultEntertainment != null) {
            apiArticlesGenreResultEntertainment.clear();
        }
        if (apiArticlesGenreResultSports != null) {
            apiArticlesGenreResultSports.clear();
        }
        if (apiArticlesGenreResultSmallNeta != null) {
            apiArticlesGenreResultSmallNeta.clear();
        }
        if (apiArticlesGenreResultTopic != null) {
            apiArticlesGenreResultTopic.clear();
        }
    }

    public boolean hasSecondArticlesResultCache() {
        // True only when the flash list and all four genre lists each hold at least one entry; one
        // empty list makes the whole cache count as missing.
        if (apiArticlesFlashResultMain == null || apiArticlesFlashResultMain.size() == 0) {
            return false;
        }
        if (apiArticlesGenreResultEntertainment == null || apiArticlesGenreResultEntertainment.size() == 0) {
            return false;
        }
        if (apiArticlesGenreResultSports == null || apiArticlesGenreResultSports.size() == 0) {
            return false;
        }
        if (apiArticlesGenreResultSmallNeta == null || apiArticlesGenreResultSmallNeta.size() == 0) {
            return false;
        }
        if (apiArticlesGenreResultTopic == null || apiArticlesGenreResultTopic.size() == 0) {
            return false;
        }
        return true;
    }

    // ***********************************************************
    // ライトとシンプルの切り替え設定
    // ***********************************************************

    public int getWindowSetting() {
        return mTopWindowSetting;
    }

    public void saveWindowSetting(int condition) {
        // Sets the field only and writes nothing to storage, unlike saveSettingCondition.
        mTopWindowSetting = condition;
    }

    public int getSettingCondition() {
        SharedPrefUtils sharedPrefUtils = SharedPrefUtils.instance(this);
        // The default -1 equals CHECK_TERMS_NO, so a missing key and a stored "not accepted" both
        // return NOTERMSCHECK (4); a stored 1 instead returns the saved condition, or UNSET (3) if
        // none was saved.
        if (sharedPrefUtils.read(UqConstants.CHECK_TERMS, -1) == -1) {
            return UqConstants.SETTING_CONDITION_NOTERMSCHECK;
        } else {
            return sharedPrefUtils.read(UqConstants.KEY_SETTING_CONDITION_CHECK, UqConstants.SETTING_CONDITION_UNSET);
        }
    }

    public void saveSettingCondition(int condition) {
        SharedPrefUtils sharedPrefUtils = SharedPrefUtils.instance(this);
        // Persisted, so it survives restarts, but getSettingCondition ignores it until the terms
        // flag holds a value other than -1.
        sharedPrefUtils.write(UqConstants.KEY_SETTING_CONDITION_CHECK, condition);
    }

    public void setUserAgent(String userAgent) {
        // Appends the app's own marker string to the given agent.
        mUserAgent = userAgent + getString(R.string.user_agent_uqapp);
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setApiCompositionResult(List<ApiCompositionResult> compositionResult) {
        // Appends like the other list setters, so a reset is needed first to avoid duplicates.
        apiCompositionResult.addAll(compositionResult);
    }

    public List<ApiCompositionResult> getApiCompositionResult() {
        return apiCompositionResult;
    }

    /**
     * ライト/シンプル切り替え回数を初期化する
     */
    public void clearLiteSimpleSwitchingCount() {
        liteSimpleSwitchingCount = 0;
    }

    /**
     * 標準表示を勧めるダイアログの表示を判定する
     *
     * @return ダイアログを出す時はtrue、出さない時はfalse
     */
    public boolean isShowNormalAdviseDialog() {
        // Example with LITE on each call: counts 1 and 2 return false, the third call returns
        // true, and every later call returns false at the cap until the count is cleared; calls in
        // other modes leave the count alone.
        if (liteSimpleSwitchingCount >= 3) {
            return false;
        }
        if (getSettingCondition() == UqConstants.SETTING_CONDITION_LITE) {
            liteSimpleSwitchingCount++;
        }
        return liteSimpleSwitchingCount == 3;
    }

    /**
     * Contextを利用してUqApplicationのインスタンスを取得する
     *
     * @param context Context
     * @return UqApplicationのインスタンス
     */
    public UqApplication get(Context context) {
        // The cast relies on the application context being this class.
        return (UqApplication) context.getApplicationContext();
    }

    /**
     * アプリの状態を取得する
     *
     * @return アプリの状態
     */
    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    /**
     * キャッシュを削除するかどうか
     *
     * @return true:削除 / false:削除しない
     */
    public boolean needToClearCache() {
        // Example: 1,300,000 ms after activation gives true, and 600,000 ms gives false; a clock
        // set backwards gives a negative value and also clears, and if no activity has started,
        // activatedTime is 0, so the full epoch time counts as elapsed and the cache is cleared.
        long operationTime = System.currentTimeMillis() - this.activatedTime;
        LogUtils.d("CacheTime", "operationTime:" + operationTime);
        return operationTime < 0 || operationTime >= cacheEffectiveTime;
    }

    /**
     * 起動時刻を現在時刻にリセットする
     */
    public void resetActivatedTime() {
        this.activatedTime = System.currentTimeMillis();
    }


    /**
     * マーカーをセットする
     * @param markType マークタイプ
     */
    public static void setMarkType(int markType, TextView markText, Context context) {
        // Each visible branch sets visibility explicitly, because the same TextView may have been
        // hidden by an earlier call.
        switch (markType) {
            case UqConstants.TOP_MARK_NEW:
            // AUTO is drawn exactly like NEW.
            case UqConstants.TOP_MARK_AUTO:

                markText.setVisibility(View.VISIBLE);
                markText.setText(context.getText(R.string.common_new_text));
                markText.setTextColor(ResourcesCompat.getColorStateList(context.getResources(), R.color.colorPink, context.getTheme()));
                markText.setBackgroundResource(R.drawable.style_top_new_border_line);
                // setPadding takes raw pixels, so the padding does not scale with screen density.
                markText.setPadding(6, 6, 6, 6);
                break;
            case UqConstants.TOP_MARK_LIVE:
                markText.setVisibility(View.VISIBLE);
                markText.setText(context.getText(R.string.common_live_text));
                markText.setTextColor(ResourcesCompat.getColorStateList(context.getResources(), R.color.colorLightBlue, context.getTheme()));
                markText.setBackgroundResource(R.drawable.style_top_live_border_line);
                markText.setPadding(6, 6, 6, 6);
                break;
            case UqConstants.TOP_MARK_PADDING:
            case UqConstants.TOP_MARK_NOTHING:

                // マークなしの場合、表示しない
                markText.setVisibility(View.GONE);
                break;
            default:

                // デフォルトの場合、非表示とする
                markText.setVisibility(View.GONE);
                break;
        }
    }
}
