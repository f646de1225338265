/*
 * Stand-in server for the app's backends, used by tests and the launcher (not the real product's
 * server). This file starts the HTTP server, routes the requests and keeps what clients send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HttpServer on 127.0.0.1 that stands in for every backend of the app, each under its own path
 * prefix:
 * <ul>
 * <li>{@code /api/} main API (ServerConnection.API_URL = baseUrl() + "api/")</li>
 * <li>{@code /rapi/} Retrofit API (RemoteWebserviceDataSource and RefreshTokenRequest base URL =
 * baseUrl() + "rapi/"; account/refresh is served under /api/ too)</li>
 * <li>{@code /push/} legacy push server (interactionservlet)</li>
 * <li>{@code /portal/} customer portal (recipient, recipient/channel, campaign/track)</li>
 * <li>{@code /consent/} consent service (gdpr, privacy, deletion; see {@link #consentRoutes()})</li>
 * <li>{@code /web/} HTML pages for the web views (ServerConnection.LINK_TEMPLATE = baseUrl() +
 * "web/%s/%s", Urls.URL_ADVANTAGES = baseUrl() + "web/benefits", experiences_link = baseUrl() +
 * "web/experiences")</li>
 * </ul>
 *
 * <p>Login and token contract (what ServerConnection has to send):</p>
 * <ul>
 * <li>Login: {@code GET api/account?melvitra-Unique-Device-Id=<device id>[&overwrite_login=true]}
 * with the credentials as HTTP Basic auth, {@code Authorization: Basic base64(login:password)}.
 * The login is the user name (the numeric user id works too). The answer is HTTP 200 with
 * {@code {"statuscode":200,"detailresponse":{"auth_token":"<32 chars>","userid":<long>}}}, or the
 * body code 20 (wrong credentials), 78 (under 14), 77 (provisional card expired), 79 (card bound
 * to another device; repeat with overwrite_login=true) or 70 (device id missing). A successful
 * login binds the user's card to that device.</li>
 * <li>Every later main API call (and POST rapi/profile/organization) carries the headers
 * {@code melvitra-Access-Id: <userid>} and {@code melvitra-Access-Token: <auth_token>}. A missing,
 * unknown or mismatched pair gets HTTP 200 with body code 20 on the main API, and HTTP 401 on the
 * Retrofit call, which looks at the HTTP code only. The lists GET rewards and GET quests also
 * answer guests, who send neither header (Tab2Fragment asks for them logged out too).</li>
 * <li>Refresh: {@code PUT account/refresh?melvitra-Unique-Device-Id=<device id>} with the same two
 * headers returns a new token; the old one stops working. A bad token, or a device id other than
 * the login's, gets body code 20.</li>
 * <li>{@code PUT account/logout} ends the token. Tokens do not expire otherwise.</li>
 * <li>The card key of GET api/card is userid + auth_token + the melvitra-Unique-Device-Id header of
 * that call, with the IV = the first 16 chars of the token.</li>
 * </ul>
 *
 * <p>All main API answers are HTTP 200 with the outcome in the body "statuscode". State lives in
 * memory, seeded from stubserver/seed.json; every request runs while holding the state's lock.</p>
 */
public final class StubServer {

    static final String HEADER_DEVICE_ID = "melvitra-Unique-Device-Id";
    static final String HEADER_ACCESS_ID = "melvitra-Access-Id";
    static final String HEADER_ACCESS_TOKEN = "melvitra-Access-Token";

    // ---------------------------------------------------------------------------------------
    // What clients sent, kept for tests
    // ---------------------------------------------------------------------------------------

    /** A picture uploaded for an SL-plus card. */
    public static final class Upload {
        private final String cardNumber;
        private final String deviceId;
        private final String fileName;
        private final String contentType;
        private final byte[] data;

        Upload(String cardNumber, String deviceId, String fileName, String contentType, byte[] data) {
            this.cardNumber = cardNumber;
            this.deviceId = deviceId;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String getCardNumber() { return cardNumber; }
        public String getDeviceId() { return deviceId; }
        public String getFileName() { return fileName; }
        public String getContentType() { return contentType; }
        public byte[] getData() { return data.clone(); }
    }

    /** A Card360 card ordered with an SL-plus card number. */
    public static final class CardOrder {
        private final String cardNumber;
        private final String birthday;
        private final String email;
        private final String phone;

        CardOrder(String cardNumber, String birthday, String email, String phone) {
            this.cardNumber = cardNumber;
            this.birthday = birthday;
            this.email = email;
            this.phone = phone;
        }

        public String getCardNumber() { return cardNumber; }
        public String getBirthday() { return birthday; }
        public String getEmail() { return email; }
        public String getPhone() { return phone; }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    final StubState state;
    private volatile boolean logging;

    final List<Upload> uploads = new ArrayList<>();
    final List<CardOrder> cardOrders = new ArrayList<>();
    /** Consent records of the consent service's paths (see consentRoutes). */
    final List<JsonObject> consents = new ArrayList<>();
    /** Portal recipients by hashed device id. */
    final Map<String, JsonObject> registrations = new LinkedHashMap<>();
    /** Channel settings by hashed device id. */
    final Map<String, Map<String, Boolean>> channelSettings = new LinkedHashMap<>();
    final List<JsonObject> trackingEvents = new ArrayList<>();
    final List<JsonObject> pushTokenRemovals = new ArrayList<>();

    private StubServer(HttpServer http, ExecutorService executor, StubState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        StubState state = StubState.fromSeed();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        StubServer server = new StubServer(http, executor, state);
        state.baseUrl = server.baseUrl();
        server.mount("/api/", StubApi.mainRoutes(server));
        server.mount("/rapi/", StubApi.retrofitRoutes(server));
        server.mount("/push/", server.pushRoutes());
        server.mount("/portal/", server.portalRoutes());
        server.mount("/consent/", server.consentRoutes());
        server.mount("/web/", StubWeb.routes(server));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Back to the seed, as if the server had just started: for tests that share one server. */
    public void reset() throws IOException {
        synchronized (state) {
            state.load();
            for (List<?> list : List.of(uploads, cardOrders, consents, trackingEvents, pushTokenRemovals)) list.clear();
            registrations.clear();
            channelSettings.clear();
        }
        latencyMs = 0;
    }

    private volatile long latencyMs;

    /**
     * Each answer then takes that long, as over a mobile network: a screen that sends its request as
     * it opens is on the screen when the answer comes.
     */
    public void setLatency(long ms) {
        latencyMs = ms;
    }

    /** Starts the server on the port of the system property stubserver.port (default 8089). */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("stubserver.port", "8089"));
        StubServer server = start(port);
        server.logging = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server running at " + server.baseUrl()
                + " (api/, rapi/, push/, portal/, consent/, web/)");
        new CountDownLatch(1).await();
    }

    /**
     * The ticket office rejects the SL-plus card's photo: the photo is gone and the card's data
     * changed, so the app's next check (vvv_card/active) answers 426 and the card fetched again has
     * status 3.
     */
    public void rejectPhoto(String cardNumber) {
        synchronized (state) {
            StubState.SlfCard card = state.slfCards.get(cardNumber);
            card.portrait = null;
            card.lastUpdate = Math.max(card.lastUpdate + 1, StubState.nowSeconds());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Getters for tests (copies, taken under the state lock)
    // ---------------------------------------------------------------------------------------

    public List<Upload> getUploads() {
        synchronized (state) { return new ArrayList<>(uploads); }
    }

    public List<CardOrder> getCardOrders() {
        synchronized (state) { return new ArrayList<>(cardOrders); }
    }

    public List<JsonObject> getConsents() {
        synchronized (state) { return copies(consents); }
    }

    /** The portal recipients now registered (RegistrationBody JSON as sent). */
    public List<JsonObject> getRegistrations() {
        synchronized (state) { return copies(registrations.values()); }
    }

    /** The channel settings one hashed device id has sent to the portal. */
    public Map<String, Boolean> getChannelSettings(String hashedDeviceId) {
        synchronized (state) {
            Map<String, Boolean> settings = channelSettings.get(hashedDeviceId);
            return settings == null ? new LinkedHashMap<>() : new LinkedHashMap<>(settings);
        }
    }

    /** Tracking events sent to portal/campaign/track (TrackingBody JSON as sent). */
    public List<JsonObject> getTrackingEvents() {
        synchronized (state) { return copies(trackingEvents); }
    }

    /** Bodies of the push token removals (push/interactionservlet?request=200). */
    public List<JsonObject> getPushTokenRemovals() {
        synchronized (state) { return copies(pushTokenRemovals); }
    }

    /** The user's available points, or -1 for an unknown user. */
    public long getUserPoints(long userId) {
        synchronized (state) {
            StubState.User u = state.users.get(userId);
            return u == null ? -1 : u.points;
        }
    }

    /** The device the user's Card360 card is bound to, or null. */
    public String getCardDevice(long userId) {
        synchronized (state) {
            StubState.User u = state.users.get(userId);
            return u == null || u.card == null ? null : u.card.device;
        }
    }

    /** The device an SL-plus card is bound to, or null. */
    public String getSlfCardDevice(String cardNumber) {
        synchronized (state) {
            StubState.SlfCard c = state.slfCards.get(cardNumber);
            return c == null ? null : c.device;
        }
    }

    private static List<JsonObject> copies(Iterable<JsonObject> list) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : list) result.add(o.deepCopy());
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Push server, customer portal, consent service
    // ---------------------------------------------------------------------------------------

    private Routes pushRoutes() {
        return new Routes()
                .add("POST", "interactionservlet", Auth.NONE, (c, s, id) -> {
                    if (!"200".equals(c.param("request"))) return status(400, "unknown request");
                    JsonObject body = c.jsonObject();
                    if (body == null || !body.has("deviceid")) return status(70, "deviceid missing");
                    pushTokenRemovals.add(body);
                    return status(200, "");
                });
    }

    private Routes portalRoutes() {
        return new Routes()
                .add("POST", "recipient", Auth.PORTAL, (c, s, id) -> {
                    JsonArray body = c.jsonArray();
                    if (body == null) return portal(400, "body must be a list");
                    for (JsonElement e : body) {
                        JsonObject r = e.getAsJsonObject();
                        if (!r.has("deviceid") || r.get("deviceid").isJsonNull()) return portal(400, "deviceid missing");
                        registrations.put(r.get("deviceid").getAsString(), r);
                    }
                    return portal(200, "OK");
                })
                .add("DELETE", "recipient", Auth.PORTAL, (c, s, id) -> {
                    JsonArray body = c.jsonArray();
                    if (body == null) return portal(400, "body must be a list");
                    int removed = 0;
                    for (JsonElement e : body) {
                        JsonElement device = e.getAsJsonObject().get("deviceid");
                        if (device != null && !device.isJsonNull() && registrations.remove(device.getAsString()) != null) removed++;
                    }
                    return removed > 0 ? portal(200, "OK") : portal(404, "recipient not found");
                })
                .add("GET", "recipient/channel", Auth.PORTAL, (c, s, id) -> {
                    Map<String, Boolean> own = channelSettings.get(String.valueOf(c.header(HEADER_DEVICE_ID)));
                    JsonArray list = new JsonArray();
                    for (StubState.Channel ch : state.channels) {
                        JsonObject o = new JsonObject();
                        o.addProperty("channel", ch.channel);
                        o.addProperty("enabled", own != null && own.containsKey(ch.channel) ? own.get(ch.channel) : ch.enabled);
                        list.add(o);
                    }
                    JsonObject body = new JsonObject();
                    body.add("list", list);
                    body.addProperty("overallsize", list.size());
                    body.addProperty("offset", 0);
                    body.addProperty("limit", list.size());
                    return Reply.json(200, body);
                })
                .add("POST", "recipient/channel", Auth.PORTAL, (c, s, id) -> {
                    JsonArray body = c.jsonArray();
                    String device = c.header(HEADER_DEVICE_ID);
                    if (body == null || device == null) return portal(400, "body or device id missing");
                    Map<String, Boolean> own = channelSettings.computeIfAbsent(device, k -> new LinkedHashMap<>());
                    for (JsonElement e : body) {
                        JsonObject o = e.getAsJsonObject();
                        String name = o.get("channel").getAsString();
                        if (state.channels.stream().noneMatch(ch -> ch.channel.equals(name))) {
                            return portal(400, "unknown channel " + name);
                        }
                        own.put(name, o.get("enabled").getAsBoolean());
                    }
                    return portal(200, "OK");
                })
                .add("POST", "campaign/track", Auth.PORTAL, (c, s, id) -> {
                    JsonArray body = c.jsonArray();
                    if (body == null) return portal(400, "body must be a list");
                    for (JsonElement e : body) trackingEvents.add(e.getAsJsonObject());
                    return portal(200, "OK");
                });
    }

    /**
     * The consent service (com.melvitra.consent GdprWebservice). Every call names the device in the
     * query "device" and, once the user is signed in, the user in "access"; a consent is kept under
     * the access id, else under the device id (the owner), per "variant" (none: ""). Records in
     * {@link #consents}: {id, variant, consentGiven} and, per network, {id, network, enabled}.
     * <ul>
     * <li>GET gdpr?device&amp;access&amp;variant: {id, consentGiven}, false while none is stored</li>
     * <li>PUT gdpr?device&amp;access&amp;variant&amp;given=true|false: stores it, answers the same</li>
     * <li>PUT privacy?device&amp;access&amp;network&amp;enabled=true|false: stores a network setting</li>
     * <li>POST deletion?device&amp;access: the user is deleted; drops the owner's records</li>
     * </ul>
     * Without "device": HTTP 400.
     */
    private Routes consentRoutes() {
        Handler gdpr = (c, s, id) -> {
            String owner = consentOwner(c);
            if (owner == null) return Reply.json(400, envelope(400, "device missing", 1));
            String variant = c.param("variant") == null ? "" : c.param("variant");
            JsonObject record = consentRecord(owner, "variant", variant);
            if (c.method.equals("PUT")) {
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("id", owner);
                    record.addProperty("variant", variant);
                    consents.add(record);
                }
                record.addProperty("consentGiven", Boolean.parseBoolean(c.param("given")));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", owner);
            answer.addProperty("consentGiven", record != null && record.get("consentGiven").getAsBoolean());
            return Reply.json(200, answer);
        };
        return new Routes()
                .add("GET", "gdpr", Auth.NONE, gdpr)
                .add("PUT", "gdpr", Auth.NONE, gdpr)
                .add("PUT", "privacy", Auth.NONE, (c, s, id) -> {
                    String owner = consentOwner(c);
                    if (owner == null || c.param("network") == null) return Reply.json(400, envelope(400, "device or network missing", 1));
                    JsonObject record = consentRecord(owner, "network", c.param("network"));
                    if (record == null) {
                        record = new JsonObject();
                        record.addProperty("id", owner);
                        record.addProperty("network", c.param("network"));
                        consents.add(record);
                    }
                    record.addProperty("enabled", Boolean.parseBoolean(c.param("enabled")));
                    return Reply.json(200, record);
                })
                .add("POST", "deletion", Auth.NONE, (c, s, id) -> {
                    String owner = consentOwner(c);
                    if (owner == null) return Reply.json(400, envelope(400, "device missing", 1));
                    consents.removeIf(r -> r.get("id").getAsString().equals(owner));
                    return Reply.json(200, envelope(200, "", 1));
                });
    }

    /** The access id if given, else the device id; null without a device id. */
    private static String consentOwner(Call c) {
        String device = c.param("device");
        if (device == null || device.isEmpty()) return null;
        String access = c.param("access");
        return access == null || access.isEmpty() ? device : access;
    }

    /** The owner's record whose key has that value, or null. */
    private JsonObject consentRecord(String owner, String key, String value) {
        for (JsonObject r : consents) {
            if (r.get("id").getAsString().equals(owner) && r.has(key) && r.get(key).getAsString().equals(value)) return r;
        }
        return null;
    }

    /** Customer portal ApiResponse {status, message}; the HTTP code follows the status. */
    static Reply portal(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return Reply.json(status, o);
    }

    // ---------------------------------------------------------------------------------------
    // Main API envelope
    // ---------------------------------------------------------------------------------------

    static JsonObject envelope(int code, String message, int responseType) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("errormessage", message);
        o.addProperty("response_type", responseType);
        return o;
    }

    /** HTTP 200 with the outcome in "statuscode" (response_type 1, status). */
    static Reply status(int code, String message) {
        return Reply.json(200, envelope(code, message, 1));
    }

    /** HTTP 200, statuscode 200 and a "detailresponse" (response_type 3, detail). */
    static Reply detail(JsonElement detail) {
        JsonObject o = envelope(200, "", 3);
        o.add("detailresponse", detail);
        return Reply.json(200, o);
    }

    /** HTTP 200, statuscode 200 and a "listresponse" (response_type 2, list). */
    static Reply list(JsonArray list, int overallSize) {
        JsonObject o = envelope(200, "", 2);
        o.add("listresponse", list);
        o.addProperty("overallsize", overallSize);
        return Reply.json(200, o);
    }

    /**
     * The [from, to) range that the query parameters pagingindex (offset) and pagingresults (page
     * size) select from a list of the given size; all of it when they are absent, null when they
     * are not numbers or negative.
     */
    static int[] paging(Call c, int size) {
        try {
            String index = c.param("pagingindex");
            String results = c.param("pagingresults");
            int from = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
            int count = results == null || results.isEmpty() ? size : Integer.parseInt(results);
            if (from < 0 || count < 0) return null;
            int start = Math.min(from, size);
            return new int[]{start, (int) Math.min((long) start + count, size)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The token's session if the access headers name a valid token of that user, else null. */
    StubState.Session session(Call c) {
        String token = c.header(HEADER_ACCESS_TOKEN);
        String userId = c.header(HEADER_ACCESS_ID);
        if (token == null || userId == null) return null;
        StubState.Session s = state.sessions.get(token);
        if (s == null || !String.valueOf(s.userId).equals(userId.trim())) return null;
        return s;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing
    // ---------------------------------------------------------------------------------------

    /** Which check a route makes before its handler runs. */
    enum Auth {
        /** none */
        NONE,
        /** main API access headers; failure: HTTP 200, statuscode 20 */
        BODY,
        /** the same headers; failure: HTTP 401 (for calls that read the HTTP code only) */
        HTTP,
        /** customer portal "Authorization: API-KEY <key>"; failure: HTTP 401 */
        PORTAL,
        /** open to guests without the access headers; headers that are sent are checked as BODY */
        GUEST
    }

    interface Handler {
        /** s is the caller's session for BODY/HTTP routes; id is the {id} path segment or -1. */
        Reply handle(Call c, StubState.Session s, long id) throws Exception;
    }

    /** The routes of one path prefix; "{id}" in a pattern matches one numeric segment. */
    static final class Routes {
        private final List<Object[]> table = new ArrayList<>();

        Routes add(String method, String pattern, Auth auth, Handler handler) {
            table.add(new Object[]{method, pattern.split("/"), auth, handler});
            return this;
        }

        Reply dispatch(Call c, StubServer server) throws Exception {
            String[] segments = c.path.split("/", -1);
            boolean pathKnown = false;
            for (Object[] route : table) {
                long id = match((String[]) route[1], segments);
                if (id == Long.MIN_VALUE) continue;
                pathKnown = true;
                if (!route[0].equals(c.method)) continue;
                Auth auth = (Auth) route[2];
                StubState.Session session = null;
                if (auth == Auth.GUEST && c.header(HEADER_ACCESS_TOKEN) == null && c.header(HEADER_ACCESS_ID) == null) {
                    return ((Handler) route[3]).handle(c, null, id);
                }
                if (auth == Auth.BODY || auth == Auth.HTTP || auth == Auth.GUEST) {
                    session = server.session(c);
                    if (session == null && auth != Auth.HTTP) return status(20, "invalid access token");
                    if (session == null) return Reply.json(401, envelope(20, "invalid access token", 1));
                } else if (auth == Auth.PORTAL) {
                    String key = c.header("Authorization");
                    if (key == null || !key.startsWith("API-KEY ") || key.length() <= 8) {
                        return portal(401, "API key missing");
                    }
                }
                return ((Handler) route[3]).handle(c, session, id);
            }
            return pathKnown
                    ? Reply.json(405, envelope(405, "method not allowed", 1))
                    : Reply.json(404, envelope(404, "not found", 1));
        }

        /** -1 for a match without {id}, the id for a match with one, Long.MIN_VALUE for none. */
        private static long match(String[] pattern, String[] segments) {
            if (pattern.length != segments.length) return Long.MIN_VALUE;
            long id = -1;
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("{id}")) {
                    if (!segments[i].matches("\\d{1,18}")) return Long.MIN_VALUE;
                    id = Long.parseLong(segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return Long.MIN_VALUE;
                }
            }
            return id;
        }
    }

    /** One request: method, path below the prefix, decoded query, headers and body. */
    static final class Call {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;

        Call(HttpExchange exchange, String prefix, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            String full = exchange.getRequestURI().getRawPath();
            this.path = decode(full.substring(Math.min(prefix.length(), full.length())));
            this.rawQuery = exchange.getRequestURI().getRawQuery();
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String param(String name) {
            return query.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject jsonObject() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        JsonArray jsonArray() {
            try {
                JsonElement e = JsonParser.parseString(bodyText());
                return e.isJsonArray() ? e.getAsJsonArray() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The user and password of an "Authorization: Basic ..." header, or null. */
        String[] basicAuth() {
            String value = header("Authorization");
            if (value == null || !value.regionMatches(true, 0, "Basic ", 0, 6)) return null;
            try {
                String pair = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    /** One answer: HTTP status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private void mount(String prefix, Routes routes) {
        http.createContext(prefix, exchange -> {
            Reply reply;
            try (InputStream in = exchange.getRequestBody()) {
                Call call = new Call(exchange, prefix, in.readAllBytes());
                synchronized (state) {
                    reply = routes.dispatch(call, this);
                }
            } catch (Exception e) {
                reply = Reply.json(500, envelope(500, "internal error: " + e, 1));
            }
            if (logging) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
            }
            try {
                Thread.sleep(latencyMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        });
    }
}
