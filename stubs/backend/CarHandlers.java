// Stand-in for the app's backend server (a test/run replacement, not the product): car, violation and car-service requests.
package backend;

/** The car, violation and car-service requests. */
final class CarHandlers {

    private CarHandlers() {
    }

    static void register(Routes r) {
    }
}
