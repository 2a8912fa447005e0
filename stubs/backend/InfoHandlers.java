// Stand-in for the app's backend server (a test/run replacement, not the product): messages, feedback, settings and info-page requests.
package backend;

/** The messages, feedback, settings and info-page requests. */
final class InfoHandlers {

    private InfoHandlers() {
    }

    static void register(Routes r) {
    }
}
