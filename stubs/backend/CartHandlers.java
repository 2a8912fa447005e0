// Stand-in for the app's backend server (a test/run replacement, not the product): cart, checkout, payment and address requests.
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.com.honor.cy.bean.AreaBook;

/**
 * The cart, checkout, payment and address requests, over the tables carts {userId, shopId, productId, num},
 * goods (ProductBean fields, stock), merchants (CompanyBean fields: affe = minimum order, dffe = delivery fee),
 * orders (OrderManagerBean fields plus paidAmount), payments {sn, orderId, fee, status, method}, addresses
 * (AreaBook fields) and areas {areaId, name, parentId}; the stored-value balance is the wallet's
 * ({@link WalletHandlers}). Every request
 * acts for the member the XMPP session is logged in as.
 */
public final class CartHandlers {

    static final String UNPAID = "15";
    static final String PAID = "2";
    static final String PART_PAID = "16";

    private CartHandlers() {
    }

    static void register(Routes r) {
        r.add("FindBuyShoppingCart", CartHandlers::findCart);
        r.add("UpdateShoppingCart", CartHandlers::updateCart);
        r.add("RemoveShoppingCart", CartHandlers::removeCart);
        r.add("ComValidation", CartHandlers::comValidation);
        r.add("CreateOrder", CartHandlers::createOrder);
        r.add("CreatePaymentOrder", CartHandlers::createPayment);
        r.add("AccountPay", CartHandlers::accountPay);
        r.add("CreateOrderVerificode", CartHandlers::verificode);
        r.add("FindAddress", CartHandlers::findAddress);
        r.add("AddAreaBook", CartHandlers::addAddress);
        r.add("ModifyAreaBook", CartHandlers::modifyAddress);
        r.add("ModifyDefaultForAreaBook", CartHandlers::defaultAddress);
        r.add("RemoveAreaBook", CartHandlers::removeAddress);
        r.add("FindArea", CartHandlers::findArea);
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    /** The logged-in member's user id, or null for guests. */
    private static String member(Handler.Request req) {
        Store.Member m = req.store().member(req.user());
        return m == null ? null : m.userId;
    }

    /** The request's CommPacket svcCont (a JSON string inside the JSON). */
    private static String svcCont(Handler.Request req) {
        JsonElement e = req.json().getAsJsonObject().get("svcCont");
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static <T> T svc(Handler.Request req, Class<T> type) {
        return Handler.GSON.fromJson(svcCont(req), type);
    }

    private static JsonObject svcObj(Handler.Request req) {
        JsonObject o = svc(req, JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    /** The goods' full name, or its name where it has none. */
    private static String fullName(JsonObject goods) {
        return str(goods, "full_name").isEmpty() ? str(goods, "name") : str(goods, "full_name");
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static BigDecimal num(JsonObject o, String field) {
        String s = str(o, field);
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** CommPacket {"isSuccess":"0","errorCode":code,...}. */
    private static Handler.Reply fail(String code, Object svcCont, String totalPage) {
        JsonObject p = new JsonObject();
        p.addProperty("isSuccess", "0");
        p.addProperty("errorCode", code);
        if (svcCont != null) p.addProperty("svcCont", Handler.GSON.toJson(svcCont));
        if (totalPage != null) p.addProperty("totalPage", totalPage);
        return Handler.Reply.ok(Handler.GSON.toJson(p));
    }

    private static List<JsonObject> rows(Store store, String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.table(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject memberOrder(Store store, String userId, String orderId) {
        JsonObject o = store.find("orders", "id", orderId);
        return o != null && str(o, "memberId").equals(userId) ? o : null;
    }

    // ---- cart -----------------------------------------------------------------------------------------------

    /** The member's cart grouped by shop: List<ShoppingCartResult> with each goods' ProductBean and num. */
    static Handler.Reply findCart(Handler.Request req) {
        String userId = member(req);
        if (userId == null) return Handler.Reply.comm(false, null);
        Store store = req.store();
        synchronized (store) {
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            for (JsonObject row : rows(store, "carts", "userId", userId)) {
                JsonObject goods = store.find("goods", "productId", str(row, "productId"));
                if (goods == null) continue;
                JsonObject shop = shops.computeIfAbsent(str(row, "shopId"), id -> {
                    JsonObject merchant = store.find("merchants", "shopId", id);
                    JsonObject s = new JsonObject();
                    s.addProperty("shopId", id);
                    s.addProperty("shopName", str(merchant, "name"));
                    s.addProperty("mobile", str(merchant, "tel"));
                    s.addProperty("affe", str(merchant, "affe"));
                    s.add("products", new JsonArray());
                    return s;
                });
                JsonObject p = goods.deepCopy();
                p.addProperty("full_name", fullName(goods));
                p.addProperty("id", str(row, "productId"));
                p.addProperty("num", str(row, "num"));
                shop.getAsJsonArray("products").add(p);
            }
            return Handler.Reply.comm(true, new ArrayList<>(shops.values()));
        }
    }

    static Handler.Reply updateCart(Handler.Request req) {
        String userId = member(req);
        JsonObject p = svcObj(req);
        int num = num(p, "num").intValue();
        if (userId == null || num < 1) return Handler.Reply.comm(false, null);
        synchronized (req.store()) {
            for (JsonObject row : rows(req.store(), "carts", "userId", userId)) {
                if (str(row, "productId").equals(str(p, "productId"))) {
                    row.addProperty("num", String.valueOf(num));
                    return Handler.Reply.comm(true, null);
                }
            }
        }
        return Handler.Reply.comm(false, null);
    }

    static Handler.Reply removeCart(Handler.Request req) {
        String userId = member(req);
        JsonObject p = svcObj(req);
        if (userId == null || !p.has("productIds")) return Handler.Reply.comm(false, null);
        List<String> ids = new ArrayList<>();
        p.getAsJsonArray("productIds").forEach(e -> ids.add(e.getAsString()));
        synchronized (req.store()) {
            removeFromCart(req.store(), userId, ids);
        }
        return Handler.Reply.comm(true, null);
    }

    private static void removeFromCart(Store store, String userId, List<String> productIds) {
        JsonArray carts = store.table("carts");
        for (int i = carts.size() - 1; i >= 0; i--) {
            JsonObject row = carts.get(i).getAsJsonObject();
            if (str(row, "userId").equals(userId) && productIds.contains(str(row, "productId"))) carts.remove(i);
        }
    }

    // ---- checkout -------------------------------------------------------------------------------------------

    private static List<JsonObject> list(JsonObject o, String field) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(field) && o.get(field).isJsonArray()) {
            o.getAsJsonArray(field).forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    /**
     * Fills the OrderSetBean from the store (names, prices, per-shop totals, delivery fee on route B) and checks it:
     * errorCode "2" with OrderProductBean{id, stock} when a quantity exceeds the stock, "4" (totalPage = the shop's
     * minimum) when a shop's goods come below its minimum. Returns null when the set is valid.
     */
    private static Handler.Reply validate(Store store, JsonObject set) {
        if (list(set, "orderList").isEmpty()) return fail("1", null, null);
        boolean delivery = "B".equals(store.route());
        BigDecimal all = BigDecimal.ZERO;
        for (JsonObject order : list(set, "orderList")) {
            JsonObject merchant = store.find("merchants", "shopId", str(order, "companyId"));
            BigDecimal goodsSum = BigDecimal.ZERO;
            int count = 0;
            for (JsonObject item : list(order, "orderItemList")) {
                JsonObject goods = store.find("goods", "productId", str(item, "product"));
                int stock = goods == null ? 0 : num(goods, "stock").intValue();
                int quantity = num(item, "quantity").intValue();
                if (quantity > stock || quantity < 1) {
                    JsonObject bad = new JsonObject();
                    bad.addProperty("id", str(item, "product"));
                    bad.addProperty("stock", String.valueOf(stock));
                    return fail("2", bad, null);
                }
                item.addProperty("price", num(goods, "price"));
                item.addProperty("fullName", fullName(goods));
                item.addProperty("imageAddress", str(goods, "image"));
                goodsSum = goodsSum.add(num(goods, "price").multiply(BigDecimal.valueOf(quantity)));
                count += quantity;
            }
            if (goodsSum.compareTo(num(merchant, "affe")) < 0) return fail("4", null, str(merchant, "affe"));
            BigDecimal fee = delivery ? num(merchant, "dffe") : BigDecimal.ZERO;
            order.addProperty("companyName", str(merchant, "name"));
            order.addProperty("productCount", count);
            order.addProperty("shipment", fee.toPlainString());
            order.addProperty("totalAmount", goodsSum.add(fee));
            all = all.add(goodsSum.add(fee));
        }
        set.addProperty("totalAamount", all.toPlainString());
        return null;
    }

    static Handler.Reply comValidation(Handler.Request req) {
        if (member(req) == null) return fail("1", null, null);
        JsonObject set = svcObj(req);
        synchronized (req.store()) {
            Handler.Reply bad = validate(req.store(), set);
            return bad != null ? bad : Handler.Reply.comm(true, set);
        }
    }

    /** Creates one unpaid order per shop of the set, takes its goods out of stock and out of the member's cart. */
    static Handler.Reply createOrder(Handler.Request req) {
        String userId = member(req);
        JsonObject set = svcObj(req);
        if (userId == null || !set.has("shipping")) return fail("1", null, null);
        Store store = req.store();
        synchronized (store) {
            Handler.Reply bad = validate(store, set);
            if (bad != null) return bad;
            JsonObject ship = set.getAsJsonObject("shipping"); // the area's names, not SureOrderActivity's area id
            ship.addProperty("area", str(ship, "name1") + str(ship, "name2") + str(ship, "name3"));
            Date now = new Date();
            List<String> ordered = new ArrayList<>();
            for (JsonObject order : list(set, "orderList")) {
                String id = store.nextId();
                order.addProperty("id", Integer.parseInt(id));
                order.addProperty("orderSn", new SimpleDateFormat("yyyyMMdd").format(now) + id);
                order.addProperty("memberId", Integer.valueOf(userId));
                order.addProperty("orderStatus", UNPAID);
                order.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
                order.add("shipping", set.get("shipping"));
                for (JsonObject item : list(order, "orderItemList")) {
                    JsonObject goods = store.find("goods", "productId", str(item, "product"));
                    goods.addProperty("stock", String.valueOf(num(goods, "stock").intValue() - num(item, "quantity").intValue()));
                    ordered.add(str(item, "product"));
                }
                JsonObject row = order.deepCopy();
                row.addProperty("id", id);
                row.addProperty("memberId", userId);
                row.addProperty("paidAmount", "0");
                store.table("orders").add(row);
            }
            removeFromCart(store, userId, ordered);
            return Handler.Reply.comm(true, set.get("orderList"));
        }
    }

    // ---- payment --------------------------------------------------------------------------------------------

    private static BigDecimal due(JsonObject order) {
        return num(order, "totalAmount").subtract(num(order, "paidAmount"));
    }

    /** Books a paid amount on the order: paid when nothing is due any more, else part-paid. */
    private static void book(JsonObject order, BigDecimal amount) {
        order.addProperty("paidAmount", num(order, "paidAmount").add(amount).toPlainString());
        order.addProperty("orderStatus", due(order).signum() <= 0 ? PAID : PART_PAID);
    }

    private static JsonObject payment(Store store, JsonObject order, BigDecimal fee, String status, String method) {
        JsonObject pay = new JsonObject();
        pay.addProperty("sn", "P" + store.nextId());
        pay.addProperty("orderId", str(order, "id"));
        pay.addProperty("fee", fee.toPlainString());
        pay.addProperty("status", status);
        pay.addProperty("method", method);
        store.table("payments").add(pay);
        return pay;
    }

    /**
     * Online payment (ParamsBean{paymentList:[OrderPaymentBean]}): a billing record that stays unpaid (the stand-in
     * billing never pays; only {@link #markPaid} does). Answers PaymentParamsBean{sn, fee, url, bussId}.
     */
    static Handler.Reply createPayment(Handler.Request req) {
        String userId = member(req);
        List<JsonObject> payments = list(svcObj(req), "paymentList");
        if (userId == null || payments.isEmpty()) return Handler.Reply.comm(false, null);
        JsonObject p = payments.get(0);
        Store store = req.store();
        synchronized (store) {
            JsonObject order = memberOrder(store, userId, str(p, "orderId"));
            if (order == null || due(order).signum() <= 0) return Handler.Reply.comm(false, null);
            BigDecimal fee = str(p, "amountPaid").isEmpty() || num(p, "amountPaid").compareTo(due(order)) > 0
                    ? due(order) : num(p, "amountPaid");
            JsonObject pay = payment(store, order, fee, "0", "online");
            JsonObject bean = new JsonObject();
            bean.addProperty("sn", str(pay, "sn"));
            bean.addProperty("fee", fee.toPlainString());
            bean.addProperty("url", "http://127.0.0.1/pay?sn=" + str(pay, "sn") + "&fee=" + fee.toPlainString());
            bean.addProperty("bussId", str(order, "orderSn"));
            return Handler.Reply.comm(true, bean);
        }
    }

    /** The billing provider's "paid" notice for an online payment (only a test calls it): books it on the order. */
    public static boolean markPaid(Store store, String sn) {
        synchronized (store) {
            JsonObject pay = store.find("payments", "sn", sn);
            if (pay == null || !"0".equals(str(pay, "status"))) return false;
            pay.addProperty("status", "1");
            book(store.find("orders", "id", str(pay, "orderId")), num(pay, "fee"));
            return true;
        }
    }

    /**
     * Pays an order from the stored-value balance (AccountBean{memberId, password, cash, orderId}): errorCode "6"
     * wrong pay password, "10" more than is due, "4" balance too small. A fully paid order answers an empty svcCont;
     * a part payment answers [OrderPaymentBean{amountPaid = the amount still due}], which OrderPayActivity shows and
     * pays online.
     */
    static Handler.Reply accountPay(Handler.Request req) {
        String userId = member(req);
        JsonObject in = svcObj(req);
        BigDecimal cash = num(in, "cash");
        if (userId == null || cash.signum() <= 0) return fail("1", null, null);
        Store store = req.store();
        synchronized (store) {
            JsonObject a = WalletHandlers.account(store, userId);
            JsonObject order = memberOrder(store, userId, str(in, "orderId"));
            if (order == null || "1".equals(str(a, "isLock"))) return fail("1", null, null);
            if (!str(a, "payPassword").equals(str(in, "password"))) return fail("6", null, null);
            if (cash.compareTo(due(order)) > 0) return fail("10", null, null);
            if (cash.compareTo(WalletHandlers.balance(store, userId)) > 0) return fail("4", null, null);
            WalletHandlers.addTransaction(store, userId, "2", cash);
            payment(store, order, cash, "1", "account");
            book(order, cash);
            if (due(order).signum() <= 0) return Handler.Reply.comm(true, null);
            JsonObject left = new JsonObject();
            left.addProperty("amountPaid", due(order));
            left.addProperty("orderId", num(order, "id"));
            left.addProperty("orderSn", str(order, "orderSn"));
            JsonArray out = new JsonArray();
            out.add(left);
            return Handler.Reply.comm(true, out);
        }
    }

    /** Gives a paid order of the member its pickup code (verificationCode). */
    static Handler.Reply verificode(Handler.Request req) {
        String userId = member(req);
        JsonObject in = svcObj(req);
        synchronized (req.store()) {
            JsonObject order = memberOrder(req.store(), userId, str(in, "orderId"));
            if (order == null || !PAID.equals(str(order, "orderStatus"))) return Handler.Reply.comm(false, null);
            if (str(order, "verificationCode").isEmpty()) {
                order.addProperty("verificationCode", String.format("%06d", new Random().nextInt(1000000)));
            }
            return Handler.Reply.comm(true, str(order, "verificationCode"));
        }
    }

    // ---- addresses (the app gets these replies only on iqcode 1) -------------------------------------------

    private static JsonObject memberAddress(Store store, String userId, String id) {
        JsonObject o = store.find("addresses", "id", id);
        return o != null && str(o, "memberId").equals(userId) ? o : null;
    }

    /** The member's addresses, or only the default one when isDefault is true. */
    static Handler.Reply findAddress(Handler.Request req) {
        String userId = member(req);
        if (userId == null) return Handler.Reply.error("");
        AreaBook q = svc(req, AreaBook.class);
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonObject o : rows(req.store(), "addresses", "memberId", userId)) {
                if (!q.getIsDefault() || o.get("isDefault").getAsBoolean()) out.add(o.deepCopy());
            }
        }
        return Handler.Reply.comm(true, out);
    }

    private static void fill(JsonObject row, AreaBook b) {
        JsonObject in = Handler.GSON.toJsonTree(b).getAsJsonObject();
        for (String f : new String[] {"name", "phone", "addr", "name1", "name2", "name3", "areaId2", "areaId3"}) {
            if (in.has(f)) row.add(f, in.get(f));
        }
    }

    /** Adds an address; the member's first address becomes the default. */
    static Handler.Reply addAddress(Handler.Request req) {
        String userId = member(req);
        AreaBook b = svc(req, AreaBook.class);
        if (userId == null || b.getName() == null || b.getAddr() == null) return Handler.Reply.error("");
        Store store = req.store();
        synchronized (store) {
            JsonObject row = new JsonObject();
            row.addProperty("id", store.nextId());
            row.addProperty("memberId", userId);
            fill(row, b);
            row.addProperty("isDefault", rows(store, "addresses", "memberId", userId).isEmpty());
            store.table("addresses").add(row);
        }
        return Handler.Reply.comm(true, null);
    }

    static Handler.Reply modifyAddress(Handler.Request req) {
        AreaBook b = svc(req, AreaBook.class);
        synchronized (req.store()) {
            JsonObject row = memberAddress(req.store(), member(req), b.getId());
            if (row == null) return Handler.Reply.error("");
            fill(row, b);
        }
        return Handler.Reply.comm(true, null);
    }

    /** Makes one address the member's only default. */
    static Handler.Reply defaultAddress(Handler.Request req) {
        String userId = member(req);
        AreaBook b = svc(req, AreaBook.class);
        synchronized (req.store()) {
            if (memberAddress(req.store(), userId, b.getId()) == null) return Handler.Reply.error("");
            for (JsonObject o : rows(req.store(), "addresses", "memberId", userId)) {
                o.addProperty("isDefault", str(o, "id").equals(b.getId()));
            }
        }
        return Handler.Reply.comm(true, null);
    }

    /** Removes an address (svcCont is its id); when it was the default, the member's first other one becomes it. */
    static Handler.Reply removeAddress(Handler.Request req) {
        String userId = member(req);
        Store store = req.store();
        synchronized (store) {
            JsonObject row = memberAddress(store, userId, svcCont(req));
            if (row == null) return Handler.Reply.error("");
            store.table("addresses").remove(row);
            List<JsonObject> left = rows(store, "addresses", "memberId", userId);
            if (row.get("isDefault").getAsBoolean() && !left.isEmpty()) left.get(0).addProperty("isDefault", true);
        }
        return Handler.Reply.comm(true, null);
    }

    /** The areas under AreaInfo.areaId (provinces when it is absent): List<AreaInfo{areaId, name}>. */
    static Handler.Reply findArea(Handler.Request req) {
        String parent = str(svcObj(req), "areaId");
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonObject o : rows(req.store(), "areas", "parentId", parent)) {
                JsonObject a = new JsonObject();
                a.add("areaId", o.get("areaId"));
                a.add("name", o.get("name"));
                out.add(a);
            }
        }
        return Handler.Reply.comm(true, out);
    }
}
