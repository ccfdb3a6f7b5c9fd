/*
 * Stores deals in the local ORMLite database and fetches them, either from that database or from
 * ApiHelper, handing the results to an OnDealsRetrievedListener. Every save first stores the
 * deals' locations through LocationHelper and then writes the deals in one batch. The local query
 * keeps deals whose end time has not passed, optionally filters them by title, sorts them by next
 * occurrence and cuts the list to a limit. The API-backed requests drop ended deals, pass the list
 * to the listener in onSuccess, and then start a separate asynchronous save of that same list, so
 * the listener sees the deals before they are stored.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.Location;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class DealHelper
{
	public static void asyncCreateOrUpdate(final Context context, final List<Deal> deals)
	{
		new AsyncTask<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				DealHelper.createOrUpdate(context, deals);
				return null;
			}
		}.execute();
	}

	public static void createOrUpdate(final Context context, final List<Deal> deals) throws SQLException
	{
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

		// Locations are saved first so that each deal's foreign location reference points at a
		// stored row.
		saveForeignObjects(context, deals);

		final Dao<Deal, Integer> dealDao = databaseHelper.getDealDao();
		try
		{
			dealDao.callBatchTasks(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					for(final Deal deal : deals)
					{
						// createOrUpdate overwrites a stored deal that has the same id;
						// createIfNotExists below leaves such a deal untouched.
						dealDao.createOrUpdate(deal);
					}
					return null;
				}
			});
		}
		catch(final SQLException e)
		{
			throw e;
		}
		catch(final Exception e)
		{
			// Do nothing. Throwing an exception in a callable results in an rollback. A SQLException will be thrown in that case.
			// However, we want no exceptions when processing these callables.
		}
	}

	public static void createIfNotExists(final Context context, final List<Deal> deals) throws SQLException
	{
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

		saveForeignObjects(context, deals);

		final Dao<Deal, Integer> dealDao = databaseHelper.getDealDao();
		try
		{
			dealDao.callBatchTasks(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					for(final Deal deal : deals)
					{
						// An existing deal row is kept as stored, although its location was still
						// created or updated by saveForeignObjects.
						dealDao.createIfNotExists(deal);
					}
					return null;
				}
			});
		}
		catch(final SQLException e)
		{
			throw e;
		}
		catch(final Exception e)
		{
			// Do nothing. Throwing an exception in a callable results in an rollback. A SQLException will be thrown in that case.
			// However, we want no exceptions when processing these callables.
		}
	}

	private static void saveForeignObjects(final Context context, final List<Deal> deals) throws SQLException
	{
		final List<Location> locations = new ArrayList<>();

		for(final Deal deal : deals)
		{
			// Deals without a location are skipped, so LocationHelper only receives non-null
			// locations.
			if(deal.getLocation() != null)
			{
				locations.add(deal.getLocation());
			}
		}

		LocationHelper.createOrUpdate(context, locations);
	}

	public static AsyncTask<?> asyncRequestSortedLocalDeals(final Context context, final Long limit, final OnDealsRetrievedListener listener)
	{
		// A null query means no title filter, so every deal that has not ended is returned.
		return asyncRequestSortedLocalDeals(context, null, limit, listener);
	}

	public static AsyncTask<?> asyncRequestSortedLocalDeals(final Context context, final String query, final Long limit, final OnDealsRetrievedListener listener)
	{
		return new com.solrorex.stan.asyncutils.AsyncTask<List<Deal>>()
		{
			@Override
			public List<Deal> call() throws Exception
			{
				return getSortedDeals(context, query, limit);
			}

			@Override
			protected void onSuccess(final List<Deal> deals)
			{
				listener.onDealsRetrieved(deals);
			}

			@Override
			protected void onException(final Exception e)
			{
				listener.onException(e);
			}
		}.execute();
	}

	private static List<Deal> getSortedDeals(final Context context, final String query, final Long limit) throws SQLException
	{
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

		// Only return deals that are not yet ended.
		final Dao<Deal, Integer> dealDao = databaseHelper.getDealDao();

		final QueryBuilder<Deal, Integer> dealQB = dealDao.queryBuilder();

		final Where<Deal, Integer> dealWhere = dealQB.where();

		// Keeps deals whose end time is now or later, so a deal ending exactly now still counts.
		dealWhere.ge("enddatetime", DateTime.now());

		if(query != null)
		{
			// Match query to title at start of string, or start of word within string.
			dealWhere.like("title", query + "%");
			dealWhere.like("title", "% " + query + "%");
			// or(2) joins the two LIKE clauses just added, and and(2) joins that pair with the
			// end-time clause, giving enddatetime >= now AND (title LIKE 'q%' OR title LIKE '%
			// q%'). For the query "jazz", the titles "jazz bar" and "free jazz" match but "nojazz"
			// does not.
			dealWhere.or(2);
			dealWhere.and(2);
		}

		final List<Deal> deals = dealQB.query();

		DealHelper.sort(deals);

		// With limit 5 and 12 matching deals, the first 5 by next occurrence are returned as a
		// subList view of the sorted list; a null limit or a smaller result returns the whole
		// list.
		if(limit != null && deals.size() > limit)
		{
			// The limit is applied after sorting, so it keeps the deals that come first.
			return deals.subList(0, limit.intValue());
		}

		return deals;
	}

	public static AsyncTask<?> asyncRequestSortedUpdatedDeals(final Context context, final ApiHelper apiHelper, final OnDealsRetrievedListener listener)
	{
		return new com.solrorex.stan.asyncutils.AsyncTask<List<Deal>>()
		{
			@Override
			public List<Deal> call() throws Exception
			{
				List<Deal> deals = apiHelper.getSortedDeals();
				// Ended deals are removed before the listener sees them, so they are neither shown
				// nor saved.
				removeEnded(deals);

				return deals;
			}

			@Override
			protected void onSuccess(final List<Deal> deals)
			{
				listener.onDealsRetrieved(deals);
				// Saving starts only after the listener has been called, and it runs as a separate
				// task.
				asyncCreateOrUpdate(context, deals);
			}

			@Override
			protected void onException(final Exception e)
			{
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestLocalDashboardDeals(final Context context, final OnDealsRetrievedListener listener)
	{
		return new com.solrorex.stan.asyncutils.AsyncTask<List<Deal>>()
		{
			@Override
			public List<Deal> call() throws Exception
			{
				// The dashboard list is passed on as HomepageDealHelper returns it; no end-time
				// filter or sorting is applied here.
				return HomepageDealHelper.getLocalHomepageDeals(context);
			}

			@Override
			protected void onSuccess(final List<Deal> deals)
			{
				listener.onDealsRetrieved(deals);
			}

			@Override
			protected void onException(final Exception e)
			{
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestUpdatedDealsForLocation(final Context context, final ApiHelper apiHelper, final Location location,
			final OnDealsRetrievedListener listener)
	{
		return new com.solrorex.stan.asyncutils.AsyncTask<List<Deal>>()
		{
			@Override
			public List<Deal> call() throws Exception
			{
				List<Deal> deals = apiHelper.getDealsForLocation(location);
				removeEnded(deals);
				return deals;
			}

			@Override
			protected void onSuccess(final List<Deal> deals)
			{
				listener.onDealsRetrieved(deals);
				asyncCreateOrUpdate(context, deals);
			}

			@Override
			protected void onException(final Exception e)
			{
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestUpdatedDealsForEvent(final Context context, final ApiHelper apiHelper, final Event event, final OnDealsRetrievedListener listener)
	{
		return new com.solrorex.stan.asyncutils.AsyncTask<List<Deal>>()
		{
			@Override
			public List<Deal> call() throws Exception
			{
				List<Deal> deals = apiHelper.getDealsForEvent(event);
				removeEnded(deals);
				return deals;
			}

			@Override
			protected void onSuccess(final List<Deal> deals)
			{
				listener.onDealsRetrieved(deals);
				asyncCreateOrUpdate(context, deals);
			}

			@Override
			protected void onException(final Exception e)
			{
				listener.onException(e);
			}
		}.execute();
	}

	private static void removeEnded(final List<Deal> deals)
	{
		Iterator<Deal> iterator = deals.iterator();
		while(iterator.hasNext())
		{
			// A deal counts as ended once its until time is before now; the list must support
			// removal through its iterator.
			if(iterator.next().getUntilDateTime().isBefore(DateTime.now()))
			{
				iterator.remove();
			}
		}
	}

	public static void sort(final List<Deal> deals)
	{
		Collections.sort(deals, new Comparator<Deal>()
		{
			@Override
			public int compare(final Deal lhs, final Deal rhs)
			{
				// Orders deals ascending by next occurrence; two deals with the same next
				// occurrence compare as 0 and keep their relative order, since Collections.sort is
				// stable.
				return (lhs.getNextOccurrence().isBefore(rhs.getNextOccurrence())) ? -1 : (lhs.getNextOccurrence().isAfter(rhs.getNextOccurrence())) ? 1 : 0;
			}
		});
	}

	public static void clearTable(final Context context) throws SQLException
	{
		// Deletes every row of the deal table; the locations saved with the deals stay.
		TableUtils.clearTable(DatabaseHelper.getHelper(context).getConnectionSource(), Deal.class);
	}

	/**
	 * Callback for the async request methods: onDealsRetrieved receives the list from onSuccess,
	 * and onException receives the failure from onException.
	 */
	public interface OnDealsRetrievedListener
	{
		void onDealsRetrieved(List<Deal> deals);

		void onException(Exception e);
	}
}
