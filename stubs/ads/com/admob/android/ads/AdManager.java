// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package com.admob.android.ads;

public class AdManager {

    public static void setTestDevices(String[] devices) {
    }

    public static void setAllowUseOfLocation(boolean allow) {
    }

    /**
     * The id is dropped here, while the real AdMob AdManager keeps it for its ad requests.
     */
    public static void setPublisherId(String publisherId) {
    }
}
