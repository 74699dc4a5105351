/*
 * Checks that DateTimeType writes a date in braces followed by that date's own day-of-week number.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeTypeTest {

    /** The day of week sent with a date is that date's (two days, so one differs from today's). */
    @Test
    public void dayOfWeekIsThatOfTheDate() throws Exception {
        // 2024-01-01 is a Monday and gives 2, and the Tuesday after it gives 3, so Sunday counts
        // as 1.
        assertEquals("{2024-01-01 10-00-00 2}",
                new DateTimeType(DateTimeType.dateFormat.parse("2024-01-01 10-00-00")).asString());
        assertEquals("{2024-01-02 10-00-00 3}",
                new DateTimeType(DateTimeType.dateFormat.parse("2024-01-02 10-00-00")).asString());
    }
}
