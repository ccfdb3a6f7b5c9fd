/*
 * Links a category to a list of tag groups in the local database and reads those links back.
 * createOrUpdate first stores the tag groups through TagGroupHelper, then builds one
 * CategoryTagGroup per tag group and saves them all in a single ORMLite batch. asyncCreateOrUpdate
 * runs the same call in an AsyncTask and logs any failure. getTagGroupsForCategory joins the link
 * table to the tag group table to return the groups stored for one category.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.CategoryTagGroup;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryTagGroupHelper
{
	public static void asyncCreateOrUpdate(final Context context, final Category category, final List<TagGroup> tagGroups)
	{
		new AsyncTask<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				CategoryTagGroupHelper.createOrUpdate(context, category, tagGroups);
				return null;
			}

			@Override
			protected void onException(final Exception e)
			{
				Logger.log(context, e);
			}
		}.execute();
	}

	public static void createOrUpdate(final Context context, final Category category, final List<TagGroup> tagGroups) throws SQLException
	{
		// Tag groups are stored before the link rows so that each CategoryTagGroup refers to tag
		// group rows that already exist.
		TagGroupHelper.createOrUpdate(context, tagGroups);

		final List<CategoryTagGroup> categoryTagGroups = new ArrayList<>();

		// Builds one link row per tag group; an empty list produces no link rows and an empty
		// batch.
		for(final TagGroup tagGroup : tagGroups)
		{
			final CategoryTagGroup ctg = new CategoryTagGroup(category, tagGroup);
			categoryTagGroups.add(ctg);
		}

		try
		{
			final Dao<CategoryTagGroup, Integer> categoryTagGroupDao = DatabaseHelper.getHelper(context).getCategoryTagGroupDao();
			categoryTagGroupDao.callBatchTasks(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					for(final CategoryTagGroup ctg : categoryTagGroups)
					{
						categoryTagGroupDao.createOrUpdate(ctg);
					}
					return null;
				}
			});
		}
		catch(final SQLException e)
		{
			// Database failures reach the caller unchanged; only other exception types are logged
			// and dropped below.
			throw e;
		}
		catch(final Exception e)
		{
			// Throwing an exception in a callable results in an rollback. A SQLException will be thrown in that case.
			// However, we want no exceptions when processing these callables.
			Logger.log(context, e);
		}
	}

	public static List<TagGroup> getTagGroupsForCategory(final Context context, final Category category) throws SQLException
	{
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

		final Dao<CategoryTagGroup, Integer> categoryTagGroupDao = databaseHelper.getCategoryTagGroupDao();
		final QueryBuilder<CategoryTagGroup, Integer> categoryTagGroupQB = categoryTagGroupDao.queryBuilder();
		// ORMLite matches the foreign category_id column against the id of the given category
		// object.
		categoryTagGroupQB.where().eq("category_id", category);


		final Dao<TagGroup, Integer> tagGroupDao = databaseHelper.getTagGroupDao();
		final QueryBuilder<TagGroup, Integer> tagGroupQB = tagGroupDao.queryBuilder();
		// The join limits the tag group query to rows that have a link row matching the where
		// clause above.
		tagGroupQB.join(categoryTagGroupQB);

		return tagGroupQB.query();
	}
}
