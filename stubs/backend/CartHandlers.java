// Stand-in for the app's backend server (a test/run replacement, not the product): cart, checkout, payment and address requests.
package backend;

/** The cart, checkout, payment and address requests. */
final class CartHandlers {

    private CartHandlers() {
    }

    static void register(Routes r) {
    }
}
