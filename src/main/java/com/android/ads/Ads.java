/*
 * Chooses which of four ad networks to show first and queues the others as fallbacks. Each
 * network's setAdView receives a Stack of ICallback. On failure it pops the top callback and runs
 * it with the same stack, so the last one pushed is tried first and the stack shrinks by one per
 * failure until it is empty. The device language picks the starting network, and for Chinese a
 * random draw chooses among three orders.
 */
package com.android.ads;

import android.app.Activity;

import com.android.ext.Random;

import java.util.Stack;

public class Ads {

    public static void setAdView(final Activity activity, final int viewGroupID,
            final int backgroundColor, final int primaryTextColor, final boolean test,
            final int interval) {

        // Each callback re-invokes one network with the arguments captured here, so the whole
        // chain shares one activity, container, styling and interval.
        ICallback admobCallback = new ICallback() {
            public void run(Stack<ICallback> callbacks) {
                AdmobAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                        test, interval, callbacks);
            }
        };

        ICallback youmiCallback = new ICallback() {
            public void run(Stack<ICallback> callbacks) {
                YoumiAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                        test, interval, callbacks);
            }
        };

        ICallback wiCallback = new ICallback() {
            public void run(Stack<ICallback> callbacks) {
                WiAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                        test, interval, callbacks);
            }
        };

        // SmartMad takes no colours, so only the container, test flag and interval are forwarded.
        ICallback smartCallback = new ICallback() {
            public void run(Stack<ICallback> callbacks) {
                SmartMadAds.setAdView(activity, viewGroupID, test, interval, callbacks);
            }
        };

        Stack<ICallback> callbacks = new Stack<ICallback>();
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            // For example, a draw of 55 starts with WiAds and then falls back to SmartMad, Youmi
            // and AdMob in that order, because smartCallback was pushed last.
            int rand = Random.rand(1, 100);
            if (rand > 40) {
                callbacks.push(admobCallback);
                callbacks.push(youmiCallback);
                callbacks.push(smartCallback);
                WiAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                        test, interval, callbacks);
            } else if (rand > 20) {
                // Draws from 21 to 40 start with SmartMad and fall back to Wi, then Youmi, then
                // AdMob.
                callbacks.push(admobCallback);
                callbacks.push(youmiCallback);
                callbacks.push(wiCallback);
                SmartMadAds.setAdView(activity, viewGroupID, test, interval, callbacks);
            } else {
                // The remaining draws start with Youmi and fall back to Wi, then SmartMad, then
                // AdMob.
                callbacks.push(admobCallback);
                callbacks.push(smartCallback);
                callbacks.push(wiCallback);
                YoumiAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                        test, interval, callbacks);
            }
        } else {
            // Other languages start with AdMob and fall back to Wi, then SmartMad, then Youmi.
            callbacks.push(youmiCallback);
            callbacks.push(smartCallback);
            callbacks.push(wiCallback);
            AdmobAds.setAdView(activity, viewGroupID, backgroundColor, primaryTextColor,
                    test, interval, callbacks);
        }
    }

    public static void setAdView(Activity activity, int viewGroupID,
            int backgroundColor, int primaryTextColor) {

        // Defaults are test mode off and an interval of 30, which is passed unchanged to each
        // network's own interval setter.
        setAdView(activity, viewGroupID, backgroundColor, primaryTextColor, false, 30);
    }

    public static void setAdView(Activity activity, int viewGroupID) {
        // This overload also defaults the colours to an opaque black background and opaque white
        // text.
        setAdView(activity, viewGroupID, 0xFF000000, 0xFFFFFFFF, false, 30);
    }
}
