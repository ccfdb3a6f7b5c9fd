/*
 * Opens the app's single SQLite file through OrmLite and manages its schema and data-access
 * objects. getHelper hands out one shared instance, and the Android open-helper framework then
 * calls onCreate to build all 33 entity tables on a fresh file, or onUpgrade to migrate a file
 * stored at an older DATABASE_VERSION. Callers reach tables only through the getter methods, each
 * of which builds its DAO on first use and keeps it in a field for every later call. The table
 * lists in onCreate and dropAndRecreateTables must cover the same entity classes, and each schema
 * change needs a version bump plus a matching case in onUpgrade.
 */
package com.solrorex.twente_enschede_base.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.objects.AppPage;
import com.solrorex.twente_enschede_base.api.objects.CalendarItem;
import com.solrorex.twente_enschede_base.api.objects.CalendarRule;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.CategoryTagGroup;
import com.solrorex.twente_enschede_base.api.objects.Deal;
import com.solrorex.twente_enschede_base.api.objects.DealType;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.EventTag;
import com.solrorex.twente_enschede_base.api.objects.FavEvent;
import com.solrorex.twente_enschede_base.api.objects.FavLocation;
import com.solrorex.twente_enschede_base.api.objects.FavoriteCategory;
import com.solrorex.twente_enschede_base.api.objects.FavoriteLocationGroup;
import com.solrorex.twente_enschede_base.api.objects.Follow;
import com.solrorex.twente_enschede_base.api.objects.Follower;
import com.solrorex.twente_enschede_base.api.objects.Friend;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.HomepageDeal;
import com.solrorex.twente_enschede_base.api.objects.HomepageEvent;
import com.solrorex.twente_enschede_base.api.objects.HomepageLocation;
import com.solrorex.twente_enschede_base.api.objects.HomepageSlide;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationCategory;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationGroupTagGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationLocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationTag;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.MemberTag;
import com.solrorex.twente_enschede_base.api.objects.OpeningHours;
import com.solrorex.twente_enschede_base.api.objects.Price;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;

import java.sql.SQLException;

/**
 * Extends OrmLite's Android open helper, which supplies the ConnectionSource passed to onCreate
 * and onUpgrade and the getDao method that every getter below relies on.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    // name of the database file
    private static final String DATABASE_NAME = "uieDB.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 12;


    // lazily created DAOs, one per table
    private Dao<Location, Integer> locationDao = null;
    private Dao<LocationTag, Integer> locationTagDao = null;
    private Dao<Tag, Integer> tagDao = null;
    private Dao<Member, Integer> memberDao = null;
    private Dao<MemberTag, Integer> memberTagDao = null;
    private Dao<Friend, Integer> friendDao = null;
    private Dao<Follower, Integer> followerDao = null;
    private Dao<Follow, Integer> followDao = null;
    private Dao<Category, Integer> categoryDao = null;
    private Dao<Event, Integer> eventDao = null;
    private Dao<CalendarRule, Integer> calendarRuleDao = null;
    private Dao<CalendarItem, Integer> calendarItemDao = null;
    private Dao<Price, Integer> priceDao = null;
    private Dao<EventTag, Integer> eventTagDao = null;
    private Dao<OpeningHours, Integer> openingHoursDao = null;
    private Dao<FavoriteCategory, Integer> favoriteCategoryDao = null;
    private Dao<Deal, Integer> dealDao = null;
    private Dao<DealType, Integer> dealTypeDao = null;
    private Dao<GalleryItem, Integer> galleryItemDao = null;
    private Dao<LocationCategory, Integer> locationCategoryDao = null;
    private Dao<HomepageSlide, Integer> homepageSlideDao = null;
    private Dao<HomepageLocation, Integer> homepageLocationDao = null;
    private Dao<HomepageEvent, Integer> homepageEventDao = null;
    private Dao<HomepageDeal, Integer> homepageDealDao = null;
    private Dao<TagGroup, Integer> tagGroupDao = null;
    private Dao<CategoryTagGroup, Integer> categoryTagGroupDao = null;
    private Dao<AppPage, Integer> appPagesDao = null;
    private Dao<FavEvent, Integer> favEventDao = null;
    private Dao<FavLocation, Integer> favLocationDao = null;
    private Dao<LocationGroup, Integer> locationGroupDao = null;
    private Dao<FavoriteLocationGroup, Integer> favoriteLocationGroupDao = null;
    private Dao<LocationLocationGroup, Integer> locationLocationGroupDao = null;
    private Dao<LocationGroupTagGroup, Integer> locationGroupTagGroupDao = null;

    /**
     * The one shared instance, set by getHelper and never cleared in this class, so the Context
     * given on the first call is the one it is built with and later Contexts are ignored.
     */
    private static DatabaseHelper helper = null;

    /**
     * Private so instances come only from getHelper; the null cursor factory gives SQLite's
     * default cursors, and DATABASE_VERSION is what SQLiteOpenHelper compares with the stored
     * version to choose onCreate or onUpgrade.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, so two threads arriving first at the same moment cannot both see
     * null and build two helpers over the same file.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (helper == null) {
            // Printed to standard output only on the call that builds the helper, so it appears
            // once per process.
            System.out.println("DatabaseHelper.getHelper");
            helper = new DatabaseHelper(context);
        }
        return helper;
    }

    /**
     * Runs when the file has no schema yet, and again from dropAndRecreateTables. A checked
     * SQLException is logged and rethrown unchecked, so the open fails and SQLiteOpenHelper rolls
     * back its transaction rather than keeping a partial set of tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate database");
            // Each createTable issues a plain CREATE TABLE and fails if the table already exists,
            // which is why dropAndRecreateTables drops every table before calling this method.
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, LocationTag.class);
            TableUtils.createTable(connectionSource, Tag.class);
            TableUtils.createTable(connectionSource, Member.class);
            TableUtils.createTable(connectionSource, MemberTag.class);
            TableUtils.createTable(connectionSource, Friend.class);
            TableUtils.createTable(connectionSource, Follower.class);
            TableUtils.createTable(connectionSource, Follow.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Event.class);
            TableUtils.createTable(connectionSource, CalendarRule.class);
            TableUtils.createTable(connectionSource, CalendarItem.class);
            TableUtils.createTable(connectionSource, Price.class);
            TableUtils.createTable(connectionSource, EventTag.class);
            TableUtils.createTable(connectionSource, OpeningHours.class);
            TableUtils.createTable(connectionSource, FavoriteCategory.class);
            TableUtils.createTable(connectionSource, Deal.class);
            TableUtils.createTable(connectionSource, DealType.class);
            TableUtils.createTable(connectionSource, GalleryItem.class);
            TableUtils.createTable(connectionSource, LocationCategory.class);
            TableUtils.createTable(connectionSource, HomepageSlide.class);
            TableUtils.createTable(connectionSource, HomepageLocation.class);
            TableUtils.createTable(connectionSource, HomepageEvent.class);
            TableUtils.createTable(connectionSource, HomepageDeal.class);
            TableUtils.createTable(connectionSource, TagGroup.class);
            TableUtils.createTable(connectionSource, CategoryTagGroup.class);
            TableUtils.createTable(connectionSource, AppPage.class);
            TableUtils.createTable(connectionSource, FavEvent.class);
            TableUtils.createTable(connectionSource, FavLocation.class);
            TableUtils.createTable(connectionSource, LocationGroup.class);
            TableUtils.createTable(connectionSource, FavoriteLocationGroup.class);
            TableUtils.createTable(connectionSource, LocationLocationGroup.class);
            TableUtils.createTable(connectionSource, LocationGroupTagGroup.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when the stored version is below 12. The switch enters at the stored version and
     * falls through each later case until the break in case 11, so a file at version 5 runs cases
     * 5, 6, 7, 8, 9, 10 and 11 in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // each case falls through to the next so all later migrations are applied
            switch (oldVersion) {
                // A version-3 file has its main content tables dropped and rebuilt, which discards
                // their rows; the true flag makes dropTable ignore a table that is not there.
                case 3:
                    // When upgrading be sure to truncate all related tables:
                    TableUtils.dropTable(connectionSource, HomepageSlide.class, true);
                    TableUtils.createTable(connectionSource, HomepageSlide.class);
                    TableUtils.dropTable(connectionSource, Tag.class, true);
                    TableUtils.createTable(connectionSource, Tag.class);
                    TableUtils.dropTable(connectionSource, CalendarItem.class, true);
                    TableUtils.createTable(connectionSource, CalendarItem.class);
                    TableUtils.dropTable(connectionSource, Location.class, true);
                    TableUtils.createTable(connectionSource, Location.class);
                    TableUtils.dropTable(connectionSource, Deal.class, true);
                    TableUtils.createTable(connectionSource, Deal.class);
                    TableUtils.dropTable(connectionSource, Event.class, true);
                    TableUtils.createTable(connectionSource, Event.class);
                    TableUtils.dropTable(connectionSource, LocationCategory.class, true);
                    TableUtils.createTable(connectionSource, LocationCategory.class);
                    // These five are only created, not dropped, so they must not exist at version
                    // 3: a CREATE TABLE on an existing table throws and lands in the catch below,
                    // and the remaining cases are not run.
                    TableUtils.createTable(connectionSource, HomepageEvent.class);
                    TableUtils.createTable(connectionSource, HomepageLocation.class);
                    TableUtils.createTable(connectionSource, HomepageDeal.class);
                    TableUtils.createTable(connectionSource, TagGroup.class);
                    TableUtils.createTable(connectionSource, CategoryTagGroup.class);
                // A file stored at version 4 starts here and gets this one table before continuing
                // through cases 5 to 11.
                case 4:
                    TableUtils.createTable(connectionSource, AppPage.class);
                case 5:
                    // recreate the event tags table
                    TableUtils.dropTable(connectionSource, EventTag.class, true);
                    TableUtils.createTable(connectionSource, EventTag.class);
                // Member and its social tables are rebuilt from the current entity mappings,
                // losing their rows, while MemberTag, FavEvent and FavLocation are only created.
                case 6:
                    TableUtils.dropTable(connectionSource, Member.class, true);
                    TableUtils.createTable(connectionSource, Member.class);
                    TableUtils.dropTable(connectionSource, Friend.class, true);
                    TableUtils.createTable(connectionSource, Friend.class);
                    TableUtils.dropTable(connectionSource, Follower.class, true);
                    TableUtils.createTable(connectionSource, Follower.class);
                    TableUtils.dropTable(connectionSource, Follow.class, true);
                    TableUtils.createTable(connectionSource, Follow.class);
                    TableUtils.createTable(connectionSource, MemberTag.class);
                    TableUtils.createTable(connectionSource, FavEvent.class);
                    TableUtils.createTable(connectionSource, FavLocation.class);

                // A file coming from version 3 rebuilds Tag a second time here; it holds no rows
                // yet at that point, so only time is spent.
                case 7:
                	// recreate the tag and tag group tables
                	TableUtils.dropTable(connectionSource, Tag.class, true);
                    TableUtils.createTable(connectionSource, Tag.class);
                    TableUtils.dropTable(connectionSource, TagGroup.class, true);
                    TableUtils.createTable(connectionSource, TagGroup.class);
                // Only creates, without dropping, the four location-group tables that onCreate
                // also makes last.
                case 8:
                	// added location group tables
                	TableUtils.createTable(connectionSource, LocationGroup.class);
                	TableUtils.createTable(connectionSource, FavoriteLocationGroup.class);
                	TableUtils.createTable(connectionSource, LocationLocationGroup.class);
                	TableUtils.createTable(connectionSource, LocationGroupTagGroup.class);
                // Runs for every file below version 10, even one already rebuilt in case 3;
                // afterwards the events table has every column its entity maps, which is what the
                // oldVersion guard before the official_site ALTER relies on.
                case 9:
                    // recreate the events table
                    TableUtils.dropTable(connectionSource, Event.class, true);
                    TableUtils.createTable(connectionSource, Event.class);
                // execSQL throws android.database.SQLException, which is unchecked and not caught
                // by the catch below. A failing ALTER therefore leaves onUpgrade by exception, and
                // SQLiteOpenHelper rolls back the upgrade transaction. The table and column names
                // in these statements are literal and must match the names the entity classes map
                // to.
                // A table recreated above already has its current columns: members in case 6,
                // locations in case 3, events in case 9. Those are not added again.
                case 10:
                	// add field to indicate someone is logging in for the first time
                	if (oldVersion > 6) {
                		// Worked cases: from version 6 the members table was rebuilt in case 6, so
                		// 6 > 6 is false and nothing is added; from 7 to 10 the old table is kept
                		// and gains the column, with existing rows reading true through the
                		// DEFAULT.
                		db.execSQL("ALTER TABLE members ADD first_login BOOLEAN DEFAULT true");
                	}
                	// add videourl to locations
                	if (oldVersion > 3) {
                		// From version 3 this is skipped because case 3 rebuilt locations; from 4
                		// to 10 the column is appended and existing rows hold NULL in it.
                		db.execSQL("ALTER TABLE locations ADD videoUrl VARCHAR(255)");
                	}
                // Also the direct entry point for a file stored at version 11; the statements here
                // take it to the current version 12.
                case 11: 
                	// add website to locations
                	if (oldVersion > 3) {
                		// Same guard as videoUrl: files from version 4 to 11 get the column
                		// appended, while a version-3 file already has it from the rebuild in case
                		// 3.
                		db.execSQL("ALTER TABLE locations ADD website VARCHAR(255)");
                	}
                	// add official site to events
                	if (oldVersion > 9) {
                		// Only versions 10 and 11 reach this ALTER: every lower version passed
                		// through case 9, whose rebuilt events table already holds official_site.
                		db.execSQL("ALTER TABLE events ADD official_site VARCHAR(255)");
                	}
                	// Ends the migration so a successful run never falls into default, which would
                	// drop every table.
                	break;
                // Reached for any stored version outside 3 to 11, such as 1 or 2. If
                // DATABASE_VERSION were raised to 13 without a new case 12, version-12 files would
                // also land here and lose all stored rows.
                default: // other versions: drop and recreate all tables
                    dropAndRecreateTables(db, connectionSource);
            }
        } catch (SQLException e) {
            // Only OrmLite's checked exception is handled; it is logged and not rethrown, so
            // onUpgrade returns normally and any statements after the failing one are not run.
            Logger.log(null, e);
        }
    }

    /**
     * Drops all 33 entity tables, ignoring any that are missing, then calls onCreate to rebuild
     * them empty from the current mappings. A table that onCreate makes but this list does not
     * drop would make onCreate's CREATE TABLE throw.
     */
    private void dropAndRecreateTables(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try{
            // When upgrading be sure to truncate all related tables:
            TableUtils.dropTable(connectionSource, Location.class, true);
            TableUtils.dropTable(connectionSource, LocationTag.class, true);
            TableUtils.dropTable(connectionSource, Tag.class, true);
            TableUtils.dropTable(connectionSource, Member.class, true);
            TableUtils.dropTable(connectionSource, MemberTag.class, true);
            TableUtils.dropTable(connectionSource, Friend.class, true);
            TableUtils.dropTable(connectionSource, Follower.class, true);
            TableUtils.dropTable(connectionSource, Follow.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, CalendarRule.class, true);
            TableUtils.dropTable(connectionSource, CalendarItem.class, true);
            TableUtils.dropTable(connectionSource, Price.class, true);
            TableUtils.dropTable(connectionSource, EventTag.class, true);
            TableUtils.dropTable(connectionSource, OpeningHours.class, true);
            TableUtils.dropTable(connectionSource, FavoriteCategory.class, true);
            TableUtils.dropTable(connectionSource, Deal.class, true);
            TableUtils.dropTable(connectionSource, DealType.class, true);
            TableUtils.dropTable(connectionSource, GalleryItem.class, true);
            TableUtils.dropTable(connectionSource, LocationCategory.class, true);
            TableUtils.dropTable(connectionSource, HomepageSlide.class, true);
            TableUtils.dropTable(connectionSource, HomepageLocation.class, true);
            TableUtils.dropTable(connectionSource, HomepageEvent.class, true);
            TableUtils.dropTable(connectionSource, HomepageDeal.class, true);
            TableUtils.dropTable(connectionSource, TagGroup.class, true);
            TableUtils.dropTable(connectionSource, CategoryTagGroup.class, true);
            TableUtils.dropTable(connectionSource, AppPage.class, true);
            TableUtils.dropTable(connectionSource, FavEvent.class, true);
            TableUtils.dropTable(connectionSource, FavLocation.class, true);
            TableUtils.dropTable(connectionSource, LocationGroup.class, true);
            TableUtils.dropTable(connectionSource, FavoriteLocationGroup.class, true);
            TableUtils.dropTable(connectionSource, LocationLocationGroup.class, true);
            TableUtils.dropTable(connectionSource, LocationGroupTagGroup.class, true);

            // After we drop the old databases, we create the new ones
            onCreate(sqLiteDatabase, connectionSource);
        }catch(SQLException e){
            // A drop failure is logged without rethrow; a RuntimeException from onCreate is not a
            // SQLException, so it passes out of this method and out of onUpgrade.
            Logger.log(null, e);
        }
    }

    // location
    public Dao<Location, Integer> getLocationDao() throws SQLException {
        // The first call asks OrmLite's getDao, which builds the DAO from the entity's table
        // mapping and may throw SQLException; the result is kept in the field, so every later call
        // returns the same object for as long as the shared helper exists.
        if (locationDao == null)
            locationDao = getDao(Location.class);

        return locationDao;
    }

    // location tag
    public Dao<LocationTag, Integer> getLocationTagDao() throws SQLException {
        // Same lazy pattern as getLocationDao; LocationTag's table is never touched by onUpgrade,
        // so it is only rebuilt on the default path.
        if (locationTagDao == null)
            locationTagDao = getDao(LocationTag.class);

        return locationTagDao;
    }

    // tag
    public Dao<Tag, Integer> getTagDao() throws SQLException {
        if (tagDao == null)
            tagDao = getDao(Tag.class);

        return tagDao;
    }

    // member
    public Dao<Member, Integer> getMemberDao() throws SQLException {
        // The members table behind this DAO may have gained first_login through the raw ALTER in
        // onUpgrade rather than through a rebuild, so its column order can differ from a freshly
        // created one.
        if (memberDao == null)
            memberDao = getDao(Member.class);

        return memberDao;
    }

    // MemberTag
    public Dao<MemberTag, Integer> getMemberTagDao() throws SQLException {
        if (memberTagDao == null)
            memberTagDao = getDao(MemberTag.class);

        return memberTagDao;
    }

    // Friend
    public Dao<Friend, Integer> getFriendDao() throws SQLException {
        if (friendDao == null)
            friendDao = getDao(Friend.class);

        return friendDao;
    }

    // Follower
    public Dao<Follower, Integer> getFollowerDao() throws SQLException {
        if (followerDao == null)
            followerDao = getDao(Follower.class);

        return followerDao;
    }

    // Follow
    public Dao<Follow, Integer> getFollowDao() throws SQLException {
        if (followDao == null)
            followDao = getDao(Follow.class);

        return followDao;
    }
    
    // FavLocation
    public Dao<FavLocation, Integer> getFavLocationDao() throws SQLException {
    	// Braced form of the same cache; in an upgraded file the FavLocation table comes from case
    	// 6 of onUpgrade, and before that step it does not exist.
    	if (favLocationDao == null) {
			favLocationDao = getDao(FavLocation.class);
		}
    	return favLocationDao;
    }
    
    // FavEvent
    public Dao<FavEvent, Integer> getFavEventDao() throws SQLException {
    	// Same as getFavLocationDao: the FavEvent table in an upgraded file is created in case 6
    	// alongside FavLocation.
    	if (favEventDao == null) {
			favEventDao = getDao(FavEvent.class);
		}
    	return favEventDao;
    }

    // category
    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        if (categoryDao == null)
            categoryDao = getDao(Category.class);

        return categoryDao;
    }

    // event
    public Dao<Event, Integer> getEventDao() throws SQLException {
        // The events table can be rebuilt up to twice during an upgrade, in cases 3 and 9, and any
        // rows it held are lost each time.
        if (eventDao == null)
            eventDao = getDao(Event.class);

        return eventDao;
    }
    
    // calendar rule
    public Dao<CalendarRule, Integer> getCalendarRuleDao() throws SQLException {
        if (calendarRuleDao == null)
            calendarRuleDao = getDao(CalendarRule.class);

        return calendarRuleDao;
    }
    
    // calendar item
    public Dao<CalendarItem, Integer> getCalendarItemDao() throws SQLException {
        // CalendarItem's table is rebuilt in case 3 of onUpgrade, so a version-3 file loses its
        // calendar items while calendar rules are kept.
        if (calendarItemDao == null)
        	calendarItemDao = getDao(CalendarItem.class);

        return calendarItemDao;
    }

    // price
    public Dao<Price, Integer> getPriceDao() throws SQLException {
        if (priceDao == null)
            priceDao = getDao(Price.class);

        return priceDao;
    }

    // EventTag
    public Dao<EventTag, Integer> getEventTagDao() throws SQLException {
        if (eventTagDao == null)
            eventTagDao = getDao(EventTag.class);

        return eventTagDao;
    }

    // OpeningHours
    public Dao<OpeningHours, Integer> getOpeningHoursDao() throws SQLException {
        if (openingHoursDao == null)
            openingHoursDao = getDao(OpeningHours.class);

        return openingHoursDao;
    }

    // FavoriteCategory
    public Dao<FavoriteCategory, Integer> getFavoriteCategoryDao() throws SQLException {
        // FavoriteCategory's table is never touched by onUpgrade, so its rows survive every
        // migration except the default path.
        if (favoriteCategoryDao == null)
            favoriteCategoryDao = getDao(FavoriteCategory.class);

        return favoriteCategoryDao;
    }

    // Deal
    public Dao<Deal, Integer> getDealDao() throws SQLException {
        if (dealDao == null)
            dealDao = getDao(Deal.class);

        return dealDao;
    }

    // DealType
    public Dao<DealType, Integer> getDealTypeDao() throws SQLException {
        if (dealTypeDao == null)
            dealTypeDao = getDao(DealType.class);

        return dealTypeDao;
    }

    // GalleryItem
    public Dao<GalleryItem, Integer> getGalleryItemDao() throws SQLException {
        if (galleryItemDao == null)
            galleryItemDao = getDao(GalleryItem.class);

        return galleryItemDao;
    }
    // LocationCategory
    public Dao<LocationCategory, Integer> getLocationCategoryDao() throws SQLException {
        if (locationCategoryDao == null)
            locationCategoryDao = getDao(LocationCategory.class);

        return locationCategoryDao;
    }
    // HomepageSlide
    public Dao<HomepageSlide, Integer> getHomepageSlideDao() throws SQLException {
        if (homepageSlideDao == null)
            homepageSlideDao = getDao(HomepageSlide.class);

        return homepageSlideDao;
    }

    // HomepageLocations
    public Dao<HomepageLocation, Integer> getHomepageLocationDao() throws SQLException {
        if (homepageLocationDao == null)
        	homepageLocationDao = getDao(HomepageLocation.class);

        return homepageLocationDao;
    }

    // HomepageEvent
    public Dao<HomepageEvent, Integer> getHomepageEventDao() throws SQLException {
        if (homepageEventDao == null)
            homepageEventDao = getDao(HomepageEvent.class);

        return homepageEventDao;
    }

    // HomepageDeal
    public Dao<HomepageDeal, Integer> getHomepageDealDao() throws SQLException {
        if (homepageDealDao == null)
            homepageDealDao = getDao(HomepageDeal.class);

        return homepageDealDao;
    }

    // TagGroup
    public Dao<TagGroup, Integer> getTagGroupDao() throws SQLException {
        if (tagGroupDao == null)
            tagGroupDao = getDao(TagGroup.class);

        return tagGroupDao;
    }

    // CategoryTagGroup
    public Dao<CategoryTagGroup, Integer> getCategoryTagGroupDao() throws SQLException {
        if (categoryTagGroupDao == null)
            categoryTagGroupDao = getDao(CategoryTagGroup.class);

        return categoryTagGroupDao;
    }

    // AppPages
    public Dao<AppPage, Integer> getAppPageDao() throws SQLException {
        // The DAO is cached in appPagesDao; in an upgraded file the AppPage table is first created
        // in case 4 of onUpgrade.
        if (appPagesDao == null)
            appPagesDao =getDao(AppPage.class);

        return appPagesDao;
    }

    // LocationGroup
    public Dao<LocationGroup, Integer> getLocationGroupDao() throws SQLException {
    	// LocationGroup and the three tables handled by the getters below are created together in
    	// case 8 of onUpgrade, so in an upgraded file all four appear at the same step.
    	if (locationGroupDao == null) {
			locationGroupDao = getDao(LocationGroup.class);
		}
    	return locationGroupDao;
    }
    
    // FavoriteLocationGroup
    public Dao<FavoriteLocationGroup, Integer> getFavoriteLocationGroupDao() throws SQLException {
    	if (favoriteLocationGroupDao == null) {
    		favoriteLocationGroupDao = getDao(FavoriteLocationGroup.class);
		}
    	return favoriteLocationGroupDao;
    }
    
    // LocationLocationGroup
    public Dao<LocationLocationGroup, Integer> getLocationLocationGroupDao() throws SQLException {
    	if (locationLocationGroupDao == null) {
    		locationLocationGroupDao = getDao(LocationLocationGroup.class);
		}
    	return locationLocationGroupDao;
    }
    
    // LocationGroupTagGroup
    public Dao<LocationGroupTagGroup, Integer> getLocationGroupTagGroupDao() throws SQLException {
    	// Last of the cached DAOs; like the others it stays in its field for as long as the helper
    	// that getHelper holds, since this class never resets the field.
    	if (locationGroupTagGroupDao == null) {
    		locationGroupTagGroupDao = getDao(LocationGroupTagGroup.class);
		}
    	return locationGroupTagGroupDao;
    }
}
