/*
 * Logs debug messages under tag RC and errors under tag EC.
 */
package com.games.apps.main;

import android.util.Log;

public class Utility {
    public static void logRC(String message) {
        Log.d("RC", message);
    }

    public static void logEC(String message) {
        Log.e("EC", message);
    }
}
