package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * The API's messages to attendees and contacts. Nothing leaves the machine: each accepted message
 * is recorded under __sent/sms, __sent/attendeeEmails or __sent/contactEmails with the addresses
 * it would go to, worked out from the caller's event and its tickets.
 * <ul>
 * <li>attendees/v1/attendee_sms {text, eventId, isTestSMS, eventOccurrenceTs?}: a test goes to the
 * organizer's mobile; otherwise to the mobiles of the event's tickets (of that occurrence, when
 * one is named).</li>
 * <li>attendees/v1/send_attendee_email/{ts} {eid, content, subject, mailType, additionalRecipients?}:
 * TEST goes to the organizer's email; ATTENDEE to the emails of the occurrence's tickets and the
 * additional recipients, counts one more in the event card's totalEmailRequestSent and is refused
 * once three were sent.</li>
 * <li>organizer/v1/send_email_to_my_contacts {contacts[], eventId, subject}: to the contacts.</li>
 * </ul>
 */
class MessagesApi implements Routes.Area {

    /** Attendee emails an event may have sent; the detail screen hides its card from then on. */
    static final int MAX_ATTENDEE_EMAILS = 3;

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/_ah/api/attendees/v1/attendee_sms", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return sendSms(call);
            }
        });
        routes.add("POST", "/_ah/api/attendees/v1/send_attendee_email/{ts}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return sendAttendeeEmail(call);
            }
        });
        routes.add("POST", "/_ah/api/organizer/v1/send_email_to_my_contacts", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return sendEmailToContacts(call);
            }
        });
    }

    private JsonElement sendSms(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String text = required(body, "text");
        String eventId = required(body, "eventId");
        ownEvent(call, accountId, eventId);
        boolean isTest = body.has("isTestSMS") && body.get("isTestSMS").getAsBoolean();
        Long ts = body.has("eventOccurrenceTs") ? body.get("eventOccurrenceTs").getAsLong() : null;

        JsonArray to = new JsonArray();
        if (isTest) {
            to.add(call.account().get("mobile"));
        } else {
            to = attendeeField(call, accountId, eventId, ts, "mobile");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("organizer", accountId);
        sent.addProperty("eventId", eventId);
        sent.addProperty("text", text);
        sent.addProperty("isTest", isTest);
        if (ts != null) {
            sent.addProperty("eventOccurrenceTs", ts);
        }
        sent.add("to", to);
        call.tree().push("__sent/sms", sent);
        return null;
    }

    private JsonElement sendAttendeeEmail(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String eventId = required(body, "eid");
        String subject = required(body, "subject");
        String content = required(body, "content");
        String mailType = required(body, "mailType");
        long ts;
        try {
            ts = Long.parseLong(call.param("ts"));
        } catch (NumberFormatException e) {
            throw new Call.Failure(400, "bad occurrence " + call.param("ts"));
        }
        JsonObject card = ownEvent(call, accountId, eventId);

        JsonArray to = new JsonArray();
        if (mailType.equals("TEST")) {
            to.add(call.account().get("email"));
        } else if (mailType.equals("ATTENDEE")) {
            int sentBefore = card.has("totalEmailRequestSent") ? card.get("totalEmailRequestSent").getAsInt() : 0;
            if (sentBefore >= MAX_ATTENDEE_EMAILS) {
                throw new Call.Failure(403, "this event has sent its " + MAX_ATTENDEE_EMAILS + " attendee emails");
            }
            to = attendeeField(call, accountId, eventId, ts, "email");
            if (body.has("additionalRecipients")) {
                for (JsonElement address : body.getAsJsonArray("additionalRecipients")) {
                    to.add(new JsonPrimitive(address.getAsString().trim()));
                }
            }
            call.tree().set(Tree.join("eventCards", accountId, eventId, "totalEmailRequestSent"),
                    new JsonPrimitive(sentBefore + 1));
        } else {
            throw new Call.Failure(400, "unknown mailType " + mailType);
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("organizer", accountId);
        sent.addProperty("eventId", eventId);
        sent.addProperty("mailType", mailType);
        sent.addProperty("eventOccurrenceTs", ts);
        sent.addProperty("subject", subject);
        sent.addProperty("content", content);
        sent.add("to", to);
        call.tree().push("__sent/attendeeEmails", sent);
        return null;
    }

    private JsonElement sendEmailToContacts(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String eventId = required(body, "eventId");
        String subject = required(body, "subject");
        JsonObject card = ownEvent(call, accountId, eventId);
        JsonElement contacts = body.get("contacts");
        if (contacts == null || !contacts.isJsonArray() || contacts.getAsJsonArray().size() == 0) {
            throw new Call.Failure(400, "no contacts");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("organizer", accountId);
        sent.addProperty("eventId", eventId);
        sent.addProperty("subject", subject);
        sent.add("link", card.get("shortUrl"));
        sent.add("to", contacts);
        call.tree().push("__sent/contactEmails", sent);
        return null;
    }

    /** The caller's event card; 404 when the caller has no such event. */
    private static JsonObject ownEvent(Call call, String accountId, String eventId) {
        JsonElement card = call.tree().get(Tree.join("eventCards", accountId, eventId));
        if (card == null || !card.isJsonObject()) {
            throw new Call.Failure(404, "no event " + eventId);
        }
        return card.getAsJsonObject();
    }

    /**
     * The field (mobile or email) of each of the event's tickets, once each; only the tickets of
     * the occurrence starting at ts when ts is given.
     */
    private static JsonArray attendeeField(Call call, String accountId, String eventId, Long ts, String field) {
        JsonArray values = new JsonArray();
        JsonObject tickets = call.tree().getObject(Tree.join("attendeeTickets", accountId, eventId));
        for (Map.Entry<String, JsonElement> entry : tickets.entrySet()) {
            JsonObject ticket = entry.getValue().getAsJsonObject();
            if (ts != null && !hasDate(ticket, ts)) {
                continue;
            }
            JsonElement value = ticket.get(field);
            if (value != null && !value.getAsString().isEmpty() && !values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    private static boolean hasDate(JsonObject ticket, long ts) {
        if (ticket.has("eventDateTimes")) {
            for (JsonElement date : ticket.getAsJsonArray("eventDateTimes")) {
                if (date.getAsLong() == ts) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A non-blank string field of the body; 400 when it is missing or blank. */
    private static String required(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
            throw new Call.Failure(400, "missing " + key);
        }
        return value.getAsString();
    }
}
