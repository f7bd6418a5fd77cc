package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The look-ups that the sign-in, Places and Facebook stand-ins make:
 * POST /__auth/signInWithCustomToken {"token"} answers {"uid": accountId} for a token that this
 * server issued, else 401;
 * GET /__places/autocomplete?input=T lists the places of the tree's __places whose name or address
 * contains T (any case) as {"predictions": [{placeId, primaryText, secondaryText, fullText}]};
 * GET /__places/details?placeId=ID answers {id, name, address, lat, lng}, 404 if unknown;
 * GET /__graph/<graph path> answers the tree node __facebook/<graph path>, 404 if absent; "me"
 * is the user that the access token (fbt.<user id>) names.
 */
class LookupService {

    void auth(Call call, String rest) throws IOException {
        if (!rest.equals("signInWithCustomToken") || !call.method().equals("POST")) {
            call.sendError(404, "no such auth call");
            return;
        }
        JsonElement token = call.body().get("token");
        String accountId = call.server().accounts().accountOfCustomToken(
                token != null && token.isJsonPrimitive() ? token.getAsString() : null);
        if (accountId == null) {
            call.sendError(401, "token not issued by this server");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", accountId);
        call.sendJson(200, answer);
    }

    void places(Call call, String rest) throws IOException {
        JsonElement places = call.tree().get("__places");
        JsonArray list = places != null && places.isJsonArray() ? places.getAsJsonArray() : new JsonArray();
        if (rest.equals("autocomplete")) {
            String input = call.query("input") != null ? call.query("input").toLowerCase(Locale.ROOT) : "";
            JsonArray predictions = new JsonArray();
            for (JsonElement element : list) {
                JsonObject place = element.getAsJsonObject();
                String name = text(place, "name");
                String address = text(place, "address");
                if (name.toLowerCase(Locale.ROOT).contains(input) || address.toLowerCase(Locale.ROOT).contains(input)) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("placeId", text(place, "id"));
                    prediction.addProperty("primaryText", name);
                    prediction.addProperty("secondaryText", address);
                    prediction.addProperty("fullText", address.isEmpty() ? name : name + ", " + address);
                    predictions.add(prediction);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("predictions", predictions);
            call.sendJson(200, answer);
        } else if (rest.equals("details")) {
            for (JsonElement element : list) {
                if (text(element.getAsJsonObject(), "id").equals(call.query("placeId"))) {
                    call.sendJson(200, element);
                    return;
                }
            }
            call.sendError(404, "unknown place");
        } else {
            call.sendError(404, "no such places call");
        }
    }

    void graph(Call call, String rest) throws IOException {
        StringBuilder path = new StringBuilder("__facebook");
        String token = call.query("access_token");
        for (String key : Tree.keys(rest)) {
            if (path.length() == "__facebook".length() && key.equals("me") && token != null && token.startsWith("fbt.")) {
                key = token.substring("fbt.".length());
            }
            path.append('/').append(Call.decode(key));
        }
        JsonElement node = call.tree().get(path.toString());
        if (node == null) {
            call.sendError(404, "no graph node " + rest);
        } else {
            call.sendJson(200, node);
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }
}
