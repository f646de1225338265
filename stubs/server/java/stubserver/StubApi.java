/*
 * Stand-in server for the app's backends, used by tests and the launcher (not the real product's
 * server). This file answers the main API (/api/) and the Retrofit API (/rapi/).
 */
package stubserver;

import static stubserver.StubServer.detail;
import static stubserver.StubServer.list;
import static stubserver.StubServer.paging;
import static stubserver.StubServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Auth;
import stubserver.StubServer.Call;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Routes;
import stubserver.StubState.Card;
import stubserver.StubState.Event;
import stubserver.StubState.Experience;
import stubserver.StubState.Joined;
import stubserver.StubState.Member;
import stubserver.StubState.News;
import stubserver.StubState.Note;
import stubserver.StubState.Org;
import stubserver.StubState.Owned;
import stubserver.StubState.Quest;
import stubserver.StubState.Reward;
import stubserver.StubState.Session;
import stubserver.StubState.Setting;
import stubserver.StubState.SlfCard;
import stubserver.StubState.User;

/**
 * The handlers of /api/ and /rapi/. They run under the state lock (see StubServer.mount).
 */
final class StubApi {

    private final StubServer server;
    private final StubState state;

    private StubApi(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** The main API: ease_connect requests of at.ixronex.card360.requests. */
    static Routes mainRoutes(StubServer server) {
        StubApi api = new StubApi(server);
        return new Routes()
                .add("GET", "account", Auth.NONE, (c, s, id) -> api.login(c))
                .add("PUT", "account/refresh", Auth.NONE, (c, s, id) -> api.refresh(c))
                .add("PUT", "account/logout", Auth.BODY, (c, s, id) -> api.logout(s))
                .add("GET", "organizations", Auth.NONE, (c, s, id) -> api.organizations())
                .add("GET", "profile", Auth.BODY, (c, s, id) -> detail(api.state.userJson(api.user(s))))
                .add("PUT", "profile/entireprofile", Auth.BODY, (c, s, id) -> api.updateProfile(c, s))
                .add("POST", "profile/organization", Auth.BODY, (c, s, id) -> api.addOrganization(c, s))
                .add("DELETE", "profile/organization", Auth.BODY, (c, s, id) -> api.removeOrganization(c, s))
                .add("GET", "profile/experiences", Auth.BODY, (c, s, id) -> api.experiences(s))
                .add("GET", "card", Auth.BODY, (c, s, id) -> api.card(c, s))
                .add("GET", "card/active", Auth.BODY, (c, s, id) -> api.cardActive(c, s))
                .add("DELETE", "card/delete", Auth.BODY, (c, s, id) -> api.deleteCard(s))
                .add("GET", "rewards", Auth.GUEST, (c, s, id) -> api.rewards(c, s))
                .add("GET", "rewards/mine", Auth.BODY, (c, s, id) -> api.myRewards(s))
                .add("PUT", "rewards/redeem/{id}", Auth.BODY, (c, s, id) -> api.redeem(s, id))
                .add("GET", "quests", Auth.GUEST, (c, s, id) -> api.quests(c))
                .add("GET", "quests/mine", Auth.BODY, (c, s, id) -> api.myQuests(s))
                .add("POST", "quests/qrcode", Auth.BODY, (c, s, id) -> api.qrCode(c, s))
                .add("GET", "notifications", Auth.BODY, (c, s, id) -> api.notifications(c, s))
                .add("DELETE", "notifications/all", Auth.BODY, (c, s, id) -> api.deleteAllNotifications(s))
                .add("PUT", "notifications/settings", Auth.BODY, (c, s, id) -> api.notificationSetting(c, s))
                .add("PUT", "notifications/mark_read/{id}", Auth.BODY, (c, s, id) -> api.markRead(s, id))
                .add("DELETE", "notifications/{id}", Auth.BODY, (c, s, id) -> api.deleteNotification(s, id));
    }

    /** The Retrofit API: RemoteWebserviceDataSource and RefreshTokenRequest. */
    static Routes retrofitRoutes(StubServer server) {
        StubApi api = new StubApi(server);
        return new Routes()
                .add("PUT", "account/refresh", Auth.NONE, (c, s, id) -> api.refresh(c))
                .add("GET", "vvv_card", Auth.NONE, (c, s, id) -> api.vvvCard(c))
                .add("GET", "vvv_card/active", Auth.NONE, (c, s, id) -> api.vvvCardActive(c))
                .add("POST", "vvv_card/upload_picture", Auth.NONE, (c, s, id) -> api.uploadPicture(c))
                .add("GET", "vvv_card/order_card", Auth.NONE, (c, s, id) -> api.orderCard(c))
                .add("PUT", "vvv_card/logout", Auth.NONE, (c, s, id) -> api.vvvLogout(c))
                .add("GET", "news", Auth.NONE, (c, s, id) -> api.news(c))
                .add("POST", "profile/organization", Auth.HTTP, (c, s, id) -> api.addOrganizationByHttpCode(c, s))
                .add("GET", "rewards/{id}", Auth.NONE, (c, s, id) -> api.rewardById(id))
                .add("GET", "quests/{id}", Auth.NONE, (c, s, id) -> api.questById(id));
    }

    private User user(Session s) {
        return state.users.get(s.userId);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // Account
    // ---------------------------------------------------------------------------------------

    private Reply login(Call c) {
        String device = c.param(StubServer.HEADER_DEVICE_ID);
        if (empty(device)) return status(70, "melvitra-Unique-Device-Id missing");
        String[] credentials = c.basicAuth();
        if (credentials == null) return status(20, "credentials missing");
        User u = state.userByLogin(credentials[0]);
        if (u == null || !u.password.equals(credentials[1])) return status(20, "invalid credentials");
        if (StubState.age(u.birthday) < 14) return status(78, "user under 14");
        Card card = u.card;
        if (card != null) {
            if (state.provisionalExpired(card)) return status(77, "provisional card expired");
            boolean overwrite = "true".equalsIgnoreCase(c.param("overwrite_login"));
            if (card.device != null && !card.device.equals(device) && !overwrite) {
                return status(79, "card is in use on another device");
            }
            card.device = device;
        }
        return detail(credentials(state.newSession(u.id, device)));
    }

    private Reply refresh(Call c) {
        Session old = server.session(c);
        if (old == null) return status(20, "invalid access token");
        String device = c.param(StubServer.HEADER_DEVICE_ID);
        if (!empty(device) && !device.equals(old.device)) return status(20, "token belongs to another device");
        state.sessions.remove(old.token);
        return detail(credentials(state.newSession(old.userId, old.device)));
    }

    private static JsonObject credentials(Session s) {
        JsonObject j = new JsonObject();
        j.addProperty("auth_token", s.token);
        j.addProperty("userid", s.userId);
        return j;
    }

    private Reply logout(Session s) {
        state.sessions.remove(s.token);
        return status(200, "");
    }

    // ---------------------------------------------------------------------------------------
    // Profile and organisations
    // ---------------------------------------------------------------------------------------

    private Reply organizations() {
        JsonArray list = new JsonArray();
        for (Org o : state.orgs.values()) list.add(state.orgJson(o, null));
        return list(list, list.size());
    }

    private Reply updateProfile(Call c, Session s) {
        JsonObject body = c.jsonObject();
        if (body == null) return status(70, "JSON body missing");
        User u = user(s);
        boolean changed = false;
        boolean cardChanged = false;
        for (String key : new String[]{"email", "phone", "address", "street"}) {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull()) continue;
            if (!value.isJsonPrimitive()) return status(403, key + " must be text");
            String text = value.getAsString().trim();
            if (key.equals("email") && !text.isEmpty() && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return status(403, "invalid email address");
            }
            switch (key) {
                case "email": cardChanged |= !text.equals(u.email); u.email = text; break;
                case "phone": cardChanged |= !text.equals(u.phone); u.phone = text; break;
                case "address": u.address = text; break;
                default: u.street = text; break;
            }
            changed = true;
        }
        if (!changed) return status(70, "one of email, phone, address, street expected");
        // Mail and phone are part of the card payload, so the card counts as changed (426).
        if (cardChanged && u.card != null) u.card.lastUpdate = Math.max(u.card.lastUpdate + 1, StubState.nowSeconds());
        return status(200, "");
    }

    /** The organisation of the organizationid query parameter, or null. */
    private Org organizationParam(Call c) {
        String id = c.param("organizationid");
        if (empty(id)) return null;
        try {
            return state.orgs.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Reply addOrganization(Call c, Session s) {
        if (empty(c.param("organizationid"))) return status(70, "organizationid missing");
        Org o = organizationParam(c);
        if (o == null) return status(400, "unknown organization");
        User u = user(s);
        join(u, o);
        return detail(state.userJson(u));
    }

    private void join(User u, Org o) {
        if (state.member(u, o.id) == null) {
            Member m = new Member();
            m.orgId = o.id;
            m.accepted = o.autoAccept;
            u.organizations.add(m);
        }
    }

    private Reply removeOrganization(Call c, Session s) {
        if (empty(c.param("organizationid"))) return status(70, "organizationid missing");
        Org o = organizationParam(c);
        if (o == null) return status(400, "unknown organization");
        User u = user(s);
        Member m = state.member(u, o.id);
        if (m == null) return status(400, "not a member of this organization");
        u.organizations.remove(m);
        return detail(state.userJson(u));
    }

    /** Retrofit AddOrganization: the client reads only the HTTP code. */
    private Reply addOrganizationByHttpCode(Call c, Session s) {
        if (empty(c.param("organizationid"))) return Reply.json(400, StubServer.envelope(70, "organizationid missing", 1));
        Org o = organizationParam(c);
        if (o == null) return Reply.json(404, StubServer.envelope(400, "unknown organization", 1));
        join(user(s), o);
        return status(200, "");
    }

    private Reply experiences(Session s) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Experience, Integer> e : state.experiencePoints(user(s)).entrySet()) {
            list.add(state.experienceJson(e.getKey(), e.getValue()));
        }
        return list(list, list.size());
    }

    // ---------------------------------------------------------------------------------------
    // Card360 card
    // ---------------------------------------------------------------------------------------

    private Reply card(Call c, Session s) {
        User u = user(s);
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        if (empty(device)) device = s.device;
        Card card = u.card;
        if (card == null) return status(410, "no card");
        if (!device.equals(card.device)) return status(405, "card is bound to another device");
        if (state.provisionalExpired(card) || state.cardExpired(card)) return status(410, "card expired");
        String key = String.format("%d%s%s", u.id, s.token, device);
        String encrypted = StubState.encrypt(key, s.token, state.card360Payload(u).toString());
        JsonObject data = new JsonObject();
        data.addProperty("encrypted", encrypted);
        return detail(data);
    }

    private Reply cardActive(Call c, Session s) {
        long lastUpdate;
        try {
            lastUpdate = Long.parseLong(c.param("lastupdate").trim());
        } catch (RuntimeException e) {
            return status(70, "lastupdate missing");
        }
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        if (empty(device)) device = s.device;
        Card card = user(s).card;
        if (card == null) return status(76, "no card");
        if (!device.equals(card.device)) return status(79, "card is in use on another device");
        if (state.provisionalExpired(card)) return status(77, "provisional card expired");
        if (state.cardExpired(card)) return status(76, "card expired");
        if (lastUpdate < card.lastUpdate) return status(426, "card data changed");
        JsonObject date = new JsonObject();
        date.addProperty("serverdate", StubState.nowText());
        return detail(date);
    }

    private Reply deleteCard(Session s) {
        Card card = user(s).card;
        if (card != null && s.device.equals(card.device)) card.device = null;
        return status(200, "");
    }

    // ---------------------------------------------------------------------------------------
    // Rewards
    // ---------------------------------------------------------------------------------------

    private Reply rewards(Call c, Session s) {
        User u = s == null ? null : user(s);
        List<Reward> current = new ArrayList<>();
        for (Reward r : state.rewards.values()) {
            if (!StubState.apiDate(r.validTo).isBefore(StubState.now())) current.add(r);
        }
        int[] range = paging(c, current.size());
        if (range == null) return status(70, "pagingindex/pagingresults invalid");
        JsonArray list = new JsonArray();
        for (Reward r : current.subList(range[0], range[1])) list.add(state.rewardJson(r, u == null ? null : state.owned(u, r.id)));
        return list(list, current.size());
    }

    private Reply myRewards(Session s) {
        JsonArray list = new JsonArray();
        for (Owned o : user(s).rewards) {
            Reward r = state.rewards.get(o.rewardId);
            if (r != null) list.add(state.rewardJson(r, o));
        }
        return list(list, list.size());
    }

    /**
     * A reward the user holds as received (2) becomes redeemed (3). Any other reward is bought:
     * the points are taken, the stock shrinks, and it shows in rewards/mine as redeemed.
     */
    private Reply redeem(Session s, long rewardId) {
        User u = user(s);
        Reward r = state.rewards.get((int) rewardId);
        if (r == null) return status(400, "unknown reward");
        Owned owned = state.owned(u, r.id);
        String now = StubState.nowText();
        if (owned != null) {
            if (owned.status == 3) return status(409, "reward already redeemed");
            owned.status = 3;
            owned.redeemDate = now;
            return status(200, "");
        }
        if (StubState.now().isBefore(StubState.apiDate(r.validFrom)) || StubState.now().isAfter(StubState.apiDate(r.validTo))) {
            return status(410, "reward not valid now");
        }
        if (StubState.age(u.birthday) < r.ageRestriction) return status(403, "age restriction");
        if (r.stock <= 0) return status(409, "out of stock");
        if (u.points < r.pointsReq) return status(403, "not enough points");
        u.points -= r.pointsReq;
        r.stock--;
        Owned o = new Owned();
        o.rewardId = r.id;
        o.status = 3;
        o.receiveDate = now;
        o.redeemDate = now;
        o.code = state.rewardCode(r.id);
        u.rewards.add(o);
        return status(200, "");
    }

    private Reply rewardById(long id) {
        Reward r = state.rewards.get((int) id);
        if (r == null) return Reply.json(404, StubServer.envelope(404, "unknown reward", 1));
        return Reply.json(200, state.rewardJson(r, null));
    }

    // ---------------------------------------------------------------------------------------
    // Quests
    // ---------------------------------------------------------------------------------------

    private Reply quests(Call c) {
        List<Object> entries = state.questListEntries();
        int[] range = paging(c, entries.size());
        if (range == null) return status(70, "pagingindex/pagingresults invalid");
        JsonArray list = new JsonArray();
        for (Object entry : entries.subList(range[0], range[1])) list.add(state.entryJson(entry));
        return list(list, entries.size());
    }

    private Reply myQuests(Session s) {
        JsonArray list = new JsonArray();
        for (Joined j : user(s).quests) {
            Quest q = state.quests.get(j.questId);
            if (q != null) list.add(state.questJson(q));
        }
        return list(list, list.size());
    }

    /**
     * The client appends the scanned code to "quests/qrcode?qrcode=" without encoding it, so the
     * code is everything after that.
     */
    private Reply qrCode(Call c, Session s) {
        String raw = c.rawQuery == null ? "" : c.rawQuery;
        String code = raw.startsWith("qrcode=") ? Call.decode(raw.substring("qrcode=".length())) : c.param("qrcode");
        if (empty(code)) return status(70, "qrcode missing");
        Quest quest = null;
        for (Quest q : state.quests.values()) {
            if (code.trim().equals(q.qrcode)) quest = q;
        }
        if (quest == null) return status(400, "This code does not belong to any quest.");
        User u = user(s);
        if (StubState.now().isAfter(StubState.apiDate(quest.end))) return status(401, "code expired");
        if (StubState.now().isBefore(StubState.apiDate(quest.start))) return status(400, "This quest has not started yet.");
        if (state.joined(u, quest.id)) return status(422, "already takes part");
        int age = StubState.age(u.birthday);
        if ((quest.ageFrom > 0 && age < quest.ageFrom) || (quest.ageTo > 0 && age > quest.ageTo)) {
            return status(400, "This quest is not open to your age.");
        }
        Joined j = new Joined();
        j.questId = quest.id;
        j.date = StubState.nowText();
        u.quests.add(j);
        u.points += quest.points;
        u.pointsTotal += quest.points;
        return detail(state.questJson(quest));
    }

    private Reply questById(long id) {
        Quest q = state.quests.get((int) id);
        Event e = state.events.get((int) id);
        if (q == null && e == null) return Reply.json(404, StubServer.envelope(404, "unknown quest", 1));
        return Reply.json(200, q != null ? state.questJson(q) : state.eventJson(e));
    }

    // ---------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------

    private Reply notifications(Call c, Session s) {
        List<Note> inbox = new ArrayList<>(user(s).inbox);
        inbox.sort(Comparator.comparing((Note n) -> n.date).reversed());
        int[] range = paging(c, inbox.size());
        if (range == null) return status(70, "pagingindex/pagingresults invalid");
        JsonArray list = new JsonArray();
        for (Note n : inbox.subList(range[0], range[1])) list.add(state.noteJson(n));
        return list(list, inbox.size());
    }

    private Reply markRead(Session s, long id) {
        Note n = state.note(user(s), (int) id);
        if (n == null) return status(400, "unknown notification");
        n.read = true;
        return status(200, "");
    }

    private Reply deleteNotification(Session s, long id) {
        User u = user(s);
        Note n = state.note(u, (int) id);
        if (n == null) return status(400, "unknown notification");
        u.inbox.remove(n);
        return status(200, "");
    }

    private Reply deleteAllNotifications(Session s) {
        user(s).inbox.clear();
        return status(200, "");
    }

    private Reply notificationSetting(Call c, Session s) {
        String checked = c.param("checked");
        String id = c.param("id");
        if (empty(checked) || empty(id)) return status(70, "checked and id expected");
        if (!checked.equals("true") && !checked.equals("false")) return status(403, "checked must be true or false");
        for (Setting setting : user(s).settings) {
            if (String.valueOf(setting.id).equals(id.trim())) {
                if (setting.disabled) return status(403, "this setting cannot be changed");
                setting.checked = Boolean.parseBoolean(checked);
                return status(200, "");
            }
        }
        return status(400, "unknown setting");
    }

    // ---------------------------------------------------------------------------------------
    // SL-plus ("VVV") cards
    // ---------------------------------------------------------------------------------------

    /**
     * Card number and birthday must match (20). A card not bound to any device is bound to the
     * caller; force=true moves it from another device. Without force a card bound elsewhere is
     * still sent but stays bound there, so vvv_card/active then answers 75.
     */
    private Reply vvvCard(Call c) {
        String number = c.param("id");
        String birthday = c.param("birthday");
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        if (empty(number) || empty(birthday) || empty(device)) return status(70, "id, birthday and device id expected");
        SlfCard card = state.slfCards.get(number.trim());
        if (card == null || !card.birthday.equals(birthday.trim())) return status(20, "invalid card credentials");
        if (card.invalidated) return status(80, "card credentials invalidated");
        if (!card.activationAllowed) return status(102, "activation not allowed");
        if (card.device == null || Boolean.parseBoolean(c.param("force"))) card.device = device;
        String key = birthday + number + device;
        String iv = StubState.sha1Hex(number + birthday);
        JsonObject data = new JsonObject();
        data.addProperty("type", 4);
        data.addProperty("encrypted", StubState.encrypt(key, iv, state.slfPayload(card).toString()));
        data.addProperty("itemproviderid", 1);
        data.addProperty("detailtype", 2);
        return detail(data);
    }

    /** The card of the cardnumber parameter, or null. */
    private SlfCard slfCard(Call c) {
        String number = c.param("cardnumber");
        return empty(number) ? null : state.slfCards.get(number.trim());
    }

    private Reply vvvCardActive(Call c) {
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        if (empty(c.param("cardnumber")) || empty(device)) return status(70, "cardnumber and device id expected");
        long lastUpdate;
        try {
            lastUpdate = Long.parseLong(c.param("lastupdate").trim());
        } catch (RuntimeException e) {
            return status(70, "lastupdate missing");
        }
        SlfCard card = slfCard(c);
        if (card == null) return status(20, "unknown card");
        if (card.invalidated) return status(80, "card credentials invalidated");
        if (!device.equals(card.device)) return status(75, "card is active on another device");
        if (StubState.isPast(card.validUntil)) return status(76, "card expired");
        if (lastUpdate < card.lastUpdate) return status(426, "card data changed");
        if (card.portrait == null) return status(100, "photo missing");
        return status(200, "");
    }

    private Reply uploadPicture(Call c) {
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        if (empty(c.param("cardnumber")) || empty(device)) return status(70, "cardnumber and device id expected");
        SlfCard card = slfCard(c);
        if (card == null) return status(20, "unknown card");
        if (!device.equals(card.device)) return status(75, "card is active on another device");
        Part picture = firstFilePart(c);
        if (picture == null || picture.data.length == 0) return status(100, "image missing");
        card.portrait = picture.data;
        card.lastUpdate = Math.max(card.lastUpdate + 1, StubState.nowSeconds());
        server.uploads.add(new StubServer.Upload(card.number, device, picture.fileName, picture.contentType, picture.data));
        return status(200, "");
    }

    /** Mail or phone may be left out when the card has both on file, as the app then sends neither. */
    private Reply orderCard(Call c) {
        String number = c.param("cardnumber");
        String birthday = c.param("birthday");
        String email = c.param("email");
        String phone = c.param("phone");
        if (empty(number) || empty(birthday)) return status(70, "cardnumber and birthday expected");
        SlfCard card = state.slfCards.get(number.trim());
        if (card == null || !card.birthday.equals(birthday.trim())) return status(20, "invalid card credentials");
        if (empty(email) && empty(phone) && (empty(card.email) || empty(card.phone))) {
            return status(70, "email or phone expected");
        }
        int age = StubState.age(card.birthday);
        if (age < 14 || age > 24) return status(403, "the card is for ages 14 to 24");
        for (StubServer.CardOrder o : server.cardOrders) {
            if (o.getCardNumber().equals(card.number)) return status(409, "card already ordered");
        }
        server.cardOrders.add(new StubServer.CardOrder(card.number, card.birthday, email, phone));
        return status(200, "");
    }

    /** The client reads only the HTTP code: 200 when the card is no longer bound to the caller. */
    private Reply vvvLogout(Call c) {
        String device = c.header(StubServer.HEADER_DEVICE_ID);
        SlfCard card = slfCard(c);
        if (card == null) return Reply.json(404, StubServer.envelope(20, "unknown card", 1));
        if (card.device != null && !card.device.equals(device)) {
            return Reply.json(403, StubServer.envelope(75, "card is active on another device", 1));
        }
        card.device = null;
        return status(200, "");
    }

    // ---------------------------------------------------------------------------------------
    // News
    // ---------------------------------------------------------------------------------------

    private Reply news(Call c) {
        List<News> all = new ArrayList<>(state.news);
        all.sort(Comparator.comparing((News n) -> !n.top).thenComparing(n -> n.date, Comparator.reverseOrder()));
        int[] range = paging(c, all.size());
        if (range == null) return status(70, "pagingindex/pagingresults invalid");
        JsonArray list = new JsonArray();
        for (News n : all.subList(range[0], range[1])) list.add(state.newsJson(n));
        return list(list, all.size());
    }

    // ---------------------------------------------------------------------------------------
    // Multipart
    // ---------------------------------------------------------------------------------------

    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    /** The first part of a multipart/form-data body that carries a file name, or the first part. */
    private static Part firstFilePart(Call c) {
        String type = c.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) return null;
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = c.body;
        Part first = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int dataEnd = next - 2; // the CRLF before the delimiter
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            if (part.fileName != null) return part;
            if (first == null) first = part;
            pos = next;
        }
        return first;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
