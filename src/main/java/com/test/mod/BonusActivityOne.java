/*
 * Copies bonus Minecraft content into the game's data folder on external storage after the user
 * watches an interstitial. A click shows the interstitial. When it closes, a background thread
 * copies either one world archive or a behavior and resource pack pair out of the APK assets,
 * unzips each archive into a folder named after it, then deletes the archive. A string resource
 * picks map or packs. When the work ends, whether it succeeded or failed, a rating dialog that
 * cannot be cancelled is shown on the UI thread.
 */
package com.test.mod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

public class BonusActivityOne extends Activity {
    public final String worldsFolderName = "minecraftWorlds";
    public final String behaviorPacksFolderName = "behavior_packs";
    public final String resourcePacksFolderName = "resource_packs";
    /**
     * Ends with a slash so folder names append directly, giving for example <external
     * storage>/games/com.mojang/minecraftWorlds/.
     */
    public final String gameDataPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    public final String zipExtension = ".zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_one);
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
                // File copying and unzipping run off the UI thread so the screen does not freeze
                // during large archives.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (isMapBonus()) {
                                installMap();
                            } else {
                                installPacks();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The dialog must be built on the UI thread, and placing it in finally
                            // shows it after a failure too.
                            runOnUiThread(BonusActivityOne.this::showRateDialog);
                        }
                    }
                }.start();
            }

            @Override
            public void onInterstitialExpired() {
            }
        });
        applyFonts();
    }

    public void applyFonts() {
        TextView textView = findViewById(R.id.textViewInform);
        Button buttonInstall = findViewById(R.id.buttonInstall);
        Typeface ralewayFont = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        textView.setTypeface(ralewayFont);
        buttonInstall.setTypeface(ralewayFont);
    }

    public void onClick(View v) {
        Appodeal.show(this, Appodeal.INTERSTITIAL);
    }

    public void installMap() throws IOException {
        // With a map name of "Castle", the asset Castle.zip is written to
        // minecraftWorlds/Castle.zip and then unpacked into minecraftWorlds/Castle/. The
        // minecraftWorlds folder is not created here, so it must already exist for the write to
        // succeed.
        extractAssetTo(getString(R.string.bonus_one_map_name) + ".zip", "map");
        unzip(new File(this.gameDataPath + "minecraftWorlds/" + getString(R.string.bonus_one_map_name) + ".zip"), new File(this.gameDataPath + "minecraftWorlds/" + getString(R.string.bonus_one_map_name)));
    }

    public void installPacks() throws IOException {
        // Both archives are copied before either is unpacked, so a failed copy means neither pack
        // is unpacked.
        extractAssetTo(getString(R.string.bonus_one_beh_name) + ".zip", "beh");
        extractAssetTo(getString(R.string.bonus_one_res_name) + ".zip", "res");
        unzip(new File(this.gameDataPath + "behavior_packs/" + getString(R.string.bonus_one_beh_name) + ".zip"), new File(this.gameDataPath + "behavior_packs/" + getString(R.string.bonus_one_beh_name)));
        unzip(new File(this.gameDataPath + "resource_packs/" + getString(R.string.bonus_one_res_name) + ".zip"), new File(this.gameDataPath + "resource_packs/" + getString(R.string.bonus_one_res_name)));
    }

    /**
     * The whole asset is loaded into memory first. Its size is taken from available(), and
     * readFully either fills that buffer exactly or throws.
     */
    public void extractAssetTo(String fileName, String packType) throws IOException {
        byte[] buffer = null;
        try {
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            buffer = new byte[size];
            new DataInputStream(is).readFully(buffer);
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Rethrown after logging so the calling install stops and does not try to unzip a file
            // that was never written.
            throw ex;
        }
        File file = new File("");
        // Only "map", "beh" and "res" select a game folder. The asset file name is kept, so the
        // archive lands beside the folder it later unpacks into.
        switch (packType) {
            case "map":
                file = new File(this.gameDataPath + "minecraftWorlds", fileName);
                break;
            case "beh":
                file = new File(this.gameDataPath + "behavior_packs", fileName);
                break;
            case "res":
                file = new File(this.gameDataPath + "resource_packs", fileName);
                break;
            default:
                break;
        }
        try {
            // Any existing file with the same name is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (IOException ex2) {
            ex2.printStackTrace();
            throw ex2;
        }
    }

    // Extracts the archive into the target directory, then deletes the archive.
    public void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[8192];
            // The canonical target path resolves "..", and symbolic links where the system
            // supports them, so the containment check below compares real locations.
            String targetPath = targetDirectory.getCanonicalPath();
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null) {
                    return;
                }
                File file = new File(targetDirectory, ze.getName());
                String filePath = file.getCanonicalPath();
                // Rejects entries that resolve outside the target. With a target of
                // .../behavior_packs/Pack, the entry "../other/a.json" resolves to
                // .../behavior_packs/other/a.json and is refused. Appending the separator stops a
                // sibling such as .../Pack2 from passing the prefix test.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                }
                // A directory entry creates itself, while a file entry creates its parent folder,
                // because zip archives do not always list folders before the files inside them.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while (true) {
                        // ZipInputStream returns -1 at the end of the current entry, not at the
                        // end of the archive, so each entry is copied separately.
                        int len = zis.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        fout.write(buffer, 0, len);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
            // The archive is deleted in every case, including after a rejected entry or a write
            // error, so a failed install leaves whatever was already unpacked.
            zipFile.delete();
        }
    }

    boolean isMapBonus() {
        // Any value other than exactly "TYPE_MAP" is treated as a pack bonus.
        return getResources().getString(R.string.type_of_bonus_1).equals("TYPE_MAP");
    }

    public void showRateDialog() {
        AlertDialog.Builder rateDialogBuilder = new AlertDialog.Builder(this);
        rateDialogBuilder.setPositiveButton(R.string.alertDialogRateRate, (dialog, which) -> openStorePage());
        rateDialogBuilder.setNegativeButton(R.string.alertDialogLaterRate, (dialog, which) -> {
            Toast.makeText(getApplicationContext(), getString(R.string.bye), Toast.LENGTH_SHORT).show();
            dialog.cancel();
        });
        rateDialogBuilder.setMessage(R.string.alertDialogMessageRate);
        // Not cancellable, so the dialog closes only through one of its two buttons.
        rateDialogBuilder.setCancelable(false);
        rateDialogBuilder.create().show();
    }

    public void openStorePage() {
        String packageName = getPackageName();
        try {
            // The market: scheme opens the Play Store app. If no app handles it, the same page
            // opens through the web address instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
