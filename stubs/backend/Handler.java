// Stand-in for the app's backend server (a test/run replacement, not the product): one request handler.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Answers one request name. Registered in {@link Routes}. */
@FunctionalInterface
public interface Handler {

    /** Shared Gson (no HTML escaping, so '=' and '<' stay readable in payloads). */
    Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    Reply handle(Request req) throws Exception;

    /**
     * One app request: name (= IQ id), token, message (already URL-decoded with GBK: the app's JSON text),
     * user (the session's XMPP user name, lower case; null before login) and the server's store.
     */
    record Request(String name, String token, String message, String user, Store store) {
        /** The message parsed as JSON (JsonNull when empty). */
        public JsonElement json() {
            return message == null || message.isBlank() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(message);
        }

        public boolean isGuest() {
            return Store.isGuestName(user);
        }
    }

    /** Reply payload text (sent URL-encoded with GBK) plus iqcode ("1" ok, "0" error). */
    record Reply(String iqcode, String payload) {
        public static Reply ok(String payload) {
            return new Reply("1", payload == null ? "" : payload);
        }

        public static Reply error(String payload) {
            return new Reply("0", payload == null ? "" : payload);
        }

        /** iqcode 1, payload = Gson JSON of the object. */
        public static Reply okJson(Object o) {
            return ok(GSON.toJson(o));
        }

        /**
         * iqcode 1, payload = CommPacket JSON {"isSuccess":"1"|"0","svcCont":"<inner JSON>"}; svcCont is put as a
         * string: a String argument is taken as already-serialized JSON, anything else is serialized with Gson.
         */
        public static Reply comm(boolean success, Object svcCont) {
            JsonObject p = new JsonObject();
            p.addProperty("isSuccess", success ? "1" : "0");
            if (svcCont != null) {
                p.addProperty("svcCont", svcCont instanceof String s ? s : GSON.toJson(svcCont));
            }
            return ok(GSON.toJson(p));
        }
    }
}
