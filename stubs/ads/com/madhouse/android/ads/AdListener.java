// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package com.madhouse.android.ads;

public interface AdListener {

    void onAdEvent(int event);

    void onAdStatus(int status);
}
