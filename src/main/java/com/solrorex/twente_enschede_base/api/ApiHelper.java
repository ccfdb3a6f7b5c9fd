/*
 * Wraps the site's REST API for the app: each request method builds a KamaGetter, KamaPoster or
 * KamaDeleter with a URL from ApiParam, the JSON key that holds the result, optional query or post
 * data and an authentication mode, then runs it and returns the parsed objects. The update methods
 * call a matching get method and hand its result to a table helper that writes it to the local
 * ORMLite database; most of them skip the write when the list is null or empty, so an empty fetch
 * keeps the old rows. Listings use the API key alone, the member's own data uses OAuth2, and
 * review posts, RSVPs and favourites send both. One shared instance holds the context, base URL
 * and key for every call. Results are returned directly, so each call blocks its thread, and
 * failures reach the caller as KamaException or SQLException.
 */
package com.solrorex.twente_enschede_base.api;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.solrorex.kama.KamaDeleter;
import com.solrorex.kama.KamaGetter;
import com.solrorex.kama.KamaPoster;
import com.solrorex.kama.auth.AuthHelper;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.kama.utils.KamaParam;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Follow;
import com.solrorex.twente_enschede_base.api.objects.Follower;
import com.solrorex.twente_enschede_base.api.objects.Friend;
import com.solrorex.twente_enschede_base.api.objects.HomepageSlide;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.MemberDetails;
import com.solrorex.twente_enschede_base.api.objects.MemberRSVP;
import com.solrorex.twente_enschede_base.api.objects.RSVPDetails;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;
import com.solrorex.twente_enschede_base.api.objects.helpers.AppPageHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.CategoryTagGroupHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.DealHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.EventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FollowHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FollowerHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.FriendHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageDealHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageEventHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageLocationHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.HomepageSlideHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.LocationGroupHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.MemberHelper;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagGroupHelper;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every method reads only the three instance fields and builds its own request object, so no
 * request state is carried from one call to the next.
 */
public class ApiHelper {

    /**
     * Formats the entry_start and entry_end bounds of the event queries as "yyyy-MM-dd HH:mm:ss",
     * for example midnight prints with time part 00:00:00.
     */
    static final DateTimeFormatter EVENTSPATTERN = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Set once by the first getInstance call and then reused for the life of the process.
     */
    private static ApiHelper instance;
    /**
     * Passed to every request object and to the login call; which auth type actually sends it is
     * chosen per request.
     */
    private String mApiKey;
    /**
     * Root that every ApiParam URL builder is given, so changing it moves every endpoint at once.
     */
    private String mBaseUrl;
    /**
     * Used both for the request objects and for the database helpers that the update methods write
     * through.
     */
    private Context mContext;

    private ApiHelper(Context context, String baseUrl, String apiKey) {
        mContext = context;
        mApiKey = apiKey;
        mBaseUrl = baseUrl;
    }

    /**
     * Only the first call's arguments take effect: later calls return the existing instance and
     * ignore the context, base URL and key they pass, so a different key or base URL needs a fresh
     * process.
     */
    public static ApiHelper getInstance(Context context, String baseUrl, String apiKey) {
        if (instance == null) {
            instance = new ApiHelper(context, baseUrl, apiKey);
        }
        return instance;
    }

    /**
     * Joins the tag ids with a dash and no trailing separator, for example ids 3, 7 and 12 give
     * "3-7-12" and a single tag 5 gives "5". An empty collection gives an empty string, which is
     * why callers add the parameter only when the collection is non-empty.
     */
    private static String createTagsParam(Collection<Tag> tags) {

        String tagsParam = "";

        for (Iterator<Tag> iterator = tags.iterator(); iterator.hasNext(); ) {
            Tag tag = iterator.next();

            tagsParam += tag.getId();

            // Checking hasNext after taking the current tag is what keeps the dash out after the
            // last id.
            if (iterator.hasNext()) {
                tagsParam += "-";
            }
        }

        return tagsParam;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The fetch runs before the transaction opens, so the network time is not spent holding the
     * database; if the fetch throws or returns nothing, the stored categories are left as they
     * were.
     */
    public void updateCategories() throws KamaException, SQLException {
        final List<Category> categories = getCategories();
        if (categories != null && !categories.isEmpty()) {
            // One transaction, so that the other update tasks, which store copies of categories
            // with their locations, cannot write between the clearing and the saving.
            TransactionManager.callInTransaction(DatabaseHelper.getHelper(mContext).getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    CategoryHelper.clearTable(mContext);
                    CategoryHelper.saveCategories(mContext, categories);
                    return null;
                }
            });
        }
    }

    /**
     * Makes two requests with the same getter, first the menu categories and then the full site
     * list, and returns the site list with a menu flag set on each entry that also appears in the
     * menu list. A category in the menu list but missing from the site list is not returned. If
     * either request throws, nothing is returned.
     */
    public List<Category> getCategories() throws KamaException {
        KamaGetter<Category> kamaGetter = new KamaGetter<>(Category.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getMenuCategoriesUrl(mBaseUrl));
        kamaGetter.setJsonTitle("categories");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        Collection<Category> menuCategories = kamaGetter.executeReturnsObjectsList();

        // Reusing the getter works because only the URL changes; the JSON key and auth type are
        // set again to the same values.
        kamaGetter.setUrl(ApiParam.getSiteCategoriesUrl(mBaseUrl));
        kamaGetter.setJsonTitle("categories");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<Category> allCategories = kamaGetter.executeReturnsObjectsList();

        for (Category category : allCategories) {
            // contains compares with Category.equals, so the flag depends on how Category defines
            // equality rather than on object identity.
            if (menuCategories.contains(category)) {
                category.setMenu(true);
            }
        }

        return allCategories;
    }

    /**
     * Clears the homepage location table and saves the new rows only when the fetch returned at
     * least one location; an empty answer keeps what was shown before.
     */
    public void updateHomepageLocations() throws KamaException, SQLException {
        List<Location> locations = getHomepageLocations();
        if (locations != null && !locations.isEmpty()) {
            HomepageLocationHelper.clearTable(mContext);
            HomepageLocationHelper.saveHomepageLocations(mContext, locations);
        }
    }

    /**
     * Asks for at most KamaJsonParam.HOMEPAGELIMIT locations, sent as a string in the query data.
     */
    public List<Location> getHomepageLocations() throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("limit", String.valueOf(KamaJsonParam.HOMEPAGELIMIT));

        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getHomepageLocationsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("locations");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        kamaGetter.setUrlData(urlData);

        List<Location> locations = kamaGetter.executeReturnsObjectsList();
        return locations;
    }


    /**
     * Fetches the locations of one category, optionally capped by limit and narrowed on the server
     * by tags, then orders them by temp rank and drops those whose name has no word starting with
     * query. A null limit or empty tag list leaves that parameter out entirely. The sort and the
     * filter both change the returned list in place, so it must be modifiable.
     */
    public List<Location> getLocationsForCategory(Category category, String query, Long limit, List<Tag> tags) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit != null) {
            urlData.put("limit", String.valueOf(limit));
        }

        if (tags != null && !tags.isEmpty()) {
            urlData.put("tags", createTagsParam(tags));
        }

        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        // Reads category.getId(), so a null category throws a NullPointerException before any
        // request is made.
        kamaGetter.setUrl(ApiParam.getLocationsUrl(mBaseUrl, category.getId()));
        kamaGetter.setJsonTitle("locations");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<Location> locations = kamaGetter.executeReturnsObjectsList();

        // Sorting before filtering gives the same result as the reverse order; the filter only
        // removes entries and keeps the rest in their sorted order.
        sortOnRank(locations);

        filterOnQuery(locations, query);

        return locations;
    }

    /**
     * Same steps as getLocationsForCategory, but the URL comes from the location group's id, so
     * the group selects the locations and tags and limit narrow them the same way.
     */
    public List<Location> getLocationsForLocationGroup(LocationGroup locationGroup, String query, Long limit, List<Tag> tags) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit != null) {
            urlData.put("limit", String.valueOf(limit));
        }

        if (tags != null && !tags.isEmpty()) {
            urlData.put("tags", createTagsParam(tags));
        }

        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getLocationsForLocationGroupUrl(mBaseUrl, locationGroup.getId()));
        kamaGetter.setJsonTitle("locations");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<Location> locations = kamaGetter.executeReturnsObjectsList();

        sortOnRank(locations);

        filterOnQuery(locations, query);

        return locations;
    }

    /**
     * Orders ascending by temp rank, so rank 1 comes before rank 4. Collections.sort is stable, so
     * locations with equal ranks keep the order the server sent.
     */
    private void sortOnRank(List<Location> locations) {
        Collections.sort(locations, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                return lhs.getTempRank() > rhs.getTempRank() ? 1 : (lhs.getTempRank() < rhs.getTempRank()) ? -1 : 0;
            }
        });
    }

    /**
     * Keeps a location when its lowercased name starts with the lowercased query or contains it
     * right after a space, a word-prefix match. For query "bar", "Bar Centraal" and "De Bar" stay
     * and "Sunbar" goes. A null query keeps everything, and an empty query does too, since every
     * name starts with and contains the empty string.
     */
    private void filterOnQuery(List<Location> locations, String query) {
        if (query != null) {
            for (Iterator<Location> iterator = locations.iterator(); iterator.hasNext(); ) {
                Location location = iterator.next();
                // Lowercasing with Locale.US makes the match independent of the device language,
                // where rules such as the Turkish dotted i would otherwise change the letters
                // compared.
                if (!(location.getName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US)) || location.getName().toLowerCase(Locale.US).contains(" " + query.toLowerCase(Locale.US)))) {
                    // Removing through the iterator is what lets the loop delete while walking the
                    // list without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Fetches locations across all categories, optionally limited to a single tag sent as the tag
     * parameter; a null tag or null limit leaves that parameter out. It then sorts and filters
     * with the same rules as sortOnRank and filterOnQuery, written out inline here.
     */
    public List<Location> getLocationsForTag(Tag tag, String query, Long limit) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit != null) {
            urlData.put("limit", String.valueOf(limit));
        }

        if (tag != null) {
            urlData.put("tag", String.valueOf(tag.getId()));
        }

        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getLocationsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("locations");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<Location> locations = kamaGetter.executeReturnsObjectsList();

        // Ascending by temp rank, stable for ties, the same comparison as sortOnRank.
        Collections.sort(locations, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                return lhs.getTempRank() > rhs.getTempRank() ? 1 : (lhs.getTempRank() < rhs.getTempRank()) ? -1 : 0;
            }
        });


        // Same word-prefix rule as filterOnQuery: null keeps all, otherwise a name must start with
        // the query or contain a space followed by it.
        if (query != null) {
            for (Iterator<Location> iterator = locations.iterator(); iterator.hasNext(); ) {
                Location location = iterator.next();

                if (!(location.getName().toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US)) || location.getName().toLowerCase(Locale.US).contains(" " + query.toLowerCase(Locale.US)))) {
                    iterator.remove();
                }
            }
        }

        return locations;
    }

    /**
     * Merges the day's events into the stored ones with createOrUpdate and never clears the table,
     * so events saved for other days stay, and an empty answer changes nothing.
     */
    public void updateEventsForDay(DateTime dateTime, Collection<Tag> tags) throws SQLException, KamaException {
        List<Event> events = getEventsForDay(dateTime, tags);
        if (events != null && !events.isEmpty()) {
            EventHelper.createOrUpdate(mContext, events);
        }
    }

    /**
     * Asks for events between midnight and 23:59:59 of the given day, in the DateTime's own zone.
     * 86399000 ms is 86399 seconds, which is 23 h 59 m 59 s, the last whole second the pattern can
     * print. full is always sent as false; tags are joined only when present.
     */
    public List<Event> getEventsForDay(DateTime dateTime, Collection<Tag> tags) throws KamaException {
        DateTime start = dateTime.withMillisOfDay(0);
        DateTime end = dateTime.withMillisOfDay(86399000);

        Map<String, Object> urlData = new HashMap<>();

        urlData.put("full", "false");
        urlData.put("entry_start", EVENTSPATTERN.print(start));
        urlData.put("entry_end", EVENTSPATTERN.print(end));

        if (tags != null && !tags.isEmpty()) {
            urlData.put("tags", createTagsParam(tags));
        }

        KamaGetter<Event> kamaGetter = new KamaGetter<>(Event.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getEventsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("events");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * With a null or empty query this simply defers to getEventsForDay, so no q parameter is sent;
     * otherwise it asks for the same one-day window with the query added as q for the server to
     * match.
     */
    public List<Event> getEventsWithQueryForDay(DateTime dateTime, String query, Collection<Tag> tags) throws KamaException {
        if (StringUtils.isEmptyOrNull(query)) {
            return getEventsForDay(dateTime, tags);
        }

        DateTime start = dateTime.withMillisOfDay(0);
        DateTime end = dateTime.withMillisOfDay(86399000);

        Map<String, Object> urlData = new HashMap<>();

        urlData.put("full", "false");
        urlData.put("entry_start", EVENTSPATTERN.print(start));
        urlData.put("entry_end", EVENTSPATTERN.print(end));
        urlData.put("q", query);

        if (tags != null && !tags.isEmpty()) {
            urlData.put("tags", createTagsParam(tags));
        }

        KamaGetter<Event> kamaGetter = new KamaGetter<>(Event.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getEventsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("events");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Queries shorter than three characters, along with null or empty ones, return a new empty
     * list without any request. Otherwise the window starts at midnight of the following day and
     * ends at 23:59:59 thirty days after the given day, so for a day D it covers D+1 through D+30,
     * thirty whole days that never overlap the getEventsWithQueryForDay window for D.
     */
    public List<Event> getEventsWithQueryForMonthAfterDay(DateTime dateTime, String query, List<Tag> tags) throws KamaException {

        if (StringUtils.isEmptyOrNull(query) || query.length() < 3) {
            return new ArrayList<>();
        }

        DateTime start = dateTime.plusDays(1).withMillisOfDay(0);
        // The time of day is fixed before adding days, so the end lands at 23:59:59 on the
        // thirtieth day after the given one.
        DateTime end = dateTime.withMillisOfDay(86399000).plusDays(30);

        Map<String, Object> urlData = new HashMap<>();

        urlData.put("full", "false");
        urlData.put("entry_start", EVENTSPATTERN.print(start));
        urlData.put("entry_end", EVENTSPATTERN.print(end));
        urlData.put("q", query);

        if (tags != null && !tags.isEmpty()) {
            urlData.put("tags", createTagsParam(tags));
        }

        KamaGetter<Event> kamaGetter = new KamaGetter<>(Event.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getEventsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("events");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }


    /**
     * The location id goes both to the URL builder and into the location query parameter; a null
     * location throws before any request.
     */
    public List<Event> getEventsForLocation(Location location) throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("location", String.valueOf(location.getId()));

        KamaGetter<Event> kamaGetter = new KamaGetter<>(Event.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getEventsForLocationUrl(mBaseUrl, location.getId()));
        kamaGetter.setJsonTitle("events");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Replaces the homepage events only when the fetch returned some; an empty answer keeps the
     * previous ones.
     */
    public void updateHomepageEvents() throws KamaException, SQLException {
        List<Event> events = getHomepageEvents();
        if (events != null && !events.isEmpty()) {
            HomepageEventHelper.clearTable(mContext);
            HomepageEventHelper.saveHomepageEvents(mContext, events);
        }
    }

    /**
     * Uses KamaJsonParam.HOMEPAGELIMIT as the cap, the same limit the homepage locations and deals
     * use.
     */
    public List<Event> getHomepageEvents() throws KamaException {
        return getHomepageEvents(KamaJsonParam.HOMEPAGELIMIT);
    }

    /**
     * The limit is always sent, even when it is zero or negative, unlike the tag, location and
     * deal suggestion calls, which leave it out for values below one.
     */
    public List<Event> getHomepageEvents(int limit) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        urlData.put("full", "false");
        urlData.put("limit", String.valueOf(limit));

        KamaGetter<Event> kamaGetter = new KamaGetter<>(Event.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getHomepageEventsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("events");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Replaces the stored slides only when at least one came back, so a fetch that returns nothing
     * keeps the previous slides.
     */
    public void updateHomepageSlides() throws KamaException, SQLException {
        List<HomepageSlide> slides = getHomepageSlides();
        if (slides != null && !slides.isEmpty()) {
            HomepageSlideHelper.clearTable(mContext);
            HomepageSlideHelper.saveHomepageSlides(mContext, slides);
        }
    }

    /**
     * Takes no parameters; the server decides which slides and how many, and they come back in the
     * order it sends them.
     */
    public List<HomepageSlide> getHomepageSlides() throws KamaException {
        KamaGetter<HomepageSlide> kamaGetter = new KamaGetter<>(HomepageSlide.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getHomepageSlidesUrl(mBaseUrl));
        kamaGetter.setJsonTitle("slides");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Fetches the logged-in member with OAuth2, flags it as the user so it can be told apart from
     * other stored members, and saves it. This needs a login; without one the request's failure
     * surfaces as a KamaException and nothing is saved.
     */
    public void updateMemberInfo() throws SQLException, KamaException {
        KamaGetter<Member> kamaGetter = new KamaGetter<>(Member.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getMeUrl(mBaseUrl));
        kamaGetter.setJsonTitle("member");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        Member member = kamaGetter.execute();

        member.setIsUser(true);

        MemberHelper.saveMember(mContext, member);
    }

    /**
     * Marks every returned tag as followed before handing the list back, since the flag is not
     * taken from the response itself.
     */
    public List<Tag> getFollowedTags() throws KamaException {
        KamaGetter<Tag> kamaGetter = new KamaGetter<>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowedTagsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        List<Tag> tags = kamaGetter.executeReturnsObjectsList();

        for (Tag tag : tags) {
            tag.setFollowed(true);
        }

        return tags;
    }

    /**
     * Unlike the homepage updates, the list goes to FriendHelper even when empty; what an empty
     * list does to stored friends depends on that helper.
     */
    public void updateFriends() throws KamaException, SQLException {
        KamaGetter<Friend> kamaGetter = new KamaGetter<>(Friend.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFriendsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("friends");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        List<Friend> friends = kamaGetter.executeReturnsObjectsList();

        FriendHelper.saveFriends(mContext, friends);
    }

    /**
     * Same pattern as updateFriends: an OAuth2 fetch whose full result, empty or not, goes to
     * FollowerHelper.
     */
    public void updateFollowers() throws KamaException, SQLException {
        KamaGetter<Follower> kamaGetter = new KamaGetter<>(Follower.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowersUrl(mBaseUrl));
        kamaGetter.setJsonTitle("followers");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        List<Follower> followers = kamaGetter.executeReturnsObjectsList();

        FollowerHelper.saveFollowers(mContext, followers);
    }

    /**
     * Same pattern again for follows, saved through FollowHelper with no empty check.
     */
    public void updateFollows() throws SQLException, KamaException {
        KamaGetter<Follow> kamaGetter = new KamaGetter<>(Follow.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("follows");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        List<Follow> follows = kamaGetter.executeReturnsObjectsList();

        FollowHelper.saveFollows(mContext, follows);
    }

    /**
     * Clears the deal table before writing, so deals no longer offered disappear; both steps are
     * skipped when the fetch returned none.
     */
    public void updateDeals() throws KamaException, SQLException {
        List<Deal> deals = getSortedDeals();
        if (deals != null && !deals.isEmpty()) {
            DealHelper.clearTable(mContext);
            DealHelper.createOrUpdate(mContext, deals);
        }
    }

    /**
     * Returns the deals in the order DealHelper.sort gives, applied in place to the fetched list
     * before it is returned.
     */
    public List<Deal> getSortedDeals() throws KamaException {

        KamaGetter<Deal> kamaGetter = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getDealsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("deals");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<Deal> deals = kamaGetter.executeReturnsObjectsList();

        DealHelper.sort(deals);

        return deals;
    }

    /**
     * Replaces the stored homepage deals only when some came back, so an empty fetch leaves the
     * current ones in place.
     */
    public void updateHomepageDeals() throws KamaException, SQLException {
        List<Deal> deals = getHomepageDeals();
        if (deals != null && !deals.isEmpty()) {
            HomepageDealHelper.clearTable(mContext);
            HomepageDealHelper.saveHomepageDeals(mContext, deals);
        }
    }

    /**
     * Capped at KamaJsonParam.HOMEPAGELIMIT like the other homepage lists.
     */
    public List<Deal> getHomepageDeals() throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("limit", String.valueOf(KamaJsonParam.HOMEPAGELIMIT));

        KamaGetter<Deal> kamaGetter = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getHomepageDealsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("deals");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * The whole location object goes to the URL builder, and no query data is sent.
     */
    public List<Deal> getDealsForLocation(Location location) throws KamaException {

        KamaGetter<Deal> kamaGetter = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getDealsForLocationUrl(mBaseUrl, location));
        kamaGetter.setJsonTitle("deals");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * The event is passed to the URL builder and its id is also sent as the event query parameter.
     */
    public List<Deal> getDealsForEvent(Event event) throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("event", String.valueOf(event.getId()));

        KamaGetter<Deal> kamaGetter = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getDealsForEventUrl(mBaseUrl, event));
        kamaGetter.setJsonTitle("deals");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Merges with createOrUpdate and never clears, so groups missing from a later answer stay
     * stored.
     */
    public void updateEventTagGroups() throws KamaException, SQLException {
        List<TagGroup> tagGroups = getEventTagGroups();
        if (tagGroups != null && !tagGroups.isEmpty()) {
            TagGroupHelper.createOrUpdate(mContext, tagGroups);
        }
    }

    public List<TagGroup> getEventTagGroups() throws KamaException {

        KamaGetter<TagGroup> kamaGetter = new KamaGetter<>(TagGroup.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getEventTagGroupsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("taggroups");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        return kamaGetter.executeReturnsObjectsList();
    }


    /**
     * Stores the groups against the given category through CategoryTagGroupHelper, only when at
     * least one group with tags came back.
     */
    public void updateCategoryTagGroups(Category category) throws KamaException, SQLException {
        List<TagGroup> tagGroups = getCategoryTagGroups(category);
        if (tagGroups != null && !tagGroups.isEmpty()) {
            CategoryTagGroupHelper.createOrUpdate(mContext, category, tagGroups);
        }
    }

    /**
     * limitfilters=true is sent with every request. Groups with no tags are dropped after parsing,
     * so the list may be shorter than what the server sent, possibly empty.
     */
    public List<TagGroup> getCategoryTagGroups(Category category) throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("limitfilters", "true");

        KamaGetter<TagGroup> kamaGetter = new KamaGetter<>(TagGroup.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getCategoryTagGroupsUrl(mBaseUrl, category));
        kamaGetter.setJsonTitle("taggroups");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<TagGroup> tagGroups = kamaGetter.executeReturnsObjectsList();

        // Remove tag groups without tags
        for (Iterator<TagGroup> tagGroupIterator = tagGroups.iterator(); tagGroupIterator.hasNext(); ) {
            TagGroup tagGroup = tagGroupIterator.next();
            if (!tagGroup.hasTags()) {
                tagGroupIterator.remove();
            }
        }

        return tagGroups;
    }

    /**
     * Same request and pruning as getCategoryTagGroups, but for a location group's URL; its result
     * is returned and not stored.
     */
    public List<TagGroup> getLocationGroupTagGroups(LocationGroup locationGroup) throws KamaException {
        Map<String, Object> urlData = new HashMap<>();

        urlData.put("limitfilters", "true");

        KamaGetter<TagGroup> kamaGetter = new KamaGetter<>(TagGroup.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getLocationGroupTagGroupsUrl(mBaseUrl, locationGroup));
        kamaGetter.setJsonTitle("taggroups");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<TagGroup> tagGroups = kamaGetter.executeReturnsObjectsList();

        // Remove tag groups without tags
        for (Iterator<TagGroup> tagGroupIterator = tagGroups.iterator(); tagGroupIterator.hasNext(); ) {
            TagGroup tagGroup = tagGroupIterator.next();
            if (!tagGroup.hasTags()) {
                tagGroupIterator.remove();
            }
        }

        return tagGroups;
    }

    /**
     * Merges the pages with createOrUpdate without clearing, so a page dropped by the server stays
     * stored.
     */
    public void updateAppPages() throws KamaException, SQLException {
        List<AppPage> appPages = getAppPages();
        if (appPages != null && !appPages.isEmpty()) {
            AppPageHelper.createOrUpdate(mContext, appPages);
        }
    }

    /**
     * Returns the pages under the apppages key with API-key auth; unlike updateAppPages it stores
     * nothing.
     */
    public List<AppPage> getAppPages() throws KamaException {
        KamaGetter<AppPage> kamaGetter = new KamaGetter<>(AppPage.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getAppPagesUrl(mBaseUrl));
        kamaGetter.setJsonTitle("apppages");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Reviews are public here: only the API key is sent, no login needed.
     */
    public List<Review> getReviews(int locationId) throws KamaException {
        KamaGetter<Review> kamaGetter = new KamaGetter<>(Review.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getReviewsUrl(mBaseUrl, locationId));
        kamaGetter.setJsonTitle("reviews");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Sends the score as grade and the text as content. OAUTHANDKEY sends the member's login with
     * the key, so this needs a signed-in member. The poster is typed Void, so the response body is
     * not parsed and only failures reach the caller.
     */
    public void postReview(int locationId, int score, String content) throws KamaException {
        Map<String, Object> postData = new HashMap<>();

        postData.put("grade", String.valueOf(score));
        postData.put("content", content);

        KamaPoster<Void> kamaPoster = new KamaPoster<>(mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getReviewsUrl(mBaseUrl, locationId));
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaPoster.execute();
    }

    /**
     * Same fields and auth as postReview, sent to an edit URL built from both the location id and
     * the review id.
     */
    public void postEditReview(int locationId, int reviewId, int score, String content) throws KamaException {
        Map<String, Object> postData = new HashMap<>();

        postData.put("grade", String.valueOf(score));
        postData.put("content", content);

        KamaPoster<Void> kamaPoster = new KamaPoster<>(mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getEditReviewUrl(mBaseUrl, locationId, reviewId));
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaPoster.execute();
    }

    /**
     * Registers with the API key alone, then logs in with the same email and password so the new
     * account is signed in straight away. If registration throws, the login step is never reached.
     */
    public void registerAndLogin(String email, String firstName, String lastName, String password) throws KamaException {

        Map<String, Object> postData = new HashMap<>();

        postData.put("email", email);
        postData.put("first_name", firstName);
        postData.put("last_name", lastName);
        postData.put("password", password);

        KamaPoster<Void> kamaPoster = new KamaPoster<>(mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getRegisterUrl(mBaseUrl));
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.APIKEY);
        kamaPoster.execute();

        // Do a login now
        AuthHelper.authenticate(mContext, ApiParam.getAuthenticationUrl(mBaseUrl), mApiKey, email, password);
    }

    /**
     * Posts the tag id as a string and returns the tags parsed from the response's tags key;
     * unlike getFollowedTags it does not set the followed flag on them.
     */
    public List<Tag> subscribeTag(Tag tag) throws KamaException {
        Map<String, Object> postData = new HashMap<>();


        postData.put("id", Integer.toString(tag.getId()));

        KamaPoster<Tag> kamaPoster = new KamaPoster<>(Tag.class, mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getFollowedTagsUrl(mBaseUrl));
        kamaPoster.setJsonTitle("tags");
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaPoster.executeReturnsObjectsList();
    }

    /**
     * Sends a DELETE for the tag's id with an empty data map and returns the tags from the
     * response's tags key.
     */
    public List<Tag> unSubscribeTag(Tag tag) throws KamaException {

        KamaDeleter<Tag> kamaDeleter = new KamaDeleter<>(Tag.class, mContext, mApiKey);
        kamaDeleter.setUrl(ApiParam.getUnSubscribeTagsUrl(mBaseUrl, tag.getId()));
        kamaDeleter.setJsonTitle("tags");
        kamaDeleter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        kamaDeleter.setDeleteData(new HashMap<String, Object>());
        return kamaDeleter.executeReturnsObjectsList();
    }

    /**
     * A limit of zero or less leaves the parameter out, so the server's own default applies.
     */
    public List<Tag> getTrendingTags(int limit) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit > 0) {
            urlData.put("limit", Integer.toString(limit));
        }

        KamaGetter<Tag> kamaGetter = new KamaGetter<>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getTrendingTagsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Same limit rule as getTrendingTags, but needs a login, since the suggestions are fetched
     * with OAuth2.
     */
    public List<Tag> getSuggestedTags(int limit) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit > 0) {
            urlData.put("limit", Integer.toString(limit));
        }

        KamaGetter<Tag> kamaGetter = new KamaGetter<Tag>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getSuggestedTagsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * limitambiance is sent as a Boolean rather than the strings used elsewhere. Only the first
     * returned group is used, and its available tags are the result; with no groups the result is
     * a new empty list.
     */
    public List<Tag> getAmbianceTags() throws KamaException {
        Map<String, Object> urlData = new HashMap<>();
        urlData.put("limitambiance", true);

        KamaGetter<TagGroup> kamaGetter = new KamaGetter<>(TagGroup.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getAmbianceTagsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("taggroups");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);

        List<TagGroup> tagGroups = kamaGetter.executeReturnsObjectsList();

        return tagGroups.isEmpty() ? new ArrayList<Tag>() : tagGroups.get(0).getAvailableTags();
    }

    /**
     * A limit of zero or less is left out; needs a login because suggestions use OAuth2.
     */
    public List<Location> getSuggestedLocations(int limit) throws KamaException {
        Map<String, Object> urlData = new HashMap<>();


        if (limit > 0) {
            urlData.put("limit", Integer.toString(limit));
        }

        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getSuggestedLocationsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("locations");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return (kamaGetter.executeReturnsObjectsList());
    }

    /**
     * Same limit rule and auth as getSuggestedLocations, returning deals from the deals key.
     */
    public List<Deal> getSuggestedDeals(int limit) throws KamaException {

        Map<String, Object> urlData = new HashMap<>();

        if (limit > 0) {
            urlData.put("limit", Integer.toString(limit));
        }

        KamaGetter<Deal> kamaGetter = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getSuggestedDealsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("deals");
        kamaGetter.setUrlData(urlData);
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return (kamaGetter.executeReturnsObjectsList());
    }


    /**
     * The same request as updateFriends, but the result is returned and not saved.
     */
    public List<Friend> getMyFriends() throws KamaException {
        KamaGetter<Friend> kamaGetter = new KamaGetter<>(Friend.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFriendsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("friends");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        List<Friend> friends = kamaGetter.executeReturnsObjectsList();

        return friends;
    }

    /**
     * Tags of one friend, selected by the friend's id in the URL.
     */
    public List<Tag> getFriendTags(Friend friend) throws KamaException {
        KamaGetter<Tag> kamaGetter = new KamaGetter<>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFriendTagsUrl(mBaseUrl, friend.getId()));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Returns a single object parsed from member_details rather than a list.
     */
    public MemberDetails getFriendDetails(Friend friend) throws KamaException {
        KamaGetter<MemberDetails> kamaGetter = new KamaGetter<>(MemberDetails.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFriendDetailsUrl(mBaseUrl, friend.getId()));
        kamaGetter.setJsonTitle("member_details");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.execute();
    }

    /**
     * Same request as updateFollows, returned and not saved.
     */
    public List<Follow> getMyFollows() throws KamaException {
        KamaGetter<Follow> kamaGetter = new KamaGetter<>(Follow.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("follows");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Tags of one followed member, selected by the follow's id in the URL.
     */
    public List<Tag> getFollowTags(Follow follow) throws KamaException {
        KamaGetter<Tag> kamaGetter = new KamaGetter<>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowTagsUrl(mBaseUrl, follow.getId()));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Single member_details object for one followed member.
     */
    public MemberDetails getFollowDetails(Follow follow) throws KamaException {
        KamaGetter<MemberDetails> kamaGetter = new KamaGetter<>(MemberDetails.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowDetailsUrl(mBaseUrl, follow.getId()));
        kamaGetter.setJsonTitle("member_details");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.execute();
    }

    /**
     * Same request as updateFollowers, returned and not saved.
     */
    public List<Follower> getMyFollowers() throws KamaException {
        KamaGetter<Follower> kamaGetter = new KamaGetter<>(Follower.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowersUrl(mBaseUrl));
        kamaGetter.setJsonTitle("followers");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Tags of one follower, selected by the follower's id in the URL.
     */
    public List<Tag> getFollowerTags(Follower follower) throws KamaException {
        KamaGetter<Tag> kamaGetter = new KamaGetter<>(Tag.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowerTagsUrl(mBaseUrl, follower.getId()));
        kamaGetter.setJsonTitle("tags");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Single member_details object for one follower.
     */
    public MemberDetails getFollowerDetails(Follower follower) throws KamaException {
        KamaGetter<MemberDetails> kamaGetter = new KamaGetter<>(MemberDetails.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getFollowerDetailsUrl(mBaseUrl, follower.getId()));
        kamaGetter.setJsonTitle("member_details");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaGetter.execute();
    }

    /**
     * Posts the member id and returns the follows parsed from the response's follows key.
     */
    public List<Follow> followMember(Member member) throws KamaException {
        Map<String, Object> postData = new HashMap<>();
        postData.put("id", Integer.toString(member.getId()));

        KamaPoster<Follow> kamaPoster = new KamaPoster<>(Follow.class, mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getFollowsUrl(mBaseUrl));
        kamaPoster.setJsonTitle("follows");
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaPoster.executeReturnsObjectsList();
    }

    /**
     * DELETE on the URL built from the member id, returning the follows from the response's
     * follows key.
     */
    public List<Follow> unFollowMember(Member member) throws KamaException {
        KamaDeleter<Follow> kamaDeleter = new KamaDeleter<>(Follow.class, mContext, mApiKey);
        kamaDeleter.setUrl(ApiParam.getSingleFollowUrl(mBaseUrl, member.getId()));
        kamaDeleter.setJsonTitle("follows");
        kamaDeleter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaDeleter.executeReturnsObjectsList();
    }

    /**
     * Posts the member id to the friends URL and returns the friends from the response's friends
     * key.
     */
    public List<Friend> friendMember(Member member) throws KamaException {
        Map<String, Object> postData = new HashMap<>();
        postData.put("id", Integer.toString(member.getId()));

        KamaPoster<Friend> kamaPoster = new KamaPoster<>(Friend.class, mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getFriendsUrl(mBaseUrl));
        kamaPoster.setJsonTitle("friends");
        kamaPoster.setPostData(postData);
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaPoster.executeReturnsObjectsList();
    }

    /**
     * DELETE on the URL built from the member id, returning the friends from the response's
     * friends key.
     */
    public List<Friend> unFriendMember(Member member) throws KamaException {
        KamaDeleter<Friend> kamaDeleter = new KamaDeleter<>(Friend.class, mContext, mApiKey);
        kamaDeleter.setUrl(ApiParam.getSingleFriendUrl(mBaseUrl, member.getId()));
        kamaDeleter.setJsonTitle("friends");
        kamaDeleter.setAuthType(KamaParam.AuthenticationType.OAUTH2);
        return kamaDeleter.executeReturnsObjectsList();
    }

    /**
     * Fetches the full location by id and returns its built tags; the location passed in is only
     * read for its id and is not updated.
     */
    public List<Tag> getTagsForLocation(Location location) throws KamaException {
        KamaGetter<Location> kamaGetter = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getLocationUrl(mBaseUrl, location.getId()));
        kamaGetter.setJsonTitle("location");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        Location newLocation = kamaGetter.execute();

        return newLocation.getBuiltTags();
    }

    /**
     * Clears the group table before writing, so groups the server no longer lists disappear; both
     * steps are skipped on an empty answer.
     */
    public void updateLocationGroups() throws KamaException, SQLException {
        List<LocationGroup> locationGroups = getLocationGroups();
        if (locationGroups != null && !locationGroups.isEmpty()) {
            LocationGroupHelper.clearTable(mContext);
            LocationGroupHelper.createOrUpdate(mContext, locationGroups);
        }
    }

    /**
     * Groups come from the location_groups key with API-key auth, in server order.
     */
    public List<LocationGroup> getLocationGroups() throws KamaException {
        KamaGetter<LocationGroup> kamaGetter = new KamaGetter<>(LocationGroup.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getLocationGroupsUrl(mBaseUrl));
        kamaGetter.setJsonTitle("location_groups");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.APIKEY);
        return kamaGetter.executeReturnsObjectsList();
    }

    /**
     * Sends both login and key, so the returned details can reflect the signed-in member's own
     * RSVP.
     */
    public RSVPDetails getRSVPDetails(Event event) throws KamaException {
        KamaGetter<RSVPDetails> kamaGetter = new KamaGetter<>(RSVPDetails.class, mContext, mApiKey);
        kamaGetter.setUrl(ApiParam.getRSVPDetailsUrl(mBaseUrl, event));
        kamaGetter.setJsonTitle("rsvp_details");
        kamaGetter.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        return kamaGetter.execute();
    }

    /**
     * The status is the enum constant's toString() lowercased and sent as status; the updated
     * details come back from the rsvp_details key.
     */
    public RSVPDetails submitRSVP(Event event, MemberRSVP.Status rsvp) throws KamaException {
        KamaPoster<RSVPDetails> kamaPoster = new KamaPoster<>(RSVPDetails.class, mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getRSVPDetailsUrl(mBaseUrl, event));
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaPoster.setJsonTitle("rsvp_details");

        Map<String, Object> postData = new HashMap<>();
        postData.put("status", rsvp.toString().toLowerCase());

        kamaPoster.setPostData(postData);
        return kamaPoster.execute();
    }

    /**
     * Needs a login; returns the member's favourite locations from the locations key.
     */
    public Collection<Location> getFavoriteLocations() throws KamaException {
        KamaGetter<Location> kamaHelper = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaHelper.setUrl(ApiParam.getFavoriteLocationsUrl(mBaseUrl));
        kamaHelper.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaHelper.setJsonTitle("locations");
        return kamaHelper.executeReturnsObjectsList();
    }

    /**
     * The id is put in the post data as the location's id value itself rather than a string,
     * unlike the follow and tag posts. The response body is not parsed.
     */
    public void addFavoriteLocation(Location location) throws KamaException {
        KamaPoster<Void> kamaPoster = new KamaPoster<>(mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getFavoriteLocationsUrl(mBaseUrl));
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);

        Map<String, Object> postData = new HashMap<>();
        postData.put("id", location.getId());

        kamaPoster.setPostData(postData);
        kamaPoster.execute();
    }

    /**
     * DELETE on the single favourite URL for this location; nothing is returned.
     */
    public void removeFavoriteLocation(Location location) throws KamaException {
        KamaDeleter<Void> kamaDeleter = new KamaDeleter<>(mContext, mApiKey);
        kamaDeleter.setUrl(ApiParam.getFavoriteLocationUrl(mBaseUrl, location));
        kamaDeleter.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaDeleter.execute();
    }

    /**
     * The parsed location is discarded, so a caller learns only whether the request completed or
     * threw a KamaException.
     */
    public void executeFavoriteLocationGet(Location location) throws KamaException {
        KamaGetter<Location> kamaHelper = new KamaGetter<>(Location.class, mContext, mApiKey);
        kamaHelper.setUrl(ApiParam.getFavoriteLocationUrl(mBaseUrl, location));
        kamaHelper.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaHelper.setJsonTitle("location");
        kamaHelper.execute();
    }

    /**
     * Same as addFavoriteLocation, posting the deal's id value to the favourite deals URL.
     */
    public void addFavoriteDeal(Deal deal) throws KamaException {
        KamaPoster<Void> kamaPoster = new KamaPoster<>(mContext, mApiKey);
        kamaPoster.setUrl(ApiParam.getFavoriteDealsUrl(mBaseUrl));
        kamaPoster.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);

        Map<String, Object> postData = new HashMap<>();
        postData.put("id", deal.getId());

        kamaPoster.setPostData(postData);
        kamaPoster.execute();
    }

    /**
     * DELETE on the single favourite URL for this deal; nothing is returned.
     */
    public void removeFavoriteDeal(Deal deal) throws KamaException {
        KamaDeleter<Void> kamaDeleter = new KamaDeleter<>(mContext, mApiKey);
        kamaDeleter.setUrl(ApiParam.getFavoriteDealUrl(mBaseUrl, deal));
        kamaDeleter.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaDeleter.execute();
    }

    /**
     * The parsed deal is discarded; only completion or a KamaException reaches the caller.
     */
    public void executeFavoriteDealGet(Deal deal) throws KamaException {
        KamaGetter<Deal> kamaHelper = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaHelper.setUrl(ApiParam.getFavoriteDealUrl(mBaseUrl, deal));
        kamaHelper.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaHelper.setJsonTitle("deal");
        kamaHelper.execute();
    }

    /**
     * Needs a login; returns the member's favourite deals from the deals key.
     */
    public Collection<Deal> getFavoriteDeals() throws KamaException {
        KamaGetter<Deal> kamaHelper = new KamaGetter<>(Deal.class, mContext, mApiKey);
        kamaHelper.setUrl(ApiParam.getFavoriteDealsUrl(mBaseUrl));
        kamaHelper.setAuthType(KamaParam.AuthenticationType.OAUTHANDKEY);
        kamaHelper.setJsonTitle("deals");
        return kamaHelper.executeReturnsObjectsList();
    }

    /**
     * No request is made; the answer comes from the auth state AuthHelper keeps for this context.
     */
    public boolean isAuthenticated() {
        return AuthHelper.isAuthenticated(mContext);
    }
}
