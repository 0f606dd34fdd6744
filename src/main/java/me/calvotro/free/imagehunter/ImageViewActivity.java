/*
 * Shows one image, given by the "url" intent extra, full screen. A background thread downloads it
 * to Cache.jpg under ImageHunter/Cache on external storage, and the UI thread then displays it.
 * Once mCacheFile is set, tapping the image shows a set-as, share and save bar for three seconds,
 * and the options menu offers the same actions. Share and set-as pass the cached file to other
 * apps through a chooser. Save opens SaveDialog with the handler; an MSG_SAVE_IMAGE message whose
 * obj is a File makes the handler ask for a name and copy the cached file there.
 */
package me.calvotro.free.imagehunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ads.Ads;
import com.android.ext.BaseTextWatcher;
import com.android.ext.Image;

import java.io.File;

public class ImageViewActivity extends Activity {

    /**
     * Private message that hides the action bar; it is posted with a delay after a tap.
     */
    private static final int MSG_ACTION_GONE = 1;

    private ImageView mImage;

    private View mActions;

    /**
     * Source URL; its last path segment also seeds the name offered when saving.
     */
    private String mUrl;

    /**
     * Stays null until the download succeeds and is written only on the UI thread. Share, set-as
     * and save read it, and the tap and menu gates test it.
     */
    private File mCacheFile;

    /**
     * Public so it can be sent from outside this class; msg.obj must be a File, either a folder to
     * save into or an existing file to replace.
     */
    public static final int MSG_SAVE_IMAGE = 2;

    /**
     * Created on the main thread, so both messages are handled there and may touch views.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ACTION_GONE:
                mActions.setVisibility(View.GONE);
                break;
            case MSG_SAVE_IMAGE:
                saveImage(msg);
                break;
            }
        }

        // With a file as target, its name is offered and its parent becomes the folder; with a
        // folder, the URL's last segment is offered. For ".../cat.photo.jpg" the field gets
        // "cat.photo.jpg" with its first nine characters, "cat.photo", selected, so typing
        // replaces the name but keeps ".jpg".
        private void saveImage(Message msg) {
            File saveDir = (File) msg.obj;
            View dialogView = LayoutInflater.from(ImageViewActivity.this).inflate(R.layout.dialog_filename, null);
            TextView savePath = (TextView) dialogView.findViewById(R.id.save_path);
            final EditText saveFile = (EditText) dialogView.findViewById(R.id.save_file);
            if (saveDir.isFile()) {
                saveFile.setText(saveDir.getName());
                saveDir = saveDir.getParentFile();
            } else {
                int pos = mUrl.lastIndexOf('/');
                if (pos > -1) {
                    String name = mUrl.substring(pos + 1);
                    saveFile.setText(name);
                    pos = name.lastIndexOf('.');
                    if (pos > -1) {
                        saveFile.setSelection(0, pos);
                    }
                }
            }
            savePath.setText(saveDir.getPath());
            // A final copy, because the listener below captures it.
            final File path = saveDir;
            final DialogInterface.OnClickListener saveClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the field at click time, so edits made after the dialog opened are
                    // used.
                    Image.copyImage(mCacheFile, new File(path, saveFile.getText().toString()));
                }

            };
            final AlertDialog dialog = new AlertDialog.Builder(ImageViewActivity.this)
                    .setTitle(R.string.save_image)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, saveClickListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            // Set after setText, so the prefilled name is not filtered; only later edits are.
            saveFile.setFilters(new InputFilter[] { FileUtils.FILE_NAME_FILTER });

            saveFile.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter, pressed down with a name typed, saves and closes the dialog.
                    // Returning false still lets the field handle the key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                            && saveFile.length() > 0) {
                        // Calling the listener directly skips the dialog's own dismissal on a
                        // button press, which is why dismiss follows.
                        saveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                    return false;
                }
            });

            saveFile.addTextChangedListener(new BaseTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // getButton returns the button only once the dialog is shown; edits can only
                    // come after the show call below, so the button exists by then.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
                }
            });

            dialog.show();
        }
    };

    private final View.OnClickListener setAsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setAsClick();
        }
    };

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareClick();
        }
    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveClick();
        }
    };

    private final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps while the bar is up are ignored, so repeated taps queue no extra hide messages;
            // before the image is ready there is nothing to act on.
            if (mActions.isShown() || mCacheFile == null) {
                return;
            }
            mActions.setVisibility(View.VISIBLE);
            // The bar hides three seconds after the tap.
            handler.sendEmptyMessageDelayed(MSG_ACTION_GONE, 3000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImage = (ImageView) findViewById(R.id.image);
        mImage.setOnClickListener(imageClickListener);
        mActions = findViewById(R.id.actions);
        findViewById(R.id.set_as).setOnClickListener(setAsClickListener);
        findViewById(R.id.share).setOnClickListener(shareClickListener);
        findViewById(R.id.save).setOnClickListener(saveClickListener);

        mUrl = getIntent().getStringExtra("url");
        Ads.setAdView(this, R.id.ads);

        // checkDir may show toasts, so it has to run on the UI thread
        final File dir = checkDir("Cache");
        // Downloads on a background thread into the fixed Cache.jpg, overwriting the previous
        // image. mCacheFile is set on the UI thread once the download is complete; until then, and
        // after a failure, it stays null, which keeps the menu and the action bar unavailable.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // With no usable Cache folder nothing is downloaded, and mCacheFile stays null.
                if (dir != null) {
                    final File cacheFile = new File(dir, "Cache.jpg");
                    if (Image.downloadFile(mUrl, cacheFile)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mCacheFile = cacheFile;
                                mImage.setImageURI(Uri.fromFile(mCacheFile));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.share_menu_id:
            shareClick();
            break;
        case R.id.set_as_menu_id:
            setAsClick();
            break;
        case R.id.save_menu_id:
            saveClick();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from opening until the image has been downloaded.
        return mCacheFile == null ? false : super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns ImageHunter/<name> under the external storage root, creating it if needed; for
     * example, "Save" gives <root>/ImageHunter/Save. Returns null after a toast when storage is
     * not mounted or the folder cannot be made.
     */
    private File checkDir(String name) {
        File dir = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            File parent = new File(Environment.getExternalStorageDirectory(), "ImageHunter");
            dir = new File(parent, name);
            // The mkdirs result is not used, because it is false also for a folder that already
            // exists; the existence check below decides.
            dir.mkdirs();
            if (!dir.exists()) {
                Toast.makeText(this, String.format(getResources().getString(R.string.mkdir_failed), dir.getPath()), Toast.LENGTH_SHORT).show();
                dir = null;
            }
        }
        return dir;
    }

    /**
     * Sends the cached file as an image/jpeg stream through a chooser; a toast is shown instead if
     * starting it throws ActivityNotFoundException.
     */
    private void shareClick() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mCacheFile));
        try {
            startActivity(Intent.createChooser(shareIntent, getText(R.string.send_image)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_way_to_share_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the cached file to apps that accept ACTION_ATTACH_DATA, with the same toast fallback.
     */
    private void setAsClick() {
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setAsIntent.setDataAndType(Uri.fromFile(mCacheFile), "image/jpeg");
        try {
            startActivity(Intent.createChooser(setAsIntent, getText(R.string.set_image)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_way_to_set_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Save folder is checked on every click, so storage removed after the viewer opened is
     * reported at that point.
     */
    private void saveClick() {
        File dir = checkDir("Save");
        if (dir != null) {
            new SaveDialog(this, handler, dir).show();
        }
    }
}
