/*
 * Adds a SmartMad banner to a container view, configured by the static adsID plus the caller's
 * interval and test flag. Two listener paths, an ad event and an ad status, each remove the banner
 * and run the next provider popped from the shared stack with the remaining entries.
 */
package com.android.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

import java.util.Stack;

public class SmartMadAds {

    /**
     * Must be assigned before setAdView runs, since it is read when the view is built and is never
     * set in this class.
     */
    public static String adsID;

    public static void setAdView(final Activity activity, final int viewGroupID,
            boolean test, int interval, final Stack<ICallback> callbacks) {

        final ViewGroup views = (ViewGroup)activity.findViewById(viewGroupID);

        final AdView adView = new AdView(activity, null, 0, adsID, interval, test);
        adView.setGravity(Gravity.CENTER);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setListener(new AdListener() {

            @Override
            public void onAdEvent(int event) {
                // The event code is compared as a raw number; any other event leaves the banner in
                // place.
                if (event == 4) {
                    views.removeView(adView);
                    if (!callbacks.isEmpty()) {
                        ICallback callback = callbacks.pop();
                        callback.run(callbacks);
                    }
                }
            }

            @Override
            public void onAdStatus(int status) {
                // Any status other than 200 is treated as failure and advances the chain.
                if (status != 200) {
                    views.removeView(adView);
                    if (!callbacks.isEmpty()) {
                        ICallback callback = callbacks.pop();
                        callback.run(callbacks);
                    }
                }
            }
        });
        views.addView(adView);
    }
}
