// Stand-in for the data side of the app's REST API server (that server is not rebuilt here): the seed data
// from stubapi/seed.json plus the per-member state (tokens, favourites, reviews, RSVPs, followed tags,
// friends/follows, mailing-list sign-ups), all in memory. It also builds the JSON shapes the model classes parse.
package stubapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the seed resource, swaps its fixed base URL for the given one, turns text stamps
 * (absolute, or today±N days at a time) into epoch seconds in the system zone, and fills mutable
 * lists plus relation and RSVP maps. Shaping methods copy records without underscore keys and nest
 * what they point to, such as categories, tags, locations, events and authors, computing opening
 * hours and the mean review grade on each call. Members are found by email or random hex token,
 * and new ones take the highest id plus one. Single and weekly calendar rules expand into start
 * and end pairs, from which the earliest overlapping start is picked.
 */
final class StubStore {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)? (\\d\\d:\\d\\d:\\d\\d)");
    private static final SecureRandom RANDOM = new SecureRandom();

    final String mBaseUrl;
    final List<ObjectNode> mTags, mCategories, mGroups, mLocations, mEvents, mDeals, mTagGroups, mSlides, mPages,
            mMembers, mReviews;
    final Set<Integer> mMailingListIds = new HashSet<>();
    final List<String> mMailingList = new ArrayList<>();
    /** member id → member ids; friends are stored both ways, follows one way (followers are derived). */
    final Map<Integer, Set<Integer>> mFriends = new HashMap<>(), mFollows = new HashMap<>(),
            mFollowedTags = new HashMap<>(), mFavLocations = new HashMap<>(), mFavDeals = new HashMap<>();
    /** event id → (member id → status). */
    final Map<Integer, Map<Integer, String>> mRsvps = new HashMap<>();
    final Map<String, Integer> mTokens = new HashMap<>(), mFacebookTokens = new HashMap<>();

    StubStore(String baseUrl) {
        mBaseUrl = baseUrl;
        ObjectNode root;
        try (InputStream in = StubStore.class.getResourceAsStream("/stubapi/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubapi/seed.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            root = (ObjectNode) MAPPER.readTree(text.replace("http://localhost:8089/", baseUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        convertStamps(root);
        mTags = list(root, "tags");
        mCategories = list(root, "categories");
        mGroups = list(root, "location_groups");
        mLocations = list(root, "locations");
        mEvents = list(root, "events");
        mDeals = list(root, "deals");
        mTagGroups = list(root, "taggroups");
        mSlides = list(root, "slides");
        mPages = list(root, "apppages");
        mMembers = list(root, "members");
        mReviews = list(root, "reviews");
        root.path("mailinglists").forEach(n -> mMailingListIds.add(n.asInt()));
        for (ObjectNode e : mEvents) {
            for (JsonNode rule : e.withArray("calendar_rules")) {
                ObjectNode r = (ObjectNode) rule;
                if (!r.has("single")) {
                    r.put("single", false);
                }
                for (String day : DAYS) {
                    if (!r.hasNonNull(day)) {
                        r.put(day, "-");
                    }
                }
            }
        }
        for (ObjectNode m : mMembers) {
            int id = id(m);
            set(mFollowedTags, id).addAll(ids(m, "_tags"));
            set(mFollows, id).addAll(ids(m, "_follows"));
            for (int f : ids(m, "_friends")) {
                set(mFriends, id).add(f);
                set(mFriends, f).add(id);
            }
            if (m.hasNonNull("_facebook_token")) {
                mFacebookTokens.put(m.get("_facebook_token").asText(), id);
            }
        }
        for (JsonNode r : root.path("rsvps")) {
            mRsvps.computeIfAbsent(r.path("event_id").asInt(), k -> new LinkedHashMap<>())
                    .put(r.path("member_id").asInt(), r.path("status").asText());
        }
    }

    // ---- generic helpers ----

    private static List<ObjectNode> list(ObjectNode root, String key) {
        List<ObjectNode> out = new ArrayList<>();
        root.path(key).forEach(n -> out.add((ObjectNode) n));
        return out;
    }

    /** Turns the text values of *_stamp and lastmod_timestamp keys into Unix seconds (server default zone). */
    private static void convertStamps(JsonNode node) {
        if (node instanceof ObjectNode) {
            ObjectNode o = (ObjectNode) node;
            for (Iterator<String> it = o.fieldNames(); it.hasNext(); ) {
                String key = it.next();
                JsonNode v = o.get(key);
                if ((key.endsWith("_stamp") || key.equals("lastmod_timestamp")) && v.isTextual()) {
                    o.set(key, LongNode.valueOf(epoch(parseStamp(v.asText()))));
                } else {
                    convertStamps(v);
                }
            }
        } else if (node instanceof ArrayNode) {
            node.forEach(StubStore::convertStamps);
        }
    }

    private static LocalDateTime parseStamp(String text) {
        Matcher m = RELATIVE.matcher(text);
        if (m.matches()) {
            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
            return LocalDate.now().plusDays(days).atTime(LocalTime.parse(m.group(2)));
        }
        return LocalDateTime.parse(text, STAMP);
    }

    static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static LocalDateTime local(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault());
    }

    static int id(JsonNode n) {
        return n.path("id").asInt();
    }

    static List<Integer> ids(JsonNode n, String key) {
        List<Integer> out = new ArrayList<>();
        n.path(key).forEach(x -> out.add(x.asInt()));
        return out;
    }

    static ObjectNode find(List<ObjectNode> list, int id) {
        for (ObjectNode n : list) {
            if (id(n) == id) {
                return n;
            }
        }
        return null;
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> map, int id) {
        return map.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    static int nextId(List<ObjectNode> list) {
        int max = 0;
        for (ObjectNode n : list) {
            max = Math.max(max, id(n));
        }
        return max + 1;
    }

    /** A copy without the server-side "_" keys. */
    static ObjectNode pub(ObjectNode n) {
        ObjectNode o = n.deepCopy();
        List<String> hidden = new ArrayList<>();
        o.fieldNames().forEachRemaining(k -> {
            if (k.startsWith("_")) {
                hidden.add(k);
            }
        });
        o.remove(hidden);
        return o;
    }

    static ArrayNode array(Collection<? extends JsonNode> items) {
        ArrayNode a = MAPPER.createArrayNode();
        a.addAll(items);
        return a;
    }

    /** The id itself plus the ids of the items whose parentKey is that id (one level: the seed has two). */
    static Set<Integer> withChildren(List<ObjectNode> list, String parentKey, int id) {
        Set<Integer> out = new HashSet<>();
        out.add(id);
        for (ObjectNode n : list) {
            if (n.path(parentKey).asInt() == id) {
                out.add(id(n));
            }
        }
        return out;
    }

    // ---- JSON shapes of the app's model classes ----

    ArrayNode tags(Collection<Integer> tagIds) {
        ArrayNode a = MAPPER.createArrayNode();
        for (int tagId : tagIds) {
            ObjectNode t = find(mTags, tagId);
            if (t != null) {
                a.add(pub(t));
            }
        }
        return a;
    }

    ObjectNode location(ObjectNode l) {
        ObjectNode o = pub(l);
        o.set("category", pub(find(mCategories, l.path("_category").asInt())));
        ArrayNode extra = o.putArray("extra_categories");
        for (int c : ids(l, "_extra")) {
            extra.add(pub(find(mCategories, c)));
        }
        o.set("tags", tags(ids(l, "_tags")));
        ArrayNode hours = o.putArray("openingHours");
        for (int d = 0; d < 7; d++) {
            String spec = l.path("_hours").path(d).asText("closed");
            boolean closed = spec.equals("closed");
            ObjectNode h = hours.addObject();
            h.put("id", id(l) * 10 + d + 1);
            h.put("day", d + 1);
            h.put("is_closed", closed);
            h.put("is_multiday", false);
            h.put("from_stamp", closed ? 0 : LocalTime.parse(spec.substring(0, 5)).toSecondOfDay());
            h.put("to_stamp", closed ? 0 : LocalTime.parse(spec.substring(6)).toSecondOfDay());
            h.put("validfrom_stamp", 0);
            h.put("validuntil_stamp", 0);
        }
        if (!o.has("gallery")) {
            o.putArray("gallery");
        }
        int count = 0, sum = 0;
        for (ObjectNode r : mReviews) {
            if (r.path("_location").asInt() == id(l)) {
                count++;
                sum += r.path("grade").asInt();
            }
        }
        if (count > 0) {
            o.put("review_score", (double) sum / count);
        }
        return o;
    }

    ObjectNode event(ObjectNode e) {
        ObjectNode o = pub(e);
        ObjectNode l = find(mLocations, e.path("_location").asInt());
        if (l != null) {
            o.set("location", location(l));
        }
        o.set("tags", tags(ids(e, "_tags")));
        for (String key : new String[]{"calendar_rules", "prices", "gallery"}) {
            if (!o.has(key)) {
                o.putArray(key);
            }
        }
        return o;
    }

    ObjectNode deal(ObjectNode d) {
        ObjectNode o = pub(d);
        ObjectNode l = find(mLocations, d.path("_location").asInt());
        if (l != null) {
            o.set("location", location(l));
        }
        ObjectNode e = find(mEvents, d.path("_event").asInt());
        if (e != null) {
            o.set("event", event(e));
        }
        return o;
    }

    ObjectNode tagGroup(ObjectNode g) {
        ObjectNode o = pub(g);
        o.set("tags", tags(ids(g, "_tags")));
        return o;
    }

    ObjectNode review(ObjectNode r) {
        ObjectNode o = pub(r);
        ObjectNode author = find(mMembers, r.path("_member").asInt());
        if (author != null) {
            o.set("member", pub(author));
        }
        return o;
    }

    ArrayNode members(Collection<Integer> memberIds) {
        ArrayNode a = MAPPER.createArrayNode();
        for (int memberId : memberIds) {
            ObjectNode m = find(mMembers, memberId);
            if (m != null) {
                a.add(pub(m));
            }
        }
        return a;
    }

    // ---- members, tokens, relations ----

    ObjectNode memberByEmail(String email) {
        for (ObjectNode m : mMembers) {
            if (m.path("_email").asText().equalsIgnoreCase(email)) {
                return m;
            }
        }
        return null;
    }

    ObjectNode memberByToken(String token) {
        Integer memberId = token == null ? null : mTokens.get(token);
        return memberId == null ? null : find(mMembers, memberId);
    }

    String newToken(ObjectNode member) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        mTokens.put(sb.toString(), id(member));
        return sb.toString();
    }

    ObjectNode addMember(String email, String first, String last, String password) {
        ObjectNode m = MAPPER.createObjectNode();
        m.put("id", nextId(mMembers));
        String name = first.isEmpty() && last.isEmpty() ? email.replaceAll("@.*", "") : first;
        m.put("display_name", (name + (last.isEmpty() ? "" : " " + last.charAt(0) + ".")).trim());
        m.put("private_display_name", (name + " " + last).trim());
        m.put("first_name", first);
        m.put("last_name", last);
        m.put("avatar_url", mBaseUrl + "img/avatar-" + id(m) + ".png");
        m.put("first_login", true);
        m.put("_email", email);
        m.put("_password", password);
        mMembers.add(m);
        return m;
    }

    /** The member of a Facebook token; an unknown token gets a new member of its own. */
    ObjectNode facebookMember(String token) {
        Integer known = mFacebookTokens.get(token);
        if (known != null && find(mMembers, known) != null) {
            return find(mMembers, known);
        }
        ObjectNode m = addMember("", "Facebook", "User " + nextId(mMembers), "");
        m.put("_facebook_token", token);
        mFacebookTokens.put(token, id(m));
        return m;
    }

    Set<Integer> followers(int memberId) {
        Set<Integer> out = new LinkedHashSet<>();
        for (ObjectNode m : mMembers) {
            if (set(mFollows, id(m)).contains(memberId)) {
                out.add(id(m));
            }
        }
        return out;
    }

    ObjectNode memberDetails(int me, int other) {
        int reviews = 0;
        for (ObjectNode r : mReviews) {
            if (r.path("_member").asInt() == other) {
                reviews++;
            }
        }
        ObjectNode o = MAPPER.createObjectNode();
        o.put("review_count", reviews);
        o.put("follow_count", set(mFollows, other).size());
        o.put("followers_count", followers(other).size());
        o.put("friend_count", set(mFriends, other).size());
        o.put("followed", set(mFollows, me).contains(other));
        o.put("follower", set(mFollows, other).contains(me));
        o.put("friend", set(mFriends, me).contains(other));
        o.put("tag_follow_count", set(mFollowedTags, other).size());
        return o;
    }

    ObjectNode rsvpDetails(int eventId, int me) {
        Map<Integer, String> all = mRsvps.getOrDefault(eventId, Map.of());
        Set<Integer> follows = set(mFollows, me);
        Map<String, Integer> counts = new HashMap<>();
        ArrayNode followRsvps = MAPPER.createArrayNode();
        for (Map.Entry<Integer, String> e : all.entrySet()) {
            counts.merge(e.getValue(), 1, Integer::sum);
            if (follows.contains(e.getKey())) {
                counts.merge(e.getValue() + "_follows", 1, Integer::sum);
                followRsvps.add(memberRsvp(eventId, e.getKey(), e.getValue()));
            }
        }
        ObjectNode o = MAPPER.createObjectNode();
        o.put("total", all.size());
        for (String s : new String[]{"attending", "declined", "unsure"}) {
            o.put("count_" + s, counts.getOrDefault(s, 0));
        }
        for (String s : new String[]{"attending", "declined", "unsure"}) {
            o.put("count_" + s + "_follows", counts.getOrDefault(s + "_follows", 0));
        }
        o.set("follow_rsvps", followRsvps);
        if (all.containsKey(me)) {
            o.set("my_rsvp", memberRsvp(eventId, me, all.get(me)));
        }
        return o;
    }

    private ObjectNode memberRsvp(int eventId, int memberId, String status) {
        ObjectNode o = MAPPER.createObjectNode();
        o.put("event_id", eventId);
        o.put("member_id", memberId);
        o.put("status", status);
        ObjectNode m = find(mMembers, memberId);
        if (m != null) {
            o.set("member", pub(m));
        }
        return o;
    }

    // ---- calendar rules ----

    /**
     * Occurrences of an event as {start, end}: a single rule gives its own span; a weekly rule gives one per day
     * between its start and end dates (clipped to from..to) whose weekday rule matches, from the start's time of
     * day to the end's time of day (as CalendarRule.toCalendarItems expands it in the app).
     */
    List<LocalDateTime[]> occurrences(ObjectNode event, LocalDate from, LocalDate to) {
        List<LocalDateTime[]> out = new ArrayList<>();
        for (JsonNode rule : event.path("calendar_rules")) {
            LocalDateTime start = local(rule.path("start_stamp").asLong());
            LocalDateTime end = local(rule.path("end_stamp").asLong());
            if (rule.path("single").asBoolean()) {
                out.add(new LocalDateTime[]{start, end});
                continue;
            }
            LocalDate day = start.toLocalDate().isAfter(from) ? start.toLocalDate() : from;
            LocalDate last = end.toLocalDate().isBefore(to) ? end.toLocalDate() : to;
            for (; !day.isAfter(last); day = day.plusDays(1)) {
                if (matches(rule.path(DAYS[day.getDayOfWeek().getValue() - 1]).asText("-"), day)) {
                    LocalDateTime s = day.atTime(start.toLocalTime());
                    LocalDateTime e = day.atTime(end.toLocalTime());
                    out.add(new LocalDateTime[]{s, e.isBefore(s) ? e.plusDays(1) : e});
                }
            }
        }
        return out;
    }

    private static boolean matches(String rule, LocalDate day) {
        switch (rule) {
            case "*":
                return true;
            case "<":
                return day.plusWeeks(1).getMonth() != day.getMonth();
            case "1": case "2": case "3": case "4": case "5":
                int n = Integer.parseInt(rule);
                return day.getDayOfMonth() > (n - 1) * 7 && day.getDayOfMonth() <= n * 7;
            default:
                return false;
        }
    }

    /** The earliest start of an occurrence overlapping [from, to], or null. */
    LocalDateTime firstIn(ObjectNode event, LocalDateTime from, LocalDateTime to) {
        LocalDateTime best = null;
        for (LocalDateTime[] o : occurrences(event, from.toLocalDate().minusDays(1), to.toLocalDate())) {
            if (!o[0].isAfter(to) && !o[1].isBefore(from) && (best == null || o[0].isBefore(best))) {
                best = o[0];
            }
        }
        return best;
    }

    /** The next occurrence that has not ended yet (looking a year ahead), or null. */
    LocalDateTime next(ObjectNode event) {
        LocalDateTime now = LocalDateTime.now();
        return firstIn(event, now, now.plusDays(400));
    }
}
