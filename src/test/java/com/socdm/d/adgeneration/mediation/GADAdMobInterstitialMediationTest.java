/*
 * Drives the interstitial mediation adapter under Robolectric as the ad SDK would, and records
 * each listener callback by name so that each test can assert the exact sequence. One test loads
 * with an ad id, shows the dialog, clicks its button and expects receive then close. The other
 * loads with an empty id and expects only failed and no dialog.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob interstitial adapter as the ad SDK drives it: loadProcess, then startProcess, on an Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GADAdMobInterstitialMediationTest {

    /**
     * JUnit makes a new test instance for each method, so this list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void loadsThenShowsTheInterstitialAndReportsItsClose() {
        GADAdMobInterstitialMediation mediation = mediation("ca-app-pub-portal/interstitial");
        assertTrue(mediation.loadProcess());
        // Runs whatever the load posted to the main looper, so callbacks sent that way are
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("receive"), calls);

        mediation.startProcess();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message carries the ad id, which ties the shown dialog to this mediation.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ca-app-pub-portal/interstitial"));
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("receive", "close"), calls);
    }

    @Test
    public void anEmptyAdIdFailsAndNothingIsShown() {
        GADAdMobInterstitialMediation mediation = mediation("");
        mediation.loadProcess();
        shadowOf(Looper.getMainLooper()).idle();
        mediation.startProcess();
        assertEquals(List.of("failed"), calls);
        // Null because no dialog was shown in this test's own Robolectric environment.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private GADAdMobInterstitialMediation mediation(String adId) {
        GADAdMobInterstitialMediation mediation = new GADAdMobInterstitialMediation();
        mediation.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        mediation.setAdId(adId);
        mediation.setListener(new ADGNativeInterfaceChild.Listener() {
            public void onReceiveAd() { calls.add("receive"); }
            public void onFailedToReceiveAd() { calls.add("failed"); }
            public void onClickAd() { calls.add("click"); }
            public void onShowInterstitial() { calls.add("show"); }
            public void onCloseInterstitial() { calls.add("close"); }
        });
        return mediation;
    }
}
