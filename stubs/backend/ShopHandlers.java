// Stand-in for the app's backend server (a test/run replacement, not the product): merchant and shop requests.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The merchant and shop requests, over the tables "merchants" (CompanyBean/MerchantBean fields plus classId and
 * vCode), "businessClasses" and "merchantSorts" ({classId, name}), "storeReviews" (EvaluationBean plus shopId),
 * "favourites" ({userId, shopId}), "categories" ({id, name, parent}) and "ads" ({adTag, path, jump, url, productId;
 * a shop's own ads also companyId}).
 */
final class ShopHandlers {

    private ShopHandlers() {
    }

    static void register(Routes r) {
        r.add("GetListMerchant", ShopHandlers::getListMerchant);
        r.add("SearchMerchantList", ShopHandlers::searchMerchantList);
        r.add("SearchOrder", req -> Handler.Reply.okJson(req.store().table("merchantSorts")));
        r.add("SearchOrders", req -> Handler.Reply.okJson(req.store().table("businessClasses")));
        r.add("SearchSortList", req -> Handler.Reply.comm(true, selectBeans(req.store().table("merchantSorts"))));
        r.add("SearchScreeningList", req -> Handler.Reply.comm(true, selectBeans(req.store().table("businessClasses"))));
        r.add("GetCompanyList", ShopHandlers::getCompanyList);
        r.add("GetMerchantInfo", ShopHandlers::getMerchantInfo);
        r.add("GetStoreeval", ShopHandlers::getStoreeval);
        r.add("GetDp", ShopHandlers::getDp);
        r.add("AddDp", ShopHandlers::addDp);
        r.add("DeleteDp", ShopHandlers::deleteDp);
        r.add("SelectCategroy", ShopHandlers::selectCategroy);
        r.add("SelectSeconedCatetroySimpleYh", ShopHandlers::secondCategories);
        r.add("GetAdList", ShopHandlers::getAdList);
        r.add("FindCompanyProductByVCode", ShopHandlers::findCompanyByVCode);
        r.add("QueryMainDisplay", ShopHandlers::queryMainDisplay);
    }

    /** Inner text of a CommPacket's svcCont (the packet's own text when it has none). */
    static JsonElement svc(JsonElement packet) {
        if (packet != null && packet.isJsonObject() && packet.getAsJsonObject().has("svcCont")) {
            JsonElement s = packet.getAsJsonObject().get("svcCont");
            return s.isJsonPrimitive() ? JsonParser.parseString(s.getAsString()) : s;
        }
        return packet;
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Merchants farther than this from the asked point are not nearby. */
    static final double NEARBY_KM = 5;

    /** ReqMerchantBean {longitude, latitude, order, classId}: the nearby merchants of that class, nearest first (order
     * "2": best rated first), each with its distance jl in km from the given point; one page of them. */
    static List<JsonObject> merchants(Store store, JsonObject q, int page, int size) {
        double lat = Double.parseDouble(str(q, "latitude")), lng = Double.parseDouble(str(q, "longitude"));
        String classId = str(q, "classId");
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.table("merchants")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                if (classId.isEmpty() || classId.equals(str(m, "classId"))) {
                    double d = distanceKm(lat, lng, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble());
                    m.addProperty("jl", Math.round(d * 100) / 100.0);
                    if (d <= NEARBY_KM) {
                        all.add(m);
                    }
                }
            }
        }
        Comparator<JsonObject> byDistance = Comparator.comparingDouble(m -> m.get("jl").getAsDouble());
        all.sort("2".equals(str(q, "order"))
                ? Comparator.<JsonObject>comparingDouble(m -> -m.get("score").getAsDouble()).thenComparing(byDistance)
                : byDistance);
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A: ReqMerchantBean with pageNo/pageSize; reply a plain List<CompanyBean>. */
    static Handler.Reply getListMerchant(Handler.Request req) {
        JsonObject q = req.json().getAsJsonObject();
        return Handler.Reply.okJson(merchants(req.store(), q, q.get("pageNo").getAsInt(), q.get("pageSize").getAsInt()));
    }

    /** B: CommPacket{svcCont: CommPacket{svcCont: ReqMerchantBean, pageSize, currentPage}}; reply svcCont List<MerchantBean>. */
    static Handler.Reply searchMerchantList(Handler.Request req) {
        JsonObject paging = svc(req.json()).getAsJsonObject();
        JsonObject q = svc(paging).getAsJsonObject();
        return Handler.Reply.comm(true, merchants(req.store(), q, Integer.parseInt(str(paging, "currentPage")),
                Integer.parseInt(str(paging, "pageSize"))));
    }

    /** {classId, name} records as SelectBean {id, name}. */
    static JsonArray selectBeans(JsonArray table) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table) {
            JsonObject s = new JsonObject();
            s.addProperty("id", str(e.getAsJsonObject(), "classId"));
            s.addProperty("name", str(e.getAsJsonObject(), "name"));
            out.add(s);
        }
        return out;
    }

    /** ShopBean {shopId}; reply the CompanyBean, or an error for an unknown shop. */
    static Handler.Reply getCompanyList(Handler.Request req) {
        JsonObject m = req.store().find("merchants", "shopId", str(req.json().getAsJsonObject(), "shopId"));
        return m == null ? Handler.Reply.error("") : Handler.Reply.okJson(m);
    }

    /** CommPacket{svcCont: ShopDto{shopId}}; reply svcCont MerchantBean. */
    static Handler.Reply getMerchantInfo(Handler.Request req) {
        JsonObject m = req.store().find("merchants", "shopId", str(svc(req.json()).getAsJsonObject(), "shopId"));
        return Handler.Reply.comm(m != null, m);
    }

    /** ShopBean {shopId}; reply List<EvaluationBean> of that shop. */
    static Handler.Reply getStoreeval(Handler.Request req) {
        String shopId = str(req.json().getAsJsonObject(), "shopId");
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("storeReviews")) {
                if (shopId.equals(str(e.getAsJsonObject(), "shopId"))) {
                    out.add(e);
                }
            }
        }
        return Handler.Reply.okJson(out);
    }

    /** The logged-in member's userId, or null for a guest. */
    static String userId(Handler.Request req) {
        Store.Member m = req.user() == null ? null : req.store().member(req.user());
        return m == null ? null : m.userId;
    }

    /** ShopBean {userId}: the session member's favourite shops as List<MerchantBean>. */
    static Handler.Reply getDp(Handler.Request req) {
        String userId = userId(req);
        if (userId == null) {
            return Handler.Reply.error("");
        }
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("favourites")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject m = userId.equals(str(f, "userId")) ? req.store().find("merchants", "shopId", str(f, "shopId")) : null;
                if (m != null) {
                    out.add(m);
                }
            }
        }
        return Handler.Reply.okJson(out);
    }

    /** ShopBean {shopId}: "1" added, "2" already a favourite, "0" unknown shop. */
    static Handler.Reply addDp(Handler.Request req) {
        String userId = userId(req), shopId = str(req.json().getAsJsonObject(), "shopId");
        if (userId == null) {
            return Handler.Reply.error("");
        }
        synchronized (req.store()) {
            if (req.store().find("merchants", "shopId", shopId) == null) {
                return Handler.Reply.ok("0");
            }
            if (favourite(req.store(), userId, shopId) >= 0) {
                return Handler.Reply.ok("2");
            }
            JsonObject f = new JsonObject();
            f.addProperty("userId", userId);
            f.addProperty("shopId", shopId);
            req.store().table("favourites").add(f);
            return Handler.Reply.ok("1");
        }
    }

    /** ShopBean {shopId}: "1" removed from the member's favourites, "0" it was not one. */
    static Handler.Reply deleteDp(Handler.Request req) {
        String userId = userId(req), shopId = str(req.json().getAsJsonObject(), "shopId");
        if (userId == null) {
            return Handler.Reply.error("");
        }
        synchronized (req.store()) {
            int i = favourite(req.store(), userId, shopId);
            if (i < 0) {
                return Handler.Reply.ok("0");
            }
            req.store().table("favourites").remove(i);
            return Handler.Reply.ok("1");
        }
    }

    static int favourite(Store store, String userId, String shopId) {
        JsonArray t = store.table("favourites");
        for (int i = 0; i < t.size(); i++) {
            JsonObject f = t.get(i).getAsJsonObject();
            if (userId.equals(str(f, "userId")) && shopId.equals(str(f, "shopId"))) {
                return i;
            }
        }
        return -1;
    }

    /** The category tree: List<Categroy {id, name, categroys}> of the top-level categories. */
    static Handler.Reply selectCategroy(Handler.Request req) {
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            JsonArray t = req.store().table("categories");
            for (JsonElement e : t) {
                if (str(e.getAsJsonObject(), "parent").isEmpty()) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    JsonArray kids = new JsonArray();
                    for (JsonElement c : t) {
                        if (str(g, "id").equals(str(c.getAsJsonObject(), "parent"))) {
                            kids.add(c);
                        }
                    }
                    g.add("categroys", kids);
                    out.add(g);
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** The second-level categories as List<ProductCategoryBean {classId, typeName, parent, grade}>. */
    static Handler.Reply secondCategories(Handler.Request req) {
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "parent").isEmpty()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("classId", str(c, "id"));
                    p.addProperty("typeName", str(c, "name"));
                    p.addProperty("parent", str(c, "parent"));
                    p.addProperty("grade", "2");
                    out.add(p);
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** svcCont ["QMG", ...] (position tags); reply svcCont List<AdListType {adTag, ads}>, one group per tag. */
    static Handler.Reply getAdList(Handler.Request req) {
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement tag : svc(req.json()).getAsJsonArray()) {
                JsonArray ads = new JsonArray();
                for (JsonElement e : req.store().table("ads")) {
                    if (tag.getAsString().equals(str(e.getAsJsonObject(), "adTag"))) {
                        ads.add(e);
                    }
                }
                JsonObject g = new JsonObject();
                g.add("adTag", tag);
                g.add("ads", ads);
                out.add(g);
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** svcCont {vCode}: SweepResult {type, companyBean} of the merchant with that code, or isSuccess "0" + errorText. */
    static Handler.Reply findCompanyByVCode(Handler.Request req) {
        JsonObject m = req.store().find("merchants", "vCode", str(svc(req.json()).getAsJsonObject(), "vCode"));
        if (m == null) {
            JsonObject p = new JsonObject();
            p.addProperty("isSuccess", "0");
            p.addProperty("errorText", "未找到该二维码对应的商家");
            return Handler.Reply.okJson(p);
        }
        JsonObject sweep = new JsonObject();
        sweep.addProperty("type", "1");
        sweep.add("companyBean", m);
        return Handler.Reply.comm(true, sweep);
    }

    /** Home page's recommended goods: svcCont "1"; reply svcCont List<ProductBean> of the "goods" of open shops. */
    static Handler.Reply queryMainDisplay(Handler.Request req) {
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("goods")) {
                JsonObject shop = req.store().find("merchants", "shopId", str(e.getAsJsonObject(), "companyId"));
                if (shop != null && "1".equals(str(shop, "status"))) {
                    out.add(e);
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }
}
