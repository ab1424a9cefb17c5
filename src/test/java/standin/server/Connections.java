package standin.server;

import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.server.ServerConnector;

/** For the tests: connections that break, as when the network drops. */
public final class Connections {
    private Connections() {
    }

    /** Closes every open connection to the server; a client sees its transport close and tries to reconnect. */
    public static void dropAll(GameServer s) {
        ((ServerConnector) s.jetty.getConnectors()[0]).getConnectedEndPoints().forEach(EndPoint::close);
    }
}
