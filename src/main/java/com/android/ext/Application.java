/*
 * Records the installed version and applies a user-chosen UI language on start and after every
 * configuration change. The language is read from a default SharedPreferences string, so a new
 * KEY_SELECT_LANGUAGE value takes effect at the next updateLocale call. checkUpdate asks a remote
 * service for the package's latest version code. When that code is higher than the recorded one,
 * it shows a dialog offering the market page, a download-link fallback, or opting out of future
 * checks. It relies on onCreate having filled currentVersionCode.
 */
package com.android.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import hprose.client.HproseClient;
import hprose.client.HproseHttpClient;
import hprose.common.HproseCallback;

import java.util.HashMap;
import java.util.Locale;

public class Application extends android.app.Application {

    /**
     * Stays 0 if the package lookup fails, which makes any positive remote version look newer.
     */
    public int currentVersionCode;
    public String currentVersionName;
    /**
     * Preference key: true or absent means checkUpdate contacts the server, and false means it
     * does nothing.
     */
    public final static String KEY_AUTO_UPDATE = "AutoUpdate";
    /**
     * Preference key holding a language tag such as "zh" or "zh-CN", which updateLocale splits on
     * '-'.
     */
    public final static String KEY_SELECT_LANGUAGE = "SelectLanguage";

    @Override
    public void onCreate() {
        super.onCreate();
        initVersionInfo();
        updateLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied after super so the stored language choice replaces the locale carried by the
        // new configuration.
        updateLocale(this);
    }

    private void initVersionInfo() {
        PackageManager pkgManager = getPackageManager();
        try {
            // Looks up this app's own package; on failure both fields keep their defaults of 0 and
            // null.
            PackageInfo pkgInfo = pkgManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            currentVersionCode = pkgInfo.versionCode;
            currentVersionName = pkgInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            /* Don't need to handle the error */
        }
    }

    /**
     * Builds a locale from the stored preference and writes it into this context's Resources
     * configuration. For example, "pt-BR" splits into pt and BR and becomes new Locale("pt",
     * "BR"), while "de" becomes new Locale("de").
     */
    public static void updateLocale(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        String locale = PreferenceManager.getDefaultSharedPreferences(context).
            getString(KEY_SELECT_LANGUAGE, "");

        String[] values = locale.split("-");

        // An unset preference falls back to the JVM default locale.
        if (locale.equals("")) {
            conf.locale = Locale.getDefault();
        }
        else {
            // A tag with three or more parts matches no case, so conf.locale keeps its current
            // value.
            switch (values.length) {
                case 1:
                    conf.locale = new Locale(values[0]);
                    break;
                case 2:
                    conf.locale = new Locale(values[0], values[1]);
                    break;
            }
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static void checkUpdate(final Activity context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so checks run until the user picks the neutral button.
        if (pref.getBoolean(KEY_AUTO_UPDATE, true)) {
            String server = String.format("http://update-%d.example/", Random.rand(1, 29));
            HproseClient client = new HproseHttpClient(server);
            // The call takes a callback, so the method returns at once and the handler runs when
            // the reply arrives.
            client.invoke("getVersion", new Object[] { context.getPackageName() },
                    new HproseCallback() {
                public void handler(Object result, Object[] args) {

                    // The reply is read as a map with versionCode, versionName and downloadUrl
                    // entries.
                    final HashMap<?, ?> info = (HashMap<?, ?>)result;

                    Application app = (Application)context.getApplication();
                    // Only a strictly higher remote code prompts the user; an equal code shows
                    // nothing.
                    if (app.currentVersionCode < (Integer)info.get("versionCode")) {
                        // Dialog work is posted to the activity's UI thread, whatever thread
                        // delivers the reply.
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                String appName = (String)context.getApplicationInfo().
                                        loadLabel(context.getPackageManager());
                                // Strings come from the assets-based Resource, so prompt,
                                // prompt_update, never and update_failed must exist in the
                                // strings.xml chosen for the current locale; prompt_update is a
                                // format string filled with the app label and the remote
                                // versionName.
                                final Resource res = new Resource(context, "strings.xml");
                                String message = res.getString("prompt_update", appName, info.get("versionName"));
                                new AlertDialog.Builder(context)
                                        .setTitle(res.getString("prompt"))
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Tries the market app first; if no activity handles
                                                    // the market URI, the catch falls back to the
                                                    // server's download URL.
                                                    Uri uri = Uri.parse(
                                                            "market://details?id=" +
                                                            context.getPackageName());
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW, uri);
                                                    context.startActivity(intent);
                                                }
                                                catch (ActivityNotFoundException e) {
                                                    try {
                                                        Uri uri = Uri.parse(
                                                                info.get("downloadUrl").toString());
                                                        // The reply is unauthenticated: only a web address is opened.
                                                        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))
                                                            throw new ActivityNotFoundException();
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_VIEW, uri);
                                                        context.startActivity(intent);
                                                    }
                                                    catch (ActivityNotFoundException e0) {
                                                        // Reached both when no activity handles the URL and
                                                        // when the scheme check rejects it.
                                                        Toast.makeText(context,
                                                                res.getString("update_failed"),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        })
                                        .setNeutralButton(res.getString("never"),
                                                new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Turns off future checks; commit writes the
                                                // preference synchronously.
                                                pref.edit().putBoolean(KEY_AUTO_UPDATE, false).commit();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .show();
                            }
                        });
                    }
                }
            });
        }
    }
}
