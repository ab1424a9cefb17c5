// Stand-in for the game's server (the real one can't be had): one connected socket of the plain in-memory server.
package standin.server;

import io.socket.socketio.server.SocketIoSocket;

/** A connected socket.io client; user is set by GSP/TPSP (or by the first request carrying a known user_id). */
public class Client {
    public final String id;
    public User user;
    final SocketIoSocket socket;

    Client(SocketIoSocket socket) {
        this.socket = socket;
        this.id = socket.getId();
    }
}
