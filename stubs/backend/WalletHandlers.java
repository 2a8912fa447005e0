// Stand-in for the app's backend server (a test/run replacement, not the product): stored-value account requests.
package backend;

/** The stored-value account requests. */
final class WalletHandlers {

    private WalletHandlers() {
    }

    static void register(Routes r) {
    }
}
