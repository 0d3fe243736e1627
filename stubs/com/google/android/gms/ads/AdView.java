/*
 * Stand-in for play-services-ads' AdView (an ad service, not rebuilt): a plain grey banner that
 * shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    /**
     * This does nothing, while the SDK's AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
