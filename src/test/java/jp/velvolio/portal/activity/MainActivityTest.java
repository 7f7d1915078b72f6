/*
 * Runs MainActivity under Robolectric and checks the top screen's behaviour against PortalServer.
 * The areas covered are the launch-time version check and its dialogs, the tabs, list rows and
 * ads, the notices and daily-tool tiles, the lite/normal switch, paging, pull-to-refresh and row
 * taps. Most tests store a setting condition with TestSupport.storeSetUp before starting the
 * activity, so the launch goes straight to the top screen. Data arrives asynchronously, so checks
 * poll with TestSupport.waitUntil, and many tests also assert on the request paths PortalServer
 * recorded. The private helpers read the view tree and pop started intents, so every tap that
 * opens a page must be followed by exactly one openedUrl call, in tap order.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.socdm.d.adgeneration.ADG;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.fragment.AppRetryDialogFragment;
import jp.velvolio.portal.fragment.ChangeNormalAdviceDialogFragment;
import jp.velvolio.portal.fragment.VersionCheckDialogFragment;
import jp.velvolio.portal.stubserver.PortalServer;
import jp.velvolio.portal.utils.SharedPrefUtils;

/**
 * The top screen's jobs, run through MainActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainActivityTest {

    /**
     * Called before every test, so each test begins from the host state that TestSupport.startHost
     * sets up before any request is recorded.
     */
    @Before
    public void setUp() {
        TestSupport.startHost();
    }

    @Test
    public void launchWithNothingStoredChecksTheVersionThenOpensTheTerms() {
        // Nothing is stored here, so no setting condition and no terms answer exist; the started
        // activity shows up only after the asynchronous version check, so the test waits for it
        // rather than asserting at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TermsOfServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The version path among the recorded requests shows the check ran even on a first launch
        // that ends on the terms page.
        assertTrue(PortalServer.requests().contains("/app-version/android"));
    }

    @Test
    public void topScreenShowsTabsRowsAndAds() {
        // Storing the NORMAL condition first is what lets startTop land on the top screen with the
        // normal layout and its banner.
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        TabLayout tabs = activity.findViewById(R.id.topFullTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The five tab labels must appear in exactly this order.
        assertEquals(List.of("主要", "時事", "芸能", "スポーツ", "小ネタ"), titles);

        // 主要: the top block (short title when there is one), its in-feed ad, then the flash list
        RecyclerView main = activity.findViewById(R.id.topFullMainRecyclerView);
        // The main tab shows the short form of the top article's title, and the genre tab below
        // shows the full one; each title is followed by its time and source.
        TestSupport.waitUntil(() -> texts(main).containsAll(List.of("静岡の小学校で避難訓練", "12/17 08:59", "日本ニュース社",
                "バラエティ番組 放送500回を達成", "12/17 08:42", "芸能ウォッチ")));
        // RecyclerView binds only rows it has laid out, and texts reads only attached children, so
        // the list is scrolled to bring the in-feed ad row (around position 9) on screen.
        main.scrollToPosition(9);
        // The ad row is expected to show "Ad " followed by the normal layout's small in-feed id;
        // the lite test expects the lite id at the same place.
        TestSupport.waitUntil(() -> texts(main).contains("Ad " + activity.getString(R.string.main_small_infeed_ad_id)));
        // Position 14 lies inside the flash list that follows the top block and its ad.
        main.scrollToPosition(14);
        TestSupport.waitUntil(() -> texts(main).containsAll(List.of("【速報】札幌で震度3の地震 津波の心配なし", "12/17 08:57", "ポータル通信")));

        // the banner shows the ad it received
        ViewGroup banner = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner container's first child is an ADG whose location id must match banner_ad_id,
        // and a non-null background shows that it received an ad.
        assertEquals(activity.getString(R.string.banner_ad_id), ((ADG) banner.getChildAt(0)).getLocationId());
        assertNotNull(banner.getChildAt(0).getBackground());

        // a genre tab: its top articles (full titles) and its genre list row
        ((ViewPager) activity.findViewById(R.id.topFullViewPager)).setCurrentItem(1);
        // Selecting page 1 of the pager brings up the first genre tab, whose topic list repeats
        // the top article under its full title.
        RecyclerView topic = activity.findViewById(R.id.topFullTopicRecyclerView);
        TestSupport.waitUntil(() -> texts(topic).containsAll(List.of("静岡の小学校で避難訓練 児童23人参加", "福井で記録的な大雪 交通に乱れ")));
    }

    @Test
    public void optionalUpdateAsksAndCancelGoesOnToTheTopScreen() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        // With these two versions the check offers the optional update dialog; DialogsTest shows
        // that both set to 3.1.0 gives the forced dialog instead.
        PortalServer.setAppVersion("3.1.0", "2.0.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> TestSupport.find(activity.getSupportFragmentManager(), VersionCheckDialogFragment.class) != null);
        TestSupport.find(activity.getSupportFragmentManager(), VersionCheckDialogFragment.class).requireView().findViewById(R.id.versionCheckCancelButton).performClick();
        TabLayout tabs = activity.findViewById(R.id.topFullTabLayout);
        // Reaching five tabs proves that cancel let the launch continue to the loaded top screen.
        TestSupport.waitUntil(() -> tabs.getTabCount() == 5);
    }

    @Test
    public void failedCheckShowsRetryAndRetryChecksAgain() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        // A 503 on the version path makes the check fail, which must bring up
        // AppRetryDialogFragment rather than the top screen.
        PortalServer.setErrorStatus("/app-version/android", 503);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> TestSupport.find(activity.getSupportFragmentManager(), AppRetryDialogFragment.class) != null);
        // Status 0 is set before the retry tap so the second check succeeds, as the following wait
        // for five tabs confirms.
        PortalServer.setErrorStatus("/app-version/android", 0);
        TestSupport.find(activity.getSupportFragmentManager(), AppRetryDialogFragment.class).requireView().findViewById(R.id.appRetryExecuteButton).performClick();
        TabLayout tabs = activity.findViewById(R.id.topFullTabLayout);
        TestSupport.waitUntil(() -> tabs.getTabCount() == 5);
        // Exactly two version requests: the failed one and the one the retry button sent.
        assertEquals(2, PortalServer.requests().stream().filter("/app-version/android"::equals).count());
    }

    @Test
    public void noticesQuakeStripAndUnsetDailyToolsOpenTheirPages() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        View quake = activity.findViewById(R.id.topQuakeInfoLayout);
        // Notices and the quake strip load separately, so the test waits until the strip is shown
        // and the information block holds its one text.
        TestSupport.waitUntil(() -> quake.getVisibility() == View.VISIBLE && texts(activity.findViewById(R.id.topInformationLayout)).size() == 1);
        assertEquals(List.of("【重要】12月20日未明にメンテナンスを行います"), texts(activity.findViewById(R.id.topEmergencyLayout)));
        assertEquals(List.of("年末年始のサービス提供についてのお知らせ"), texts(activity.findViewById(R.id.topInformationLayout)));
        assertEquals(List.of("地震情報", "12/17 08:12", "千葉県東方沖で震度3の地震がありました（M4.2）"), texts(quake));

        ((ViewGroup) activity.findViewById(R.id.topEmergencyLayout)).getChildAt(0).findViewById(0).performClick();
        // Each openedUrl pops the intent the last tap started, so the next tap's check sees only
        // its own intent.
        assertEquals("https://portal.velvolio.jp/info/maintenance", openedUrl(activity, WebViewActivity.class));
        ((ViewGroup) activity.findViewById(R.id.topInformationLayout)).getChildAt(0).findViewById(0).performClick();
        assertEquals("https://portal.velvolio.jp/info/2026-12-newyear", openedUrl(activity, WebViewActivity.class));
        quake.performClick();
        // The quake strip opens a URL on the local host, with the quake's time as its query.
        assertEquals("http://127.0.0.1:18765/quake/?20261217081200", openedUrl(activity, WebViewActivity.class));

        // with no area and no sign stored, the tiles open the setting pages
        activity.findViewById(R.id.topFullWeatherLayout).performClick();
        // With no area or sign stored, the tiles start SettingsWebViewActivity, and openedUrl
        // reads its SETTING_URL extra.
        assertEquals(activity.getString(R.string.url_weather), openedUrl(activity, SettingsWebViewActivity.class));
        activity.findViewById(R.id.topFullFortuneLayout).performClick();
        assertEquals(activity.getString(R.string.url_fortune), openedUrl(activity, SettingsWebViewActivity.class));
    }

    @Test
    public void storedDailyToolsShowTheirDataAndTilesOpenTheirPages() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        SharedPrefUtils prefs = SharedPrefUtils.instance(RuntimeEnvironment.getApplication());
        // Area "01" and fortune 3 are stored before the start so the first load shows that area's
        // weather with an alert icon, and that sign and rank.
        prefs.write(UqConstants.DAILY_WEATHER_ANMW, "01");
        prefs.write("daily_fortune_anft", 3);
        ActivityController<MainActivity> controller = TestSupport.startTop();
        MainActivity activity = controller.get();
        // The weather texts and the alert drawable arrive on separate answers, so both are waited
        // for together.
        TestSupport.waitUntil(() -> texts(activity.findViewById(R.id.topWeatherLayout)).equals(List.of("札幌", "-1℃", "-7℃"))
                && ((ImageView) activity.findViewById(R.id.topAlertImage)).getDrawable() != null);
        assertEquals(List.of("ふたご座", "1位"), texts(activity.findViewById(R.id.topFullFortuneLayout)));

        // an area without an alert chosen on the settings page: back on top, the tile shows it with no alert mark
        prefs.write(UqConstants.DAILY_WEATHER_ANMW, "13");
        // The update flag plus a pause/resume reruns the daily-tool load in onResume, as happens
        // on returning from the settings page; SettingsWebViewActivityTest shows that page setting
        // this flag.
        prefs.write(UqConstants.DAILY_TOOLS_NEED_TO_UPDATE, true);
        controller.pause().resume();
        // the alert answer is handled once MainActivity's alert loader (LOADER_ID_WEATHER_ALERT, 103) is gone
        TestSupport.waitUntil(() -> PortalServer.requests().contains("/weather/alert/130000.json")
                && LoaderManager.getInstance(activity).getLoader(103) == null);
        // Area "13" now shows its own city and temperatures.
        assertEquals(List.of("東京", "12℃", "3℃"), texts(activity.findViewById(R.id.topWeatherLayout)));
        // This area has no alert, so the alert image must be cleared rather than keep area 01's
        // icon.
        assertNull(((ImageView) activity.findViewById(R.id.topAlertImage)).getDrawable());

        activity.findViewById(R.id.topFullWeatherLayout).performClick();
        // The stored area code becomes part of the weather page URL.
        assertEquals("https://tenki.portal.velvolio.jp/weather/13?rf=uq_web", openedUrl(activity, WebViewActivity.class));
        activity.findViewById(R.id.topFullFortuneLayout).performClick();
        // The stored fortune number, 3, becomes part of the fortune page URL.
        assertEquals("https://portal.velvolio.jp/fortune/3", openedUrl(activity, WebViewActivity.class));
        activity.findViewById(R.id.topFullTransferLayout).performClick();
        assertEquals(activity.getString(R.string.url_transfer), openedUrl(activity, WebViewActivity.class));
        activity.findViewById(R.id.topFullSearchMenuImage).performClick();
        // Search does not open WebViewActivity; it starts a plain ACTION_VIEW intent carrying the
        // search URL as its data.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals(activity.getString(R.string.url_search), search.getDataString());
    }

    @Test
    public void switchChangesLayoutAndBannerAndThirdSwitchFromLiteAdvisesNormal() throws InterruptedException {
        // Starting in LITE gives lite rows, no banner and lite ad ids.
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_LITE);
        MainActivity activity = TestSupport.startTop().get();
        RecyclerView main = activity.findViewById(R.id.topFullMainRecyclerView);
        View banner = activity.findViewById(R.id.ad_container);
        View switchButton = activity.findViewById(R.id.topFullDisplaySwitchLayout);
        // Lite rows are built from a layout holding topLiteSmallTitle, so shows tells the two
        // layouts apart.
        TestSupport.waitUntil(() -> shows(main, R.id.topLiteSmallTitle));
        assertEquals(View.GONE, banner.getVisibility());
        main.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The article URL carries lite=true while the lite layout is shown; the normal layout
        // gives lite=false.
        assertEquals("https://portal.velvolio.jp/article/1000?lite=true", openedUrl(activity, WebViewActivity.class));
        main.scrollToPosition(9);
        // The lite layout's in-feed ad uses the lite small in-feed id.
        TestSupport.waitUntil(() -> texts(main).contains("Ad " + activity.getString(R.string.lite_main_small_infeed_ad_id)));

        // Odd taps switch to normal and even taps back to lite (1 normal, 2 lite, 3 normal, 4
        // lite, 5 normal); the banner follows the layout, and the advice dialog must appear only
        // on tap 5, the third switch out of lite.
        for (int i = 1; i <= 5; i++) {
            // A real sleep is needed because the tap guard reads the wall clock, which
            // Robolectric's paused clock does not move.
            Thread.sleep(510); // the switch ignores a second tap within 500 ms (wall clock)
            switchButton.performClick();
            boolean normal = i % 2 == 1;
            TestSupport.waitUntil(() -> shows(main, normal ? R.id.topFullSmallTitle : R.id.topLiteSmallTitle));
            assertEquals(normal ? View.VISIBLE : View.GONE, banner.getVisibility());
            assertEquals(i == 5, TestSupport.find(activity.getSupportFragmentManager(), ChangeNormalAdviceDialogFragment.class) != null);
        }
        TestSupport.find(activity.getSupportFragmentManager(), ChangeNormalAdviceDialogFragment.class).requireView().findViewById(R.id.normalAdviceOkButton).performClick();
        // Pressing OK in the advice dialog stores NORMAL in the application.
        assertEquals(UqConstants.SETTING_CONDITION_NORMAL, ((UqApplication) activity.getApplication()).getSettingCondition());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTheCopyright() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        RecyclerView main = activity.findViewById(R.id.topFullMainRecyclerView);
        String copyright = activity.getString(R.string.common_copyright);
        // each page's insert notice must name every row it added (articles, ads, scroll event row)
        RecyclerView.Adapter<?> adapter = main.getAdapter();
        // One-element array so the anonymous observer can update the item count it last heard
        // about.
        int[] announced = {adapter.getItemCount()};
        List<Integer> unannounced = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A whole-data change carries no range, so it only resets the baseline count.
                announced[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Rows present beyond the baseline plus the notice's own count were added
                // unannounced; for example, a baseline of 20, a notice of 8 and a count of 30
                // would record 2.
                unannounced.add(adapter.getItemCount() - announced[0] - itemCount);
                announced[0] = adapter.getItemCount();
            }
        });
        Set<String> seen = new HashSet<>();
        TestSupport.waitUntil(() -> {
            main.scrollBy(0, 200);
            seen.addAll(texts(main));
            return seen.contains(copyright);
        });
        // This flash title comes from a later page, so seeing it shows paging reached that far.
        assertTrue(seen.contains("【速報】富山で震度3の地震 津波の心配なし"));
        List<String> pages = new ArrayList<>();
        for (String request : PortalServer.requests()) {
            if (request.startsWith("/v1/articles/flash")) {
                pages.add(request);
            }
        }
        // Four pages of 8 at offsets 0, 8, 16 and 24, then no more requests once the end was
        // reached.
        assertEquals(List.of("/v1/articles/flash?block=1&offset=0&limit=8", "/v1/articles/flash?block=1&offset=8&limit=8",
                "/v1/articles/flash?block=1&offset=16&limit=8", "/v1/articles/flash?block=1&offset=24&limit=8"), pages);
        // Exactly three insert notices came while scrolling, and each one covered every row it
        // added.
        assertEquals(List.of(0, 0, 0), unannounced);
    }

    @Test
    public void pullToRefreshRequestsAllDataAgainAndShowsTheNewAnswer() throws InterruptedException {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        RecyclerView main = activity.findViewById(R.id.topFullMainRecyclerView);
        TestSupport.waitUntil(() -> texts(main).contains("バラエティ番組 放送500回を達成"));
        // The recorded request count before the refresh marks where the refresh's own requests
        // begin.
        int before = PortalServer.requests().size();
        // Changing article 1001's title on the server makes the refreshed answer visible in the
        // list.
        PortalServer.setArticleTitle(1001, "バラエティ番組 放送600回を達成");
        List<Integer> removedFrom = new ArrayList<>();
        main.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedFrom.add(positionStart);
            }
        });

        PtrFrameLayout refresh = activity.findViewById(R.id.topFullRefreshLayout);
        refresh.autoRefresh();
        // the pull's header scroll re-posts itself until its time is up, so the clock moves on per task
        long end = System.currentTimeMillis() + 15000;
        // The loop ends only once the refresh has finished and the new title is shown; each round
        // moves the clock 16 ms, runs at most 50 main-looper tasks, and sleeps briefly so
        // background requests get real time, failing after 15 seconds.
        while (refresh.isRefreshing() || !texts(main).contains("バラエティ番組 放送600回を達成")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(2);
        }
        // Only the requests made after the refresh started are checked.
        List<String> again = PortalServer.requests().subList(before, PortalServer.requests().size());
        for (String path : List.of("/v1/access", "/v1/information", "/v1/emergency", "/v1/composition-tmp", "/v1/articles/top",
                "/v1/articles/flash?block=1&offset=0&limit=8", "/v1/articles/genre?genre_id=8&block=1&offset=8&limit=8")) {
            // The refresh must request notices, access, composition, top articles, the first flash
            // page and the genre page again.
            assertTrue(path, again.contains(path));
        }
        // the cleared articles are the rows after the header row, which stays
        assertEquals(List.of(1), removedFrom);
    }

    @Test
    public void tappingRowsOpensTheArticleAndTheListPage() {
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
        MainActivity activity = TestSupport.startTop().get();
        RecyclerView main = activity.findViewById(R.id.topFullMainRecyclerView);
        // Position 1 is the first article after the header row.
        TestSupport.waitUntil(() -> main.findViewHolderForAdapterPosition(1) != null);
        main.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://portal.velvolio.jp/article/1000?lite=false", openedUrl(activity, WebViewActivity.class));
        // Position 10 is the row that opens the flash list page rather than an article.
        main.scrollToPosition(10);
        TestSupport.waitUntil(() -> main.findViewHolderForAdapterPosition(10) != null);
        main.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals("https://portal.velvolio.jp/flash?lite=false", openedUrl(activity, WebViewActivity.class));
    }

    /** The texts a view and its shown children show, in order. */
    private static List<String> texts(View view) {
        // Depth-first walk of the view tree; a view that is not VISIBLE returns nothing and hides
        // its whole subtree, and empty TextViews are skipped, so the result follows on-screen
        // child order.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Whether a row of the list is built from a layout holding this id. */
    private static boolean shows(RecyclerView list, int id) {
        // Only rows attached to the RecyclerView are checked, not every adapter item, so the rows
        // being looked for must be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    /** The URL handed to the activity that was started last, which must be of the given class. */
    private static String openedUrl(MainActivity activity, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once; a null here means no activity was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // WebViewActivity carries its URL under WEBVIEW_URL, and any other class is read as
        // SettingsWebViewActivity under SETTING_URL.
        return intent.getStringExtra(type == WebViewActivity.class ? WebViewActivity.WEBVIEW_URL : SettingsWebViewActivity.SETTING_URL);
    }
}
