package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API's Facebook events integration, over the Facebook data of the tree's __facebook (the
 * Graph stand-in's data). Linked accounts and imports are kept under fbDiyOrganizers/<accountId>.
 * <ul>
 * <li>api/add_fb_diy_organizer_in_eh {fb_id, organizer_account_name, access_token}: links the
 * Facebook user to the caller's account; the access token must be that user's.</li>
 * <li>api/get_events_by_fb_diy_organizer/{accountId}: {users[], pages[], events[]} of the linked
 * users, each event flagged imported_in_eh with its event id once imported.</li>
 * <li>api/import_fb_event_in_eh {fb_event_url}: makes an event of a linked user's or page's
 * Facebook event, written to eventCards/ and eventsDetails/ (under review, ticketing off), so it
 * shows in My events.</li>
 * </ul>
 */
class FacebookEventsApi implements Routes.Area {

    /** How long a linked account's access token stays valid. */
    static final long TOKEN_VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;

    /** Length of an imported event whose Facebook event names no end. */
    static final long DEFAULT_LENGTH_MS = 3L * 60 * 60 * 1000;

    private static final Pattern EVENT_URL = Pattern.compile("/events/(\\d+)/?$");

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/api/add_fb_diy_organizer_in_eh", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return addOrganizer(call);
            }
        });
        routes.add("GET", "/api/get_events_by_fb_diy_organizer/{accountId}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return getEvents(call);
            }
        });
        routes.add("POST", "/api/import_fb_event_in_eh", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return importEvent(call);
            }
        });
    }

    private JsonElement addOrganizer(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String fbId = text(body, "fb_id");
        if (!accountId.equals(text(body, "organizer_account_name"))) {
            throw new Call.Failure(403, "not the caller's account");
        }
        // The token is only compared with "fbt." followed by the Facebook user id; this stub does
        // not ask Facebook whether the token is valid or whose it is. Real Facebook tokens are
        // opaque strings that Facebook issues.
        if (fbId.isEmpty() || !("fbt." + fbId).equals(text(body, "access_token"))) {
            throw new Call.Failure(401, "access token is not Facebook user " + fbId + "'s");
        }
        // Users, pages and events are read from the tree's __facebook entries here and in the
        // other routes; none of them is requested from the Graph API.
        JsonElement user = call.tree().get(Tree.join("__facebook", fbId));
        if (user == null || !user.isJsonObject()) {
            throw new Call.Failure(404, "no Facebook user " + fbId);
        }
        JsonObject link = new JsonObject();
        link.addProperty("fb_id", fbId);
        link.addProperty("name", text(user.getAsJsonObject(), "name"));
        link.addProperty("access_token", text(body, "access_token"));
        link.addProperty("token_validity_timestamp", System.currentTimeMillis() + TOKEN_VALIDITY_MS);
        call.tree().set(Tree.join("fbDiyOrganizers", accountId, "users", fbId), link);
        return null;
    }

    private JsonElement getEvents(Call call) {
        String accountId = call.accountId();
        if (!accountId.equals(call.param("accountId"))) {
            throw new Call.Failure(403, "not the caller's account");
        }
        JsonObject organizer = call.tree().getObject(Tree.join("fbDiyOrganizers", accountId));
        JsonObject imported = organizer.has("imported") ? organizer.getAsJsonObject("imported") : new JsonObject();
        JsonArray users = new JsonArray();
        JsonArray pages = new JsonArray();
        JsonArray events = new JsonArray();
        JsonObject links = organizer.has("users") ? organizer.getAsJsonObject("users") : new JsonObject();
        for (String fbId : links.keySet()) {
            JsonObject link = links.getAsJsonObject(fbId);
            JsonObject fbUser = call.tree().getObject(Tree.join("__facebook", fbId));
            JsonObject user = new JsonObject();
            user.addProperty("name", text(fbUser, "name"));
            user.addProperty("image_url", text(fbUser, "picture"));
            long validity = link.get("token_validity_timestamp").getAsLong();
            user.addProperty("token_expired", validity <= System.currentTimeMillis());
            user.addProperty("token_validity_timestamp", String.valueOf(validity));
            users.add(user);
            addEvents(fbUser, imported, events);
            for (JsonElement page : list(fbUser, "accounts")) {
                JsonObject pageObject = page.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("name", text(pageObject, "name"));
                row.addProperty("image_url", text(pageObject, "picture"));
                pages.add(row);
                addEvents(call.tree().getObject(Tree.join("__facebook", text(pageObject, "id"))), imported, events);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        answer.add("pages", pages);
        answer.add("events", events);
        return answer;
    }

    /** Adds the rows of a Facebook user's or page's events. */
    private static void addEvents(JsonObject owner, JsonObject imported, JsonArray events) {
        for (JsonElement element : list(owner, "events")) {
            JsonObject fbEvent = element.getAsJsonObject();
            String fbEventId = text(fbEvent, "id");
            JsonObject row = new JsonObject();
            row.addProperty("name", text(fbEvent, "name"));
            row.addProperty("eid", imported.has(fbEventId) ? imported.get(fbEventId).getAsString() : "");
            row.addProperty("image_url", text(fbEvent, "picture"));
            row.addProperty("city", city(fbEvent));
            row.addProperty("url", "https://www.facebook.com/events/" + fbEventId + "/");
            row.addProperty("imported_in_eh", imported.has(fbEventId));
            events.add(row);
        }
    }

    private JsonElement importEvent(Call call) throws Exception {
        String accountId = call.accountId();
        Matcher matcher = EVENT_URL.matcher(text(call.body(), "fb_event_url"));
        if (!matcher.find()) {
            throw new Call.Failure(400, "not a Facebook event url");
        }
        String fbEventId = matcher.group(1);
        JsonObject organizer = call.tree().getObject(Tree.join("fbDiyOrganizers", accountId));
        if (organizer.has("imported") && organizer.getAsJsonObject("imported").has(fbEventId)) {
            // A resent request (the app's retry policy allows one) imports nothing twice.
            return null;
        }
        JsonObject fbEvent = null;
        JsonObject links = organizer.has("users") ? organizer.getAsJsonObject("users") : new JsonObject();
        for (String fbId : links.keySet()) {
            JsonObject fbUser = call.tree().getObject(Tree.join("__facebook", fbId));
            fbEvent = find(fbUser, fbEventId);
            for (JsonElement page : list(fbUser, "accounts")) {
                if (fbEvent == null) {
                    fbEvent = find(call.tree().getObject(Tree.join("__facebook", text(page.getAsJsonObject(), "id"))), fbEventId);
                }
            }
            if (fbEvent != null) {
                break;
            }
        }
        if (fbEvent == null) {
            throw new Call.Failure(404, "no event " + fbEventId + " of a linked Facebook account");
        }

        String eventId = "fb" + fbEventId;
        long start = time(text(fbEvent, "start_time"));
        long end = fbEvent.has("end_time") ? time(text(fbEvent, "end_time")) : start + DEFAULT_LENGTH_MS;
        String venue = fbEvent.has("place") ? text(fbEvent.getAsJsonObject("place"), "name") : "";
        String city = city(fbEvent).toUpperCase();
        String image = text(fbEvent, "picture");

        JsonArray durations = new JsonArray();
        JsonObject duration = new JsonObject();
        duration.addProperty("startDateTime", start);
        duration.addProperty("endDateTime", end);
        duration.addProperty("isTicketingEnabled", true);
        duration.addProperty("id", 1);
        durations.add(duration);
        JsonObject stats = new JsonObject();
        stats.addProperty("numViews", 0);
        stats.addProperty("numAddFavourites", 0);

        JsonObject card = new JsonObject();
        card.addProperty("id", eventId);
        card.addProperty("title", text(fbEvent, "name"));
        card.addProperty("imgUrl", image);
        card.addProperty("venue", venue);
        card.addProperty("city", city);
        card.addProperty("eventStateComment", "Imported from Facebook; waiting for review");
        card.addProperty("isEverGreen", false);
        card.addProperty("isPastEvent", end < System.currentTimeMillis());
        card.addProperty("isFeedbackRequested", false);
        card.addProperty("isPrimary", true);
        card.addProperty("isPublished", false);
        card.addProperty("isQADisapproved", false);
        card.addProperty("isTicketingEnabled", false);
        card.addProperty("isUnderReview", true);
        card.addProperty("attendeesCount", 0);
        card.addProperty("leads2Count", 0);
        card.addProperty("numTickets", 0);
        card.addProperty("totalEmailRequestSent", 0);
        card.add("durations", durations);
        card.add("stats", stats);

        JsonObject details = new JsonObject();
        details.addProperty("id", eventId);
        details.addProperty("title", text(fbEvent, "name"));
        details.addProperty("description", text(fbEvent, "description"));
        details.addProperty("city", city);
        details.addProperty("venue", venue);
        details.addProperty("address", venue);
        details.addProperty("bookingText", "Book Tickets");
        details.addProperty("isTicketingEnabled", false);
        details.addProperty("isPublished", false);
        details.addProperty("chargeConvenienceFee", true);
        details.addProperty("requestPerAttendeeData", false);
        details.add("durations", durations);
        JsonArray images = new JsonArray();
        if (!image.isEmpty()) {
            images.add(image);
        }
        details.add("images", images);
        details.add("stats", stats);

        JsonObject title = new JsonObject();
        title.addProperty("title", text(fbEvent, "name"));

        call.tree().set(Tree.join("eventsDetails", accountId, eventId), details);
        call.tree().set(Tree.join("events", accountId, eventId), title);
        call.tree().set(Tree.join("fbDiyOrganizers", accountId, "imported", fbEventId), new JsonPrimitive(eventId));
        call.tree().set(Tree.join("eventCards", accountId, eventId), card);
        return null;
    }

    /** The Facebook event with this id among the owner's events, or null. */
    private static JsonObject find(JsonObject owner, String fbEventId) {
        for (JsonElement element : list(owner, "events")) {
            if (fbEventId.equals(text(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The "data" list of a Graph edge (e.g. "events", "accounts"), or an empty list. */
    private static JsonArray list(JsonObject owner, String edge) {
        if (owner.has(edge) && owner.get(edge).isJsonObject() && owner.getAsJsonObject(edge).has("data")) {
            return owner.getAsJsonObject(edge).getAsJsonArray("data");
        }
        return new JsonArray();
    }

    /** The city of a Facebook event's place, or "". */
    private static String city(JsonObject fbEvent) {
        if (fbEvent.has("place") && fbEvent.getAsJsonObject("place").has("location")) {
            return text(fbEvent.getAsJsonObject("place").getAsJsonObject("location"), "city");
        }
        return "";
    }

    /** A Graph time such as 2031-02-02T19:00:00+0530 in milliseconds; 400 when it is not one. */
    private static long time(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = format.parse(text, new ParsePosition(0));
        if (date == null) {
            throw new Call.Failure(400, "bad Facebook event time " + text);
        }
        return date.getTime();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }
}
