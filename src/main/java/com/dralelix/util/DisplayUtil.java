/*
 * Gives the screen size in pixels, read from the context's resource display metrics, as a Point of
 * width and height.
 */
package com.dralelix.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * @return the screen's width and height in pixels
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
