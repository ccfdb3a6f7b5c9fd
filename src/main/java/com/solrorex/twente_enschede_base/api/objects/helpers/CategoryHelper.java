/*
 * Reads and writes menu categories in the local database. The parent column links a category to
 * its parent, and 0 marks a top-level category. Categories are saved with createIfNotExists,
 * queried by the menu flag and sorted by name, and the parent listing also fills in how many menu
 * subcategories each parent has. The async methods run the same queries in an AsyncTask and report
 * to OnCategoriesRetrievedListener, while clearTable empties the table.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryHelper {
	public interface OnCategoriesRetrievedListener {
		public void onCategoriesRetrieved(List<Category> categories);
		public void onException(Exception ex);
	}

	public static void saveCategories(Context context, final List<Category> categories) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Category, Integer> categoryDao = databaseHelper.getCategoryDao();

		try {
			categoryDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (Category category : categories) {
						// createIfNotExists leaves an existing row untouched, so changed data for
						// a known id is not written unless the table is cleared first.
						categoryDao.createIfNotExists(category);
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
	 * Returns menu categories from every level, not only the top-level ones, sorted by name in
	 * ascending order.
	 */
	public static List<Category> getAllMenuCategories(Context context) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Category, Integer> categoryDao = databaseHelper.getCategoryDao();

		QueryBuilder<Category, Integer> categoryQB = categoryDao.queryBuilder();
		categoryQB.where().eq("menu", true);
		categoryQB.orderBy("name", true);
		List<Category> categories = categoryQB.query();

		return categories;
	}

	public static AsyncTask<?> asyncRequestLocalParentMenuCategories(final Context context, final OnCategoriesRetrievedListener listener) {
		AsyncTask<List<Category>> executeTask = new AsyncTask<List<Category>>() {
			@Override
			public List<Category> call() throws Exception {
				return getParentMenuCategories(context);
			}

			@Override
			protected void onSuccess(List<Category> categories) {
				listener.onCategoriesRetrieved(categories);
			}

			@Override
			protected void onException(Exception ex) {
				listener.onException(ex);
			}
		};
		return executeTask.execute();
	}

	public static List<Category> getParentMenuCategories(Context context) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Category, Integer> categoryDao = databaseHelper.getCategoryDao();

		QueryBuilder<Category, Integer> categoryQB = categoryDao.queryBuilder();
		// Ordering may be set before the where clause because ORMLite builds the statement only
		// when it runs the query.
		categoryQB.orderBy("name", true);
		categoryQB.where().eq("parent", 0).and().eq("menu", true);

		List<Category> categories = categoryQB.query();

		//Now check for each Category the number of sub-Categories
		for (Category category : categories) {
			// Runs one count query per parent, so n top-level categories cost n+1 queries. Only
			// children with the menu flag are counted, so a parent whose children all lack it
			// reports 0.
			QueryBuilder<Category, Integer> subCategoryQB = categoryDao.queryBuilder();
			subCategoryQB.setCountOf(true);
			subCategoryQB.where().eq("parent", category.getId()).and().eq("menu", true);
			category.setNumberOfSubCategories(categoryDao.countOf(subCategoryQB.prepare()));
		}

		return categories;
	}

	/**
	 * Unlike the parent listing, this listing does not fill in subcategory counts.
	 */
	public static AsyncTask<?> asyncRequestLocalMenuSubCategories(final Context context, final Category category,
	                                                              final OnCategoriesRetrievedListener listener) {
		AsyncTask<List<Category>> executeTask = new AsyncTask<List<Category>>() {
			@Override
			public List<Category> call() throws Exception {
				return getMenuSubCategories(context, category);
			}

			@Override
			protected void onSuccess(List<Category> categories) {
				listener.onCategoriesRetrieved(categories);
			}

			@Override
			protected void onException(Exception ex) {
				listener.onException(ex);
			}
		};
		return executeTask.execute();
	}

	/**
	 * Only parent.getId() is used, so any Category with the right id works, but parent must not be
	 * null.
	 */
	private static List<Category> getMenuSubCategories(Context context, Category parent) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Category, Integer> categoryDao = databaseHelper.getCategoryDao();
		QueryBuilder<Category, Integer> categoryQB = categoryDao.queryBuilder();
		categoryQB.where().eq("parent", parent.getId()).and().eq("menu", true);

		categoryQB.orderBy("name", true);

		List<Category> subs = categoryQB.query();

		return subs;
	}

	public static Category getCategory(Context context, int categoryId) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Category, Integer> categoryDao = databaseHelper.getCategoryDao();
		// Returns null when no row has this id.
		return categoryDao.queryForId(categoryId);
	}

	/**
	 * Deletes every category row but keeps the table, so later saveCategories calls insert fresh
	 * rows.
	 */
	public static void clearTable(Context context) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		TableUtils.clearTable(databaseHelper.getConnectionSource(), Category.class);
	}
}
