package adrt;

import android.content.Context;

/**
 * Stand-in for an IDE's log bridge, which can't be had here. MainActivity and LForceView call
 * onContext when they start; this stand-in does nothing.
 */
public class ADRTLogCatReader {
    public static void onContext(Context context, String ideName) {
    }
}
