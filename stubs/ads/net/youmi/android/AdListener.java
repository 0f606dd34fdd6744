// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package net.youmi.android;

public interface AdListener {

    void onReceiveAd();

    void onConnectFailed();
}
