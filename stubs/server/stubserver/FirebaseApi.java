package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The API's firebase area: get_token hands the signed-in organizer's account id and a custom
 * token for signing in to Firebase.
 */
class FirebaseApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/firebase/v1/get_token", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String accountId = call.accountId();
                JsonObject answer = new JsonObject();
                answer.addProperty("accountId", accountId);
                answer.addProperty("token", call.server().accounts().issueCustomToken(accountId));
                return answer;
            }
        });
    }
}
