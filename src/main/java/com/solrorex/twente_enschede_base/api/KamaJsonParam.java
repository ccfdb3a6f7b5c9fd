/*
 * Holds the JSON key strings that the API model classes bind to, plus one numeric limit. The model
 * classes pass these constants to Jackson's @JsonProperty. For example, AppPage maps its id
 * through id and Category its parent through parentcat, so each key is spelled once here. Changing
 * a value changes which incoming field fills every class that uses it. Several Java names differ
 * from the string they hold, so match a server payload against the value, not the name.
 */
package com.solrorex.twente_enschede_base.api;

public class KamaJsonParam {
    public static final String desc = "desc";
    public static final String subtitle = "subtitle";
    public static final String content = "content";
    public static final String text = "text";
    public static final String title = "title";
    public static final String name = "name";
    public static final String address = "address";
    public static final String id = "id";
    public static final String img = "img";
    /**
     * The key is "long", which is a Java keyword and so cannot itself be the field name.
     */
    public static final String longitude = "long";
    /**
     * The key is the short form "lat", not the constant's name.
     */
    public static final String latitude = "lat";
    /**
     * A single-letter key, "q", sits under the longer Java name query.
     */
    public static final String query = "q";
    public static final String routeId = "routeid";

    /**
     * lastmod_timestamp further down holds a different key string, so the two constants are not
     * interchangeable; use the one whose string the payload carries.
     */
    public static final String lastmodified_timestamp = "lastmodified_timestamp";

    public static final String zipcode = "zipcode";
    public static final String city = "city";
    public static final String categories = "categories";
    public static final String category = "category";
    public static final String followers = "followers";
    public static final String follows = "follows";

    public static final String facebookurl = "facebookurl";
    public static final String twitterurl = "twitterurl";
    public static final String foursquareid = "foursquareid";
    public static final String hyvesurl = "hyvesurl";
    public static final String youtubeurl = "youtubeurl";

    public static final String location = "location";
    public static final String locations = "locations";
    public static final String location_groups = "location_groups";
    public static final String members = "members";
    public static final String taggroups = "taggroups";
    public static final String tags = "tags";

    //Response object
    public static final String response = "response";
    public static final String meta = "meta";
    public static final String code = "code";
    public static final String message = "message";

    public static final String url = "url";

    public static final String date = "date";
    public static final String calendar = "calendar";

    /**
     * The keys carry an underscore that the constant names drop. They match the property names
     * Jackson's default naming derives from CalendarRule's setStart_stamp and setEnd_stamp.
     */
    public static final String startstamp = "start_stamp";
    public static final String endstamp = "end_stamp";

    //Reviews
    public static final String reviews = "reviews";
    public static final String review_score = "review_score";
    public static final String lastmod_timestamp = "lastmod_timestamp";

    public static final String route = "route";
    public static final String routes = "routes";
    public static final String waypoints = "waypoints";

    //Events
    public static final String events = "events";
    public static final String event = "event";
    public static final String is_multiday = "is_multiday";

    /**
     * from_stamp and fromstamp below hold the identical string, so either constant binds the same
     * key. to_stamp pairs with from_stamp, while untilstamp pairs with fromstamp.
     */
    public static final String from_stamp = "from_stamp";
    public static final String to_stamp = "to_stamp";
    public static final String fromstamp = "from_stamp";
    public static final String untilstamp = "until_stamp";

    public static final String entrystart = "entry_start";
    public static final String entryend = "entry_end";
    public static final String prices = "prices";
    public static final String grade = "grade";
    public static final String full = "full";

    public static final String cents = "cents";

    public static final String tag = "tag";
    public static final String isCircle = "isCircle";

    /**
     * This is the only non-string constant, a plain number rather than a JSON key.
     */
    public static final int HOMEPAGELIMIT = 6;

    public static final String apppages = "apppages";

    /**
     * AppPage.Node reads its parent id from this key, while Category reads its parent from
     * parentcat on the next line.
     */
    public static final String parentid = "parentid";
    public static final String parentcat = "parentcat";
    public static final String subcat = "subcat";
    public static final String previousid = "previousid";
    public static final String type = "type";

    public static final String newsitems = "newsitems";
    public static final String limit = "limit";

    public static final String follower_count = "follower_count";
    public static final String friends = "friends";
    public static final String watermark = "watermark";

    // OpeningHours
    public static final String openingHours = "openingHours";
    public static final String day = "day";
    public static final String is_closed = "is_closed";

    public static final String member = "member";
    public static final String member_details = "member_details";
    public static final String first_name = "first_name";
    public static final String last_name = "last_name";
    /**
     * The Java names are camel case over snake_case keys, here and in privateDisplayName.
     */
    public static final String displayName = "display_name";
    public static final String privateDisplayName = "private_display_name";

    public static final String label = "label";
    public static final String color = "color";

    /**
     * The key is "slides"; the home-page prefix exists only in the Java name.
     */
    public static final String homepageslides = "slides";

    public static final String str = "str";
    public static final String html = "html";

    public static final String weatherforecast = "weatherforecast";
    public static final String mintemp = "mintemp";
    public static final String maxtemp = "maxtemp";
    public static final String wind = "wind";
    /**
     * Again the Java name is camel case while the key uses underscores.
     */
    public static final String precipitationAmount = "precipitation_amount";
    public static final String precipitationChance = "precipitation_chance";

    public static final String timestamp = "timestamp";
    public static final String limitfilters = "limitfilters";
    public static final String suggested_rank = "suggested_rank";
    public static final String trending_rank = "trending_rank";

    public static final String created_stamp = "created_stamp";
    public static final String pubdate_timestamp = "pubdate_timestamp";

    public static final String validfrom_stamp = "validfrom_stamp";
    public static final String validuntil_stamp = "validuntil_stamp";


    public static final String deals = "deals";
    public static final String website = "website";
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String description = "description";

    /**
     * Four snake_case keys sit under camel-case names, giving start and end values for longitude
     * and latitude.
     */
    public static final String lngStart = "lng_start";
    public static final String lngEnd = "lng_end";
    public static final String latStart = "lat_start";
    public static final String latEnd = "lat_end";
}
