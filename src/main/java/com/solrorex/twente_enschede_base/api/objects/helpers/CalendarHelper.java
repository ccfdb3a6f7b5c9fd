/*
 * Saves calendar rules together with the calendar items derived from them. saveCalendarRules
 * expands each rule through toCalendarItems, deletes the stored items for those rule ids, writes
 * the new items, and writes the rules last. Each step runs as its own ORMLite batch, so a failure
 * in a later step leaves the earlier deletions and writes in place.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.CalendarItem;
import com.solrorex.twente_enschede_base.api.objects.CalendarRule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CalendarHelper {

	public static void saveCalendarRules(Context context, final List<CalendarRule> calendarRules) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<CalendarRule, Integer> calendarRuleDao = databaseHelper.getCalendarRuleDao();

		final List<CalendarItem> calendarItems = new ArrayList<>();
		final List<Integer> calendarRuleIds = new ArrayList<>();

		for (CalendarRule calendarRule : calendarRules) {
			calendarRuleIds.add(calendarRule.getId());
			calendarItems.addAll(calendarRule.toCalendarItems());
		}

		// A rule's items are cleared before the new ones are written, so items a rule no longer
		// produces do not linger.
		deleteCalendarItems(context, calendarRuleIds);
		saveCalendarItems(context, calendarItems);

		try {
			// The rules are written only after their items have been saved.
			calendarRuleDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (CalendarRule calendar : calendarRules) {
						calendarRuleDao.createOrUpdate(calendar);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Uses createOrUpdate, so an item whose id already exists is overwritten rather than
	 * duplicated.
	 */
	public static void saveCalendarItems(Context context, final List<CalendarItem> calendarItems) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<CalendarItem, Integer> calendarItemDao = databaseHelper.getCalendarItemDao();

		try {
			calendarItemDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (CalendarItem calendarItem : calendarItems) {
						calendarItemDao.createOrUpdate(calendarItem);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Issues one DELETE per rule id against the calendarruleid column, so an empty list deletes
	 * nothing.
	 */
	public static void deleteCalendarItems(Context context, final List<Integer> calendarRuleIds) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<CalendarItem, Integer> calendarItemDao = databaseHelper.getCalendarItemDao();

		try {
			calendarItemDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (int calendarRuleId : calendarRuleIds) {
						DeleteBuilder<CalendarItem, Integer> deleteBuilder = calendarItemDao.deleteBuilder();
						deleteBuilder.where().eq("calendarruleid", calendarRuleId);
						calendarItemDao.delete(deleteBuilder.prepare());
					}

					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// ignored
		}

	}
}
