// Stand-in for the app's backend server (a test/run replacement, not the product): request name -> handler.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of request handlers by request name (the IQ id the app sends). */
public final class Routes {

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    /** The handlers the stand-in serves. Add one line per request name. */
    public static Routes defaults() {
        Routes r = new Routes();
        r.add("GetVersion", AppInfoHandlers::getVersion);
        r.add("GetRouteSkip", AppInfoHandlers::getRouteSkip);
        AccountHandlers.register(r);
        WalletHandlers.register(r);
        ShopHandlers.register(r);
        GoodsHandlers.register(r);
        CartHandlers.register(r);
        OrderHandlers.register(r);
        CarHandlers.register(r);
        InfoHandlers.register(r);
        return r;
    }

    public Routes add(String name, Handler handler) {
        handlers.put(name, handler);
        return this;
    }

    public boolean has(String name) {
        return handlers.containsKey(name);
    }

    /** Runs the handler for req.name(); unknown names and failures give iqcode 0 with an empty message. */
    public Handler.Reply dispatch(Handler.Request req) {
        Handler h = req.name() == null ? null : handlers.get(req.name());
        if (h == null) {
            BackendServer.log("unknown request " + req.name() + " from " + req.user() + ": " + req.message());
            return Handler.Reply.error("");
        }
        try {
            Handler.Reply r = h.handle(req);
            return r != null ? r : Handler.Reply.error("");
        } catch (Exception e) {
            BackendServer.log("request " + req.name() + " failed: " + e);
            return Handler.Reply.error("");
        }
    }
}
