/*
 * Thin wrapper that forwards info messages to android.util.Log.
 */
package net.cybelia.guess.movie.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
