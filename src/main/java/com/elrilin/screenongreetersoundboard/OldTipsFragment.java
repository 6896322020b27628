package com.elrilin.screenongreetersoundboard;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import com.elrilin.freetennisbettingtips.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that fetches tips from the server, decrypts and parses them, and shows them in a list
 * that can be refreshed by pulling down.
 */
public class OldTipsFragment extends Fragment {
    //Defining variables
    private ListView listView;
    /**
     * Holds the fields of all tips flat, six consecutive entries per tip, so entry i belongs to
     * tip i / 6; the adapter must read them in that grouping.
     */
    private ArrayList<String> tipsList;
    TipsAdapter tipsAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Progress dialog shown only for a pull-to-refresh; it is null on the first load, so every
     * dismiss checks for null first.
     */
    SweetAlertDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_old_tips, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
//initialize views
        listView = getActivity().findViewById(R.id.oldListView);
        refreshLayout = getActivity().findViewById(R.id.oldswiperefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.green));
        // Pull-to-refresh checks connectivity before fetching; without a connection it shows a
        // non-cancelable error dialog instead of calling the server.
        refreshLayout.setOnRefreshListener(() -> {
   ///this listener refreshes the list of tips once its pulled from the top
            ///check internet connection availabilty
            ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(ObfuscatedStrings.decodeString(-7641206279635309979L));
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // A null network info means no active network, so it counts as disconnected.
            boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();

            if(connected){
                //if internet is available display loading dialog and make a call to refresh tips
                loadingDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor(ObfuscatedStrings.decodeString(-7641206335469884827L)));
                loadingDialog.setTitleText(ObfuscatedStrings.decodeString(-7641206369829623195L));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Kept refreshing until loadTips returns; loadTips itself turns the indicator off
                // right after queuing the call, not when the response arrives.
                refreshLayout.setRefreshing(true);
                loadTips();

            }else {
                //handle connection absence
                refreshLayout.setRefreshing(false);
                SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText(ObfuscatedStrings.decodeString(-7641206425664198043L));
                errorDialog.setContentText(ObfuscatedStrings.decodeString(-7641206515858511259L));
                errorDialog.setCancelable(false);
                errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            }


        });

        // Show the refresh indicator and fetch tips initially
        refreshLayout.setRefreshing(true);
        // Initial fetch runs without the loading dialog, so only the swipe indicator shows during
        // the first load.
        loadTips();
    }


    //method to fetch tips from server
    private void loadTips(){
        //First initialize the okhttp client
        OkHttpClient client = new OkHttpClient();
        //Add body to be send to the server
        FormBody formBody = new FormBody.Builder()
                .add(ObfuscatedStrings.decodeString(-7641207125743867291L), ObfuscatedStrings.decodeString(-7641207160103605659L)) //add parameter name and value
                .add(ObfuscatedStrings.decodeString(-7641207172988507547L), ObfuscatedStrings.decodeString(-7641207190168376731L))
                .build();

        //Create POST request with this format:
        Request request = new Request.Builder()
                .url(ObfuscatedStrings.decodeString(-7641207314722428315L)) //HTTP URL
                .post(formBody) // parameters to pass with the request
                .build();

        //making call asynchronously
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { //handle the error
                // The failure callback runs off the UI thread and may arrive after the fragment is
                // detached, so it checks that the fragment is still added and has an activity
                // before touching views.
                if(isAdded() && getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error dialog appears only if a loading dialog was ever created,
                            // so a failed first load shows nothing to the user.
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(ObfuscatedStrings.decodeString(-7641206687657203099L))
                                        .setContentText(ObfuscatedStrings.decodeString(-7641206782146483611L))
                                        .show();
                            }
                        }
                    });

                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException { // When the request is complete return the following:
                String data = response.body().string(); // this is the data that needs to be decrypted

                // Parsing runs on the network callback thread; UI work inside parseTips is posted
                // back to the UI thread.
                parseTips(data);
            }
        });

        //stop loading
        refreshLayout.setRefreshing(false);
    }

    //method to parse tips
    private void parseTips(String data){
        try {
            String rawKey = new CoreWrapper().generateNativeKey(ObfuscatedStrings.decodeString(-7641207546650662299L));
            //Decrypt the data received
            String decrypted = CryptoUtils.decrypt(rawKey, data);
            //Once decrypted , proceed to parse the data received

            JSONObject jsonObject = new JSONObject(decrypted);
            // When the response holds this key, a notice dialog is shown instead of tips and the
            // list keeps its current contents.
            if(jsonObject.has(ObfuscatedStrings.decodeString(-7641207555240596891L))){

                //show a notice dialog when the response contains this key
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(ObfuscatedStrings.decodeString(-7641206885225698715L))
                                .setContentText(ObfuscatedStrings.decodeString(-7641207022664652187L))
                                .show();
                    }
                });
                }
            else {
                // A new list is built on each successful parse, so the adapter created below never
                // sees stale entries; the clear is a no-op on a fresh list.
                tipsList = new ArrayList<>();
                tipsList.clear(); //clear list each time
                JSONArray jsonArray = jsonObject.getJSONArray(ObfuscatedStrings.decodeString(-7641207585305367963L));


                // A missing field in any tip throws and aborts the whole parse, which leaves the
                // previous list on screen.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    //add the six fields of each tip to the list
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207606780204443L)));
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207632550008219L)));
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207666909746587L)));
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207684089615771L)));
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207714154386843L)));
                    tipsList.add(obj.getString(ObfuscatedStrings.decodeString(-7641207735629223323L)));
                }
//initisalize the adapter and set it to the listview
                tipsAdapter = new TipsAdapter(getActivity(), tipsList);

                // Same attached check as in the failure path, since the fragment may be gone by
                // the time the response arrives.
                if(isAdded() && getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A single 800 ms timer delays showing the list; only onFinish does
                            // work, the tick fires at most once and is ignored.
                            new CountDownTimer(800, 800) {

                                public void onTick(long millisUntilFinished) {
                                    // not used
                                }

                                public void onFinish() {
                                    //handle ui changes
                                    tipsAdapter.notifyDataSetChanged();
                                    listView.setAdapter(tipsAdapter);

                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }.start();

                        }
                    });
                }

            }

        } catch (Exception e) {
            // A decrypt or JSON error is logged and closes the loading dialog; the list stays as it was.
            e.printStackTrace();
            if(isAdded() && getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }
}
