// Stand-in for the app's backend server (a test/run replacement, not the product): merchant and shop requests.
package backend;

/** The merchant and shop requests. */
final class ShopHandlers {

    private ShopHandlers() {
    }

    static void register(Routes r) {
    }
}
