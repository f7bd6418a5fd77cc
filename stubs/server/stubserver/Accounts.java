package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Who is calling. The sign-in stand-in's id token "idt.<base64url(email)>.<issuedAtMillis>" names
 * the user by e-mail; the organizer with that e-mail is found under organizers/<accountId>, and an
 * unknown e-mail gets a new organizer record. Custom Firebase tokens "fct.<accountId>.<random>"
 * issued by get_token are remembered, so that the Firebase sign-in stand-in can exchange them for
 * the account id.
 */
public class Accounts {

    private final Tree tree;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> customTokens = new ConcurrentHashMap<String, String>();

    Accounts(Tree tree) {
        this.tree = tree;
    }

    /** The e-mail named by an "Authorization: Bearer idt...." header, or null when malformed. */
    public static String emailOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer idt.")) {
            return null;
        }
        String[] parts = authorization.substring("Bearer ".length()).split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Long.parseLong(parts[2]);
            String email = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).trim();
            return email.contains("@") ? email : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A copy of the organizer record with this e-mail, made first when there is none. */
    public JsonObject organizerFor(String email) {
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
