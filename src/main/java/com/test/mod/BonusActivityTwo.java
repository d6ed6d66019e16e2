/*
 * Installs the second bonus: a world, or a behavior and resource pack pair, copied from the app's
 * assets into the game folders on external storage and unpacked there. onCreate shows a medium
 * rectangle ad, registers interstitial callbacks and sets the font, while onClick opens the
 * interstitial. Closing that ad starts a worker thread, which picks map or pack from a string
 * resource. It then writes each zip with writeAssetToFolder and expands it with extractZipArchive,
 * which deletes the zip afterward. A non-cancelable rating dialog follows on the UI thread in
 * every case, and its positive button opens the store listing.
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

public class BonusActivityTwo extends Activity {

    // FOLDERS NAMES
    // Used to determine file paths
    public final String worldsFolderName = "minecraftWorlds";
    public final String behaviorPacksFolderName = "behavior_packs";
    public final String resourcePacksFolderName = "resource_packs";

    /**
     * Computed once per instance from the external storage root. The trailing slash lets a folder
     * name be appended directly, such as root + games/com.mojang/ + resource_packs.
     */
    public final String gamesDirectoryPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";

    // MISC
    public final String zipExtension = ".zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_two);

        // Set before show so the rectangle ad is placed in the layout inflated just above.
        Appodeal.setMrecViewId(R.id.appodealMrecView);
        Appodeal.show(this, Appodeal.MREC);
        // Registered up front so that closing an interstitial opened later from onClick is
        // delivered to this handler.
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

            // This callback is the only path to the install in this class. A new thread keeps the
            // asset copy and unzip work off the UI thread.
            @Override
            public void onInterstitialClosed() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (isMapBonusType())
                                installMapBonus();
                            else
                                installPackBonus();
                        } catch (IOException e) {
                            // Failures are only logged: remaining steps are skipped and nothing is
                            // shown to the user.
                            e.printStackTrace();
                        } finally {
                            // In finally, so the rating dialog shows after both success and
                            // failure. It is posted with runOnUiThread because dialogs must be
                            // created on the main thread.
                            runOnUiThread(BonusActivityTwo.this::showRateDialog);
                        }
                    }
                }.start();
            }

            @Override
            public void onInterstitialExpired() {

            }
        });
        // Must follow setContentView, since it looks up views in that layout.
        applyCustomTypeface();
    }

    //open interstitial ad
    public void onClick(View view) {
        // Showing the interstitial is what eventually triggers the install, through
        // onInterstitialClosed.
        Appodeal.show(this, Appodeal.INTERSTITIAL);
    }

    /**
     * Creates the Raleway.ttf typeface from assets on every call and sets it on the info text and
     * the install button. A missing id yields a null view from findViewById.
     */
    public void applyCustomTypeface(){
        TextView infoTxt = findViewById(R.id.textViewInform);
        Button installBtn = findViewById(R.id.buttonInstall);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        infoTxt.setTypeface(myTypeface);
        installBtn.setTypeface(myTypeface);
    }

    /**
     * The zip path here has to equal the one writeAssetToFolder builds for "map". With a name of
     * island, the asset island.zip lands in minecraftWorlds/island.zip and is expanded into
     * minecraftWorlds/island before being deleted.
     */
    public void installMapBonus() throws IOException {
        // Map writing
        writeAssetToFolder(getString(R.string.bonus_two_map_name) + zipExtension, "map");
        // Map extraction
        extractZipArchive(
                new File(gamesDirectoryPath + worldsFolderName + "/" + getString(R.string.bonus_two_map_name) + zipExtension),
                new File(gamesDirectoryPath + worldsFolderName + "/" + getString(R.string.bonus_two_map_name))
        );
    }

    /**
     * Both zips are copied first, then expanded in turn. An IOException stops everything after it,
     * so for example a failed behavior extraction leaves the resource zip in place, unexpanded.
     */
    public void installPackBonus() throws IOException {
        // Behavior pack writing
        writeAssetToFolder(getString(R.string.bonus_two_beh_name) + zipExtension, "beh");
        // Resource pack writing
        writeAssetToFolder(getString(R.string.bonus_two_res_name) + zipExtension, "res");
        // Behavior pack extraction
        extractZipArchive(
                new File(gamesDirectoryPath + behaviorPacksFolderName + "/" + getString(R.string.bonus_two_beh_name) + zipExtension),
                new File(gamesDirectoryPath + behaviorPacksFolderName + "/" + getString(R.string.bonus_two_beh_name))
        );
        // Resource pack extraction
        extractZipArchive(
                new File(gamesDirectoryPath + resourcePacksFolderName + "/" + getString(R.string.bonus_two_res_name) + zipExtension),
                new File(gamesDirectoryPath + resourcePacksFolderName + "/" + getString(R.string.bonus_two_res_name))
        );
    }

    /**
     * assetType "beh", "res" or "map" picks the destination folder, and the asset name doubles as
     * the file name there. Errors are logged and rethrown, so no missing or partial copy is
     * unpacked.
     */
    public void writeAssetToFolder(String assetName, String assetType) throws IOException {
        AssetManager am = this.getAssets();
        byte[] buffer = null;
        try {
            InputStream is = am.open(assetName);
            int size = is.available();
            buffer = new byte[size];
            // readFully blocks until the buffer is filled and throws EOFException if the asset
            // ends sooner.
            new DataInputStream(is).readFully(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        File outFile = new File("");
        switch (assetType) {
            case "beh":
                // File(parent, child) adds the separator. The target folder must exist already,
                // because FileOutputStream creates no parent folders and throws
                // FileNotFoundException instead.
                outFile = new File(gamesDirectoryPath + behaviorPacksFolderName, assetName);
                break;
            case "res":
                outFile = new File(gamesDirectoryPath + resourcePacksFolderName, assetName);
                break;
            case "map":
                outFile = new File(gamesDirectoryPath + worldsFolderName, assetName);
                break;
        }

        try {
            // Replaces any file of the same name left by an earlier run.
            FileOutputStream out = new FileOutputStream(outFile);
            out.write(buffer);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Walks the archive entry by entry. Folder entries are created under targetDirectory; file
     * entries first get their parent folders, then their bytes copied in 8 KB chunks. The entry
     * data/items.json becomes target/data/items.json, after target/data is ensured.
     */
    public void extractZipArchive(File zipFile, File targetDirectory) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // An existing folder passes at once. Otherwise a false result from mkdirs throws
                // and stops the remaining entries.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    // A read of -1 marks the end of the current entry only, so each pass of this
                    // loop copies one file.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                }
            }
        } finally {
            // Executes whether extraction finished or threw, so the zip is removed after every
            // attempt. The delete result is not checked.
            zipFile.delete();
        }
    }

    boolean isMapBonusType() {
        String typeOfBonus = getResources().getString(R.string.type_of_bonus_2);
        // Compared exactly and case-sensitively. Any value of type_of_bonus_2 other than TYPE_MAP
        // leads to the pack install.
        return typeOfBonus.equals("TYPE_MAP");
    }

    public void showRateDialog() {
        AlertDialog.Builder rate = new AlertDialog.Builder(this);
        // With setCancelable(false), neither the back key nor a touch outside closes the dialog;
        // one of the two buttons must be pressed.
        rate.setPositiveButton(R.string.alertDialogRateRate, this::onRateNowClicked)
                .setNegativeButton(R.string.alertDialogLaterRate, this::onRateLaterClicked)
                .setMessage(R.string.alertDialogMessageRate)
                .setCancelable(false)
                .create()
                .show();
    }

    private void onRateNowClicked(DialogInterface dialog, int which) {
        // The dialog closes by itself after a button press, so this handler only opens the store
        // page.
        openStorePage();
    }

    private void onRateLaterClicked(DialogInterface dialog, int which) {
        // Shows the bye string as a short toast, then cancels the dialog.
        Toast.makeText(getApplicationContext(), getString(R.string.bye), Toast.LENGTH_SHORT).show();
        dialog.cancel();
    }

    /**
     * Builds a market: URI from this app's package name for the store app. If no activity resolves
     * it, it retries with the store's web address for the same package.
     */
    public void openStorePage() {

        String packageName = getPackageName();

        Intent intent;

        try {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

            startActivity(intent);

        } catch (ActivityNotFoundException ignored) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

            startActivity(intent);

        }

    }
}
