/*
 * Checks the search screen's startup state, its about and exit dialogs, and the order in which the
 * ad area tries its ad networks, with the TestSupport.Server rule answering network calls.
 * networksTried records each ad view the area holds, named by a segment of its class name, so the
 * order can be compared under the default locale and under zh.
 */
package me.calvotro.free.imagehunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    @Rule
    public TestSupport.Server site = new TestSupport.Server();

    @Test
    public void startShowsTheSearchScreen() {
        ImagesListActivity activity = TestSupport.launch();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        View search = activity.findViewById(R.id.text_search);
        EditText query = (EditText) activity.findViewById(R.id.query);
        // The search button follows the query text: disabled when it is empty and enabled as soon
        // as it has a character.
        assertFalse(search.isEnabled());
        query.setText("apple");
        assertTrue(search.isEnabled());
        query.setText("");
        assertFalse(search.isEnabled());
        assertTrue(activity.findViewById(R.id.voice_search).isShown());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Results are shown by a page loaded from the app's assets, not by a native list.
        assertEquals("file:///android_asset/list.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.ads) instanceof ViewGroup);
    }

    @Test
    public void aboutShowsTheVersionName() {
        ImagesListActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.about_menu_id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) shadowOf(dialog).getView();
        // The about text carries the version name; tapping the text itself dismisses the dialog.
        assertTrue(text.getText().toString().contains(" 1.0"));
        text.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitAsksOkHideOrCancel() {
        ImagesListActivity activity = TestSupport.launch();
        shadowOf(activity).clickMenuItem(R.id.exit_menu_id);
        // The negative button keeps the screen open; Back then opens the same exit dialog as the
        // menu item.
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button also leaves the activity unfinished; only the positive button
        // finishes it.
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsTryEveryNetworkAndEndEmpty() {
        // Under the default locale admob is tried first and the others follow in a fixed order.
        assertEquals(Arrays.asList("admob", "wiyun", "madhouse", "youmi"), networksTried());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseAdsStartWithOneOfThreeOrders() {
        // Under zh admob is always last, and the first three follow one of these orders.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("wiyun", "madhouse", "youmi", "admob"),
                Arrays.asList("madhouse", "wiyun", "youmi", "admob"),
                Arrays.asList("youmi", "wiyun", "madhouse", "admob"));
        assertTrue(orders.contains(networksTried()));
    }

    /** The networks whose views the ad area holds in turn, until it ends empty. */
    private static List<String> networksTried() {
        // Only create runs at first, so the listener is attached before start and resume can add
        // further ad views; the view already present is recorded by hand.
        ActivityController<ImagesListActivity> controller = Robolectric.buildActivity(
                ImagesListActivity.class).create();
        ViewGroup ads = (ViewGroup) controller.get().findViewById(R.id.ads);
        final List<String> tried = new ArrayList<String>();
        tried.add(network(ads.getChildAt(0)));
        ads.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                tried.add(network(child));
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.start().resume().visible();
        // Idling runs every queued step on the main looper; by the end the ad area must hold no
        // child.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ads.getChildCount());
        return tried;
    }

    private static String network(View adView) {
        // Takes the second dot-separated segment of the class name: a view class named
        // x.admob.AdView gives admob.
        return adView.getClass().getName().split("\\.")[1];
    }
}
