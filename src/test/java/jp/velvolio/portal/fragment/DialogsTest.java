/*
 * Opens each dialog where the app shows it and checks its texts and what its buttons do.
 * ApiErrorDialogFragment and the version dialogs come from MainActivity's launch against
 * PortalServer errors and versions. The normal-layout advice and the cookie-deletion message are
 * shown from the top screen and its settings fragment. The two turbo-status dialogs open on
 * TurboHost, which records the listener calls. The helpers read a dialog's text, press a button
 * then idle the main looper, and count the requests whose path starts with a prefix.
 */
package jp.velvolio.portal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TestSupport;
import jp.velvolio.portal.TurboStatusErrorDialogListener;
import jp.velvolio.portal.TurboStatusErrorDialogPortalListener;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.stubserver.PortalServer;
import jp.velvolio.portal.utils.SharedPrefUtils;

/**
 * ダイアログ: アプリの画面が出すものはその画面で開き、ボタンが呼ぶ処理を確かめる
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The NORMAL condition is stored before every test so MainActivity goes straight to the
        // top screen; one test overrides it with LITE.
        TestSupport.startHost();
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_NORMAL);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private static void press(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        // Idling lets the dismiss transaction finish, so a closed dialog is already gone when the
        // next find runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long requests(String path) {
        // Matching by prefix counts requests whatever query string they carry.
        return PortalServer.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    @Test
    public void apiErrorRetryAsksAgainAndOkCloses() {
        // A 500 on the top articles makes the launch show ApiErrorDialogFragment.
        PortalServer.setErrorStatus("/v1/articles/top", 500);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        TestSupport.waitUntil(() -> TestSupport.find(fm, ApiErrorDialogFragment.class) != null);
        assertEquals(app.getString(R.string.api_error_message), text(TestSupport.find(fm, ApiErrorDialogFragment.class), R.id.apiErrorMessageText));

        long asked = requests("/v1/articles/top");
        press(TestSupport.find(fm, ApiErrorDialogFragment.class), R.id.apiErrorRetryButton);
        // The error stays set, so retry sends one more request and brings the dialog back; the
        // test waits for both.
        TestSupport.waitUntil(() -> requests("/v1/articles/top") > asked && TestSupport.find(fm, ApiErrorDialogFragment.class) != null);

        press(TestSupport.find(fm, ApiErrorDialogFragment.class), R.id.apiErrorOkButton);
        assertNull(TestSupport.find(fm, ApiErrorDialogFragment.class));
        // OK closes the dialog without another request: the count is the first failure plus the
        // single retry.
        assertEquals(asked + 1, requests("/v1/articles/top"));
    }

    @Test
    public void versionCheckOkAndVersionForceOpenTheStore() {
        // The store URL is the store prefix followed by the app's package name.
        String store = app.getString(R.string.url_google_play_store) + "jp.velvolio.portal";
        // An empty ResolveInfo is enough to make the VIEW intent for the store resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());

        PortalServer.setAppVersion("3.1.0", "3.0.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        TestSupport.waitUntil(() -> TestSupport.find(fm, VersionCheckDialogFragment.class) != null);
        press(TestSupport.find(fm, VersionCheckDialogFragment.class), R.id.versionCheckOkButton);
        // The store start is read from the application's shadow, where it is recorded, not from
        // the activity's.
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        TabLayout tabs = activity.findViewById(R.id.topFullTabLayout);
        // After OK, the launch still goes on to the top screen.
        TestSupport.waitUntil(() -> tabs.getTabCount() == 5);

        // With both versions at 3.1.0, a fresh launch gets the forced dialog and no optional one.
        PortalServer.setAppVersion("3.1.0", "3.1.0");
        FragmentManager forced = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        TestSupport.waitUntil(() -> TestSupport.find(forced, VersionForceDialogFragment.class) != null);
        assertNull(TestSupport.find(forced, VersionCheckDialogFragment.class));
        assertEquals(app.getString(R.string.version_force_message), text(TestSupport.find(forced, VersionForceDialogFragment.class), R.id.versionForceMessageText));
        press(TestSupport.find(forced, VersionForceDialogFragment.class), R.id.versionForceExecuteButton);
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
        // 強制アップデートは閉じない
        assertNotNull(TestSupport.find(forced, VersionForceDialogFragment.class));
    }

    @Test
    public void adviceAndMessageDialogCancelKeepTheSettings() {
        // Overrides setUp so the app starts in LITE, which the advice dialog's cancel must leave
        // unchanged.
        TestSupport.storeSetUp(UqConstants.SETTING_CONDITION_LITE);
        SharedPrefUtils.instance(app).write("daily_weather_anmw", "13");
        MainActivity activity = TestSupport.startTop().get();

        // 通常表示への切り替えの案内 (MainActivity が出すものと同じく、その FragmentManager に)
        FragmentManager fm = activity.getSupportFragmentManager();
        // Shown by hand with the same FragmentManager and tag MainActivity uses, instead of going
        // through five layout switches.
        ChangeNormalAdviceDialogFragment.newInstance().show(fm, ChangeNormalAdviceDialogFragment.TAG);
        TestSupport.waitUntil(() -> TestSupport.find(fm, ChangeNormalAdviceDialogFragment.class) != null);
        assertEquals(app.getString(R.string.normal_advice_title), text(TestSupport.find(fm, ChangeNormalAdviceDialogFragment.class), R.id.normalAdviceTitleText));
        press(TestSupport.find(fm, ChangeNormalAdviceDialogFragment.class), R.id.normalAdviceCancelButton);
        assertNull(TestSupport.find(fm, ChangeNormalAdviceDialogFragment.class));
        assertEquals(UqConstants.SETTING_CONDITION_LITE, ((UqApplication) app).getSettingCondition());

        // 設定画面の Cookie 削除の確認 (MessageDialogFragment): キャンセルでは何も消さない
        activity.findViewById(R.id.topFullSettingImage).performClick();
        // The settings image replaces commonFrameLayout's content with TopSettingFragment, once
        // the transaction has run.
        TestSupport.waitUntil(() -> fm.findFragmentById(R.id.commonFrameLayout) instanceof TopSettingFragment);
        Fragment setting = fm.findFragmentById(R.id.commonFrameLayout);
        setting.requireView().findViewById(R.id.settingDeleteCookie).performClick();
        // The cookie-deletion dialog is added to the settings fragment's child manager, not the
        // activity's.
        FragmentManager child = setting.getChildFragmentManager();
        TestSupport.waitUntil(() -> TestSupport.find(child, MessageDialogFragment.class) != null);
        MessageDialogFragment message = TestSupport.find(child, MessageDialogFragment.class);
        assertEquals(app.getString(R.string.setting_other_delete_cookie), text(message, R.id.dialogTitleText));
        assertEquals(app.getString(R.string.setting_other_delete_cookie_message), text(message, R.id.dialogMessageText));
        // The OK button repeats the title text as its label.
        assertEquals(app.getString(R.string.setting_other_delete_cookie), text(message, R.id.dialogOkButton));
        press(message, R.id.dialogCancelButton);
        assertNull(TestSupport.find(child, MessageDialogFragment.class));
        // The stored weather area is still there, so cancel deleted nothing.
        assertEquals("13", SharedPrefUtils.instance(app).read("daily_weather_anmw", ""));
    }

    /** ターボ状態エラーの2つのダイアログはアプリに出す画面がないので、リスナーを実装した画面で開く */
    public static class TurboHost extends FragmentActivity implements TurboStatusErrorDialogListener, TurboStatusErrorDialogPortalListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onTurboStatusErrorDialogStart() {
            calls.add("start");
        }

        @Override
        public void onTurboStatusErrorDialogCancel() {
            calls.add("cancel");
        }

        @Override
        public void onTurboStatusErrorDialogPortalStore() {
            calls.add("store");
        }

        @Override
        public void onTurboStatusErrorDialogPortalCancel() {
            calls.add("portalCancel");
        }
    }

    @Test
    public void turboStatusErrorDialogsCallTheirListener() {
        TurboHost host = Robolectric.buildActivity(TurboHost.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        // Two rounds, one per button; each round shows both dialogs and presses the same button id
        // in each.
        int[] buttons = {R.id.settingAppCheckStartButton, R.id.settingAppCheckCancelButton};
        for (int button : buttons) {
            TurboStatusErrorDialogFragment.newInstance().show(fm, TurboStatusErrorDialogFragment.TAG);
            TestSupport.waitUntil(() -> TestSupport.find(fm, TurboStatusErrorDialogFragment.class) != null);
            assertEquals(app.getString(R.string.turbo_status_error_message),
                    text(TestSupport.find(fm, TurboStatusErrorDialogFragment.class), R.id.settingAppCheckMessageText));
            press(TestSupport.find(fm, TurboStatusErrorDialogFragment.class), button);
            assertNull(TestSupport.find(fm, TurboStatusErrorDialogFragment.class));

            // The portal dialog takes its message and its start-button label as arguments, and the
            // asserts below read them back.
            TurboStatusErrorDialogPortalFragment.newInstance("アプリを確認してください", "ストアを開く").show(fm, TurboStatusErrorDialogPortalFragment.TAG);
            TestSupport.waitUntil(() -> TestSupport.find(fm, TurboStatusErrorDialogPortalFragment.class) != null);
            DialogFragment portal = TestSupport.find(fm, TurboStatusErrorDialogPortalFragment.class);
            assertEquals("アプリを確認してください", text(portal, R.id.settingAppCheckMessageText));
            assertEquals("ストアを開く", text(portal, R.id.settingAppCheckStartButton));
            press(portal, button);
            assertNull(TestSupport.find(fm, TurboStatusErrorDialogPortalFragment.class));
        }
        // Round one presses start: "start" from the plain dialog, "store" from the portal one.
        // Round two presses cancel: "cancel", then "portalCancel".
        assertEquals(List.of("start", "store", "cancel", "portalCancel"), host.calls);
    }
}
