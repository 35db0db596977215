/*
 * Static calendar helpers over java.util.Calendar and SimpleDateFormat, with months numbered 1..12
 * throughout. weekdayOf reads the weekday of the date that firstDayOf builds. daysInMonth counts
 * days with the Gregorian leap rule, and each current* reader takes a fresh Calendar in the
 * default time zone.
 */
package calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtil {

    /**
     * Counts whole months between the given month and the current one through a year*12+month
     * index: three months ahead gives 3, the current month gives 0 and past months are negative;
     * the day is ignored.
     */
    public static int monthsFromNow(CalendarDay day) {
        return (day.year * 12) + day.month - (currentYear() * 12)
                - currentMonth();
    }

    public static Date firstDayOf(int year, int month) {
        String dateStr = year + "/"
                + (month > 9 ? month : ("0" + month)) + "/01";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return date;
    }

    public static int daysInMonth(int year, int month) {
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] daysOfMonth = new int[12];
        int days = 0;
        daysOfMonth[0] = 31;
        daysOfMonth[1] = 28;
        daysOfMonth[2] = 31;
        daysOfMonth[3] = 30;
        daysOfMonth[4] = 31;
        daysOfMonth[5] = 30;
        daysOfMonth[6] = 31;
        daysOfMonth[7] = 31;
        daysOfMonth[8] = 30;
        daysOfMonth[9] = 31;
        daysOfMonth[10] = 30;
        daysOfMonth[11] = 31;
        // Gregorian leap rule: 1900 keeps 28 days in February, 2000 gets 29.
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            daysOfMonth[1] = 29;
        }

        try {
            days = daysOfMonth[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return days;
    }

    public static int weekdayOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTime(firstDayOf(year, month));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 yields 0..6 in the
        // same numbering as CalendarDay.week.
        int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        return weekday < 0 ? 0 : weekday;
    }

    public static int currentDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int currentMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int currentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }
}
