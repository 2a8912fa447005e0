// Stand-in for the app's backend server (a test/run replacement, not the product): messages, feedback, settings and info-page requests.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The messages, feedback, settings and info-page requests. Tables of data.json: "messageTypes" (request type code
 * -> kind "system" / "order"), "messages" (kind, member = userId or "" for everyone, title, content, time),
 * "feedbacks" and "alertSwitches" (member, status: the violation-alert switch; written here). GetConfig is the goods requests' ({@link GoodsHandlers}).
 */
final class InfoHandlers {

    private InfoHandlers() {
    }

    static void register(Routes r) {
        r.add("GetMessagelist", InfoHandlers::getMessagelist);
        r.add("AddFeedback", InfoHandlers::addFeedback);
        r.add("UpdateXxkz", InfoHandlers::updateXxkz);
    }

    /**
     * Request MessageBean {type, member, pageNo, pageSize}. The type code's kind comes from table messageTypes:
     * system notices are the ones for everybody plus the session member's own; order notices are the session
     * member's own only (the screens' member field is not trusted: the fragment's system tab sends none). Reply: the page (newest first) as a list of MessageBean {title, content, time, type, member}.
     */
    static Handler.Reply getMessagelist(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        String type = str(q, "type");
        int pageNo = Math.max(1, q.has("pageNo") ? q.get("pageNo").getAsInt() : 1);
        int pageSize = q.has("pageSize") && q.get("pageSize").getAsInt() > 0 ? q.get("pageSize").getAsInt() : 20;
        Store store = req.store();
        Store.Member self = req.isGuest() ? null : store.member(req.user());
        String selfId = self == null ? "" : self.userId;
        List<JsonObject> hits = new ArrayList<>();
        synchronized (store) {
            JsonObject code = store.find("messageTypes", "code", type);
            String kind = code == null ? "" : str(code, "kind");
            for (JsonElement e : store.table("messages")) {
                JsonObject m = e.getAsJsonObject();
                String owner = str(m, "member");
                boolean mine = !owner.isEmpty() && owner.equals(selfId);
                if (kind.equals(str(m, "kind")) && (mine || "system".equals(kind) && owner.isEmpty())) {
                    hits.add(m);
                }
            }
        }
        hits.sort(Comparator.comparing((JsonObject m) -> str(m, "time")).reversed());
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            JsonObject m = hits.get(i);
            JsonObject out = new JsonObject();
            out.addProperty("title", str(m, "title"));
            out.addProperty("content", str(m, "content"));
            out.addProperty("time", str(m, "time"));
            out.addProperty("type", type);
            out.addProperty("member", str(m, "member"));
            page.add(out);
        }
        return Handler.Reply.ok(page.toString());
    }

    /**
     * Request Feedback {shopId (= the member's userId), content, status, username}: stored in table feedbacks when
     * it comes from that member's session and has content. Reply StatusBean {"status":"1"} or {"status":"0"}.
     */
    static Handler.Reply addFeedback(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        Store store = req.store();
        Store.Member self = req.isGuest() ? null : store.member(req.user());
        String content = str(q, "content").trim();
        JsonObject status = new JsonObject();
        if (self == null || !self.userId.equals(str(q, "shopId")) || content.isEmpty()) {
            status.addProperty("status", "0");
            return Handler.Reply.okJson(status);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", store.nextId());
        f.addProperty("member", self.userId);
        f.addProperty("username", self.username);
        f.addProperty("content", content);
        f.addProperty("status", str(q, "status"));
        f.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (store) {
            store.table("feedbacks").add(f);
        }
        status.addProperty("status", "1");
        return Handler.Reply.okJson(status);
    }

    /**
     * Request LoginBean {member (= the member's userId), status "0"/"1"}: the violation-alert switch, stored in table
     * alertSwitches when it comes from that member's session. Reply: the raw text "1" when stored, else "0".
     */
    static Handler.Reply updateXxkz(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        Store store = req.store();
        Store.Member self = req.isGuest() ? null : store.member(req.user());
        String status = str(q, "status");
        if (self == null || !self.userId.equals(str(q, "member")) || !status.matches("[01]")) {
            return Handler.Reply.ok("0");
        }
        synchronized (store) {
            JsonObject s = store.find("alertSwitches", "member", self.userId);
            if (s == null) {
                s = new JsonObject();
                s.addProperty("member", self.userId);
                store.table("alertSwitches").add(s);
            }
            s.addProperty("status", status);
        }
        return Handler.Reply.ok("1");
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
