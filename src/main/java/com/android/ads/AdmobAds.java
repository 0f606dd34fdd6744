/*
 * Places an AdMob banner into a container view found in the activity, styled with the caller's
 * colours and refresh interval. When no ad arrives, the listener removes the banner and runs the
 * next provider popped from the shared fallback stack, so each provider in the chain gets one
 * attempt.
 */
package com.android.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.util.Stack;

public class AdmobAds {

    public static void setAdView(final Activity activity, final int viewGroupID,
            final int backgroundColor, final int primaryTextColor, boolean test,
            final int interval, final Stack<ICallback> callbacks) {

        // The test flag only adds the emulator to the test-device list; nothing else in this
        // method depends on it.
        if (test)
            AdManager.setTestDevices( new String[] {
                    "emulator" // Android emulator
            } );

        final ViewGroup views = (ViewGroup)activity.findViewById(viewGroupID);

        AdView adView = new AdView(activity);
        adView.setBackgroundColor(backgroundColor);
        adView.setPrimaryTextColor(primaryTextColor);
        // Secondary text colour is fixed here, unlike the primary colour, which comes from the
        // caller.
        adView.setSecondaryTextColor(0xFFCCCCCC);
        adView.setKeywords("android game application music video health shopping sport love");
        adView.setRequestInterval(interval);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdListener(new SimpleAdListener() {
            @Override
            public void onFailedToReceiveAd(AdView adView) {
                // The failed view is cleaned up and detached before the next provider runs, so the
                // next banner replaces it instead of sitting beside it; an empty stack ends the
                // chain with no ad shown.
                adView.cleanup();
                views.removeView(adView);
                if (!callbacks.isEmpty()) {
                    ICallback callback = callbacks.pop();
                    callback.run(callbacks);
                }
            }
        });
        views.addView(adView);
    }
}
