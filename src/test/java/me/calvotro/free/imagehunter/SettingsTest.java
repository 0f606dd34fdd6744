/*
 * Tests the settings screen opened from the search menu, and SearchSettings, which turns the
 * default shared preferences into the filter suffix of the search URL. Tests pick list entries
 * through the dialog each preference opens, then check summaries, stored values and the exact
 * request the next search sends. Others cover resetting every preference, the auto-update switch,
 * and a language change that restarts both screens and repeats the last search.
 */
package me.calvotro.free.imagehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestSupport.Server site = new TestSupport.Server();
    /**
     * The same default preference store the app reads, so values written here reach SearchSettings
     * directly.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
            RuntimeEnvironment.getApplication());

    /** The settings screen, opened from the search screen's menu. */
    private ImagesSettings openSettings(ImagesListActivity activity) {
        // Robolectric records started activities instead of running them, so the settings screen
        // is built from the captured intent.
        shadowOf(activity).clickMenuItem(R.id.settings_menu_id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ImagesSettings.class, intent).setup().get();
    }

    /** Taps a preference, as the user does on the settings screen. */
    private static void tap(ImagesSettings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        // Idling lets the click finish and show a list preference's dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(ImagesSettings settings, String key, int item) {
        tap(settings, key);
        // Clicks the entry at that index in the dialog the preference opened, then idles so the
        // choice is stored and the summary updated.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filtersShowTheirEntryAndReachTheNextSearch() throws Exception {
        ImagesListActivity activity = TestSupport.launch();
        ImagesSettings settings = openSettings(activity);
        // Each summary reads "Key: entry"; Domain has no entry yet, so nothing follows the colon.
        assertEquals("Size: Any size", settings.findPreference("Size").getSummary());
        assertEquals("SafeSearch: Moderate", settings.findPreference("SafeSearch").getSummary());
        assertEquals("Domain: ", settings.findPreference("Domain").getSummary());
        // Entry 2 of Size is Medium and adds isz:m to tbs; entry 0 of SafeSearch is stored as
        // active, and entry 2 of Coloration adds ic:gray.
        choose(settings, "Size", 2);
        assertEquals("Size: Medium", settings.findPreference("Size").getSummary());
        choose(settings, "SafeSearch", 0);
        choose(settings, "Coloration", 2);
        assertEquals("active", pref.getString("SafeSearch", null));
        TestSupport.search(activity, "apple");
        assertTrue(site.server.requests.contains(
                "GET http://images.google.com/images?q=apple&start=0&safe=active&tbs=isch:1,isz:m,ic:gray"));
    }

    @Test
    public void searchSettingsRules() {
        SearchSettings settings = new SearchSettings(pref);
        // With no preference set only the image filter remains.
        assertEquals("&tbs=isch:1", settings.toString());
        // Moderate adds no safe parameter; the domain is URL-encoded, space to + and slash to %2F,
        // and the tbs items always follow the order isch, itp, iar, ift, iur.
        pref.edit().putString("SafeSearch", "Moderate").putString("Domain", "my site.example/a")
                .putString("UsageRights", "fc").putString("ContentTypes", "face")
                .putString("AspectRatio", "w").putString("Filetypes", "png").commit();
        assertEquals("&sitesearch=my+site.example%2Fa&tbs=isch:1,itp:face,iar:w,ift:png,iur:fc",
                settings.toString());
        // The same settings object reflects the new values, so it reads the preferences on each
        // toString; off gives &safe=off and an empty domain drops sitesearch.
        pref.edit().putString("SafeSearch", "off").putString("Domain", "").commit();
        assertEquals("&safe=off&tbs=isch:1,itp:face,iar:w,ift:png,iur:fc", settings.toString());
    }

    @Test
    public void resetToDefaultClearsEveryPreference() {
        ImagesSettings settings = openSettings(TestSupport.launch());
        choose(settings, "Size", 1);
        tap(settings, "ResetToDefault");
        // Confirming the reset removes the stored values, and the screen finishes and starts
        // itself again so summaries show the defaults.
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pref.contains("Size"));
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        ImagesSettings reopened = Robolectric.buildActivity(ImagesSettings.class, again).setup().get();
        assertEquals("Size: Any size", reopened.findPreference("Size").getSummary());
    }

    @Test
    public void autoUpdateOffAsksTheUpdateServerNothing() throws Exception {
        ImagesSettings settings = openSettings(TestSupport.launch());
        // The one request sent while the two screens open is awaited and cleared, so only requests
        // from the next launch are counted.
        TestSupport.waitFor(() -> site.server.requests.size() == 1);
        site.server.requests.clear();
        // AutoUpdate defaults to true, so one tap turns it off.
        tap(settings, "AutoUpdate");
        assertFalse(pref.getBoolean("AutoUpdate", true));
        TestSupport.launch();
        // Within 500 ms the new launch must send no POST request.
        Thread.sleep(500);
        for (String request : site.server.requests)
            assertFalse(request, request.startsWith("POST"));
    }

    @Test
    public void languageChangeRestartsTheSearchScreenWhichSearchesAgain() throws Exception {
        ActivityController<ImagesListActivity> controller = Robolectric.buildActivity(ImagesListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ImagesListActivity activity = controller.get();
        TestSupport.search(activity, "apple");
        ImagesSettings settings = openSettings(activity);
        Preference language = settings.findPreference("SelectLanguage");
        // Entry 0 leaves the settings screen open; entry 2, es, changes the app locale and makes
        // settings finish and start itself again.
        choose(settings, "SelectLanguage", 0);
        assertFalse(settings.isFinishing());
        choose(settings, "SelectLanguage", 2);
        assertEquals("es", ((ListPreference) language).getValue());
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertTrue(settings.isFinishing());
        assertEquals(ImagesSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming the search screen after the change makes it finish and start a new
        // instance.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        site.server.requests.clear();
        ImagesListActivity restarted = Robolectric.buildActivity(ImagesListActivity.class, restart).setup().get();
        // The restart intent carries the last query, so the new search screen fills the field and
        // searches again at start=0 in Spanish.
        assertEquals("apple", ((android.widget.EditText) restarted.findViewById(R.id.query)).getText().toString());
        TestSupport.awaitResults(restarted);
        assertTrue(site.server.requests.contains("GET http://images.google.com/images?q=apple&start=0&tbs=isch:1"));
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void languageChangeBeforeAnySearchSearchesNothing() throws Exception {
        ActivityController<ImagesListActivity> controller = Robolectric.buildActivity(ImagesListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        choose(openSettings(controller.get()), "SelectLanguage", 2);
        controller.pause().resume();
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        ImagesListActivity restarted = Robolectric.buildActivity(ImagesListActivity.class, restart).setup().get();
        // The pause and idle give any restart search time to run; with no earlier query the page
        // must never receive results.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestSupport.page(restarted, "getResults"));
    }
}
