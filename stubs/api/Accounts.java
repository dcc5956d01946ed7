// Stands in for the app's backend: the account acts (sign-up, sign-in, tokens, Facebook sign-in,
// newsletters, passwords, removal, marketing profile).
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts, their passwords and tokens, kept in memory from the accounts of accounts.json.
 * Requests carry a JSON text in the form fields "jform" ({"account":{...}}) or "jmarketing".
 * Failures: 400 malformed request, 401 no matching account / token / password, 403 wrong digest
 * (hex SHA-1 of the API key followed by the device id), 409 with account.status 0 when the e-mail
 * already has an account.
 */
final class Accounts {

    private static final String[] NOT_MARKETING = {"email", "token", "fb_token", "device_id", "digest"};

    private final String apiKey;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Set<String> resetRequests = new HashSet<>();

    Accounts(JsonObject data) {
        apiKey = data.get("apiKey").getAsString();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = new Account(seed.get("email").getAsString(), seed.get("password").getAsString());
            account.nrjNewsletter = seed.get("nrjNewsletter").getAsBoolean();
            account.partnersNewsletter = seed.get("partnersNewsletter").getAsBoolean();
            account.lastName = seed.get("lastName").getAsString();
            account.marketing = seed.getAsJsonObject("marketing").deepCopy();
            accounts.add(account);
        }
    }

    synchronized ApiServer.Reply create(Map<String, String> form) {
        JsonObject fields = account(form, "jform");
        if (!digestMatches(fields)) {
            return ApiServer.Reply.error(403, "bad digest");
        }
        String email = text(fields, "email");
        String password = text(fields, "password");
        if (email == null || password == null) {
            throw new IllegalArgumentException("email and password required");
        }
        if (byEmail(email) != null) {
            JsonObject exists = new JsonObject();
            exists.addProperty("status", 0);
            JsonObject answer = new JsonObject();
            answer.add("account", exists);
            return ApiServer.Reply.status(409, answer);
        }
        Account account = new Account(email, password);
        account.lastName = text(fields, "last_name");
        account.nrjNewsletter = fields.has("nrj_newsletter") && fields.get("nrj_newsletter").getAsBoolean();
        account.partnersNewsletter = fields.has("partners_newsletter") && fields.get("partners_newsletter").getAsBoolean();
        if (form.get("jmarketing") != null) {
            merge(account, object(form, "jmarketing"));
        }
        accounts.add(account);
        return signedIn(account, newToken(account));
    }

    /**
     * get_account_token: e-mail and password give a new token.
     */
    synchronized ApiServer.Reply token(Map<String, String> form) {
        JsonObject fields = account(form, "jform");
        Account account = byEmail(text(fields, "email"));
        if (account == null || !account.password.equals(text(fields, "password"))) {
            return ApiServer.Reply.error(401, "no account matches");
        }
        return signedIn(account, newToken(account));
    }

    synchronized ApiServer.Reply login(Map<String, String> form) {
        String token = text(account(form, "jform"), "token");
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown token");
        }
        return signedIn(account, token);
    }

    /**
     * facebook_login: the Facebook token names the account, made on its first sign-in.
     */
    synchronized ApiServer.Reply facebookLogin(Map<String, String> form) {
        String facebookToken = text(account(form, "jform"), "token");
        if (facebookToken == null) {
            throw new IllegalArgumentException("token required");
        }
        Account account = byFacebookToken(facebookToken);
        if (account == null) {
            account = new Account(null, null);
            account.facebookToken = facebookToken;
            accounts.add(account);
        }
        return signedIn(account, newToken(account));
    }

    /**
     * update_account: newsletters, the last name when sent (and the marketing profile when
     * jmarketing is sent).
     */
    synchronized ApiServer.Reply update(Map<String, String> form) {
        JsonObject fields = account(form, "jform");
        if (!digestMatches(fields)) {
            return ApiServer.Reply.error(403, "bad digest");
        }
        Account account = byToken(fields);
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown token");
        }
        if (fields.has("nrj_newsletter")) {
            account.nrjNewsletter = fields.get("nrj_newsletter").getAsBoolean();
        }
        if (fields.has("partners_newsletter")) {
            account.partnersNewsletter = fields.get("partners_newsletter").getAsBoolean();
        }
        if (fields.has("last_name")) {
            account.lastName = text(fields, "last_name");
        }
        if (form.get("jmarketing") != null) {
            merge(account, object(form, "jmarketing"));
        }
        String token = text(fields, "token");
        return signedIn(account, token != null ? token : newToken(account));
    }

    synchronized ApiServer.Reply changePassword(Map<String, String> form) {
        JsonObject fields = account(form, "jform");
        Account account = byEmail(text(fields, "email"));
        if (account == null || !account.password.equals(text(fields, "old_password"))) {
            return ApiServer.Reply.error(401, "no account matches");
        }
        String newPassword = text(fields, "new_password");
        if (newPassword == null) {
            throw new IllegalArgumentException("new_password required");
        }
        account.password = newPassword;
        return ApiServer.Reply.ok(new JsonObject());
    }

    /**
     * ask_reset_account_password: records the request (a real backend would send a mail).
     */
    synchronized ApiServer.Reply askReset(Map<String, String> form) {
        JsonObject fields = account(form, "jform");
        if (!digestMatches(fields)) {
            return ApiServer.Reply.error(403, "bad digest");
        }
        Account account = byEmail(text(fields, "email"));
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown account");
        }
        resetRequests.add(account.email);
        return ApiServer.Reply.empty();
    }

    synchronized ApiServer.Reply remove(Map<String, String> form) {
        Account account = byToken(account(form, "jform"));
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown token");
        }
        accounts.remove(account);
        tokens.values().removeIf(account::equals);
        resetRequests.remove(account.email);
        return ApiServer.Reply.empty();
    }

    synchronized ApiServer.Reply marketing(Map<String, String> form) {
        JsonObject fields = object(form, "jmarketing");
        if (!digestMatches(fields)) {
            return ApiServer.Reply.error(403, "bad digest");
        }
        Account account = byToken(fields);
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown token");
        }
        return ApiServer.Reply.ok(account.marketing.deepCopy());
    }

    synchronized ApiServer.Reply updateMarketing(Map<String, String> form) {
        JsonObject fields = object(form, "jmarketing");
        Account account = byToken(fields);
        if (account == null) {
            return ApiServer.Reply.error(401, "unknown token");
        }
        merge(account, fields);
        return ApiServer.Reply.ok(account.marketing.deepCopy());
    }

    private static void merge(Account account, JsonObject fields) {
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            boolean marketing = true;
            for (String key : NOT_MARKETING) {
                marketing &= !key.equals(entry.getKey());
            }
            if (marketing) {
                account.marketing.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private static JsonObject object(Map<String, String> form, String field) {
        return JsonParser.parseString(ApiServer.need(form, field)).getAsJsonObject();
    }

    private static JsonObject account(Map<String, String> form, String field) {
        JsonObject account = object(form, field).getAsJsonObject("account");
        if (account == null) {
            throw new IllegalArgumentException("account missing");
        }
        return account;
    }

    /**
     * A non-empty string member, or null.
     */
    private static String text(JsonObject fields, String key) {
        JsonElement value = fields.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    /**
     * The digest is the hex SHA-1 of the API key followed by the device id sent beside it (the
     * text "null" when none is sent).
     */
    private boolean digestMatches(JsonObject fields) {
        String digest = text(fields, "digest");
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest((apiKey + text(fields, "device_id")).getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Account byEmail(String email) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Account byFacebookToken(String facebookToken) {
        for (Account account : accounts) {
            if (facebookToken.equals(account.facebookToken)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account of the "token" member, else of the "fb_token" member.
     */
    private Account byToken(JsonObject fields) {
        String token = text(fields, "token");
        if (token != null && tokens.containsKey(token)) {
            return tokens.get(token);
        }
        String facebookToken = text(fields, "fb_token");
        return facebookToken == null ? null : byFacebookToken(facebookToken);
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    private static ApiServer.Reply signedIn(Account account, String token) {
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        JsonObject described = new JsonObject();
        described.addProperty("uid", account.uid);
        described.addProperty("status", 1);
        described.addProperty("nrjNewsletter", account.nrjNewsletter);
        described.addProperty("partnersNewsletter", account.partnersNewsletter);
        described.addProperty("last_name", account.lastName);
        answer.add("account", described);
        return ApiServer.Reply.ok(answer);
    }

    private static final class Account {

        final String uid;
        final String email;
        String password;
        String facebookToken;
        boolean nrjNewsletter;
        boolean partnersNewsletter;
        String lastName;
        JsonObject marketing = new JsonObject();

        Account(String email, String password) {
            this.uid = UUID.randomUUID().toString();
            this.email = email;
            this.password = password;
        }
    }
}
