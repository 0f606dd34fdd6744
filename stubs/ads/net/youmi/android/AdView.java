// Stand-in for the ad network SDK jar, compiled with the app: no ad server is reached here.
// It shows no ad and, once attached, tells its listener that the connection failed, as the real
// view does when no ad server answers.
package net.youmi.android;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Activity activity, int backgroundColor, int textColor, int alpha) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onConnectFailed();
            }
        });
    }
}
