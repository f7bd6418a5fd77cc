package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The API's paymentlink area, over paymentLinks/<account>/<lid> records {lid, purpose,
 * organizerAccount, amount, createdOn, isEnabled, shortUrl}: get_payment_links lists them,
 * change_payment_link_status/<lid>/<true|false> switches one on or off, and create_payment_link
 * makes a new one from {purpose, amount}, or changes purpose and amount of the one named by lid.
 */
class PaymentLinksApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/paymentlink/v1/get_payment_links", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : call.tree().getObject("paymentLinks/" + call.accountId()).entrySet()) {
                    items.add(entry.getValue());
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        });
        routes.add("POST", "/_ah/api/paymentlink/v1/change_payment_link_status/{lid}/{enabled}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String enabled = call.param("enabled");
                if (!"true".equals(enabled) && !"false".equals(enabled)) {
                    throw new Call.Failure(400, "status must be true or false");
                }
                Tree tree = call.tree();
                synchronized (tree) {
                    String path = link(call, call.param("lid"));
                    tree.set(path + "/isEnabled", new JsonPrimitive(Boolean.parseBoolean(enabled)));
                }
                return null;
            }
        });
        routes.add("POST", "/_ah/api/paymentlink/v1/create_payment_link", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                JsonObject body = call.body();
                if (!body.has("purpose") || body.get("purpose").getAsString().trim().isEmpty()) {
                    throw new Call.Failure(400, "Please enter a purpose");
                }
                double amount;
                try {
                    amount = body.get("amount").getAsDouble();
                } catch (RuntimeException e) {
                    throw new Call.Failure(400, "Please enter an amount");
                }
                if (amount <= 0) {
                    throw new Call.Failure(400, "The amount must be more than 0");
                }
                Tree tree = call.tree();
                synchronized (tree) {
                    String path;
                    JsonObject record;
                    if (body.has("lid")) {
                        path = link(call, body.get("lid").getAsString());
                        record = tree.getObject(path);
                    } else {
                        long number = System.currentTimeMillis();
                        while (tree.get("paymentLinks/" + call.accountId() + "/PL" + number) != null) {
                            number++;
                        }
                        String lid = "PL" + number;
                        path = "paymentLinks/" + call.accountId() + "/" + lid;
                        record = new JsonObject();
                        record.addProperty("lid", lid);
                        record.addProperty("organizerAccount", call.accountId());
                        record.addProperty("createdOn", System.currentTimeMillis());
                        record.addProperty("isEnabled", true);
                        record.addProperty("shortUrl", "https://tix.example/p/" + lid);
                    }
                    record.addProperty("purpose", body.get("purpose").getAsString().trim());
                    record.addProperty("amount", amount);
                    tree.set(path, record);
                    return record;
                }
            }
        });
    }

    /** The path of the caller's link; 404 when there is none. */
    private static String link(Call call, String lid) {
        String path = "paymentLinks/" + call.accountId() + "/" + lid;
        if (lid == null || !lid.matches("[A-Za-z0-9_-]+") || call.tree().get(path) == null) {
            throw new Call.Failure(404, "No payment link " + lid);
        }
        return path;
    }
}
