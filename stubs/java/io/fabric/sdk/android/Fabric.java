// A do-nothing stand-in for the crash-reporting SDK, which no package registry serves.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
