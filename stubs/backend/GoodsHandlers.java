// Stand-in for the app's backend server (a test/run replacement, not the product): goods requests.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The goods requests, over the tables "merchants" (CompanyBean/MerchantBean fields), "goods" (ProductBean fields
 * plus classId, specGroup: the products that are specifications of one another, specification: this product's
 * specification name), "goodsCategories" (classId, typeName), "ads" (adTag = position, companyId and Ad fields), "config"
 * (ConfigBean serverAddr: [0] pictures, [1] uploads, [2] goods' text details), "goodsReviews" (CommodityReviewBean
 * fields: product, score 1 good / 2 neutral / 3 bad, username, avatar_url, create_date, content) and "carts"
 * (userId, shopId, productId, num).
 */
final class GoodsHandlers {

    private GoodsHandlers() {
    }

    static void register(Routes r) {
        r.add("GetProductListSpecification", GoodsHandlers::getProductListSpecification);
        r.add("FindProductListByIds", GoodsHandlers::findProductListByIds);
        r.add("FindSecondCategory", GoodsHandlers::findSecondCategory);
        r.add("SearchCategoryList", GoodsHandlers::searchCategoryList);
        r.add("ShowAd", GoodsHandlers::showAd);
        r.add("GetProductdetailsSpecification", GoodsHandlers::getProductdetailsSpecification);
        r.add("GetConfig", GoodsHandlers::getConfig);
        r.add("SearchGoodsReviews", GoodsHandlers::searchGoodsReviews);
        r.add("AddBuyShoppingCart", GoodsHandlers::addBuyShoppingCart);
    }

    /** The CommPacket's svcCont text ("" when absent). */
    static String svc(Handler.Request req) {
        JsonElement e = req.json();
        if (!e.isJsonObject() || !e.getAsJsonObject().has("svcCont") || e.getAsJsonObject().get("svcCont").isJsonNull()) {
            return "";
        }
        JsonElement s = e.getAsJsonObject().get("svcCont");
        return s.isJsonPrimitive() ? s.getAsString() : s.toString();
    }

    static JsonObject svcObject(Handler.Request req) {
        JsonElement e = JsonParser.parseString(svc(req).isEmpty() ? "{}" : svc(req));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    static double num(JsonObject o, String field) {
        String s = str(o, field);
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** The logged-in member's userId, or null for guests and strangers. */
    static String memberId(Handler.Request req) {
        Store.Member m = req.isGuest() ? null : req.store().member(req.user());
        return m == null ? null : m.userId;
    }

    /**
     * GetProductListSpecification: svcCont ReqRroductBean{companyId?, keyword?, classId?, order?, pageNo, pageSize}.
     * Order "sales" most sold first, "price" cheapest first, otherwise the store's order. Pages count from 1 in flow
     * A and from 0 in flow B (the B screens start at 0); page 0 is the first page in flow A too (GoodsListActivityNew,
     * which the cart opens on both flows, starts at 0). isSuccess "0" for an empty page.
     */
    static Handler.Reply getProductListSpecification(Handler.Request req) {
        JsonObject q = svcObject(req);
        String companyId = str(q, "companyId"), keyword = str(q, "keyword"), classId = str(q, "classId");
        String order = str(q, "order");
        List<JsonObject> hits = new ArrayList<>();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("goods")) {
                JsonObject g = e.getAsJsonObject();
                if ((isEmpty(companyId) || companyId.equals(str(g, "companyId")))
                        && (isEmpty(keyword) || String.valueOf(str(g, "name")).contains(keyword.trim()))
                        && (isEmpty(classId) || classId.equals(str(g, "classId")))) {
                    hits.add(g);
                }
            }
        }
        if ("sales".equals(order)) {
            hits.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "sales")).reversed());
        } else if ("price".equals(order)) {
            hits.sort(Comparator.comparingDouble(g -> num(g, "price")));
        }
        int size = q.has("pageSize") && q.get("pageSize").getAsInt() > 0 ? q.get("pageSize").getAsInt() : 20;
        int page = Math.max(0, (q.has("pageNo") ? q.get("pageNo").getAsInt() : 1)
                - ("B".equals(req.store().route()) ? 0 : 1));
        List<JsonObject> out = hits.subList(Math.min(hits.size(), page * size),
                Math.min(hits.size(), page * size + size));
        return Handler.Reply.comm(!out.isEmpty(), out);
    }

    /** FindProductListByIds: svcCont a JSON array of product ids; reply those products. */
    static Handler.Reply findProductListByIds(Handler.Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(svc(req)).getAsJsonArray()) {
            JsonObject g = req.store().find("goods", "productId", id.getAsString().trim());
            if (g != null) {
                out.add(g);
            }
        }
        return Handler.Reply.comm(!out.isEmpty(), out);
    }

    /** FindSecondCategory: svcCont the shopId; reply ProductCategoryBeans with the shop's number of goods in each. */
    static Handler.Reply findSecondCategory(Handler.Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categoriesOf(req.store(), svc(req))) {
            JsonObject o = new JsonObject();
            o.addProperty("classId", str(c, "classId"));
            o.addProperty("typeName", str(c, "typeName"));
            o.addProperty("num", str(c, "num"));
            out.add(o);
        }
        return Handler.Reply.comm(true, out);
    }

    /** SearchCategoryList: svcCont ReqClassiDto{level, shopId}; reply ClassificationDtos{id, name} the shop sells. */
    static Handler.Reply searchCategoryList(Handler.Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categoriesOf(req.store(), str(svcObject(req), "shopId"))) {
            if (!"0".equals(str(c, "num"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "classId"));
                o.addProperty("name", str(c, "typeName"));
                out.add(o);
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** Every goods category, each with "num": how many of the shop's goods are in it. */
    private static List<JsonObject> categoriesOf(Store store, String shopId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.table("goodsCategories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonElement g : store.table("goods")) {
                    JsonObject p = g.getAsJsonObject();
                    if (str(c, "classId").equals(str(p, "classId")) && String.valueOf(shopId).equals(str(p, "companyId"))) {
                        n++;
                    }
                }
                c.addProperty("num", String.valueOf(n));
                out.add(c);
            }
        }
        return out;
    }

    /** ShowAd: svcCont AdPosition{description (the ads' adTag), companyId?}; reply AdList{status, listAd}. */
    static Handler.Reply showAd(Handler.Request req) {
        JsonObject q = svcObject(req);
        String position = str(q, "description"), companyId = str(q, "companyId");
        JsonArray ads = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("ads")) {
                JsonObject a = e.getAsJsonObject();
                if (String.valueOf(position).equals(str(a, "adTag"))
                        && (isEmpty(companyId) || companyId.equals(str(a, "companyId")))) {
                    ads.add(a);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("status", position);
        list.add("listAd", ads);
        return Handler.Reply.comm(ads.size() > 0, list);
    }

    /**
     * GetProductdetailsSpecification: svcCont the productId; reply AddStorageBean: baseId, name, price, bigimg,
     * homeName (the shop), specifications (this product's) and list (one row per product of its specGroup).
     */
    static Handler.Reply getProductdetailsSpecification(Handler.Request req) {
        Store store = req.store();
        JsonObject g = store.find("goods", "productId", svc(req).trim());
        if (g == null) {
            return Handler.Reply.comm(false, null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("baseId", str(g, "productId"));
        d.addProperty("name", str(g, "name"));
        d.addProperty("price", num(g, "price"));
        d.addProperty("bigimg", str(g, "image"));
        d.addProperty("homeName", str(g, "companyName"));
        d.addProperty("productFlag", str(g, "pOrS"));
        JsonArray specs = new JsonArray(), rows = new JsonArray();
        if (!isEmpty(str(g, "specification"))) {
            specs.add(spec(g));
            synchronized (store) {
                for (JsonElement e : store.table("goods")) {
                    JsonObject v = e.getAsJsonObject();
                    if (!isEmpty(str(g, "specGroup")) && str(g, "specGroup").equals(str(v, "specGroup"))) {
                        JsonArray row = new JsonArray();
                        row.add(spec(v));
                        rows.add(row);
                    }
                }
            }
        }
        d.add("specifications", specs);
        d.add("list", rows);
        return Handler.Reply.comm(true, d);
    }

    private static JsonObject spec(JsonObject product) {
        JsonObject value = new JsonObject();
        value.addProperty("name", str(product, "specification"));
        JsonArray values = new JsonArray();
        values.add(value);
        JsonObject s = new JsonObject();
        s.add("specificationValues", values);
        s.addProperty("products", str(product, "productId"));
        return s;
    }

    /** GetConfig: reply the List of ConfigBean. */
    static Handler.Reply getConfig(Handler.Request req) {
        synchronized (req.store()) {
            return Handler.Reply.okJson(req.store().table("config"));
        }
    }

    /** SearchGoodsReviews: svcCont CommodityReviewBean{product, score, currentPage (from 1), pageSize}. */
    static Handler.Reply searchGoodsReviews(Handler.Request req) {
        JsonObject q = svcObject(req);
        List<JsonObject> hits = new ArrayList<>();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("goodsReviews")) {
                JsonObject r = e.getAsJsonObject();
                if (String.valueOf(str(q, "product")).equals(str(r, "product"))
                        && (!q.has("score") || str(q, "score").equals(str(r, "score")))) {
                    hits.add(r);
                }
            }
        }
        int size = q.has("pageSize") && q.get("pageSize").getAsInt() > 0 ? q.get("pageSize").getAsInt() : 20;
        int from = Math.max(0, (q.has("currentPage") ? q.get("currentPage").getAsInt() : 1) - 1) * size;
        return Handler.Reply.comm(true, hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())));
    }

    /**
     * AddBuyShoppingCart: svcCont ShoppingCartParam{userId, shopId, productId, num}; adds num of the shop's product
     * to the logged-in member's cart while the stock lasts.
     */
    static Handler.Reply addBuyShoppingCart(Handler.Request req) {
        JsonObject q = svcObject(req);
        String userId = memberId(req), productId = str(q, "productId");
        int n = q.has("num") ? q.get("num").getAsInt() : 0;
        Store store = req.store();
        synchronized (store) {
            JsonObject g = store.find("goods", "productId", productId);
            if (userId == null || !userId.equals(str(q, "userId")) || g == null || n <= 0
                    || !str(g, "companyId").equals(str(q, "shopId"))) {
                return Handler.Reply.comm(false, null);
            }
            JsonObject line = null;
            for (JsonElement e : store.table("carts")) {
                JsonObject c = e.getAsJsonObject();
                if (userId.equals(str(c, "userId")) && productId.equals(str(c, "productId"))) {
                    line = c;
                }
            }
            int had = line == null ? 0 : line.get("num").getAsInt();
            if (had + n > num(g, "stock")) {
                return Handler.Reply.comm(false, null);
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("userId", userId);
                line.addProperty("shopId", str(g, "companyId"));
                line.addProperty("productId", productId);
                store.table("carts").add(line);
            }
            line.addProperty("num", had + n);
        }
        return Handler.Reply.comm(true, null);
    }

    private static Handler.Reply fail(String errorCode, String totalPage) {
        JsonObject p = new JsonObject();
        p.addProperty("isSuccess", "0");
        p.addProperty("errorCode", errorCode);
        if (totalPage != null) {
            p.addProperty("totalPage", totalPage);
        }
        return Handler.Reply.ok(Handler.GSON.toJson(p));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
