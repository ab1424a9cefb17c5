package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.belbenex.multiplayer.game.Activities.Activity_Splash;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @BeforeClass
    public static void noServer() throws Exception {
        // set before the application starts: the choose-server request goes to a closed port of this
        // machine, so the splash stays on its loader
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("game.server.url", "http://127.0.0.1:" + s.getLocalPort() + "/chooseServer/android/2");
        }
    }

    @Test
    public void launcherOpensWithItsLoaderRunning() {
        // an installed app always has a signing certificate; the splash logs its hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.belbenex.multiplayer.game").signatures = new Signature[]{new Signature(new byte[]{1})};

        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();

        ImageView loader = splash.findViewById(R.id.imgLoader);
        assertTrue(((AnimationDrawable) loader.getDrawable()).isRunning());
    }
}
