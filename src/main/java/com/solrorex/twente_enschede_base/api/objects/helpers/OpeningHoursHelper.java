/*
 * Saves opening-hours rows and turns them into per-weekday and grouped-day views.
 * filterOpeningHoursForCurrentWeek or filterDefaultOpeningHours select the entries to use.
 * buildOpeningDays turns them into one OpeningDay per day from MONDAY to SUNDAY.
 * buildMergedOpeningDays then joins neighbouring days that match into MergedOpeningDays groups. A
 * null list passes through both builders as null.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.MergedOpeningDays;
import com.solrorex.twente_enschede_base.api.objects.OpeningDay;
import com.solrorex.twente_enschede_base.api.objects.OpeningHours;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class OpeningHoursHelper {

    /**
     * Writes every entry with createOrUpdate inside one batch; the first SQLException stops the
     * loop and is rethrown to the caller.
     */
    public static void saveOpeningHours(Context context, final List<OpeningHours> openingHours) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<OpeningHours, Integer> openingHoursDao = databaseHelper.getOpeningHoursDao();

        try {
            openingHoursDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (OpeningHours singleOpeningHours : openingHours) {
                        openingHoursDao.createOrUpdate(singleOpeningHours);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    // Keep only the OpeningHours that fall in the current week
    public static List<OpeningHours> filterOpeningHoursForCurrentWeek(Collection<OpeningHours> openingHours) {
        List<OpeningHours> results = new ArrayList<>();

        for (OpeningHours oh : openingHours)
            if (oh.isInCurrentWeek())
                results.add(oh);

        return results;
    }

    /**
     * Keeps, in their original order, the entries whose isDefaultValid() is true; an empty input
     * gives an empty list.
     */
    public static List<OpeningHours> filterDefaultOpeningHours(Collection<OpeningHours> openingHours) {
        List<OpeningHours> results = new ArrayList<>();

        for (OpeningHours oh : openingHours) {
            if (oh.isDefaultValid())
                results.add(oh);
        }

        return results;
    }

    // Consumes the given list: matched entries are removed from it
    public static List<OpeningDay> buildOpeningDays(List<OpeningHours> openingHours) {
        List<OpeningDay> openingDays;

        // Null input gives null rather than an empty list, while an empty input gives an empty
        // list with no days.
        if (openingHours == null) {
            openingDays = null;
        } else {
            openingDays = new ArrayList<OpeningDay>();

            if (!openingHours.isEmpty()) {
                // A day is added for every value from MONDAY to SUNDAY, even one with no matching
                // hours, and the remaining list is scanned once per day.
                for (int day = MergedOpeningDays.MONDAY; day <= MergedOpeningDays.SUNDAY; day++) {
                    OpeningDay openingDay = new OpeningDay(day);
                    openingDays.add(openingDay);

                    Iterator<OpeningHours> openingHoursIterator = openingHours.iterator();
                    while (openingHoursIterator.hasNext()) {
                        OpeningHours singleOpeningHours = openingHoursIterator.next();

                        if (singleOpeningHours.getDay() == day) {
                            // Entries apply in list order. A closed entry marks the day closed,
                            // but a later open entry for the same day reopens it, and each open
                            // entry adds its own range. For example, Monday 09:00-12:00 and Monday
                            // 13:00-17:00 give one open Monday with two ranges.
                            if (singleOpeningHours.isClosed()) {
                                openingDay.setIsOpen(false);
                            } else {
                                openingDay.setIsOpen(true);
                                openingDay.addOpeningTimes(singleOpeningHours.getFromTime(), singleOpeningHours.getToTime());
                            }

                            // Removing used entries shortens later scans. It also leaves in the
                            // caller's list only entries whose day falls outside MONDAY..SUNDAY.
                            openingHoursIterator.remove();
                        }
                    }
                }
            }
        }

        return openingDays;
    }

    public static List<MergedOpeningDays> buildMergedOpeningDays(List<OpeningDay> openingDays) {
        List<MergedOpeningDays> mergedOpeningDays;

        if (openingDays == null) {
            mergedOpeningDays = null;
        } else {
            mergedOpeningDays = new ArrayList<MergedOpeningDays>();

            if (!openingDays.isEmpty()) {
                MergedOpeningDays currentMergedOpeningDays = new MergedOpeningDays();

                OpeningDay previousOpeningDay = openingDays.get(0);
                currentMergedOpeningDays.addDay(previousOpeningDay.getDay());
                currentMergedOpeningDays.setOpeningTimes(previousOpeningDay.getOpeningTimes());

                // Each day is compared with the one right before it, and a mismatch closes the
                // current group. For example, Mon-Fri equal, Sat different and Sun equal to Sat
                // give two groups. Mon equal to Wed but not to Tue gives three groups, since only
                // neighbours merge.
                for (int i = 1; i < openingDays.size(); i++) {
                    if (previousOpeningDay.matches(openingDays.get(i))) {
                        // Equal to previous one, so add to currentMergedOpeningDays
                        currentMergedOpeningDays.addDay(openingDays.get(i).getDay());
                    } else {
                        mergedOpeningDays.add(currentMergedOpeningDays);

                        currentMergedOpeningDays = new MergedOpeningDays();
                        currentMergedOpeningDays.addDay(openingDays.get(i).getDay());
                        currentMergedOpeningDays.setOpeningTimes(openingDays.get(i).getOpeningTimes());
                    }

                    previousOpeningDay = openingDays.get(i);
                }

                // The last group is added after the loop, because the loop adds a group only when
                // a mismatch ends it.
                mergedOpeningDays.add(currentMergedOpeningDays);
            }
        }

        return mergedOpeningDays;
    }

}
