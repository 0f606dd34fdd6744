/*
 * Shows the search preference screen and keeps each search option's summary showing its current
 * value through a per-key format string. Summaries are filled once in onCreate by calling
 * onPreferenceChange with the stored values, then again on each change. Picking a different
 * language or confirming a reset stores the change, updates the locale when needed and restarts
 * the screen so its texts and values are reloaded.
 */
package me.calvotro.free.imagehunter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.ext.Application;

import java.util.HashMap;

public class ImagesSettings extends PreferenceActivity implements OnPreferenceChangeListener {
    private static final String PREF_RESET_TO_DEFAULT = "ResetToDefault";
    /**
     * Maps each search option key to its summary format string; these keys decide which
     * preferences get summaries, and each must exist in the preferences XML since findPreference
     * results are used without a null check.
     */
    private static final HashMap<String, Integer> summaries = new HashMap<String, Integer>();
    static {
        summaries.put(SearchSettings.PREF_CONTENT_TYPES, R.string.content_types_summary);
        summaries.put(SearchSettings.PREF_SIZE, R.string.size_summary);
        summaries.put(SearchSettings.PREF_ASPECT_RATIO, R.string.aspect_ratio_summary);
        summaries.put(SearchSettings.PREF_FILETYPES, R.string.filetypes_summary);
        summaries.put(SearchSettings.PREF_COLORATION, R.string.coloration_summary);
        summaries.put(SearchSettings.PREF_DOMAIN, R.string.domain_summary);
        summaries.put(SearchSettings.PREF_USAGE_RIGHTS, R.string.usage_rights_summary);
        summaries.put(SearchSettings.PREF_SAFESEARCH, R.string.safe_search_summary);
    }
    private Preference resetToDefault;

    private final OnPreferenceClickListener resetToDefaultClickListener = new OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            new AlertDialog.Builder(ImagesSettings.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.reset_to_default)
                    .setMessage(R.string.reset_to_default_summary)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ImagesSettings.this);
                            // The language is read before clearing, as clearing removes it; the
                            // locale is updated only if a language had been chosen.
                            String locale = pref.getString(Application.KEY_SELECT_LANGUAGE, "");
                            pref.edit().clear().commit();
                            if (!locale.equals(""))
                                Application.updateLocale(ImagesSettings.this);
                            finish();
                            // Restarting the screen reloads every preference from the now-empty
                            // store, showing defaults.
                            startActivity(getIntent());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
    };

    private final OnPreferenceChangeListener selectLanguageChangeListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference listPref = (ListPreference) preference;
            // The value is stored by hand before updateLocale runs, and false is returned so the
            // framework does not store it again; choosing the current language does nothing.
            if (!listPref.getValue().equals(newValue)) {
                listPref.setValue((String) newValue);
                Application.updateLocale(ImagesSettings.this);
                finish();
                startActivity(getIntent());
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Calling the listener directly with each stored value fills the summaries before any
        // change is made.
        for (String key : summaries.keySet()) {
            Preference pref = findPreference(key);
            pref.setOnPreferenceChangeListener(this);
            if (pref instanceof ListPreference)
                onPreferenceChange(pref, ((ListPreference) pref).getValue());
            else if (pref instanceof EditTextPreference)
                onPreferenceChange(pref, ((EditTextPreference) pref).getText());
        }
        resetToDefault = findPreference(PREF_RESET_TO_DEFAULT);
        resetToDefault.setOnPreferenceClickListener(resetToDefaultClickListener);
        findPreference(Application.KEY_SELECT_LANGUAGE).setOnPreferenceChangeListener(selectLanguageChangeListener);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean processed = false;
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // List summaries show the display entry of the new value, which is not stored yet.
            listPreference.setSummary(String.format(getResources().getString(summaries.get(listPreference.getKey())),
                    listPreference.getEntries()[listPreference.findIndexOfValue((String) newValue)]));
            processed = true;
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(String.format(getResources().getString(summaries.get(preference.getKey())),
                    newValue.toString()));
            processed = true;
        }
        // True lets the framework store the new value; only list and text preferences are handled,
        // other types are refused.
        return processed;
    }
}
