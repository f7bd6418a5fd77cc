package stubserver;

/**
 * The areas of the app's API that the stub server answers. Each area is one class in its own
 * file; register another with one line here.
 */
class Registry {

    static void registerAll(Routes routes) {
        new FirebaseApi().register(routes);
        new OrganizerApi().register(routes);
        new HomeApi().register(routes);
        new EventSetupApi().register(routes);
        new CouponCodesApi().register(routes);
        new PaymentLinksApi().register(routes);
        new ReviewsApi().register(routes);
        new CustomersApi().register(routes);
        new MessagesApi().register(routes);
        new FacebookEventsApi().register(routes);
        new EventDetailApi().register(routes);
        new AttendeeTicketsApi().register(routes);
        new EventEditApi().register(routes);
    }
}
