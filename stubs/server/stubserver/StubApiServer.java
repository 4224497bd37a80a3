/*
 * Stand-in for the app's backend API server and for the short-link service (POST /v1/shortLinks).
 * All state lives in memory; it listens on 127.0.0.1 only.
 *
 * From a test:  StubApiServer s = StubApiServer.start(0); ... s.baseUrl() ... s.stop();
 * By hand:      java -cp <gson-2.10.1.jar>:<classes> stubserver.StubApiServer [port, default 8080]
 *               then start the app with the two -D settings it prints.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubApiServer {

    private static final String JSON = "application/json", IMAGE = "/moment/image/";
    private static final Set<String> OPEN = Set.of("/user/enroll", "/oauth/token", "/user/loadInitialData", "/v1/shortLinks");
    private static final Set<String> AUTHED = Set.of("/group/fetchGroups", "/group/create", "/group/join", "/group/leave",
            "/group/search", "/moment/upload", IMAGE, "/moment/fetchMoments", "/device/setToken", "/share/shareLinkConsumed");
    private static final Set<String> GET = Set.of("/user/loadInitialData", IMAGE);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer server;
    private final String baseUrl;

    // In-memory state, guarded by synchronized (this).
    private final Map<String, User> usersByClientId = new HashMap<>(), usersById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, Group> groupsByArea = new HashMap<>(), groupsByCode = new HashMap<>();
    private final Map<Long, StoredMoment> moments = new HashMap<>();
    private final Set<String> shortCodes = new HashSet<>();
    private long nextGroupId = 1, nextMomentId = 1;
    private final Group globalGroup = newGroup("GLOBAL_GROUP", "Everyone", false);

    private static final class User {
        String id, clientId, clientSecret, pushToken;
        int shareLinksConsumed;
        final List<Group> joined = new ArrayList<>(); // USER_GROUPs, in the order joined
    }

    private static final class Group {
        long id;
        String type, name;
        boolean isPrivate;
        Long latestMomentId;
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Session(User user, long expiresAt) {}
    private record StoredMoment(MomentInfo info, byte[] data) {}
    private record Reply(int status, String contentType, byte[] body) {}

    // JSON bodies; Gson uses the component names as JSON names and ignores unknown fields.
    private record ErrorBody(int errorCode, String message) {}
    private record GroupMetadata(long id, String groupType, String groupName, String coverPhotoUrl, boolean isPrivate) {}
    private record MomentInfo(long id, boolean repeatable, int momentType, int timeToDisplay) {}
    private record FetchGroups(String latitude, String longitude) {}
    private record CreateGroup(boolean isPrivate, String groupName, String accessCode) {}
    private record Upload(List<Target> groupList, String data, MomentInfo moment) {}
    private record Target(Long groupId) {}
    private record PushToken(String pushToken) {}
    private record ShortLinkRequest(LinkInfo dynamicLinkInfo) {}
    private record LinkInfo(String dynamicLinkDomain, String link) {}

    private StubApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.setExecutor(pool);
    }

    public static StubApiServer start(int port) throws IOException {
        StubApiServer s = new StubApiServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String pushTokenOf(String userId) {
        User u = usersById.get(userId);
        return u == null ? null : u.pushToken;
    }

    public static void main(String[] args) throws IOException {
        StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server on " + s.baseUrl());
        System.out.println("-Dblurry.api.url=" + s.baseUrl() + " -Dblurry.shortlink.host=" + s.baseUrl());
        // The server's threads keep the JVM running until it is killed.
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath(), route = path.startsWith(IMAGE) ? IMAGE : path;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!OPEN.contains(route) && !AUTHED.contains(route)) throw new ApiError(404, "No such endpoint: " + path);
            String method = GET.contains(route) ? "GET" : "POST";
            if (!method.equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", method);
                throw new ApiError(405, "Use " + method + " for " + path + ".");
            }
            synchronized (this) {
                User caller = OPEN.contains(route) ? null : caller(ex.getRequestHeaders().getFirst("Authorization"));
                reply = handle(route, path, body, caller);
            }
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = error(400, "Malformed request body: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "Stub server failure: " + e);
        }
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply handle(String route, String path, String body, User caller) {
        return switch (route) {
            case "/user/enroll" -> enroll();
            case "/oauth/token" -> token(body);
            case "/user/loadInitialData" -> json(Map.of("serverTime", System.currentTimeMillis(), "groupCount", groups.size()));
            case "/group/fetchGroups" -> fetchGroups(caller, read(body, FetchGroups.class));
            case "/group/create" -> createGroup(caller, read(body, CreateGroup.class));
            case "/group/join" -> joinGroup(caller, read(body, String.class));
            case "/group/leave" -> {
                long id = read(body, Long.class);
                if (!caller.joined.remove(groups.get(id))) throw new ApiError(404, "You are not a member of group " + id + ".");
                yield empty();
            }
            case "/group/search" -> json(groups.values().stream()
                    .filter(g -> g.type.equals("USER_GROUP") && !g.isPrivate).map(this::metadata).toList());
            case "/moment/upload" -> upload(caller, read(body, Upload.class));
            case IMAGE -> image(path);
            case "/moment/fetchMoments" -> json(Arrays.stream(read(body, long[].class)).mapToObj(moments::get)
                    .filter(Objects::nonNull).map(StoredMoment::info).toList());
            case "/device/setToken" -> {
                caller.pushToken = read(body, PushToken.class).pushToken();
                yield empty();
            }
            case "/share/shareLinkConsumed" -> {
                caller.shareLinksConsumed++;
                yield empty();
            }
            case "/v1/shortLinks" -> shortLink(read(body, ShortLinkRequest.class));
            default -> throw new ApiError(404, "No such endpoint: " + path);
        };
    }

    private User caller(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Session s = sessions.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis()) throw new ApiError(401, "Missing or unknown access token.");
        return s.user;
    }

    private Reply enroll() {
        User u = new User();
        u.id = UUID.randomUUID().toString();
        u.clientId = randomString(12);
        u.clientSecret = randomString(24);
        usersByClientId.put(u.clientId, u);
        usersById.put(u.id, u);
        return json(Map.of("clientId", u.clientId, "clientSecret", u.clientSecret, "userId", u.id));
    }

    private Reply token(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(decode(kv[0]), decode(kv[1]));
        }
        User u = usersByClientId.get(form.getOrDefault("client_id", ""));
        if (u == null || !u.clientSecret.equals(form.get("client_secret")) || !"client_credentials".equals(form.get("grant_type"))) {
            throw new ApiError(401, "Bad grant type or client credentials.");
        }
        String token = randomString(24);
        long lifetime = 3_600_000L;
        sessions.put(token, new Session(u, System.currentTimeMillis() + lifetime));
        return json(Map.of("access_token", token, "expires_in", lifetime));
    }

    private Reply fetchGroups(User caller, FetchGroups req) {
        List<GroupMetadata> result = new ArrayList<>(List.of(metadata(globalGroup)));
        if (present(req.latitude()) && present(req.longitude())) {
            result.add(metadata(locationGroup(req.latitude(), req.longitude())));
        }
        caller.joined.forEach(g -> result.add(metadata(g)));
        return json(result);
    }

    /** The location group of the 0.1-degree area around the point; one per area, made on first use. */
    private Group locationGroup(String latitude, String longitude) {
        double lat = Double.parseDouble(latitude), lon = Double.parseDouble(longitude); // not numbers: 400
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw new ApiError(400, "Latitude or longitude out of range.");
        String area = String.format(Locale.ROOT, "%.1f, %.1f", Math.round(lat * 10) / 10.0, Math.round(lon * 10) / 10.0);
        return groupsByArea.computeIfAbsent(area, a -> newGroup("LOCATION_GROUP", "Near " + a, false));
    }

    private Reply createGroup(User caller, CreateGroup req) {
        String name = req.groupName() == null ? "" : req.groupName().trim(), code = req.accessCode();
        if (name.length() < 3) throw new ApiError(400, "The group name must be at least 3 characters long.");
        if (req.isPrivate() && !present(code)) throw new ApiError(400, "A private group needs a join code.");
        if (req.isPrivate() && groupsByCode.containsKey(key(code))) throw new ApiError(400, "The join code " + code + " is taken.");
        Group g = newGroup("USER_GROUP", name, req.isPrivate());
        if (req.isPrivate()) groupsByCode.put(key(code), g);
        caller.joined.add(g);
        return json(metadata(g));
    }

    private Reply joinGroup(User caller, String code) {
        Group g = groupsByCode.get(key(code));
        if (g == null) throw new ApiError(404, "No group has the join code " + code + ".");
        if (!caller.joined.contains(g)) caller.joined.add(g);
        return json(metadata(g));
    }

    private Reply upload(User caller, Upload req) {
        if (req.groupList() == null || req.groupList().isEmpty()) throw new ApiError(400, "The groupList is empty.");
        List<Group> targets = new ArrayList<>();
        for (Target t : req.groupList()) {
            if (t == null || t.groupId() == null) throw new ApiError(400, "Each groupList entry needs a groupId.");
            Group g = groups.get(t.groupId());
            // Anyone may post to the global and location groups; a USER_GROUP only by its members.
            if (g == null || g.type.equals("USER_GROUP") && !caller.joined.contains(g)) {
                throw new ApiError(403, "You may not post to group " + t.groupId() + ".");
            }
            targets.add(g);
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(Objects.requireNonNullElse(req.data(), "").replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "The data is not valid Base64.");
        }
        if (data.length == 0) throw new ApiError(400, "The data is empty.");
        MomentInfo s = req.moment() == null ? new MomentInfo(0, false, 0, 0) : req.moment();
        MomentInfo info = new MomentInfo(nextMomentId++, s.repeatable(), s.momentType(), s.timeToDisplay());
        moments.put(info.id(), new StoredMoment(info, data));
        targets.forEach(g -> g.latestMomentId = info.id());
        return empty();
    }

    private Reply image(String path) {
        String id = path.substring(IMAGE.length());
        StoredMoment m = id.matches("\\d{1,18}") ? moments.get(Long.parseLong(id)) : null;
        if (m == null) throw new ApiError(404, "No moment at " + path + ".");
        return new Reply(200, "image/jpeg", m.data);
    }

    /**
     * The stub never reads the query string, so it does not check the API key that the public
     * Firebase Dynamic Links shortLinks endpoint requires as its key parameter. A request without
     * a key still gets a short link here, while the public service rejects it.
     */
    private Reply shortLink(ShortLinkRequest req) {
        LinkInfo info = req.dynamicLinkInfo();
        // The stub accepts only the dynamicLinkInfo form, and a body without it is a 400. The
        // public endpoint also accepts a longDynamicLink field in place of dynamicLinkInfo.
        if (info == null || !present(info.dynamicLinkDomain()) || !present(info.link())) {
            throw new ApiError(400, "dynamicLinkInfo needs a dynamicLinkDomain and a link.");
        }
        String code;
        do {
            // The stub ignores any suffix option. It always makes an 8-character code, because 6
            // random bytes give 8 unpadded Base64 characters. The public service makes a
            // 17-character suffix by default, or a 4-character one when the suffix option is
            // SHORT.
            code = randomString(6);
        } while (!shortCodes.add(code));
        String url = "https://" + info.dynamicLinkDomain() + "/" + code;
        return json(Map.of("shortLink", url, "previewLink", url + "?d=1"));
    }

    private Group newGroup(String type, String name, boolean isPrivate) {
        Group g = new Group();
        g.id = nextGroupId++;
        g.type = type;
        g.name = name;
        g.isPrivate = isPrivate;
        groups.put(g.id, g);
        return g;
    }

    private GroupMetadata metadata(Group g) {
        String cover = g.latestMomentId == null ? null : baseUrl + IMAGE + g.latestMomentId;
        return new GroupMetadata(g.id, g.type, g.name, cover, g.isPrivate);
    }

    /** Parses a JSON body; an empty body or JSON null is a 400. */
    private <T> T read(String body, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) throw new ApiError(400, "The request body is empty.");
        return value;
    }

    private static boolean present(String s) {
        return s != null && !s.isBlank();
    }

    private static String key(String code) {
        return code.trim().toUpperCase(Locale.ROOT);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Random URL-safe text of 4 characters per 3 bytes. */
    private String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Reply json(Object value) {
        return new Reply(200, JSON, gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply empty() {
        return new Reply(200, null, new byte[0]);
    }

    private Reply error(int status, String message) {
        return new Reply(status, JSON, gson.toJson(new ErrorBody(status, message)).getBytes(StandardCharsets.UTF_8));
    }
}
