/*
 * Runs an image search screen: a typed or spoken query is sent as an HTTP request to an image
 * search page, and the returned HTML is scraped on a background thread into a JSON array of
 * thumbnail and full-size URLs. A bundled WebView page reads those results through a JavaScript
 * bridge named "images", reports each loaded image with loadFinished and asks for more with
 * loadMore. The fields mLoading, mStart, mLoaded and mResults are shared by the UI thread, the
 * fetch thread and the bridge. A changed language setting restarts the activity with the query in
 * its intent, so the search is repeated.
 */
package me.calvotro.free.imagehunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ads.Ads;
import com.android.ext.Application;
import com.android.ext.BaseTextWatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesListActivity extends Activity {
    private static final String KEY_QUERY_TEXT = "QueryText";
    public static final String KEY_CURRENT_QUERY = "CurrentQuery";
    // Full-size image URL followed by the markup holding the thumbnail
    private static final Pattern imgPattern = Pattern.compile("(?id)imgurl=(http.*?)&amp(.*?)</a>");
    /**
     * Takes the first http URL found in a src attribute; it is run on the markup captured after
     * each imgurl match, and that URL becomes the thumbnail.
     */
    private static final Pattern srcPattern = Pattern.compile("(?ix)src=\"(http.*?)\"");
    private TextView mRightTitle;
    private ProgressBar mTitleBar;
    private EditText mQuery;
    private ImageButton mTextSearch;
    private ImageButton mVoiceSearch;

    private WebView mWebView;
    /**
     * JSON array text of the last fetched page, with entries holding tbUrl and url, or "" after a
     * failed fetch; the page reads it through getResults.
     */
    private String mResults;
    private String mCurrentQuery;
    /**
     * True from the start of a search until every image of the page is reported loaded, or the
     * fetch found none; while true, the search buttons and the Enter key do nothing.
     */
    private boolean mLoading = false;
    /**
     * Offset sent as the start parameter; after a fetch it grows by the number of images found, so
     * it becomes the next page's offset, e.g. loadList(20) finding 18 images leaves 38.
     */
    private int mStart;
    /**
     * Counts the images the page has reported loaded, starting at the current page's offset;
     * loading ends when it reaches mStart.
     */
    private int mLoaded;

    private SharedPreferences mPref;
    /**
     * Language value read at creation; onResume compares the stored one against it to detect a
     * change.
     */
    private String mCurrentLocale;

    private final TextWatcher queryTextWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Enabled only for non-empty text; the Enter key handler checks this too, so empty
            // queries are never sent.
            mTextSearch.setEnabled(s.length() > 0);
        }
    };

    private final OnKeyListener queryKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && mTextSearch.isEnabled())
                textSearchClickListener.onClick(mTextSearch);
            // Returning false lets the EditText still handle the key itself.
            return false;
        }
    };

    private final OnClickListener textSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mLoading) {
                mLoading = true;
                // The query is captured once, so pages fetched later by loadMore use the same text
                // even if the box is edited meanwhile.
                mCurrentQuery = mQuery.getText().toString();
                loadList(0);
            }
        }
    };

    private final OnClickListener voiceSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mLoading) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                // Builds a tag such as "en-US", or just "en" when the locale has no country.
                if (!locale.getCountry().equals(""))
                    language += "-" + locale.getCountry();
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_hint));
                try {
                    // Request code 1 is matched in onActivityResult; when no speech recognizer is
                    // installed the exception is swallowed and the tap has no effect.
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the custom title to apply; the title layout is set
        // right after.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.list_images);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        mRightTitle = (TextView) findViewById(R.id.right_title);
        mTitleBar = (ProgressBar) findViewById(R.id.title_bar);
        mQuery = (EditText) findViewById(R.id.query);
        mQuery.addTextChangedListener(queryTextWatcher);
        mQuery.setOnKeyListener(queryKeyListener);
        mTextSearch = (ImageButton) findViewById(R.id.text_search);
        mTextSearch.setOnClickListener(textSearchClickListener);
        mTextSearch.setEnabled(false);
        mVoiceSearch = (ImageButton) findViewById(R.id.voice_search);
        mVoiceSearch.setOnClickListener(voiceSearchClickListener);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLightTouchEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        // Bridge used by the page in list.html
        mWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            public void loadMore() {
                // Set before switching to the UI thread, so a getLoading call in between already
                // reports true.
                mLoading = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadList(mStart);
                    }
                });
            }

            @SuppressWarnings("unused")
            public void loadFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mLoaded is shown before its increment: for an 18-image first page the
                        // first call shows [0/18], and the 18th call makes mLoaded 18, equal to
                        // mStart, which ends loading.
                        mRightTitle.setText(String.format("[%d/%d]", mLoaded++, mStart));
                        if (mLoaded == mStart) {
                            mTitleBar.setVisibility(View.INVISIBLE);
                            mRightTitle.setText("");
                            mLoading = false;
                            // When the first page brought exactly 20 images, the next page is
                            // fetched at once, loading again. Later pages wait for the page to
                            // call loadMore.
                            if (mStart == 20) {
                                mLoading = true;
                                loadList(mStart);
                            }
                        }
                    }
                });
            }

            @SuppressWarnings("unused")
            public boolean getLoading() {
                // Lets the page avoid asking for more while a fetch or image loading is still
                // running.
                return mLoading;
            }

            @SuppressWarnings("unused")
            public int getStart() {
                return mStart;
            }

            @SuppressWarnings("unused")
            public String getResults() {
                return mResults;
            }

            @SuppressWarnings("unused")
            public void viewImage(String url) {
                Intent intent = new Intent(ImagesListActivity.this, ImageViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @SuppressWarnings("unused")
            public void debug(String message) {
                Log.e("js", message);
            }
        }, "images");
        // Loaded once; later pages are pushed to it by calling its loadCallback function.
        mWebView.loadUrl("file:///android_asset/list.html");

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mCurrentLocale = mPref.getString(Application.KEY_SELECT_LANGUAGE, "");

        restoreStates();
        Ads.setAdView(this, R.id.ads, -1, Color.BLACK);
        Application.checkUpdate(this);
    }

    /**
     * Resets the counters to the given offset and shows progress on the UI thread, then fetches on
     * a new thread; callers set mLoading to true first and mCurrentQuery must be non-null.
     */
    private void loadList(final int start) {
        mStart = start;
        mLoaded = start;
        mTitleBar.setVisibility(View.VISIBLE);
        mRightTitle.setText(R.string.searching);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request combines the UTF-8 encoded query, the offset and the parameter
                    // string built by SearchSettings from the stored preferences.
                    URL url = new URL(String.format("http://images.google.com/images?q=%s&start=%d%s",
                            URLEncoder.encode(mCurrentQuery, "UTF-8"), start,
                            new SearchSettings(mPref).toString()));
                    URLConnection connection = url.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/4.0");
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    // readLine drops line breaks, so the page becomes one string and the patterns
                    // can match across its original lines.
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                    reader.close();
                    Matcher imgMatcher = imgPattern.matcher(builder);
                    JSONArray images = new JSONArray();
                    // Each imgurl match gives the full-size URL in group 1; only the markup in
                    // group 2 is searched for the thumbnail, and matches without one are skipped.
                    while (imgMatcher.find()) {
                        Matcher srcMatcher = srcPattern.matcher(imgMatcher.group(2));
                        if (srcMatcher.find()) {
                            JSONObject image = new JSONObject();
                            image.put("tbUrl", srcMatcher.group(1));
                            image.put("url", imgMatcher.group(1));
                            images.put(image);
                        }
                    }
                    mStart += images.length();
                    mResults = images.toString();
                } catch (Exception e) {
                    // Any failure, from network to JSON, leaves mStart unchanged, so the UI step
                    // below treats it like an empty page and ends loading.
                    mResults = "";
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the page that new results are ready to be read with getResults.
                        mWebView.loadUrl("javascript:loadCallback()");
                        // No image came, so no loadFinished will end the loading.
                        if (mStart == start) {
                            mTitleBar.setVisibility(View.INVISIBLE);
                            mRightTitle.setText("");
                            mLoading = false;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Repeats the search carried in the intent when onResume restarted the activity after a
     * language change, if a search had been made.
     */
    private void restoreStates() {
        Intent intent = getIntent();
        // Only the restart made by onResume puts these extras into the intent.
        if (intent.hasExtra(KEY_QUERY_TEXT)) {
            mQuery.setText(intent.getStringExtra(KEY_QUERY_TEXT));
            mCurrentQuery = intent.getStringExtra(KEY_CURRENT_QUERY);
            // Null when no search had been made before the restart, so only the text box is
            // restored.
            if (mCurrentQuery != null) {
                mLoading = true;
                loadList(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry of the recognizer's list is taken as the query, then run through the
            // same click path, which ignores it while loading.
            mQuery.setText(results.get(0));
            textSearchClickListener.onClick(mQuery);
        }
    }

    @Override
    protected void onResume() {
        String locale = mPref.getString(Application.KEY_SELECT_LANGUAGE, "");
        // On a language change the activity finishes and restarts itself with the query text and
        // current query added to its intent, so the new instance reloads its resources and
        // restoreStates repeats the search.
        if (!locale.equals(mCurrentLocale)) {
            mCurrentLocale = locale;
            finish();
            Intent intent = getIntent();
            intent.putExtra(KEY_QUERY_TEXT, mQuery.getText().toString());
            intent.putExtra(KEY_CURRENT_QUERY, mCurrentQuery);
            startActivity(intent);
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation through the exit dialog instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_menu_id:
                settingsClick();
                break;

            case R.id.about_menu_id:
                aboutClick();
                break;

            case R.id.exit_menu_id:
                exitClick();
                break;

            default:
                break;
        }
        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void settingsClick() {
        Intent intent = new Intent();
        intent.setClass(this, ImagesSettings.class);
        startActivity(intent);
    }

    private void aboutClick() {
        final TextView text = new TextView(this);
        final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.about)
                .setView(text).create();
        text.setPadding(20, 5, 20, 10);
        text.setAutoLinkMask(Linkify.ALL);
        // The about text includes the version name from the application object; Linkify makes any
        // links in it clickable.
        text.setText(getString(R.string.about_message, ((Application) getApplication()).currentVersionName));
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        // Tapping the text itself closes the dialog.
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void exitClick() {
        // OK finishes the activity, Hide sends the task to the background while keeping it alive,
        // and Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.exit)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNeutralButton(R.string.hide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
