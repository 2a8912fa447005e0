// Stand-in for the app's backend server (a test/run replacement, not the product): account (register, login, passwords, mobile) requests.
package backend;

/** The account (register, login, passwords, mobile) requests. */
final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(Routes r) {
    }
}
