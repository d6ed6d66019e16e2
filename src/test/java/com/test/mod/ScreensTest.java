/*
 * Walks the start-up chain of consent, splash, about and main menu. Each step is checked through
 * the intent the activity starts, which nextStarted takes off Robolectric's queue. The splash
 * waits on a thread of its own, and endSplashWait must run before any check on what the splash
 * opens, and after every test that creates one. Ad set-up is checked through the getters of the
 * Appodeal stub, which only records what it was given.
 */
package com.test.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, consent, splash, about and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        // Each call takes one intent off the queue, so several checks in a row see intents in the
        // order they were started; null means nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void launcherIsConsentScreenWithApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GDPRActivity.class.getName(), launcher.getComponent().getClassName());
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class, launcher).setup().get();
        // This holds only if the manifest declares App as the application class.
        assertTrue(activity.getApplication() instanceof App);
    }

    @Test
    public void consentYesNoAndPrivacy() throws Exception {
        GDPRActivity activity = Robolectric.setupActivity(GDPRActivity.class);
        activity.findViewById(R.id.gdpr_yes).performClick();
        assertEquals(SplashScreen.class, nextStarted(activity));

        activity.findViewById(R.id.gdpr_about).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link opens a web page, and the consent screen stays open.
        assertEquals("https://www.appodeal.com/privacy-policy", privacy.getDataString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.gdpr_no).performClick();
        assertEquals(activity.getString(R.string.required), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The splash's waiting thread opens AboutActivity from finally; interrupting it ends the wait. */
    private static void endSplashWait() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by their class name, so only a Thread subclass declared inside
            // SplashScreen is found; a plain Thread running a Runnable would be missed.
            if (thread.getClass().getName().startsWith(SplashScreen.class.getName() + "$")) {
                thread.interrupt();
                thread.join(5000);
            }
        }
        // The thread's last step is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOnlineInitializesAdsAndOpensAbout() throws Exception {
        SplashScreen activity = Robolectric.setupActivity(SplashScreen.class);
        assertEquals(activity.getString(R.string.appodeal_app_id), Appodeal.getAppKey());
        // The expected mask is compared as one whole value, as the splash passes it to initialize.
        assertEquals(267, Appodeal.getAdTypes());
        assertTrue(Appodeal.getConsent());
        endSplashWait();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avi).getVisibility());
        assertEquals(AboutActivity.class, nextStarted(activity));
    }

    @Test
    public void splashOfflineShowsExitDialogAndNeverOpensAbout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what the splash treats as being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen activity = Robolectric.setupActivity(SplashScreen.class);
        endSplashWait();
        assertNull(nextStarted(activity));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.alertTittle),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.alertMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's effect before the activity is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsMrecAndInterstitialCloseOpensMain() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        View mrec = activity.findViewById(R.id.appodealMrecView);
        assertNotNull(mrec);
        ((ViewGroup) mrec.getParent()).getChildAt(1).performClick();
        assertEquals(MainActivity.class, nextStarted(activity));
    }

    @Test
    public void consentSplashAndAboutFinishOnPause() throws Exception {
        for (Class<? extends Activity> type : new Class[] {GDPRActivity.class, SplashScreen.class, AboutActivity.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            // Pausing each freshly set-up screen must make it finish.
            controller.pause();
            assertTrue(type.getSimpleName(), controller.get().isFinishing());
        }
        // The SplashScreen built in the loop leaves its waiting thread behind, and this ends it.
        endSplashWait();
    }

    @Test
    public void mainMenuFontsAndButtons() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Typeface raleway = ((TextView) activity.findViewById(R.id.textDesc)).getTypeface();
        // Not null and not the default, so a custom font was set on the description.
        assertTrue(raleway != null && raleway != Typeface.DEFAULT);
        for (int id : new int[] {R.id.button, R.id.bonus1, R.id.bonus2, R.id.bonus3}) {
            // assertSame requires the very same Typeface object on every button, not just an equal
            // font.
            assertSame(raleway, ((TextView) activity.findViewById(id)).getTypeface());
        }

        activity.findViewById(R.id.button).performClick();
        assertEquals(InstallationActivity.class, nextStarted(activity));
        activity.findViewById(R.id.bonus1).performClick();
        assertEquals(BonusActivityOne.class, nextStarted(activity));
        activity.findViewById(R.id.bonus2).performClick();
        assertEquals(BonusActivityTwo.class, nextStarted(activity));
        activity.findViewById(R.id.bonus3).performClick();
        assertEquals(BonusActivityThree.class, nextStarted(activity));
        // A view that is not a bonus button starts nothing.
        activity.onBonusClick(activity.findViewById(R.id.textDesc));
        assertNull(nextStarted(activity));
    }
}
