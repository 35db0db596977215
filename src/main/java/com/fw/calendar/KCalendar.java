package com.fw.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import java.util.Date;

import calendar.CalendarDay;
import calendar.DateUtil;

/**
 * Month grid: a row of weekday names, then six weeks of seven days starting on Sunday, with the
 * neighbouring months' days greyed at both ends. A tap reports the day as "yyyy/MM/dd"; days after
 * the maximum day cannot be tapped.
 */
public class KCalendar extends LinearLayout {
	private static final int[] WEEKDAYS = { R.string.Sun, R.string.Mon, R.string.Tue, R.string.Wed,
			R.string.Thr, R.string.Fri, R.string.Sat };
	private final TextView[] cells = new TextView[42];
	private int year;
	private int month;
	private Date maxDay;
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateChangedListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int year, int month, String date);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		for (int weekday : WEEKDAYS)
			header.addView(cell(context, context.getString(weekday)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(header);
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(context);
			for (int day = 0; day < 7; day++) {
				TextView cell = cell(context, "");
				cell.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CalendarDay day = (CalendarDay) v.getTag();
						if (clickListener != null)
							clickListener.onCalendarClick(day.year, day.month, dateOf(day));
					}
				});
				cells[week * 7 + day] = cell;
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(row);
		}
		showToday();
	}

	private static TextView cell(Context context, String text) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setText(text);
		return cell;
	}

	private static String dateOf(CalendarDay day) {
		return app.util.DateUtil.buildDate(day.year, day.month, day.day);
	}

	public void setMaxDay(Date maxDay) {
		this.maxDay = maxDay;
		showCalendar(year, month);
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public void showCalendar(int year, int month) {
		CalendarDay first = new CalendarDay(year, month, 1);
		this.year = first.year;
		this.month = first.month;
		int lead = DateUtil.weekdayOf(this.year, this.month);
		CalendarDay previous = new CalendarDay(this.year, this.month - 1, 1);
		int previousDays = DateUtil.daysInMonth(previous.year, previous.month);
		int days = DateUtil.daysInMonth(this.year, this.month);
		for (int i = 0; i < cells.length; i++) {
			CalendarDay day;
			if (i < lead)
				day = new CalendarDay(previous.year, previous.month, previousDays - lead + i + 1);
			else if (i - lead < days)
				day = new CalendarDay(this.year, this.month, i - lead + 1);
			else
				day = new CalendarDay(this.year, this.month + 1, i - lead - days + 1);
			day.week = i % 7;
			boolean selectable = maxDay == null || day.year * 10000 + day.month * 100 + day.day <= dayNumber(maxDay);
			cells[i].setTag(day);
			cells[i].setText(String.valueOf(day.day));
			cells[i].setEnabled(selectable);
			cells[i].setTextColor(!selectable ? Color.LTGRAY : day.month == this.month ? Color.BLACK : Color.GRAY);
			cells[i].setBackground(null);
		}
		if (dateChangedListener != null)
			dateChangedListener.onCalendarDateChanged(this.year, this.month);
	}

	private static int dayNumber(Date date) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(date);
		return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100
				+ c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public void showPreviousMonth() {
		showCalendar(year, month - 1);
	}

	public void showNextMonth() {
		showCalendar(year, month + 1);
	}

	public void showToday() {
		showCalendar(DateUtil.currentYear(), DateUtil.currentMonth());
	}

	public void setDateBackground(String date, int drawableRes) {
		for (TextView cell : cells)
			if (dateOf((CalendarDay) cell.getTag()).equals(date))
				cell.setBackgroundResource(drawableRes);
	}

	public void clearDateBackgrounds() {
		for (TextView cell : cells)
			cell.setBackground(null);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		dateChangedListener = listener;
	}
}
