/*
 * Builds a query-string fragment for an image search from the options saved in SharedPreferences.
 * The preferences are re-read on every toString call, so the result always reflects the current
 * settings.
 */
package me.calvotro.free.imagehunter;

import android.content.SharedPreferences;

import java.net.URLEncoder;

public class SearchSettings {
    public static final String PREF_CONTENT_TYPES = "ContentTypes";
    public static final String PREF_SIZE = "Size";
    public static final String PREF_ASPECT_RATIO = "AspectRatio";
    public static final String PREF_FILETYPES = "Filetypes";
    public static final String PREF_COLORATION = "Coloration";
    public static final String PREF_DOMAIN = "Domain";
    public static final String PREF_USAGE_RIGHTS = "UsageRights";
    public static final String PREF_SAFESEARCH = "SafeSearch";

    private SharedPreferences mPref;

    public SearchSettings(SharedPreferences pref) {
        mPref = pref;
    }

    @Override
    public String toString() {
        String strContentTypes = mPref.getString(PREF_CONTENT_TYPES, "");
        String strSize = mPref.getString(PREF_SIZE, "");
        String strAspectRatio = mPref.getString(PREF_ASPECT_RATIO, "");
        String strFiletypes = mPref.getString(PREF_FILETYPES, "");
        String strColoration = mPref.getString(PREF_COLORATION, "");
        String strDomain = mPref.getString(PREF_DOMAIN, "");
        String strUsageRights = mPref.getString(PREF_USAGE_RIGHTS, "");
        String strSafeSearch = mPref.getString(PREF_SAFESEARCH, "Moderate");

        // "Moderate" is both the default and the value that adds nothing, so only a different safe
        // level produces a parameter.
        String strPref = "";
        if (!strSafeSearch.equals("Moderate")) {
            strPref += "&safe=" + strSafeSearch;
        }
        if (!"".equals(strDomain)) {
            try {
                // Only the domain is URL-encoded; the other option values are appended as stored.
                strPref += "&sitesearch=" + URLEncoder.encode(strDomain, "UTF-8");
            } catch (Exception e) {
            }
        }
        // The tbs parameter is always emitted, and each non-empty option adds a comma-separated
        // key:value after it. For example, domain "a.com" with size "l" gives
        // "&sitesearch=a.com&tbs=isch:1,isz:l".
        strPref += "&tbs=isch:1";
        if (!"".equals(strContentTypes)) {
            strPref += ",itp:" + strContentTypes;
        }
        if (!"".equals(strSize)) {
            strPref += ",isz:" + strSize;
        }
        if (!"".equals(strAspectRatio)) {
            strPref += ",iar:" + strAspectRatio;
        }
        if (!"".equals(strFiletypes)) {
            strPref += ",ift:" + strFiletypes;
        }
        if (!"".equals(strColoration)) {
            strPref += ",ic:" + strColoration;
        }
        if (!"".equals(strUsageRights)) {
            strPref += ",iur:" + strUsageRights;
        }
        return strPref;
    }
}
