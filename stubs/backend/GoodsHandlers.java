// Stand-in for the app's backend server (a test/run replacement, not the product): goods requests.
package backend;

/** The goods requests. */
final class GoodsHandlers {

    private GoodsHandlers() {
    }

    static void register(Routes r) {
    }
}
