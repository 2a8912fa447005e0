// Stand-in for the app's backend server (a test/run replacement, not the product): account (register, login, passwords, mobile) requests.
package backend;

import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The account (register, login, passwords, mobile) requests. Data: members (Store), accountAreas {areaId, name,
 * parentId}, accountCompanies (CompanyBean records + invitation "code"; the first is the default merchant),
 * accountMemberInfo {userId, shopId, areaId}, accountSmsCodes {mobile, type, code}
 * (made at run time by the SMS gateway stand-in).
 */
final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(Routes r) {
        r.add("QueryAreaInfoById", AccountHandlers::queryAreaInfoById);
        r.add("ResYzm", AccountHandlers::resYzm);
        r.add("Regist", AccountHandlers::regist);
        r.add("Login", AccountHandlers::login);
        r.add("UpdatePassword", AccountHandlers::updatePassword);
        r.add("UpdateMobile", AccountHandlers::updateMobile);
    }

    /** CommPacket{svcCont=AreaInfo{areaId}}: the provinces (no areaId) or the cities of that province. */
    static Handler.Reply queryAreaInfoById(Handler.Request req) {
        String parent = str(svcCont(req), "areaId");
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("accountAreas")) {
                JsonObject a = e.getAsJsonObject();
                if (eq(str(a, "parentId"), parent)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("areaId", str(a, "areaId"));
                    o.addProperty("name", str(a, "name"));
                    out.add(o);
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /**
     * YzmBean{mobile, type}: the SMS gateway stand-in keeps and prints the code. A reset code (type "1") goes only
     * to a member's mobile. Reply ResponseYzmBean{bs "1" sent / "0"}.
     */
    static Handler.Reply resYzm(Handler.Request req) {
        JsonObject y = obj(req.json());
        String mobile = str(y, "mobile");
        String type = str(y, "type");
        boolean ok = mobile != null && mobile.matches("\\d{11}") && (!"1".equals(type) || byMobile(req.store(), mobile) != null);
        if (ok) {
            String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            synchronized (req.store()) {
                JsonArray codes = req.store().table("accountSmsCodes");
                JsonObject old = req.store().find("accountSmsCodes", "mobile", mobile);
                if (old != null) {
                    codes.remove(old);
                }
                JsonObject c = new JsonObject();
                c.addProperty("mobile", mobile);
                c.addProperty("type", type == null ? "" : type);
                c.addProperty("code", code);
                codes.add(c);
            }
            BackendServer.log("SMS to " + mobile + ": code " + code + " (type " + type + ")");
        }
        JsonObject r = new JsonObject();
        r.addProperty("bs", ok ? "1" : "0");
        return Handler.Reply.okJson(r);
    }

    /** The last code sent to this mobile for this use (type), or null. */
    static String smsCode(Store store, String mobile, String type) {
        JsonObject c = store.find("accountSmsCodes", "mobile", mobile);
        return c != null && eq(str(c, "type"), type == null ? "" : type) ? str(c, "code") : null;
    }

    /** Checks and uses up the code. */
    private static boolean takeCode(Store store, String mobile, String type, String yzm) {
        synchronized (store) {
            String code = smsCode(store, mobile, type);
            if (code == null || !code.equals(yzm)) {
                return false;
            }
            store.table("accountSmsCodes").remove(store.find("accountSmsCodes", "mobile", mobile));
            return true;
        }
    }

    /**
     * MemberResult{areaId, username, password, mobile, yzm, code}. LoginResult{status}: 1 registered, 2 name or mobile
     * taken, 3 wrong code, 4 name or mobile invalid.
     */
    static Handler.Reply regist(Handler.Request req) {
        JsonObject m = obj(req.json());
        String username = str(m, "username");
        String password = str(m, "password");
        String mobile = str(m, "mobile");
        Store store = req.store();
        String status;
        synchronized (store) {
            if (username == null || username.isBlank() || Store.isGuestName(username) || password == null
                    || mobile == null || !mobile.matches("\\d{11}")) {
                status = "4";
            } else if (store.member(username) != null || byMobile(store, mobile) != null
                    || store.member(mobile) != null) {
                status = "2";
            } else if (!takeCode(store, mobile, "0", str(m, "yzm"))) {
                status = "3";
            } else {
                Store.Member nm = new Store.Member();
                nm.userId = store.nextId();
                nm.username = username.trim();
                nm.password = password;
                nm.mobile = mobile;
                nm.name = nm.username;
                nm.jf = "0";
                store.addMember(nm);
                JsonObject company = str(m, "code") == null ? null : store.find("accountCompanies", "code", str(m, "code"));
                JsonObject info = new JsonObject();
                info.addProperty("userId", nm.userId);
                info.addProperty("shopId", company == null ? null : str(company, "shopId"));
                info.addProperty("areaId", str(m, "areaId"));
                store.table("accountMemberInfo").add(info);
                status = "1";
                BackendServer.log("registered " + nm.username + " (" + nm.userId + ")");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return Handler.Reply.okJson(r);
    }

    /**
     * MemberResult{member (name or mobile), password}. LoginResult{status "1", memberResult{username, password (the
     * XMPP login), userId, mobile, jf, status (the violation-alert switch), ...}, companyId, companybean,
     * merchantBean (the same merchant), cardlist (the member's cars), jszlist (the member's licences)} or {status "0"}.
     */
    static Handler.Reply login(Handler.Request req) {
        JsonObject in = obj(req.json());
        String member = str(in, "member");
        Store store = req.store();
        JsonObject r = new JsonObject();
        synchronized (store) {
            Store.Member m = member == null ? null : store.member(member);
            if (m == null && member != null) {
                m = byMobile(store, member);
            }
            if (m == null || !m.password.equals(str(in, "password"))) {
                r.addProperty("status", "0");
                return Handler.Reply.okJson(r);
            }
            JsonObject mr = new JsonObject();
            mr.addProperty("username", m.username);
            mr.addProperty("password", m.password);
            mr.addProperty("userId", m.userId);
            mr.addProperty("mobile", m.mobile);
            mr.addProperty("jf", m.jf);
            mr.addProperty("member", m.username);
            JsonObject alert = store.find("alertSwitches", "member", m.userId);
            mr.addProperty("status", alert == null ? "0" : str(alert, "status"));
            JsonObject company = company(store, m.userId);
            r.addProperty("status", "1");
            r.add("memberResult", mr);
            r.add("cardlist", CarHandlers.cards(store, m.userId));
            r.add("jszlist", CarHandlers.licences(store, m.userId));
            if (company != null) {
                JsonObject c = company.deepCopy();
                c.remove("code");
                r.addProperty("companyId", str(c, "shopId"));
                r.add("companybean", c);
                r.add("merchantBean", c);
            }
        }
        return Handler.Reply.okJson(r);
    }

    /** The member's merchant: the one of the invitation code given at registration, else the default (first). */
    static JsonObject company(Store store, String userId) {
        JsonObject info = store.find("accountMemberInfo", "userId", userId);
        JsonObject c = info == null || str(info, "shopId") == null ? null
                : store.find("accountCompanies", "shopId", str(info, "shopId"));
        JsonArray all = store.table("accountCompanies");
        return c != null ? c : all.isEmpty() ? null : all.get(0).getAsJsonObject();
    }

    /**
     * MemberBean. Change (userid, oldPassword, newPassword, phone, yzm): 1 done, 2 wrong old password, 3 wrong code,
     * 5 same as the old one, 0 failed. Reset (phone, newPassword, yzm): 1 done, 4 no member with that phone, 3 wrong
     * code, 0 failed. Reply: the raw status text.
     */
    static Handler.Reply updatePassword(Handler.Request req) {
        JsonObject b = obj(req.json());
        String newPassword = str(b, "newPassword");
        String phone = str(b, "phone");
        Store store = req.store();
        synchronized (store) {
            if (newPassword == null || newPassword.isEmpty()) {
                return Handler.Reply.ok("0");
            }
            Store.Member m;
            if (str(b, "userid") != null || str(b, "oldPassword") != null) {
                m = byUserId(store, str(b, "userid"));
                if (m == null) {
                    return Handler.Reply.ok("0");
                }
                if (!m.password.equals(str(b, "oldPassword"))) {
                    return Handler.Reply.ok("2");
                }
                if (m.password.equals(newPassword)) {
                    return Handler.Reply.ok("5");
                }
                if (!eq(m.mobile, phone) || !takeCode(store, phone, "1", str(b, "yzm"))) {
                    return Handler.Reply.ok("3");
                }
            } else {
                m = phone == null ? null : byMobile(store, phone);
                if (m == null) {
                    return Handler.Reply.ok("4");
                }
                if (!takeCode(store, phone, "1", str(b, "yzm"))) {
                    return Handler.Reply.ok("3");
                }
            }
            m.password = newPassword;
            BackendServer.log("password of " + m.username + " changed");
        }
        return Handler.Reply.ok("1");
    }

    /**
     * MemberBean{userid, oldMobile, newMobile, yzm (sent to the old mobile)}: 1 changed, 2 old mobile wrong, 3 wrong
     * code, 4 new mobile already registered, 0 failed. Reply: the raw status text.
     */
    static Handler.Reply updateMobile(Handler.Request req) {
        JsonObject b = obj(req.json());
        String oldMobile = str(b, "oldMobile");
        String newMobile = str(b, "newMobile");
        Store store = req.store();
        synchronized (store) {
            Store.Member m = byUserId(store, str(b, "userid"));
            if (m == null || newMobile == null || !newMobile.matches("\\d{11}")) {
                return Handler.Reply.ok("0");
            }
            if (!eq(m.mobile, oldMobile)) {
                return Handler.Reply.ok("2");
            }
            if (!takeCode(store, oldMobile, null, str(b, "yzm"))) {
                return Handler.Reply.ok("3");
            }
            if (byMobile(store, newMobile) != null || store.member(newMobile) != null) {
                return Handler.Reply.ok("4");
            }
            m.mobile = newMobile;
        }
        return Handler.Reply.ok("1");
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    static Store.Member byMobile(Store store, String mobile) {
        for (Store.Member m : store.members()) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    static Store.Member byUserId(Store store, String userId) {
        for (Store.Member m : store.members()) {
            if (m.userId != null && m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** The CommPacket's svcCont (JSON text in a string) as an object. */
    private static JsonObject svcCont(Handler.Request req) {
        String s = str(obj(req.json()), "svcCont");
        return s == null || s.isBlank() ? new JsonObject() : obj(JsonParser.parseString(s));
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
