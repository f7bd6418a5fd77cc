package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The API's event set-up area, used by the create-event wizard and the event edit screens:
 * <ul>
 * <li>PUT events/v3/update: the body is the whole event. Without an id it creates the event
 * (a new id, unpublished and under review); with an id of the caller's it updates it, keeping the
 * server's own state (published, under review, QA, stats) and putting the event under review when
 * the app marks it subjected to review. New occurrences get an id and ticketing on. It writes
 * eventsDetails/&lt;account&gt;/&lt;id&gt; (the event), eventCards/&lt;account&gt;/&lt;id&gt; (its summary)
 * and events/&lt;account&gt;/&lt;id&gt;/title, and answers the stored event.</li>
 * <li>POST api/add_image_upload {url}: takes an image uploaded to this server's storage, keeps a
 * processed copy under storage processed/&lt;sha-1 of the bytes&gt;.jpg and answers
 * {image_json: {processed_image_url, original_url, size, content_type}}.</li>
 * <li>GET api/get_questions_template: the question templates of the tree's questionTemplates
 * ({configs: {&lt;node type&gt;: {&lt;question&gt;: {...}}}}).</li>
 * </ul>
 */
class EventSetupApi implements Routes.Area {

    /** The id number that the first event made here gets when the tree holds none higher. */
    private static final int FIRST_EVENT_NUMBER = 5001;

    @Override
    public void register(Routes routes) {
        routes.add("PUT", "/_ah/api/events/v3/update", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return update(call);
            }
        });
        routes.add("POST", "/api/add_image_upload", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) throws Exception {
                return addImage(call);
            }
        });
        routes.add("GET", "/api/get_questions_template", new Routes.Route() {
            @Override
            public JsonElement handle(Call call) {
                call.accountId();
                JsonElement templates = call.tree().get("questionTemplates");
                if (templates == null) {
                    throw new Call.Failure(404, "no question templates");
                }
                return templates;
            }
        });
    }

    /** Creates or updates the event in the body; see the class comment. */
    private JsonObject update(Call call) throws IOException {
        String accountId = call.accountId();
        JsonObject detail = call.body();
        detail.remove("addEventSource");
        if (text(detail, "title").trim().isEmpty()) {
            throw new Call.Failure(400, "An event needs a title");
        }
        Tree tree = call.tree();
        synchronized (tree) {
            String id = text(detail, "id");
            JsonElement stored = id.isEmpty() ? null : tree.get(Tree.join("eventsDetails", accountId, id));
            JsonObject card;
            if (id.isEmpty()) {
                id = newEventId(tree);
                detail.addProperty("isPublished", false);
                detail.addProperty("isUnderReview", true);
                detail.addProperty("isQADisapproved", false);
                card = new JsonObject();
                card.addProperty("isPrimary", true);
                card.addProperty("shortUrl", "https://tix.example/" + id);
                card.addProperty("checkoutShortUrl", "https://tix.example/c/" + id);
                card.addProperty("eventStateComment", "Waiting for review of the event");
                for (String count : new String[]{"attendeesCount", "leads2Count", "numTickets", "totalEmailRequestSent"}) {
                    card.addProperty(count, 0);
                }
            } else if (stored == null || !stored.isJsonObject()) {
                throw new Call.Failure(404, "No event " + id + " for this organizer");
            } else {
                JsonObject before = stored.getAsJsonObject();
                for (String own : new String[]{"isPublished", "isUnderReview", "isQADisapproved", "stats"}) {
                    detail.remove(own);
                    if (before.has(own)) {
                        detail.add(own, before.get(own));
                    }
                }
                card = tree.getObject(Tree.join("eventCards", accountId, id));
                if (flag(detail, "isEventSubjectedToReview")) {
                    detail.addProperty("isUnderReview", true);
                    String sections = text(detail, "sectionsSubjectedToReview");
                    card.addProperty("eventStateComment", "Waiting for review of the "
                            + (sections.isEmpty() ? "changes" : sections));
                }
            }
            detail.addProperty("id", id);
            numberOccurrences(detail);
            fillCard(card, detail);
            tree.set(Tree.join("eventsDetails", accountId, id), detail);
            tree.set(Tree.join("eventCards", accountId, id), card);
            tree.set(Tree.join("events", accountId, id, "title"), detail.get("title"));
            return detail;
        }
    }

    /** An id "ev&lt;n&gt;" one above the highest such id of any organizer. */
    private static String newEventId(Tree tree) {
        int highest = FIRST_EVENT_NUMBER - 1;
        for (Map.Entry<String, JsonElement> organizer : tree.getObject("eventsDetails").entrySet()) {
            if (!organizer.getValue().isJsonObject()) {
                continue;
            }
            for (String id : organizer.getValue().getAsJsonObject().keySet()) {
                if (id.matches("ev\\d{1,9}")) {
                    highest = Math.max(highest, Integer.parseInt(id.substring(2)));
                }
            }
        }
        return "ev" + (highest + 1);
    }

    /** Gives each occurrence without an id the next free id, with its ticketing on. */
    private static void numberOccurrences(JsonObject detail) {
        if (!detail.has("durations") || !detail.get("durations").isJsonArray()) {
            return;
        }
        JsonArray durations = detail.getAsJsonArray("durations");
        long highest = 0;
        for (JsonElement timing : durations) {
            highest = Math.max(highest, number(timing.getAsJsonObject(), "id"));
        }
        for (JsonElement element : durations) {
            JsonObject timing = element.getAsJsonObject();
            if (number(timing, "id") <= 0) {
                timing.addProperty("id", ++highest);
                timing.addProperty("isTicketingEnabled", true);
            }
        }
    }

    /**
     * Copies the summary that the event lists show from the event onto its card; the card keeps
     * its counts and stats, and its picture while the event has none.
     */
    private static void fillCard(JsonObject card, JsonObject detail) {
        for (String key : new String[]{"id", "title", "venue", "city", "isEverGreen", "isPublished",
                "isUnderReview", "isQADisapproved", "isTicketingEnabled", "durations"}) {
            card.remove(key);
            if (detail.has(key)) {
                card.add(key, detail.get(key));
            }
        }
        if (detail.has("images") && detail.get("images").isJsonArray() && detail.getAsJsonArray("images").size() > 0) {
            card.add("imgUrl", detail.getAsJsonArray("images").get(0));
        }
        boolean past = !flag(detail, "isEverGreen") && card.has("durations");
        if (past) {
            for (JsonElement timing : card.getAsJsonArray("durations")) {
                if (number(timing.getAsJsonObject(), "startDateTime") > System.currentTimeMillis()) {
                    past = false;
                }
            }
        }
        card.addProperty("isPastEvent", past);
    }

    /** Keeps a processed copy of an image in this server's storage; see the class comment. */
    private JsonObject addImage(Call call) throws IOException {
        call.accountId();
        String url = text(call.body(), "url");
        String path;
        try {
            path = url.isEmpty() ? null : new URI(url).getRawPath();
        } catch (URISyntaxException e) {
            path = null;
        }
        if (path == null || !path.startsWith("/__storage/")) {
            throw new Call.Failure(400, "Not an uploaded image: " + url);
        }
        String base = "http://" + call.header("Host");
        HttpURLConnection source = (HttpURLConnection) new URL(base + path).openConnection();
        if (source.getResponseCode() != 200) {
            source.disconnect();
            throw new Call.Failure(400, "No image at " + url);
        }
        String contentType = source.getContentType();
        byte[] image = read(source.getInputStream());
        source.disconnect();
        if (image.length == 0) {
            throw new Call.Failure(400, "Empty image at " + url);
        }

        String processedUrl = base + "/__storage/processed/" + sha1(image) + ".jpg";
        HttpURLConnection copy = (HttpURLConnection) new URL(processedUrl).openConnection();
        copy.setRequestMethod("PUT");
        copy.setDoOutput(true);
        copy.setRequestProperty("Content-Type", "image/jpeg");
        OutputStream out = copy.getOutputStream();
        out.write(image);
        out.close();
        int status = copy.getResponseCode();
        copy.disconnect();
        if (status != 200) {
            throw new Call.Failure(500, "Could not store the processed image");
        }

        JsonObject imageJson = new JsonObject();
        imageJson.addProperty("processed_image_url", processedUrl);
        imageJson.addProperty("original_url", url);
        imageJson.addProperty("size", image.length);
        imageJson.addProperty("content_type", contentType);
        JsonObject answer = new JsonObject();
        answer.add("image_json", imageJson);
        return answer;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The string at the key, or "" when absent or not a string. */
    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() && value.getAsBoolean();
    }

    private static long number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsLong() : 0;
    }
}
