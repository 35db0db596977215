/*
 * Walks Report's date pickers and search through to ReportView and checks the mileage and parking
 * rows the platform returns. It also checks how the CalendarView picker pages months and applies
 * its limit. pickDay plays the whole round trip by hand: it clicks a date button and finds the
 * CalendarView intent that Report started for a result. It then builds that picker, pages back to
 * the wanted day, clicks the day and feeds the picker's result back into Report. reportView finds
 * the ReportView intent that search started, and its "reports" extra carries the JSON rows. All
 * dates are counted back from today through daysAgo.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.calendar.KCalendar;
import com.fw.gps.yiwenneutral.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import calendar.CalendarDay;
import support.AppTest;

public class ReportTest extends AppTest {
    /** The calendar cell showing the given day, or null when the shown grid lacks it. */
    static TextView cell(View view, Calendar day) {
        for (TextView text : views(view, TextView.class))
            if (text.getTag() instanceof CalendarDay) {
                CalendarDay shown = (CalendarDay) text.getTag();
                if (shown.year == day.get(Calendar.YEAR) && shown.month == day.get(Calendar.MONTH) + 1 && shown.day == day.get(Calendar.DAY_OF_MONTH))
                    return text;
            }
        return null;
    }

    /**
     * Uses the device clock, so counting back can cross month and year boundaries.
     */
    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /** Picks a day in the calendar the Report button opens and hands the answer back. */
    private static void pickDay(Report report, int button, int requestCode, Calendar day) {
        report.findViewById(button).performClick();
        // Report may have started other screens first; those intents are skipped until a
        // CalendarView one appears.
        ShadowActivity.IntentForResult asked;
        do
            asked = shadowOf(report).getNextStartedActivityForResult();
        while (!asked.intent.getComponent().getClassName().equals(CalendarView.class.getName()));
        org.robolectric.android.controller.ActivityController<CalendarView> picker = Robolectric.buildActivity(CalendarView.class, asked.intent).setup();
        KCalendar calendar = picker.get().findViewById(R.id.calendar);
        // Pages back until the day appears as a day of the shown month, not as a greyed neighbour,
        // because clicking a neighbour only changes the page. The day must not be later than the
        // month first shown, since this loop only moves backwards.
        while (cell(calendar, day) == null || ((CalendarDay) cell(calendar, day).getTag()).month != calendar.getCalendarMonth())
            calendar.showPreviousMonth();
        cell(calendar, day).performClick();
        // A picked day finishes the picker. Its result code and intent are then handed to Report
        // as if the system had returned them.
        assertTrue(picker.get().isFinishing());
        shadowOf(report).receiveResult(asked.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
    }

    /** The report screen Report opens, past the calendars it opened before. */
    private static Intent reportView() {
        Intent next;
        do
            next = nextScreen();
        while (!next.getComponent().getClassName().equals(ReportView.class.getName()));
        return next;
    }

    private Report report() {
        signIn("fleet", "fleet2024", false);
        return Robolectric.buildActivity(Report.class).setup().get();
    }

    @Test
    public void mileageRowsFollowTheTrack() throws Exception {
        Report report = report();
        pickDay(report, R.id.btn_start, 0, daysAgo(4));
        pickDay(report, R.id.btn_end, 1, daysAgo(3));
        String start = ((TextView) report.findViewById(R.id.btn_start)).getText().toString();
        // The start button shows the chosen day as yyyy/MM/dd.
        assertTrue(start, start.matches("\\d{4}/\\d{2}/\\d{2}"));
        report.findViewById(R.id.btn_search).performClick();
        Intent next = reportView();
        // The rows arrive as a JSON string in the "reports" extra, under a "reports" array. Each
        // row's distance is a string, and the sum must come to 20.8 within 0.3.
        JSONArray rows = new JSONObject(next.getStringExtra("reports")).getJSONArray("reports");
        double distance = 0;
        for (int i = 0; i < rows.length(); i++)
            distance += Double.parseDouble(rows.getJSONObject(i).getString("distance"));
        // Five legs across Shenzhen: about 5.1 + 7.7 + 0.4 + 0 + 7.6 km.
        assertEquals(20.8, distance, 0.3);
        ReportView view = Robolectric.buildActivity(ReportView.class, next).setup().get();
        ListView list = view.findViewById(R.id.listView);
        // There is one list row per report row, and the first shows the device name "Truck 01".
        assertEquals(rows.length(), list.getAdapter().getCount());
        assertEquals("Truck 01", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void parkingRowsListEachStop() throws Exception {
        Report report = report();
        // rl_parking switches the search to the parking report, which ReportView receives with the
        // "TF" extra set to true.
        report.findViewById(R.id.rl_parking).performClick();
        pickDay(report, R.id.btn_start, 0, daysAgo(4));
        pickDay(report, R.id.btn_end, 1, daysAgo(3));
        report.findViewById(R.id.btn_search).performClick();
        Intent next = reportView();
        assertTrue(next.getBooleanExtra("TF", false));
        JSONArray stops = new JSONObject(next.getStringExtra("reports")).getJSONArray("reports");
        assertEquals(2, stops.length());
        // Two stops of 30 and 120 minutes, in that order; the second row's address must begin with
        // "Futian, Shenzhen".
        assertEquals("30", stops.getJSONObject(0).getString("timediffMinute"));
        assertEquals("120", stops.getJSONObject(1).getString("timediffMinute"));
        ReportView view = Robolectric.buildActivity(ReportView.class, next).setup().get();
        ListView list = view.findViewById(R.id.listView);
        assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_address)).getText().toString().startsWith("Futian, Shenzhen"));
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        Report report = report();
        pickDay(report, R.id.btn_start, 0, daysAgo(3));
        // Starting three days ago and ending five days ago puts the end before the start, so the
        // search must be refused with a toast.
        pickDay(report, R.id.btn_end, 1, daysAgo(5));
        report.findViewById(R.id.btn_search).performClick();
        assertEquals("Please choose a correct time range", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarPagesMonthsAndStopsAtTheLimit() {
        // With a "limit" of -2, yesterday's cell must be disabled and the day before it enabled.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CalendarView.class).putExtra("limit", -2);
        CalendarView picker = Robolectric.buildActivity(CalendarView.class, intent).setup().get();
        KCalendar calendar = picker.findViewById(R.id.calendar);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH) + 1, calendar.getCalendarMonth());
        assertFalse(cell(calendar, daysAgo(1)).isEnabled());
        assertTrue(cell(calendar, daysAgo(2)).isEnabled());
        calendar.showNextMonth();
        calendar.showNextMonth();
        // Two pages forward: (MONTH + 2) % 12 + 1 turns the 0-based month into the 1-based month
        // two ahead. For example, November (10) gives 12 % 12 + 1 = 1, January.
        assertEquals((now.get(Calendar.MONTH) + 2) % 12 + 1, calendar.getCalendarMonth());
        // tv_calendar_now jumps back to the current month.
        picker.findViewById(R.id.tv_calendar_now).performClick();
        assertEquals(now.get(Calendar.MONTH) + 1, calendar.getCalendarMonth());
        // A day of the month before, shown greyed at the start of the grid, pages back to it.
        Calendar lastMonth = Calendar.getInstance();
        // Setting day 1 and stepping back one day gives the last day of the previous month.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        TextView neighbour = cell(calendar, lastMonth);
        // cell returns null when the grid does not show that day, and the check is then skipped.
        if (neighbour != null) {
            neighbour.performClick();
            assertEquals(lastMonth.get(Calendar.MONTH) + 1, calendar.getCalendarMonth());
            // Clicking a neighbour day only pages back, so the picker must stay open.
            assertFalse(picker.isFinishing());
        }
    }
}
