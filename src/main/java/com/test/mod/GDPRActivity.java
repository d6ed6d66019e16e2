/*
 * Gates the app behind a consent screen with three buttons sharing onClick: declining shows a
 * toast and closes the screen, accepting opens SplashScreen, and the about button opens the ad
 * library's privacy policy in a browser.
 */
package com.test.mod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class GDPRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.gdpr_no:
                Toast.makeText(this, getString(R.string.required), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.gdpr_yes:
                startActivity(new Intent(this, SplashScreen.class));
                break;
            case R.id.gdpr_about:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appodeal.com/privacy-policy")));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause removes this screen from the back stack once the user leaves
        // it, including after accepting.
        finish();
    }
}
