/*
 * Drives the app under Robolectric on the test thread, so work the app hands to other threads only
 * lands when the main looper is idled. Server is a JUnit rule: before each test it makes a
 * temporary folder, starts a StubServer over it and routes all HTTP to it, and afterwards it stops
 * the server before the folder is deleted. search and awaitResults poll until the WebView has
 * loaded the loadCallback script, then read the results back through the page's bridge.
 */
package me.calvotro.free.imagehunter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Starts the replacement server and the search screen as the launcher does, reaches the page's
 * bridge, and runs the main looper until the app's background work has come back to it.
 */
class TestSupport {

    /** The replacement server on a fresh folder of images, with the app's HTTP routed to it. */
    static class Server extends TemporaryFolder {
        /**
         * Empty until a test fills it; the server keeps this same object and getVersion reads it
         * on every call, so keys set mid-test change the next answer.
         */
        final Properties catalog = new Properties();
        StubServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            // getRoot() only exists once super.before() has made the folder, so this must come
            // after it.
            server = new StubServer(getRoot(), catalog);
            server.route();
        }

        @Override
        protected void after() {
            // Done in the reverse order of before(), so the server is stopped before its image
            // folder is deleted.
            server.stop();
            super.after();
        }
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so
     * whatever it starts in those steps is already running on return.
     */
    static ImagesListActivity launch() {
        return Robolectric.buildActivity(ImagesListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Calls a method of the page's "images" bridge, as list.html does. */
    static Object page(Activity activity, String name) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("images");
        // Takes the first public method with this name whatever its parameters and calls it with
        // no arguments, so only no-argument bridge methods can be reached this way.
        for (Method method : bridge.getClass().getMethods())
            if (method.getName().equals(name))
                return method.invoke(bridge);
        throw new NoSuchMethodException(name);
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    /** Types the query, taps search and waits until the page is told of the results. */
    static String search(Activity activity, String query) throws Exception {
        ((EditText) activity.findViewById(R.id.query)).setText(query);
        activity.findViewById(R.id.text_search).performClick();
        return awaitResults(activity);
    }

    static String awaitResults(Activity activity) throws Exception {
        final WebView webView = webView(activity);
        // The page is told of new results by loading this script URL; until it appears, each round
        // idles the main looper so posted results can arrive.
        waitFor(() -> "javascript:loadCallback()".equals(shadowOf(webView).getLastLoadedUrl()));
        // Moves the last loaded URL away from the callback, so a later awaitResults waits for a
        // fresh callback instead of matching this one at once.
        webView.loadUrl("about:blank");
        return (String) page(activity, "getResults");
    }

    /** Taps a button of the dialog shown last and lets its click run. */
    static void clickLatestDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s; each failed check idles the main looper and then sleeps 10 ms so
        // background threads get time to post.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
