/*
 * Sorts history entries newest first by turning each entry's date into a Joda DateTime and
 * comparing them in reverse.
 */
package ru.quarorel.dpsorder.utils.comparators;

import java.util.Comparator;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.server.model.HistoryModel;

public class HistoryDateComparator implements Comparator<HistoryModel> {

    @Override
    public int compare(HistoryModel a, HistoryModel b) {
        DateTime dateA = new DateTime(a.date);
        DateTime dateB = new DateTime(b.date);

        // Comparing b against a reverses natural order, so later dates sort before earlier ones.
        return dateB.compareTo(dateA);
    }
}
