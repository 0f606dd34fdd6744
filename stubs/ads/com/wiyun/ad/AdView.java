// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
// It shows no ad and, once attached, tells its listener that loading failed, as the real view
// does when no ad server answers.
package com.wiyun.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public interface AdListener {
        void onAdLoaded();

        void onAdClicked();

        void onExitButtonClicked();

        void onAdLoadFailed();
    }

    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public void setTestMode(boolean test) {
    }

    public void setTextColor(int color) {
    }

    public void setRefreshInterval(int interval) {
    }

    public void setResId(String resId) {
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void requestAd() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onAdLoadFailed();
            }
        });
    }
}
