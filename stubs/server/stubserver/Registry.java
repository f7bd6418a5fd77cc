package stubserver;

/**
 * The areas of the app's API that the stub server answers. Each area is one class in its own
 * file; register another with one line here.
 */
class Registry {

    static void registerAll(Routes routes) {
        new FirebaseApi().register(routes);
        new OrganizerApi().register(routes);
    }
}
