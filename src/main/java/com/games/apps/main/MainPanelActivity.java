package com.games.apps.main;

import android.app.Activity;

// The game's main screen; notifications go to the engine while it is resumed.
public class MainPanelActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        AppStatic.appForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, mirroring onResume, so the flag is false for the whole
        // pause.
        AppStatic.appForeground = false;
        super.onPause();
    }
}
