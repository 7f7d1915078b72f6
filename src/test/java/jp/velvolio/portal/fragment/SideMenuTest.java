/*
 * Drives the top screen's side menu under Robolectric against the local portal stub server. Each
 * test opens the menu by clicking a header button, then polls until the menu fragment exists and
 * has items, because its content comes from a /v1/sidemenu request. The helpers find the menu
 * fragment, find its error dialog by tag, and tap an item by its label, idling the main looper so
 * the started activity is recorded. Each test sets the activity field before any helper runs,
 * since the helpers read it.
 */
package jp.velvolio.portal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.socdm.d.adgeneration.ADG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.activity.WebViewActivity;
import jp.velvolio.portal.stubserver.PortalServer;

/**
 * サイドメニュー: トップ画面のヘッダーから開き、v1/sidemenu の内容を表示する
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test from TestSupport.startTop; openMenu, menu and errorDialog all read it and
     * would throw NullPointerException while it is still null.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
    }

    /** ヘッダーのメニューボタンで開き、項目が並ぶまで待つ */
    private View openMenu() {
        activity.findViewById(R.id.topFullSideMenuImage).performClick();
        // The null check must come first: the fragment is added only after the click is processed,
        // and calling requireView on a missing menu would throw inside the poll.
        TestSupport.waitUntil(() -> menu() != null && ((LinearLayout) menu().requireView()
                .findViewById(R.id.sideMenuBodyLayout)).getChildCount() > 0);
        return menu().requireView();
    }

    private Fragment menu() {
        // The menu is whatever fragment occupies commonFrameLayout; null means the menu is closed,
        // which the tests assert after an item is tapped or the close button is pressed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.commonFrameLayout);
    }

    private void tapItem(View menu, String body) {
        LinearLayout items = menu.findViewById(R.id.sideMenuBodyLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Compares the full label text for equality, so a label that is only a prefix of
            // another does not match; the first equal row is the one tapped.
            if (body.equals(((TextView) item.findViewById(R.id.sideMenuBodyText)).getText().toString())) {
                item.performClick();
                // Idling runs the work posted by the click, so the started activity is recorded
                // and the menu is removed before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails at once, instead of the caller asserting on some earlier started
        // activity.
        throw new AssertionError("no item " + body);
    }

    @Test
    public void menuShowsAppealsItemsAndAdAndOpensPages() {
        activity = TestSupport.startTop().get();
        View menu = openMenu();
        assertEquals(app.getString(R.string.common_menu_text),
                ((TextView) menu.findViewById(R.id.commonHeaderGenreText)).getText().toString());
        // 訴求枠は先頭2件まで
        assertEquals(2, ((LinearLayout) menu.findViewById(R.id.headerAdImageLayout)).getChildCount());
        // Nine rows is what the stub server's menu response yields; the retry test waits for the
        // same count.
        assertEquals(9, ((LinearLayout) menu.findViewById(R.id.sideMenuBodyLayout)).getChildCount());
        ViewGroup adLayout = menu.findViewById(R.id.footerRecAdLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The first child of the footer layout must be the ADG view, set to the side-menu footer
        // rectangle location id from resources.
        assertEquals(app.getString(R.string.banner_sidemenu_footer_rectangle_ad_id), ((ADG) adLayout.getChildAt(0)).getLocationId());

        // Web の項目は WebViewActivity で開き、メニューは閉じる
        tapItem(menu, "時事");
        // getNextStartedActivity takes the oldest recorded start, so each tap's intent is read in
        // the order of the taps.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.velvolio.jp/genre/8", web.getStringExtra(WebViewActivity.WEBVIEW_URL));
        assertNull(menu());

        // market: の項目は未インストールならストアを開く
        tapItem(openMenu(), "お天気アプリ");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data is the https store details URL for the item's package, not a market: URI.
        assertEquals("https://play.google.com/store/apps/details?id=jp.example.weather", store.getDataString());

        // The close button in the menu's own header removes the fragment; removal has not finished
        // when the click returns, so the test polls for it.
        openMenu().findViewById(R.id.commonHeaderSideMenuImage).performClick();
        TestSupport.waitUntil(() -> menu() == null);
    }

    @Test
    public void errorShowsApiErrorDialogAndRetryAsksAgain() {
        activity = TestSupport.startTop().get();
        // Makes the stub server answer 500 for the menu endpoint, so the first load fails and an
        // error dialog appears instead of items.
        PortalServer.setErrorStatus("/v1/sidemenu", 500);
        activity.findViewById(R.id.topFullSideMenuImage).performClick();
        // The dialog belongs to the menu's child fragment manager, so the menu must exist before
        // errorDialog can be called without a NullPointerException.
        TestSupport.waitUntil(() -> menu() != null && errorDialog() != null);
        assertEquals(View.GONE, menu().requireView().findViewById(R.id.footerRecAdLayout).getVisibility());

        // Status 0 turns the error off, so the retry gets a normal response.
        PortalServer.setErrorStatus("/v1/sidemenu", 0);
        errorDialog().requireView().findViewById(R.id.apiErrorRetryButton).performClick();
        TestSupport.waitUntil(() -> ((LinearLayout) menu().requireView().findViewById(R.id.sideMenuBodyLayout)).getChildCount() == 9);
        assertNull(errorDialog());
        // Exactly two requests: the failed first load and one retry; a third would mean the menu
        // loaded again without being asked.
        assertEquals(2, PortalServer.requests().stream().filter("/v1/sidemenu"::equals).count());
    }

    private Fragment errorDialog() {
        // Throws if the menu is closed, because menu() then returns null.
        return menu().getChildFragmentManager().findFragmentByTag("ApiErrorDialogFragment:TopSideMenuFragment");
    }

    @Test
    public void webViewOpensIt() {
        // Builds WebViewActivity on its own, with no top screen; its menu goes into sideMenuLayout
        // rather than commonFrameLayout, so menu() is not used here.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntent(app, "https://portal.velvolio.jp/article/1000", 1)).setup().get();
        web.findViewById(R.id.commonHeaderSideMenuImage).performClick();
        // instanceof is false for null, so this also waits while no fragment has been added yet.
        TestSupport.waitUntil(() -> web.getSupportFragmentManager().findFragmentById(R.id.sideMenuLayout) instanceof TopSideMenuFragment);
    }
}
