/*
 * Installs bundled game content after an interstitial ad, then asks the user to rate the app.
 * Tapping install shows the interstitial, and the install runs only from onInterstitialClosed, on
 * a worker thread. A string resource decides whether one map zip or a behavior and resource pack
 * pair is copied from assets into the games/com.mojang folder on external storage. Each zip is
 * then extracted next to itself and deleted. Whether the install succeeded or threw an
 * IOException, the rate dialog is posted back to the UI thread, where it offers the Play Store or
 * a goodbye toast.
 */
package com.test.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallationActivity extends Activity {

    public final String worldsFolder = "minecraftWorlds";
    public final String behaviorPacksFolder = "behavior_packs";
    public final String resourcePacksFolder = "resource_packs";
    /**
     * Built once per instance from the external storage root and ends in a slash, so folder names
     * can be appended directly.
     */
    public final String gamesPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    public final String zipExtension = ".zip";

    /**
     * Keeps the last rate dialog created by showRateDialog.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);

        // Set and show Appodeal MRec View
        Appodeal.setMrecViewId(R.id.appodealMrecView);
        Appodeal.show(this, Appodeal.MREC);

        // Set Appodeal Interstitial Callbacks
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {}

            @Override
            public void onInterstitialFailedToLoad() {}

            @Override
            public void onInterstitialShown() {}

            @Override
            public void onInterstitialClicked() {}

            @Override
            public void onInterstitialClosed() {
                // Copying and unzipping are file I/O, so they run off the UI thread. The finally
                // block posts the dialog back with runOnUiThread, so it appears even when an
                // IOException stopped the install.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (isMapType()) {
                                installMap();
                            } else {
                                installPacks();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            runOnUiThread(InstallationActivity.this::showRateDialog);
                        }
                    }
                }.start();
            }

            @Override
            public void onInterstitialExpired() {}
        });

        setupFonts();
    }

    /**
     * Only shows the ad. Installation is started by the onInterstitialClosed callback registered
     * in onCreate, not here.
     */
    public void onClick(View v) {
        Appodeal.show(this, Appodeal.INTERSTITIAL);
    }

    boolean isMapType() {
        // Needs an exact match with "TYPE_MAP". Any other value makes the install path take the
        // packs branch.
        return getResources().getString(R.string.type_of_app).equals("TYPE_MAP");
    }

    public void setupFonts() {
        TextView textView = findViewById(R.id.textViewInform);
        Button button = findViewById(R.id.buttonInstall);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        textView.setTypeface(typeface);
        button.setTypeface(typeface);
    }

    public void installMap() throws IOException {
        copyAssetToFolder(getString(R.string.map_name) + zipExtension, "map");
        // With map_name "X", the asset X.zip is written to .../minecraftWorlds/X.zip and unpacked
        // into .../minecraftWorlds/X. If the copy throws, extraction is never reached.
        extractZip(new File(gamesPath + worldsFolder + "/" + getString(R.string.map_name) + zipExtension), new File(gamesPath + worldsFolder + "/" + getString(R.string.map_name)));
    }

    public void installPacks() throws IOException {
        // Both zips are copied before either is extracted. If the resource copy fails, the
        // behavior zip stays on disk, unextracted.
        copyAssetToFolder(getString(R.string.beh_name) + zipExtension, "beh");
        copyAssetToFolder(getString(R.string.res_name) + zipExtension, "res");
        extractZip(new File(gamesPath + behaviorPacksFolder + "/" + getString(R.string.beh_name) + zipExtension), new File(gamesPath + behaviorPacksFolder + "/" + getString(R.string.beh_name)));
        extractZip(new File(gamesPath + resourcePacksFolder + "/" + getString(R.string.res_name) + zipExtension), new File(gamesPath + resourcePacksFolder + "/" + getString(R.string.res_name)));
    }

    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(R.string.alertDialogRateRate, this::onRateClicked);
        builder.setNegativeButton(R.string.alertDialogLaterRate, this::onLaterClicked);
        builder.setMessage(R.string.alertDialogMessageRate);
        // The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must
        // close it.
        builder.setCancelable(false);

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void onRateClicked(DialogInterface dialog, int which) {
        openPlayStore();
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        Toast.makeText(getApplicationContext(), getString(R.string.bye), Toast.LENGTH_SHORT).show();
        dialog.cancel();
    }

    /**
     * The type must be "map", "beh" or "res" to pick the target folder. The whole asset is read
     * into memory in one buffer. IOExceptions are logged and rethrown, so the caller stops before
     * extracting a missing or partial copy.
     */
    public void copyAssetToFolder(String fileName, String type) throws IOException {
        AssetManager assetManager = getAssets();

        InputStream inputStream;
        byte[] buffer = null;
        try {
            // The buffer size comes from available() on the asset stream, and readFully then fills
            // exactly that many bytes or throws.
            inputStream = assetManager.open(fileName);
            int size = inputStream.available();
            buffer = new byte[size];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        FileOutputStream fileOutputStream;
        // Any type other than "map", "beh" or "res" leaves this empty path in place.
        // FileOutputStream also does not create missing folders, so the target folder must already
        // exist.
        File outFile = new File("");

        switch (type) {
            case "map":
                outFile = new File(gamesPath + worldsFolder, fileName);
                break;

            case "beh":
                outFile = new File(gamesPath + behaviorPacksFolder, fileName);
                break;

            case "res":
                outFile = new File(gamesPath + resourcePacksFolder, fileName);
                break;
        }
        try {
            fileOutputStream = new FileOutputStream(outFile);
            fileOutputStream.write(buffer);
            fileOutputStream.flush();
            fileOutputStream.close();
        }catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        }
    }

    /**
     * Writes every entry under outputFolder, creating parent folders as needed and overwriting
     * existing files. Directory entries only create their folder.
     */
    public void extractZip(File file, File outputFolder) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // One buffer is reused for every entry.
            byte[] buffer = new byte[8192]; //8k buffer
            for (ZipEntry e; (e = zipInputStream.getNextEntry()) != null; ) {
                File f = new File(outputFolder, e.getName());
                File parent = e.isDirectory() ? f : f.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + parent.getAbsolutePath());
                }
                if (e.isDirectory()) {
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so the outer loop moves on to the next entry.
                    for (int r; (r = zipInputStream.read(buffer)) != -1; ) {
                        fos.write(buffer, 0, r);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            zipInputStream.close();
            // The zip is deleted even when extraction failed partway, and the result of delete is
            // ignored.
            file.delete();
        }
    }

    public void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app's market scheme first. If no activity handles it, the same
            // package id is opened as a Play Store web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
