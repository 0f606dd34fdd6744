// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
// It shows no ad and, once attached, reports a status other than 200, as the real view does when
// no ad server answers.
package com.madhouse.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    private static final int STATUS_NO_SERVER = 503;
    private AdListener mListener;

    public AdView(Context context, AttributeSet attrs, int defStyle, String adsId, int interval,
            boolean test) {
        super(context, attrs);
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onAdStatus(STATUS_NO_SERVER);
            }
        });
    }
}
