// Stand-in for the app's backend server (a test/run replacement, not the product): app start-up requests.
package backend;

import com.google.gson.JsonObject;

/** GetVersion and GetRouteSkip. */
final class AppInfoHandlers {

    private AppInfoHandlers() {
    }

    /** Reply: the server's version record (update.Version: verCode, ifUpdate, url, description). */
    static Handler.Reply getVersion(Handler.Request req) {
        return Handler.Reply.okJson(req.store().version());
    }

    /** Reply: CommPacket {"isSuccess":"1","svcCont":"{\"route\":\"A\"}"} with the server's current route. */
    static Handler.Reply getRouteSkip(Handler.Request req) {
        JsonObject svc = new JsonObject();
        svc.addProperty("route", req.store().route());
        return Handler.Reply.comm(true, svc);
    }
}
