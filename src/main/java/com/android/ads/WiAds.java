/*
 * Creates a WiYun banner in a container view, applying the caller's colours, test flag and refresh
 * interval, and the static appID as its resource ID, then requests an ad explicitly. Only a failed
 * load matters to the listener: it removes the banner and runs the next provider popped from the
 * shared stack.
 */
package com.android.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.wiyun.ad.AdView;

import java.util.Stack;

public class WiAds {

    /**
     * Read by setAdView on every call, so it must be assigned before the chain can reach this
     * network.
     */
    public static String appID;

    public static void setAdView(final Activity activity, final int viewGroupID,
            int backgroundColor, int primaryTextColor, boolean test, int interval,
            final Stack<ICallback> callbacks) {

        final ViewGroup views = (ViewGroup)activity.findViewById(viewGroupID);

        final AdView adView = new AdView(activity);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adView.setTestMode(test);

        adView.setBackgroundColor(backgroundColor);
        adView.setTextColor(primaryTextColor);

        //更改广告刷新间隔。
        adView.setRefreshInterval(interval);

        //更改资源ID
        adView.setResId(appID);

        //设置事件侦听器
        adView.setListener(new AdView.AdListener() {
            public void onAdLoaded(){}
            public void onAdClicked(){}
            public void onExitButtonClicked(){}

            // Loads, clicks and exit presses are ignored; only a failed load advances the fallback
            // chain.
            public void onAdLoadFailed(){
                views.removeView(adView);
                if (!callbacks.isEmpty()) {
                    ICallback callback = callbacks.pop();
                    callback.run(callbacks);
                }
            }
        });

        views.addView(adView);
        adView.requestAd();
    }
}
