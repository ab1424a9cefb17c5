/*
 * Runs an interactive session against the app under Robolectric, driven by typed or piped command
 * lines. main passes an optional server URL on through a system property and runs the single test
 * method with JUnit. session starts a local game server when no URL is set, reads standard input
 * on a daemon thread into a queue, and launches the splash screen on a Phone. Its loop pumps the
 * phone while no line waits, otherwise runs one command and prints the phone's log and screen. The
 * loop ends on "quit", then stops any server it started.
 */
package standin.host;

import com.belbenex.multiplayer.game.Activities.Activity_Splash;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.GameServer;

/**
 * The start: Robolectric plays the phone, the app starts from its launcher, and typed or piped
 * commands act as the user. Without a server URL (first argument, or -Dgame.server.url) the
 * stand-in game server runs in this process on 127.0.0.1.
 *
 * Commands: screen | tap ID[#n] | type ID TEXT | rub ID[#n] | slide ID[#n] FRACTION | back | wait SECONDS |
 * network off|on | pick IMAGEFILE | restart | shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppShell {
    /**
     * The property must be set before the test runs, because session reads it to decide whether to
     * start its own server. The exit code is 0 only when the test succeeded.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("game.server.url", args[0]);
        }
        Result result = JUnitCore.runClasses(AppShell.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        GameServer server = null;
        // Only a server started here is stopped after the loop. Its URL goes into the same
        // property an argument would set.
        if (System.getProperty("game.server.url") == null) {
            server = GameServer.start("127.0.0.1", 0);
            System.setProperty("game.server.url", server.chooseUrl());
        }
        System.out.println("game server: " + System.getProperty("game.server.url"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reading standard input blocks, so it runs on its own thread. That keeps the main loop
        // free to advance the phone between commands.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // End of input or a read error queues "quit", so the session ends instead of polling
            // forever.
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        Phone phone = new Phone();
        phone.launch(Activity_Splash.class);
        phone.idle(2000);
        report(phone, true);
        while (true) {
            // The short poll keeps the main looper following real time while the user is idle.
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                phone.pump();
                continue;
            }
            // A limit of 3 keeps spaces in the last word. For example, "type name Ann Lee" splits
            // to type, name and "Ann Lee".
            String[] words = line.trim().split("\\s+", 3);
            String command = words[0];
            // A blank line trims to "" and splits to one empty word, so it is skipped like a #
            // comment, without an echo.
            if (command.isEmpty() || command.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (command.equals("quit")) {
                break;
            }
            // A missing argument or a bad number throws inside the try. The error is printed and
            // the screen is still reported.
            boolean show = true;
            try {
                switch (command) {
                    case "screen":
                        break;
                    case "tap":
                        phone.tap(words[1]);
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "rub":
                        phone.rub(words[1]);
                        break;
                    case "slide":
                        phone.slide(words[1], Double.parseDouble(words[2]));
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        // Seconds may be fractional: "wait 1.5" idles 1500 ms.
                        phone.idle((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "network":
                        phone.network(words[1].equals("on"));
                        // Settling lets the app react to the network change before the screen is
                        // printed.
                        phone.settle();
                        break;
                    case "pick":
                        phone.pick(new File(words[1]));
                        break;
                    case "restart":
                        phone.restart(Activity_Splash.class);
                        phone.idle(2000);
                        break;
                    case "shot":
                        System.out.println("wrote " + phone.shot(new File(words[1])));
                        // A screenshot or a help line is followed by the log only, not the screen
                        // text.
                        show = false;
                        break;
                    default:
                        System.out.println("? commands: screen, tap ID[#n], type ID TEXT, rub ID[#n], slide ID[#n] FRACTION, back, wait SECONDS,"
                                + " network off|on, pick IMAGEFILE, restart, shot FILE.png, quit");
                        show = false;
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            report(phone, show);
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Events come first, then the screen text. Flushing puts the output out at once when it is
     * piped.
     */
    private static void report(Phone phone, boolean screen) {
        for (String event : phone.drainLog()) {
            System.out.println("* " + event);
        }
        if (screen) {
            System.out.print(phone.screen());
        }
        System.out.flush();
    }
}
