package wenu.com.meter.utilities;

import java.util.Calendar;

public class DateUtils {

    /**
     * Moves the calendar in place to the start of its day, clearing hours down to milliseconds.
     */
    public static void clearLessThanDay(Calendar calendar) {
        // Example: 14:35:20.500 on a given date becomes 00:00:00.000 of that same date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
