/*
 * A stand-in for the backend of the "Meet" app (com.calmedex.meet). This is NOT the real server: it is
 * a small in-memory fake written from the requests that the app sends and the replies it reads,
 * for trying and testing the app.
 * State starts from stubs/server/seed.json and lives only while the process runs.
 *
 * Start it from the project root with `mvn -q test-compile exec:java` (see README).
 * Options: -Dmeet.port=<port> (default 8765), -Dmeet.seed=<seed file> (default stubs/server/seed.json).
 * It listens on 127.0.0.1 only: POST form requests to any path (the app uses /api3/), pictures at
 * GET /images/<file>.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Store.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MeetServer {

    /** Payment for a membership plan. The default never pays; only test code may install a paying one. */
    public interface Billing { boolean pay(String userId, String planId); }

    private static final Billing UNPAID = (userId, planId) -> false;

    private volatile Billing billing = UNPAID;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws IOException {
        MeetServer server = new MeetServer(Integer.getInteger("meet.port", 8765));
        System.out.println("Meet stand-in server listening on http://localhost:" + server.port() + "/api3/");
    }

    public MeetServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty("meet.seed", "stubs/server/seed.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "meet-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public void setBilling(Billing b) { billing = b == null ? UNPAID : b; }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")) { serveImage(ex, path.substring(8)); return; }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Map<String, Object> reply;
            synchronized (store) {
                try { reply = dispatch(p); } catch (RuntimeException e) { reply = fail("Server error: " + e); }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Path f = store.imagesDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !f.startsWith(store.imagesDir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- reply helpers ------------------------------------------------------------------------

    /** An ordered JSON object from key/value pairs; values are Strings, Maps or Lists. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("success", "true");
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> fail(String text) { return obj("success", "false", "msg", text, "data", text); }

    private static <T> List<Object> rows(List<T> items, Function<T, Object> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    private String url(String file) {
        return file == null || file.isEmpty() ? "" : "http://localhost:" + port() + "/images/" + file;
    }

    private static String date(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000));
    }

    private static String str(long n) { return String.valueOf(n); }

    /** UserRow8: id, user_image, username, login_status, gender, dob, city, age. */
    private Map<String, Object> row8(User u) {
        return obj("id", u.id, "user_image", url(u.image), "username", u.username, "login_status", u.login_status,
                "gender", u.gender, "dob", u.dob, "city", u.city, "age", u.age);
    }

    /** UserRow7 with the id under `idKey`: user_image, username, login_status, gender, city, age. */
    private Map<String, Object> row7(User u, String idKey) {
        return obj(idKey, u.id, "user_image", url(u.image), "username", u.username, "login_status", u.login_status,
                "gender", u.gender, "city", u.city, "age", u.age);
    }

    private static Map<String, Object> wrap(String key, Object row) { return obj(key, row); }

    private List<User> visibleUsers(User me) {
        return store.users.values().stream().filter(u -> store.visible(me, u)).collect(Collectors.toList());
    }

    // ---- actions ------------------------------------------------------------------------------

    /** Actions that act for a member given by userId (user_id for getUserByDistance). */
    private static final Set<String> MEMBER_ACTIONS = Set.of("getNotification", "latestMember", "hotList", "MyMatch",
            "likeGame", "checkPrivateSetting", "getPublicProfileData", "getPublicGalleryImages", "getPrivateGalleryImages",
            "userLike", "addFavorite", "userBlock", "blockuserList", "iLiked", "likedMe", "myFavorites", "myFan",
            "myVisitors", "addFriend", "setFriendRequest", "getFriendRequest", "getFriendRequestSent", "getFriendList",
            "enablePrivateGallery", "getWinkList", "WinkSend", "winkReceived", "winkSent", "credit", "creditHistory",
            "getMembershipPlans", "getMembershipHistory", "purchaseMembershipPlan", "getChatUsers", "deleteAllChat",
            "getChatMessage", "sendMessage", "deleteMessage", "getReadStatus", "sendMessageRequest", "sendChatRequest",
            "sendReportAbuse", "getUserByDistance", "userSearch", "getUserSetting", "setUserSetting",
            "sendInvitationByEmail", "deleteGalleryImage", "setProfileImage");

    private Map<String, Object> dispatch(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (!MEMBER_ACTIONS.contains(action) && !Set.of("login", "logout", "checkEmailExits", "changeEmail").contains(action))
            return fail("Unknown action: " + action);
        switch (action) {
            case "login": return login(p);
            case "logout": {
                User u = store.user(p.get("user_id"));
                if (u == null) return fail("Unknown user");
                u.login_status = "0";
                return ok("msg", "Logged out", "data", "Logged out");
            }
            case "checkEmailExits": {
                boolean used = emailUsed(p.getOrDefault("userEmail", ""), null);
                return ok("data", used ? "false" : "true", "msg", used ? "This email is already registered" : "Email is available");
            }
            case "changeEmail": return changeEmail(p);
        }
        // Every other action acts for the member given by userId (user_id for getUserByDistance).
        User me = store.user(p.get("getUserByDistance".equals(action) ? "user_id" : "userId"));
        if (me == null) {
            Map<String, Object> f = fail("Unknown user");
            if (action.equals("getPrivateGalleryImages")) f.put("IsEnable", "false");
            return f;
        }
        String page = p.getOrDefault("page", "1");
        switch (action) {
            case "getNotification": return notification(me);
            case "latestMember": {
                List<User> l = visibleUsers(me);
                l.sort(Comparator.comparingLong((User u) -> -u.created).thenComparing(u -> u.id));
                return ok("data", rows(l, this::row8));
            }
            case "hotList": {
                List<User> l = visibleUsers(me);
                l.sort(Comparator.comparingLong((User u) -> -store.likeCount(u.id)).thenComparingLong(u -> -u.created));
                return ok("data", rows(l, this::row8));
            }
            case "MyMatch": {
                List<User> l = visibleUsers(me);
                l.removeIf(u -> !store.mutualLike(me.id, u.id));
                return ok("data", rows(l, u -> wrap("User", row8(u))));
            }
            case "likeGame": {
                List<User> l = visibleUsers(me);
                l.removeIf(u -> Store.find(store.likes, me.id, u.id) != null);
                return ok("total_count", str(l.size()), "data", rows(Store.page(l, "1"), u -> wrap("User", row8(u))));
            }
            case "checkPrivateSetting": return checkPrivateSetting(me, store.user(p.get("friendId")));
            case "getPublicProfileData": return profile(me, store.user(p.get("publicId")));
            case "getPublicGalleryImages": return gallery(me, store.user(p.get("publicId")), false);
            case "getPrivateGalleryImages": return gallery(me, store.user(p.get("privateId")), true);
            case "userLike": return toggleAction(me, store.user(p.get("publicId")), store.likes, "liked", "unliked");
            case "addFavorite": return toggleAction(me, store.user(p.get("publicId")), store.favs, "added to your favourites", "removed from your favourites");
            case "userBlock": return toggleAction(me, store.user(p.get("publicId")), store.blocks, "blocked", "unblocked");
            case "blockuserList": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Rel r : reversed(store.blocks)) {
                    User u = store.user(r.b);
                    if (r.a.equals(me.id) && u != null)
                        out.add(wrap("User", obj("id", u.id, "user_image", url(u.image), "username", u.username,
                                "login_status", u.login_status, "gender", u.gender, "city", u.city)));
                }
                return ok("data", Store.page(out, page));
            }
            case "iLiked": return relList(me, store.likes, true, "Like", "user_id", page, null);
            case "likedMe": return relList(me, store.likes, false, "Like", "liked_by", page, "like");
            case "myFavorites": return relList(me, store.favs, true, "Favorite", "user_id", page, null);
            case "myFan": return relList(me, store.favs, false, "Favorite", "favorite_by", page, "fav");
            case "myVisitors": {
                List<Rel> l = new ArrayList<>();
                for (Rel r : store.visits) if (r.b.equals(me.id) && store.visible(me, store.user(r.a))) l.add(r);
                l.sort(Comparator.comparingLong((Rel r) -> -r.seq));
                if (isFirstPage(page)) store.markSeen(me.id, "visitor");
                return ok("data", rows(Store.page(l, page), r -> {
                    Map<String, Object> row = row8(store.user(r.a));
                    row.put("visited_on", str(r.time));
                    return wrap("User", row);
                }));
            }
            case "addFriend": return addFriend(me, store.user(p.get("publicId")));
            case "setFriendRequest": return setFriendRequest(me, p);
            case "getFriendRequest":
            case "getFriendRequestSent": return friendRequests(me, action.equals("getFriendRequest"), page);
            case "getFriendList": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Friend f : reversed(store.friends)) {
                    if (!"1".equals(f.status) || !(f.sentBy.equals(me.id) || f.sentTo.equals(me.id))) continue;
                    User u = store.user(f.sentBy.equals(me.id) ? f.sentTo : f.sentBy);
                    if (!store.visible(me, u)) continue;
                    Map<String, Object> row = row7(u, "id");
                    row.put("private_gallery_status", store.grants.contains(me.id + ">" + u.id) ? "1" : "0");
                    out.add(wrap("User", row));
                }
                return ok("data", Store.page(out, page));
            }
            case "enablePrivateGallery": {
                User friend = store.user(p.get("friendId"));
                Friend f = friend == null ? null : store.friendship(me.id, friend.id);
                if (f == null || !"1".equals(f.status)) return fail("You can share your private pictures with friends only");
                String key = me.id + ">" + friend.id;
                boolean on = !store.grants.remove(key);
                if (on) store.grants.add(key);
                return ok("private_gallery_status", on ? "1" : "0",
                        "data", friend.username + (on ? " can now see your private pictures" : " can no longer see your private pictures"));
            }
            case "getWinkList":
                return ok("total_credits", str(me.credits), "data", rows(store.winks, k -> wrap("Kiss", obj("id", k.get("id"),
                        "credits", k.get("credits"), "image_name", url(k.get("image")), "title", k.get("title"),
                        "image_name_full", url(k.get("image_full"))))));
            case "WinkSend": return winkSend(me, store.user(p.get("publicId")), store.wink(p.get("kissId")));
            case "winkReceived":
            case "winkSent": return winkList(me, action.equals("winkReceived"), page);
            case "credit":
                return ok("data", rows(store.creditPackages, c -> wrap("Credit", obj("id", c.get("id"), "credits", c.get("credits"), "rate", c.get("rate")))));
            case "creditHistory": {
                List<CreditRow> l = new ArrayList<>();
                for (CreditRow c : reversed(store.creditRows)) if (c.user.equals(me.id)) l.add(c);
                return ok("data", rows(l, c -> wrap("CreditHistory", obj("id", c.id, "created", date(c.created),
                        "credits", c.credits, "purchase_type", c.type))));
            }
            case "getMembershipPlans":
                return ok("data", rows(store.plans, pl -> wrap("MembershipPlan", obj("id", pl.get("id"),
                        "plan_title", pl.get("plan_title"), "bm_plan_title", pl.get("bm_plan_title"),
                        "description", pl.get("description"), "bm_description", pl.get("bm_description"),
                        "plan_price", pl.get("plan_price"), "plan_duration", pl.get("plan_duration"),
                        "free_credits", pl.get("free_credits")))));
            case "getMembershipHistory": {
                List<Object> out = new ArrayList<>();
                for (Membership m : reversed(store.memberships)) {
                    Map<String, String> pl = store.plan(m.planId);
                    if (!m.user.equals(me.id) || pl == null) continue;
                    String title = "english".equals(me.language) ? pl.get("plan_title") : pl.get("bm_plan_title");
                    out.add(wrap("MembershipHistory", obj("created", date(m.created), "plan_title", title,
                            "rate", pl.get("plan_price"), "plan_duration", pl.get("plan_duration"))));
                }
                return ok("data", out);
            }
            case "purchaseMembershipPlan": return purchase(me, p.getOrDefault("planId", ""));
            case "getChatUsers": return chatUsers(me, p.getOrDefault("type", "all"));
            case "deleteAllChat": {
                User friend = store.user(p.get("friendId"));
                if (friend == null) return fail("Unknown member");
                for (Msg m : conversation(me.id, friend.id)) m.hiddenFor.add(me.id);
                return ok("data", "Conversation deleted");
            }
            case "getChatMessage": return chatMessages(me, store.user(p.get("friendId")));
            case "sendMessage": {
                User friend = store.user(p.get("friendId"));
                if (friend == null || friend == me) return fail("Unknown member");
                addMessage(me, friend, p.getOrDefault("message", ""));
                return ok("data", "Message sent");
            }
            case "deleteMessage": {
                for (Msg m : store.msgs)
                    if (m.id.equals(p.get("msgId")) && (m.sender.equals(me.id) || m.receiver.equals(me.id))) {
                        m.hiddenFor.add(me.id);
                        return ok("data", "Message deleted");
                    }
                return fail("Message not found");
            }
            case "getReadStatus": {
                String friend = p.getOrDefault("friendId", "");
                boolean unread = store.msgs.stream().anyMatch(m -> m.sender.equals(me.id) && m.receiver.equals(friend) && "1".equals(m.status));
                return obj("success", unread ? "true" : "false");
            }
            case "sendMessageRequest": {
                User to = store.user(p.get("publicId"));
                if (to == null || to == me) return fail("Unknown member");
                String refusal = chatRequestRefusal(me, to);
                return refusal == null ? ok("data", "You can send a chat request") : fail(refusal);
            }
            case "sendChatRequest": return sendChatRequest(me, store.user(p.get("publicId")), p.getOrDefault("message", ""));
            case "sendReportAbuse": {
                User u = store.user(p.get("reportuserId"));
                String text = p.getOrDefault("ReportAbusemessage", "").trim();
                if (u == null || u == me) return fail("Unknown member");
                if (text.isEmpty()) return fail("Please write what happened");
                store.reports.add(Map.of("reporter", me.id, "reported", u.id, "message", text, "time", str(Store.now())));
                return ok("data", "Thank you, your report has been sent");
            }
            case "getUserByDistance": return byDistance(me, p);
            case "userSearch": return search(me, p, page);
            case "getUserSetting": return ok("data", obj("UserSetting", new LinkedHashMap<>(me.settings)));
            case "setUserSetting": {
                String name = p.getOrDefault("name", ""), status = p.getOrDefault("status", "").trim();
                if (!me.settings.containsKey(name)) return fail("Unknown setting");
                if (!status.matches("-?\\d+")) return fail("Invalid value");
                me.settings.put(name, status);
                return ok("data", "Setting saved");
            }
            case "sendInvitationByEmail": {
                String to = p.getOrDefault("friendEmail", "").trim();
                if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address");
                store.invitations.add(Map.of("userId", me.id, "email", p.getOrDefault("email", ""), "friendEmail", to));
                return ok("msg", "Invitation sent to " + to, "data", "Invitation sent to " + to);
            }
            case "deleteGalleryImage": {
                String id = p.getOrDefault("imageId", ""), name = fileName(p.getOrDefault("imageName", ""));
                for (Pic pic : store.pics)
                    if (pic.owner.equals(me.id) && (id.isEmpty() ? pic.file.equals(name) : pic.id.equals(id))) {
                        store.pics.remove(pic);
                        return ok("data", "Picture deleted");
                    }
                return fail("Picture not found");
            }
            case "setProfileImage": {
                String name = fileName(p.getOrDefault("imageName", ""));
                boolean own = name.equals(me.image) || store.pics.stream().anyMatch(pic -> pic.owner.equals(me.id) && pic.file.equals(name));
                if (name.isEmpty() || !own) return fail("Picture not found");
                me.image = name;
                return ok("data", "Profile picture changed");
            }
            default: return fail("Unknown action: " + action);
        }
    }

    private static <T> List<T> reversed(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

    private static String fileName(String s) { return s.substring(s.lastIndexOf('/') + 1).trim(); }

    private boolean emailUsed(String email, User except) {
        return store.users.values().stream().anyMatch(u -> u != except && u.email.equalsIgnoreCase(email.trim()));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        for (User u : store.users.values())
            if (u.email.equalsIgnoreCase(email) && u.password.equals(password)) {
                u.login_status = "1";
                u.lastLogin = Store.now();
                return ok("data", obj("User", obj("id", u.id, "username", u.username, "email", u.email, "gender", u.gender,
                        "age", u.age, "city", u.city, "interest_to_meet", u.interest_to_meet, "interest_to", u.interest_to,
                        "is_varified", u.is_varified, "varified_by", u.varified_by, "language", u.language,
                        "user_image", url(u.image))));
            }
        return obj("success", "false", "msg", "Invalid email or password");
    }

    private Map<String, Object> changeEmail(Map<String, String> p) {
        User u = store.user(p.get("data[User][id]"));
        String email = p.getOrDefault("data[User][new_email]", "").trim();
        if (u == null) return fail("Unknown user");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address");
        if (emailUsed(email, u)) return fail("This email is already registered");
        u.email = email;
        return ok("msg", "Your email has been changed", "data", "Your email has been changed");
    }

    private Map<String, Object> notification(User me) {
        long like = 0, likeTotal = 0, fav = 0, favTotal = 0, wink = 0, winkTotal = 0, visitor = 0, visitorTotal = 0;
        for (Rel r : store.likes)
            if (r.b.equals(me.id) && store.visible(me, store.user(r.a))) { likeTotal++; if (r.seq > store.seenSeq(me.id, "like")) like++; }
        for (Rel r : store.favs)
            if (r.b.equals(me.id) && store.visible(me, store.user(r.a))) { favTotal++; if (r.seq > store.seenSeq(me.id, "fav")) fav++; }
        for (Kiss k : store.kisses)
            if (k.receiver.equals(me.id) && store.visible(me, store.user(k.sender))) { winkTotal++; if (k.seq > store.seenSeq(me.id, "wink")) wink++; }
        for (Rel r : store.visits)
            if (r.b.equals(me.id) && store.visible(me, store.user(r.a))) { visitorTotal++; if (r.seq > store.seenSeq(me.id, "visitor")) visitor++; }
        long requests = store.friends.stream().filter(f -> "0".equals(f.status) && f.sentTo.equals(me.id) && store.visible(me, store.user(f.sentBy))).count();
        long matches = visibleUsers(me).stream().filter(u -> store.mutualLike(me.id, u.id)).count();
        long unread = store.msgs.stream().filter(m -> m.receiver.equals(me.id) && "1".equals(m.status)
                && !m.hiddenFor.contains(me.id) && store.visible(me, store.user(m.sender))).count();
        return ok("data", obj("latest_fav", str(fav), "latest_fav_total", str(favTotal), "latest_like", str(like),
                "latest_like_total", str(likeTotal), "latest_wink", str(wink), "latest_wink_total", str(winkTotal),
                "latest_visitor", str(visitor), "latest_visitor_total", str(visitorTotal), "latest_request", str(requests),
                "match_count", str(matches), "creadit_count", str(me.credits), "msg_count", str(unread)));
    }

    private Map<String, Object> checkPrivateSetting(User me, User target) {
        if (target == null) return fail("This member does not exist");
        if (target == me) return ok("data", "");
        if (Store.find(store.blocks, me.id, target.id) != null) return fail("You have blocked this member. Unblock them in your block list to see the profile.");
        if (Store.find(store.blocks, target.id, me.id) != null) return fail("This member's profile is not available to you");
        if (target.deactivated()) return fail("This member has deactivated the account");
        return ok("data", "");
    }

    private Map<String, Object> profile(User me, User u) {
        if (u == null) return fail("This member does not exist");
        if (u != me) {
            Rel v = Store.find(store.visits, me.id, u.id);
            if (v == null) store.visits.add(new Rel(me.id, u.id, Store.now(), store.nextSeq()));
            else { v.time = Store.now(); v.seq = store.nextSeq(); }
        }
        Friend f = u == me ? null : store.friendship(me.id, u.id);
        Map<String, Object> row = obj("id", u.id, "username", u.username, "image", url(u.image), "user_image", url(u.image),
                "fullimage", url(u.image), "profile_status", u.profile_status, "login_status", u.login_status,
                "gender", u.gender, "city", u.city, "age", u.age, "dob", u.dob,
                "chat_request", u != me && store.chatStarted(me.id, u.id) ? "1" : "0",
                "remainingRequest", str(store.chatRequestsSent(me.id)),
                "is_varified", u.is_varified, "varified_by", u.varified_by,
                "favClass", Store.find(store.favs, me.id, u.id) == null ? "fave" : "unfave",
                "likeClass", Store.find(store.likes, me.id, u.id) == null ? "like" : "unlike",
                "blockClass", Store.find(store.blocks, me.id, u.id) == null ? "like" : "block",
                "friendRequestStatus", f == null ? "" : f.status, "sent_by", f == null ? "" : f.sentBy,
                "sent_to", f == null ? "" : f.sentTo, "friendListId", f == null ? "" : f.id,
                "relationship", u.relationship, "height", u.height, "body_type", u.body_type, "education", u.education,
                "profession", u.profession, "interest", u.interest, "interest_to_meet", u.interest_to_meet,
                "interest_to", u.interest_to);
        return ok("data", obj("User", row));
    }

    private Map<String, Object> gallery(User me, User owner, boolean priv) {
        if (owner == null) {
            Map<String, Object> f = fail("This member does not exist");
            if (priv) f.put("IsEnable", "false");
            return f;
        }
        List<Pic> l = new ArrayList<>();
        for (Pic pic : store.pics) if (pic.owner.equals(owner.id) && pic.priv == priv) l.add(pic);
        List<Object> details = rows(l, pic -> wrap("GalleryImage", obj("id", pic.id, "image", url(pic.file), "crop_image", url(pic.file))));
        if (!priv) return ok("galleryDetails", details);
        boolean open = owner == me || store.grants.contains(owner.id + ">" + me.id);
        return open ? ok("IsEnable", "true", "total_images", str(l.size()), "galleryDetails", details)
                    : ok("IsEnable", "false", "total_images", str(l.size()));
    }

    private Map<String, Object> toggleAction(User me, User u, List<Rel> list, String on, String off) {
        if (u == null || u == me) return fail("Unknown member");
        boolean now = store.toggle(list, me.id, u.id);
        String text = list == store.favs ? u.username + " " + (now ? on : off) : "You " + (now ? on : off) + " " + u.username;
        return ok("data", text);
    }

    /** Likes/favourites lists: `mine` = rows I made (id key = target), else rows made about me (id key = actor). */
    private Map<String, Object> relList(User me, List<Rel> list, boolean mine, String wrapKey, String idKey, String page, String seenKind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Rel r : reversed(list)) {
            if (!(mine ? r.a : r.b).equals(me.id)) continue;
            User u = store.user(mine ? r.b : r.a);
            if (store.visible(me, u)) out.add(wrap(wrapKey, row7(u, idKey)));
        }
        if (seenKind != null && isFirstPage(page)) store.markSeen(me.id, seenKind);
        return ok("data", Store.page(out, page));
    }

    private static boolean isFirstPage(String page) {
        try { return Integer.parseInt(page.trim()) <= 1; } catch (RuntimeException e) { return true; }
    }

    private Map<String, Object> addFriend(User me, User u) {
        if (u == null || u == me) return fail("Unknown member");
        Friend f = store.friendship(me.id, u.id);
        if (f != null) return fail("1".equals(f.status) ? "You are already friends" : "A friend request already exists");
        f = new Friend();
        f.id = store.newId(); f.sentBy = me.id; f.sentTo = u.id; f.status = "0";
        store.friends.add(f);
        return ok("data", "Friend request sent to " + u.username);
    }

    private Map<String, Object> setFriendRequest(User me, Map<String, String> p) {
        String type = p.getOrDefault("type", ""), other = p.getOrDefault("friendId", ""), id = p.getOrDefault("friendListId", "");
        Friend f = null;
        for (Friend x : store.friends)
            if ((id.isEmpty() || x.id.equals(id)) && ((x.sentBy.equals(me.id) && x.sentTo.equals(other)) || (x.sentTo.equals(me.id) && x.sentBy.equals(other)))) f = x;
        if (f == null) return obj("success", "false", "msg", "Friend request not found");
        switch (type) {
            case "accept":
                if (!"0".equals(f.status) || !f.sentTo.equals(me.id)) return obj("success", "false", "msg", "There is no request to accept");
                f.status = "1";
                return ok("msg", "Friend request accepted");
            case "reject":
                if (!"0".equals(f.status)) return obj("success", "false", "msg", "There is no pending request");
                store.friends.remove(f);
                return ok("msg", "Friend request declined");
            case "unfriend":
                if (!"1".equals(f.status)) return obj("success", "false", "msg", "You are not friends");
                store.friends.remove(f);
                store.grants.remove(f.sentBy + ">" + f.sentTo);
                store.grants.remove(f.sentTo + ">" + f.sentBy);
                return ok("msg", "Friend removed");
            default: return obj("success", "false", "msg", "Unknown request type");
        }
    }

    private Map<String, Object> friendRequests(User me, boolean incoming, String page) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Friend f : reversed(store.friends)) {
            if (!"0".equals(f.status) || !(incoming ? f.sentTo : f.sentBy).equals(me.id)) continue;
            User u = store.user(incoming ? f.sentBy : f.sentTo);
            if (!store.visible(me, u)) continue;
            Map<String, Object> row = row7(u, incoming ? "sent_by" : "sent_to");
            row.put("friendListId", f.id);
            out.add(wrap("FriendRequest", row));
        }
        return ok("data", Store.page(out, page));
    }

    private Map<String, Object> winkSend(User me, User to, Map<String, String> kiss) {
        if (to == null || to == me) return fail("Unknown member");
        if (kiss == null) return fail("Unknown wink");
        int cost = Integer.parseInt(kiss.get("credits"));
        if (me.credits < cost) return fail("You do not have enough credits for this wink (it costs " + cost + ", you have " + me.credits + ")");
        me.credits -= cost;
        Kiss k = new Kiss();
        k.id = store.newId(); k.sender = me.id; k.receiver = to.id; k.kissId = kiss.get("id"); k.time = Store.now(); k.seq = store.nextSeq();
        store.kisses.add(k);
        store.addCredits(me.id, cost, "0");
        return ok("data", "Wink sent to " + to.username, "credit_count", str(me.credits));
    }

    private Map<String, Object> winkList(User me, boolean received, String page) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Kiss k : reversed(store.kisses)) {
            if (!(received ? k.receiver : k.sender).equals(me.id)) continue;
            User u = store.user(received ? k.sender : k.receiver);
            Map<String, String> w = store.wink(k.kissId);
            if (!store.visible(me, u) || w == null) continue;
            out.add(wrap("KissSent", obj(received ? "sender_id" : "user_id", u.id, "user_image", url(u.image),
                    "kiss_url", url(w.get("image")), "kiss_url_full", url(w.get("image_full")), "is_varified", u.is_varified,
                    "varified_by", u.varified_by, "gender", u.gender, "title", w.get("title"), "sent", date(k.time),
                    "username", u.username)));
        }
        if (received && isFirstPage(page)) store.markSeen(me.id, "wink");
        return ok("data", Store.page(out, page));
    }

    private Map<String, Object> purchase(User me, String planId) {
        Map<String, String> plan = store.plan(planId);
        if (plan == null) return fail("Unknown membership plan");
        if (!billing.pay(me.id, planId)) return fail("Payment was not completed");
        Membership m = new Membership();
        m.id = store.newId(); m.user = me.id; m.planId = planId; m.created = Store.now();
        store.memberships.add(m);
        me.is_varified = "1";
        me.varified_by = "2";
        int free = Integer.parseInt(plan.get("free_credits"));
        me.credits += free;
        if (free > 0) store.addCredits(me.id, free, "1");
        return ok("data", "Your VIP membership is active", "credit_count", str(me.credits));
    }

    // ---- chat ---------------------------------------------------------------------------------

    private List<Msg> conversation(String x, String y) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : store.msgs)
            if ((m.sender.equals(x) && m.receiver.equals(y)) || (m.sender.equals(y) && m.receiver.equals(x))) l.add(m);
        return l;
    }

    private void addMessage(User from, User to, String text) {
        Msg m = new Msg();
        m.id = store.newId(); m.sender = from.id; m.receiver = to.id; m.msg = text; m.time = Store.now(); m.status = "1";
        store.msgs.add(m);
    }

    private Map<String, Object> chatUsers(User me, String type) {
        Map<String, Msg> last = new LinkedHashMap<>();      // partner id -> latest message visible to me
        for (Msg m : store.msgs) {
            if (m.hiddenFor.contains(me.id) || !(m.sender.equals(me.id) || m.receiver.equals(me.id))) continue;
            last.put(m.sender.equals(me.id) ? m.receiver : m.sender, m);
        }
        List<String> partners = new ArrayList<>(last.keySet());
        partners.sort(Comparator.comparingLong((String id) -> -Long.parseLong(last.get(id).id)));
        List<Object> out = new ArrayList<>();
        for (String id : partners) {
            User u = store.user(id);
            if (!store.visible(me, u)) continue;
            List<Msg> conv = conversation(me.id, id);
            conv.removeIf(m -> m.hiddenFor.contains(me.id));
            if (type.equals("online") && !"1".equals(u.login_status)) continue;
            if (type.equals("chat") && !(conv.stream().anyMatch(m -> m.sender.equals(me.id)) && conv.stream().anyMatch(m -> m.sender.equals(id)))) continue;
            long unread = conv.stream().filter(m -> m.sender.equals(id) && "1".equals(m.status)).count();
            out.add(wrap("User", obj("show_status", "1", "id", u.id, "user_image", url(u.image), "username", u.username,
                    "login_status", u.login_status, "gender", u.gender, "dob", u.age, "unread_message", str(unread))));
        }
        return ok("data", out);
    }

    private Map<String, Object> chatMessages(User me, User friend) {
        if (friend == null) return fail("Unknown member");
        List<Object> out = new ArrayList<>();
        for (Msg m : conversation(me.id, friend.id)) {
            if (m.hiddenFor.contains(me.id)) continue;
            if (m.receiver.equals(me.id)) m.status = "0";
            out.add(wrap("temp_chat", obj("id", m.id, "sender", m.sender, "msg", m.msg, "time", str(m.time), "status", m.status)));
        }
        return ok("age", friend.age, "login_status", friend.login_status, "chatData", out);
    }

    /** Why `me` may not send a new chat request to `to`, or null when allowed. */
    private String chatRequestRefusal(User me, User to) {
        if (store.chatStarted(me.id, to.id)) return null;
        int limit = Store.chatRequestLimit(me);
        if (store.chatRequestsSent(me.id) >= limit)
            return "You have used all " + limit + " of your chat requests. Become a verified or VIP member to send more.";
        return null;
    }

    private Map<String, Object> sendChatRequest(User me, User to, String message) {
        if (to == null || to == me) return fail("Unknown member");
        if (message.trim().isEmpty()) return fail("Please write a message");
        String refusal = chatRequestRefusal(me, to);
        if (refusal != null) return fail(refusal);
        boolean started = store.chatStarted(me.id, to.id);
        if (!started) store.chatRequests.add(new Rel(me.id, to.id, Store.now(), store.nextSeq()));
        addMessage(me, to, message);
        return ok("data", started ? "Message sent to " + to.username : "Chat request sent to " + to.username);
    }

    // ---- discovery ----------------------------------------------------------------------------

    private Map<String, Object> byDistance(User me, Map<String, String> p) {
        try {
            me.lat = Double.parseDouble(p.getOrDefault("lat", "").trim());
            me.lon = Double.parseDouble(p.getOrDefault("long", "").trim());
        } catch (NumberFormatException e) {
            if (me.lat == null) return fail("Your location is not known");
        }
        double max = parseDouble(p.get("distance"), 100);
        List<Object[]> found = new ArrayList<>();
        for (User u : visibleUsers(me)) {
            if (u.lat == null || u.lon == null) continue;
            double d = Store.km(me.lat, me.lon, u.lat, u.lon);
            if (d <= max) found.add(new Object[]{u, d});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
        return ok("data", rows(found, o -> {
            User u = (User) o[0];
            return wrap("User", obj("id", u.id, "username", u.username, "gender", u.gender, "user_image", url(u.image),
                    "distance", String.format(Locale.US, "%.1f", (Double) o[1])));
        }));
    }

    private static double parseDouble(String s, double dflt) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    private Map<String, Object> search(User me, Map<String, String> p, String page) {
        String name = p.getOrDefault("searchByName", "").trim().toLowerCase(Locale.ROOT);
        Set<String> genders = Store.codes(p.get("findGender")), interests = Store.codes(p.get("interest_to"));
        String lookingFor = p.getOrDefault("looking_for", "").trim();
        Set<String> cities = new HashSet<>();
        for (String c : p.getOrDefault("UserFrom", "").split(",")) if (!c.trim().isEmpty()) cities.add(c.trim().toLowerCase(Locale.ROOT));
        int minAge = Integer.MIN_VALUE, maxAge = Integer.MAX_VALUE;
        String[] ages = p.getOrDefault("age", "").split(",");
        if (ages.length == 2) {
            try { minAge = Integer.parseInt(ages[0].trim()); maxAge = Integer.parseInt(ages[1].trim()); }
            catch (NumberFormatException e) { minAge = Integer.MIN_VALUE; maxAge = Integer.MAX_VALUE; }
        }
        double distance = parseDouble(p.getOrDefault("distance", ""), -1);
        long monthAgo = Store.now() - 30 * Store.DAY;
        List<User> l = new ArrayList<>();
        for (User u : visibleUsers(me)) {
            if (!name.isEmpty() && !u.username.toLowerCase(Locale.ROOT).contains(name)) continue;
            if (!genders.isEmpty() && !genders.contains(u.gender)) continue;
            if (!lookingFor.isEmpty() && !Store.codes(u.interest_to_meet).contains(lookingFor)) continue;
            if (!interests.isEmpty() && Collections.disjoint(interests, Store.codes(u.interest_to))) continue;
            if ("1".equals(p.get("online")) && !"1".equals(u.login_status)) continue;
            if ("1".equals(p.get("profile_pic")) && u.image.isEmpty()) continue;
            if ("1".equals(p.get("verified")) && !"1".equals(u.is_varified)) continue;
            if ("1".equals(p.get("vip")) && !u.vip()) continue;
            if ("1".equals(p.get("new_member")) && u.created < monthAgo) continue;
            if (!cities.isEmpty() && !cities.contains(u.city.trim().toLowerCase(Locale.ROOT))) continue;
            int age = Integer.parseInt(u.age);
            if (age < minAge || age > maxAge) continue;
            if (distance >= 0 && me.lat != null && u.lat != null && Store.km(me.lat, me.lon, u.lat, u.lon) > distance) continue;
            l.add(u);
        }
        String orderType = p.getOrDefault("orderType", ""), orderBy = p.getOrDefault("orderBy", "");
        Comparator<User> c = orderType.equals("username") ? Comparator.comparing((User u) -> u.username.toLowerCase(Locale.ROOT))
                : orderType.equals("created") ? Comparator.comparingLong((User u) -> u.created)
                : Comparator.comparingLong((User u) -> u.lastLogin);
        boolean desc = orderBy.equalsIgnoreCase("DESC") || (orderBy.isEmpty() && !orderType.equals("username"));
        if (desc) c = c.reversed();
        l.sort(c.thenComparingLong(u -> Long.parseLong(u.id)));
        return ok("data", rows(Store.page(l, page), u -> wrap("User", row7(u, "id"))));
    }
}
