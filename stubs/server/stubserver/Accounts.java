package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who is calling. The sign-in stand-in's id token "idt.<base64url(email)>.<issuedAtMillis>", with
 * ".<base64url(name)>" after it when the form had a name, names the user by e-mail; the organizer
 * with that e-mail is found under organizers/<accountId>, and an unknown e-mail gets a new organizer
 * record with that name and the commission rate of a new account. Custom Firebase tokens
 * "fct.<accountId>.<random>" issued by get_token are remembered, so that the Firebase sign-in
 * stand-in can exchange them for the account id.
 */
public class Accounts {

    /** The commission rate, in percent, of a new organizer account. */
    public static final double NEW_ORGANIZER_COMMISSION = 5.0;

    private final Tree tree;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> customTokens = new ConcurrentHashMap<String, String>();

    Accounts(Tree tree) {
        this.tree = tree;
    }

    /** The e-mail named by an "Authorization: Bearer idt...." header, or null when malformed. */
    public static String emailOf(String authorization) {
        String[] parts = tokenParts(authorization);
        if (parts == null) {
            return null;
        }
        String email = parts[0].trim();
        return email.contains("@") ? email : null;
    }

    /** The name named by an "Authorization: Bearer idt...." header, or null when it names none. */
    public static String nameOf(String authorization) {
        String[] parts = tokenParts(authorization);
        return parts == null || parts[1] == null ? null : parts[1].trim();
    }

    /** The decoded e-mail and name (null when absent) of a well-formed id token header, or null. */
    private static String[] tokenParts(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer idt.")) {
            return null;
        }
        String[] parts = authorization.substring("Bearer ".length()).split("\\.");
        if (parts.length != 3 && parts.length != 4) {
            return null;
        }
        try {
            Long.parseLong(parts[2]);
            return new String[]{decode(parts[1]), parts.length == 4 ? decode(parts[3]) : null};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    /**
     * A copy of the organizer record with this e-mail, made first when there is none, with the
     * name (when not null) and the commission rate of a new account.
     */
    public JsonObject organizerFor(String email, String name) {
        synchronized (tree) {
            for (Map.Entry<String, JsonElement> entry : tree.getObject("organizers").entrySet()) {
                JsonObject organizer = entry.getValue().getAsJsonObject();
                if (organizer.has("email") && organizer.get("email").getAsString().equalsIgnoreCase(email)) {
                    if (!organizer.has("accountId")) {
                        organizer.addProperty("accountId", entry.getKey());
                    }
                    return organizer;
                }
            }
            String accountId;
            do {
                accountId = Long.toString(1000000000000000L + (long) (random.nextDouble() * 8999999999999999L));
            } while (tree.get("organizers/" + accountId) != null);
            JsonObject organizer = new JsonObject();
            organizer.addProperty("accountId", accountId);
            organizer.addProperty("email", email);
            if (name != null) {
                organizer.addProperty("name", name);
            }
            organizer.addProperty("organizerCommission", NEW_ORGANIZER_COMMISSION);
            tree.set("organizers/" + accountId, organizer);
            return organizer;
        }
    }

    /** Issues a custom Firebase token for the account and remembers it. */
    public String issueCustomToken(String accountId) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String token = "fct." + accountId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        customTokens.put(token, accountId);
        return token;
    }

    /** The account id of a custom token that this server issued, or null. */
    public String accountOfCustomToken(String token) {
        return token == null ? null : customTokens.get(token);
    }
}
