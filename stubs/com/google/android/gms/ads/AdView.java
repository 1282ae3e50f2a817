// Stand-in for the Google Mobile Ads AdView: ads are not served here, so a loaded ad is a plain banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF424242);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad banner");
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Frees nothing, unlike the SDK.
     */
    public void destroy() {
    }
}
