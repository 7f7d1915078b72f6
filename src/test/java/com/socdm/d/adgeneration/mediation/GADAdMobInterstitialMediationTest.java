package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GADAdMobInterstitialMediationTest {

    @Test
    public void withoutGoogleAdsClassesLoadFailsAndNothingIsShown() {
        final List<String> calls = new ArrayList<>();
        GADAdMobInterstitialMediation mediation = new GADAdMobInterstitialMediation();
        mediation.setContext(RuntimeEnvironment.getApplication());
        mediation.setAdId("test-ad-id");
        mediation.setListener(new ADGNativeInterfaceChild.Listener() {
            public void onReceiveAd() { calls.add("receive"); }
            public void onFailedToReceiveAd() { calls.add("failed"); }
            public void onClickAd() { calls.add("click"); }
            public void onShowInterstitial() { calls.add("show"); }
            public void onCloseInterstitial() { calls.add("close"); }
        });

        assertFalse(mediation.loadProcess());
        mediation.startProcess();
        assertEquals(new ArrayList<String>(), calls);
    }
}
