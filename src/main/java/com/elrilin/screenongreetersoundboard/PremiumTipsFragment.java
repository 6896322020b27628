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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.ObfuscatedStrings;

import c.aa;
import c.f;
import c.p;
import c.v;
import c.y;

import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;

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

public class PremiumTipsFragment extends androidx.fragment.app.c_2 implements l{

    private ListView listView;
    private LinearLayout subscribeContainer;
    private TextView subscribeTip,  restoreButton;
    private Button subscribeButton;
    private m skuDetails;
    private com.android.billingclient.api.d_2 billingClient;
    private   com.android.billingclient.api.b_2 purchaseListener;
    private String serverDate;
    private ArrayList<String> tips;
    private SwipeRefreshLayout refreshLayout;
    private TipsAdapter tipsAdapter;

    private SharedPreferences prefs;

    private cn.pedant.SweetAlert.d_2 progressDialog;

    private boolean purchaseCompleted;
    private boolean premiumUnlocked;

    private boolean subscriptionFailed;

    private boolean pendingRestore;

    private int failureCount;
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_tips, container, false);
    }

    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);

        prefs = r().getPreferences(0);

        premiumUnlocked = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210527357965723L), false);

        subscriptionFailed = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210561717704091L), false);

        pendingRestore = prefs.getBoolean(ObfuscatedStrings.decodeString(-7641210604667377051L), true);

        failureCount = prefs.getInt(ObfuscatedStrings.decodeString(-7641210647617050011L), 0);


        listView = (ListView) r().findViewById(R.id.preListView);

        refreshLayout = (SwipeRefreshLayout) r().findViewById(R.id.preswiperefresh);

        subscribeContainer = (LinearLayout) r().findViewById(R.id.preContainer);

        subscribeButton = (Button) r().findViewById(R.id.subscribe_pre_button);

        subscribeTip = (TextView)r().findViewById(R.id.presubscribe_tip);

        restoreButton = (TextView) r().findViewById(R.id.restore_pre_button);

        restoreButton.setPaintFlags(restoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        /**

         *Sets color scheme SwipeRefreshLayout

         */

        refreshLayout.setColorSchemeColors(u().getColor(R.color.green));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b_2() {
            @Override
            public void a(){

                ConnectivityManager cm = (ConnectivityManager) p().getSystemService(ObfuscatedStrings.decodeString(-7641207761399027099L));
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if(isConnected){

                    /**

                     *Reloads the tips on a SwipeRefreshLayout event.

                     */

                    progressDialog = new cn.pedant.SweetAlert.d_2(p(), 5);
                    progressDialog.b().a(Color.parseColor(ObfuscatedStrings.decodeString(-7641207817233601947L)));
                    progressDialog.a(ObfuscatedStrings.decodeString(-7641207851593340315L));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    refreshLayout.setRefreshing(true);

                    loadTips();

                }else {
                    refreshLayout.setRefreshing(false);
                    cn.pedant.SweetAlert.d_2 alert = new cn.pedant.SweetAlert.d_2(r(), 1);
                    alert.a(ObfuscatedStrings.decodeString(-7641207907427915163L));
                    alert.b(ObfuscatedStrings.decodeString(-7641207997622228379L));
                    alert.setCancelable(false);
                    alert.a(new cn.pedant.SweetAlert.d_2.a_2(){
                        @Override
                        public void a(cn.pedant.SweetAlert.d_2 sDialog) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }

            }
        });


        if(subscriptionFailed && failureCount >= 5){
            //Verification has failed five times so far.
            //Disable the subscribe button.

            subscribeButton.setEnabled(false);
        }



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


        refreshLayout.setRefreshing(true);

        loadTips();

        billingClient = com.android.billingclient.api.d_2.a(r())
                .a().a(this).b();



        purchaseListener = new com.android.billingclient.api.b_2() {
            @Override
            public void a(h billingResult) {
                Log.e(ObfuscatedStrings.decodeString(-7641208495838434715L),ObfuscatedStrings.decodeString(-7641208551673009563L));
            }
        };


        billingClient.a(new com.android.billingclient.api.f(){
            @Override
            public void a(h billingResult) {
                if(billingResult.a() == 0){
                    // The BillingClient is ready.

                    List<String> skuList = new ArrayList<>();

                    skuList.add(ObfuscatedStrings.decodeString(-7641208813666014619L));

                    n.a_2 params = n.c();

                    params.a(skuList).a(ObfuscatedStrings.decodeString(-7641208912450262427L));

                    billingClient.a(params.a(), new o() {
                        @Override
                        public void a(h billingResult,
                                                 List<m> skuDetailsList) {
                            if(billingResult.a() == 0 && skuDetailsList != null){

                                    for(m s: skuDetailsList){

                                        skuDetails = s;

                                        String sku = s.a();

                                        String price = s.c();

                                        if(ObfuscatedStrings.decodeString(-7641208650457257371L).equals(sku) ){

                                            if(!subscribeButton.getText().toString().contains(price)){

                                               subscribeButton.setText(subscribeButton.getText() + ObfuscatedStrings.decodeString(-7641208749241505179L)+ price + ObfuscatedStrings.decodeString(-7641208766421374363L));

                                            }

                                           checkSubscription();
                                        }

                                    }

                            }
                        }
                    });

                }

            }
            @Override
            public void a() {
            }
        });
    }

    private void showTipsOrSubscribe(){

        if(r() != null){

            r().runOnUiThread(new Runnable() {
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



    private void launchPurchaseFlow(){

        h billingResult =  billingClient.a(ObfuscatedStrings.decodeString(-7641210707746592155L));

        if(billingResult.a() == 0){


            g flowParams = g.j()
        .a(skuDetails)
        .a();

            billingClient.a(r(), flowParams);

        }else{

            Toast.makeText(r(),ObfuscatedStrings.decodeString(-7641210767876134299L),Toast.LENGTH_SHORT).show();
        }


    }

    private void loadTips(){



        final v client = new v();
         p formbody = new p.a_2()
            .a(ObfuscatedStrings.decodeString(-7641210969739597211L),  ObfuscatedStrings.decodeString(-7641211004099335579L))
                 .a(ObfuscatedStrings.decodeString(-7641211016984237467L),   ObfuscatedStrings.decodeString(-7641211034164106651L))
            .a();



        y okrequest = new y.a_2().a(ObfuscatedStrings.decodeString(-7641211158718158235L)).a(formbody).a();

        client.a(okrequest).a(new f() {
            @Override
            public void a(c.e call, IOException e) {
                if(z()) {
                    if(r() != null){
                        r().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(progressDialog != null){
                                    progressDialog.dismiss();


                                    cn.pedant.SweetAlert.d_2 alert = new cn.pedant.SweetAlert.d_2(r(), 1);
                                    alert.a(ObfuscatedStrings.decodeString(-7641208933925098907L));
                                    alert.b(ObfuscatedStrings.decodeString(-7641209028414379419L));
                                    alert.show();

                                }

                            }
                        });

                    }
                }
            }

            @Override
            public void a(c.e call, aa response) throws IOException {
               final String encryptedPayload = response.e().e();

                parseTipsResponse(encryptedPayload);


            }
        });


        refreshLayout.setRefreshing(false);


    }



    /**

     *Handles the purchases reported by the billing client.
     */

    @Override
    public void a(com.android.billingclient.api.h billingResult,
                             List<j> purchases) {
        if (billingResult.a() == 0
                && purchases != null) {
            for (j purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            billingResult.a();
        }
    }

    private void handlePurchase(j purchase){
        if(purchase.d() == 1){

            String productId = purchase.a();

            String purchasetoken = purchase.c();

            //Acknowledge the transaction if it hasn't been acknowledged yet.
            if(!purchase.e()){

                com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                        com.android.billingclient.api.a_2.c()
                                .a(purchase.c())
                                .a();
                billingClient.a(acknowledgePurchaseParams, purchaseListener);
            }

            verifyPurchase(purchasetoken, productId);

        }else{
            purchase.d();
        }
    }

    public void checkSubscription() {

        boolean matched = false;

        j.a_2 purchasesResult = billingClient.b(ObfuscatedStrings.decodeString(-7641211407826261403L));

        if (purchasesResult != null && purchasesResult.a().a() == 0 && purchasesResult.b().size() > 0 && !subscriptionFailed) {

            j purchase = purchasesResult.b().get(0);

            for (j pur : purchasesResult.b()) {

                if (pur.a().equals(skuDetails.a())) {
                    //The product id is found, the subscription was purchased before.
                    purchase = pur;
                    matched = true;

                }

            }

            //Checks that the subscription is acknowledged.

            if (!purchase.e()) {

                com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                        com.android.billingclient.api.a_2.c()
                                .a(purchase.c())
                                .a();
                billingClient.a(acknowledgePurchaseParams, purchaseListener);

            }

            SimpleDateFormat sdf = new SimpleDateFormat(ObfuscatedStrings.decodeString(-7641211429301097883L));
            String phoneDate = sdf.format(purchase.b());


            //pending restore obtained from sharedpreferences class field initialization.

            if (pendingRestore && matched) {

                verifyPurchase(purchase.c(), purchase.a());


                Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641211476545738139L), Toast.LENGTH_SHORT).show();


            } else if (matched) {


                // Compare the purchase date with the server date.

                fetchServerDate(phoneDate);

            } else {

                premiumUnlocked = false;

            }

        } else {

            premiumUnlocked = false;

        }

    }

 private void verifyPurchase(String purchasetoken, String productid){

     v client = new v();
     p formbody = new p.a_2()
                 .a(ObfuscatedStrings.decodeString(-7641211626869593499L), purchasetoken)
                 .a(ObfuscatedStrings.decodeString(-7641211652639397275L), productid)
             .a(ObfuscatedStrings.decodeString(-7641211669819266459L),ObfuscatedStrings.decodeString(-7641211721358874011L))
             .a();


        y request = new y.a_2().a(ObfuscatedStrings.decodeString(-7641211910337435035L)).a(formbody).a();

        client.a(request).a(new f() {
            @Override
            public void a(c.e call, IOException e) {

                pendingRestore = true;

                SharedPreferences.Editor paymentPrefs = prefs.edit();

                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641209784328623515L), premiumUnlocked);
                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641209818688361883L), subscriptionFailed);
                paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641209861638034843L), pendingRestore);
                paymentPrefs.commit();

                r().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641209131493594523L), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void a(c.e call, aa response) {


                try {

                    String hash = response.e().e();

                    if (hash.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641209904587707803L))) {

                        // The purchase was verified.

                        Log.d(ObfuscatedStrings.decodeString(-7641209926062544283L), ObfuscatedStrings.decodeString(-7641209981897119131L));

                        premiumUnlocked = true;
                        subscriptionFailed = false;
                        pendingRestore = false;
                        failureCount = 0;

                        r().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                purchaseCompleted = true;

                                premiumUnlocked = true;

                                listView.setVisibility(View.VISIBLE);
                                subscribeContainer.setVisibility(View.GONE);
                                subscribeTip.setVisibility(View.GONE);

                                org.greenrobot.eventbus.c_2.a().c(new UnlockEvent());

                                Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641209354831893915L), Toast.LENGTH_SHORT).show();

                            }
                        });

                    } else if (hash.equalsIgnoreCase(ObfuscatedStrings.decodeString(-7641210084976334235L))) {

                        premiumUnlocked = false;
                        subscriptionFailed = false;
                        pendingRestore = false;


                    } else {

                        // Any other answer counts as a failed verification.

                        failureCount++;
                        subscriptionFailed = true;
                        premiumUnlocked = false;
                        pendingRestore = false;

                        r().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(subscriptionFailed){
                                    subscribeButton.setEnabled(false);
                                }
                                Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641209462206076315L), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    SharedPreferences.Editor paymentPrefs = prefs.edit();

                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210110746138011L), premiumUnlocked);
                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210145105876379L), subscriptionFailed);
                    paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641210188055549339L), pendingRestore);
                    paymentPrefs.putInt(ObfuscatedStrings.decodeString(-7641210231005222299L), failureCount);
                    paymentPrefs.commit();

                }catch (IOException e){

                    e.printStackTrace();

                }
            }
        });

    }


    public void restorePurchase(){


        boolean matched = false;

        j.a_2 purchasesResult = billingClient.b(ObfuscatedStrings.decodeString(-7641212150855603611L));

        if (purchasesResult != null && purchasesResult.a().a() == 0 && purchasesResult.b().size() > 0 && !subscriptionFailed) {

            j purchase = purchasesResult.b().get(0);

            for (j pur : purchasesResult.b()) {

                if (pur.a().equals(skuDetails.a())) {
                    //The product id is found, the subscription was purchased before.
                    purchase = pur;
                    matched = true;
                }

            }

            //Checks that the subscription is acknowledged.
            if (!purchase.e()) {

                com.android.billingclient.api.a_2 acknowledgePurchaseParams =
                        com.android.billingclient.api.a_2.c()
                                .a(purchase.c())
                                .a();
                billingClient.a(acknowledgePurchaseParams, purchaseListener);
            }


            if (matched) {

                verifyPurchase(purchase.c(), purchase.a());

                Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641212172330440091L), Toast.LENGTH_SHORT).show();

            } else {

                //The product is not found. Toast and inform the user.
                Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641212322654295451L), Toast.LENGTH_SHORT).show();

                premiumUnlocked = false;

            }

        } else {

            Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641212515927823771L), Toast.LENGTH_SHORT).show();

            premiumUnlocked = false;


        }


    }


    private void parseTipsResponse(String encryptedPayload){

        try {
            String masterPassword = new CoreWrapper().generateNativeKey(ObfuscatedStrings.decodeString(-7641212709201352091L));
           String decryptedContent = CryptoUtils.decrypt(masterPassword, encryptedPayload);
            // Create a JSONObject from the decrypted content
            JSONObject jsonObject = new JSONObject(decryptedContent);


            if(jsonObject.has(ObfuscatedStrings.decodeString(-7641212717791286683L))){

                r().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        cn.pedant.SweetAlert.d_2 alert = new cn.pedant.SweetAlert.d_2(r(), 3);
                        alert.a(ObfuscatedStrings.decodeString(-7641210291134764443L));
                        alert.b(ObfuscatedStrings.decodeString(-7641210424278750619L));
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
                    String tipTitle = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212769330894235L));

                    String homeTeam = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212795100698011L));

                    String awayTeam = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212829460436379L));

                    String date = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212846640305563L));


                    String tip = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212876705076635L));

                    String odd = tipsObject.getString(ObfuscatedStrings.decodeString(-7641212898179913115L));

                    tips.add(tipTitle);
                    tips.add(homeTeam);
                    tips.add(awayTeam);
                    tips.add(date);
                    tips.add(tip);
                    tips.add(odd);



                }


                tipsAdapter = new TipsAdapter(r(), tips);

                if (z() && r() != null) {
                    r().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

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
        }
    }


    public void fetchServerDate(final String phoneDate) {

        v client = new v();

        y request = new y.a_2().a(ObfuscatedStrings.decodeString(-7641212923949716891L)).a();

        client.a(request).a(new f() {
            @Override
            public void a(c.e call, IOException e) {

                if (r() != null) {

                    r().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(r(), ObfuscatedStrings.decodeString(-7641208169420920219L), Toast.LENGTH_LONG).show();

                            Log.e(ObfuscatedStrings.decodeString(-7641208414234056091L), e.toString());

                        }
                    });
                }
            }

            @Override
            public void a(c.e call, aa response) {
                try {



                    long timestamp = Long.parseLong(response.e().e().trim());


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

        calendarFromPhoneTime.set(Calendar.DATE, 1);
        calendarFromServer.add(Calendar.DAY_OF_YEAR, -(d1-1));

        // Counts the whole months between the two dates.
        int month = 0;
        while (!calendarFromPhoneTime.after(calendarFromServer)){
            calendarFromPhoneTime.add(Calendar.MONTH, 1);
            month++;
        }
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

        if(days >= monthMaxDays){

            month = month + 1;

            days =  days - monthMaxDays;

        }


        int totalDaysMonth = month * 29;

        totalDaysMonth = totalDaysMonth + days;

        if(totalDaysMonth >= 31){


            premiumUnlocked = false;

            prefs = r().getPreferences(0);

            SharedPreferences.Editor paymentPrefs = prefs.edit();

            paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641213155877950875L), premiumUnlocked);
            paymentPrefs.commit();


            // Show the subscription options instead of the tips.

            r().runOnUiThread(new Runnable() {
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

    @Override
    public void G() {


        prefs = r().getPreferences(0);

        SharedPreferences.Editor paymentPrefs = prefs.edit();

        paymentPrefs.putBoolean(ObfuscatedStrings.decodeString(-7641213190237689243L), premiumUnlocked);
        paymentPrefs.commit();


        super.G();
    }

    @Override
    public void F() {

        super.F();
        /**
         *Checks the subscription state each time the fragment is resumed.
         */

        checkSubscription();


    }


    public static class UnlockEvent {}



}
