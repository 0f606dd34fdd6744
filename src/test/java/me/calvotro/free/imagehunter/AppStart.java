/*
 * Runs as a launcher under Robolectric with native graphics rather than as a check. It loads the
 * stub catalog, builds StubServer on stubs/images and calls route() before the app is launched,
 * because the launched screens send requests during startup. It then waits for the startup dialog,
 * runs an optional search, paints the activity window and that dialog into one bitmap, and writes
 * it as target/start.png before stopping the server.
 */
package me.calvotro.free.imagehunter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The start command (README), not a test: starts the replacement servers on stubs/, launches the
 * app as Android would, searches for -Dquery when given, and saves a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Properties catalog = new Properties();
        catalog.load(new FileInputStream("stubs/server/catalog.properties"));
        StubServer server = new StubServer(new File("stubs/images"), catalog);
        server.route();
        System.out.println("Replacement servers on 127.0.0.1:" + server.port());
        ImagesListActivity activity = TestSupport.launch();
        // Launch ends with an alert dialog on screen; waiting for it makes getLatestAlertDialog
        // below non-null and puts the dialog in the screenshot.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Set with -Dquery on the command line; without it no search is sent and only the start
        // screen is captured.
        String query = System.getProperty("query");
        if (query != null) {
            System.out.println("Results handed to the page: " + TestSupport.search(activity, query));
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which includes the title bar, so the whole window
        // fits at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View dialogWindow = dialog.getWindow().getDecorView();
        // A dialog has its own window outside the activity's decor view, so it is drawn separately
        // and centred by shifting the canvas: a 480-wide window and a 320-wide dialog give an x
        // offset of (480 - 320) / 2 = 80.
        canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2,
                (window.getHeight() - dialogWindow.getHeight()) / 2);
        dialogWindow.draw(canvas);
        File screenshot = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(screenshot);
        // PNG is lossless, so the quality argument of 100 has no effect on the written pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot of the search screen: " + screenshot.getAbsolutePath());
        server.stop();
    }
}
