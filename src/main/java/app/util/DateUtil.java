/*
 * Converts year, month and day numbers to and from "yyyy/MM/dd" strings, compares such strings and
 * renders them for display. buildDate produces the slash form that localizeDate parses back, then
 * reformats in a Chinese pattern for country CN or an English one otherwise. formatDate chains the
 * two.
 */
package app.util;

import android.text.TextUtils;

import com.fw.gps.util.Application;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtil {
    /*
        convenient function to let you know whether a given date(String) is before/equal to another date
     */
    public static boolean isDateBefore(String dateA, String dateB) {
        if(TextUtils.isEmpty(dateA) || TextUtils.isEmpty(dateB) )
            return false;
        // Equal strings count as before, so this is a before-or-equal check, and it is done
        // without parsing.
        if(dateA.equals(dateB))
            return true;
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");

        try {
            Date cDate = df.parse(dateA);
            Date nDate = df.parse(dateB);

            // Example: "2013/01/01" against "2013/01/02" gives a negative difference, so the
            // result is true.
            long sub = cDate.getTime() - nDate.getTime();
            if (sub  <= 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable dates count as before, unlike the empty-input case above, which returns
            // false.
            return true;
        }
        return false;
    }

    /*
        Generating a localized display string for the given year, month and day
     */
    public static String formatDate(int year, int monthOfYear, int dayOfMonth) {
        return localizeDate(buildDate(year,monthOfYear,dayOfMonth));
    }
    public static String localizeDate(String date){
        final SimpleDateFormat originFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat cnDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        // Locale.ENGLISH keeps month names in English, e.g. "2013/01/05" becomes "Jan 5, 2013".
        SimpleDateFormat usDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        // Only the device's country code picks the pattern; the language setting is not consulted.
        Locale locale = Application.getInstance().getAppContext().getResources().getConfiguration().locale;
        // Stays null, and is returned as null, when the input does not parse.
        String displayDate=null;
            if(locale.getCountry().equals("CN")) {
                try {
                    displayDate = cnDateFormat.format(originFormat.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return  displayDate;
            } else {
                // other locales use the English format
                try {
                    displayDate = usDateFormat.format(originFormat.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        return displayDate;
    }

    /*
        Generating date string, eg. 2013/01/01
     */
    public static String buildDate(int year, int month, int day){
        StringBuilder date = new StringBuilder("");
        date.append(String.valueOf(year) + "/");
        // Month and day below 10 get a leading zero so the result matches the yyyy/MM/dd pattern;
        // values are not range-checked.
        if (month < 10) {
            date.append("0" + String.valueOf(month) + "/");
        } else {
            date.append(String.valueOf(month) + "/");
        }
        if (day < 10) {
            date.append("0" + String.valueOf(day));
        } else {
            date.append(String.valueOf(day));
        }

        return date.toString();
    }

    public static  String getDateOffset(int offset){
        if(offset==0)
            return getToday();
        // Calendar.add rolls over months and years, and a negative offset goes back, e.g. -1 gives
        // yesterday in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
        return formatter.format(date);
    }

    public static String getToday(){
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
        Date date = new Date();
        return formatter.format(date);
    }
}
