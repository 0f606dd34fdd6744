/*
 * Drives text, voice and paged searches on the search screen against the stub server and reads
 * what reaches the page through TestSupport.search, page and awaitResults. Results arrive as a
 * JSON array of objects with tbUrl and url; the page reports each displayed image with
 * loadFinished, and the title counter, the loading flag and the next start offset change with
 * those calls.
 */
package me.calvotro.free.imagehunter;

import static me.calvotro.free.imagehunter.TestSupport.awaitResults;
import static me.calvotro.free.imagehunter.TestSupport.page;
import static me.calvotro.free.imagehunter.TestSupport.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Prefix of a logged search request; each test appends the query and the expected parameters.
     */
    private static final String SITE = "GET http://images.google.com/images?q=";
    @Rule
    public TestSupport.Server site = new TestSupport.Server();
    private ImagesListActivity activity;

    @Before
    public void start() throws Exception {
        // Each file holds its own name as bytes; red-notes.txt is not an image, so "red" matches
        // only the PNG and the JPG.
        for (String name : Arrays.asList("red-apple.png", "Red-Rose.jpg", "green-apple.gif", "red-notes.txt"))
            Files.write(new File(site.getRoot(), name).toPath(), name.getBytes());
        activity = TestSupport.launch();
    }

    @Test
    public void textSearchHandsTheResultsToThePage() throws Exception {
        JSONArray results = new JSONArray(search(activity, "red"));
        // The first page of a query always asks for start=0.
        assertTrue(site.server.requests.contains(SITE + "red&start=0&tbs=isch:1"));
        assertEquals(2, results.length());
        // Red-Rose.jpg comes before red-apple.png in the results.
        assertEquals("http://images.google.com/files/Red-Rose.jpg", results.getJSONObject(0).getString("tbUrl"));
        assertEquals("http://images.google.com/files/red-apple.png", results.getJSONObject(1).getString("url"));
        TextView rightTitle = (TextView) activity.findViewById(R.id.right_title);
        // After the first of two loadFinished calls the title reads [0/2] and the bar shows with
        // loading true; the second ends the batch, clearing the title and hiding the bar.
        page(activity, "loadFinished");
        assertEquals("[0/2]", rightTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertTrue((Boolean) page(activity, "getLoading"));
        page(activity, "loadFinished");
        assertEquals("", rightTitle.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertFalse((Boolean) page(activity, "getLoading"));

        EditText query = (EditText) activity.findViewById(R.id.query);
        query.setText("apple");
        // Enter in the query field starts a search just like the search button.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, new JSONArray(awaitResults(activity)).length());
        assertTrue(site.server.requests.contains(SITE + "apple&start=0&tbs=isch:1"));
    }

    @Test
    public void aFirstPageOfTwentyFetchesTheNextAtOnce() throws Exception {
        // Writes cat10 to cat30, 21 files, so a first page of 20 leaves one behind.
        for (int i = 10; i < 31; i++)
            Files.write(new File(site.getRoot(), "cat" + i + ".jpg").toPath(), new byte[1]);
        assertEquals(20, new JSONArray(search(activity, "cat")).length());
        // Once all 20 images report loadFinished, the next page is requested without a loadMore
        // call.
        for (int i = 0; i < 20; i++)
            page(activity, "loadFinished");
        assertTrue((Boolean) page(activity, "getLoading"));
        // The second page holds only cat30; org.json escapes each slash as \/ in the returned
        // text.
        assertEquals("[{\"tbUrl\":\"http:\\/\\/images.google.com\\/files\\/cat30.jpg\",\"url\":\"http:\\/\\/images.google.com\\/files\\/cat30.jpg\"}]",
                awaitResults(activity));
        assertTrue(site.server.requests.contains(SITE + "cat&start=20&tbs=isch:1"));
        // The start offset becomes 20 + 1 = 21 after the second page's single result.
        assertEquals(21, page(activity, "getStart"));
    }

    @Test
    public void loadMoreFetchesTheNextOffset() throws Exception {
        search(activity, "apple");
        page(activity, "loadFinished");
        page(activity, "loadFinished");
        // After both apple results have loaded, loadMore asks for start=2, past the last image,
        // and receives an empty array.
        page(activity, "loadMore");
        assertEquals("[]", awaitResults(activity));
        assertTrue(site.server.requests.contains(SITE + "apple&start=2&tbs=isch:1"));
    }

    @Test
    public void voiceSearchUsesTheLocaleAndSearchesTheFirstResult() throws Exception {
        activity.findViewById(R.id.voice_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        // The recogniser is asked for the device locale, en-US here, with request code 1.
        assertEquals("en-US", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(1, request.requestCode);
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("rose", "roses")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Only the first recognised phrase is used: "rose" goes into the query and finds
        // Red-Rose.jpg.
        assertEquals("rose", ((EditText) activity.findViewById(R.id.query)).getText().toString());
        assertEquals(1, new JSONArray(awaitResults(activity)).length());
    }

    @Test
    public void aSearchWithNoImageOrNoSiteEndsLoading() throws Exception {
        // No matching image gives "[]" and the loading state ends at once, with the bar hidden.
        assertEquals("[]", search(activity, "zebra"));
        assertFalse((Boolean) page(activity, "getLoading"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(2, new JSONArray(search(activity, "apple")).length());
        // The two loadFinished calls close the apple batch so the next search starts from a
        // settled state.
        page(activity, "loadFinished");
        page(activity, "loadFinished");
        site.server.stop();
        // With the server stopped the page receives an empty string rather than an array, and
        // loading still ends.
        assertEquals("", search(activity, "apple"));
        assertFalse((Boolean) page(activity, "getLoading"));
    }
}
