/*
 * Runs the main menu screen, which shows a banner ad and applies the Raleway font from assets to
 * its text and buttons. The install button opens InstallationActivity. The three bonus buttons
 * share one handler that picks the bonus activity by the clicked view's id.
 */
package com.test.mod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set and show Appodeal Banner View
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.show(this, Appodeal.BANNER_VIEW);

        setupFonts();
    }

    /**
     * Every view looked up here must exist in activity_main, or setTypeface is called on null.
     */
    public void setupFonts() {
        TextView textView = findViewById(R.id.textDesc);
        Button button = findViewById(R.id.button);
        Button bonus1 = findViewById(R.id.bonus1);
        Button bonus2 = findViewById(R.id.bonus2);
        Button bonus3 = findViewById(R.id.bonus3);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        button.setTypeface(typeface);
        bonus1.setTypeface(typeface);
        bonus2.setTypeface(typeface);
        bonus3.setTypeface(typeface);
        textView.setTypeface(typeface);
    }

    public void onClick(View v) {
        Intent intent = new Intent(this, InstallationActivity.class);
        startActivity(intent);
    }

    public void onBonusClick(View v) {
        // Ids other than the three bonus buttons fall through the switch and start nothing.
        switch (v.getId()) {
            case R.id.bonus1:
                startActivity(new Intent(this, BonusActivityOne.class));
                break;

            case R.id.bonus2:
                startActivity(new Intent(this, BonusActivityTwo.class));
                break;

            case R.id.bonus3:
                startActivity(new Intent(this, BonusActivityThree.class));
                break;
        }
    }
}
