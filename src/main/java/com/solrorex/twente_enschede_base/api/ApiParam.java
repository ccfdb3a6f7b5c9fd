/*
 * Builds REST endpoint paths by plain string concatenation onto a caller-supplied base, with no
 * separator added, so the base must end in a slash for segments to stay apart. Methods compose:
 * members/ prefixes me/, and me/ prefixes friends/, followers/, follows/, tags/ and the suggested
 * lists. The private tags helper appends tags/ to whatever prefix it is handed. No state is kept;
 * each call depends only on its arguments, and methods taking a domain object read only its
 * getId() value.
 */
package com.solrorex.twente_enschede_base.api;

import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;

public class ApiParam {

	/**
	 * Key names for member credentials, name and id fields; none of the URL builders in this class
	 * use them.
	 */
	public final static String EMAIL = "email";
	public final static String PASSWORD = "password";
	public final static String FIRSTNAME = "first_name";
	public final static String LASTNAME = "last_name";
	public final static String ID = "id";

	/**
	 * Root of all member paths; keeps the trailing slash so callers can append the next segment
	 * directly.
	 */
	private static String getMembersUrl(String baseUrl) {
		return baseUrl + "members/";
	}

	public static String getMeUrl(String baseUrl) {
		return getMembersUrl(baseUrl) + "me/";
	}

	public static String getFriendsUrl(String baseUrl) {
		return getMeUrl(baseUrl) + "friends/";
	}

	public static String getSingleFriendUrl(String baseUrl, int friendId) {
		return getFriendsUrl(baseUrl) + friendId;
	}

	/**
	 * A slash is added after the id because getTagsUrl appends without one; with base "api/" and
	 * id 7 this yields "api/members/me/friends/7/tags/".
	 */
	public static String getFriendTagsUrl(String baseUrl, int friendId) {
		return getTagsUrl(getSingleFriendUrl(baseUrl, friendId) + "/");
	}

	public static String getFriendDetailsUrl(String baseUrl, int friendId) {
		return getSingleFriendUrl(baseUrl, friendId) + "/member_details";
	}

	public static String getFollowersUrl(String baseUrl) {
		return getMeUrl(baseUrl) + "followers/";
	}

	/**
	 * Builds the id segment inline rather than through a single-follower helper, but gives the
	 * same shape as the friend and follow variants, e.g. "api/members/me/followers/3/tags/".
	 */
	public static String getFollowerTagsUrl(String baseUrl, int followerId) {
		return getTagsUrl(getFollowersUrl(baseUrl) + followerId + "/");
	}

	public static String getFollowerDetailsUrl(String baseUrl, int followerId) {
		return getFollowersUrl(baseUrl) + followerId + "/member_details";
	}

	public static String getFollowsUrl(String baseUrl) {
		return getMeUrl(baseUrl) + "follows/";
	}

	public static String getSingleFollowUrl(String baseUrl, int followId) {
		return getFollowsUrl(baseUrl) + followId;
	}

	public static String getFollowTagsUrl(String baseUrl, int followId) {
		return getTagsUrl(getSingleFollowUrl(baseUrl, followId) + "/");
	}

	public static String getFollowDetailsUrl(String baseUrl, int followId) {
		return getSingleFollowUrl(baseUrl, followId) + "/member_details";
	}

	public static String getAuthenticationUrl(String baseUrl) {
		return getMembersUrl(baseUrl) + "authenticate";
	}

	public static String getLocationsUrl(String baseUrl) {
		return baseUrl + "locations/";
	}

	public static String getHomepageLocationsUrl(String baseUrl) {
		return baseUrl + "site/homepage/locations";
	}

	public static String getCategoriesUrl(String baseUrl) {
		return baseUrl + "categories/";
	}

	public static String getSiteCategoriesUrl(String baseUrl) {
		return baseUrl + "site/categories/";
	}

	public static String getMenuCategoriesUrl(String baseUrl) {
		return baseUrl + "site/menu/categories/";
	}

	public static String getEventsUrl(String baseUrl) {
		return baseUrl + "events/";
	}
	
	public static String getEventsForLocationUrl(String baseUrl, int locationId) {
		return baseUrl + "locations/" + locationId + "/events/";
	}
	
	public static String getHomepageEventsUrl(String baseUrl) {
		return baseUrl + "site/homepage/events";
	}

	public static String getDealsUrl(String baseUrl) {
		return baseUrl + "deals/";
	}

	/**
	 * Reads location.getId(), so a null location throws NullPointerException; the same holds for
	 * every method here that takes an Event, Deal, Category or LocationGroup.
	 */
	public static String getDealsForLocationUrl(String baseUrl, Location location) {
		return baseUrl + "locations/" + location.getId() + "/deals";
	}

	public static String getDealsForEventUrl(String baseUrl, Event event) {
		return baseUrl + "events/" + event.getId() + "/deals";
	}

	public static String getHomepageDealsUrl(String baseUrl) {
		return baseUrl + "site/homepage/deals";
	}

	public static String getHomepageSlidesUrl(String baseUrl) {
		return baseUrl + "site/homepage/slides";
	}

	public static String getEventTagGroupsUrl(String baseUrl) {
		return baseUrl + "site/events/taggroups";
	}

	/**
	 * Uses the site/categories/ collection, e.g. "api/site/categories/5/taggroups" for category id
	 * 5.
	 */
	public static String getCategoryTagGroupsUrl(String baseUrl, Category category) {
		return getSiteCategoriesUrl(baseUrl) + category.getId() + "/taggroups";
	}
	
	public static String getLocationGroupTagGroupsUrl(String baseUrl, LocationGroup locationGroup) {
		return baseUrl + "site/location_groups/" + locationGroup.getId() + "/taggroups";
	}

	public static String getAppPagesUrl(String baseUrl) {
		return baseUrl + "apppages";
	}

	/**
	 * Registration posts to the members collection itself, so this equals getMembersUrl and ends
	 * with "members/".
	 */
	public static String getRegisterUrl(String baseUrl) {
		return getMembersUrl(baseUrl);
	}

	public static String getLocationUrl(String baseUrl, int locationId) {
		return getLocationsUrl(baseUrl) + locationId;
	}

	/**
	 * Expects its argument to end in a slash; it concatenates "tags/" directly.
	 */
	private static String getTagsUrl(String baseUrl) {
		return baseUrl + "tags/";
	}

	public static String getFollowedTagsUrl(String baseUrl) {
		return getTagsUrl(getMeUrl(baseUrl)) + "followed";
	}

	public static String getSuggestedTagsUrl(String baseUrl) {
		return getTagsUrl(getMeUrl(baseUrl)) + "suggested";
	}

	public static String getAmbianceTagsUrl(String baseUrl) {
		return baseUrl + "taggroups";
	}

	/**
	 * Passes the me/ path as the base to getLocationsUrl, giving
	 * "api/members/me/locations/suggested" rather than a top-level locations path.
	 */
	public static String getSuggestedLocationsUrl(String baseUrl) {
		return getLocationsUrl(getMeUrl(baseUrl)) + "suggested";
	}

	/**
	 * Same reuse as suggested locations: "api/members/me/deals/suggested".
	 */
	public static String getSuggestedDealsUrl(String baseUrl) {
		return getDealsUrl(getMeUrl(baseUrl)) + "suggested";
	}

	/**
	 * Same prefix as getFollowedTagsUrl plus "/" and the tag id, e.g.
	 * "api/members/me/tags/followed/12".
	 */
	public static String getUnSubscribeTagsUrl(String baseUrl, int tagId) {
		return getTagsUrl(getMeUrl(baseUrl)) + "followed/" + tagId;
	}

	public static String getTagUrl(String baseUrl, int tagId) {
		return getTagsUrl(baseUrl) + tagId;
	}

	public static String getReviewsUrl(String baseUrl, int locationId) {
		return getLocationsUrl(baseUrl) + locationId + "/reviews";
	}

	public static String getEditReviewUrl(String baseUrl, int locationId, int reviewId) {
		return getLocationsUrl(baseUrl) + locationId + "/reviews/" + reviewId;
	}

	/**
	 * This overload ignores the top-level locations/ path and lists locations under a site
	 * category, e.g. "api/site/categories/4/locations".
	 */
	public static String getLocationsUrl(String baseUrl, int categoryId) {
		return getSiteCategoriesUrl(baseUrl) + categoryId + "/locations";
	}

	public static String getTrendingTagsUrl(String baseUrl) {
		return getTagsUrl(baseUrl) + "trending";
	}
	
	public static String getLocationGroupsUrl(String baseUrl) {
		return baseUrl + "site/location_groups";
	}
	
	public static String getLocationsForLocationGroupUrl(String baseUrl, int locationGroupId) {
		return baseUrl + "site/location_groups/" + locationGroupId + "/locations";
	}

	public static String getRSVPDetailsUrl(String baseUrl, Event event) {
		return baseUrl + "events/" + event.getId() + "/rsvp_details";
	}

	/**
	 * Spells out members/me/ directly instead of calling getMeUrl; the result is the same prefix.
	 */
	public static String getFavoriteLocationsUrl(String baseUrl) {
		return baseUrl + "members/me/favorites/locations";
	}
	
	public static String getFavoriteLocationUrl(String baseUrl, Location location) {
		return baseUrl + "members/me/favorites/locations/" + location.getId();
	}
	
	public static String getFavoriteDealsUrl(String baseUrl) {
		return baseUrl + "members/me/favorites/deals";
	}
	
	public static String getFavoriteDealUrl(String baseUrl, Deal deal) {
		return baseUrl + "members/me/favorites/deals/" + deal.getId();
	}
}
