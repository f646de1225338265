/*
 * Stand-in server for the app's backends, used by tests and the launcher (not the real product's
 * server). This file holds the in-memory state, seeded from seed.json, the JSON views of it in the
 * shape the client's Gson models read, and the encrypted card payloads.
 */
package stubserver;

import at.ixronex.card360.constants.Constants;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * All mutable state of the stand-in server. Not thread-safe by itself: StubServer runs every
 * request while holding this object's monitor.
 */
class StubState {

    /** Date format of the API ("yyyy-MM-dd'T'HH:mm:ss", UTC, no zone). */
    static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Date format inside card payloads and of birthdays. */
    static final DateTimeFormatter CARD_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TOKEN_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    // ---------------------------------------------------------------------------------------
    // Records (filled by Gson from seed.json; field names are the seed keys)
    // ---------------------------------------------------------------------------------------

    static class Org {
        int id;
        String title;
        String city;
        boolean autoAccept;
    }

    static class Member {
        int orgId;
        boolean accepted;
    }

    static class Setting {
        int id;
        String label;
        boolean disabled;
        boolean checked;
    }

    /** A Card360 card, bound to at most one device. */
    static class Card {
        String number;
        String subtype;
        String validUntil;
        boolean provisional;
        String provisionalUntil;
        boolean provisionalVerified;
        String device;
        long lastUpdate;
    }

    /** A reward the user holds: status 2 received, 3 redeemed. */
    static class Owned {
        int rewardId;
        int status;
        String receiveDate;
        String redeemDate;
        String code;
    }

    static class Joined {
        int questId;
        String date;
    }

    static class Note {
        int id;
        List<Long> to;
        String title;
        String description;
        String previewtext;
        String date;
        boolean read;
        String link;
        String sender;
        String senderOrg;

        Note copy() {
            Note n = new Note();
            n.id = id;
            n.title = title;
            n.description = description;
            n.previewtext = previewtext;
            n.date = date;
            n.read = read;
            n.link = link;
            n.sender = sender;
            n.senderOrg = senderOrg;
            return n;
        }
    }

    static class User {
        long id;
        String username;
        String password;
        String firstname;
        String lastname;
        String birthday;
        String email;
        String phone;
        String address;
        String street;
        long points;
        long pointsTotal;
        List<Member> organizations;
        Card card;
        List<Setting> settings;
        List<Owned> rewards;
        List<Joined> quests;
        transient List<Note> inbox = new ArrayList<>();
    }

    /** An SL-plus ("VVV") ticket card, identified by card number and birthday. */
    static class SlfCard {
        String number;
        String birthday;
        String firstname;
        String lastname;
        String subtype;
        String validUntil;
        String email;
        String phone;
        boolean photo;
        boolean invalidated;
        boolean activationAllowed;
        String device;
        long lastUpdate;
        /** The uploaded portrait (JPEG/PNG bytes); a generated one when the seed says photo. */
        transient byte[] portrait;
    }

    static class Reward {
        int id;
        String title;
        String description;
        String validFrom;
        String validTo;
        int pointsReq;
        int ageRestriction;
        int stock;
        int stockOverall;
        int validDays;
        boolean intervalDays;
        int type;
        String lotteryDate;
        String sponsor;
    }

    static class Quest {
        int id;
        String title;
        String place;
        String start;
        String end;
        int points;
        int type;
        int ageFrom;
        int ageTo;
        int orgId;
        int experienceId;
        String qrcode;
    }

    static class Event {
        int id;
        String title;
        String place;
        String start;
        String end;
        int orgId;
        List<Integer> quests;
    }

    static class Experience {
        int id;
        String name;
        String description;
        String color;
    }

    static class News {
        int id;
        String title;
        String text;
        String category;
        String date;
        boolean top;
        /** the page it opens; without one, the benefits page */
        String url;
    }

    static class Channel {
        String channel;
        boolean enabled;
    }

    /** An issued access token. */
    static class Session {
        String token;
        long userId;
        String device;
    }

    private static class Seed {
        List<Org> organizations;
        List<Experience> experiences;
        List<User> users;
        List<SlfCard> slfCards;
        List<Reward> rewards;
        List<Quest> quests;
        List<Event> events;
        List<Note> notifications;
        List<News> news;
        List<Channel> channels;
    }

    // ---------------------------------------------------------------------------------------
    // State
    // ---------------------------------------------------------------------------------------

    final Map<Integer, Org> orgs = new LinkedHashMap<>();
    final Map<Integer, Experience> experiences = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, SlfCard> slfCards = new LinkedHashMap<>();
    final Map<Integer, Reward> rewards = new LinkedHashMap<>();
    final Map<Integer, Quest> quests = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final List<Channel> channels = new ArrayList<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();

    /** Base URL of the server ("http://127.0.0.1:PORT/"), for the links in the JSON. */
    String baseUrl = "";

    static StubState fromSeed() throws IOException {
        StubState state = new StubState();
        state.load();
        return state;
    }

    /** Fills the state from seed.json anew: what clients changed is gone, the sessions too. */
    void load() throws IOException {
        InputStream in = StubState.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IOException("stubserver/seed.json not found on the class path");
        }
        Seed seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        StubState state = this;
        for (Map<?, ?> map : List.of(orgs, experiences, users, slfCards, rewards, quests, events, sessions)) map.clear();
        news.clear();
        channels.clear();
        for (Org o : seed.organizations) state.orgs.put(o.id, o);
        for (Experience e : seed.experiences) state.experiences.put(e.id, e);
        for (Reward r : seed.rewards) state.rewards.put(r.id, r);
        for (Quest q : seed.quests) state.quests.put(q.id, q);
        for (Event e : seed.events) state.events.put(e.id, e);
        state.news.addAll(seed.news);
        state.channels.addAll(seed.channels);
        for (User u : seed.users) {
            if (u.organizations == null) u.organizations = new ArrayList<>();
            if (u.settings == null) u.settings = new ArrayList<>();
            if (u.rewards == null) u.rewards = new ArrayList<>();
            if (u.quests == null) u.quests = new ArrayList<>();
            u.inbox = new ArrayList<>();
            state.users.put(u.id, u);
        }
        for (Note n : seed.notifications) {
            for (Long to : n.to) {
                User u = state.users.get(to);
                if (u != null) u.inbox.add(n.copy());
            }
        }
        for (SlfCard c : seed.slfCards) {
            c.portrait = c.photo ? png(120, 160, new Color(0x8A, 0x9B, 0xA8), new Color(0x45, 0x52, 0x5C)) : null;
            state.slfCards.put(c.number, c);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Time, age and small helpers
    // ---------------------------------------------------------------------------------------

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }

    static String nowText() {
        return now().format(API_DATE);
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    static LocalDateTime apiDate(String text) {
        return LocalDateTime.parse(text, API_DATE);
    }

    static LocalDate cardDate(String text) {
        return LocalDate.parse(text, CARD_DATE);
    }

    static int age(String birthday) {
        return Period.between(cardDate(birthday), today()).getYears();
    }

    /** A card date that has passed: the card is valid up to the end of that day. */
    static boolean isPast(String cardDate) {
        return cardDate == null || cardDate(cardDate).isBefore(today());
    }

    static String randomToken(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return sb.toString();
    }

    boolean cardExpired(Card card) {
        return isPast(card.validUntil);
    }

    boolean provisionalExpired(Card card) {
        return card.provisional && !card.provisionalVerified && isPast(card.provisionalUntil);
    }

    Session newSession(long userId, String device) {
        Session s = new Session();
        s.token = randomToken(32);
        s.userId = userId;
        s.device = device;
        sessions.put(s.token, s);
        return s;
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (u.username.equals(login) || String.valueOf(u.id).equals(login)) return u;
        }
        return null;
    }

    Owned owned(User u, int rewardId) {
        for (Owned o : u.rewards) if (o.rewardId == rewardId) return o;
        return null;
    }

    boolean joined(User u, int questId) {
        for (Joined j : u.quests) if (j.questId == questId) return true;
        return false;
    }

    Member member(User u, int orgId) {
        for (Member m : u.organizations) if (m.orgId == orgId) return m;
        return null;
    }

    Note note(User u, int id) {
        for (Note n : u.inbox) if (n.id == id) return n;
        return null;
    }

    String rewardCode(int rewardId) {
        return "RW-" + rewardId + "-" + randomToken(6).toUpperCase();
    }

    /** The top-level entries of the quest list: events first, then the quests outside events. */
    List<Object> questListEntries() {
        List<Object> entries = new ArrayList<>(events.values());
        for (Quest q : quests.values()) {
            if (eventOf(q.id) == null) entries.add(q);
        }
        return entries;
    }

    Event eventOf(int questId) {
        for (Event e : events.values()) if (e.quests.contains(questId)) return e;
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // JSON views (keys as the client's @SerializedName)
    // ---------------------------------------------------------------------------------------

    String link(String path) {
        return baseUrl + "web/" + path;
    }

    JsonObject orgJson(Org o, Boolean accepted) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", o.id);
        j.addProperty("title", o.title);
        j.addProperty("city", o.city);
        if (accepted != null) j.addProperty("accepted", accepted);
        return j;
    }

    JsonObject userJson(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", u.id);
        j.addProperty("username", u.username);
        j.addProperty("firstname", u.firstname);
        j.addProperty("lastname", u.lastname);
        j.addProperty("points", u.points);
        j.addProperty("points_total", u.pointsTotal);
        j.addProperty("email", u.email);
        j.addProperty("phone", u.phone);
        j.addProperty("address", u.address);
        j.addProperty("street", u.street);
        JsonArray orgList = new JsonArray();
        for (Member m : u.organizations) {
            Org o = orgs.get(m.orgId);
            if (o != null) orgList.add(orgJson(o, m.accepted));
        }
        j.add("organizations", orgList);
        j.addProperty("cardprovisional", u.card != null && u.card.provisional);
        j.addProperty("card_provisional_verified", u.card != null && u.card.provisionalVerified);
        j.addProperty("userover24", age(u.birthday) > 24);
        JsonArray settings = new JsonArray();
        for (Setting s : u.settings) {
            JsonObject sj = new JsonObject();
            sj.addProperty("itemid", s.id);
            sj.addProperty("label", s.label);
            sj.addProperty("disabled", s.disabled);
            sj.addProperty("checked", s.checked);
            settings.add(sj);
        }
        j.add("notification_settings", settings);
        return j;
    }

    JsonObject rewardJson(Reward r, Owned owned) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", r.id);
        j.addProperty("title", r.title);
        j.addProperty("description", r.description);
        j.addProperty("validity_from", r.validFrom);
        j.addProperty("valid_to", r.validTo);
        j.addProperty("points_req", r.pointsReq);
        j.addProperty("detaillink", link("rewards/" + r.id));
        j.addProperty("agerestriction", r.ageRestriction);
        if (r.sponsor != null) {
            JsonObject sponsor = new JsonObject();
            sponsor.addProperty("name", r.sponsor);
            sponsor.addProperty("link", link("benefits"));
            j.add("sponsor", sponsor);
        }
        j.addProperty("stock", r.stock);
        j.addProperty("stock_overall", r.stockOverall);
        j.addProperty("valid_days", r.validDays);
        j.addProperty("interval_days", r.intervalDays);
        j.addProperty("type_reward", r.type);
        if (r.lotteryDate != null) j.addProperty("lottery_drawing_date", r.lotteryDate);
        j.addProperty("status_reward", owned == null ? 0 : owned.status);
        if (owned != null) {
            if (owned.receiveDate != null) j.addProperty("receive_date", owned.receiveDate);
            if (owned.redeemDate != null) j.addProperty("redeem_date", owned.redeemDate);
            if (owned.code != null) j.addProperty("code", owned.code);
        }
        return j;
    }

    private JsonObject questBase(int id, String title, String place, String start, String end, int orgId) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", id);
        j.addProperty("title", title);
        j.addProperty("place", place);
        j.addProperty("start_date", start);
        j.addProperty("end_date", end);
        j.addProperty("status_quest", apiDate(end).isBefore(now()) ? 2 : 1);
        Org o = orgs.get(orgId);
        if (o != null) j.add("organization", orgJson(o, null));
        j.addProperty("detaillink", link("quests/" + id));
        return j;
    }

    JsonObject questJson(Quest q) {
        JsonObject j = questBase(q.id, q.title, q.place, q.start, q.end, q.orgId);
        j.addProperty("nr_points", q.points);
        j.addProperty("type_quest", q.type);
        j.addProperty("special_event", false);
        j.addProperty("agerestriction", q.ageFrom);
        j.addProperty("age_from", q.ageFrom);
        j.addProperty("age_to", q.ageTo);
        return j;
    }

    JsonObject eventJson(Event e) {
        JsonObject j = questBase(e.id, e.title, e.place, e.start, e.end, e.orgId);
        int points = 0;
        JsonArray list = new JsonArray();
        for (Integer id : e.quests) {
            Quest q = quests.get(id);
            if (q != null) {
                list.add(questJson(q));
                points += q.points;
            }
        }
        j.addProperty("nr_points", points);
        j.addProperty("type_quest", 1);
        j.addProperty("special_event", true);
        j.add("event_quests", list);
        return j;
    }

    JsonObject entryJson(Object entry) {
        return entry instanceof Event ? eventJson((Event) entry) : questJson((Quest) entry);
    }

    JsonObject noteJson(Note n) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", n.id);
        j.addProperty("title", n.title);
        j.addProperty("description", n.description);
        j.addProperty("date", n.date);
        j.addProperty("is_read", n.read);
        if (n.link != null) j.addProperty("link", link(n.link));
        j.addProperty("name_sender", n.sender);
        j.addProperty("organization_sender", n.senderOrg);
        j.addProperty("previewtext", n.previewtext);
        return j;
    }

    JsonObject newsJson(News n) {
        JsonObject j = new JsonObject();
        j.addProperty("type", 14);
        j.addProperty("id", String.valueOf(n.id));
        j.addProperty("itemid", String.valueOf(n.id));
        j.addProperty("title", n.title);
        j.addProperty("text", n.text);
        j.addProperty("category", n.category);
        j.addProperty("date", n.date);
        j.addProperty("lastUpdate", n.date);
        j.addProperty("active", "1");
        j.addProperty("top", n.top ? "1" : "0");
        j.addProperty("url", n.url != null ? n.url : link("benefits"));
        return j;
    }

    /** Points per experience category from the quests the user took part in. */
    Map<Experience, Integer> experiencePoints(User u) {
        Map<Experience, Integer> result = new LinkedHashMap<>();
        for (Experience e : experiences.values()) result.put(e, 0);
        for (Joined j : u.quests) {
            Quest q = quests.get(j.questId);
            if (q == null) continue;
            Experience e = experiences.get(q.experienceId);
            if (e != null) result.put(e, result.get(e) + q.points);
        }
        return result;
    }

    JsonObject experienceJson(Experience e, int points) {
        JsonObject j = new JsonObject();
        j.addProperty("itemid", e.id);
        j.addProperty("name", e.name);
        j.addProperty("description", e.description);
        j.addProperty("nr_points", points);
        j.addProperty("color", e.color);
        return j;
    }

    // ---------------------------------------------------------------------------------------
    // Card payloads
    // ---------------------------------------------------------------------------------------

    /** Plain CardDTO JSON of a Card360 card. */
    JsonObject card360Payload(User u) {
        Card c = u.card;
        JsonObject j = new JsonObject();
        j.addProperty("cardId", c.number);
        j.addProperty("type", "1");
        j.addProperty("cardsubtype", c.subtype);
        addImage(j, "cardImage", "md5", png(340, 214, new Color(0xE3, 0x00, 0x7A), new Color(0xFF, 0xD5, 0x00)));
        addImage(j, "portrait", "portraitImageMD5", png(120, 160, new Color(0xB0, 0xB8, 0xC0), new Color(0x60, 0x68, 0x70)));
        j.addProperty("cardStatus", c.provisional && !c.provisionalVerified ? 2 : 1);
        j.addProperty("lastUpdate", c.lastUpdate);
        j.addProperty("firstname", u.firstname);
        j.addProperty("lastname", u.lastname);
        j.addProperty("birthday", u.birthday);
        j.addProperty("validUntil", c.provisional && !c.provisionalVerified ? c.provisionalUntil : c.validUntil);
        boolean mailMissing = u.email == null || u.email.isEmpty();
        boolean phoneMissing = u.phone == null || u.phone.isEmpty();
        j.addProperty("isPhoneOrMailMissing", mailMissing || phoneMissing);
        j.addProperty("isPhoneMissing", phoneMissing);
        j.addProperty("isMailMissing", mailMissing);
        j.addProperty("IsMaximo", "maximo".equals(c.subtype));
        return j;
    }

    /** Plain CardDTO JSON of an SL-plus card; cardStatus 3 while the photo is missing. */
    JsonObject slfPayload(SlfCard c) {
        JsonObject j = new JsonObject();
        j.addProperty("cardId", c.number);
        j.addProperty("type", "2");
        j.addProperty("cardsubtype", c.subtype);
        addImage(j, "cardImage", "md5", png(340, 214, new Color(0x00, 0x6E, 0xB6), new Color(0xFF, 0xFF, 0xFF)));
        if (c.portrait != null) addImage(j, "portrait", "portraitImageMD5", c.portrait);
        j.addProperty("cardStatus", c.portrait == null ? 3 : 1);
        j.addProperty("lastUpdate", c.lastUpdate);
        j.addProperty("firstname", c.firstname);
        j.addProperty("lastname", c.lastname);
        j.addProperty("birthday", c.birthday);
        j.addProperty("validUntil", c.validUntil);
        boolean mailMissing = c.email == null || c.email.isEmpty();
        boolean phoneMissing = c.phone == null || c.phone.isEmpty();
        j.addProperty("isPhoneOrMailMissing", mailMissing || phoneMissing);
        j.addProperty("isPhoneMissing", phoneMissing);
        j.addProperty("isMailMissing", mailMissing);
        j.addProperty("IsMaximo", "maximo".equals(c.subtype));
        return j;
    }

    /** The image as base64 text, with the md5 hex of that text (as ImageHelper checks it). */
    private static void addImage(JsonObject j, String key, String md5Key, byte[] image) {
        String text = Base64.getEncoder().encodeToString(image);
        j.addProperty(key, text);
        j.addProperty(md5Key, hex(digest("MD5", text)));
    }

    /**
     * Encrypts as CryptoHelper decrypts: AES/CBC/PKCS5Padding, key PBKDF2WithHmacSHA1 over the
     * password with Constants.CRYPTO_SALT, 15001 rounds, 128 bit; IV = the first 16 chars of the IV
     * string; result in standard base64.
     */
    static String encrypt(String password, String ivText, String plain) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = factory.generateSecret(
                    new PBEKeySpec(password.toCharArray(), Constants.CRYPTO_SALT, 15001, 128)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(ivText.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What the client's missing SHA1Util.hash is taken to compute: lowercase hex SHA-1 of the UTF-8
     * bytes.
     */
    static String sha1Hex(String text) {
        return hex(digest("SHA-1", text));
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** A small PNG: a filled background with a band across the middle. */
    static byte[] png(int width, int height, Color background, Color band) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(band);
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
