/*
 * Reads the current display height in pixels from the context's resources.
 */
package cyrivan.in.utility;

import android.content.Context;

public class DeviceUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
