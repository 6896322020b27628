/*
 * Shows the free tips list. It posts a form with OkHttp, decrypts the reply with CryptoUtils using
 * a key from CoreWrapper, and turns the JSON into a flat list that TipsAdapter renders. A load
 * starts once when the activity is created and again on each pull-to-refresh. Users without the
 * stored premium flag also get MoPub set up, with an interstitial shown after each successful load
 * and a LoadAdEvent that lets MainActivity load its banner. Network callbacks run off the UI
 * thread, so view and dialog changes are posted back, and loadingDialog is shared between the
 * refresh handler that opens it and the callbacks that close it.
 */
package com.elrilin.screenongreetersoundboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.ObfuscatedStrings;

import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.elrilin.freetennisbettingtips.R;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTipsFragment extends Fragment {

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Flat list holding six strings per tip, in the order TipsAdapter reads them. Each successful
     * parse replaces it with a new list.
     */
    private ArrayList<String> tips;

    TipsAdapter adapter;

    private boolean dataLoaded;

    /**
     * Created only for non-premium users and null otherwise, so the lifecycle methods check it
     * before forwarding to MoPub.
     */
    private MoPubInterstitial interstitial;

    /**
     * Only pull-to-refresh creates it, so the first automatic load runs with it null and its error
     * paths show or dismiss nothing.
     */
    SweetAlertDialog loadingDialog;

    private PersonalInfoManager consentManager;

    private SharedPreferences prefs;
    /**
     * Read once in onActivityCreated, defaulting to false. It gates both loading and showing ads.
     */
    private boolean isPremium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_free_tips, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getActivity().findViewById(R.id.listView);
        swipeRefresh = getActivity().findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.green));

        // getPreferences opens the activity's private preferences file, the same one MainActivity
        // opens, so the premium flag is shared with it.
        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        isPremium = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), false);

        // Premium users skip MoPub entirely, and interstitial stays null.
        if (!isPremium) {
            loadInterstitial();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cast needs the decoded name to select the connectivity service. When there
                // is no active network, the device counts as offline.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(ObfuscatedStrings.decodeString(-7641201258818540955L));
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {

                    // Non-cancelable progress dialog that stays open until a fetch callback
                    // dismisses it.
                    loadingDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);

                    loadingDialog.getProgressHelper().setBarColor(Color.parseColor(ObfuscatedStrings.decodeString(-7641201314653115803L)));
                    loadingDialog.setTitleText(ObfuscatedStrings.decodeString(-7641201349012854171L));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();

                    swipeRefresh.setRefreshing(true);

                    fetchTips();

                } else {
                    // An offline refresh stops the spinner at once and shows an error the user
                    // must confirm. Nothing is fetched.
                    swipeRefresh.setRefreshing(false);

                    SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);

                    errorDialog.setTitleText(ObfuscatedStrings.decodeString(-7641201404847429019L));
                    errorDialog.setContentText(ObfuscatedStrings.decodeString(-7641201495041742235L));
                    errorDialog.setCancelable(false);
                    errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            errorDialog.dismiss();
                        }
                    });

                    errorDialog.show();
                }

            }
        });


        // The initial load shows only the swipe spinner, with no progress dialog.
        swipeRefresh.setRefreshing(true);

        fetchTips();
    }

    private void loadInterstitial() {
        // The ad unit id comes from decodeString. The loaded callback does nothing, so an ad is
        // displayed only later by showInterstitial.
        interstitial = new MoPubInterstitial(getActivity(), ObfuscatedStrings.decodeString(-7641202504359056795L));
        interstitial.setInterstitialAdListener(new DefaultInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitialAd) {

            }
        });

        // Configures the SDK with legitimate interest disallowed and INFO logging. The work after
        // startup happens in createInitListener's callback.
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(ObfuscatedStrings.decodeString(-7641202646092977563L)).withLegitimateInterestAllowed(false);

        configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);

        // Initialize the MoPub SDK.
        MoPub.initializeSdk(getActivity(), configBuilder.build(), createInitListener());
    }

    private SdkInitializationListener createInitListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e(ObfuscatedStrings.decodeString(-7641201666840434075L), ObfuscatedStrings.decodeString(-7641201692610237851L));

                // MainActivity subscribes to this event and loads its banner when it arrives, so
                // the banner waits for the SDK to be ready.
                EventBus.getDefault().post(new LoadAdEvent());

                try {
                    // The first interstitial load happens only after initialization. Exceptions
                    // are swallowed, so a failed load leaves the fragment running.
                    interstitial.load();
                } catch (Exception e) {
                }

                // Kept in a field because the consent listener needs it again once the dialog has
                // loaded.
                consentManager = MoPub.getPersonalInformationManager();

                if (consentManager != null && consentManager.shouldShowConsentDialog()) {
                    // Loading is asynchronous, and the dialog is shown later in
                    // onConsentDialogLoaded.
                    consentManager.loadConsentDialog(createConsentListener());
                }
            }
        };
    }

    private ConsentDialogListener createConsentListener() {
        return new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
                if (consentManager != null) {
                    consentManager.showConsentDialog();
                }

            }

            @Override
            public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                // A consent dialog that fails to load is only logged.
                Log.e(ObfuscatedStrings.decodeString(-7641201765624681883L), ObfuscatedStrings.decodeString(-7641201838639125915L));
            }
        };
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise nothing happens.
     * parseResponse requests the next one right after calling this.
     */
    private void showInterstitial() {

        if (!isPremium) {
            if (interstitial.isReady()) {
                interstitial.show();
            }
        }
    }

    private void fetchTips() {
        OkHttpClient client = new OkHttpClient();
        // The form fields and URL come from decodeString. The request is a POST, and onResponse
        // passes on any body whatever the HTTP status.
        final FormBody formBody = new FormBody.Builder()
                .add(ObfuscatedStrings.decodeString(-7641202787826898331L), ObfuscatedStrings.decodeString(-7641202822186636699L))
                .add(ObfuscatedStrings.decodeString(-7641202835071538587L), ObfuscatedStrings.decodeString(-7641202852251407771L))
                .build();
        Request request = new Request.Builder()
                .url(ObfuscatedStrings.decodeString(-7641202976805459355L))
                .post(formBody)
                .build();

        // enqueue returns at once and runs both callbacks on an OkHttp worker thread, so UI
        // changes inside them go through runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {


                // Skips all UI work if the fragment was detached while the request was running.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error dialog appears only for refreshes that opened a loading
                            // dialog.
                            if (loadingDialog != null) {

                                loadingDialog.dismiss();

                                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(ObfuscatedStrings.decodeString(-7641201971783112091L))
                                        .setContentText(ObfuscatedStrings.decodeString(-7641202066272392603L))
                                        .show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Reads the whole body into a string and parses it on this worker thread.
                final String responseData = response.body().string();

                parseResponse(responseData);
            }
        });

        // Runs right after enqueue returns, so the swipe spinner stops before the response
        // arrives.
        swipeRefresh.setRefreshing(false);

    }

    private void parseResponse(String responseData) {
        try {
            // Decryption returns null on failure; JSONObject then throws and the catch below
            // closes the loading dialog, leaving the list unchanged.
            String decoded = CryptoUtils.decrypt(new CoreWrapper().generateNativeKey(ObfuscatedStrings.decodeString(-7641203191553824155L)), responseData);

            JSONObject object = new JSONObject(decoded);

            // A reply with this key is treated as a server message. A warning dialog replaces the
            // loading dialog, and the list shown so far stays as it is.
            if (object.has(ObfuscatedStrings.decodeString(-7641203200143758747L))) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(ObfuscatedStrings.decodeString(-7641202169351607707L))
                                .setContentText(ObfuscatedStrings.decodeString(-7641202319675463067L))
                                .show();
                    }
                });
            } else {
                // A fresh list is built each time, so the list view keeps its previous adapter
                // until setAdapter runs below.
                tips = new ArrayList<>();

                tips.clear();

                // Each element of this array yields six strings in TipsAdapter's order: date,
                // tournament, match, prediction, odds, status. For example, 4 elements give 24
                // strings and 4 rows. A missing field makes getString throw, which sends control
                // to the catch below.
                JSONArray ticketsArray = object.getJSONArray(ObfuscatedStrings.decodeString(-7641203230208529819L));

                for (int i = 0; i < ticketsArray.length(); i++) {
                    JSONObject tipObject = ticketsArray.getJSONObject(i);

                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203251683366299L)));
                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203277453170075L)));
                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203311812908443L)));
                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203328992777627L)));
                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203359057548699L)));
                    tips.add(tipObject.getString(ObfuscatedStrings.decodeString(-7641203380532385179L)));


                }

                // The adapter is built on the worker thread but attached to the list only on the
                // UI thread.
                adapter = new TipsAdapter(getActivity(), tips);

                if (isAdded() && getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A one-shot 800 ms delay on the UI thread. onTick is empty, so only
                            // onFinish does any work.
                            new CountDownTimer(800, 800) {
                                public void onFinish() {

                                    adapter.notifyDataSetChanged();
                                    listView.setAdapter(adapter);

                                    dataLoaded = true;

                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                    // The toast is wrapped so that a failure to show it cannot
                                    // stop the ad steps that follow.
                                    try {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641202422754678171L), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {

                                    }

                                    // Shows a ready interstitial, then requests the next one so it
                                    // can be ready after the following load.
                                    if (!isPremium) {
                                        showInterstitial();
                                        try {
                                            interstitial.load();
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                public void onTick(long millisUntilFinished) {
                                }
                            }.start();

                        }
                    });
                }


            }

        } catch (Exception e) {
            // Any decryption, JSON or field error ends here. The loading dialog is closed, and no
            // new adapter is attached.
            e.printStackTrace();
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MoPub lifecycle calls are forwarded only when this fragment set MoPub up, that is, for
        // non-premium users.
        if (interstitial != null) {
            MoPub.onPause(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (interstitial != null) {
            MoPub.onStop(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (interstitial != null) {
            MoPub.onResume(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial before the fragment itself is destroyed.
        if (interstitial != null) {
            interstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Empty marker event. MainActivity's subscriber reacts to its type alone.
     */
    public static class LoadAdEvent {

    }
}
