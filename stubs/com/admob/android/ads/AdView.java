/*
 * Stand-in for the AdMob ad banner, which can't be had here: a plain View that inflates from
 * XML and shows no ad, only the background the layout gives it.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /**
     * Shows no ad, unlike the AdMob banner, which loads one.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
