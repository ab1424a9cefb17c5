/*
 * Launches the splash activity through Robolectric's full lifecycle setup and checks that the
 * loader image's frame animation is already running once the activity is on screen.
 */
package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.belbenex.multiplayer.game.Activities.Activity_Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

    @Test
    public void launcherOpensWithItsLoaderRunning() {
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();

        ImageView loader = splash.findViewById(R.id.imgLoader);
        assertTrue(((AnimationDrawable) loader.getDrawable()).isRunning());
    }
}
