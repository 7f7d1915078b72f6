/*
 * Opens the headline screen with one list item in its intent, against the local server, and checks
 * in order the header and article fields, the image and footer ad, the page the continue button
 * opens, the recommendation grid filled from the Lift request, a click on a recommendation, and
 * the side menu. Each step that depends on the server waits on the main looper through
 * TestSupport.waitUntil.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.fragment.TopSideMenuFragment;
import jp.velvolio.portal.model.TopArticlesCommonListItem;
import jp.velvolio.portal.stubserver.PortalServer;

/**
 * 記事見出し画面: 一覧の記事 (ライトの行と同じ形) を LIST_ITEM で受けて表示する
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineActivityTest {

    /**
     * Both the item's link and the URL the continue button must open.
     */
    private static final String URL = "https://portal.velvolio.jp/article/1000";

    @Test
    public void showsTheArticleRecommendationsAndAd() {
        TestSupport.startHost();
        Application app = RuntimeEnvironment.getApplication();
        TopArticlesCommonListItem item = new TopArticlesCommonListItem(13, 8, 3, URL,
                "http://127.0.0.1:18765/images/a9b7ba70783b_s.jpg", "静岡の小学校で避難訓練 児童23人参加",
                "2026/12/17 08:59", "日本ニュース社", 4, null, "時事",
                "静岡の小学校で避難訓練 児童23人参加。関係者への取材で分かった。", "静岡の小学校で避難訓練 児童23人参加", "");
        HeadlineActivity activity = Robolectric.buildActivity(HeadlineActivity.class,
                new Intent(app, HeadlineActivity.class).putExtra(HeadlineActivity.LIST_ITEM, item)).setup().get();

        assertEquals("時事", text(activity, R.id.commonHeaderGenreText));
        assertEquals("静岡の小学校で避難訓練 児童23人参加", text(activity, R.id.headlineTitle));
        assertEquals("静岡の小学校で避難訓練児童23人参加。関係者への取材で分かった。", text(activity, R.id.headlineBodyBottom));
        // The item's timestamp is shown in the short month/day and time form, without the year.
        assertEquals("12/17 08:59", text(activity, R.id.headlineTimestamp));
        assertEquals("日本ニュース社", text(activity, R.id.headlineCpName));
        assertNotNull(((ImageView) activity.findViewById(R.id.headlineImage)).getDrawable());
        ViewGroup ad = activity.findViewById(R.id.adFrameLayout);
        // The ad view is the frame's first child and carries the footer rectangle location id from
        // resources.
        assertEquals(app.getString(R.string.banner_news_footer_rectangle_ad_id), ((ADG) ad.getChildAt(0)).getLocationId());

        activity.findViewById(R.id.headlineContinueButton).performClick();
        // Takes the intent the click started, which must carry the item's URL and its genre as the
        // title.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(URL, article.getStringExtra(WebViewActivity.WEBVIEW_URL));
        assertEquals("時事", article.getStringExtra(WebViewActivity.WEBVIEW_TITLE));

        // おすすめは同じジャンルの他の記事 (Lift クライアント → /lift/request)
        GridView grid = activity.findViewById(R.id.gridView);
        // The adapter count reaches six before any child view exists, so the layout of the
        // children is waited for separately below.
        TestSupport.waitUntil(() -> grid.getCount() == 6);
        assertTrue(PortalServer.requests().stream().anyMatch(r -> r.startsWith("/lift/request?")));
        TestSupport.waitUntil(() -> grid.getChildCount() > 0);
        assertEquals("福井で記録的な大雪 交通に乱れ", ((TextView) grid.getChildAt(0).findViewById(R.id.Title)).getText().toString());
        // The recommendation's date is shown in year/month/day form.
        assertEquals("2026/12/17", ((TextView) grid.getChildAt(0).findViewById(R.id.update)).getText().toString());
        // The screen reports the recommendation with id 1004 to /lift/beacon; the clicked item
        // below opens the article with that same id.
        TestSupport.waitUntil(() -> PortalServer.requests().contains("/lift/beacon?id=1004"));
        // performItemClick calls the grid's item click listener directly, with position 0 and id
        // 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent recommended = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), recommended.getComponent().getClassName());
        assertEquals("https://portal.velvolio.jp/article/1004", recommended.getStringExtra(WebViewActivity.WEBVIEW_URL));

        activity.findViewById(R.id.commonHeaderSideMenuImage).performClick();
        // The side menu fragment shows up in its layout only after the looper runs, so the check
        // waits rather than reading at once.
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.sideMenuLayout) instanceof TopSideMenuFragment);
    }

    /**
     * Reads the shown text of the TextView with this id; an id missing from the layout throws
     * NullPointerException.
     */
    private static String text(HeadlineActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
