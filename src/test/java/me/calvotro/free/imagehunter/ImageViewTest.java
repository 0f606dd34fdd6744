/*
 * Tests the image viewer against the TestSupport.Server rule. Each test puts a stub PNG into the
 * server root, marks external storage mounted, opens ImageViewActivity with a url extra under
 * images.google.com/files/, and waits until the download is cached as ImageHunter/Cache/Cache.jpg
 * and shown. The tests then drive the tap-to-show action bar, the options menu, the share and
 * set-as choosers and the save dialog's folder browser, checking toasts, started intents, file
 * contents and the colours of drawn icons.
 */
package me.calvotro.free.imagehunter;

import static me.calvotro.free.imagehunter.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the viewer decodes the cached file, and the icons are checked by colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewTest {
    /**
     * The rule supplies a root folder whose files the stub server serves by name, and a server
     * whose requests list records each request as "METHOD url".
     */
    @Rule
    public TestSupport.Server site = new TestSupport.Server();
    /**
     * Bytes of the stub PNG, compared later with the cached copy and the saved copy.
     */
    private byte[] image;

    @Before
    public void start() throws Exception {
        image = Files.readAllBytes(new File("stubs/images/red-apple.png").toPath());
        Files.write(new File(site.getRoot(), "red-apple.png").toPath(), image);
        // Storage is mounted before every test because the viewer fetches nothing without it; the
        // second test removes it to check that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the intent the search screen would send, with the image address in the "url" extra,
     * and runs the activity through setup to the visible state.
     */
    private ImageViewActivity view(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("url", "http://images.google.com/files/" + name);
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    /**
     * Returns only once the download has finished and the ImageView holds a drawable, so the
     * actions that need the cached file can be used.
     */
    private ImageViewActivity viewed() throws Exception {
        final ImageViewActivity activity = view("red-apple.png");
        waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        return activity;
    }

    /**
     * Resolves a path under the external storage root, where the viewer keeps its ImageHunter
     * folders.
     */
    private static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void viewDownloadsShowsAndTapShowsTheActionsForThreeSeconds() throws Exception {
        final ImageViewActivity activity;
        // The server logs each request in this list before it answers: holding its lock holds the download.
        synchronized (site.server.requests) {
            activity = view("red-apple.png");
            // The pause lets the activity reach the server and block on the held lock; while the
            // image is still missing, onPrepareOptionsMenu must return false so no menu appears.
            Thread.sleep(300);
            assertFalse(activity.onPrepareOptionsMenu(new RoboMenu(activity)));
        }
        waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        // The cache holds the PNG bytes unchanged even though the file is named Cache.jpg.
        assertArrayEquals(image, Files.readAllBytes(storage("ImageHunter/Cache/Cache.jpg").toPath()));
        assertTrue(activity.onPrepareOptionsMenu(new RoboMenu(activity)));
        View actions = activity.findViewById(R.id.actions);
        assertEquals(View.GONE, actions.getVisibility());
        // The action bar starts hidden and a tap on the image shows it.
        activity.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, actions.getVisibility());
        // Advancing the main looper clock by 3000 ms runs the scheduled hide, so by then the
        // actions are gone again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, actions.getVisibility());
    }

    @Test
    public void viewWithoutStorageOrImageGivesNoActions() throws Exception {
        // With storage removed the viewer only shows a toast and sends no request; the request
        // count of 1 below confirms it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        view("red-apple.png");
        assertEquals("Please insert an SD card", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ImageViewActivity activity = view("missing.png");
        // missing.png is absent from the server root, so its download fails; after the request is
        // seen, the menu must turn off and a tap must not show the actions.
        waitFor(() -> site.server.requests.contains("GET http://images.google.com/files/missing.png"));
        waitFor(() -> !activity.onPrepareOptionsMenu(new RoboMenu(activity)));
        activity.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.actions).getVisibility());
        // Only the missing.png request was made: the attempt without storage fetched nothing.
        assertEquals(1, site.server.requests.size());

        deleteTree(storage("ImageHunter"));
        // An empty file named ImageHunter makes the Cache folder impossible to create; the viewer
        // must name the path in a toast and still send no request.
        Files.write(storage("ImageHunter").toPath(), new byte[0]);
        view("red-apple.png");
        assertEquals("Cannot create the folder " + storage("ImageHunter/Cache"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, site.server.requests.size());
    }

    /**
     * listFiles returns null for a plain file or an absent path, which ends the recursion;
     * children are removed first because File.delete fails on a non-empty folder.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    @Test
    public void shareOffersTheCachedImage() throws Exception {
        ImageViewActivity activity = viewed();
        activity.findViewById(R.id.image).performClick();
        // Share is reached here through the action bar and below through the menu, so both entry
        // points are covered.
        activity.findViewById(R.id.share).performClick();
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(storage("ImageHunter/Cache/Cache.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // resolves, so the second share must end in the toast instead of a chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.share_menu_id);
        assertEquals("No application can share this image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsOffersTheCachedImage() throws Exception {
        ImageViewActivity activity = viewed();
        // The reverse of the share test: set-as goes through the menu first and then through the
        // action bar after resolution is switched off.
        shadowOf(activity).clickMenuItem(R.id.set_as_menu_id);
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(storage("ImageHunter/Cache/Cache.jpg")), attach.getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.image).performClick();
        activity.findViewById(R.id.set_as).performClick();
        assertEquals("No application can use this image", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Both actions wrap their intent in ACTION_CHOOSER; this takes the next started activity,
     * checks it is the chooser and returns the wrapped intent from EXTRA_INTENT.
     */
    private static Intent chosen(ImageViewActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveCopiesTheImageIntoANewFolder() throws Exception {
        ImageViewActivity activity = viewed();
        activity.findViewById(R.id.image).performClick();
        activity.findViewById(R.id.save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        // The save dialog opens on ImageHunter/Save under external storage.
        assertEquals(storage("ImageHunter/Save").getPath(), text(save, R.id.directory));

        save.findViewById(R.id.folder_add).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) name.findViewById(R.id.save_file);
        // Typing then clearing the name checks that the OK button follows the text and is disabled
        // when the name is empty.
        field.setText("x");
        field.setText("");
        assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Appending one character at a time passes each through the field as if typed; the slash
        // and the asterisk are dropped, leaving myalbum.
        for (char c : "my/al*bum".toCharArray())
            field.getText().append(String.valueOf(c));
        assertEquals("myalbum", field.getText().toString());
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog refresh its listing after the folder is created, so the new
        // folder is item 0.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) save.findViewById(R.id.list);
        assertEquals(storage("ImageHunter/Save/myalbum"), list.getAdapter().getItem(0));

        // Selecting the folder and pressing the button opens the file-name dialog, prefilled with
        // the last path segment of the image URL.
        list.performItemClick(null, 0, 0);
        save.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fileName = ShadowAlertDialog.getLatestAlertDialog();
        EditText saveFile = (EditText) fileName.findViewById(R.id.save_file);
        assertEquals("red-apple.png", saveFile.getText().toString());
        // The selection ends at 9, the length of red-apple, so typing replaces the base name and
        // keeps the .png extension.
        assertEquals(9, saveFile.getSelectionEnd());
        // Enter confirms the name the same way as OK, writing the cached bytes into the chosen
        // folder.
        saveFile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertArrayEquals(image, Files.readAllBytes(storage("ImageHunter/Save/myalbum/red-apple.png").toPath()));
    }

    @Test
    public void saveDialogListsFoldersFirstWithIconsAndSizes() throws Exception {
        File dir = storage("ImageHunter/Save");
        new File(dir, "b-dir").mkdirs();
        new File(dir, "a-dir").mkdirs();
        // 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals as 1.50K; smaller files such
        // as 10 bytes show as 10B.
        Files.write(new File(dir, "z.png").toPath(), new byte[1536]);
        Files.write(new File(dir, "notes.xyz").toPath(), new byte[10]);
        Files.write(new File(dir, ".hidden").toPath(), new byte[1]);
        ImageViewActivity activity = viewed();
        shadowOf(activity).clickMenuItem(R.id.save_menu_id);
        Dialog save = ShadowDialog.getLatestDialog();
        ListView list = (ListView) save.findViewById(R.id.list);
        // Folders come first, by name and with an empty size; files follow by name, where '.'
        // sorts before letters, so .hidden precedes notes.xyz.
        String[] rows = { "a-dir ", "b-dir ", ".hidden 1B", "notes.xyz 10B", "z.png 1.50K" };
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], text(row, R.id.file_name) + " " + text(row, R.id.file_size));
            // Each row shows its modification time as year/month/day hour:minute.
            assertTrue(text(row, R.id.last_modified).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
            int color = ((TextView) row.findViewById(R.id.file_name)).getCurrentTextColor();
            // Row 2, the hidden file, is drawn at half alpha (0x7f) while every other name is
            // opaque white.
            assertEquals(i == 2 ? 0x7fffffff : 0xffffffff, color);
        }
        // Checks the centre pixel of the folder icon at row 0 and of the image icon for z.png at
        // row 4.
        assertEquals(0xFFE8B82E, icon(list, 0).getPixel(16, 16));
        assertEquals(0xFF29B6F6, icon(list, 4).getPixel(16, 16));
        // notes.xyz has an unknown extension; its icon must differ from 0xFFF2F2F2 somewhere along
        // row 14.
        Bitmap document = icon(list, 3);
        boolean labelled = false;
        for (int x = 0; x < document.getWidth(); x++)
            labelled |= document.getPixel(x, 14) != 0xFFF2F2F2;
        assertTrue(labelled);

        // Going up lists ImageHunter, which holds Cache from the download and Save, so position 1
        // is Save and clicking it goes back.
        save.findViewById(R.id.folder_up).performClick();
        assertEquals(storage("ImageHunter").getPath(), text(save, R.id.directory));
        list.performItemClick(null, 1, 1);
        assertEquals(dir.getPath(), text(save, R.id.directory));
        // Clicking a file row opens the name dialog prefilled with that file's name and the folder
        // it sits in.
        list.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fileName = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("z.png", ((EditText) fileName.findViewById(R.id.save_file)).getText().toString());
        assertEquals(dir.getPath(), ((TextView) fileName.findViewById(R.id.save_path)).getText().toString());
    }

    private static Bitmap icon(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The cast assumes the adapter sets file icons as BitmapDrawable, so pixels can be read
        // from the bitmap.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getBitmap();
    }

    private static String text(Object view, int id) {
        // Dialog and View share no findViewById supertype, so the lookup is chosen by the runtime
        // type.
        View found = view instanceof Dialog ? ((Dialog) view).findViewById(id) : ((View) view).findViewById(id);
        return ((TextView) found).getText().toString();
    }
}
