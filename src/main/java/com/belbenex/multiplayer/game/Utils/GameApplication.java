package com.belbenex.multiplayer.game.Utils;

import android.app.Application;

/**
 * Named in the manifest, so it runs before any screen: gives PreferenceManager its Context and
 * the shared sound player.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
        PreferenceManager.playSound = PlaySound.getInstance(this);
    }
}
