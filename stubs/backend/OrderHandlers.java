// Stand-in for the app's backend server (a test/run replacement, not the product): order, review, reservation and complaint requests.
package backend;

/** The order, review, reservation and complaint requests. */
final class OrderHandlers {

    private OrderHandlers() {
    }

    static void register(Routes r) {
    }
}
