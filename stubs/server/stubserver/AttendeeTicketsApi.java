/*
 * Handles three POST routes that change one caller's booking in the shared tree. Each handler gets
 * the caller's account id from the Bearer token through Call.accountId. Booking-level handlers
 * then find the tickets with Booking.find, which scans each event under
 * attendeeTickets/<accountId> for keys that start with "<bookingId>-". Every tree read and write
 * happens while synchronized on the tree, so a handler's checks and changes form one step against
 * other code that locks the same tree. Bad input and unknown ids end as Call.Failure statuses, and
 * the handlers return null, which Call.sendJson answers as 204 when sent with status 200.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The API paths that change one booking's tickets (attendeeTickets/<accountId>/<eventId>/<bookingId>-<n>,
 * one per attendee of booking <bookingId>):
 * <ul>
 * <li>attendees/v1/save_primary_details {bookingId, name?, email?, mobile?}: the new contact
 * details on every ticket of the booking, and the name on its sale.</li>
 * <li>attendees/v1/save_organizer_data/{ticketBookingId}/{text}: the organizer's note on one
 * ticket; a blank text removes it. Answers 204.</li>
 * <li>attendees/v1/refund {bookingId, reason, refundAmount, doNotCancel}: records the refund as a
 * sale of minus the amount (salesPayments/.../sales/<bookingId>R, with the tickets it cancels),
 * at most the amount paid and once per booking; unless doNotCancel, the booking's tickets and
 * check-ins go and the event card counts them no more.</li>
 * </ul>
 */
class AttendeeTicketsApi implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/_ah/api/attendees/v1/save_primary_details", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return savePrimaryDetails(call);
            }
        });
        routes.add("POST", "/_ah/api/attendees/v1/save_organizer_data/{ticketId}/{text}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String accountId = call.accountId();
                String ticketId = call.param("ticketId");
                // The text is a decoded path segment, and Call.decode keeps '+' literal instead of
                // turning it into a space.
                String text = call.param("text").trim();
                synchronized (call.tree()) {
                    // Events are scanned in key order, and only the first event holding the ticket
                    // key is changed.
                    for (String eventId : call.tree().getObject(Tree.join("attendeeTickets", accountId)).keySet()) {
                        String path = Tree.join("attendeeTickets", accountId, eventId, ticketId);
                        if (call.tree().get(path) != null) {
                            call.tree().set(Tree.join(path, "organizerData"), text.isEmpty() ? null : new JsonPrimitive(text));
                            return null;
                        }
                    }
                }
                // Reached only when no event of the caller holds the ticket; the lock has been
                // released by then.
                throw new Call.Failure(404, "no ticket " + ticketId);
            }
        });
        routes.add("POST", "/_ah/api/attendees/v1/refund", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return refund(call);
            }
        });
    }

    private static JsonElement savePrimaryDetails(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String bookingId = EventDetailApi.stringOf(body, "bookingId");
        JsonObject details = new JsonObject();
        // Only non-blank values are kept, trimmed, so an empty name in the body leaves the stored
        // name as it is.
        for (String key : new String[]{"name", "email", "mobile"}) {
            String value = EventDetailApi.stringOf(body, key);
            if (value != null && !value.trim().isEmpty()) {
                details.addProperty(key, value.trim());
            }
        }
        if (details.size() == 0) {
            throw new Call.Failure(400, "nothing to save");
        }
        if (details.has("email") && !details.get("email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Call.Failure(400, "not an email address");
        }
        // Allows an optional leading '+' and then 10 to 13 digits: "+919876543210" (12 digits)
        // passes, while "98765-43210" fails on the dash.
        if (details.has("mobile") && !details.get("mobile").getAsString().matches("\\+?[0-9]{10,13}")) {
            throw new Call.Failure(400, "not a mobile number");
        }
        synchronized (call.tree()) {
            Booking booking = Booking.find(call, accountId, bookingId);
            for (String ticket : booking.tickets) {
                call.tree().update(Tree.join(booking.eventPath("attendeeTickets"), ticket), details);
            }
            // The name on the sale is rewritten only when a sale record exists, so no sale node is
            // made for a booking without one.
            if (details.has("name") && call.tree().get(Tree.join(booking.eventPath("salesPayments"), "sales", bookingId)) != null) {
                call.tree().set(Tree.join(booking.eventPath("salesPayments"), "sales", bookingId, "userName"), details.get("name"));
            }
        }
        return null;
    }

    private static JsonElement refund(Call call) throws Exception {
        String accountId = call.accountId();
        JsonObject body = call.body();
        String bookingId = EventDetailApi.stringOf(body, "bookingId");
        if (!body.has("refundAmount") || body.get("refundAmount").getAsDouble() <= 0) {
            throw new Call.Failure(400, "refundAmount must be above 0");
        }
        double amount = body.get("refundAmount").getAsDouble();
        // Tickets are kept only when doNotCancel is present and true; a missing flag cancels.
        boolean cancel = !body.has("doNotCancel") || !body.get("doNotCancel").getAsBoolean();
        synchronized (call.tree()) {
            Booking booking = Booking.find(call, accountId, bookingId);
            String salesPath = Tree.join(booking.eventPath("salesPayments"), "sales");
            // The "R" suffix marks the refund's sale record. Once it exists, any second refund of
            // the booking gets 409, even a partial one.
            if (call.tree().get(Tree.join(salesPath, bookingId + "R")) != null) {
                throw new Call.Failure(409, "booking " + bookingId + " was refunded already");
            }
            double paid = 0;
            int numTickets = 0;
            String userName = null;
            for (String ticket : booking.tickets) {
                JsonObject data = call.tree().getObject(Tree.join(booking.eventPath("attendeeTickets"), ticket));
                // Missing fields count as 0. For tickets B7-1 with amount 300 and B7-2 with amount
                // 200, paid is 500, so refundAmount 600 fails and 500 passes. userName ends up as
                // the last ticket's name.
                paid += data.has("amount") ? data.get("amount").getAsDouble() : 0;
                numTickets += data.has("numTickets") ? data.get("numTickets").getAsInt() : 0;
                userName = EventDetailApi.stringOf(data, "name");
            }
            if (amount > paid) {
                throw new Call.Failure(400, "refundAmount is above the " + paid + " paid");
            }
            JsonObject sale = new JsonObject();
            sale.addProperty("bookingId", bookingId + "R");
            sale.addProperty("eventId", booking.eventId);
            sale.add("eventName", call.tree().get(Tree.join("eventCards", accountId, booking.eventId, "title")));
            sale.addProperty("userName", userName);
            // A refund that keeps the tickets records 0 tickets, since none are given back.
            sale.addProperty("numTickets", cancel ? numTickets : 0);
            sale.addProperty("bookingTimestamp", System.currentTimeMillis());
            sale.addProperty("sales", -amount);
            sale.addProperty("commission", 0);
            sale.addProperty("earning", -amount);
            sale.addProperty("reason", EventDetailApi.stringOf(body, "reason"));
            call.tree().set(Tree.join(salesPath, bookingId + "R"), sale);
            if (cancel) {
                for (String ticket : booking.tickets) {
                    call.tree().delete(Tree.join(booking.eventPath("attendeeTickets"), ticket));
                    call.tree().delete(Tree.join(booking.eventPath("checkins"), ticket));
                }
                String card = Tree.join("eventCards", accountId, booking.eventId);
                JsonObject counts = call.tree().getObject(card);
                JsonObject update = new JsonObject();
                // attendeesCount drops by the number of ticket keys, and numTickets by their
                // summed numTickets fields. For a card of 3 and 5 and a booking of 2 keys holding
                // 4 tickets, the card becomes 1 and 1. Math.max keeps a card that was already
                // lower at 0 rather than negative.
                update.addProperty("attendeesCount", Math.max(0, intOf(counts, "attendeesCount") - booking.tickets.size()));
                update.addProperty("numTickets", Math.max(0, intOf(counts, "numTickets") - numTickets));
                call.tree().update(card, update);
            }
        }
        return null;
    }

    /**
     * A missing key reads as 0.
     */
    private static int intOf(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    /** A booking of the caller: its event and the keys of its tickets. */
    static class Booking {
        final String accountId;
        final String eventId;
        final List<String> tickets = new ArrayList<String>();

        private Booking(String accountId, String eventId) {
            this.accountId = accountId;
            this.eventId = eventId;
        }

        /**
         * attendeeTickets, salesPayments and checkins all use this root/accountId/eventId layout.
         */
        String eventPath(String root) {
            return Tree.join(root, accountId, eventId);
        }

        /** The caller's booking with the id, from its tickets "<bookingId>-<n>"; 404 when none. */
        static Booking find(Call call, String accountId, String bookingId) {
            // A null or empty id goes straight to 404 instead of matching every key that starts
            // with "-".
            if (bookingId != null && !bookingId.isEmpty()) {
                for (Map.Entry<String, JsonElement> event : call.tree().getObject(Tree.join("attendeeTickets", accountId)).entrySet()) {
                    Booking booking = new Booking(accountId, event.getKey());
                    for (String ticket : event.getValue().getAsJsonObject().keySet()) {
                        // The dash in the prefix keeps booking "12" from taking ticket "123-1".
                        if (ticket.startsWith(bookingId + "-")) {
                            booking.tickets.add(ticket);
                        }
                    }
                    // The first event with a match wins, so tickets with the same booking id in
                    // later events are left out.
                    if (!booking.tickets.isEmpty()) {
                        return booking;
                    }
                }
            }
            throw new Call.Failure(404, "no booking " + bookingId);
        }
    }
}
