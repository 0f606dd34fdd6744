/*
 * Adds a Youmi banner, built with the caller's background and text colours, to a container view.
 * On a connection failure the banner is removed and the next provider popped from the shared stack
 * runs with the rest of the stack.
 */
package com.android.ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Stack;

import net.youmi.android.AdListener;
import net.youmi.android.AdView;

public class YoumiAds {

    public static void setAdView(final Activity activity, final int viewGroupID,
            int backgroundColor, int primaryTextColor, boolean test, int interval,
            final Stack<ICallback> callbacks) {

        final ViewGroup views = (ViewGroup)activity.findViewById(viewGroupID);

        final AdView adView = new AdView(activity,
                backgroundColor, primaryTextColor, 255);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdListener(new AdListener() {

            // A received ad needs no action; the banner stays as added.
            public void onReceiveAd() {}

            public void onConnectFailed() {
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
