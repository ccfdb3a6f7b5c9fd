/*
 * Holds per-member statistics and relationship flags parsed from JSON, with no database mapping.
 * The toggle methods flip the friend and followed flags locally without touching friendCount or
 * followersCount, so the counts stay as the server sent them.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MemberDetails {

    @JsonProperty("review_count")
    private int reviewCount;

    @JsonProperty("follow_count")
    private int followCount;

    @JsonProperty("followers_count")
    private int followersCount;

    @JsonProperty("friend_count")
    private int friendCount;

    @JsonProperty("followed")
    private boolean isFollowed;

    /**
     * Unlike isFriend and isFollowed, no method here changes isFollower after parsing.
     */
    @JsonProperty("follower")
    private boolean isFollower;

    @JsonProperty("friend")
    private boolean isFriend;

    @JsonProperty("tag_follow_count")
    private int tagFollowCount;

    public int getTagFollowCount() {
        return tagFollowCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public int getFriendCount() { return friendCount; }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void toggleFriend() {
        isFriend = !isFriend;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void toggleFollowed() {
        isFollowed = !isFollowed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public boolean isFollower() {
        return isFollower;
    }

}
