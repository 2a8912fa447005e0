// Stand-in for the app's backend server (a test/run replacement, not the product): order, review, reservation and complaint requests.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The order, review, reservation and complaint requests, over the data file's tables: "orders" (flow A/B orders
 * in the app's OrderManagerBean form, with memberId and orderItemList items carrying their own "id"),
 * "orderStatusTabs" (label, code and the statuses each tab lists), "oldOrders" (OrderBean form, with member),
 * "reservations" (ReservationRecord form), and the tables the server fills: "businessReviews" (also shown in the
 * shops' "storeReviews"), "goodsReviews" and "storeReviews" (the goods' and shops' review lists), "complaints",
 * "reservationBills" (unpaid payment links; only a test marks one paid).
 */
final class OrderHandlers {

    private OrderHandlers() {
    }

    static void register(Routes r) {
        r.add("SearchOrderStatusListFlowA", OrderHandlers::statusTabs);
        r.add("SearchOrderListViewFlowA", OrderHandlers::listOrders);
        r.add("SearchOrderListView", OrderHandlers::listOrders);
        r.add("UpdateOrderStatusFlowA", OrderHandlers::updateStatus);
        r.add("UpdateOrderStatus", OrderHandlers::updateStatus);
        r.add("ApplyForRefund", OrderHandlers::applyForRefund);
        r.add("QueryOrderDetils", OrderHandlers::orderDetail);
        r.add("FindCommentGoodsByOrder", OrderHandlers::commentGoods);
        r.add("AddBusinessReview", OrderHandlers::addBusinessReview);
        r.add("AddCommodityReview", OrderHandlers::addCommodityReview);
        r.add("QueryReservationRecordbymember", OrderHandlers::reservations);
        r.add("AddReservationRecord", OrderHandlers::addReservation);
        r.add("UpdateReservationRecord", OrderHandlers::updateReservation);
        r.add("GetPaymentLink", OrderHandlers::paymentLink);
        r.add("GetListOrderStatus", OrderHandlers::oldOrders);
        r.add("GetOrderDeail", OrderHandlers::oldOrderItems);
        r.add("UpdateOrder", OrderHandlers::cancelOldOrder);
        r.add("RefundStatus", OrderHandlers::refundOldOrder);
        r.add("OrderStatus", OrderHandlers::finishOldOrder);
        r.add("AddEvaluation", OrderHandlers::addEvaluation);
        r.add("InsertTs", OrderHandlers::insertComplaint);
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    /** The svcCont of a CommPacket request, parsed (JsonNull when absent). */
    static JsonElement svc(JsonElement packet) {
        if (packet == null || !packet.isJsonObject() || !packet.getAsJsonObject().has("svcCont")) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        String s = packet.getAsJsonObject().get("svcCont").getAsString();
        return s.isBlank() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(s);
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** The logged-in member's userId, or null for guests and unknown users. */
    static String memberId(Handler.Request req) {
        Store.Member m = req.store().member(req.user());
        return m == null ? null : m.userId;
    }

    /** The member's order (flow A/B) with this id, or null. */
    static JsonObject order(Handler.Request req, String id) {
        JsonObject o = req.store().find("orders", "id", id);
        return o != null && str(o, "memberId").equals(memberId(req)) ? o : null;
    }

    static List<String> tabStatuses(Store store, String code) {
        List<String> out = new ArrayList<>();
        JsonObject tab = store.find("orderStatusTabs", "code", code);
        if (tab == null) {
            out.add(code);
        } else {
            for (JsonElement e : tab.getAsJsonArray("statuses")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    // ---- flow A / B orders ----------------------------------------------------------------------------------

    /** svcCont: {label: code} of the order tabs, in the data file's order. */
    static Handler.Reply statusTabs(Handler.Request req) {
        Map<String, String> tabs = new LinkedHashMap<>();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("orderStatusTabs")) {
                tabs.put(str(e.getAsJsonObject(), "label"), str(e.getAsJsonObject(), "code"));
            }
        }
        return Handler.Reply.comm(true, tabs);
    }

    /** Request: CommPacket{svcCont = CommPacket{svcCont = {memberId, orderStatus}, pageSize, currentPage}}. */
    static Handler.Reply listOrders(Handler.Request req) {
        JsonObject inner = svc(req.json()).getAsJsonObject();
        JsonObject filter = svc(inner).getAsJsonObject();
        int size = Integer.parseInt(str(inner, "pageSize").isEmpty() ? "20" : str(inner, "pageSize"));
        int page = Integer.parseInt(str(inner, "currentPage").isEmpty() ? "1" : str(inner, "currentPage"));
        String member = memberId(req);
        if (member == null || !member.equals(str(filter, "memberId"))) {
            return Handler.Reply.comm(false, new JsonArray());
        }
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            List<String> statuses = tabStatuses(req.store(), str(filter, "orderStatus"));
            int skip = (page - 1) * size;
            boolean any = req.name().equals("SearchOrderListView"); // flow B: one list of every order
            for (JsonElement e : req.store().table("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (member.equals(str(o, "memberId")) && (any || statuses.contains(str(o, "orderStatus")))
                        && skip-- <= 0 && out.size() < size) {
                    out.add(o.deepCopy());
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** Which status each new status may come from (the member's own actions). */
    static final Map<String, List<String>> ALLOWED = Map.of(
            "4", List.of("6", "15"), "17", List.of("7"), "11", List.of("7"), "3", List.of("17"));

    /** Request: CommPacket{svcCont = [{id, orderStatus, paymentMethod?}]}. */
    static Handler.Reply updateStatus(Handler.Request req) {
        JsonArray changes = svc(req.json()).getAsJsonArray();
        synchronized (req.store()) {
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = order(req, str(c, "id"));
                List<String> from = ALLOWED.get(str(c, "orderStatus"));
                if (o == null || from == null || !from.contains(str(o, "orderStatus"))) {
                    return Handler.Reply.comm(false, null);
                }
            }
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = order(req, str(c, "id"));
                o.addProperty("orderStatus", str(c, "orderStatus"));
                if (c.has("paymentMethod")) {
                    o.addProperty("paymentMethod", str(c, "paymentMethod"));
                }
            }
        }
        return Handler.Reply.comm(true, null);
    }

    /** Request: CommPacket{svcCont = {orderNo}}: a paid order (tab "已付款") goes to 13 待退款. */
    static Handler.Reply applyForRefund(Handler.Request req) {
        String sn = str(svc(req.json()).getAsJsonObject(), "orderNo");
        synchronized (req.store()) {
            JsonObject o = req.store().find("orders", "orderSn", sn);
            if (o == null || !str(o, "memberId").equals(memberId(req))
                    || !tabStatuses(req.store(), "2").contains(str(o, "orderStatus"))) {
                return Handler.Reply.comm(false, null);
            }
            o.addProperty("orderStatus", "13");
        }
        return Handler.Reply.comm(true, null);
    }

    /** Request: CommPacket{svcCont = "<id>"}; svcCont: the order. */
    static Handler.Reply orderDetail(Handler.Request req) {
        String id = req.json().getAsJsonObject().get("svcCont").getAsString();
        synchronized (req.store()) {
            JsonObject o = order(req, id);
            return o == null ? Handler.Reply.comm(false, null) : Handler.Reply.comm(true, o.deepCopy());
        }
    }

    // ---- reviews --------------------------------------------------------------------------------------------

    /** Request: {companyId, ex_order_id}; svcCont: OrderReviewBean {businessReview, productReviews (not yet reviewed)}. */
    static Handler.Reply commentGoods(Handler.Request req) {
        String id = str(svc(req.json()).getAsJsonObject(), "ex_order_id");
        JsonObject out = new JsonObject();
        JsonArray goods = new JsonArray();
        synchronized (req.store()) {
            JsonObject o = order(req, id);
            if (o == null) {
                return Handler.Reply.comm(false, null);
            }
            JsonObject br = req.store().find("businessReviews", "ex_order_id", id);
            if (br != null) {
                out.add("businessReview", br.deepCopy());
            }
            for (JsonElement e : o.getAsJsonArray("orderItemList")) {
                JsonObject it = e.getAsJsonObject();
                if (req.store().find("goodsReviews", "ex_order_item", str(it, "id")) == null) {
                    JsonObject g = new JsonObject();
                    g.addProperty("ex_order_item", str(it, "id"));
                    g.addProperty("product", str(it, "product"));
                    g.addProperty("full_name", str(it, "fullName"));
                    g.addProperty("price", str(it, "price"));
                    g.addProperty("min_image", str(it, "imageAddress"));
                    goods.add(g);
                }
            }
        }
        out.add("productReviews", goods);
        return Handler.Reply.comm(true, out);
    }

    /** Request: BusinessReviewBean; one shop review per order, then the order counts as reviewed. */
    static Handler.Reply addBusinessReview(Handler.Request req) {
        JsonObject r = svc(req.json()).getAsJsonObject();
        String id = str(r, "ex_order_id");
        synchronized (req.store()) {
            JsonObject o = order(req, id);
            if (o == null || !str(r, "member").equals(memberId(req))
                    || req.store().find("businessReviews", "ex_order_id", id) != null
                    || !str(o, "companyId").equals(str(r, "company"))) {
                return Handler.Reply.comm(false, null);
            }
            req.store().table("businessReviews").add(r);
            // the shop's reviews list shows it as an EvaluationBean: the three bars' mean (each already out of 10)
            JsonObject shown = new JsonObject();
            shown.addProperty("shopId", str(r, "company"));
            shown.addProperty("member", req.store().member(req.user()).username);
            shown.addProperty("orderId", id);
            shown.addProperty("content", "");
            shown.addProperty("shopScore", String.valueOf(Math.round((r.get("quality_of_service").getAsInt()
                    + r.get("satisfaction").getAsInt() + r.get("service_attitude").getAsInt()) / 0.3) / 10.0));
            req.store().table("storeReviews").add(shown);
            o.addProperty("comment", "1");
        }
        return Handler.Reply.comm(true, null);
    }

    /** Request: CommodityReviewBean {score, member, content, ex_order_item, product}. */
    static Handler.Reply addCommodityReview(Handler.Request req) {
        JsonObject r = svc(req.json()).getAsJsonObject();
        synchronized (req.store()) {
            String member = memberId(req);
            boolean mine = false;
            for (JsonElement e : req.store().table("orders")) {
                JsonObject o = e.getAsJsonObject();
                for (JsonElement it : o.getAsJsonArray("orderItemList")) {
                    mine |= str(o, "memberId").equals(member)
                            && str(it.getAsJsonObject(), "id").equals(str(r, "ex_order_item"));
                }
            }
            if (!mine || !str(r, "member").equals(member) || str(r, "content").isBlank()
                    || req.store().find("goodsReviews", "ex_order_item", str(r, "ex_order_item")) != null) {
                return Handler.Reply.comm(false, null);
            }
            r.addProperty("username", req.store().member(req.user()).username);
            req.store().table("goodsReviews").add(r);
        }
        return Handler.Reply.comm(true, null);
    }

    // ---- reservations ---------------------------------------------------------------------------------------

    static Handler.Reply reservations(Handler.Request req) {
        String member = str(svc(req.json()).getAsJsonObject(), "memberId");
        if (!member.equals(memberId(req))) {
            return Handler.Reply.comm(false, null);
        }
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("reservations")) {
                if (member.equals(str(e.getAsJsonObject(), "member_id"))) {
                    out.add(e.deepCopy());
                }
            }
        }
        return Handler.Reply.comm(true, out);
    }

    /** Request: ReservationRecord {product_id, member_id, type, shopDate, shopTime, contacts, phone, productName,
     * companyName, numPrice}: kept as the member's new reservation, 等待商家接单 (state 1). */
    static Handler.Reply addReservation(Handler.Request req) {
        JsonObject r = svc(req.json()).getAsJsonObject();
        if (!str(r, "member_id").equals(memberId(req)) || str(r, "product_id").isEmpty() || str(r, "shopDate").isEmpty()) {
            return Handler.Reply.comm(false, null);
        }
        synchronized (req.store()) {
            r.addProperty("id", Long.parseLong(req.store().nextId()));
            r.addProperty("state", "1");
            r.addProperty("tradeNo", "R" + str(r, "id"));
            req.store().table("reservations").add(r);
        }
        return Handler.Reply.comm(true, null);
    }

    /** Request: {id, member_id, state "5"} (service finished, from 2) or {id, member_id, comments} (on 5/7). */
    static Handler.Reply updateReservation(Handler.Request req) {
        JsonObject r = svc(req.json()).getAsJsonObject();
        synchronized (req.store()) {
            JsonObject rec = req.store().find("reservations", "id", str(r, "id"));
            if (rec == null || !str(rec, "member_id").equals(memberId(req)) || !str(r, "member_id").equals(memberId(req))) {
                return Handler.Reply.comm(false, null);
            }
            if (r.has("state")) {
                if (!"5".equals(str(r, "state")) || !"2".equals(str(rec, "state"))) {
                    return Handler.Reply.comm(false, null);
                }
                rec.addProperty("state", "5");
            } else {
                String state = str(rec, "state");
                if (!(state.equals("5") || state.equals("7")) || !str(rec, "comments").isEmpty()
                        || str(r, "comments").isBlank()) {
                    return Handler.Reply.comm(false, null);
                }
                rec.addProperty("comments", str(r, "comments"));
            }
        }
        return Handler.Reply.comm(true, null);
    }

    /** The app sends no payload: a new unpaid bill of the member (only a test marks one paid) and its link. */
    static Handler.Reply paymentLink(Handler.Request req) {
        if (memberId(req) == null) {
            return Handler.Reply.comm(false, null);
        }
        JsonObject p = new JsonObject();
        String sn = req.store().nextId();
        p.addProperty("sn", sn);
        p.addProperty("url", "http://127.0.0.1/billing/pay?sn=" + sn);
        synchronized (req.store()) {
            JsonObject bill = new JsonObject();
            bill.addProperty("sn", sn);
            bill.addProperty("member", memberId(req));
            bill.addProperty("paid", false);
            req.store().table("reservationBills").add(bill);
        }
        return Handler.Reply.comm(true, p);
    }

    // ---- old orders (OrderBean) -----------------------------------------------------------------------------

    static JsonObject oldOrder(Handler.Request req, String orderId) {
        JsonObject o = req.store().find("oldOrders", "orderId", orderId);
        return o != null && str(o, "member").equals(memberId(req)) ? o : null;
    }

    /** Request: OrderBean {member, status? | type?}; reply: the member's old orders matching both. */
    static Handler.Reply oldOrders(Handler.Request req) {
        JsonObject f = req.json().getAsJsonObject();
        JsonArray out = new JsonArray();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("oldOrders")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "member").equals(memberId(req)) && str(o, "member").equals(str(f, "member"))
                        && (!f.has("status") || str(f, "status").equals(str(o, "status")))
                        && (!f.has("type") || str(f, "type").equals(str(o, "type")))) {
                    JsonObject copy = o.deepCopy();
                    copy.remove("products");
                    out.add(copy);
                }
            }
        }
        return Handler.Reply.ok(Handler.GSON.toJson(out));
    }

    static Handler.Reply oldOrderItems(Handler.Request req) {
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(req.json().getAsJsonObject(), "orderId"));
            return o == null ? Handler.Reply.error("") : Handler.Reply.ok(Handler.GSON.toJson(o.get("products")));
        }
    }

    /** Cancel: "1" done, "3" the order is no longer awaiting payment. */
    static Handler.Reply cancelOldOrder(Handler.Request req) {
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(req.json().getAsJsonObject(), "orderId"));
            if (o == null) {
                return Handler.Reply.ok("0");
            }
            if (!"0".equals(str(o, "status"))) {
                return Handler.Reply.ok("3");
            }
            o.addProperty("status", "4");
            o.addProperty("type", "4");
            o.addProperty("yuanyin", "已取消");
            return Handler.Reply.ok("1");
        }
    }

    static Handler.Reply refundOldOrder(Handler.Request req) {
        JsonObject f = req.json().getAsJsonObject();
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(f, "orderId"));
            if (o == null || !"2".equals(str(o, "status")) || !"1".equals(str(o, "type")) || "1".equals(str(o, "refundStatus"))) {
                return Handler.Reply.ok("0");
            }
            o.addProperty("refundStatus", "1");
            o.addProperty("content", str(f, "content"));
            return Handler.Reply.ok("1");
        }
    }

    static Handler.Reply finishOldOrder(Handler.Request req) {
        JsonObject s = new JsonObject();
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(req.json().getAsJsonObject(), "orderId"));
            boolean ok = o != null && "2".equals(str(o, "status")) && "2".equals(str(o, "type"));
            if (ok) {
                o.addProperty("status", "3");
                o.addProperty("type", "3");
                o.addProperty("bs", "1");
            }
            s.addProperty("status", ok ? "1" : "0");
        }
        return Handler.Reply.okJson(s);
    }

    /** EvaluationBean {shopScore, content, member, orderId}: the shop's review; bs "0" = reviewed. */
    static Handler.Reply addEvaluation(Handler.Request req) {
        JsonObject ev = req.json().getAsJsonObject();
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(ev, "orderId"));
            if (o == null || !"1".equals(str(o, "bs")) || str(ev, "content").isBlank()
                    || !str(ev, "member").equals(memberId(req))) {
                return Handler.Reply.ok("0");
            }
            ev.addProperty("shopId", str(o, "shopId"));
            req.store().table("storeReviews").add(ev);
            o.addProperty("bs", "0");
            return Handler.Reply.ok("1");
        }
    }

    /** A complaint on an old order in progress: the order gets ts "1" and keeps the title and text; "1" = ok. */
    static Handler.Reply insertComplaint(Handler.Request req) {
        JsonObject c = req.json().getAsJsonObject();
        synchronized (req.store()) {
            JsonObject o = oldOrder(req, str(c, "orderId"));
            if (o == null || "1".equals(str(o, "ts")) || str(c, "content").isBlank()) {
                return Handler.Reply.ok("0");
            }
            o.addProperty("ts", "1");
            o.addProperty("title", str(c, "title"));
            o.addProperty("content", str(c, "content"));
            o.addProperty("tsTime", java.time.LocalDate.now().toString());
            c.addProperty("member", memberId(req));
            req.store().table("complaints").add(c);
            return Handler.Reply.ok("1");
        }
    }
}
