package com.belbenex.multiplayer.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbenex.multiplayer.game.Activities.Activity_Login;
import com.belbenex.multiplayer.game.Activities.Activity_PlayNow;
import com.belbenex.multiplayer.game.Activities.Activity_Splash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.host.Phone;
import standin.server.GameServer;
import standin.server.Seats;

/** The app on a phone (the shell's Phone) against the stand-in server, which runs in this process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public abstract class AppTest {
    protected static GameServer server;
    protected Phone phone;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = GameServer.start("127.0.0.1", 0);
        }
        System.setProperty("game.server.url", server.chooseUrl());
        Phone.endProcess();
        phone = new Phone();
    }

    @After
    public void closeApp() throws Exception {
        phone.closeAll();
        Seats.clear(server);
    }

    /** Runs the phone until this screen is on top (10 s at most). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitFor(Class<T> screen) {
        assertTrue("waited for " + screen.getSimpleName() + ", on " + phone.top(),
                phone.waitFor(() -> screen.isInstance(phone.top()), 10_000));
        return (T) phone.top();
    }

    /** First start, then the guest button: the lobby. */
    protected Activity_PlayNow loginAsGuest() {
        phone.launch(Activity_Splash.class);
        waitFor(Activity_Login.class);
        phone.tap("guest_login");
        return waitFor(Activity_PlayNow.class);
    }
}
