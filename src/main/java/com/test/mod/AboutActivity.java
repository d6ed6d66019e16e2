/*
 * Shows the about screen with an Appodeal MREC banner, and shows an Appodeal interstitial on
 * click. Closing that interstitial opens MainActivity. The activity finishes itself whenever it
 * pauses, so it does not stay on the back stack once the user leaves it.
 */
package com.test.mod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The MREC view id is set before show so the banner is placed in that layout view.
        Appodeal.setMrecViewId(R.id.appodealMrecView);
        Appodeal.show(this, Appodeal.MREC);
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
            }

            @Override
            public void onInterstitialFailedToLoad() {
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialClosed() {
                // AboutActivity.this is used because inside the callback "this" is the anonymous
                // callback object.
                startActivity(new Intent(AboutActivity.this, MainActivity.class));
            }

            @Override
            public void onInterstitialExpired() {
            }
        });
    }

    public void onClick(View v) {
        Appodeal.show(this, Appodeal.INTERSTITIAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means returning to this screen always creates it anew.
        finish();
    }
}
