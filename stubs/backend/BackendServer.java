// Stand-in for the app's backend server (a test/run replacement, not the product): the XMPP endpoint.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

/**
 * XMPP server on 127.0.0.1 speaking the few steps the app's Smack 3.2.1 client needs (no TLS, no SASL,
 * jabber:iq:auth), routing androidpn:iq:notification requests by name to {@link Routes}. One thread per connection.
 */
public final class BackendServer {

    public static final String DEFAULT_DOMAIN = "coffee.logic.coffeeapp";
    /** System property with the port for {@link #main} (when no argument is given); default 5222. */
    public static final String PORT_PROPERTY = "backend.port";

    private final Store store;
    private final Routes routes;
    private final Set<XmppSession> sessions = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket serverSocket;
    private HttpServer http;

    /** A server over the store seeded from /backend/data.json, with the default handlers. */
    public BackendServer() {
        this(Store.load());
    }

    public BackendServer(Store store) {
        this(store, Routes.defaults());
    }

    public BackendServer(Store store, Routes routes) {
        this.store = store;
        this.routes = routes;
    }

    public Store getStore() {
        return store;
    }

    public Routes getRoutes() {
        return routes;
    }

    /** Starts listening (port 0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("already started on port " + serverSocket.getLocalPort());
        }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = ss;
        Thread acceptor = new Thread(() -> acceptLoop(ss), "backend-accept-" + ss.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        serveUpdateFile();
        log("listening on 127.0.0.1:" + ss.getLocalPort() + " (domain " + DEFAULT_DOMAIN + ", route " + store.route()
                + ", update file " + store.version().url + ")");
        return ss.getLocalPort();
    }

    /**
     * Serves the update file over HTTP on 127.0.0.1 (a free port) under the file name of the data file's version url,
     * and points the version's url at it.
     */
    private void serveUpdateFile() throws IOException {
        Store.Version v = store.version();
        String name = v.url == null ? "cfb.apk" : v.url.substring(v.url.lastIndexOf('/') + 1);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/" + name, exchange -> {
            byte[] body = updateFile();
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        v.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    /** The update file's bytes: generated from the version record (not a real package). */
    public byte[] updateFile() {
        Store.Version v = store.version();
        return ("cfb update " + v.verCode + "\n" + v.description + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The bound port, or -1 when not started. */
    public int getPort() {
        ServerSocket ss = serverSocket;
        return ss == null ? -1 : ss.getLocalPort();
    }

    /** Closes the listening socket and every open stream. */
    public synchronized void stop() {
        ServerSocket ss = serverSocket;
        serverSocket = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            log("stopped");
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        for (XmppSession s : sessions) {
            s.close();
        }
        sessions.clear();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                XmppSession session = new XmppSession(this, socket);
                sessions.add(session);
                Thread t = new Thread(session, "backend-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!ss.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void sessionEnded(XmppSession session) {
        sessions.remove(session);
    }

    /** Ends, with a conflict, every other stream logged in as the same user as this one. */
    void endOlderStreams(XmppSession current) {
        for (XmppSession s : sessions) {
            if (s != current && current.user() != null && current.user().equals(s.user())) {
                s.conflict();
            }
        }
    }

    /**
     * Pushes a message (iq set, iqcode 3, id "PushMessage") to every stream logged in as username (case-insensitive).
     * Returns how many streams it was sent to.
     */
    public int push(String username, String payload) {
        int n = 0;
        for (XmppSession s : sessions) {
            if (s.user() != null && s.user().equals(username.trim().toLowerCase(Locale.ROOT))) {
                try {
                    s.push("PushMessage", payload);
                    n++;
                } catch (IOException e) {
                    log("push to " + s.jid() + " failed: " + e);
                }
            }
        }
        log("push to " + username + ": " + n + " stream(s)");
        return n;
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    /** Runs the server: port from args[0], else system property backend.port, else 5222; keeps running. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY, "5222"));
        BackendServer server = new BackendServer();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }
}
