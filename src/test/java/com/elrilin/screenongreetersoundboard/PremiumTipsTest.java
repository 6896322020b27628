/*
 * Exercises PremiumTipsFragment's purchase, verification, restore and trial-period logic through a
 * running MainActivity and a local tips server. Each outcome is read from the activity's
 * preferences and from the visibility of the premium list, its locked container and the banner.
 * start opens the activity before each test, so premium is always attached. restart destroys and
 * rebuilds the activity, which shows what survives in the saved preferences. purchase feeds a
 * billing update straight into onPurchasesUpdated, and the server treats a token as bought only
 * after registerPurchase was called for it.
 */
package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.elrilin.freetennisbettingtips.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tipsserver.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTipsTest {

    /** The ids that PremiumTipsFragment reads its saved state under. */
    private static final String PREMIUM = "-7641210527357965723";
    /**
     * Counts failed purchase checks; once it reaches five, the subscribe button stays disabled
     * even after a restart.
     */
    private static final String FAILURES = "-7641210647617050011";

    private TipsServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PremiumTipsFragment premium;

    @Before
    public void start() throws Exception {
        server = Harness.startServer(Harness.DATA);
        open();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        premium = Harness.fragment(activity, PremiumTipsFragment.class);
    }

    private void restart() {
        controller.pause().stop().destroy();
        open();
    }

    /**
     * The activity's private preferences (mode 0), where PREMIUM and FAILURES are kept across
     * restarts.
     */
    private SharedPreferences prefs() {
        return activity.getPreferences(0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Builds an unacknowledged purchase with the given token and hands it over as a successful
     * update (response code 0). The token is then sent to the server's verify path.
     */
    private void purchase(String token) throws Exception {
        String json = "{\"productId\":\"-7641208650457257371\",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
        premium.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json, "signature")));
    }

    @Test
    public void subscribeWithoutBillingSaysNotSupported() {
        // With no billing connection, the click only toasts and the locked container stays
        // visible.
        view(R.id.subscribe_pre_button).performClick();
        assertEquals("-7641210767876134299", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.preContainer).getVisibility());
    }

    @Test
    public void aVerifiedPurchaseUnlocksThePremiumListAndHidesTheBanner() throws Exception {
        // The banner is shown first so that finding it GONE proves unlocking hid it.
        view(R.id.mopubBanner).setVisibility(View.VISIBLE);
        // Registering the token makes the server's verify answer positive; waitFor covers the HTTP
        // round trip.
        server.registerPurchase("paid");
        purchase("paid");
        Harness.waitFor(() -> view(R.id.preListView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.preContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.mopubBanner).getVisibility());
        assertTrue(prefs().getBoolean(PREMIUM, false));
    }

    @Test
    public void theSavedPremiumStateSurvivesARestartWithoutInterstitial() throws Exception {
        // Before any purchase, the free page has an interstitial; after a verified purchase and a
        // restart it has none, because the saved PREMIUM flag is read on start.
        assertTrue(Harness.field(Harness.fragment(activity, FreeTipsFragment.class), "interstitial") != null);
        server.registerPurchase("paid");
        purchase("paid");
        Harness.waitFor(() -> prefs().getBoolean(PREMIUM, false));
        restart();
        assertNull(Harness.field(Harness.fragment(activity, FreeTipsFragment.class), "interstitial"));
    }

    @Test
    public void anUnregisteredTokenStaysLocked() throws Exception {
        purchase("unpaid");
        // The test waits on contains rather than on the value, because getBoolean would return the
        // default before the fragment writes false.
        Harness.waitFor(() -> prefs().contains(PREMIUM));
        assertFalse(prefs().getBoolean(PREMIUM, true));
        assertEquals(View.GONE, view(R.id.preListView).getVisibility());
        assertTrue(view(R.id.subscribe_pre_button).isEnabled());
    }

    @Test
    public void fiveFailedChecksDisableSubscribeAlsoOnTheNextStart() throws Exception {
        // Each round sends an empty token, which the server's purchase check rejects as malformed.
        // It waits for FAILURES to equal the round number and for the button to disable, then
        // restarts. After rounds 1 to 4 the restart enables the button again; after round 5 it
        // stays disabled.
        for (int failures = 1; failures <= 5; failures++) {
            purchase("");
            // Copied into an effectively final local so that the lambda can capture the round
            // number.
            int count = failures;
            Harness.waitFor(() -> prefs().getInt(FAILURES, 0) == count);
            Harness.waitFor(() -> !view(R.id.subscribe_pre_button).isEnabled());
            restart();
            assertEquals(failures < 5, view(R.id.subscribe_pre_button).isEnabled());
        }
    }

    @Test
    public void restoreWithoutPurchasesToastsAndStaysLocked() {
        view(R.id.restore_pre_button).performClick();
        // With no purchases on record, restore only toasts and the page stays locked.
        assertEquals("-7641212515927823771", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.preContainer).getVisibility());
    }

    @Test
    public void theResumeCheckFindsNoPurchaseAndLocks() {
        // PREMIUM is saved as true while no activity exists, so the rebuilt fragment starts
        // unlocked. Its resume check then finds no purchase and revokes the flag. commit writes
        // synchronously before open reads it.
        controller.pause().stop().destroy();
        prefs().edit().putBoolean(PREMIUM, true).commit();
        open();
        controller.pause();
        assertFalse(prefs().getBoolean(PREMIUM, true));
    }

    @Test
    public void theServerDateLocksAPurchaseOlderThanAMonth() throws Exception {
        // Passed as the purchase date, this is 40 days before the current time the server reports,
        // which is past the month limit, so the fragment saves PREMIUM as false and shows the
        // locked container.
        String fortyDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)));
        premium.fetchServerDate(fortyDaysAgo);
        Harness.waitFor(() -> prefs().contains(PREMIUM));
        assertFalse(prefs().getBoolean(PREMIUM, true));
        assertEquals(View.VISIBLE, view(R.id.preContainer).getVisibility());
    }

    @Test
    public void theCountLocksFrom31() {
        // From 2026-01-01, an end date 32 days later still leaves PREMIUM true, while 33 days
        // later (2026-02-03) sets it false, so the lock falls between these two end dates.
        premium.evaluateTrialPeriod("2026-01-01", "2026-02-02");
        controller.pause();
        assertTrue(prefs().getBoolean(PREMIUM, false));
        premium.evaluateTrialPeriod("2026-01-01", "2026-02-03");
        assertFalse(prefs().getBoolean(PREMIUM, true));
    }
}
