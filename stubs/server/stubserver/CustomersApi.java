package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The API's customer list: attendees/v1/all_customers gathers the caller's paid bookings under
 * attendeeTickets/<account>/<eventId>/<bookingId> by buyer (e-mail, else mobile) and answers
 * items[{userName, userEmail, userMobileNo, amountPaid, numTransactions}].
 */
class CustomersApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/attendees/v1/all_customers", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                Map<String, JsonObject> customers = new LinkedHashMap<String, JsonObject>();
                for (Map.Entry<String, JsonElement> event : call.tree().getObject("attendeeTickets/" + call.accountId()).entrySet()) {
                    if (!event.getValue().isJsonObject()) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> entry : event.getValue().getAsJsonObject().entrySet()) {
                        JsonObject ticket = entry.getValue().getAsJsonObject();
                        if (ticket.has("hasPaid") && !ticket.get("hasPaid").getAsBoolean()) {
                            continue;
                        }
                        String email = text(ticket, "email");
                        String mobile = text(ticket, "mobile");
                        String key = !email.isEmpty() ? email.toLowerCase() : mobile;
                        JsonObject customer = customers.get(key);
                        if (customer == null) {
                            customer = new JsonObject();
                            customer.addProperty("amountPaid", 0L);
                            customer.addProperty("numTransactions", 0L);
                            customers.put(key, customer);
                        }
                        customer.addProperty("userName", text(ticket, "name"));
                        customer.addProperty("userEmail", email);
                        customer.addProperty("userMobileNo", mobile);
                        long amount = ticket.has("amount") ? Math.round(ticket.get("amount").getAsDouble()) : 0L;
                        customer.addProperty("amountPaid", customer.get("amountPaid").getAsLong() + amount);
                        customer.addProperty("numTransactions", customer.get("numTransactions").getAsLong() + 1);
                    }
                }
                JsonArray items = new JsonArray();
                for (JsonObject customer : customers.values()) {
                    items.add(customer);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        });
    }

    private static String text(JsonObject ticket, String name) {
        return ticket.has(name) && ticket.get(name).isJsonPrimitive() ? ticket.get(name).getAsString() : "";
    }
}
