/*
 * Drives MainActivity in Robolectric against a local tips server and checks the three-page pager
 * and bottom bar, the rate and share actions, the no-network error, and the EventBus and ad
 * set-up. startServer starts a fresh server before each test and stopServer stops it afterwards. A
 * test must call open before it reads controller, activity or nav, because only open fills them.
 */
package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elrilin.freetennisbettingtips.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mopub.common.MoPub;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tipsserver.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TipsServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BottomNavigationView nav;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer(Harness.DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity through setup and keeps its controller and bottom bar. Any state the
     * start-up needs to see, such as a dropped network, has to be set before this call.
     */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        nav = activity.findViewById(R.id.bottom_navigation);
    }

    /**
     * Clicks the dialog's confirm button, then drains the main looper so the work the click posts,
     * such as starting an activity or finishing, has run before the test asserts.
     */
    private static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnTheFreePageWithThreePages() {
        open();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page indexes run 0 to 2 and the free page is 1, so the app opens in the middle;
        // currentTab mirrors the pager index.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.free_tips, nav.getSelectedItemId());
        assertEquals(1, activity.currentTab);
    }

    @Test
    public void navItemsAndSwipesKeepPagerAndBarInStep() {
        open();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Sync works in both directions: a bar selection moves the pager, and a pager move selects
        // the matching bar item. Each path also updates currentTab, which gives premium 0, free 1
        // and old 2.
        nav.setSelectedItemId(R.id.old_tips);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, activity.currentTab);
        pager.setCurrentItem(0);
        assertEquals(R.id.premium_tips, nav.getSelectedItemId());
        assertEquals(0, activity.currentTab);
    }

    @Test
    public void rateOpensTheStoreOnlyWhenSomethingResolvesItAndRestoresTheTab() {
        open();
        nav.setSelectedItemId(R.id.rate);
        SweetAlertDialog rate = Harness.latestDialog();
        assertEquals(SweetAlertDialog.CUSTOM_IMAGE_TYPE, rate.getAlertType());
        // No activity resolves the store intent yet, so confirming starts nothing, and the bar
        // returns to the free tab instead of staying on rate.
        confirm(rate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.id.free_tips, nav.getSelectedItemId());

        // Registers a resolver for the exact VIEW intent the rate dialog builds, so the second
        // confirm must start it. filterEquals compares action, data, type and categories, not
        // extras.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("-7641203655410292123"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, store);
        nav.setSelectedItemId(R.id.rate);
        confirm(Harness.latestDialog());
        assertTrue(shadowOf(activity).getNextStartedActivity().filterEquals(view));
    }

    @Test
    public void shareStartsAChooserForATextIntent() {
        open();
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text travels inside the chooser as its EXTRA_INTENT, not on the chooser
        // itself.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("-7641205339037472155", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutNetworkTheErrorCannotBeCancelledAndConfirmFinishes() {
        // The network is dropped before open, so the start-up check already sees no connection.
        // The error dialog cannot be cancelled, which leaves confirm as the only exit, and confirm
        // finishes the activity.
        Harness.disconnect();
        open();
        SweetAlertDialog error = Harness.latestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, error.getAlertType());
        assertFalse(shadowOf(error).isCancelable());
        confirm(error);
        assertTrue(activity.isFinishing());
    }

    /** Counts the LoadAdEvents that the free page posts once the ad SDK has started. */
    public static class LoadAdEvents {
        /**
         * Atomic so that a count written by the subscriber is seen by the waitFor loop on the test
         * thread.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onEvent(FreeTipsFragment.LoadAdEvent event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void theFreePageStartsAdsAndEventsFollowTheLifecycle() throws Exception {
        LoadAdEvents events = new LoadAdEvents();
        // Registered before open so that events posted during setup are counted too.
        EventBus.getDefault().register(events);
        open();
        // The activity is on the bus while started and leaves it on stop, as the checks on both
        // sides of pause().stop() show.
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The free page has built its interstitial by the end of setup; the field is read by
        // reflection.
        assertNotNull(Harness.field(Harness.fragment(activity, FreeTipsFragment.class), "interstitial"));
        Harness.waitFor(() -> events.count.get() > 0);
        assertTrue(MoPub.isSdkInitialized());
        controller.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        // Unregistering keeps this subscriber from counting events in later tests that share the
        // default bus.
        EventBus.getDefault().unregister(events);
    }
}
