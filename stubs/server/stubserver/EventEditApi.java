package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The API paths of the event edit screen's switches and its delete, answered from the caller's
 * part of the tree:
 * <ul>
 * <li>POST events/v2/enable_ticketing/{eid}/{on|off}: sets isTicketingEnabled on the event's
 * details and card; turning it on needs at least one ticket type (ehPrices).</li>
 * <li>POST events/v4/toggle_ticketing_status_for_occurrence/{eid}/{occurrenceId}/{true|false}: sets
 * isTicketingEnabled on that occurrence wherever the event lists it (its durations, its card's
 * durations and its ticket types' occurrences); 404 for an occurrence the event doesn't have.</li>
 * <li>DELETE events/v2/delete/{eid}: removes the event from eventsDetails/, eventCards/ and
 * events/, so that no list shows it any more.</li>
 * </ul>
 */
class EventEditApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/_ah/api/events/v2/enable_ticketing/{eid}/{state}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                return enableTicketing(call);
            }
        });
        routes.add("POST", "/_ah/api/events/v4/toggle_ticketing_status_for_occurrence/{eid}/{occurrenceId}/{state}",
                new Routes.Route() {
                    @Override
                    public JsonElement handle(Call call) {
                        return toggleOccurrence(call);
                    }
                });
        routes.add("DELETE", "/_ah/api/events/v2/delete/{eid}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String accountId = call.accountId();
                String eventId = call.param("eid");
                synchronized (call.tree()) {
                    EventDetailApi.ownEvent(call, accountId, eventId);
                    call.tree().delete(Tree.join("eventsDetails", accountId, eventId));
                    call.tree().delete(Tree.join("eventCards", accountId, eventId));
                    call.tree().delete(Tree.join("events", accountId, eventId));
                }
                return null;
            }
        });
    }

    private static JsonElement enableTicketing(Call call) {
        String accountId = call.accountId();
        String eventId = call.param("eid");
        String state = call.param("state");
        if (!state.equals("on") && !state.equals("off")) {
            throw new Call.Failure(400, "state must be on or off");
        }
        boolean on = state.equals("on");
        synchronized (call.tree()) {
            EventDetailApi.ownEvent(call, accountId, eventId);
            JsonObject detail = call.tree().getObject(Tree.join("eventsDetails", accountId, eventId));
            JsonElement prices = detail.get("ehPrices");
            if (on && (prices == null || !prices.isJsonArray() || prices.getAsJsonArray().size() == 0)) {
                throw new Call.Failure(400, "add a ticket type before enabling ticketing");
            }
            call.tree().set(Tree.join("eventCards", accountId, eventId, "isTicketingEnabled"), new JsonPrimitive(on));
            if (detail.size() > 0) {
                call.tree().set(Tree.join("eventsDetails", accountId, eventId, "isTicketingEnabled"), new JsonPrimitive(on));
            }
        }
        return null;
    }

    private static JsonElement toggleOccurrence(Call call) {
        String accountId = call.accountId();
        String eventId = call.param("eid");
        String state = call.param("state");
        if (!state.equals("true") && !state.equals("false")) {
            throw new Call.Failure(400, "state must be true or false");
        }
        long occurrenceId;
        try {
            occurrenceId = Long.parseLong(call.param("occurrenceId"));
        } catch (NumberFormatException e) {
            throw new Call.Failure(400, "bad occurrence id " + call.param("occurrenceId"));
        }
        JsonPrimitive enabled = new JsonPrimitive(Boolean.parseBoolean(state));
        synchronized (call.tree()) {
            JsonObject card = EventDetailApi.ownEvent(call, accountId, eventId);
            String detailPath = Tree.join("eventsDetails", accountId, eventId);
            JsonObject detail = call.tree().getObject(detailPath);
            if (!setOccurrence(detail.get("durations"), occurrenceId, enabled)) {
                throw new Call.Failure(404, "event " + eventId + " has no occurrence " + occurrenceId);
            }
            JsonElement prices = detail.get("ehPrices");
            if (prices != null && prices.isJsonArray()) {
                for (JsonElement price : prices.getAsJsonArray()) {
                    if (price.isJsonObject()) {
                        setOccurrence(price.getAsJsonObject().get("occurrences"), occurrenceId, enabled);
                    }
                }
            }
            setOccurrence(card.get("durations"), occurrenceId, enabled);
            call.tree().set(detailPath, detail);
            call.tree().set(Tree.join("eventCards", accountId, eventId), card);
        }
        return null;
    }

    /** Sets isTicketingEnabled on the occurrences of the list with the id; false when none has it. */
    private static boolean setOccurrence(JsonElement occurrences, long occurrenceId, JsonPrimitive enabled) {
        boolean found = false;
        if (occurrences != null && occurrences.isJsonArray()) {
            for (JsonElement element : (JsonArray) occurrences) {
                JsonElement id = element.isJsonObject() ? element.getAsJsonObject().get("id") : null;
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber() && id.getAsLong() == occurrenceId) {
                    element.getAsJsonObject().add("isTicketingEnabled", enabled);
                    found = true;
                }
            }
        }
        return found;
    }
}
