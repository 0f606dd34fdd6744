/*
 * Checks the update check that runs when the search screen starts, answered by the stub server's
 * catalog. Before each test the catalog offers version code 2, name 2.0 and an http download URL
 * for the app's package; a code of 1 shows no dialog. The tests press the dialog's buttons and
 * check what gets started, shown as a toast or stored in the default preferences. launchToDialog
 * can be called several times in one test, since it waits for a dialog other than the last one
 * shown. A last test checks how Resource looks up strings across locales.
 */
package me.calvotro.free.imagehunter;

import static me.calvotro.free.imagehunter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.ext.Resource;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Used both as the prefix of the catalog keys that getVersion reads and in the market URL the
     * update button opens.
     */
    private static final String PACKAGE = "me.calvotro.free.imagehunter";
    /**
     * A new server and catalog for each test, so catalog changes made by one test never reach
     * another.
     */
    @Rule
    public TestSupport.Server site = new TestSupport.Server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        site.catalog.setProperty(PACKAGE + ".versionCode", "2");
        site.catalog.setProperty(PACKAGE + ".versionName", "2.0");
        site.catalog.setProperty(PACKAGE + ".downloadUrl", "http://downloads.example/imagehunter.apk");
    }

    /** Starts the search screen and waits for the update dialog it shows. */
    private ImagesListActivity launchToDialog() throws Exception {
        // Dialogs from earlier launches in the same test stay the latest one, so the wait compares
        // identity; if no new dialog appears, waitFor fails after 10 s.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ImagesListActivity activity = TestSupport.launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return activity;
    }

    @Test
    public void aNewerVersionOffersTheMarketThenTheDownloadUrl() throws Exception {
        ImagesListActivity activity = launchToDialog();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("New version", dialog.getTitle().toString());
        assertEquals("A new version of ImageHunter is out: 2.0. Update now?", dialog.getMessage().toString());
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Robolectric starts any intent by default, so the first tap simply records the market
        // intent.
        assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // From here startActivity fails for intents no activity resolves, so the market intent
        // fails; with no browser registered yet, the download URL fails as well and only the toast
        // is left.
        shadowOf(app).checkActivities(true);
        launchToDialog();
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The update cannot be opened", ShadowToast.getTextOfLatestToast());

        // A browser that handles http makes the download URL resolvable while the market intent
        // still fails, so the fallback URL is what gets started.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        // file is accepted by the browser's filter too, so the null check further down shows that
        // the app itself starts nothing for a file download URL.
        http.addDataScheme("file");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);
        activity = launchToDialog();
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://downloads.example/imagehunter.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        site.catalog.setProperty(PACKAGE + ".downloadUrl", "file:///sdcard/imagehunter.apk");
        activity = launchToDialog();
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cancelClosesAndNeverStopsTheCheck() throws Exception {
        launchToDialog();
        // Cancel only dismisses; the preference is read with true as its default, so a missing key
        // also counts as still checking.
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AutoUpdate", true));
        launchToDialog();
        // The neutral button is the one that turns the check off for later launches.
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AutoUpdate", true));
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        // A catalog code of 1 counts as the same version as the installed app, so no dialog is
        // expected.
        site.catalog.setProperty(PACKAGE + ".versionCode", "1");
        TestSupport.launch();
        // One request means the getVersion POST has reached the server; the sleep and the idle
        // then give its answer time to come back and show a dialog if one were coming.
        waitFor(() -> site.server.requests.size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog was shown earlier in this test, so any dialog at all would make this non-null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "fr")
    public void resourceFallsBackToValuesThenSpanish() {
        // The device locale is French via the qualifier above, and with French absent the default
        // values give "Never".
        assertEquals("Never", new Resource(app, "strings.xml").getString("never"));
        // commit() writes synchronously, so the new language is stored before updateLocale runs;
        // the lookup then falls back from es-MX to the Spanish "Nunca".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SelectLanguage", "es-MX").commit();
        com.android.ext.Application.updateLocale(app);
        assertEquals("Nunca", new Resource(app, "strings.xml").getString("never"));
    }
}
