// Stands in for the app's REST backend (the API that SinglesApi, api.ProfileApi, SinglesService,
// the activities' own requests and analytics.Analytics call), which is not reachable here.
// In memory, on 127.0.0.1, JDK com.sun.net.httpserver. Start it, point the app at it with the
// system properties singles420.baseUrl = url() and singles420.analyticsUrl = analyticsUrl().
package stubs.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    static final String API = "/api/v3/";
    static final String ANALYTICS = "/analytics/track-event/";
    static final String[] QT = {"qt_ufo", "qt_soul", "qt_ghosts", "qt_gamer", "qt_deadorgame", "qt_music",
            "qt_astrological", "qt_quote", "qt_movie", "qt_show", "qt_book"};
    static final long ONLINE_MS = 10 * 60 * 1000; // seen within ten minutes = online
    static final int PAGE = 20, MAX_PHOTOS = 6;

    static class User {
        int id;
        String email, password, firstName, lastName, birthday = "", sex = "", relating = "", bio = "", token;
        boolean status = true; // visible to others
        Double lat, lng;
        long lastSeen;
        JSONObject pref = new JSONObject();
        Map<String, String> qt = new HashMap<>();
        List<Integer> images = new ArrayList<>();
        Map<Integer, Answer> answers = new HashMap<>(); // by the other user's id
        Set<Integer> bookmarks = new LinkedHashSet<>(), blocked = new HashSet<>(), reported = new HashSet<>(),
                hiddenChats = new HashSet<>();
        Set<String> devices = new HashSet<>();
    }

    static class Answer {
        int id;
        boolean like, superLike, archived;
    }

    static class Message {
        int id, from, to;
        String text, type;
        Date at = new Date();
        boolean read;
    }

    static class Upload {
        int id, owner;
        String kind;
        byte[] bytes;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private int nextId = 1;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    public String analyticsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ANALYTICS;
    }

    public void stop() {
        server.stop(0);
    }

    /** The analytics events received, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in: " + backend.url() + " analytics: " + backend.analyticsUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject out;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/uploads/") && method.equals("GET")) {
                Upload upload = uploads.get(parseId(path.replaceAll(".*/|\\.jpg$", "")));
                if (upload == null || !path.startsWith("/uploads/" + upload.kind + "/")) throw new Fail(404, "Not found");
                send(ex, 200, upload.bytes, "image/jpeg");
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (path.equals(ANALYTICS) && method.equals("POST")) {
                if (in.optString("event").isEmpty()) throw new Fail(422, "event is missing");
                events.add(in);
                out = new JSONObject().put("status", "ok");
            } else if (path.startsWith(API)) {
                String[] p = path.substring(API.length()).split("/");
                String route = method + " " + p[0] + (p.length > 1 ? "/" + (p[1].matches("\\d+") ? ":id" : p[1]) : "");
                int id = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
                if (route.equals("POST sessions")) {
                    out = logIn(in.getJSONObject("user"));
                } else if (route.equals("POST users")) {
                    out = signUp(in.getJSONObject("user"));
                    code = 201;
                } else if (route.equals("PATCH users/reset_password")) {
                    out = resetPassword(in);
                } else {
                    User me = auth(ex.getRequestHeaders());
                    if (route.startsWith("POST ")) code = 201;
                    out = route(route, id, me, in, ex.getRequestURI().getRawQuery());
                }
            } else {
                throw new Fail(404, "Not found");
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            code = 422;
            out = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = error(String.valueOf(e));
        }
        send(ex, code, out.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JSONObject route(String route, int id, User me, JSONObject in, String query) throws JSONException {
        switch (route) {
            case "DELETE sessions":
                me.token = null;
                me.lastSeen = 0; // a signed-out user is offline
                return new JSONObject();
            case "GET users/:id": {
                User u = user(id);
                if (u != me && blocked(me, u)) throw new Fail(404, "User not found");
                return new JSONObject().put("user", json(u));
            }
            case "PATCH users/:id":
                own(me, id);
                updateUser(me, in.getJSONObject("user"));
                return new JSONObject().put("user", json(me));
            case "DELETE users/:id":
                own(me, id);
                deleteUser(me);
                return new JSONObject();
            case "GET suggestions":
                return list("suggestions", candidates(me, new HashSet<>()));
            case "PATCH suggestions/infinite": {
                // This nearby list (Who's Online shows each user's first photo) leaves out users with no photo.
                Set<Integer> omit = located(me, in);
                for (User u : users.values()) if (u.images.isEmpty()) omit.add(u.id);
                return list("suggestions", candidates(me, omit));
            }
            case "GET potentials":
                return list("potentials", candidates(me, located(me, in)));
            case "POST responses":
                return respond(me, in.getJSONObject("response"));
            case "PATCH responses/archive_all": {
                int n = 0;
                for (Answer a : me.answers.values()) {
                    if (!a.like && !a.archived) {
                        a.archived = true;
                        n++;
                    }
                }
                return new JSONObject().put("archived", n);
            }
            case "PATCH responses/:id":
                return reanswer(me, id, in.getJSONObject("response"));
            case "GET preferences":
                return new JSONObject().put("match_preference", me.pref);
            case "PATCH preferences": {
                JSONObject p = in.getJSONObject("match_preference");
                if (p.has("sex")) me.pref.put("sex", p.getString("sex").toLowerCase());
                if (p.has("relating")) me.pref.put("relating", relating(p.optString("relating")));
                for (String k : new String[]{"range", "lower_age", "upper_age"}) {
                    if (p.has(k)) me.pref.put(k, p.getInt(k));
                }
                if (me.pref.getInt("lower_age") > me.pref.getInt("upper_age")) throw new Fail(422, "Age range is invalid");
                return new JSONObject().put("match_preference", me.pref);
            }
            case "GET bookmarks": {
                JSONArray array = new JSONArray();
                for (int uid : me.bookmarks) {
                    // A bookmark's id is the saved user's id: one bookmark per user.
                    array.put(new JSONObject().put("id", uid).put("suggestion", json(users.get(uid))));
                }
                return new JSONObject().put("bookmarks", array);
            }
            case "POST bookmarks": {
                User u = other(me, in.getInt("suggestion_id"));
                me.bookmarks.add(u.id);
                return new JSONObject().put("bookmark", new JSONObject().put("id", u.id).put("suggestion", json(u)));
            }
            case "DELETE bookmarks/:id":
                if (!me.bookmarks.remove(id)) throw new Fail(404, "Bookmark not found");
                return new JSONObject();
            case "POST blocked_users": {
                User u = other(me, in.getJSONObject("blocked_user").getInt("user_id"));
                me.blocked.add(u.id);
                me.bookmarks.remove(u.id);
                u.bookmarks.remove(me.id);
                return new JSONObject().put("blocked_user", new JSONObject().put("user_id", u.id));
            }
            case "POST reported_users": {
                User u = other(me, in.getJSONObject("reported_user").getInt("user_id"));
                me.reported.add(u.id);
                return new JSONObject().put("reported_user", new JSONObject().put("user_id", u.id));
            }
            case "GET matches": {
                JSONArray array = new JSONArray();
                for (User u : users.values()) {
                    if (u == me || !matched(me, u) || me.hiddenChats.contains(u.id)) continue;
                    int unread = 0;
                    Message last = null;
                    for (Message m : conversation(me, u)) {
                        if (m.to == me.id && !m.read) unread++;
                        last = m;
                    }
                    array.put(new JSONObject().put("user_id", u.id).put("first_name", u.firstName)
                            .put("new_message_count", unread)
                            .put("last_message_preview", last != null ? last.text : JSONObject.NULL)
                            .put("thumb_url", u.images.isEmpty() ? "" : uploadUrl(u.images.get(0))));
                }
                return new JSONObject().put("matches", array);
            }
            case "DELETE conversations": {
                User u = user(in.getInt("suggestion_id"));
                messages.removeAll(conversation(me, u));
                me.hiddenChats.add(u.id);
                return new JSONObject();
            }
            case "GET messages": {
                User u = user(parseId(query == null ? "" : query.replaceFirst("^.*user_id=(\\d+).*$", "$1")));
                JSONArray array = new JSONArray();
                for (Message m : conversation(me, u)) {
                    array.put(json(m, me));
                    if (m.to == me.id) m.read = true;
                }
                return new JSONObject().put("messages", array);
            }
            case "POST messages": {
                JSONObject j = in.getJSONObject("message");
                User u = other(me, j.getInt("recipient_id"));
                // No subscription is ever active here, so messages need a match.
                if (blocked(me, u) || !matched(me, u)) throw new Fail(403, "You can only message your matches");
                Message m = new Message();
                m.id = nextId++;
                m.from = me.id;
                m.to = u.id;
                m.text = j.getString("message");
                m.type = j.optString("mtype", "txt");
                if (m.text.isEmpty() || !(m.type.equals("txt") || m.type.equals("img"))) throw new Fail(422, "Message is invalid");
                messages.add(m);
                return new JSONObject().put("message", json(m, me));
            }
            case "POST devices": {
                String token = in.getJSONObject("device").getString("token");
                if (token.isEmpty()) throw new Fail(422, "Device token is missing");
                me.devices.add(token);
                return new JSONObject().put("device", in.getJSONObject("device"));
            }
            case "POST images": {
                if (me.images.size() >= MAX_PHOTOS) throw new Fail(422, "You can have at most " + MAX_PHOTOS + " photos");
                Upload upload = upload(me, "images", in.getJSONObject("image").getString("image"));
                me.images.add(upload.id);
                return new JSONObject().put("image", image(upload.id));
            }
            case "DELETE images/:id": {
                Upload upload = uploads.get(id);
                if (upload == null || upload.owner != me.id || !upload.kind.equals("images")) throw new Fail(404, "Image not found");
                JSONObject json = image(id);
                uploads.remove(id);
                me.images.remove(Integer.valueOf(id));
                return new JSONObject().put("image", json);
            }
            case "POST mimages": {
                Upload upload = upload(me, "mimages", in.getJSONObject("mimage").getString("mimage"));
                return new JSONObject().put("mimage", new JSONObject().put("id", upload.id).put("mimage_url", uploadUrl(upload.id)));
            }
            case "POST subscriptions": {
                // Purchases cannot be verified here: the answer is always "no active subscription".
                if (in.getJSONObject("subscription").optString("android_purchase_token").isEmpty()) {
                    throw new Fail(422, "Purchase token is missing");
                }
                return new JSONObject().put("subscription", new JSONObject().put("active", false)
                        .put("expires_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date())));
            }
            default:
                throw new Fail(404, "No route for " + route);
        }
    }

    private JSONObject logIn(JSONObject j) throws JSONException {
        User u = byEmail(j.optString("email"));
        if (u == null || !u.password.equals(j.optString("password"))) throw new Fail(401, "Invalid email or password");
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        u.lastSeen = System.currentTimeMillis();
        return session(u);
    }

    private JSONObject signUp(JSONObject j) throws JSONException {
        String email = j.optString("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Email is invalid");
        if (byEmail(email) != null) throw new Fail(422, "Email has already been taken");
        if (j.optString("password").isEmpty()) throw new Fail(422, "Password can't be blank");
        if (j.optString("first_name").trim().isEmpty()) throw new Fail(422, "First name can't be blank");
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.password = j.getString("password");
        u.firstName = j.getString("first_name").trim();
        u.lastName = j.optString("last_name");
        String birthday = date(j.optString("birthday"));
        u.birthday = birthday != null ? birthday : "";
        u.sex = j.optString("sex").toLowerCase();
        u.relating = relating(j.optString("relating"));
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.lastSeen = System.currentTimeMillis();
        u.pref.put("sex", u.sex.equals("male") && !u.relating.equals("gay") ? "female" : "male")
                .put("relating", u.relating).put("range", 1000).put("lower_age", 18).put("upper_age", 100);
        users.put(u.id, u);
        return session(u);
    }

    private JSONObject resetPassword(JSONObject j) throws JSONException {
        User u = byEmail(j.optString("email"));
        if (u == null) throw new Fail(404, "We could not find an account with that email address");
        if (u.birthday.isEmpty() || LocalDate.parse(u.birthday).getYear() != j.optInt("birth_year")) {
            throw new Fail(422, "The birth year does not match our records");
        }
        // The mail with the reset link is not modelled; the old password stays until it is used.
        return new JSONObject().put("message", "Password reset instructions were sent to " + u.email);
    }

    private User auth(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Token token=") ? authorization.substring(12) : "";
        String email = headers.getFirst("X-User-Email");
        if (token.isEmpty() || token.equals("null")) throw new Fail(401, "You need to sign in");
        for (User u : users.values()) {
            if (token.equals(u.token) && (email == null || email.isEmpty() || email.equalsIgnoreCase(u.email))) {
                u.lastSeen = System.currentTimeMillis();
                return u;
            }
        }
        throw new Fail(403, "Your session has expired");
    }

    private void updateUser(User me, JSONObject j) throws JSONException {
        if (j.has("lat") && j.has("lng")) {
            me.lat = j.getDouble("lat");
            me.lng = j.getDouble("lng");
        }
        if (j.has("birthday")) {
            String birthday = date(j.getString("birthday"));
            if (birthday == null) throw new Fail(422, "Birthday is invalid");
            me.birthday = birthday;
        }
        if (j.has("first_name") && !j.getString("first_name").trim().isEmpty()) me.firstName = j.getString("first_name").trim();
        if (j.has("bio")) me.bio = j.getString("bio");
        if (j.has("status")) me.status = j.getBoolean("status");
        if (j.has("sex")) me.sex = j.getString("sex").toLowerCase();
        if (j.has("relating")) me.relating = relating(j.getString("relating"));
        for (String k : QT) {
            if (j.has(k)) me.qt.put(k, j.getString(k));
        }
    }

    private void deleteUser(User me) {
        users.remove(me.id);
        uploads.values().removeIf(upload -> upload.owner == me.id);
        messages.removeIf(m -> m.from == me.id || m.to == me.id);
        for (User u : users.values()) {
            u.answers.remove(me.id);
            u.bookmarks.remove(me.id);
            u.blocked.remove(me.id);
            u.reported.remove(me.id);
            u.hiddenChats.remove(me.id);
        }
    }

    /** The location sent with a suggestions request becomes the user's; returns the ids to omit. */
    private Set<Integer> located(User me, JSONObject in) throws JSONException {
        JSONObject loc = in.optJSONObject("user");
        if (loc != null && loc.has("lat") && loc.has("lng")) {
            me.lat = loc.getDouble("lat");
            me.lng = loc.getDouble("lng");
        }
        Set<Integer> omit = new HashSet<>();
        JSONArray ids = in.optJSONArray("omit_user_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) omit.add(ids.getInt(i));
        return omit;
    }

    /** Visible users the match preference asks for, not omitted, blocked, reported or answered; nearest first. */
    private List<User> candidates(User me, Set<Integer> omit) throws JSONException {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            Answer answer = me.answers.get(u.id);
            if (u == me || omit.contains(u.id) || !u.status || blocked(me, u) || me.reported.contains(u.id)
                    || (answer != null && !answer.archived)) continue;
            if (!me.pref.getString("sex").isEmpty() && !me.pref.getString("sex").equals(u.sex)) continue;
            if (!me.pref.getString("relating").equals(u.relating)) continue;
            int age = age(u);
            if (age >= 0 && (age < me.pref.getInt("lower_age") || age > me.pref.getInt("upper_age"))) continue;
            if (miles(me, u) > me.pref.getInt("range")) continue;
            list.add(u);
        }
        list.sort(Comparator.comparingDouble((User u) -> miles(me, u)).thenComparingInt(u -> u.id));
        return list.size() > PAGE ? list.subList(0, PAGE) : list;
    }

    private JSONObject respond(User me, JSONObject r) throws JSONException {
        User u = other(me, r.getInt("suggestion_id"));
        Answer a = me.answers.get(u.id);
        if (a == null) {
            a = new Answer();
            a.id = nextId++;
            me.answers.put(u.id, a);
        }
        a.like = r.optBoolean("answer");
        a.superLike = a.like && r.optBoolean("super");
        a.archived = false;
        return answer(me, u, a);
    }

    /** Finds the own response by its id, or else by the suggestion_id in the body. */
    private JSONObject reanswer(User me, int id, JSONObject r) throws JSONException {
        for (Map.Entry<Integer, Answer> e : me.answers.entrySet()) {
            if (e.getValue().id == id || e.getKey() == r.optInt("suggestion_id", -1)) {
                Answer a = e.getValue();
                a.like = r.optBoolean("answer");
                a.superLike = a.like && a.superLike;
                a.archived = false;
                return answer(me, user(e.getKey()), a);
            }
        }
        throw new Fail(404, "Response not found");
    }

    private JSONObject answer(User me, User u, Answer a) throws JSONException {
        boolean match = matched(me, u);
        if (match) {
            me.hiddenChats.remove(u.id);
            u.hiddenChats.remove(me.id);
        }
        return new JSONObject().put("response", new JSONObject().put("id", a.id).put("suggestion_id", u.id)
                .put("answer", a.like).put("super", a.superLike).put("match", match));
    }

    private boolean matched(User a, User b) {
        Answer ab = a.answers.get(b.id), ba = b.answers.get(a.id);
        return ab != null && ab.like && ba != null && ba.like && !blocked(a, b);
    }

    private static boolean blocked(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private List<Message> conversation(User a, User b) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if ((m.from == a.id && m.to == b.id) || (m.from == b.id && m.to == a.id)) list.add(m);
        }
        return list;
    }

    private Upload upload(User me, String kind, String dataUri) {
        int comma = dataUri.indexOf("base64,");
        byte[] bytes = Base64.getMimeDecoder().decode(comma >= 0 ? dataUri.substring(comma + 7) : dataUri);
        if (bytes.length == 0) throw new Fail(422, "Image is empty");
        Upload upload = new Upload();
        upload.id = nextId++;
        upload.owner = me.id;
        upload.kind = kind;
        upload.bytes = bytes;
        uploads.put(upload.id, upload);
        return upload;
    }

    private String uploadUrl(int id) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/uploads/" + uploads.get(id).kind + "/" + id + ".jpg";
    }

    private JSONObject image(int id) throws JSONException {
        return new JSONObject().put("id", id).put("url", uploadUrl(id)).put("thumbnail_url", uploadUrl(id));
    }

    private JSONObject json(User u) throws JSONException {
        JSONArray images = new JSONArray();
        for (int id : u.images) images.put(image(id));
        JSONObject j = new JSONObject().put("id", u.id).put("first_name", u.firstName).put("birthday", u.birthday)
                .put("bio", u.bio).put("sex", u.sex).put("relating", u.relating).put("status", u.status)
                .put("online", System.currentTimeMillis() - u.lastSeen < ONLINE_MS).put("show_age", !u.birthday.isEmpty())
                .put("images", images).put("subscription_expires_at", JSONObject.NULL);
        if (u.lat != null) j.put("lat", u.lat).put("lng", u.lng);
        for (String k : QT) j.put(k, u.qt.getOrDefault(k, ""));
        return j;
    }

    private JSONObject json(Message m, User me) throws JSONException {
        return new JSONObject().put("id", m.id).put("message", m.text).put("mtype", m.type).put("sender_id", m.from)
                .put("recipient_id", m.to).put("isMe", m.from == me.id)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(m.at));
    }

    private JSONObject session(User u) throws JSONException {
        return new JSONObject().put("user", json(u).put("authentication_token", u.token).put("email", u.email));
    }

    private JSONObject list(String key, List<User> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (User u : list) array.put(json(u));
        return new JSONObject().put(key, array);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error_message", message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private User other(User me, int id) {
        User u = user(id);
        if (u == me) throw new Fail(422, "That is your own account");
        return u;
    }

    private static void own(User me, int id) {
        if (me.id != id) throw new Fail(403, "You can only change your own account");
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private static int parseId(String text) {
        if (!text.matches("\\d+")) throw new Fail(404, "Not found");
        return Integer.parseInt(text);
    }

    private static String relating(String value) {
        return value.equals("gay") || value.equals("transgender") ? value : "";
    }

    /** yyyy-M-d or M-d-yyyy (or with "/") as yyyy-MM-dd; null when it is no date. */
    private static String date(String text) {
        String[] p = text.trim().split("[-/]");
        try {
            if (p.length == 3) {
                int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
                return (p[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, a, b)).toString();
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    private static int age(User u) {
        return u.birthday.isEmpty() ? -1 : Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
    }

    /** Miles between two users; 0 when either has no location. */
    private static double miles(User a, User b) {
        if (a.lat == null || b.lat == null) return 0;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
