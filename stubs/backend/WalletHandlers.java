// Stand-in for the app's backend server (a test/run replacement, not the product): stored-value account requests.
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stored-value account (储值币), the app's own ledger. Tables of data.json: walletAccounts {memberId,
 * payPassword, state (2 = first use, initial pay password 123456; 1 = in use), isLock (0/1)}, made with those
 * defaults for a member without one; walletTransactions {memberId, action ("1" deposit, "2" spend), cash,
 * createDate}, the balance is their sum; walletRecharges {sn, memberId, fee, paid} (billing: stays unpaid until
 * {@link #payRecharge}); prepaidCards {cardNo, password, value, used}; the SMS codes that ResYzm
 * (AccountHandlers, the SMS gateway stand-in) sent are in accountSmsCodes {mobile, type, code}.
 */
public final class WalletHandlers {

    static final String INITIAL_PAY_PASSWORD = "123456";

    private WalletHandlers() {
    }

    static void register(Routes r) {
        r.add("QueryScoreCount", WalletHandlers::queryScoreCount);
        r.add("GetMemberAccountInfo", WalletHandlers::getMemberAccountInfo);
        r.add("FindAccountInfo", WalletHandlers::findAccountInfo);
        r.add("GetAccountTransaction", WalletHandlers::getAccountTransaction);
        r.add("MemberAccountCharge", WalletHandlers::memberAccountCharge);
        r.add("PrepaidCardAccountCharge", WalletHandlers::prepaidCardAccountCharge);
        r.add("UpdateAcountPassword", WalletHandlers::updateAcountPassword);
        r.add("FindAcountPassword", WalletHandlers::findAcountPassword);
    }

    /** CommPacket{userId} -> svcCont: the member's points as a JSON string. */
    static Handler.Reply queryScoreCount(Handler.Request req) {
        Store.Member m = me(req, str(req.json().getAsJsonObject(), "userId"));
        return m == null ? fail("1", "请先登录") : Handler.Reply.comm(true, Handler.GSON.toJson(m.jf == null ? "0" : m.jf));
    }

    /** svcCont AccountCashDTO{accountCashId} -> AccountBean{cash, isLock}. */
    static Handler.Reply getMemberAccountInfo(Handler.Request req) {
        Store.Member m = me(req, str(svc(req), "accountCashId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        synchronized (req.store()) {
            JsonObject bean = new JsonObject();
            bean.addProperty("cash", balance(req.store(), m.userId));
            bean.addProperty("isLock", account(req.store(), m.userId).get("isLock").getAsString());
            return Handler.Reply.comm(true, bean);
        }
    }

    /** svcCont {phone, memberId} -> RechargeDto{state, is_lock}. */
    static Handler.Reply findAccountInfo(Handler.Request req) {
        Store.Member m = me(req, str(svc(req), "memberId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        synchronized (req.store()) {
            JsonObject a = account(req.store(), m.userId);
            JsonObject dto = new JsonObject();
            dto.addProperty("state", a.get("state").getAsInt());
            dto.addProperty("is_lock", a.get("isLock").getAsInt());
            return Handler.Reply.comm(true, dto);
        }
    }

    /** svcCont = CommPacket{pageSize, currentPage, svcCont: AccountCashDTO{accountCashId}} -> one page of
     * AccountCashDTO{action, cash, createDate, username}, newest first. */
    static Handler.Reply getAccountTransaction(Handler.Request req) {
        JsonObject page = svc(req);
        Store.Member m = me(req, str(JsonParser.parseString(str(page, "svcCont")).getAsJsonObject(), "accountCashId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        int size = Integer.parseInt(str(page, "pageSize"));
        int from = (Integer.parseInt(str(page, "currentPage")) - 1) * size;
        List<JsonObject> rows = new ArrayList<>();
        synchronized (req.store()) {
            for (JsonElement e : req.store().table("walletTransactions")) {
                if (m.userId.equals(str(e.getAsJsonObject(), "memberId"))) {
                    rows.add(0, e.getAsJsonObject());
                }
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "createDate")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
            JsonObject dto = new JsonObject();
            dto.addProperty("action", str(t, "action"));
            dto.addProperty("cash", t.get("cash").getAsBigDecimal());
            dto.addProperty("createDate", str(t, "createDate"));
            dto.addProperty("username", m.username);
            out.add(dto);
        }
        return Handler.Reply.comm(true, out);
    }

    /** svcCont OrderManagerBean{memberId, totalAmount} -> a pending recharge's PaymentParamsBean{sn, fee}. */
    static Handler.Reply memberAccountCharge(Handler.Request req) {
        JsonObject o = svc(req);
        Store.Member m = me(req, str(o, "memberId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        BigDecimal fee = o.has("totalAmount") ? o.get("totalAmount").getAsBigDecimal() : BigDecimal.ZERO;
        if (fee.signum() <= 0) {
            return fail("2", "充值金额需大于0");
        }
        synchronized (req.store()) {
            if (!usable(account(req.store(), m.userId))) {
                return fail("3", "储值账户不可用");
            }
            JsonObject r = new JsonObject();
            r.addProperty("sn", "CZ" + req.store().nextId());
            r.addProperty("memberId", m.userId);
            r.addProperty("fee", fee.toPlainString());
            r.addProperty("paid", false);
            req.store().table("walletRecharges").add(r);
            JsonObject pp = new JsonObject();
            pp.addProperty("sn", str(r, "sn"));
            pp.addProperty("fee", str(r, "fee"));
            return Handler.Reply.comm(true, pp);
        }
    }

    /** The billing's "paid" notice for a recharge (only a test calls it): credits the balance once. */
    public static boolean payRecharge(Store store, String sn) {
        synchronized (store) {
            JsonObject r = store.find("walletRecharges", "sn", sn);
            if (r == null || r.get("paid").getAsBoolean()) {
                return false;
            }
            r.addProperty("paid", true);
            addTransaction(store, str(r, "memberId"), "1", r.get("fee").getAsBigDecimal());
            return true;
        }
    }

    /** svcCont {card_pass, memberId}: an unused card's value is added to the balance once. */
    static Handler.Reply prepaidCardAccountCharge(Handler.Request req) {
        JsonObject o = svc(req);
        Store.Member m = me(req, str(o, "memberId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        synchronized (req.store()) {
            if (!usable(account(req.store(), m.userId))) {
                return fail("3", "储值账户不可用");
            }
            JsonObject card = req.store().find("prepaidCards", "password", str(o, "card_pass"));
            if (card == null) {
                return fail("4", "充值卡密码错误");
            }
            if (card.get("used").getAsBoolean()) {
                return fail("5", "该充值卡已被使用");
            }
            card.addProperty("used", true);
            card.addProperty("memberId", m.userId);
            addTransaction(req.store(), m.userId, "1", card.get("value").getAsBigDecimal());
            JsonObject bean = new JsonObject();
            bean.addProperty("cash", balance(req.store(), m.userId));
            return Handler.Reply.comm(true, bean);
        }
    }

    /** svcCont {phone, confirmPassword, verifyCode, memberId, oldPassword, password}. */
    static Handler.Reply updateAcountPassword(Handler.Request req) {
        return setPayPassword(req, true);
    }

    /** svcCont {phone, confirmPassword, verifyCode, memberId, password}: a new pay password by SMS code. */
    static Handler.Reply findAcountPassword(Handler.Request req) {
        return setPayPassword(req, false);
    }

    private static Handler.Reply setPayPassword(Handler.Request req, boolean withOld) {
        JsonObject o = svc(req);
        Store.Member m = me(req, str(o, "memberId"));
        if (m == null) {
            return fail("1", "请先登录");
        }
        String password = str(o, "password");
        if (password == null || password.length() < 6 || password.length() > 10) {
            return fail("2", "请输入6至10位密码");
        }
        if (!password.equals(str(o, "confirmPassword"))) {
            return fail("3", "两次密码不一致");
        }
        synchronized (req.store()) {
            JsonObject a = account(req.store(), m.userId);
            if (withOld && !str(a, "payPassword").equals(str(o, "oldPassword"))) {
                return fail("4", "原密码错误");
            }
            JsonObject code = req.store().find("accountSmsCodes", "mobile", m.mobile);
            if (code == null || !str(code, "code").equals(str(o, "verifyCode"))) {
                return fail("5", "验证码不正确或已过期");
            }
            req.store().table("accountSmsCodes").remove(code);
            a.addProperty("payPassword", password);
            a.addProperty("state", 1);
            return Handler.Reply.comm(true, null);
        }
    }

    /** The member's account record (made on first use: state 2, pay password 123456, unlocked). Hold the lock. */
    public static JsonObject account(Store store, String memberId) {
        JsonObject a = store.find("walletAccounts", "memberId", memberId);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("memberId", memberId);
            a.addProperty("payPassword", INITIAL_PAY_PASSWORD);
            a.addProperty("state", 2);
            a.addProperty("isLock", 0);
            store.table("walletAccounts").add(a);
        }
        return a;
    }

    /** Deposits minus spendings. Hold the lock. */
    public static BigDecimal balance(Store store, String memberId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : store.table("walletTransactions")) {
            JsonObject t = e.getAsJsonObject();
            if (memberId.equals(str(t, "memberId"))) {
                BigDecimal c = t.get("cash").getAsBigDecimal();
                sum = "2".equals(str(t, "action")) ? sum.subtract(c) : sum.add(c);
            }
        }
        return sum;
    }

    /** Records a deposit ("1") or a spending ("2"). Hold the lock. */
    public static void addTransaction(Store store, String memberId, String action, BigDecimal cash) {
        JsonObject t = new JsonObject();
        t.addProperty("memberId", memberId);
        t.addProperty("action", action);
        t.addProperty("cash", cash);
        t.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.table("walletTransactions").add(t);
    }

    private static boolean usable(JsonObject account) {
        return account.get("state").getAsInt() != 2 && account.get("isLock").getAsInt() != 1;
    }

    /** The session's member when the request names it, else null. */
    private static Store.Member me(Handler.Request req, String memberId) {
        Store.Member m = req.store().member(req.user());
        return m != null && m.userId.equals(memberId) ? m : null;
    }

    private static JsonObject svc(Handler.Request req) {
        return JsonParser.parseString(str(req.json().getAsJsonObject(), "svcCont")).getAsJsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** CommPacket {"isSuccess":"0","errorCode","errorText"}. */
    private static Handler.Reply fail(String errorCode, String errorText) {
        JsonObject p = new JsonObject();
        p.addProperty("isSuccess", "0");
        p.addProperty("errorCode", errorCode);
        p.addProperty("errorText", errorText);
        return Handler.Reply.okJson(p);
    }
}
