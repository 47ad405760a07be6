// Part of the stand-in for the app's backend server (stubs/server): the in-memory state, loaded from seed.json.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed's top-level keys are tables (lists of records, e.g. "users") or single objects (e.g. "admin").
 * Records are plain maps as Gson reads them (strings, Long/Double numbers, booleans, nested maps and lists);
 * change them in place and the next read shows it. Handlers run while holding this object's lock.
 */
public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Seed files besides seed.json, each an area's own tables (added by that area's register()). */
    private static final List<String> EXTRA_SEEDS = new ArrayList<>();

    private Map<String, Object> data;
    private final Map<String, String> tokens = new HashMap<>();   // access_token -> user id
    private final Map<String, String> latestTokens = new HashMap<>(); // user id -> token of the newest login
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code sent

    Store() {
        reset();
    }

    /** Adds a seed file (under stubserver/ in the test resources) whose top-level keys join seed.json's. */
    static synchronized void addSeed(String name) {
        EXTRA_SEEDS.add(name);
    }

    public synchronized void reset() {
        data = read("seed.json");
        synchronized (Store.class) {
            for (String name : EXTRA_SEEDS) {
                data.putAll(read(name));
            }
        }
        tokens.clear();
        latestTokens.clear();
        smsCodes.clear();
    }

    private static Map<String, Object> read(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + name);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/" + name, e);
        }
    }

    /** The named list of records; an absent table is created empty. */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
    }

    /** The named single object (e.g. "admin"), or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> object(String name) {
        return (Map<String, Object>) data.get(name);
    }

    /** First record of the table whose field, as a string, equals value; or null. */
    public synchronized Map<String, Object> find(String table, String field, String value) {
        for (Map<String, Object> rec : table(table)) {
            if (rec.containsKey(field) && str(rec, field).equals(value)) {
                return rec;
            }
        }
        return null;
    }

    public Map<String, Object> byId(String table, String id) {
        return find(table, "id", id);
    }

    /** One more than the largest numeric id in the table, as a string. */
    public synchronized String nextId(String table) {
        long max = 0;
        for (Map<String, Object> rec : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(rec, "id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** A fresh random token for the user (record in "users"); it supersedes the user's earlier tokens. */
    public synchronized String issueToken(String userId) {
        String token = new BigInteger(128, RANDOM).toString(16);
        tokens.put(token, userId);
        latestTokens.put(userId, token);
        return token;
    }

    /** Whether the known token is its user's newest (an older one was signed in on another phone). */
    public synchronized boolean isLatestToken(String token) {
        return token.equals(latestTokens.get(tokens.get(token)));
    }

    /** The user record the token belongs to, or null for a missing or unknown token. */
    public synchronized Map<String, Object> userForToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : byId("users", userId);
    }

    public synchronized void dropToken(String token) {
        tokens.remove(token);
    }

    /** Makes the 6-digit code the server would send by SMS, keeps it and prints it to the log. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": code " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The field as a string ("" when absent). */
    public static String str(Map<String, Object> rec, String field) {
        Object v = rec.get(field);
        return v == null ? "" : String.valueOf(v);
    }
}
