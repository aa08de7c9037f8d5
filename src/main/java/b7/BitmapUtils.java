/*
 * Decodes a drawable resource at full size, then rescales it to exactly the requested width and
 * height, with optional filtering.
 */
package b7;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean bFilter) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resId), reqWidth, reqHeight, bFilter);
    }
}
