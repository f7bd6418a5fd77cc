package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The API's couponcodes area. Organizer-wide coupons live under organizerCoupons/<account>/<code>;
 * an event's coupons are the list eventsDetails/<account>/<eventId>/coupons, which the app's event
 * listeners read. get_organizer_coupons lists the first kind, with every numeric field present
 * (0 when unset), as the backend's coupon records carry them; create, edit and remove change the
 * tree. A code is one key: letters, digits, '-' and '_', and unique within the organizer's
 * coupons, or within all of the organizer's event coupons, so that remove_coupon/<code> names one.
 */
class CouponCodesApi implements Routes.Area {

    private static final String[] NUMBERS = {"discountPercentage", "discountFlat", "discountFlatPerTicket",
            "discountFlatPerTransaction", "minAmountValue", "numMinTickets", "numRemaining", "discountNumFreeTickets"};

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/_ah/api/couponcodes/v1/get_organizer_coupons", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : call.tree().getObject("organizerCoupons/" + call.accountId()).entrySet()) {
                    JsonObject coupon = entry.getValue().getAsJsonObject();
                    for (String number : NUMBERS) {
                        if (!coupon.has(number)) {
                            coupon.addProperty(number, 0);
                        }
                    }
                    items.add(coupon);
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                return answer;
            }
        });
        routes.add("POST", "/_ah/api/couponcodes/v1/create_organizer_coupon", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return saveOrganizerCoupon(call, false);
            }
        });
        routes.add("POST", "/_ah/api/couponcodes/v1/edit_organizer_coupon", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return saveOrganizerCoupon(call, true);
            }
        });
        routes.add("DELETE", "/_ah/api/couponcodes/v1/remove_organizer_coupon/{code}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                Tree tree = call.tree();
                synchronized (tree) {
                    String path = "organizerCoupons/" + call.accountId() + "/" + key(call.param("code"));
                    if (tree.get(path) == null) {
                        throw new Call.Failure(404, "No coupon " + call.param("code"));
                    }
                    tree.delete(path);
                }
                return null;
            }
        });
        routes.add("POST", "/_ah/api/couponcodes/v1/create_coupon", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return saveEventCoupon(call, false);
            }
        });
        routes.add("POST", "/_ah/api/couponcodes/v1/edit_coupon", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return saveEventCoupon(call, true);
            }
        });
        routes.add("DELETE", "/_ah/api/couponcodes/v1/remove_coupon/{code}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                Tree tree = call.tree();
                synchronized (tree) {
                    String code = call.param("code");
                    String events = "eventsDetails/" + call.accountId();
                    for (String eventId : tree.getObject(events).keySet()) {
                        JsonArray coupons = coupons(tree, events + "/" + eventId);
                        int index = indexOf(coupons, code);
                        if (index >= 0) {
                            coupons.remove(index);
                            tree.set(events + "/" + eventId + "/coupons", coupons);
                            return null;
                        }
                    }
                    throw new Call.Failure(404, "No coupon " + code);
                }
            }
        });
    }

    /** Creates or replaces organizerCoupons/<account>/<code> from the posted coupon. */
    private JsonElement saveOrganizerCoupon(Call call, boolean edit) throws Exception {
        JsonObject coupon = call.body();
        String code = key(text(coupon, "code"));
        Tree tree = call.tree();
        synchronized (tree) {
            String path = "organizerCoupons/" + call.accountId() + "/" + code;
            JsonElement old = tree.get(path);
            if (edit && old == null) {
                throw new Call.Failure(404, "No coupon " + code);
            }
            if (!edit && old != null) {
                throw new Call.Failure(400, "Coupon code " + code + " already exists");
            }
            coupon.addProperty("code", code);
            coupon.addProperty("forOrganizer", call.accountId());
            stamp(call, coupon, old);
            tree.set(path, coupon);
        }
        return null;
    }

    /** Adds the posted coupon to its event's list, or replaces the one with its code there. */
    private JsonElement saveEventCoupon(Call call, boolean edit) throws Exception {
        JsonObject coupon = call.body();
        String code = key(text(coupon, "code"));
        String eventId = text(coupon, "eventId");
        Tree tree = call.tree();
        synchronized (tree) {
            String events = "eventsDetails/" + call.accountId();
            String event = events + "/" + eventId;
            if (!eventId.matches("[A-Za-z0-9_-]+") || tree.get(event) == null) {
                throw new Call.Failure(404, "No event " + eventId);
            }
            JsonArray coupons = coupons(tree, event);
            int index = indexOf(coupons, code);
            if (edit && index < 0) {
                throw new Call.Failure(404, "No coupon " + code + " on this event");
            }
            if (!edit) {
                for (String other : tree.getObject(events).keySet()) {
                    if (indexOf(coupons(tree, events + "/" + other), code) >= 0) {
                        throw new Call.Failure(400, "Coupon code " + code + " already exists");
                    }
                }
            }
            coupon.addProperty("code", code);
            stamp(call, coupon, index < 0 ? null : coupons.get(index));
            if (index < 0) {
                coupons.add(coupon);
            } else {
                coupons.set(index, coupon);
            }
            tree.set(event + "/coupons", coupons);
        }
        return null;
    }

    /** Keeps who made the coupon and when; a new coupon is made now by the caller. */
    private static void stamp(Call call, JsonObject coupon, JsonElement old) {
        JsonObject before = old != null && old.isJsonObject() ? old.getAsJsonObject() : null;
        coupon.addProperty("createdBy", before != null && before.has("createdBy")
                ? before.get("createdBy").getAsString() : call.accountId());
        coupon.addProperty("createdOn", before != null && before.has("createdOn")
                ? before.get("createdOn").getAsLong() : System.currentTimeMillis());
    }

    /** The event's coupon list (a copy), empty when it has none. */
    private static JsonArray coupons(Tree tree, String eventPath) {
        JsonElement coupons = tree.get(eventPath + "/coupons");
        JsonArray list = new JsonArray();
        if (coupons != null && coupons.isJsonArray()) {
            list = coupons.getAsJsonArray();
        } else if (coupons != null && coupons.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : coupons.getAsJsonObject().entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    private static int indexOf(JsonArray coupons, String code) {
        for (int i = 0; i < coupons.size(); i++) {
            JsonElement coupon = coupons.get(i);
            if (coupon.isJsonObject() && coupon.getAsJsonObject().has("code")
                    && coupon.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    /** A required text field of the body; 400 when missing or blank. */
    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
            throw new Call.Failure(400, "Please enter " + name);
        }
        return value.getAsString().trim();
    }

    /** A code or id usable as one key of the tree; 400 otherwise. */
    private static String key(String value) {
        if (value == null || !value.matches("[A-Za-z0-9_-]+")) {
            throw new Call.Failure(400, "Coupon code can have letters, digits, '-' and '_' only");
        }
        return value;
    }
}
