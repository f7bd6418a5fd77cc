package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The API paths of an event's detail screen and the screens it opens, answered from the caller's
 * part of the tree:
 * <ul>
 * <li>events/v2/publish/{eid}/{on|off}: sets isPublished on the event's card and details; going
 * live needs a mobile number on the organizer's record.</li>
 * <li>events/v4/update_short_url2/{eid}/{unused}/{shortUrl}/{segment}/{detail|checkout}: gives the
 * event link (detail) or the payment link (checkout) the new last segment, if no event has that
 * link yet.</li>
 * <li>organizer/v1/sales_for_event/{eid}: {"sales": [...]} from salesPayments/.../sales.</li>
 * <li>prebooking/v1/approve/{bookingId}/{ts}: approves the pre-booking for the allotted time ts;
 * prebooking/v1/reject/{bookingId}: takes the approval and the time back. Both write the booking
 * in prebookings/ (the list) and in events/.../prebookings/ (the detail screen).</li>
 * </ul>
 */
class EventDetailApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/_ah/api/events/v2/publish/{eid}/{state}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                return publish(call);
            }
        });
        routes.add("PUT", "/_ah/api/events/v4/update_short_url2/{eid}/{unused}/{shortUrl}/{segment}/{scope}",
                new Routes.Route() {
                    @Override
                    public JsonElement handle(Call call) {
                        return updateShortUrl(call);
                    }
                });
        routes.add("GET", "/_ah/api/organizer/v1/sales_for_event/{eid}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String accountId = call.accountId();
                ownEvent(call, accountId, call.param("eid"));
                JsonArray sales = new JsonArray();
                JsonObject all = call.tree().getObject(Tree.join("salesPayments", accountId, call.param("eid"), "sales"));
                for (Map.Entry<String, JsonElement> sale : all.entrySet()) {
                    sales.add(sale.getValue());
                }
                JsonObject answer = new JsonObject();
                answer.add("sales", sales);
                return answer;
            }
        });
        routes.add("POST", "/_ah/api/prebooking/v1/approve/{bookingId}/{ts}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                long ts;
                try {
                    ts = Long.parseLong(call.param("ts"));
                } catch (NumberFormatException e) {
                    throw new Call.Failure(400, "bad time " + call.param("ts"));
                }
                if (ts <= 0) {
                    throw new Call.Failure(400, "no time allotted");
                }
                return setPreBooking(call, true, ts);
            }
        });
        routes.add("POST", "/_ah/api/prebooking/v1/reject/{bookingId}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                return setPreBooking(call, false, 0);
            }
        });
    }

    private static JsonElement publish(Call call) {
        String accountId = call.accountId();
        String eventId = call.param("eid");
        String state = call.param("state");
        if (!state.equals("on") && !state.equals("off")) {
            throw new Call.Failure(400, "state must be on or off");
        }
        ownEvent(call, accountId, eventId);
        boolean on = state.equals("on");
        JsonElement mobile = call.account().get("mobile");
        if (on && (mobile == null || !mobile.isJsonPrimitive() || mobile.getAsString().trim().isEmpty())) {
            throw new Call.Failure(403, "register a mobile number first");
        }
        call.tree().set(Tree.join("eventCards", accountId, eventId, "isPublished"), new JsonPrimitive(on));
        if (call.tree().get(Tree.join("eventsDetails", accountId, eventId)) != null) {
            call.tree().set(Tree.join("eventsDetails", accountId, eventId, "isPublished"), new JsonPrimitive(on));
        }
        return null;
    }

    private static JsonElement updateShortUrl(Call call) {
        String accountId = call.accountId();
        String eventId = call.param("eid");
        String field;
        if (call.param("scope").equals("detail")) {
            field = "shortUrl";
        } else if (call.param("scope").equals("checkout")) {
            field = "checkoutShortUrl";
        } else {
            throw new Call.Failure(400, "scope must be detail or checkout");
        }
        String segment = call.param("segment");
        if (!segment.matches("[A-Za-z0-9_-]+")) {
            throw new Call.Failure(400, "a link may hold only letters, digits, - and _");
        }
        synchronized (call.tree()) {
            JsonObject card = ownEvent(call, accountId, eventId);
            String current = card.has(field) ? card.get(field).getAsString() : call.param("shortUrl");
            String link = current.substring(0, current.lastIndexOf('/') + 1) + segment;
            for (Map.Entry<String, JsonElement> organizer : call.tree().getObject("eventCards").entrySet()) {
                for (Map.Entry<String, JsonElement> event : organizer.getValue().getAsJsonObject().entrySet()) {
                    JsonObject other = event.getValue().getAsJsonObject();
                    if (link.equals(stringOf(other, "shortUrl")) || link.equals(stringOf(other, "checkoutShortUrl"))) {
                        throw new Call.Failure(409, "link " + link + " is taken");
                    }
                }
            }
            call.tree().set(Tree.join("eventCards", accountId, eventId, field), new JsonPrimitive(link));
        }
        return null;
    }

    /**
     * Writes approved and eventDateTimes [ts] on the caller's pre-booking wherever it is kept;
     * 404 when the caller has no pre-booking with that id.
     */
    private static JsonElement setPreBooking(Call call, boolean approved, long ts) {
        String accountId = call.accountId();
        String bookingId = call.param("bookingId");
        JsonArray times = new JsonArray();
        times.add(ts);
        boolean found = false;
        synchronized (call.tree()) {
            for (String root : new String[]{"prebookings/" + accountId, "events/" + accountId}) {
                for (Map.Entry<String, JsonElement> event : call.tree().getObject(root).entrySet()) {
                    String list = root.startsWith("events") ? Tree.join(root, event.getKey(), "prebookings")
                            : Tree.join(root, event.getKey());
                    JsonElement bookings = call.tree().get(list);
                    for (Map.Entry<String, JsonObject> booking : entries(bookings)) {
                        if (bookingId.equals(stringOf(booking.getValue(), "bookingId"))) {
                            JsonObject update = new JsonObject();
                            update.addProperty("approved", approved);
                            update.add("eventDateTimes", times);
                            call.tree().update(Tree.join(list, booking.getKey()), update);
                            found = true;
                        }
                    }
                }
            }
        }
        if (!found) {
            throw new Call.Failure(404, "no pre-booking " + bookingId);
        }
        return null;
    }

    /** The children of a list kept as an array or as an object, by key. */
    private static Iterable<Map.Entry<String, JsonObject>> entries(JsonElement node) {
        Map<String, JsonObject> children = new java.util.LinkedHashMap<String, JsonObject>();
        if (node != null && node.isJsonArray()) {
            JsonArray array = node.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).isJsonObject()) {
                    children.put(String.valueOf(i), array.get(i).getAsJsonObject());
                }
            }
        } else if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                if (child.getValue().isJsonObject()) {
                    children.put(child.getKey(), child.getValue().getAsJsonObject());
                }
            }
        }
        return children.entrySet();
    }

    /** The caller's event card; 404 when the caller has no such event. */
    static JsonObject ownEvent(Call call, String accountId, String eventId) {
        JsonElement card = call.tree().get(Tree.join("eventCards", accountId, eventId));
        if (card == null || !card.isJsonObject()) {
            throw new Call.Failure(404, "no event " + eventId);
        }
        return card.getAsJsonObject();
    }

    static String stringOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
