/*
 * Configures the ad libraries once per process, in onCreate, which runs before any activity of the
 * app starts.
 */
package me.calvotro.free.imagehunter;

import com.android.ads.SmartMadAds;
import com.android.ads.WiAds;

import net.youmi.android.AdManager;

public class Application extends com.android.ext.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initAds();
    }

    /**
     * Sets each ad library's app or publisher ID and turns off location use for the one that
     * offers that setting.
     */
    private void initAds() {
        AdManager.init("YOUMI_APP_ID", "YOUMI_APP_SECRET", 30, false);
        WiAds.appID = "WIADS_APP_ID";
        com.madhouse.android.ads.AdManager.setApplicationId(this,
                "MADHOUSE_APP_ID");
        SmartMadAds.adsID = "SMARTMAD_ADS_ID";
        com.admob.android.ads.AdManager.setAllowUseOfLocation(false);
        com.admob.android.ads.AdManager.setPublisherId("ADMOB_PUBLISHER_ID");
    }
}
