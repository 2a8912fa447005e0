// Stand-in for the app's backend server (a test/run replacement, not the product): the backend's data.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The backend's data, seeded from the class-path resource /backend/data.json (stubs/backend/data.json). */
public final class Store {

    public static final String DATA_RESOURCE = "/backend/data.json";
    public static final String GUEST_PREFIX = "cys";
    public static final String GUEST_PASSWORD = "123456";
    /** System property overriding the data file's settings.route ("A" or "B"). */
    public static final String ROUTE_PROPERTY = "backend.route";

    /** Shape of data.json. */
    static final class Data {
        Settings settings = new Settings();
        Version version = new Version();
        List<Member> members = new ArrayList<>();
    }

    static final class Settings {
        String route = "A";
    }

    /** The app's com.minelin.cfb.update.Version as JSON: verCode (compared with versionName), ifUpdate ("1" forced). */
    public static final class Version {
        public String verCode;
        public String ifUpdate;
        public String url;
        public String description;
    }

    /** A member account; username/password are also the XMPP login. */
    public static final class Member {
        public String userId;
        public String username;
        public String password;
        public String mobile;
        public String name;
        public String jf;
    }

    private final Data data;
    /** The whole data file; each other top-level array is a table of JSON records (merchants, goods, ...). */
    private final JsonObject root;
    private long lastId = 100000;
    private final Map<String, Member> members = new LinkedHashMap<>(); // key: lower-case username
    private final Set<String> guests = new LinkedHashSet<>();

    private Store(Data data, JsonObject root) {
        this.data = data;
        this.root = root;
        if (data.settings == null) data.settings = new Settings();
        if (data.version == null) data.version = new Version();
        if (data.members == null) data.members = new ArrayList<>();
        for (Member m : data.members) {
            members.put(key(m.username), m);
        }
    }

    /** Loads the seed file from the class path. */
    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_RESOURCE + " is not on the class path");
            }
            return read(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_RESOURCE, e);
        }
    }

    /** A store from JSON text of the same shape as data.json. */
    public static Store fromJson(String json) {
        return read(new StringReader(json));
    }

    private static Store read(Reader r) {
        JsonElement e = JsonParser.parseReader(r);
        JsonObject root = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        Data d = Handler.GSON.fromJson(root, Data.class);
        return new Store(d != null ? d : new Data(), root);
    }

    /** The table of records under this top-level name of data.json (created empty when absent). Callers that
     * change a table or read it across several steps hold the store's lock (synchronized (store)). */
    public synchronized JsonArray table(String name) {
        JsonElement t = root.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            root.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** The first record of the table whose field has this value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A new unique id for records the server creates. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    private static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isGuestName(String username) {
        return username != null && key(username).startsWith(GUEST_PREFIX);
    }

    // ---- settings -------------------------------------------------------------------------------------------

    /** The business flow "A" or "B": system property backend.route, else data.json settings.route. */
    public synchronized String route() {
        String p = System.getProperty(ROUTE_PROPERTY);
        if (p != null && (p.trim().equalsIgnoreCase("A") || p.trim().equalsIgnoreCase("B"))) {
            return p.trim().toUpperCase(Locale.ROOT);
        }
        return data.settings.route;
    }

    public synchronized Version version() {
        return data.version;
    }

    // ---- accounts -------------------------------------------------------------------------------------------

    /**
     * XMPP login check: guests ("cys..." any case, password 123456) are provisioned on first use; members must
     * match the stored password.
     */
    public synchronized boolean authenticate(String username, String password) {
        if (username == null || password == null) {
            return false;
        }
        if (isGuestName(username)) {
            if (!GUEST_PASSWORD.equals(password)) {
                return false;
            }
            guests.add(key(username));
            return true;
        }
        Member m = members.get(key(username));
        return m != null && password.equals(m.password);
    }

    /** The member with this user name (case-insensitive), or null. */
    public synchronized Member member(String username) {
        return members.get(key(username));
    }

    public synchronized List<Member> members() {
        return new ArrayList<>(members.values());
    }

    /** Adds a member; false if the name is taken or in the guest namespace. */
    public synchronized boolean addMember(Member m) {
        if (m == null || m.username == null || isGuestName(m.username) || members.containsKey(key(m.username))) {
            return false;
        }
        members.put(key(m.username), m);
        data.members.add(m);
        return true;
    }

    public synchronized boolean isGuest(String username) {
        return guests.contains(key(username));
    }
}
