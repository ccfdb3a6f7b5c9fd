package com.solrorex.twente_enschede_base.api.objects;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * One weekday's open state and its time ranges. openingTimes is null while the day has never been
 * open.
 */
public class OpeningDay {

    private int day;
    private boolean isOpen;
    private List<OpeningTimes> openingTimes;

    public OpeningDay(int day) {
        this(day, false);
    }

    public OpeningDay(int day, boolean isOpen) {
        this.day = day;
        this.isOpen = isOpen;
        if (isOpen) {
            openingTimes = new ArrayList<>();
        }
    }

    /**
     * Only valid once the day is open. On a closed day openingTimes is null and this throws.
     */
    public void addOpeningTimes(LocalTime openingTime, LocalTime closingTime) {
        this.openingTimes.add(new OpeningTimes(openingTime, closingTime));
    }

    public List<OpeningTimes> getOpeningTimes() {
        return openingTimes;
    }

    public int getDay() {
        return day;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Setting the day closed keeps the existing times, so a day reopened later still has its old
     * ranges.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
        // If it was previously closed, then we should make the opening times.
        if (isOpen && openingTimes == null) {
            openingTimes = new ArrayList<>();
        }
    }

    /**
     * Compares only the time lists, not the day or isOpen. Two days match when both lists are
     * null, or when both have the same number of ranges and each pair matches in order.
     */
    public boolean matches(OpeningDay openingDay) {
        // If day is null, it definitely can't match.
        if (openingDay == null) {
            return false;
        } else {
            boolean initialResult;
            // If the this openingtimes are null we can confirm if the compared times are also null.
            if (openingTimes == null) {
                initialResult = openingDay.getOpeningTimes() == null;
            } else if (openingDay.getOpeningTimes() == null) {
                // Here this side has times and the other has none, so the result is false.
                initialResult = openingTimes == null;
            } else {
                // Check if the size of the opening times is a match.
                initialResult = openingTimes.size() == openingDay.getOpeningTimes().size();

                // If the initial result isn't already false we can check the individual times
                int i = 0;

                // Stops at the first range that does not match.
                while (i < openingTimes.size() && initialResult) {
                    initialResult &= OpeningTimes.matches(openingTimes.get(i), openingDay.getOpeningTimes().get(i));
                    i++;
                }
            }

            return initialResult;

        }
    }

}
