package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.*;
import java.util.stream.Collectors;

/**
 * In-memory state of the stand-in server (see MeetServer), loaded from seed.json.
 * Not thread-safe by itself: MeetServer synchronizes every request on the Store.
 */
class Store {
    static final int PAGE_SIZE = 20;
    static final long DAY = 86400;

    static class User {
        String id, username, email, password, gender, dob, age, city, image = "", profile_status,
                relationship, height, body_type, education, profession, interest, interest_to_meet,
                interest_to, is_varified, varified_by, language, login_status;
        long created, lastLogin;          // epoch seconds
        Double lat, lon;                  // null = no stored location
        int credits;
        Map<String, String> settings = new LinkedHashMap<>();

        boolean vip() { return "1".equals(is_varified) && "2".equals(varified_by); }
        boolean deactivated() { return "1".equals(settings.get("deactive_account")); }
    }

    /** A directed relation a -> b: like (a likes b), favourite, block, visit (a visited b), chat request. */
    static class Rel {
        final String a, b; long time, seq;
        Rel(String a, String b, long time, long seq) { this.a = a; this.b = b; this.time = time; this.seq = seq; }
    }

    static class Friend { String id, sentBy, sentTo, status; }
    static class Kiss { String id, sender, receiver, kissId; long time, seq; }
    static class Msg { String id, sender, receiver, msg, status; long time; Set<String> hiddenFor = new HashSet<>(); }
    static class Pic { String id, owner, file; boolean priv; }
    static class CreditRow { String id, user, credits, type; long created; }
    static class Membership { String id, user, planId; long created; }

    final Path imagesDir;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Rel> likes = new ArrayList<>(), favs = new ArrayList<>(), blocks = new ArrayList<>(),
            visits = new ArrayList<>(), chatRequests = new ArrayList<>();
    final List<Friend> friends = new ArrayList<>();
    final Set<String> grants = new HashSet<>();           // "owner>viewer": viewer may see owner's private gallery
    final List<Kiss> kisses = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Pic> pics = new ArrayList<>();
    final List<CreditRow> creditRows = new ArrayList<>();
    final List<Membership> memberships = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>(), invitations = new ArrayList<>();
    final List<Map<String, String>> winks, creditPackages, plans;
    final Map<String, String> defaultSettings;
    final Map<String, Long> seen = new HashMap<>();        // "userId|kind" -> seq at last view
    private long seq, nextId = 1000;

    Store(Path seedFile) throws IOException {
        imagesDir = seedFile.toAbsolutePath().getParent().resolve("images");
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        defaultSettings = map(seed.getAsJsonObject("default_settings"));
        winks = maps(seed.getAsJsonArray("winks"));
        creditPackages = maps(seed.getAsJsonArray("credit_packages"));
        plans = maps(seed.getAsJsonArray("membership_plans"));
        long now = now();
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "id"); u.username = s(o, "username"); u.email = s(o, "email"); u.password = s(o, "password");
            u.gender = s(o, "gender"); u.age = s(o, "age"); u.city = s(o, "city"); u.image = s(o, "image");
            u.profile_status = s(o, "profile_status"); u.relationship = s(o, "relationship"); u.height = s(o, "height");
            u.body_type = s(o, "body_type"); u.education = s(o, "education"); u.profession = s(o, "profession");
            u.interest = s(o, "interest"); u.interest_to_meet = s(o, "interest_to_meet"); u.interest_to = s(o, "interest_to");
            u.is_varified = s(o, "is_varified"); u.varified_by = s(o, "varified_by"); u.language = s(o, "language");
            u.login_status = o.has("login_status") ? s(o, "login_status") : "0";
            u.credits = Integer.parseInt(s(o, "credits"));
            u.created = now - Long.parseLong(s(o, "created_days_ago")) * DAY;
            u.lastLogin = now - Long.parseLong(o.has("last_login_days_ago") ? s(o, "last_login_days_ago") : "1") * DAY;
            // Birth date = the given month-day in the year that makes the member exactly `age` today.
            int age = Integer.parseInt(u.age);
            LocalDate dob = MonthDay.parse("--" + s(o, "birthday")).atYear(today.getYear() - age);
            if (dob.isAfter(today.minusYears(age))) dob = dob.minusYears(1);
            u.dob = dob.toString();
            if (o.has("lat") && o.has("long")) { u.lat = o.get("lat").getAsDouble(); u.lon = o.get("long").getAsDouble(); }
            u.settings.putAll(defaultSettings);
            if (o.has("settings")) u.settings.putAll(map(o.getAsJsonObject("settings")));
            users.put(u.id, u);
            for (String kind : new String[]{"public_pictures", "private_pictures"})
                if (o.has(kind))
                    for (JsonElement f : o.getAsJsonArray(kind)) addPic(u.id, f.getAsString(), kind.startsWith("private"));
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    static long now() { return System.currentTimeMillis() / 1000; }
    String newId() { return String.valueOf(nextId++); }
    long nextSeq() { return ++seq; }

    User user(String id) { return id == null ? null : users.get(id); }

    void addPic(String owner, String file, boolean priv) {
        Pic p = new Pic(); p.id = newId(); p.owner = owner; p.file = file; p.priv = priv; pics.add(p);
    }

    static Rel find(List<Rel> list, String a, String b) {
        for (Rel r : list) if (r.a.equals(a) && r.b.equals(b)) return r;
        return null;
    }

    /** Adds a -> b if absent, removes it if present. Returns true when the relation now exists. */
    boolean toggle(List<Rel> list, String a, String b) {
        Rel r = find(list, a, b);
        if (r != null) { list.remove(r); return false; }
        list.add(new Rel(a, b, now(), nextSeq()));
        return true;
    }

    boolean blockedEither(String x, String y) { return find(blocks, x, y) != null || find(blocks, y, x) != null; }

    /** Whether `u` may appear in lists shown to `me`: not me, no block either way, not deactivated. */
    boolean visible(User me, User u) {
        return u != null && !u.id.equals(me.id) && !blockedEither(me.id, u.id) && !u.deactivated();
    }

    Friend friendship(String x, String y) {
        for (Friend f : friends)
            if ((f.sentBy.equals(x) && f.sentTo.equals(y)) || (f.sentBy.equals(y) && f.sentTo.equals(x))) return f;
        return null;
    }

    boolean mutualLike(String x, String y) { return find(likes, x, y) != null && find(likes, y, x) != null; }

    long likeCount(String id) { return likes.stream().filter(r -> r.b.equals(id)).count(); }

    boolean chatStarted(String x, String y) {
        if (find(chatRequests, x, y) != null || find(chatRequests, y, x) != null) return true;
        for (Msg m : msgs)
            if ((m.sender.equals(x) && m.receiver.equals(y)) || (m.sender.equals(y) && m.receiver.equals(x))) return true;
        return false;
    }

    long chatRequestsSent(String id) { return chatRequests.stream().filter(r -> r.a.equals(id)).count(); }

    static int chatRequestLimit(User u) {
        return u.vip() ? Integer.MAX_VALUE : "1".equals(u.is_varified) ? 20 : 10;
    }

    long seenSeq(String userId, String kind) { return seen.getOrDefault(userId + "|" + kind, 0L); }
    void markSeen(String userId, String kind) { seen.put(userId + "|" + kind, seq); }

    Map<String, String> plan(String id) {
        for (Map<String, String> p : plans) if (p.get("id").equals(id)) return p;
        return null;
    }

    Map<String, String> wink(String id) {
        for (Map<String, String> k : winks) if (k.get("id").equals(id)) return k;
        return null;
    }

    void addCredits(String user, int credits, String type) {
        CreditRow c = new CreditRow();
        c.id = newId(); c.user = user; c.credits = String.valueOf(credits); c.type = type; c.created = now();
        creditRows.add(c);
    }

    static Set<String> codes(String list) {
        if (list == null) return Set.of();
        return Arrays.stream(list.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toSet());
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Page `page` (1-based text; anything unparsable or < 1 counts as 1) of `all`, PAGE_SIZE rows. */
    static <T> List<T> page(List<T> all, String page) {
        int p;
        try { p = Math.max(1, Integer.parseInt(page.trim())); } catch (RuntimeException e) { p = 1; }
        long from = (long) (p - 1) * PAGE_SIZE;
        if (from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> map(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        if (o != null) for (String k : o.keySet()) m.put(k, s(o, k));
        return m;
    }

    private static List<Map<String, String>> maps(JsonArray a) {
        List<Map<String, String>> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(map(e.getAsJsonObject()));
        return l;
    }
}
