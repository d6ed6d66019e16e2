/*
 * Shows a loading splash while initializing the Appodeal SDK and, after a fixed delay, opens
 * AboutActivity. If there is no active or connecting network, a non-cancelable dialog whose only
 * button closes the splash is shown, and the delayed launch is suppressed. Two threads share the
 * volatile aboutPending flag: one initializes the SDK at maximum priority, and the other sleeps
 * and then checks the flag. onCreate joins the init thread, so the UI thread waits for
 * initialization. onPause clears the flag and finishes the activity.
 */
package com.test.mod;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.appodeal.ads.Appodeal;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashScreen extends Activity{

    /**
     * Cleared when there is no network, so the timer thread never opens AboutActivity and only the
     * exit dialog remains, and on pause, so a splash the user has left opens nothing.
     */
    private volatile boolean aboutPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Check connection
        if(!isNetworkAvailable(this)) {
            aboutPending = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(R.string.alertTittle)
                    .setMessage(R.string.alertMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alertExit, this::onExitClicked);
            builder.create().show();
        }

        AVLoadingIndicatorView loadingIndicator = findViewById(R.id.avi);
        loadingIndicator.show();

        Thread appodealThread = new Thread(this::initAppodeal);

        Thread aboutThread = new Thread() {
            @Override
            public void run() {
                try {
                    runOnUiThread(loadingIndicator::smoothToShow);
                    // 15000 ms is a 15-second wait. If the sleep is interrupted, the finally block
                    // still checks the flag and may open AboutActivity early.
                    sleep(15000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }finally {
                    if (aboutPending) {
                        Intent intent = new Intent(SplashScreen.this, AboutActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
        appodealThread.setPriority(Thread.MAX_PRIORITY);
        appodealThread.start();
        aboutThread.setPriority(Thread.MIN_PRIORITY);
        aboutThread.start();

        try {
            // Blocks the UI thread inside onCreate until initAppodeal returns. The timer thread
            // keeps running on its own.
            appodealThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    private void initAppodeal() {
        String appKey = getString(R.string.appodeal_app_id);
        Appodeal.setTesting(false);
        Appodeal.setSmartBanners(true);
        Appodeal.disableNetwork(this, "mopub");
        Appodeal.setAutoCache(8, true);
        Appodeal.setAutoCache(Appodeal.INTERSTITIAL, true);
        Appodeal.setAutoCache(Appodeal.MREC, true);
        // Registers the MREC view id used later by InstallationActivity, which sets the same id
        // again before showing it.
        Appodeal.setMrecViewId(R.id.appodealMrecView);
        Appodeal.initialize(this, appKey, 267, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        aboutPending = false;
        // Finishing on every pause also ends the splash when AboutActivity is opened over it, so
        // back does not return here.
        finish();
    }

    public static boolean isNetworkAvailable(final Context context) {
        // Returns false when the connectivity service or its active network is unavailable. A
        // network that is still connecting counts as available.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
