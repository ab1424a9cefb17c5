package standin.server;

import java.util.ArrayList;

/** For the tests, which share one server: takes the players a finished test left seated off their tables. */
public final class Seats {
    private Seats() {
    }

    public static void clear(GameServer s) throws Exception {
        s.call(() -> {
            for (Tables.Table t : new ArrayList<>(s.tables.tables)) {
                for (int i = 0; i < t.seats.length; i++) {
                    if (t.seats[i] != null && t.seats[i].u != null && !t.seats[i].u.isRobot) {
                        s.tables.leave(t, i);
                    }
                }
            }
            return null;
        });
    }
}
