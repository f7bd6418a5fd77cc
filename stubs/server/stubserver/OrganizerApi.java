package stubserver;

import com.google.gson.JsonElement;

/**
 * The API's organizer area: organizer_profile answers with the signed-in organizer's record
 * (name, email, mobile, state, organizerCommission, isTermsSigned, bank and tax details, ...).
 */
class OrganizerApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/organizer/v1/organizer_profile", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                return call.account();
            }
        });
    }
}
