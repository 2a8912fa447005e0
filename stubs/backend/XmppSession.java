// Stand-in for the app's backend server (a test/run replacement, not the product): one client XMPP stream.
package backend;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One client stream: stream header and features (no starttls), non-SASL jabber:iq:auth (XEP-0078), presence and
 * keep-alives accepted, androidpn:iq:notification requests routed to the handlers.
 */
final class XmppSession implements Runnable {

    static final String NS_STREAM = "http://etherx.jabber.org/streams";
    static final String NS_AUTH = "jabber:iq:auth";
    static final String NS_ROSTER = "jabber:iq:roster";
    static final String NS_NOTIFICATION = "androidpn:iq:notification";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final BackendServer server;
    private final Socket socket;
    private final Writer out;
    private final String streamId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    private volatile String domain = BackendServer.DEFAULT_DOMAIN;
    private volatile String user;      // lower-case user name after auth
    private volatile String resource;
    private volatile boolean closed;

    XmppSession(BackendServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    String user() {
        return user;
    }

    /** Full JID after auth (user@domain/resource), else null. */
    String jid() {
        if (user == null) return null;
        return user + "@" + domain + (resource == null || resource.isEmpty() ? "" : "/" + resource);
    }

    @Override
    public void run() {
        String who = socket.getRemoteSocketAddress().toString();
        try {
            XmlPullParser p = new MXParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            int ev = p.getEventType();
            while (ev != XmlPullParser.END_DOCUMENT && !closed) {
                if (ev == XmlPullParser.START_TAG) {
                    if (p.getDepth() == 1) {
                        openStream(p.getAttributeValue(null, "to"));
                    } else if (p.getDepth() == 2) {
                        handleStanza(Node.read(p));
                    }
                } else if (ev == XmlPullParser.END_TAG && p.getDepth() == 1) {
                    send("</stream:stream>");
                    break;
                }
                ev = p.next(); // whitespace keep-alives come as TEXT at depth 1 and are skipped
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            if (!closed) {
                BackendServer.log("stream " + who + " (" + user + ") ended: " + e);
            }
        } finally {
            close();
            server.sessionEnded(this);
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void openStream(String to) throws IOException {
        if (to != null && !to.isEmpty()) {
            domain = to;
        }
        send("<?xml version='1.0' encoding='UTF-8'?>"
                + "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"" + NS_STREAM + "\" id=\"" + streamId
                + "\" from=\"" + esc(domain) + "\" version=\"1.0\">"
                + "<stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
    }

    private void handleStanza(Node n) throws IOException {
        if (!"iq".equals(n.name)) {
            return; // presence, message: accepted and ignored
        }
        String type = n.attr("type");
        if (!"get".equals(type) && !"set".equals(type)) {
            return; // result/error from the client (e.g. to a push)
        }
        Node child = n.children.isEmpty() ? null : n.children.get(0);
        String ns = child == null ? "" : child.ns;
        if (NS_AUTH.equals(ns)) {
            handleAuth(n, child);
        } else if (user == null) {
            sendError(n, "<error code=\"401\" type=\"auth\"><not-authorized xmlns=\"" + NS_STANZAS + "\"/></error>");
        } else if (NS_NOTIFICATION.equals(ns)) {
            handleNotification(n, child);
        } else if (NS_ROSTER.equals(ns) && "get".equals(type)) {
            send("<iq type=\"result\"" + idAttr(n) + toAttr() + "><query xmlns=\"" + NS_ROSTER + "\"/></iq>");
        } else {
            sendError(n, "<error code=\"501\" type=\"cancel\"><feature-not-implemented xmlns=\"" + NS_STANZAS
                    + "\"/></error>");
        }
    }

    private void handleAuth(Node iq, Node query) throws IOException {
        String username = query.childText("username");
        if ("get".equals(iq.attr("type"))) {
            send("<iq type=\"result\"" + idAttr(iq) + "><query xmlns=\"" + NS_AUTH + "\"><username>"
                    + esc(username == null ? "" : username) + "</username><password/><resource/></query></iq>");
            return;
        }
        String password = query.childText("password");
        if (server.getStore().authenticate(username, password)) {
            user = username.trim().toLowerCase(java.util.Locale.ROOT);
            resource = query.childText("resource");
            BackendServer.log("login " + jid() + (Store.isGuestName(user) ? " (guest)" : " (member)"));
            send("<iq type=\"result\"" + idAttr(iq) + "/>");
            if (!Store.isGuestName(user)) {
                server.endOlderStreams(this); // the same member on a second client: the older stream ends
            }
        } else {
            BackendServer.log("login refused for " + username);
            sendError(iq, "<error code=\"401\" type=\"auth\"><not-authorized xmlns=\"" + NS_STANZAS + "\"/></error>");
        }
    }

    private void handleNotification(Node iq, Node n) throws IOException {
        String name = iq.attr("id");
        if (name == null || name.isEmpty()) {
            name = n.childText("id");
        }
        String token = n.childText("token");
        String raw = n.childText("message");
        Handler.Reply reply;
        String message = null;
        try {
            message = raw == null ? "" : URLDecoder.decode(raw, "GBK");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            BackendServer.log("request " + name + ": undecodable message " + raw);
        }
        if (message == null) {
            reply = Handler.Reply.error("");
        } else {
            reply = server.getRoutes().dispatch(new Handler.Request(name, token, message, user, server.getStore()));
        }
        BackendServer.log("request " + name + " from " + user + " -> iqcode " + reply.iqcode());
        send(notificationIq("result", name, reply.iqcode(), token, reply.payload()));
    }

    /** Ends this stream with a conflict stream error (its account logged in on another stream). */
    void conflict() {
        try {
            send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
        } catch (IOException e) {
            // closing anyway
        }
        BackendServer.log("stream of " + jid() + " ended: conflict");
        close();
    }

    /** Sends an unsolicited push (iq set, iqcode 3). */
    void push(String id, String payload) throws IOException {
        send(notificationIq("set", id, "3", "", payload));
    }

    private String notificationIq(String type, String id, String iqcode, String token, String payload)
            throws UnsupportedEncodingException {
        String to = toAttr();
        return "<iq type=\"" + type + "\"" + (id == null ? "" : " id=\"" + esc(id) + "\"") + to + ">"
                + "<notification xmlns=\"" + NS_NOTIFICATION + "\">"
                + "<id>" + esc(id == null ? "" : id) + "</id>"
                + "<iqcode>" + esc(iqcode) + "</iqcode>"
                + "<token>" + esc(token == null ? "" : token) + "</token>"
                + "<message>" + esc(URLEncoder.encode(payload == null ? "" : payload, "GBK")) + "</message>"
                + "</notification></iq>";
    }

    private void sendError(Node iq, String error) throws IOException {
        send("<iq type=\"error\"" + idAttr(iq) + toAttr() + ">" + error + "</iq>");
    }

    private static String idAttr(Node iq) {
        String id = iq.attr("id");
        return id == null ? "" : " id=\"" + esc(id) + "\"";
    }

    private String toAttr() {
        String jid = jid();
        return jid == null ? "" : " to=\"" + esc(jid) + "\"";
    }

    private void send(String xml) throws IOException {
        synchronized (out) {
            out.write(xml);
            out.flush();
        }
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A parsed stanza element. */
    static final class Node {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        private Node(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        /** Reads the element at the parser's START_TAG up to its END_TAG. */
        static Node read(XmlPullParser p) throws XmlPullParserException, IOException {
            Node n = new Node(p.getName(), p.getNamespace());
            for (int i = 0; i < p.getAttributeCount(); i++) {
                n.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
            }
            while (true) {
                int ev = p.next();
                if (ev == XmlPullParser.START_TAG) {
                    n.children.add(read(p));
                } else if (ev == XmlPullParser.TEXT) {
                    n.text.append(p.getText());
                } else if (ev == XmlPullParser.END_TAG) {
                    return n;
                } else if (ev == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("stream ended inside <" + n.name + ">");
                }
            }
        }

        String attr(String a) {
            return attrs.get(a);
        }

        Node child(String childName) {
            for (Node c : children) {
                if (c.name.equals(childName)) return c;
            }
            return null;
        }

        /** Text of the named child, or null when absent. */
        String childText(String childName) {
            Node c = child(childName);
            return c == null ? null : c.text.toString();
        }
    }
}
