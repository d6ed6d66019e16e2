/*
 * Each test builds an activity with Robolectric, presses its install button, and idles the main
 * looper until a new AlertDialog appears, which marks the end of the install. The unpacked files
 * are then compared byte for byte with the entries of the zip asset. All tests use the same
 * external-storage path, games. makeGameFolders asserts that mkdirs succeeds, so every test must
 * start without those folders. The rate test reuses one activity for two installs, and install()
 * tells the dialogs apart by comparing each with the one shown before.
 */
package com.test.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The main install and the three bonus installs, each ending in the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private final File games = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");

    /** Makes the game's folders, as the game would, when asked. */
    private void makeGameFolders() {
        for (String folder : new String[] {"minecraftWorlds", "behavior_packs", "resource_packs"}) {
            // mkdirs returns true only when it creates the folder now, so a folder that is already
            // there fails the test.
            assertTrue(new File(games, folder).mkdirs());
        }
    }

    /** Presses the screen's install button and waits until the install thread shows the rate dialog. */
    private AlertDialog install(Activity activity) throws InterruptedException {
        // The dialog from an earlier install on the same activity must not count as the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.buttonInstall).performClick();
        // 500 rounds of 10 ms give the install about five seconds, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // This runs the tasks posted to the main thread, where the dialog is shown.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != before) {
                assertTrue(dialog.isShowing());
                assertFalse(shadowOf(dialog).isCancelable());
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no rate dialog");
    }

    /** Each entry of the asset <name>.zip stands unpacked in folder/<name>, and the copied zip is gone. */
    private void assertInstalled(Activity activity, String folder, int nameId) throws IOException {
        String name = activity.getString(nameId);
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open(name + ".zip"))) {
            // entries counts every entry read, and the check below uses it.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File file = new File(games, folder + "/" + name + "/" + entry.getName());
                // Inside a ZipInputStream, readAllBytes reads only up to the end of the current
                // entry; the file's path is the message if the bytes differ.
                assertArrayEquals(file.getPath(), zip.readAllBytes(), Files.readAllBytes(file.toPath()));
            }
        }
        // More than one entry keeps an empty or single-entry asset from passing the check.
        assertTrue(entries > 1);
        // After the zip is unpacked, the copy that was placed next to the folder must be gone.
        assertFalse(new File(games, folder + "/" + name + ".zip").exists());
    }

    @Test
    public void mainInstallUnpacksWorld() throws Exception {
        makeGameFolders();
        InstallationActivity activity = Robolectric.setupActivity(InstallationActivity.class);
        install(activity);
        assertInstalled(activity, "minecraftWorlds", R.string.map_name);
    }

    @Test
    public void bonusOneUnpacksPacks() throws Exception {
        makeGameFolders();
        BonusActivityOne activity = Robolectric.setupActivity(BonusActivityOne.class);
        install(activity);
        assertInstalled(activity, "behavior_packs", R.string.bonus_one_beh_name);
        assertInstalled(activity, "resource_packs", R.string.bonus_one_res_name);
    }

    @Test
    public void bonusTwoUnpacksWorld() throws Exception {
        makeGameFolders();
        BonusActivityTwo activity = Robolectric.setupActivity(BonusActivityTwo.class);
        install(activity);
        assertInstalled(activity, "minecraftWorlds", R.string.bonus_two_map_name);
    }

    @Test
    public void bonusThreeUnpacksItsOwnPacks() throws Exception {
        makeGameFolders();
        BonusActivityThree activity = Robolectric.setupActivity(BonusActivityThree.class);
        install(activity);
        assertInstalled(activity, "behavior_packs", R.string.bonus_tre_beh_name);
        assertInstalled(activity, "resource_packs", R.string.bonus_tre_res_name);
        // Bonus three installs only its two packs, so its world folder must not appear.
        assertFalse(new File(games, "minecraftWorlds/" + activity.getString(R.string.bonus_tre_map_name)).exists());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the work that the click posted run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateOpensStoreOrWebPageAndLaterSaysBye() throws Exception {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.test.mod");
        for (Class<? extends Activity> type : new Class[] {InstallationActivity.class, BonusActivityOne.class, BonusActivityTwo.class, BonusActivityThree.class}) {
            // With checking off, the market: intent is recorded even though no app on the test
            // device resolves it.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            Activity activity = Robolectric.setupActivity(type);
            press(install(activity), DialogInterface.BUTTON_POSITIVE);
            assertEquals(type.getSimpleName(), "market://details?id=com.test.mod", shadowOf(activity).getNextStartedActivity().getDataString());

            // No app takes market: links, only the web page.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
            // This is a second install on the same activity; install() waits for a dialog other
            // than the first one.
            AlertDialog dialog = install(activity);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(type.getSimpleName(), web, shadowOf(activity).getNextStartedActivity().getData());

            // The negative button of the same dialog should show the bye toast and close the
            // dialog.
            press(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(activity.getString(R.string.bye), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void rateDialogShowsWhenGameFoldersAreMissing() throws Exception {
        install(Robolectric.setupActivity(InstallationActivity.class));
        // Without makeGameFolders, the install still ends in the rate dialog and creates no
        // folder.
        assertFalse(games.exists());
    }

    @Test
    public void copyFailsWhenGameFolderOrAssetIsMissing() throws Exception {
        InstallationActivity main = Robolectric.setupActivity(InstallationActivity.class);
        BonusActivityOne one = Robolectric.setupActivity(BonusActivityOne.class);
        BonusActivityTwo two = Robolectric.setupActivity(BonusActivityTwo.class);
        BonusActivityThree three = Robolectric.setupActivity(BonusActivityThree.class);
        // The write into a missing folder fails, and the copy says so.
        assertThrows(IOException.class, () -> main.copyAssetToFolder(main.getString(R.string.map_name) + ".zip", "map"));
        assertThrows(IOException.class, () -> one.extractAssetTo(one.getString(R.string.bonus_one_beh_name) + ".zip", "beh"));
        assertThrows(IOException.class, () -> two.writeAssetToFolder(two.getString(R.string.bonus_two_map_name) + ".zip", "map"));
        assertThrows(IOException.class, () -> three.writeAssetToFolder(three.getString(R.string.bonus_tre_res_name) + ".zip", "res"));

        // An asset that cannot be opened fails the copy, with no write of a null buffer.
        makeGameFolders();
        // absent.zip is not among the assets, so opening it fails after the folders exist.
        assertThrows(IOException.class, () -> main.copyAssetToFolder("absent.zip", "map"));
        assertThrows(IOException.class, () -> one.extractAssetTo("absent.zip", "beh"));
        assertThrows(IOException.class, () -> two.writeAssetToFolder("absent.zip", "map"));
        assertThrows(IOException.class, () -> three.writeAssetToFolder("absent.zip", "res"));
    }

    @Test
    public void bonusOneRefusesEntryOutsideTarget() throws Exception {
        File zipFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evil.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // The entry name ../x points one level above the folder it is unpacked into.
            zip.putNextEntry(new ZipEntry("../x"));
            zip.write(1);
        }
        // target lies inside the cache dir, so ../x would land at cacheDir/x, next to evil.zip.
        File target = new File(zipFile.getParentFile(), "target");
        assertTrue(target.mkdir());
        try {
            Robolectric.setupActivity(BonusActivityOne.class).unzip(zipFile, target);
            fail("entry outside the target was written");
        } catch (IOException expected) {
            // Besides the refusal, nothing was written outside target, and the zip is deleted even
            // though the unzip failed.
            assertFalse(new File(zipFile.getParentFile(), "x").exists());
            assertFalse(zipFile.exists());
        }
    }
}
