// Stand-in for the game's server (the real one can't be had): a plain in-memory server on Jetty 9.4 with socket.io,
// answering the app's requests so that its code can run on this machine.
package standin.server;

import com.belbenex.multiplayer.game.Utils.CryptLib;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.ServletPathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONObject;

/**
 * HTTP (choose-server, picture upload and pictures, push service) and socket.io ("req" in, "res" out, both through the
 * app's CryptLib) on one Jetty. Every handler and timer runs on one worker thread.
 * Settings (system properties): standin.maintenance="W,D" (from the first MM request, warn W s ahead, then maintenance
 * mode for D s), standin.rvchips (reward-video chips, default 300), standin.fc (Facebook-connect chips, default 1000),
 * standin.chips (a new guest's chips, default 10000); the table timers' settings are in Tables.
 */
public class GameServer {
    static final String KEY = "YOUR_SECRET_KEY", IV = "YOUR_IV_KEY";
    static final long HEARTBEAT_MS = 240_000;

    public final Store store = new Store();
    /** What the push service received (offline invites), in order. */
    public final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<>());
    public final Tables tables;
    public final Social social;

    final String host;
    final long rvChips = Long.getLong("standin.rvchips", 300);
    final long fbChips = Long.getLong("standin.fc", 1000);
    final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    final Lobby lobby;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, Client> byUser = new HashMap<>();
    private final CryptLib crypt;
    private final EngineIoServer engineIo = new EngineIoServer(EngineIoServerOptions.newFromDefault());
    final Server jetty;

    private GameServer(String host, int port) throws Exception {
        this.host = host;
        crypt = new CryptLib();
        lobby = new Lobby(this);
        tables = new Tables(this);
        social = new Social(this);
        new Mini(this);
        SocketIoNamespace ns = new SocketIoServer(engineIo).namespace("/");
        ns.on("connection", args -> {
            SocketIoSocket s = (SocketIoSocket) args[0];
            Client c = new Client(s);
            worker.execute(() -> clients.put(c.id, c));
            s.on("req", a -> worker.execute(() -> receive(c, a.length > 0 ? String.valueOf(a[0]) : "")));
            s.on("disconnect", a -> worker.execute(() -> disconnected(c)));
        });
        jetty = new Server(new InetSocketAddress(host, port));
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        Http.addServlets(this, ctx, engineIo);
        NativeWebSocketServletContainerInitializer.configure(ctx, (sc, cfg) ->
                cfg.addMapping(new ServletPathSpec("/socket.io/*"), (rq, rs) -> new JettyWebSocketHandler(engineIo)));
        WebSocketUpgradeFilter.configure(ctx);
        jetty.setHandler(ctx);
        jetty.start();
        worker.scheduleAtFixedRate(lobby::heartbeat, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
    }

    /** Starts the server on host:port (port 0 = a free port). */
    public static GameServer start(String host, int port) throws Exception {
        return new GameServer(host, port);
    }

    public int port() {
        return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    public String baseUrl() {
        return "http://" + host + ":" + port();
    }

    public String chooseUrl() {
        return baseUrl() + "/chooseServer/android/2";
    }

    public void stop() {
        try {
            engineIo.shutdown();
            jetty.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        worker.shutdownNow();
    }

    /** Registers (or replaces) the handler of request envelope en; returns the one it replaces, if any. */
    public Handler on(String en, Handler h) {
        return handlers.put(en, h);
    }

    /** Encrypts msg (which holds "en") and emits it as "res" to c. */
    public void send(Client c, JSONObject msg) {
        if (c == null) return;
        try {
            c.socket.send("res", crypt.encryptSimple(msg.toString(), KEY, IV));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendToUser(User u, JSONObject msg) {
        send(clientOf(u), msg);
    }

    public Client clientOf(User u) {
        return u == null ? null : byUser.get(u.id);
    }

    /** The connected clients. */
    public Collection<Client> clients() {
        return clients.values();
    }

    /** Runs r on the worker thread after ms. */
    public ScheduledFuture<?> later(long ms, Runnable r) {
        return worker.schedule(r, ms, TimeUnit.MILLISECONDS);
    }

    /** Runs c on the worker thread and waits for its result (for HTTP handlers and tests). */
    public <T> T call(Callable<T> c) throws Exception {
        return worker.submit(c).get(10, TimeUnit.SECONDS);
    }

    /** Binds c to u (login); the user's earlier client, if any, is no longer its client. */
    public void login(Client c, User u) {
        Client old = byUser.get(u.id);
        if (old != null && old != c) old.user = null;
        c.user = u;
        byUser.put(u.id, c);
    }

    private void receive(Client c, String text) {
        try {
            JSONObject req = new JSONObject(crypt.decryptSimple(text, KEY, IV));
            String en = req.optString("en", "");
            JSONObject data = req.optJSONObject("data");
            if (data == null) data = new JSONObject();
            Handler h = handlers.get(en);
            if (h == null) return;
            // After an automatic reconnect the app sends no login again; its requests carry user_id.
            if (c.user == null && !en.equals("GSP") && !en.equals("TPSP")) {
                User u = store.byId(data.optString("user_id", null));
                if (u != null) login(c, u);
            }
            h.handle(c, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnected(Client c) {
        clients.remove(c.id);
        User u = c.user;
        c.user = null;
        if (u == null || byUser.get(u.id) != c) return;
        byUser.remove(u.id);
        tables.onDisconnect(u);
    }

    public static void main(String[] args) throws Exception {
        GameServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 4000);
        System.out.println(s.chooseUrl());
        s.jetty.join();
    }
}
