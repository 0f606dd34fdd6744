// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package com.admob.android.ads;

public class SimpleAdListener {

    public void onFailedToReceiveAd(AdView adView) {
    }
}
