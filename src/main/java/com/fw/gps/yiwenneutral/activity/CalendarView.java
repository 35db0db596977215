/*
 * Shows a month calendar and returns the day the user taps to the caller as a "Date" extra with
 * RESULT_OK, then finishes. The "limit" extra, when not 0, caps the selectable days at today plus
 * that many days. A tap on a day from a neighbouring month pages the calendar instead of selecting
 * that day. The arrow buttons and the today label also page it, and the date-changed listener
 * keeps the month heading in step.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fw.calendar.KCalendar;
import com.fw.gps.yiwenneutral.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends BActivity implements View.OnClickListener {

	private KCalendar calendar;

	private Activity activity;

	String selectedDate = null;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(id == R.id.btn_left){
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		activity = this;
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);

		// A limit of 0 means no cap, so setMaxDay is skipped.
		int limit=getIntent().getIntExtra("limit",0);

		Calendar c=Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH,limit);
		Date calendarMaxDate =c.getTime();
		calendar = (KCalendar) this.findViewById(R.id.calendar);
		if(limit!=0){
			calendar.setMaxDay(calendarMaxDate);
		}
		final TextView popupTextView = (TextView) findViewById(R.id.tv_calendar_month);
		popupTextView.setText(calendar.getCalendarYear() + "/" + calendar.getCalendarMonth() + "/");

		if (selectedDate != null) {
			int year = Integer.parseInt(selectedDate.split("/")[0]);
			int month = Integer.parseInt(selectedDate.split("/")[1]);

			popupTextView.setText(year + "/" + month);

			calendar.showCalendar(year, month);
			calendar.setDateBackground(selectedDate, R.drawable.calendar_date_focused);
		}

		// 监听所选中的日期
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			public void onCalendarClick(int year, int month, String data) {
				// The tapped date string is split on "/" and its second field is compared as a
				// month number.
				int last = Integer.parseInt(data.split("/")[1]);
				// A month one below the shown month is a day from the previous month, and -11
				// covers the year wrap (shown 1, tapped 12: 1 - 12 = -11). The next branch is the
				// mirror case: shown 12, tapped 1 gives last - shown = -11, which means next
				// month.
				if (calendar.getCalendarMonth() - last == 1 //跨年跳转法
						|| calendar.getCalendarMonth() - last == -11) {
					calendar.showPreviousMonth();
				} else if (last - calendar.getCalendarMonth() == 1 //跨年跳转法
						|| last - calendar.getCalendarMonth() == -11) {
					calendar.showNextMonth();
				} else {
					// Only a day in the shown month gets selected: the highlight moves to it and
					// it is handed back to the caller.
					calendar.clearDateBackgrounds();
					calendar.setDateBackground(data, R.drawable.calendar_date_focused);
					selectedDate = data;
					Intent intent = new Intent();
					intent.putExtra("Date",selectedDate);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			}

		});

		// 监听当前月份
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				popupTextView.setText(year + "/" + month);
			}
		});

		// 上月监听按钮
		ImageButton pervImageButton = (ImageButton) findViewById(R.id.btn_last_month);
		pervImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.showPreviousMonth();
			}
		});

		// 下月监听按钮
		ImageButton nextImageButton = (ImageButton) findViewById(R.id.btn_next_month);
		nextImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.showNextMonth();
			}
		});

		// 跳转到当前月份
		TextView closePopupTextView = (TextView) findViewById(R.id.tv_calendar_now);
		closePopupTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.showToday();
			}
		});

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
       // Finishing here sets no result, so the caller gets Activity's default canceled result and
       // no Date extra.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
            finish();
            return true;  
        }  
         return super.onKeyDown(keyCode, event);
    }  
}
