/*
 * Shares notification state across the app through static members: a foreground flag, and string
 * values kept in one private preferences file by the get and set helpers.
 */
package com.games.apps.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatic {
    public static final String NOTIFICATION_REPEAT = "NOTIFICATION_REPEAT";
    private static final String shared_PrefName = "AppStaticPrefs";

    // true while the game's screen, MainPanelActivity, is resumed
    public static boolean appForeground = false;

    public static String getAppNotificationDataFromPrefs(Context mContext, String key) {
        // A missing key gives the empty string, not null.
        return mContext.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setAppNotificationDataToPrefs(Context mContext, String key, String value) {
        SharedPreferences.Editor mEditor = mContext.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE).edit();
        mEditor.putString(key, value);
        // commit writes synchronously, so a following read sees the value.
        mEditor.commit();
    }

    public static int getIdentifier(Context mContext, String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
