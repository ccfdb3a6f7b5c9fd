/*
 * Stores, sorts and fetches Tag objects. createIfNotExists and emptyTagsTable write to the local
 * tag table through the DAO from DatabaseHelper, and the three sort methods reorder a list in
 * place. The async request methods call ApiHelper inside an AsyncTask and pass the outcome to a
 * listener. Follow and unfollow requests record an analytics event before telling their listener,
 * and give it the tag and the task itself. annotateWithFollow chains onto
 * asyncRequestMyFollowedTags to mark which tags of a list appear among the followed tags.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Analytics;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class TagHelper {

    /**
     * Shared by the followed, trending, suggested and ambiance requests and by annotateWithFollow.
     */
    public interface OnTagsRetrievedListener {
        void onTagsRetrieved(List<Tag> tags);
        void onException(Exception e);
    }

    // Make sure tags are stored
    public static void createIfNotExists(Context context, final List<Tag> tags) throws SQLException {
        // Inserts each tag whose id is not yet stored and leaves existing rows unchanged, all in
        // one ORMLite batch. A SQLException reaches the caller; any other exception from the batch
        // is swallowed and the method returns normally.
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        final Dao<Tag, Integer> tagDao = helper.getTagDao();

        try {
            // a callable to be called in a transaction
            tagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (Tag tag : tags) {
                        tagDao.createIfNotExists(tag);
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // other exceptions are ignored
        }
    }

    // Empty the entire tags table
    public static void emptyTagsTable(DatabaseHelper databaseHelper) throws SQLException {
        // Takes a DatabaseHelper rather than a Context, and deletes every tag row whose id is not
        // null with one prepared DELETE.
        Dao<Tag, Integer> tagDao = databaseHelper.getTagDao();
        DeleteBuilder<Tag, Integer> deleteBuilder = tagDao.deleteBuilder();
        deleteBuilder.where().isNotNull("id");
        tagDao.delete(deleteBuilder.prepare());
    }

    /**
     * Sorts in place by ascending suggested rank. Equal ranks compare as 0 and Collections.sort is
     * stable, so those tags keep their input order. Example: ranks 3, 1, 1 become 1, 1, 3, with
     * the two 1s in their original order.
     */
    public static void sortTags(List<Tag> tags) {
        Collections.sort(tags, new Comparator<Tag>() {

            @Override
            public int compare(Tag lhs, Tag rhs) {
                return lhs.getSuggestedRank() < rhs.getSuggestedRank() ? -1 : (lhs.getSuggestedRank() > rhs.getSuggestedRank() ? 1 : 0);
            }
        });
    }

    /**
     * Sorts in place by descending relevance, with ties broken by ascending text. Example:
     * relevances 2, 7, 7, with texts "pub" and "bar" on the two 7s, give bar, pub, then the 2.
     */
    public static void sortTagsByRelevance(List<Tag> tags) {
        Collections.sort(tags, new Comparator<Tag>() {

            @Override
            public int compare(Tag lhs, Tag rhs) {
                return (lhs.getRelevance() < rhs.getRelevance() ? 1 : (lhs.getRelevance() > rhs.getRelevance() ? -1 : lhs.getText().compareTo(rhs.getText())));
            }
        });
    }

    /**
     * String.compareTo compares UTF-16 code units, so this order is case-sensitive: "Zoo" sorts
     * before "art" because uppercase letters have lower codes.
     */
    public static void sortTagsByName(List<Tag> tags) {
        Collections.sort(tags, new Comparator<Tag>() {

            @Override
            public int compare(Tag lhs, Tag rhs) {
                return (lhs.getText().compareTo(rhs.getText()));
            }
        });
    }


    //
    // Requesting Tags from network.
    //
    private static List<Tag> getMyFollowedTags(ApiHelper apihelper) throws KamaException {
        return apihelper.getFollowedTags();
    }

    /**
     * Fetches the followed tags over the network; nothing is written to the database.
     */
    public static AsyncTask<?> asyncRequestMyFollowedTags(final ApiHelper apiHelper, final OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws KamaException {
                return getMyFollowedTags(apiHelper);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                listener.onTagsRetrieved(tags);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    //
    // Subscribing tag from the network.
    //
    public interface OnSubscribedTagListener {
        /**
         * Both callbacks get the requested tag and the task that ran, so a listener can match each
         * outcome to the task that asyncRequestSubscribeTag returned.
         */
        void onTagSubscribedSuccess(List<Tag> tags, Tag subscribedTag, AsyncTask<?> asyncReq);
        void onTagSubscribedFailed(Exception e, Tag unsubscribedTag, AsyncTask<?> asyncReq);
    }

    private static List<Tag> subscribeTag(ApiHelper apihelper, final Tag tag) throws KamaException {
        return apihelper.subscribeTag(tag);
    }

    /**
     * On success, first records a Tag/Follow analytics event labelled with the tag's text, then
     * passes the list returned by the server call, the tag and this task to the listener. On
     * failure, only the listener is told and no event is sent.
     */
    public static AsyncTask<?> asyncRequestSubscribeTag(final Context context, final ApiHelper apiHelper, final Tag tag, final OnSubscribedTagListener listener) {
        return new AsyncTask<List<Tag>>() {

            @Override
            public List<Tag> call() throws KamaException {
                return subscribeTag(apiHelper, tag);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                Analytics.sendEvent(context, "Tag", "Follow", tag.getText(), null);

                listener.onTagSubscribedSuccess(tags, tag, this);
            }

            @Override
            protected void onException(Exception e) {
                listener.onTagSubscribedFailed(e, tag, this);
            }
        }.execute();
    }

    //
    // Unsubscribing tag from the network.
    //
    public interface OnUnsubscribedTagListener {
        void onTagUnsubscribedSuccess(List<Tag> tags, Tag unsubscribedTag, AsyncTask<?> asyncReq);
        void onTagUnsubscribedFailed(Exception e, Tag unsubscribedTag, AsyncTask<?> asyncReq);
    }

    private static List<Tag> unsubscribeTag(ApiHelper apihelper, final Tag tag) throws KamaException {
        return apihelper.unSubscribeTag(tag);
    }

    /**
     * Same flow as asyncRequestSubscribeTag, but it sends a Tag/Unfollow event on success.
     */
    public static AsyncTask<?> asyncRequestUnsubscribeTag(final Context context, final ApiHelper apiHelper, final Tag tag, final OnUnsubscribedTagListener listener) {
        return new AsyncTask<List<Tag>>() {

            @Override
            public List<Tag> call() throws KamaException {
                return unsubscribeTag(apiHelper, tag);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                Analytics.sendEvent(context, "Tag", "Unfollow", tag.getText(), null);

                listener.onTagUnsubscribedSuccess(tags, tag, this);
            }

            @Override
            protected void onException(Exception e) {
                listener.onTagUnsubscribedFailed(e, tag, this);
            }
        }.execute();
    }

    //
    // Getting trending tags
    //
    private static List<Tag> getTrendingTags(ApiHelper apihelper, int limit) throws KamaException {
        return apihelper.getTrendingTags(limit);
    }

    /**
     * limit is passed to ApiHelper unchanged; this method does not check its range.
     */
    public static AsyncTask<?> asyncRequestTrendingTags(final ApiHelper apiHelper, final int limit, final OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws KamaException {
                return getTrendingTags(apiHelper, limit);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                listener.onTagsRetrieved(tags);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    // Getting suggested tags
    private static List<Tag> getSuggestedTags(ApiHelper apihelper, int limit) throws KamaException {
        return apihelper.getSuggestedTags(limit);
    }

    /**
     * Same flow as asyncRequestTrendingTags, but for suggested tags.
     */
    public static AsyncTask<?> asyncRequestSuggestedTags(final ApiHelper apiHelper, final int limit, final OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws KamaException {
                return getSuggestedTags(apiHelper, limit);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                listener.onTagsRetrieved(tags);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    private static List<Tag> getAmbianceTags(ApiHelper apihelper) throws KamaException {
        return apihelper.getAmbianceTags();
    }

    public static AsyncTask<?> asyncRequestAmbianceTags(final ApiHelper apiHelper, final OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws Exception {
                return getAmbianceTags(apiHelper);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                listener.onTagsRetrieved(tags);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Fetches the followed tags, then sets the followed flag in place on every tag of the given
     * list and passes that same list on. Membership is decided through List.contains and thus
     * Tag.equals. Example: for tags A, B, C and followed list [B], only B is marked followed, and
     * A and C are set to false. If the fetch fails, no flag changes and the error goes to the
     * listener.
     */
    public static void annotateWithFollow(ApiHelper apiHelper, List<Tag> tags, final OnTagsRetrievedListener listener) {
        final List<Tag> allTags = tags;
        asyncRequestMyFollowedTags(apiHelper, new TagHelper.OnTagsRetrievedListener() {
            @Override
            public void onTagsRetrieved(List<Tag> followedTags) {
                for (Tag tag : allTags) {
                    // contains scans the followed list once per tag, so n tags against m followed
                    // tags cost up to n·m equality checks.
                    tag.setFollowed(followedTags.contains(tag));
                }
                listener.onTagsRetrieved(allTags);
            }

            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }
        });
    }
}
