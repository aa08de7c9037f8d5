// Stand-in for the ad banner of Google Mobile Ads: ads are not rebuilt here, so this is a plain empty view of no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Plain View here; the library's AdView is a ViewGroup.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}
