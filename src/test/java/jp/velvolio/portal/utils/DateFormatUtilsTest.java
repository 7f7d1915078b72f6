/*
 * Checks three date formatters: each turns its own input pattern into a short display form and
 * gives "" for null, empty, wrongly shaped or impossible input.
 */
package jp.velvolio.portal.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateFormatUtilsTest {

    @Test
    public void formatsGoodDatesAndEmptiesTheRest() {
        assertEquals("4/1 09:05", DateFormatUtils.formatTimestamp("2021/04/01 09:05"));
        assertEquals("", DateFormatUtils.formatTimestamp(null));
        assertEquals("", DateFormatUtils.formatTimestamp("2021-04-01 09:05"));

        assertEquals("12/31 23:59", DateFormatUtils.formatQuakeTimestamp("20211231235900"));
        assertEquals("", DateFormatUtils.formatQuakeTimestamp(""));
        // Month 13 gives "" instead of rolling over into the next year, so parsing is strict.
        assertEquals("", DateFormatUtils.formatQuakeTimestamp("20211331235900"));

        // Only the date is shown; the time and the offset are left out.
        assertEquals("2021/04/01", DateFormatUtils.formatGarnovelTimestamp("2021-04-01T09:05:00+09:00"));
        assertEquals("", DateFormatUtils.formatGarnovelTimestamp(""));
        assertEquals("", DateFormatUtils.formatGarnovelTimestamp("2021/04/01"));
    }
}
