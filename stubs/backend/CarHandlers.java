// Stand-in for the app's backend server (a test/run replacement, not the product): car, violation and car-service requests.
// The traffic authority behind GetCard/GetJsz/WzList is an outside service: here it answers from the store's tables
// "vehicleRecords", "licenceRecords" and "violations", and issues its own captcha (table "captchas").
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The car, violation and car-service requests. */
final class CarHandlers {

    private static final Random RANDOM = new Random();
    /** 3x5 pixel digits 0-9, one row of 3 bits per entry. */
    private static final int[][] FONT = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private CarHandlers() {
    }

    static void register(Routes r) {
        r.add("GetCode", CarHandlers::getCode);
        r.add("GetCard", CarHandlers::getCard);
        r.add("GetJsz", CarHandlers::getJsz);
        r.add("WzList", CarHandlers::wzList);
        r.add("QueryCityFirstChar", req -> Handler.Reply.comm(true, req.store().table("provincePrefixes")));
        r.add("QueryCarInfoList", req -> myCars(req, "cars"));
        r.add("QueryDrivingLicenceList", req -> myCars(req, "licences"));
        r.add("QueryMoveCarInfoList", req -> myCars(req, "moveCars"));
        r.add("QueryCarInfoById", CarHandlers::queryCarInfoById);
        r.add("AddCarInfo", CarHandlers::addCarInfo);
        r.add("AlterCarInfoById", CarHandlers::alterCarInfoById);
        r.add("RemoveCarInfoById", CarHandlers::removeCarInfoById);
        r.add("UpdateCzzs", CarHandlers::updateCzzs);
        r.add("Activitylist", CarHandlers::activityList);
        r.add("GetJmsType", req -> Handler.Reply.ok(Handler.GSON.toJson(req.store().table("jmsTypes"))));
    }

    // ---- traffic authority --------------------------------------------------------------------------------

    /** A new captcha session: CodeBean {cooks, yzm = base64 PNG of a 5-digit code}; the code is kept and printed. */
    static Handler.Reply getCode(Handler.Request req) throws Exception {
        Store store = req.store();
        String code = String.format("%05d", RANDOM.nextInt(100000));
        String cooks = "S" + store.nextId();
        JsonObject c = new JsonObject();
        c.addProperty("cooks", cooks);
        c.addProperty("code", code);
        synchronized (store) {
            store.table("captchas").add(c);
        }
        BackendServer.log("captcha " + cooks + " = " + code);
        JsonObject bean = new JsonObject();
        bean.addProperty("cooks", cooks);
        bean.addProperty("yzm", draw(code));
        return Handler.Reply.okJson(bean);
    }

    private static String draw(String code) throws Exception {
        int s = 3;
        BufferedImage img = new BufferedImage(code.length() * 4 * s + s, 7 * s, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] g = FONT[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((g[row] >> (2 - col) & 1) == 1) {
                        for (int d = 0; d < s * s; d++) {
                            img.setRGB((1 + i * 4 + col) * s + d % s, (1 + row) * s + d / s, 0x203080);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** True when the session exists and the typed code matches (case-insensitive). */
    private static boolean captchaOk(Store store, String cooks, String yzm) {
        JsonObject c = cooks == null ? null : store.find("captchas", "cooks", cooks);
        return c != null && yzm != null && c.get("code").getAsString().equalsIgnoreCase(yzm.trim());
    }

    /** Inspection and insurance dates by plate, frame number and type; a refused captcha or no match gives an empty CardBean. */
    static Handler.Reply getCard(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (captchaOk(req.store(), str(q, "cooks"), str(q, "yzm"))) {
            for (JsonElement e : req.store().table("vehicleRecords")) {
                JsonObject v = e.getAsJsonObject();
                if (str(v, "cphm").equals(str(q, "cphm")) && str(v, "cjh").equals(str(q, "cjh"))
                        && str(v, "cllx").equals(str(q, "cllx"))) {
                    for (String f : new String[] {"cphm", "cllx", "jyyxq", "bxyxq"}) {
                        reply.addProperty(f, str(v, f));
                    }
                }
            }
        }
        return Handler.Reply.okJson(reply);
    }

    /** Licence points by licence number and file number; a refused captcha or no match gives an empty JszBean. */
    static Handler.Reply getJsz(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        JsonObject l = req.store().find("licenceRecords", "jszhm", str(q, "jszhm"));
        boolean ok = captchaOk(req.store(), str(q, "cookie"), str(q, "yzm")) && l != null
                && str(l, "jszdah").equals(str(q, "jszdah"));
        return Handler.Reply.okJson(ok ? l : new JsonObject());
    }

    /**
     * Violations of a plate: ResponseWzBean {pd, wztx, WzxxList}. pd "2" wrong captcha, "3" no such plate and frame
     * number, "1" found (the list may be empty).
     */
    static Handler.Reply wzList(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        JsonObject reply = new JsonObject();
        Store store = req.store();
        JsonObject car = store.find("vehicleRecords", "cphm", str(q, "cphm"));
        if (!captchaOk(store, str(q, "cooks"), str(q, "yzm"))) {
            reply.addProperty("pd", "2");
        } else if (car == null || !str(car, "cjh").equals(str(q, "cjh"))) {
            reply.addProperty("pd", "3");
        } else {
            JsonArray list = new JsonArray();
            int fines = 0;
            int points = 0;
            for (JsonElement e : store.table("violations")) {
                if (str(e.getAsJsonObject(), "cphm").equals(str(q, "cphm"))) {
                    JsonObject w = e.getAsJsonObject().deepCopy();
                    w.remove("cphm");
                    list.add(w);
                    fines += Integer.parseInt(str(w, "je"));
                    points += Integer.parseInt(str(w, "jf"));
                }
            }
            reply.addProperty("pd", "1");
            reply.addProperty("wztx", "共" + list.size() + "条违章，罚款" + fines + "元，扣" + points + "分");
            reply.add("WzxxList", list);
        }
        return Handler.Reply.okJson(reply);
    }

    // ---- the member's cars, licences and move-car bindings ------------------------------------------------

    private static Store.Member member(Handler.Request req) {
        return req.isGuest() ? null : req.store().member(req.user());
    }

    /** svcCont of a CommPacket request, parsed (an empty object when absent). */
    private static JsonObject svc(Handler.Request req) {
        JsonObject p = req.json().isJsonObject() ? req.json().getAsJsonObject() : new JsonObject();
        String s = str(p, "svcCont");
        return s.isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(s).getAsJsonObject();
    }

    /** The records of this table that belong to the logged-in member. */
    static Handler.Reply myCars(Handler.Request req, String table) {
        Store.Member m = member(req);
        if (m == null) {
            return Handler.Reply.comm(false, null);
        }
        synchronized (req.store()) {
            return Handler.Reply.comm(true, ofMember(req.store(), table, m.userId));
        }
    }

    /** The records of this table that belong to the member. */
    private static List<JsonObject> ofMember(Store store, String table, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table(table)) {
            if (str(e.getAsJsonObject(), "memberId").equals(userId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * The member's cars as the login reply's CardBeans {id, cphm, cjh, cllx, mobile, flag}: flag "1" where the car has
     * a move-car binding (the car-service business), whose forwarding number is then the card's mobile.
     */
    static JsonArray cards(Store store, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject car : ofMember(store, "cars", userId)) {
            JsonObject c = new JsonObject();
            c.addProperty("id", str(car, "id"));
            c.addProperty("cphm", str(car, "licenseNumber"));
            c.addProperty("cjh", str(car, "vehicleFrameNO"));
            c.addProperty("cllx", str(car, "vehicleType"));
            c.addProperty("mobile", str(car, "mobile"));
            c.addProperty("flag", "0");
            for (JsonObject b : ofMember(store, "moveCars", userId)) {
                if (str(b, "licenseNumber").equals(str(car, "licenseNumber"))) {
                    c.addProperty("mobile", str(b, "mobile"));
                    c.addProperty("flag", "1");
                }
            }
            out.add(c);
        }
        return out;
    }

    /** The member's driving licences as the login reply's JszBeans {jszhm, jszdah}. */
    static JsonArray licences(Store store, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject l : ofMember(store, "licences", userId)) {
            JsonObject j = new JsonObject();
            j.addProperty("jszhm", str(l, "drivingLicenceNumber"));
            j.addProperty("jszdah", str(l, "fileNumber"));
            out.add(j);
        }
        return out;
    }

    private static JsonObject myCar(Handler.Request req, String id) {
        Store.Member m = member(req);
        JsonObject c = req.store().find("cars", "id", id);
        return m != null && c != null && str(c, "memberId").equals(m.userId) ? c : null;
    }

    static Handler.Reply queryCarInfoById(Handler.Request req) {
        JsonObject c = myCar(req, str(svc(req), "id"));
        return Handler.Reply.comm(c != null, c);
    }

    /** Adds a car (CarInfo) for the member; a plate the member already has is refused. */
    static Handler.Reply addCarInfo(Handler.Request req) {
        Store.Member m = member(req);
        JsonObject car = svc(req);
        Store store = req.store();
        if (m == null) {
            return Handler.Reply.comm(false, null);
        }
        synchronized (store) {
            for (JsonElement e : store.table("cars")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "memberId").equals(m.userId) && str(o, "licenseNumber").equals(str(car, "licenseNumber"))) {
                    return Handler.Reply.comm(false, null);
                }
            }
            car.addProperty("id", store.nextId());
            car.addProperty("memberId", m.userId);
            car.addProperty("payment", "0");
            store.table("cars").add(car);
        }
        return Handler.Reply.comm(true, car);
    }

    /** Changes a car's frame number, type and licence; the plate stays. */
    static Handler.Reply alterCarInfoById(Handler.Request req) {
        JsonObject in = svc(req);
        synchronized (req.store()) {
            JsonObject c = myCar(req, str(in, "id"));
            if (c == null) {
                return Handler.Reply.comm(false, null);
            }
            for (String f : new String[] {"vehicleFrameNO", "vehicleType", "drivingLicenceNumber", "fileNumber", "drivingLicence"}) {
                if (in.has(f)) {
                    c.add(f, in.get(f));
                }
            }
            return Handler.Reply.comm(true, c);
        }
    }

    /** Removes an unpaid car of the member. */
    static Handler.Reply removeCarInfoById(Handler.Request req) {
        synchronized (req.store()) {
            JsonObject c = myCar(req, str(svc(req), "id"));
            boolean ok = c != null && !"1".equals(str(c, "payment"));
            if (ok) {
                req.store().table("cars").remove(c);
            }
            return Handler.Reply.comm(ok, null);
        }
    }

    /** Changes the forwarding number of the member's move-car binding (CardBean {id, cphm, mobile}). */
    static Handler.Reply updateCzzs(Handler.Request req) {
        Store.Member m = member(req);
        JsonObject q = req.json().isJsonObject() ? req.json().getAsJsonObject() : new JsonObject();
        synchronized (req.store()) {
            JsonObject b = req.store().find("moveCars", "id", str(q, "id"));
            if (m == null || b == null || !str(b, "memberId").equals(m.userId) || !str(q, "mobile").matches("\\d{11}")) {
                return Handler.Reply.error("");
            }
            b.addProperty("mobile", str(q, "mobile"));
        }
        return Handler.Reply.ok("");
    }

    /** The car-service activities of the requested type (ActivityBean list). */
    static Handler.Reply activityList(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        JsonArray out = new JsonArray();
        for (JsonElement e : req.store().table("carActivities")) {
            if (str(e.getAsJsonObject(), "type").equals(str(q, "type"))) {
                out.add(e);
            }
        }
        return Handler.Reply.ok(Handler.GSON.toJson(out));
    }

    private static String str(JsonObject o, String f) {
        return o != null && o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }
}
