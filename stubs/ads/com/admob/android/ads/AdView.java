// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
// It shows no ad and, once attached, tells its listener that no ad came, as the real view does
// when no ad server answers.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private SimpleAdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setPrimaryTextColor(int color) {
    }

    public void setSecondaryTextColor(int color) {
    }

    public void setKeywords(String keywords) {
    }

    /**
     * The interval is ignored here, while the real AdMob view uses it to request a fresh ad on
     * that schedule.
     */
    public void setRequestInterval(int interval) {
    }

    public void setAdListener(SimpleAdListener listener) {
        mListener = listener;
    }

    public void cleanup() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onFailedToReceiveAd(AdView.this);
            }
        });
    }
}
