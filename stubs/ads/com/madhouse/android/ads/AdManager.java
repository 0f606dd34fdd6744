// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
package com.madhouse.android.ads;

import android.content.Context;

public class AdManager {

    public static void setApplicationId(Context context, String applicationId) {
    }
}
