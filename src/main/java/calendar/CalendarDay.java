/*
 * Holds one calendar date as plain year, month and day fields plus a weekday number, and is
 * Serializable. The no-argument constructor fills the date from DateUtil's current-clock readers.
 * The three-argument constructor wraps a month one step outside 1..12 into the neighbouring year.
 * GetStr joins a date string from app.util.DateUtil.formatDate with a localized weekday name
 * looked up through the application context, so the Application singleton must be set up before it
 * is called.
 */
package calendar;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.io.Serializable;


public class CalendarDay implements Serializable {
    private static final long serialVersionUID = 1L;
    public int year;
    public int month;
    public int day;
    public int week;// 0 is Sun.

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public CalendarDay(int year, int month, int day) {
        // Wraps only into the adjacent year: month 13 becomes January of year+1 and month 0
        // becomes December of year-1, while day is stored unchecked.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }

        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Reads year, month and day through three separate Calendar instances; week is not set here
     * and keeps its default of 0.
     */
    public CalendarDay() {
        year = DateUtil.currentYear();
        month = DateUtil.currentMonth();
        day = DateUtil.currentDay();
    }

    public static CalendarDay modifiDayForObject(CalendarDay calendar,
                                                 int date) {
        return new CalendarDay(calendar.year, calendar.month, date);
    }

    public String GetStr() {
        String wStr = "";
        // Week values 0..6 map to Sun..Sat; any other value leaves the name empty, so the result
        // ends with a trailing space.
        switch (week) {
            case 1:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Mon);
                break;
            case 2:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Tue);
                break;
            case 3:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Wed);
                break;
            case 4:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Thr);
                break;
            case 5:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Fri);
                break;
            case 6:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Sat);
                break;
            case 0:
                wStr = Application.getInstance().getAppContext().getResources().getString(R.string.Sun);
                break;
        }

        return app.util.DateUtil.formatDate(year, month, day) + " " + wStr;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return year + "/" + month + "/" + day;

    }

}
