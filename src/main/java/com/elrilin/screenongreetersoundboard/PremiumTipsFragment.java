/*
 * Shows a list of paid tips fetched from a server and gates it behind a subscription handled by
 * the billing client. Startup restores four persisted flags, starts an encrypted tip download,
 * connects billing, queries the product's details and only then checks existing purchases. A
 * matched purchase is either sent to a verification server, whose answer sets and persists the
 * flags and may unlock the list, or has its purchase time compared with a server timestamp to
 * decide whether the unlock still holds. The flags are read and written both from UI callbacks and
 * from network callback threads, and are written back to the activity's preferences.
 */
package com.elrilin.screenongreetersoundboard;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.ObfuscatedStrings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.elrilin.freetennisbettingtips.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumTipsFragment extends Fragment implements PurchasesUpdatedListener{

    /**
     * Shown only while premium is unlocked; otherwise subscribeContainer takes its place.
     */
    private ListView listView;
    private LinearLayout subscribeContainer;
    private TextView subscribeTip,  restoreButton;
    private Button subscribeButton;
    /**
     * Set by the product-details query; launchPurchaseFlow passes it to the billing flow, and
     * checkSubscription and restorePurchase compare purchase SKUs against its SKU.
     */
    private SkuDetails skuDetails;
    private BillingClient billingClient;
    /**
     * Shared by every acknowledge call in the class; it only logs, so a failed acknowledgement is
     * not retried.
     */
    private   AcknowledgePurchaseResponseListener purchaseListener;
    /**
     * Last server time, formatted in fetchServerDate and handed straight to evaluateTrialPeriod.
     */
    private String serverDate;
    /**
     * Flat list holding six consecutive strings per tip: date, tournament, match, prediction,
     * odds, status.
     */
    private ArrayList<String> tips;
    private SwipeRefreshLayout refreshLayout;
    private TipsAdapter tipsAdapter;

    private SharedPreferences prefs;

    private SweetAlertDialog progressDialog;

    /**
     * Set only on the UI thread after a successful verification in this fragment instance and
     * never persisted, so a recreated fragment starts with it false.
     */
    private boolean purchaseCompleted;
    /**
     * Persisted under the first preference key; decides whether the list or the subscribe
     * container is shown.
     */
    private boolean premiumUnlocked;

    /**
     * Set when verification returns an unrecognised answer; while true, checkSubscription and
     * restorePurchase ignore all stored purchases.
     */
    private boolean subscriptionFailed;

    /**
     * While true, a matched purchase found by checkSubscription is re-verified on the server
     * instead of being date-checked.
     */
    private boolean pendingRestore;

    /**
     * Counts unrecognised verification answers; reset to 0 only by a successful verification.
     */
    private int failureCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_tips, container, false);
    }

    /**
     * Restores the persisted flags, binds views, wires listeners, starts the first tip load and
     * opens the billing connection; the product query and the subscription check run only after
     * billing setup reports success.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Mode 0 is private mode; every read and write of the flags in this class goes through
        // this activity-level store.
        prefs = getActivity().getPreferences(0);

        premiumUnlocked = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), false);

        subscriptionFailed = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210561717704091L), false);

        // Defaults to true, so with no stored value the first matched purchase goes to server
        // verification rather than the date check.
        pendingRestore = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210604667377051L), true);

        failureCount = prefs.getInt(ObfuscatedStrings.decodeString(-7641210647617050011L), 0);


        // Views are found through the activity, so the inflated layout must already be attached to
        // the activity's hierarchy at this point.
        listView = getActivity().findViewById(R.id.preListView);

        refreshLayout = getActivity().findViewById(R.id.preswiperefresh);

        subscribeContainer = getActivity().findViewById(R.id.preContainer);

        subscribeButton = getActivity().findViewById(R.id.subscribe_pre_button);

        subscribeTip = getActivity().findViewById(R.id.presubscribe_tip);

        restoreButton = getActivity().findViewById(R.id.restore_pre_button);

        // OR-ing keeps the existing paint flags and only adds underlining.
        restoreButton.setPaintFlags(restoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        /**

         *Sets color scheme SwipeRefreshLayout

         */

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.green));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){

                // With no active network the reload is skipped and only an error dialog is shown.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(ObfuscatedStrings.decodeString(-7641207761399027099L));
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when there is no default network, hence the
                // null check first.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if(isConnected){

                    /**

                     *Reloads the tips on a SwipeRefreshLayout event.

                     */

                    progressDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
                    // A new dialog replaces the field on each refresh; loadTips' failure path and
                    // parseTipsResponse dismiss whichever dialog the field holds.
                    progressDialog.getProgressHelper().setBarColor(Color.parseColor(ObfuscatedStrings.decodeString(-7641207817233601947L)));
                    progressDialog.setTitleText(ObfuscatedStrings.decodeString(-7641207851593340315L));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    refreshLayout.setRefreshing(true);

                    loadTips();

                }else {
                    refreshLayout.setRefreshing(false);
                    SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    alert.setTitleText(ObfuscatedStrings.decodeString(-7641207907427915163L));
                    alert.setContentText(ObfuscatedStrings.decodeString(-7641207997622228379L));
                    alert.setCancelable(false);
                    alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }

            }
        });


        // Both conditions are needed: failureCount is not reset by an explicit negative answer,
        // but subscriptionFailed is. For example, five unrecognised answers leave failureCount at
        // 5 with the flag true, so the button starts disabled.
        if(subscriptionFailed && failureCount >= 5){
            //Verification has failed five times so far.
            //Disable the subscribe button.

            subscribeButton.setEnabled(false);
        }



        // Order matters: a stored unlock not yet verified in this session triggers a restore, a
        // session-verified purchase only refreshes visibility, and anything else starts a new
        // purchase.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

                if(premiumUnlocked && !purchaseCompleted){

                    restorePurchase();

                }else if(purchaseCompleted){

                    showTipsOrSubscribe();

                }else{

                    launchPurchaseFlow();

                }

            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               restorePurchase();

            }
        });


        // The first load runs without a progress dialog, so the field is still null and a network
        // failure here shows no error dialog.
        refreshLayout.setRefreshing(true);

        loadTips();

        // enablePendingPurchases must be called before build; setListener(this) routes purchase
        // results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases().setListener(this).build();



        purchaseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.e(ObfuscatedStrings.decodeString(-7641208495838434715L),ObfuscatedStrings.decodeString(-7641208551673009563L));
            }
        };


        billingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the billing library's OK response code.
                if(billingResult.getResponseCode() == 0){
                    // The BillingClient is ready.

                    List<String> skuList = new ArrayList<>();

                    skuList.add(ObfuscatedStrings.decodeString(-7641208650457257371L));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                    params.setSkusList(skuList).setType(ObfuscatedStrings.decodeString(-7641208912450262427L));

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                            // Each returned entry overwrites skuDetails, so the last one wins, but
                            // only the entry whose SKU matches the product id updates the button
                            // and triggers the check.
                            if(billingResult.getResponseCode() == 0 && skuDetailsList != null){

                                    for(SkuDetails s: skuDetailsList){

                                        skuDetails = s;

                                        String sku = s.getSku();

                                        String price = s.getPrice();

                                        if(ObfuscatedStrings.decodeString(-7641208650457257371L).equals(sku) ){

                                            // Keeps the price from being appended twice if this
                                            // response is handled again for the same button.
                                            if(!subscribeButton.getText().toString().contains(price)){

                                               subscribeButton.setText(subscribeButton.getText() + ObfuscatedStrings.decodeString(-7641208749241505179L)+ price + ObfuscatedStrings.decodeString(-7641208766421374363L));

                                            }

                                           // Called from here so that skuDetails is already set
                                           // when purchases are matched against its SKU.
                                           checkSubscription();
                                        }

                                    }

                            }
                        }
                    });

                }

            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and does nothing once the
     * fragment is detached. In the locked branch subscribeTip keeps its current visibility.
     */
    private void showTipsOrSubscribe(){

        if(getActivity() != null){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     if(premiumUnlocked){
                         listView.setVisibility(View.VISIBLE);
                         subscribeContainer.setVisibility(View.GONE);
                         subscribeTip.setVisibility(View.GONE);
                     }else{
                         listView.setVisibility(View.GONE);
                         subscribeContainer.setVisibility(View.VISIBLE);
                     }
                }
            });
        }


    }



    /**
     * Asks the client whether a feature is supported; on OK it launches the flow for the queried
     * skuDetails, and the result later arrives in onPurchasesUpdated. Any other code only shows a
     * toast.
     */
    private void launchPurchaseFlow(){

        BillingResult billingResult =  billingClient.isFeatureSupported(ObfuscatedStrings.decodeString(-7641210707746592155L));

        if(billingResult.getResponseCode() == 0){


            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
        .setSkuDetails(skuDetails)
        .build();

            billingClient.launchBillingFlow(getActivity(), flowParams);

        }else{

            Toast.makeText(getActivity(),ObfuscatedStrings.decodeString(-7641210767876134299L),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Posts a form with two fixed fields to a fixed URL asynchronously; the response body is
     * handed to parseTipsResponse on the HTTP client's callback thread, not the UI thread.
     */
    private void loadTips(){



        final OkHttpClient client = new OkHttpClient();
         FormBody formbody = new FormBody.Builder()
            .add(ObfuscatedStrings.decodeString(-7641210969739597211L),  ObfuscatedStrings.decodeString(-7641211004099335579L))
                 .add(ObfuscatedStrings.decodeString(-7641211016984237467L),   ObfuscatedStrings.decodeString(-7641211034164106651L))
            .build();



        Request okrequest = new Request.Builder().url(ObfuscatedStrings.decodeString(-7641211158718158235L)).post(formbody).build();

        client.newCall(okrequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback can arrive after the fragment is detached, so both checks guard
                // against a missing activity before touching the UI.
                if(isAdded()) {
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error dialog appears only when a progress dialog exists,
                                // which is the case for pull-to-refresh loads.
                                if(progressDialog != null){
                                    progressDialog.dismiss();


                                    SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                    alert.setTitleText(ObfuscatedStrings.decodeString(-7641208933925098907L));
                                    alert.setContentText(ObfuscatedStrings.decodeString(-7641209028414379419L));
                                    alert.show();

                                }

                            }
                        });

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
               // string() reads the whole body and closes it; this runs on the background callback
               // thread.
               final String encryptedPayload = response.body().string();

                parseTipsResponse(encryptedPayload);


            }
        });


        // Runs right after enqueue, not after the response, so the swipe indicator stops while the
        // request is still pending; the progress dialog stays up until a callback dismisses it.
        refreshLayout.setRefreshing(false);


    }



    /**

     *Handles the purchases reported by the billing client.
     */

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                             List<Purchase> purchases) {
        // Only an OK code with a non-null list is handled; every other code, including a user
        // cancellation, is dropped.
        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            // The returned code is discarded, so this branch has no effect.
            billingResult.getResponseCode();
        }
    }

    /**
     * State 1 is PURCHASED, so pending purchases are ignored. Only the first SKU is sent for
     * verification. Acknowledgement is asynchronous and not awaited, so verification starts at the
     * same time.
     */
    private void handlePurchase(Purchase purchase){
        if(purchase.getPurchaseState() == 1){

            String productId = purchase.getSkus().get(0);

            String purchasetoken = purchase.getPurchaseToken();

            //Acknowledge the transaction if it hasn't been acknowledged yet.
            if(!purchase.isAcknowledged()){

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
            }

            verifyPurchase(purchasetoken, productId);

        }else{
            // The returned state is discarded; non-purchased states are left alone.
            purchase.getPurchaseState();
        }
    }

    /**
     * Reads cached purchases synchronously and decides whether the unlock still holds. If the
     * stored-failure flag is set or no purchases are returned, the unlock is cleared in memory
     * only; onPause later persists it.
     */
    public void checkSubscription() {

        boolean matched = false;

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(ObfuscatedStrings.decodeString(-7641211407826261403L));

        if (purchasesResult != null && purchasesResult.getBillingResult().getResponseCode() == 0 && purchasesResult.getPurchasesList().size() > 0 && !subscriptionFailed) {

            // Starts from the first purchase so there is always one to acknowledge, even if no SKU
            // matches.
            Purchase purchase = purchasesResult.getPurchasesList().get(0);

            for (Purchase pur : purchasesResult.getPurchasesList()) {

                // The last matching purchase wins: for a list of an unrelated purchase A followed
                // by product purchase B, purchase becomes B and matched is true.
                if (pur.getSkus().get(0).equals(skuDetails.getSku())) {
                    //The product id is found, the subscription was purchased before.
                    purchase = pur;
                    matched = true;

                }

            }

            //Checks that the subscription is acknowledged.

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);

            }

            // Purchase time is milliseconds since the epoch; the string is later parsed back in
            // evaluateTrialPeriod, so the two patterns must agree.
            SimpleDateFormat sdf = new SimpleDateFormat(ObfuscatedStrings.decodeString(-7641211429301097883L));
            String phoneDate = sdf.format(purchase.getPurchaseTime());


            //pending restore obtained from sharedpreferences class field initialization.

            if (pendingRestore && matched) {

                verifyPurchase(purchase.getPurchaseToken(), purchase.getSkus().get(0));


                Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641211476545738139L), Toast.LENGTH_SHORT).show();


            } else if (matched) {


                // Compare the purchase date with the server date.

                fetchServerDate(phoneDate);

            } else {

                // Not written to preferences here; onPause persists it.
                premiumUnlocked = false;

            }

        } else {

            premiumUnlocked = false;

        }

    }

 /**
  * Posts the token, product id and a fixed field, then compares the answer case-insensitively with
  * two known values: verified, an explicit rejection, or anything else counted as a failure.
  * Callbacks run on a background thread and write all four flags with commit.
  */
 private void verifyPurchase(String purchasetoken, String productid){

     OkHttpClient client = new OkHttpClient();
     FormBody formbody = new FormBody.Builder()
                 .add(ObfuscatedStrings.decodeString(-7641211626869593499L), purchasetoken)
                 .add(ObfuscatedStrings.decodeString(-7641211652639397275L), productid)
             .add(ObfuscatedStrings.decodeString(-7641211669819266459L),ObfuscatedStrings.decodeString(-7641211721358874011L))
             .build();


        Request request = new Request.Builder().url(ObfuscatedStrings.decodeString(-7641211910337435035L)).post(formbody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Only pendingRestore changes, so the next checkSubscription re-verifies;
                // failureCount is left untouched and not written.
                pendingRestore = true;

                SharedPreferences.Editor paymentPrefs = prefs.edit();

                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), premiumUnlocked);
                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210561717704091L), subscriptionFailed);
                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210604667377051L), pendingRestore);
                paymentPrefs.commit();

                // Toasts must be shown on the UI thread, hence the post.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641209131493594523L), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {


                try {

                    String hash = response.body().string();

                    if (hash.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641209904587707803L))) {

                        // The purchase was verified.

                        Log.d(ObfuscatedStrings.decodeString(-7641209926062544283L), ObfuscatedStrings.decodeString(-7641209981897119131L));

                        // Set here on the network thread and again on the UI thread;
                        // purchaseCompleted is set only on the UI thread so the button handler
                        // sees it.
                        premiumUnlocked = true;
                        subscriptionFailed = false;
                        pendingRestore = false;
                        failureCount = 0;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                purchaseCompleted = true;

                                premiumUnlocked = true;

                                listView.setVisibility(View.VISIBLE);
                                subscribeContainer.setVisibility(View.GONE);
                                subscribeTip.setVisibility(View.GONE);

                                // Posts an UnlockEvent on the default EventBus so any other
                                // subscriber can react to the unlock.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UnlockEvent());

                                Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641209354831893915L), Toast.LENGTH_SHORT).show();

                            }
                        });

                    } else if (hash.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641210084976334235L))) {

                        // An explicit rejection clears the failure flag without incrementing
                        // failureCount and leaves the button enabled.
                        premiumUnlocked = false;
                        subscriptionFailed = false;
                        pendingRestore = false;


                    } else {

                        // Any other answer counts as a failed verification.

                        failureCount++;
                        subscriptionFailed = true;
                        premiumUnlocked = false;
                        pendingRestore = false;

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is read when the runnable runs on the UI thread, not
                                // when it is posted.
                                if(subscriptionFailed){
                                    subscribeButton.setEnabled(false);
                                }
                                Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641209462206076315L), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    // Reached for all three answers; commit writes synchronously, which is
                    // acceptable on this background thread.
                    SharedPreferences.Editor paymentPrefs = prefs.edit();

                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), premiumUnlocked);
                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210561717704091L), subscriptionFailed);
                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210604667377051L), pendingRestore);
                    paymentPrefs.putInt(ObfuscatedStrings.decodeString(-7641210647617050011L), failureCount);
                    paymentPrefs.commit();

                }catch (IOException e){

                    // If the body cannot be read, no flag is changed or persisted.
                    e.printStackTrace();

                }
            }
        });

    }


    /**
     * Runs on the UI thread from a click and matches purchases the same way as checkSubscription,
     * but always sends a match to verification regardless of pendingRestore and shows a toast for
     * each outcome.
     */
    public void restorePurchase(){


        boolean matched = false;

        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(ObfuscatedStrings.decodeString(-7641212150855603611L));

        if (purchasesResult != null && purchasesResult.getBillingResult().getResponseCode() == 0 && purchasesResult.getPurchasesList().size() > 0 && !subscriptionFailed) {

            Purchase purchase = purchasesResult.getPurchasesList().get(0);

            for (Purchase pur : purchasesResult.getPurchasesList()) {

                if (pur.getSkus().get(0).equals(skuDetails.getSku())) {
                    //The product id is found, the subscription was purchased before.
                    purchase = pur;
                    matched = true;
                }

            }

            //Checks that the subscription is acknowledged.
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
            }


            if (matched) {

                verifyPurchase(purchase.getPurchaseToken(), purchase.getSkus().get(0));

                Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641212172330440091L), Toast.LENGTH_SHORT).show();

            } else {

                //The product is not found. Toast and inform the user.
                Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641212322654295451L), Toast.LENGTH_SHORT).show();

                // Not persisted here; onPause or a later verification writes it.
                premiumUnlocked = false;

            }

        } else {

            Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641212515927823771L), Toast.LENGTH_SHORT).show();

            premiumUnlocked = false;


        }


    }


    /**
     * Runs on the HTTP callback thread: derives a key through CoreWrapper, decrypts with
     * CryptoUtils and parses JSON. If a marker key is present a warning dialog appears and the
     * list stays as it was. Any exception, such as a failed decryption or a missing field, only
     * dismisses the progress dialog.
     */
    private void parseTipsResponse(String encryptedPayload){

        try {
            String rawKey = new CoreWrapper().generateNativeKey(ObfuscatedStrings.decodeString(-7641212709201352091L));
           String decryptedContent = CryptoUtils.decrypt(rawKey, encryptedPayload);
            // Create a JSONObject from the decrypted content
            JSONObject jsonObject = new JSONObject(decryptedContent);


            if(jsonObject.has(ObfuscatedStrings.decodeString(-7641212717791286683L))){

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }

                        SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        alert.setTitleText(ObfuscatedStrings.decodeString(-7641210291134764443L));
                        alert.setContentText(ObfuscatedStrings.decodeString(-7641210424278750619L));
                        alert.show();

                    }
                });

            }else {

                tips = new ArrayList<String>();

                tips.clear();

                JSONArray jsonTipsArray = jsonObject.getJSONArray(ObfuscatedStrings.decodeString(-7641212747856057755L));

                for (int i = 0; i < jsonTipsArray.length(); i++) {

                    JSONObject tipsObject = jsonTipsArray.getJSONObject(i);

                    // Extract the fields of each tip
                    String date = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212769330894235L));

                    String tournament = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212795100698011L));

                    String match = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212829460436379L));

                    String prediction = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212846640305563L));


                    String odds = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212876705076635L));

                    String status = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212898179913115L));

                    // A tip missing any of the six fields throws before it is added and aborts the
                    // whole parse, so the adapter keeps its previous list.
                    tips.add(date);
                    tips.add(tournament);
                    tips.add(match);
                    tips.add(prediction);
                    tips.add(odds);
                    tips.add(status);



                }


                // Built on the background thread but attached to the list only on the UI thread.
                tipsAdapter = new TipsAdapter(getActivity(), tips);

                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A single 800 ms interval delays attaching the adapter and dismissing
                            // the dialog; onTick does nothing. It is created inside runOnUiThread
                            // because CountDownTimer posts to a handler on the thread that creates
                            // it.
                            new CountDownTimer(800, 800) {

                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {

                                    tipsAdapter.notifyDataSetChanged();
                                    listView.setAdapter(tipsAdapter);

                                    if(progressDialog != null){
                                        progressDialog.dismiss();
                                    }
                                }
                            }.start();

                        }
                    });
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }
    }


    /**
     * Fetches the server time with a plain GET, expecting the body to be Unix seconds; for
     * example, a body of 90 becomes 90000 ms. The formatted date and the purchase date then go to
     * evaluateTrialPeriod on the same background thread.
     */
    public void fetchServerDate(final String phoneDate) {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(ObfuscatedStrings.decodeString(-7641212923949716891L)).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getActivity(), ObfuscatedStrings.decodeString(-7641208169420920219L), Toast.LENGTH_LONG).show();

                            Log.e(ObfuscatedStrings.decodeString(-7641208414234056091L), e.toString());

                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {



                    // trim removes surrounding whitespace such as a trailing newline, so the body
                    // must be only an integer.
                    long timestamp = Long.parseLong(response.body().string().trim());


                    //Convert the timestamp to Data

                    Date date = new Date(timestamp * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat(ObfuscatedStrings.decodeString(-7641208448593794459L));
                    serverDate = sdf.format(date);

                    evaluateTrialPeriod(phoneDate, serverDate);

                } catch (IOException e) {

                    e.printStackTrace();

                }
            }
        });
    }


    /**
     * Computes whole months and remaining days from purchase to server date, counts each month as
     * 29 days and locks premium when the total reaches 31. If both strings parse to the same time
     * of day, a purchase on day 10 and a server date of day 15 in the next month give 1 month and
     * 5 days, a total of 34, which locks. A server date of day 5 in the next month, after a 31-day
     * month, gives 0 months and 26 days, which stays unlocked.
     */
    public void evaluateTrialPeriod(String phoneDate,String serverDate) {

         SimpleDateFormat sdf = new SimpleDateFormat(ObfuscatedStrings.decodeString(-7641213108633310619L));

        // Parse the date strings
        Date date1 = null;
        try {
            date1 = sdf.parse(phoneDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Parse the date strings
        Date date2 = null;
        try {
            date2 = sdf.parse(serverDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }



        // Create Calendar instances for each date
        Calendar calendarFromPhoneTime = new GregorianCalendar();
        calendarFromPhoneTime.setTime(date1);

        Calendar calendarFromServer = new GregorianCalendar();
        calendarFromServer.setTime(date2);


        int d1 = calendarFromPhoneTime.get(Calendar.DATE);

        // Moving the purchase to day 1 and the server date back by the same d1-1 days keeps their
        // gap but makes month stepping start from day 1.
        calendarFromPhoneTime.set(Calendar.DATE, 1);
        calendarFromServer.add(Calendar.DAY_OF_YEAR, -(d1-1));

        // Counts the whole months between the two dates.
        int month = 0;
        while (!calendarFromPhoneTime.after(calendarFromServer)){
            calendarFromPhoneTime.add(Calendar.MONTH, 1);
            month++;
        }
        // The loop stops one step past the server date, so one month is taken back; the day loop
        // below does the same.
        calendarFromPhoneTime.add(Calendar.MONTH, -1);
        month--;


        // Counts the remaining days.
        int days = 0;
        while (!calendarFromPhoneTime.after(calendarFromServer)) {
            calendarFromPhoneTime.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        calendarFromPhoneTime.add(Calendar.DAY_OF_YEAR, -1);
        days--;



        int monthMaxDays = calendarFromServer.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Folds a full month of days into the month count, using the length of the server date's
        // shifted month.
        if(days >= monthMaxDays){

            month = month + 1;

            days =  days - monthMaxDays;

        }


        // A month counts as 29 days, whatever its real length.
        int totalDaysMonth = month * 29;

        totalDaysMonth = totalDaysMonth + days;

        // Locking is persisted at once and the UI switches to the subscribe view; the unlocked
        // branch changes only the in-memory flag.
        if(totalDaysMonth >= 31){


            premiumUnlocked = false;

            prefs = getActivity().getPreferences(0);

            SharedPreferences.Editor paymentPrefs = prefs.edit();

            paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), premiumUnlocked);
            paymentPrefs.commit();


            // Show the subscription options instead of the tips.

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    subscribeContainer.setVisibility(View.VISIBLE);
                }
            });




        }else{

            premiumUnlocked = true;

        }

    }

    /**
     * Persists only premiumUnlocked; the other flags are written by verifyPurchase.
     */
    @Override
    public void onPause() {


        prefs = getActivity().getPreferences(0);

        SharedPreferences.Editor paymentPrefs = prefs.edit();

        paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), premiumUnlocked);
        paymentPrefs.commit();


        super.onPause();
    }

    /**
     * Re-runs the subscription check on every resume so a lapse or a restore is picked up on
     * return.
     */
    @Override
    public void onResume() {

        super.onResume();
        /**
         *Checks the subscription state each time the fragment is resumed.
         */

        checkSubscription();


    }


    /**
     * Empty marker posted on the default EventBus after a successful verification; it carries no
     * data.
     */
    public static class UnlockEvent {}



}
