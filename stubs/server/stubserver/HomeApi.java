package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The API paths of the app's start, home screen and account: the Firebase refresh (sync button),
 * the terms, the profile update with its mobile verification by a one-time code, the review
 * request for a past event and the organizer's sales and payments over a time range.
 * <p>
 * A one-time code is kept under __otp/&lt;accountId&gt; {mobile, code}; the SMS that sends it is
 * recorded under __sent/sms {organizer, text, to}, as the other messages are.
 */
class HomeApi implements Routes.Area {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/_ah/api/firebase/v1/refresh", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                refreshEventCards(call.tree(), call.accountId());
                return null;
            }
        });
        routes.add("POST", "/_ah/api/organizer/v1/sign_terms", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                call.tree().set("organizers/" + call.accountId() + "/isTermsSigned", new JsonPrimitive(true));
                return null;
            }
        });
        routes.add("PUT", "/_ah/api/organizer/v1/update_organizer_profile2", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return updateProfile(call);
            }
        });
        routes.add("POST", "/_ah/api/organizer/v1/verify_otp/{otp}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                verifyOtp(call);
                return null;
            }
        });
        routes.add("POST", "/_ah/api/organizer/v1/resend_otp", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                Tree tree = call.tree();
                String accountId = call.accountId();
                JsonElement pending = tree.get("organizers/" + accountId + "/unverifiedMobile");
                if (pending == null) {
                    throw new Call.Failure(400, "no mobile number waits for verification");
                }
                sendOtp(tree, accountId, pending.getAsString());
                return null;
            }
        });
        routes.add("POST", "/_ah/api/events/v2/request_feedback/{eid}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                String card = "eventCards/" + call.accountId() + "/" + call.param("eid");
                if (call.tree().get(card) == null) {
                    throw new Call.Failure(404, "no such event");
                }
                // The attendees are asked for their reviews; the card no longer offers the request.
                call.tree().set(card + "/isFeedbackRequested", new JsonPrimitive(true));
                return null;
            }
        });
        routes.add("GET", "/_ah/api/organizer/v1/sales/{from}/{to}", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                long from;
                long to;
                try {
                    from = Long.parseLong(call.param("from"));
                    to = Long.parseLong(call.param("to"));
                } catch (NumberFormatException e) {
                    throw new Call.Failure(400, "the range must be two times in milliseconds");
                }
                return sales(call.tree(), call.accountId(), from, to);
            }
        });
    }

    /**
     * Rewrites the counts on each of the organizer's event cards from the records behind them:
     * attendeesCount (bookings), numTickets (tickets booked) and leads2Count (leads).
     */
    static void refreshEventCards(Tree tree, String accountId) {
        synchronized (tree) {
            for (String eventId : tree.getObject("eventCards/" + accountId).keySet()) {
                int bookings = 0;
                int tickets = 0;
                for (Map.Entry<String, JsonElement> ticket : tree.getObject("attendeeTickets/" + accountId + "/" + eventId).entrySet()) {
                    bookings++;
                    tickets += intOf(ticket.getValue().getAsJsonObject(), "numTickets", 1);
                }
                JsonObject counts = new JsonObject();
                counts.addProperty("attendeesCount", bookings);
                counts.addProperty("numTickets", tickets);
                counts.addProperty("leads2Count", tree.getObject("leads/" + accountId + "/" + eventId).size());
                tree.update("eventCards/" + accountId + "/" + eventId, counts);
            }
        }
    }

    /**
     * Saves a new name at once; a new mobile number waits for its one-time code, which is sent.
     * Answers {"name": "updated"|"unchanged", "mobile": "otp_sent"|"unchanged"}.
     */
    private JsonElement updateProfile(Call call) throws Exception {
        JsonObject body = call.body();
        String name = stringOf(body, "name");
        String mobile = stringOf(body, "mobile");
        if (mobile != null && !mobile.matches("[0-9]{10}")) {
            throw new Call.Failure(400, "the mobile number must have 10 digits");
        }
        if (name != null && name.trim().isEmpty()) {
            throw new Call.Failure(400, "the name is empty");
        }
        Tree tree = call.tree();
        String accountId = call.accountId();
        String organizer = "organizers/" + accountId;
        JsonObject answer = new JsonObject();
        synchronized (tree) {
            JsonObject record = tree.getObject(organizer);
            if (name != null && !name.equals(stringOf(record, "name"))) {
                tree.set(organizer + "/name", new JsonPrimitive(name));
                answer.addProperty("name", "updated");
            } else {
                answer.addProperty("name", "unchanged");
            }
            if (mobile != null && !mobile.equals(stringOf(record, "mobile"))) {
                tree.set(organizer + "/unverifiedMobile", new JsonPrimitive(mobile));
                sendOtp(tree, accountId, mobile);
                answer.addProperty("mobile", "otp_sent");
            } else {
                if (mobile != null) {
                    // Back to the number on record: no other number waits for its code.
                    tree.delete(organizer + "/unverifiedMobile");
                    tree.delete("__otp/" + accountId);
                }
                answer.addProperty("mobile", "unchanged");
            }
        }
        return answer;
    }

    /** The right code makes the waiting number the organizer's mobile; a wrong one is refused. */
    private void verifyOtp(Call call) {
        Tree tree = call.tree();
        String accountId = call.accountId();
        synchronized (tree) {
            JsonObject otp = tree.getObject("__otp/" + accountId);
            JsonElement pending = tree.get("organizers/" + accountId + "/unverifiedMobile");
            if (pending == null || !otp.has("code")) {
                throw new Call.Failure(400, "no mobile number waits for verification");
            }
            if (!otp.get("code").getAsString().equals(call.param("otp"))) {
                throw new Call.Failure(400, "wrong code");
            }
            tree.set("organizers/" + accountId + "/mobile", pending);
            tree.delete("organizers/" + accountId + "/unverifiedMobile");
            tree.delete("__otp/" + accountId);
        }
    }

    /** Makes a new six-digit code for the number, keeps it and records the SMS that sends it. */
    private void sendOtp(Tree tree, String accountId, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("code", code);
        tree.set("__otp/" + accountId, otp);
        JsonObject sms = new JsonObject();
        sms.addProperty("organizer", accountId);
        sms.addProperty("text", code + " is your verification code");
        JsonArray to = new JsonArray();
        to.add(mobile);
        sms.add("to", to);
        // The code is only pushed onto the tree's __sent/sms list, so no SMS reaches the phone; it
        // can be read from __sent/sms or __otp/<accountId>.
        tree.push("__sent/sms", sms);
    }

    /**
     * {"sales": [...], "payments": [...]}: the bookings made in [from, to) and the payments
     * transferred in it, for all the organizer's events. Bookings come from the sales ledger
     * (salesPayments/&lt;account&gt;/&lt;event&gt;/sales); paid tickets with no ledger entry
     * (attendeeTickets, booking id "&lt;booking&gt;-&lt;n&gt;") are counted as their own booking.
     * Each sale has eventId, bookingId, eventName, userName, numTickets, bookingTimestamp, sales,
     * commission and earning (sales - commission).
     */
    static JsonObject sales(Tree tree, String accountId, long from, long to) {
        JsonArray sales = new JsonArray();
        JsonArray payments = new JsonArray();
        synchronized (tree) {
            JsonObject ledger = tree.getObject("salesPayments/" + accountId);
            JsonObject tickets = tree.getObject("attendeeTickets/" + accountId);
            JsonObject cards = tree.getObject("eventCards/" + accountId);
            Set<String> eventIds = new TreeSet<String>(ledger.keySet());
            eventIds.addAll(tickets.keySet());
            for (String eventId : eventIds) {
                String eventName = cards.has(eventId) ? stringOf(cards.getAsJsonObject(eventId), "title") : null;
                JsonObject eventLedger = ledger.has(eventId) ? ledger.getAsJsonObject(eventId) : new JsonObject();
                JsonObject booked = eventLedger.has("sales") ? eventLedger.getAsJsonObject("sales") : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : booked.entrySet()) {
                    JsonObject sale = entry.getValue().getAsJsonObject();
                    long at = longOf(sale, "bookingTimestamp");
                    if (at < from || at >= to) {
                        continue;
                    }
                    double amount = doubleOf(sale, "sales");
                    double commission = doubleOf(sale, "commission");
                    sales.add(saleOf(eventId, entry.getKey(), orElse(stringOf(sale, "eventName"), eventName),
                            stringOf(sale, "userName"), intOf(sale, "numTickets", 0), at, amount, commission));
                }
                JsonObject eventTickets = tickets.has(eventId) ? tickets.getAsJsonObject(eventId) : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : eventTickets.entrySet()) {
                    JsonObject ticket = entry.getValue().getAsJsonObject();
                    String bookingId = orElse(stringOf(ticket, "bookingId"), entry.getKey());
                    String ledgerId = bookingId.contains("-") ? bookingId.substring(0, bookingId.lastIndexOf('-')) : bookingId;
                    long at = longOf(ticket, "bookedOnTs");
                    if (booked.has(ledgerId) || booked.has(bookingId) || !booleanOf(ticket, "hasPaid")
                            || at < from || at >= to) {
                        continue;
                    }
                    double amount = ticket.has("saleAmount") ? doubleOf(ticket, "saleAmount") : doubleOf(ticket, "amount");
                    sales.add(saleOf(eventId, bookingId, orElse(stringOf(ticket, "eventName"), eventName),
                            stringOf(ticket, "name"), intOf(ticket, "numTickets", 1), at, amount,
                            doubleOf(ticket, "ehCommission")));
                }
                JsonObject paid = eventLedger.has("payments") ? eventLedger.getAsJsonObject("payments") : new JsonObject();
                for (Map.Entry<String, JsonElement> entry : paid.entrySet()) {
                    JsonObject payment = entry.getValue().getAsJsonObject().deepCopy();
                    long at = longOf(payment, "transferedTimestamp");
                    if (at < from || at >= to) {
                        continue;
                    }
                    payment.addProperty("eventId", eventId);
                    if (!payment.has("eventName") && eventName != null) {
                        payment.addProperty("eventName", eventName);
                    }
                    payments.add(payment);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("sales", sales);
        answer.add("payments", payments);
        return answer;
    }

    private static JsonObject saleOf(String eventId, String bookingId, String eventName, String userName,
                                     int numTickets, long at, double amount, double commission) {
        JsonObject sale = new JsonObject();
        sale.addProperty("eventId", eventId);
        sale.addProperty("bookingId", bookingId);
        sale.addProperty("eventName", eventName);
        sale.addProperty("userName", userName);
        sale.addProperty("numTickets", numTickets);
        sale.addProperty("bookingTimestamp", at);
        sale.addProperty("sales", amount);
        sale.addProperty("commission", commission);
        sale.addProperty("earning", amount - commission);
        return sale;
    }

    private static String orElse(String value, String otherwise) {
        return value != null ? value : otherwise;
    }

    private static String stringOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static long longOf(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double doubleOf(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int intOf(JsonObject object, String key, int otherwise) {
        try {
            return object.has(key) ? object.get(key).getAsInt() : otherwise;
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean booleanOf(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() && object.get(key).getAsBoolean();
    }
}
