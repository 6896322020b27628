/*
 * Hosts three tip pages in a ViewPager, with premium at 0, free at 1 and old at 2. The pages are
 * kept in step with a bottom navigation bar in both directions, and currentTab records the page
 * shown. On creation it starts OneSignal and Google Mobile Ads, sets up a MoPub banner, and shows
 * a dialog that closes the activity when offline. The banner loads only when FreeTipsFragment
 * posts LoadAdEvent, and is hidden and destroyed on PremiumTipsFragment.UnlockEvent. EventBus
 * registration lasts from onStart to onStop, so events posted while stopped are not delivered.
 */
package com.elrilin.screenongreetersoundboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.text.ObfuscatedStrings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.onesignal.OneSignal;
import com.elrilin.freetennisbettingtips.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements MoPubView.BannerAdListener {

    private MoPubView bannerView;

    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    SharedPreferences prefs;

    /**
     * Holds page index 0, 1 or 2, set by both the pager and the bar. The rate dialog uses it to
     * restore the highlighted tab.
     */
    int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Notifications that arrive while the app is in front are shown as system notifications.
        // The user is unsubscribed when notifications are disabled.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();

        MobileAds.initialize(this);

        bannerView = findViewById(R.id.mopubBanner);
        // This activity receives the banner callbacks, and only onBannerLoaded acts on them.
        bannerView.setBannerAdListener(this);
        bannerView.setAdUnitId(ObfuscatedStrings.decodeString(-7641204651842704795L));

        // The same private preferences file from which FreeTipsFragment reads the premium flag.
        prefs = getPreferences(Context.MODE_PRIVATE);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(ObfuscatedStrings.decodeString(-7641204793576625563L));
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Offline at launch: shows a non-cancelable dialog whose confirm button dismisses it and
        // finishes the activity. The setup below still runs meanwhile.
        if (!isConnected) {

            SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText(ObfuscatedStrings.decodeString(-7641204849411200411L));
            errorDialog.setContentText(ObfuscatedStrings.decodeString(-7641204939605513627L));
            errorDialog.setCancelable(false);
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    errorDialog.dismiss();

                    finish();
                }
            });

            errorDialog.show();
        }

        TipsPagerAdapter pagerAdapter = new TipsPagerAdapter(
                getSupportFragmentManager(), 3);

        ImageView shareButton = findViewById(R.id.share_button);

        viewPager = findViewById(R.id.pager);
        bottomNav = findViewById(R.id.bottom_navigation);


        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so fragments and their loaded lists survive
        // tab switches.
        viewPager.setOffscreenPageLimit(3);
        // The free tips page is the starting page.
        viewPager.setCurrentItem(1);
        currentTab = 1;

        // Highlights the matching bar item. The bar's listener is attached further down, so this
        // click does not move the pager.
        bottomNav.findViewById(R.id.free_tips).performClick();

        // A swipe is mirrored in the bar by clicking the matching item. That click also runs the
        // bar listener, which selects the same page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    bottomNav.findViewById(R.id.premium_tips).performClick();
                    currentTab = 0;
                }

                if (position == 1) {
                    bottomNav.findViewById(R.id.free_tips).performClick();
                    currentTab = 1;
                }

                if (position == 2) {
                    bottomNav.findViewById(R.id.old_tips).performClick();
                    currentTab = 2;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Bar selections move the pager, using the reverse of the mapping in
                // onPageSelected.
                switch (item.getItemId()) {
                    case R.id.free_tips:
                        viewPager.setCurrentItem(1);
                        currentTab = 1;
                        break;
                    case R.id.premium_tips:
                        viewPager.setCurrentItem(0);
                        currentTab = 0;
                        break;
                    case R.id.old_tips:
                        viewPager.setCurrentItem(2);
                        currentTab = 2;
                        break;
                    // Rate has no page; it opens a dialog instead. Returning true marks the rate
                    // item as selected, so the dismiss listener clicks the tab for currentTab to
                    // move the highlight back. This case has no break and ends through default.
                    case R.id.rate:

                        final SweetAlertDialog rateDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

                        rateDialog.setTitleText(ObfuscatedStrings.decodeString(-7641204157921465755L));
                        rateDialog.setContentText(ObfuscatedStrings.decodeString(-7641204235230877083L));
                        rateDialog.setCustomImage(R.drawable.ic_thumb_up_yellow_700_36dp);
                        rateDialog.setConfirmText(ObfuscatedStrings.decodeString(-7641204630367868315L));
                        rateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The URI and intent action come from decodeString.
                                // resolveActivity skips the start when no installed app handles
                                // the intent, which would otherwise throw
                                // ActivityNotFoundException.
                                Uri uri = Uri.parse(ObfuscatedStrings.decodeString(-7641203655410292123L));
                                Intent intent = new Intent(ObfuscatedStrings.decodeString(-7641204041957348763L), uri);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }

                                rateDialog.dismiss();
                            }
                        }).show();

                        // Registered after show(), it runs on every dismissal, including the
                        // confirm path above.
                        rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                if (currentTab == 0) {
                                    bottomNav.findViewById(R.id.premium_tips).performClick();
                                } else if (currentTab == 1) {
                                    bottomNav.findViewById(R.id.free_tips).performClick();
                                } else {
                                    bottomNav.findViewById(R.id.old_tips).performClick();
                                }

                            }
                        });

                    default:
                        break;
                }
                return true;
            }

        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerView != null) {
            MoPub.onPause(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerView != null) {
            MoPub.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);

        if (bannerView != null) {
            MoPub.onStop(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread. Exceptions from loadAd are ignored, so a
     * failed load is silent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FreeTipsFragment.LoadAdEvent event) {
        try {
            bannerView.loadAd();
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PremiumTipsFragment.UnlockEvent event) {
        // On premium unlock the banner is hidden and destroyed, so it stays gone while this
        // activity lives.
        bannerView.setVisibility(View.GONE);
        bannerView.destroy();
    }

    /**
     * Builds an implicit send intent whose action, extra key, text and MIME type come from
     * decodeString. It is always wrapped in a chooser with a decoded title.
     */
    public void shareApp() {
        Intent sendIntent = new Intent();

        sendIntent.setAction(ObfuscatedStrings.decodeString(-7641205111404205467L));
        sendIntent.putExtra(ObfuscatedStrings.decodeString(-7641205227368322459L), ObfuscatedStrings.decodeString(-7641205339037472155L));
        sendIntent.setType(ObfuscatedStrings.decodeString(-7641205948922828187L));

        startActivity(Intent.createChooser(sendIntent, ObfuscatedStrings.decodeString(-7641205996167468443L)));
    }

    @Override
    public void onBannerLoaded(MoPubView bannerView) {
        // Uses the field rather than the parameter to make the banner visible once an ad has
        // loaded.
        this.bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailed(MoPubView bannerView, MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerClicked(MoPubView bannerView) {

    }

    @Override
    public void onBannerExpanded(MoPubView bannerView) {

    }

    @Override
    public void onBannerCollapsed(MoPubView bannerView) {

    }
}
