// Stand-in for the app's REST API server (the real one is not rebuilt here): a small in-memory replacement on
// the JDK's HttpServer that serves every endpoint that ApiHelper, AuthHelper and the tour call, in the API's
// envelope {"meta":{"code","message"},"response":{"<title>": object or array}}, computing each answer from the
// request and the seed data (StubStore, stubapi/seed.json). Choices:
// - api key: query `api_key` or header X-Api-Key, any non-empty value; required on every endpoint except the
//   OAUTH2-only members/me/* ones and the images; a missing key gives 401.
// - token: header `Authorization: Bearer <t>` or param `access_token`; missing/unknown on member endpoints → 401.
// - bodies: form-encoded or JSON; DELETE data in the query; repeated slashes in paths are collapsed.
// - members/authenticate: email+password (unknown e-mail or wrong password → 401) or facebook_token: any
//   non-empty token; "fb-token-member" is the seed member, any other token gets (once) a new member of its own.
// - register: POST members/ (email and password required → 400; e-mail in use → 409); new members have
//   first_login true, which members/me/ reports once and then clears.
// - GET /img/[<size>/]<name>.png: a 96x96 solid-colour PNG (colour from the name), a plain placeholder; the size
//   segment that ImageUtils inserts (C<w>X<h>, W<w>, H<h>) is ignored.
// - failWith(status): a switch for tests; until the next reset every request is answered with that status.
package stubapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static stubapi.StubStore.MAPPER;
import static stubapi.StubStore.find;
import static stubapi.StubStore.id;
import static stubapi.StubStore.ids;
import static stubapi.StubStore.pub;
import static stubapi.StubStore.set;

public final class StubApiServer {

    private static final Map<Integer, StubApiServer> RUNNING = new HashMap<>();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final int mPort;
    private final Map<String, byte[]> mImages = new HashMap<>();
    private StubStore mStore;
    private int mFailWith;

    private StubApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mPort = mServer.getAddress().getPort();
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-" + mPort);
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mStore = new StubStore(baseUrl());
        mServer.start();
    }

    /** Starts a server on localhost:port (0 = any free port), or returns the one already running there. */
    public static synchronized StubApiServer start(int port) {
        StubApiServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            StubApiServer server = new StubApiServer(port);
            RUNNING.put(server.mPort, server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (StubApiServer.class) {
            RUNNING.remove(mPort, this);
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Reloads the seed data and forgets all tokens, registrations, favourites, reviews, RSVPs etc. */
    public synchronized void reset() {
        mStore = new StubStore(baseUrl());
        mFailWith = 0;
    }

    /** Answers every request with this HTTP status (an error envelope) until the next reset. */
    public synchronized void failWith(int status) {
        mFailWith = status;
    }

    public int getPort() {
        return mPort;
    }

    /** The e-mail addresses signed up to the mailing lists, in order (the API has no call that reads them). */
    public synchronized List<String> getMailingList() {
        return new ArrayList<>(mStore.mMailingList);
    }

    private String baseUrl() {
        return "http://localhost:" + mPort + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        StubApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub API server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private static final class ApiError extends RuntimeException {
        final int mCode;

        ApiError(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    private static final class Reply {
        final int mCode;
        final String mType;
        final byte[] mBody;

        Reply(int code, String type, byte[] body) {
            mCode = code;
            mType = type;
            mBody = body;
        }
    }

    /** One request: method, normalised path segments, merged query and body params, headers. */
    private static final class Req {
        final String mMethod;
        final String[] mSegs;
        final Map<String, String> mParams = new HashMap<>();
        final HttpExchange mExchange;
        final List<Integer> mIds = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            mExchange = ex;
            mMethod = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // The raw request target: a path starting with "//" would otherwise be read as a host name by URI.
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
            mSegs = path.split("/");
            parseForm(q < 0 ? null : raw.substring(q + 1));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json") && !body.isBlank()) {
                JsonNode json;
                try {
                    json = MAPPER.readTree(body);
                } catch (IOException e) {
                    throw new ApiError(400, "Bad JSON body");
                }
                json.fields().forEachRemaining(e -> mParams.put(e.getKey(), e.getValue().asText()));
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                mParams.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** Matches "a/b/*": literal segments, "*" = an integer that is captured into mIds. */
        boolean is(String method, String pattern) {
            String[] p = pattern.split("/");
            if (!mMethod.equals(method) || p.length != mSegs.length) {
                return false;
            }
            mIds.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    try {
                        mIds.add(Integer.parseInt(mSegs[i]));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                } else if (!p[i].equals(mSegs[i])) {
                    return false;
                }
            }
            return true;
        }

        int id(int i) {
            return mIds.get(i);
        }

        String p(String name) {
            String v = mParams.get(name);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            String v = mExchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        String token() {
            String auth = header("Authorization");
            if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return auth.substring(7).trim();
            }
            return p("access_token");
        }

        int limit() {
            if (p("limit").isEmpty()) {
                return Integer.MAX_VALUE;
            }
            try {
                int n = Integer.parseInt(p("limit"));
                return n > 0 ? n : Integer.MAX_VALUE;
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad limit");
            }
        }

        /** The tag ids that must all be present: `tags` (ids joined by '-') plus `tag`. */
        Set<Integer> requiredTags() {
            Set<Integer> out = new HashSet<>();
            try {
                for (String t : (p("tags") + "-" + p("tag")).split("-")) {
                    if (!t.isEmpty()) {
                        out.add(Integer.parseInt(t));
                    }
                }
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad tag id");
            }
            return out;
        }

        LocalDateTime time(String name) {
            try {
                return p(name).isEmpty() ? null : LocalDateTime.parse(p(name), StubStore.STAMP);
            } catch (DateTimeParseException e) {
                throw new ApiError(400, "Bad " + name);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                if (mFailWith != 0) {
                    throw new ApiError(mFailWith, "Failing on request");
                }
                reply = route(req);
            }
        } catch (ApiError e) {
            reply = envelope(e.mCode, e.getMessage(), MAPPER.createObjectNode());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = envelope(500, "Internal error: " + e, MAPPER.createObjectNode());
        }
        ex.getResponseHeaders().set("Content-Type", reply.mType);
        ex.sendResponseHeaders(reply.mCode, reply.mBody.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.mBody);
        }
    }

    private static Reply envelope(int code, String message, JsonNode response) {
        ObjectNode root = MAPPER.createObjectNode();
        root.putObject("meta").put("code", code).put("message", message);
        root.set("response", response);
        try {
            return new Reply(code, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply ok(String title, JsonNode value) {
        ObjectNode response = MAPPER.createObjectNode();
        response.set(title, value);
        return envelope(200, "OK", response);
    }

    private static Reply okList(String title, Stream<? extends JsonNode> items) {
        return ok(title, StubStore.array(items.collect(Collectors.toList())));
    }

    private static ApiError notFound() {
        return new ApiError(404, "Not found");
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw notFound();
        }
        return value;
    }

    private static void needKey(Req r) {
        if (r.p("api_key").isEmpty() && r.header("X-Api-Key").isEmpty()) {
            throw new ApiError(401, "Missing api key");
        }
    }

    private ObjectNode needMember(Req r) {
        ObjectNode me = mStore.memberByToken(r.token());
        if (me == null) {
            throw new ApiError(401, "Unauthorized");
        }
        return me;
    }

    // ---- routes ----

    private Reply route(Req r) {
        StubStore s = mStore;
        if ((r.mSegs.length == 2 || r.mSegs.length == 3 && r.mSegs[1].matches("C\\d+X\\d+|[WH]\\d+"))
                && r.mSegs[0].equals("img") && r.mMethod.equals("GET")) {
            return image(r.mSegs[r.mSegs.length - 1]);
        }
        if (r.mSegs.length >= 2 && r.mSegs[0].equals("members") && r.mSegs[1].equals("me")) {
            return memberRoute(r, needMember(r));
        }
        needKey(r);
        if (r.is("GET", "site/menu/categories")) {
            return okList("categories", s.mCategories.stream().filter(c -> c.path("_menu").asBoolean()).map(StubStore::pub));
        }
        if (r.is("GET", "site/categories")) {
            return okList("categories", s.mCategories.stream().map(StubStore::pub));
        }
        if (r.is("GET", "site/categories/*/locations")) {
            Set<Integer> cats = StubStore.withChildren(s.mCategories, "parentcat", id(found(find(s.mCategories, r.id(0)))));
            return okList("locations", locations(r, s.mLocations.stream().filter(l -> cats.contains(l.path("_category").asInt())
                    || ids(l, "_extra").stream().anyMatch(cats::contains))));
        }
        if (r.is("GET", "site/categories/*/taggroups")) {
            ObjectNode cat = found(find(s.mCategories, r.id(0)));
            return tagGroups(g -> ids(g, "_categories").contains(id(cat)) || ids(g, "_categories").contains(cat.path("parentcat").asInt()));
        }
        if (r.is("GET", "site/location_groups")) {
            return okList("location_groups", s.mGroups.stream().map(StubStore::pub));
        }
        if (r.is("GET", "site/location_groups/*/locations")) {
            Set<Integer> groups = StubStore.withChildren(s.mGroups, "parentid", id(found(find(s.mGroups, r.id(0)))));
            return okList("locations", locations(r, s.mLocations.stream().filter(l -> ids(l, "_groups").stream().anyMatch(groups::contains))));
        }
        if (r.is("GET", "site/location_groups/*/taggroups")) {
            ObjectNode group = found(find(s.mGroups, r.id(0)));
            return tagGroups(g -> ids(g, "_location_groups").contains(id(group)) || ids(g, "_location_groups").contains(group.path("parentid").asInt()));
        }
        if (r.is("GET", "site/homepage/locations")) {
            return okList("locations", locations(r, s.mLocations.stream()));
        }
        if (r.is("GET", "site/homepage/events")) {
            return okList("events", s.mEvents.stream().filter(e -> s.next(e) != null)
                    .sorted(Comparator.comparingInt(e -> e.path("tempRank").asInt())).limit(r.limit()).map(s::event));
        }
        if (r.is("GET", "site/homepage/slides")) {
            return okList("slides", s.mSlides.stream().map(StubStore::pub));
        }
        if (r.is("GET", "site/homepage/deals") || r.is("GET", "deals")) {
            return okList("deals", deals(r, s.mDeals.stream()));
        }
        if (r.is("GET", "site/events/taggroups")) {
            return tagGroups(g -> g.path("eventfilter").asBoolean());
        }
        if (r.is("GET", "apppages")) {
            return okList("apppages", s.mPages.stream().map(StubStore::pub));
        }
        if (r.is("GET", "taggroups")) {
            return tagGroups(g -> !r.p("limitambiance").equals("true") || g.path("_ambiance").asBoolean());
        }
        if (r.is("GET", "tags/trending")) {
            return okList("tags", s.mTags.stream().sorted(Comparator.comparingInt(t -> -t.path("relevance").asInt()))
                    .limit(r.limit()).map(StubStore::pub));
        }
        if (r.is("GET", "locations")) {
            return okList("locations", locations(r, s.mLocations.stream()));
        }
        if (r.is("GET", "locations/*")) {
            return ok("location", s.location(found(find(s.mLocations, r.id(0)))));
        }
        if (r.is("GET", "locations/*/events")) {
            found(find(s.mLocations, r.id(0)));
            return okList("events", s.mEvents.stream().filter(e -> e.path("_location").asInt() == r.id(0) && s.next(e) != null)
                    .sorted(Comparator.comparing(s::next)).limit(r.limit()).map(s::event));
        }
        if (r.is("GET", "locations/*/deals")) {
            found(find(s.mLocations, r.id(0)));
            return okList("deals", deals(r, s.mDeals.stream().filter(d -> d.path("_location").asInt() == r.id(0))));
        }
        if (r.is("GET", "locations/*/reviews")) {
            found(find(s.mLocations, r.id(0)));
            return okList("reviews", s.mReviews.stream().filter(v -> v.path("_location").asInt() == r.id(0))
                    .sorted(Comparator.comparingLong(v -> -v.path("lastmod_timestamp").asLong())).limit(r.limit()).map(s::review));
        }
        if (r.is("POST", "locations/*/reviews") || r.is("POST", "locations/*/reviews/*")) {
            return postReview(r, needMember(r));
        }
        if (r.is("GET", "events")) {
            return events(r);
        }
        if (r.is("GET", "events/*/deals")) {
            found(find(s.mEvents, r.id(0)));
            return okList("deals", deals(r, s.mDeals.stream().filter(d -> d.path("_event").asInt() == r.id(0))));
        }
        if (r.is("GET", "events/*/rsvp_details") || r.is("POST", "events/*/rsvp_details")) {
            ObjectNode me = needMember(r);
            int eventId = id(found(find(s.mEvents, r.id(0))));
            if (r.mMethod.equals("POST")) {
                String status = r.p("status").toLowerCase(Locale.ROOT);
                if (!Set.of("attending", "unsure", "declined").contains(status)) {
                    throw new ApiError(400, "Bad status");
                }
                s.mRsvps.computeIfAbsent(eventId, k -> new java.util.LinkedHashMap<>()).put(id(me), status);
            }
            return ok("rsvp_details", s.rsvpDetails(eventId, id(me)));
        }
        if (r.is("POST", "members")) {
            return register(r);
        }
        if (r.is("POST", "members/authenticate")) {
            return authenticate(r);
        }
        if (r.is("POST", "mailinglists/*")) {
            if (!s.mMailingListIds.contains(r.id(0))) {
                throw notFound();
            }
            if (!r.p("email").contains("@")) {
                throw new ApiError(400, "Bad email");
            }
            s.mMailingList.add(r.p("email"));
            return envelope(200, "OK", MAPPER.createObjectNode());
        }
        throw notFound();
    }

    /** Locations filtered by `tags`/`tag`, sorted by rank, cut at `limit`. */
    private Stream<ObjectNode> locations(Req r, Stream<ObjectNode> in) {
        Set<Integer> required = r.requiredTags();
        return in.filter(l -> ids(l, "_tags").containsAll(required))
                .sorted(Comparator.comparingInt(l -> l.path("rank").asInt())).limit(r.limit()).map(mStore::location);
    }

    /** Deals that are still valid, sorted by tempRank, cut at `limit`. */
    private Stream<ObjectNode> deals(Req r, Stream<ObjectNode> in) {
        long now = System.currentTimeMillis() / 1000;
        return in.filter(d -> d.path("until_stamp").asLong(Long.MAX_VALUE) >= now)
                .sorted(Comparator.comparingInt(d -> d.path("tempRank").asInt())).limit(r.limit()).map(mStore::deal);
    }

    private Reply tagGroups(Predicate<ObjectNode> which) {
        return okList("taggroups", mStore.mTagGroups.stream().filter(which)
                .sorted(Comparator.comparingInt(g -> -g.path("relevance").asInt())).map(mStore::tagGroup));
    }

    /** events/: by the entry_start..entry_end window (expanding the calendar rules), `q` in the title, `tags`. */
    private Reply events(Req r) {
        StubStore s = mStore;
        LocalDateTime from = r.time("entry_start"), to = r.time("entry_end");
        if (from == null && to != null || from != null && to == null) {
            throw new ApiError(400, "Give both entry_start and entry_end");
        }
        String q = r.p("q").toLowerCase(Locale.ROOT);
        Set<Integer> required = r.requiredTags();
        Map<ObjectNode, LocalDateTime> starts = new HashMap<>();
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode e : s.mEvents) {
            if (!e.path("title").asText().toLowerCase(Locale.ROOT).contains(q) || !ids(e, "_tags").containsAll(required)) {
                continue;
            }
            LocalDateTime start = from == null ? LocalDateTime.MIN : s.firstIn(e, from, to);
            if (start != null) {
                starts.put(e, start);
                out.add(e);
            }
        }
        out.sort(Comparator.comparing((ObjectNode e) -> starts.get(e)).thenComparingInt(e -> e.path("tempRank").asInt()));
        return okList("events", out.stream().limit(r.limit()).map(s::event));
    }

    private Reply postReview(Req r, ObjectNode me) {
        StubStore s = mStore;
        ObjectNode location = found(find(s.mLocations, r.id(0)));
        int grade;
        try {
            grade = Integer.parseInt(r.p("grade"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad grade");
        }
        ObjectNode review;
        if (r.mIds.size() == 2) {
            review = found(find(s.mReviews, r.id(1)));
            if (review.path("_location").asInt() != id(location)) {
                throw notFound();
            }
            if (review.path("_member").asInt() != id(me)) {
                throw new ApiError(403, "Not your review");
            }
        } else {
            review = MAPPER.createObjectNode();
            review.put("id", StubStore.nextId(s.mReviews));
            review.putObject("source").put("name", "App");
            review.put("_location", id(location));
            review.put("_member", id(me));
            s.mReviews.add(review);
        }
        review.put("grade", grade);
        review.put("content", r.p("content"));
        review.put("lastmod_timestamp", System.currentTimeMillis() / 1000);
        return ok("review", s.review(review));
    }

    private Reply register(Req r) {
        if (r.p("email").isEmpty() || r.p("password").isEmpty()) {
            throw new ApiError(400, "email and password are required");
        }
        if (mStore.memberByEmail(r.p("email")) != null) {
            throw new ApiError(409, "E-mail already registered");
        }
        return ok("member", pub(mStore.addMember(r.p("email"), r.p("first_name"), r.p("last_name"), r.p("password"))));
    }

    private Reply authenticate(Req r) {
        ObjectNode member;
        if (!r.p("facebook_token").isEmpty()) {
            member = mStore.facebookMember(r.p("facebook_token"));
        } else if (r.p("email").isEmpty() || r.p("password").isEmpty()) {
            throw new ApiError(400, "Give email and password, or facebook_token");
        } else {
            member = mStore.memberByEmail(r.p("email"));
            if (member == null || !member.path("_password").asText().equals(r.mParams.get("password"))) {
                throw new ApiError(401, "E-mail and password do not match");
            }
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.put("access_token", mStore.newToken(member));
        response.put("token_type", "bearer");
        return envelope(200, "OK", response);
    }

    private Reply memberRoute(Req r, ObjectNode me) {
        StubStore s = mStore;
        int meId = id(me);
        if (r.is("GET", "members/me")) {
            ObjectNode out = pub(me);
            me.put("first_login", false);
            return ok("member", out);
        }
        for (String rel : new String[]{"friends", "followers", "follows"}) {
            if (r.is("GET", "members/me/" + rel)) {
                return ok(rel, relation(rel, meId));
            }
            if (!rel.equals("followers") && r.is("POST", "members/me/" + rel)) {
                int other = id(found(find(s.mMembers, parseId(r.p("id")))));
                if (other != meId) {
                    set(rel.equals("friends") ? s.mFriends : s.mFollows, meId).add(other);
                    if (rel.equals("friends")) {
                        set(s.mFriends, other).add(meId);
                    }
                }
                return ok(rel, relation(rel, meId));
            }
            if (!rel.equals("followers") && r.is("DELETE", "members/me/" + rel + "/*")) {
                set(rel.equals("friends") ? s.mFriends : s.mFollows, meId).remove(r.id(0));
                if (rel.equals("friends")) {
                    set(s.mFriends, r.id(0)).remove(meId);
                }
                return ok(rel, relation(rel, meId));
            }
            if (r.is("GET", "members/me/" + rel + "/*/tags")) {
                return ok("tags", s.tags(set(s.mFollowedTags, id(found(find(s.mMembers, r.id(0)))))));
            }
            if (r.is("GET", "members/me/" + rel + "/*/member_details")) {
                return ok("member_details", s.memberDetails(meId, id(found(find(s.mMembers, r.id(0))))));
            }
        }
        Set<Integer> followed = set(s.mFollowedTags, meId);
        if (r.is("GET", "members/me/tags/followed")) {
            return ok("tags", s.tags(followed));
        }
        if (r.is("POST", "members/me/tags/followed")) {
            ObjectNode tag = found(find(s.mTags, parseId(r.p("id"))));
            if (!tag.path("is_followable").asBoolean()) {
                throw new ApiError(400, "Tag can not be followed");
            }
            followed.add(id(tag));
            return ok("tags", s.tags(followed));
        }
        if (r.is("DELETE", "members/me/tags/followed/*")) {
            followed.remove(id(found(find(s.mTags, r.id(0)))));
            return ok("tags", s.tags(followed));
        }
        if (r.is("GET", "members/me/tags/suggested")) {
            Map<Integer, Integer> score = new HashMap<>();
            Stream.concat(s.mLocations.stream(), s.mEvents.stream()).map(n -> ids(n, "_tags"))
                    .filter(t -> t.stream().anyMatch(followed::contains))
                    .forEach(t -> t.forEach(x -> score.merge(x, 1, Integer::sum)));
            return okList("tags", s.mTags.stream().filter(t -> t.path("is_followable").asBoolean() && !followed.contains(id(t)))
                    .sorted(Comparator.comparingInt((ObjectNode t) -> -score.getOrDefault(id(t), 0))
                            .thenComparingInt(t -> t.path("suggested_rank").asInt()))
                    .limit(r.limit()).map(StubStore::pub));
        }
        if (r.is("GET", "members/me/locations/suggested")) {
            return okList("locations", s.mLocations.stream()
                    .sorted(Comparator.comparingInt((ObjectNode l) -> -shared(ids(l, "_tags"), followed))
                            .thenComparingInt(l -> l.path("rank").asInt()))
                    .limit(r.limit()).map(s::location));
        }
        if (r.is("GET", "members/me/deals/suggested")) {
            return okList("deals", s.mDeals.stream()
                    .sorted(Comparator.comparingInt((ObjectNode d) -> -shared(dealTags(d), followed))
                            .thenComparingInt(d -> d.path("tempRank").asInt()))
                    .limit(r.limit()).map(s::deal));
        }
        for (String kind : new String[]{"locations", "deals"}) {
            List<ObjectNode> all = kind.equals("locations") ? s.mLocations : s.mDeals;
            Set<Integer> favs = set(kind.equals("locations") ? s.mFavLocations : s.mFavDeals, meId);
            String base = "members/me/favorites/" + kind;
            if (r.is("GET", base) || r.is("POST", base) || r.is("GET", base + "/*") || r.is("DELETE", base + "/*")) {
                needKey(r);
            }
            if (r.is("GET", base)) {
                return okList(kind, favs.stream().map(x -> find(all, x)).map(n -> kind.equals("locations") ? s.location(n) : s.deal(n)));
            }
            if (r.is("POST", base)) {
                favs.add(id(found(find(all, parseId(r.p("id"))))));
                return envelope(200, "OK", MAPPER.createObjectNode());
            }
            if (r.is("GET", base + "/*")) {
                if (!favs.contains(r.id(0))) {
                    throw notFound();
                }
                ObjectNode n = find(all, r.id(0));
                return kind.equals("locations") ? ok("location", s.location(n)) : ok("deal", s.deal(n));
            }
            if (r.is("DELETE", base + "/*")) {
                favs.remove(r.id(0));
                return envelope(200, "OK", MAPPER.createObjectNode());
            }
        }
        throw notFound();
    }

    private ArrayNode relation(String rel, int meId) {
        StubStore s = mStore;
        switch (rel) {
            case "friends":
                return s.members(set(s.mFriends, meId));
            case "follows":
                return s.members(set(s.mFollows, meId));
            default:
                return s.members(s.followers(meId));
        }
    }

    private List<Integer> dealTags(ObjectNode d) {
        List<Integer> out = new ArrayList<>();
        ObjectNode l = find(mStore.mLocations, d.path("_location").asInt());
        ObjectNode e = find(mStore.mEvents, d.path("_event").asInt());
        if (l != null) {
            out.addAll(ids(l, "_tags"));
        }
        if (e != null) {
            out.addAll(ids(e, "_tags"));
        }
        return out;
    }

    private static int shared(List<Integer> tags, Set<Integer> followed) {
        return (int) tags.stream().distinct().filter(followed::contains).count();
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad id");
        }
    }

    /** A small solid-colour PNG; the colour comes from the name, so each image looks different but stays the same. */
    private Reply image(String name) {
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
            throw notFound();
        }
        byte[] png = mImages.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
        return new Reply(200, "image/png", png);
    }
}
