// Stand-in for the ad banner of Google Mobile Ads: ads are not rebuilt here, so this is a plain empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
