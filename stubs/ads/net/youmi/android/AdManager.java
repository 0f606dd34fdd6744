// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package net.youmi.android;

public class AdManager {

    public static void init(String appId, String appSecret, int interval, boolean test) {
    }
}
