/*
 * Lets the user pick a time range for the device selected in ConfigStore and requests that
 * device's history from the server with GetDevicesHistory. Three radio presets (today, yesterday,
 * custom) and four picker-backed fields keep startCalendar and endCalendar in step with startDate
 * and endDate. onCreate applies the today preset last, so both dates exist before any request can
 * be sent. The history button rejects a reversed range, or one longer than a vip-dependent limit,
 * then sends the range, time zone, map type and the LBS/WiFi choice. onResponse opens
 * DeviceHistoryView when the reply lists at least one device.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.map.MapViewFragment;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistory extends BActivity implements View.OnClickListener,
		WebServiceClient.ResponseListener {

	private EditText startDateEdit;
	private EditText endDateEdit;
	private EditText startTimeEdit;
	private EditText endTimeEdit;
	private Button historyButton;
	private RadioButton todayRadio;
	private RadioButton yesterdayRadio;
	private RadioButton customRadio;
	/**
	 * These two calendars are the working copy of the range. Every picker edits one of them and
	 * copies it into startDate or endDate, and the radio handlers reset them, so each picker opens
	 * on the current value.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	/**
	 * dateFormat and timeFormat fill the four visible fields; only dateTimeFormat, which includes
	 * seconds, is used for the times sent to the server.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private Date startDate;
	private Date endDate;
	/**
	 * The two boxes are combined into the single ShowLBS code sent with the request.
	 */
	CheckBox lbsCheck;
	CheckBox wifiCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lbsCheck= (CheckBox) findViewById(R.id.cb_lbs);
		wifiCheck= (CheckBox) findViewById(R.id.cb_wifi);
		todayRadio = (RadioButton) findViewById(R.id.radioButton_today);
		yesterdayRadio = (RadioButton) findViewById(R.id.radioButton_yesterday);
		customRadio = (RadioButton) findViewById(R.id.radioButton_customer);
		todayRadio.setOnClickListener(this);
		yesterdayRadio.setOnClickListener(this);
		customRadio.setOnClickListener(this);

		historyButton = (Button) findViewById(R.id.mychildhistory_button);
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startDate and endDate are never null here, because onCreate ends by applying the
				// today preset.
				if (startDate.after(endDate)) {
					AlertDialog noSelectedDevice = new AlertDialog.Builder(
							DeviceHistory.this)
							.setTitle(R.string.waring)
							.setMessage(R.string.waring_start_time_is_after_end)
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									}).create();
					noSelectedDevice.setButton(
							DeviceHistory.this.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					noSelectedDevice.show();
					return;
				}

				// span measured in units of 25 hours
				double m = (endDate.getTime() - startDate.getTime())
						/ (1000 * 60 * 60 * 25.0);
				boolean vip = ConfigStore.getInstance(DeviceHistory.this)
						.isVip();
				double c = vip ? 5 : 1;
				// The span is compared in 25-hour units, so a whole-day range fits with slack. For
				// example, 00:00:00 to 23:59:59 is 86,399,000 ms, about 0.96 units, which passes
				// the non-vip limit of 1. 00:00 to 23:59 the next day is about 47.98 h, or 1.92
				// units, and is rejected. A vip account's limit of 5 units is 125 hours.
				if (m > c) {
					// The warning text is chosen by the same vip flag as the limit, so it names
					// the limit that was exceeded.
					AlertDialog noSelectedDevice = new AlertDialog.Builder(
							DeviceHistory.this)
							.setTitle(R.string.waring)
							.setMessage(
									ConfigStore.getInstance(DeviceHistory.this)
											.isVip() ? R.string.waring_time5
											: R.string.waring_time)
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									}).create();
					noSelectedDevice.setButton(
							DeviceHistory.this.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					noSelectedDevice.show();
					return;
				}

				WebServiceClient client = new WebServiceClient(
						DeviceHistory.this, 0, true, "GetDevicesHistory", true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The device sent is the one selected in ConfigStore, not anything chosen on this
				// screen.
				params.put("DeviceID",
						ConfigStore.getInstance(DeviceHistory.this)
								.getSelectedDevice());
				params.put("StartTime", dateTimeFormat.format(startDate));
				params.put("EndTime", dateTimeFormat.format(endDate));
				params.put("TimeZones", ConfigStore.getInstance(DeviceHistory.this).getTimeZone());
				// ShowLBS: 0 none, 1 LBS and WiFi, 2 WiFi only, 4 LBS only
				int showLBS;
				// Both boxes checked is tested before either box alone, so checking both gives 1
				// rather than 2 or 4.
				if(!lbsCheck.isChecked()&&!wifiCheck.isChecked()){
					showLBS= 0;
				}else if(lbsCheck.isChecked()&&wifiCheck.isChecked()){
					showLBS=1;
				}else if(wifiCheck.isChecked()){
					showLBS=2;
				}else if(lbsCheck.isChecked()){
					showLBS=4;
				}else{
					showLBS=0;
				}
				params.put("ShowLBS",showLBS);
				params.put("MapType", MapViewFragment.getMapTypeName());
				params.put("SelectCount",10000);
				client.addListener(DeviceHistory.this);
				client.requestAsync(params);
			}
		});

		startDateEdit = (EditText) findViewById(R.id.mychildhistory_editText_startdate);
		startTimeEdit = (EditText) findViewById(R.id.mychildhistory_editText_starttime);
		endDateEdit = (EditText) findViewById(R.id.mychildhistory_editText_enddate);
		endTimeEdit = (EditText) findViewById(R.id.mychildhistory_editText_endtime);

		// The four fields can't take focus or show a cursor, so a tap only opens the matching
		// picker set below and the keyboard never edits them. The radio handlers disable the
		// fields outside the custom preset, which also blocks those taps.
		startDateEdit.setCursorVisible(false);
		startDateEdit.setFocusable(false);
		startDateEdit.setFocusableInTouchMode(false);
		startTimeEdit.setCursorVisible(false);
		startTimeEdit.setFocusable(false);
		startTimeEdit.setFocusableInTouchMode(false);
		endDateEdit.setCursorVisible(false);
		endDateEdit.setFocusable(false);
		endDateEdit.setFocusableInTouchMode(false);
		endTimeEdit.setCursorVisible(false);
		endTimeEdit.setFocusable(false);
		endTimeEdit.setFocusableInTouchMode(false);

		startDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(DeviceHistory.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
								// Picking a start date also moves the end to that same day at
								// 23:59, so a single pick gives a one-day range. The start keeps
								// its earlier hour and minute, and the end keeps its earlier
								// seconds.
								startCalendar.set(Calendar.YEAR, year);
								startCalendar.set(Calendar.MONTH, monthOfYear);
								startCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								startDate = startCalendar.getTime();
								startDateEdit.setText(dateFormat
										.format(startDate));
								endCalendar.set(Calendar.YEAR, year);
								endCalendar.set(Calendar.MONTH, monthOfYear);
								endCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								endCalendar.set(Calendar.HOUR_OF_DAY, 23);
								endCalendar.set(Calendar.MINUTE, 59);
								endDate = endCalendar.getTime();
								endDateEdit.setText(dateFormat.format(endDate));
								endTimeEdit.setText(timeFormat.format(endDate));
							}
						}, startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		startTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(DeviceHistory.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								startCalendar.set(Calendar.HOUR_OF_DAY,
										hourOfDay);
								startCalendar.set(Calendar.MINUTE, minute);
								startDate = startCalendar.getTime();
								startTimeEdit.setText(timeFormat
										.format(startDate));
							}
						}, startCalendar.get(Calendar.HOUR_OF_DAY),
						startCalendar.get(Calendar.MINUTE), true).show();
			}
		});

		endDateEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(DeviceHistory.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Changing only the end date keeps the end's time of day and
								// leaves the start untouched, so the range can become reversed or
								// too long; the history button checks for both.
								endCalendar.set(Calendar.YEAR, year);
								endCalendar.set(Calendar.MONTH, monthOfYear);
								endCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								endDate = endCalendar.getTime();
								endDateEdit
										.setText(dateFormat.format(endDate));
							}
						}, endCalendar.get(Calendar.YEAR),
						endCalendar.get(Calendar.MONTH),
						endCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		endTimeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(DeviceHistory.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								endCalendar.set(Calendar.MINUTE, minute);
								endDate = endCalendar.getTime();
								endTimeEdit.setText(timeFormat.format(endDate));
							}
						}, endCalendar.get(Calendar.HOUR_OF_DAY),
						endCalendar.get(Calendar.MINUTE), true).show();
			}
		});

		// Applying the today preset here checks the today radio and fills startDate and endDate,
		// which the history button reads.
		onClick(todayRadio);
	}

	@Override
	public void onClick(View v) {
		if (v == todayRadio) {
			todayRadio.setChecked(true);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(false);
			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);
			// Today runs from 00:00:00 to the current minute, with seconds forced to 59 so the
			// whole current minute is covered.
			startDate = new Date();
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = new Date();
			endDate.setSeconds(59);
			startDateEdit.setText(dateFormat.format(startDate));
			startTimeEdit.setText(timeFormat.format(startDate));
			endDateEdit.setText(dateFormat.format(endDate));
			endTimeEdit.setText(timeFormat.format(endDate));
			startCalendar.setTime(startDate);
			endCalendar.setTime(endDate);
		} else if (v == yesterdayRadio) {
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(true);
			customRadio.setChecked(false);
			startDateEdit.setEnabled(false);
			startTimeEdit.setEnabled(false);
			endDateEdit.setEnabled(false);
			endTimeEdit.setEnabled(false);
			// Yesterday is first built as today's 00:00:00 to 23:59:59, then both ends are moved
			// back one day with Calendar.add, which also crosses month and year boundaries.
			startDate = new Date();
			startDate.setHours(0);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate = new Date();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			startCalendar.setTime(startDate);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
			endCalendar.setTime(endDate);
			endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			startDate = startCalendar.getTime();
			endDate = endCalendar.getTime();
			startDateEdit.setText(dateFormat.format(startDate));
			startTimeEdit.setText(timeFormat.format(startDate));
			endDateEdit.setText(dateFormat.format(endDate));
			endTimeEdit.setText(timeFormat.format(endDate));
		} else if (v == customRadio) {
			// Custom keeps whatever range the previous preset left and only unlocks the four
			// fields.
			todayRadio.setChecked(false);
			yesterdayRadio.setChecked(false);
			customRadio.setChecked(true);
			startDateEdit.setEnabled(true);
			startTimeEdit.setEnabled(true);
			endDateEdit.setEnabled(true);
			endTimeEdit.setEnabled(true);
		}
	}

	@Override
	public void onResponse(String url, int id, String result) {
		// For this request, state 0 is the one that reads the devices array. devCount stays 0 for
		// any other state except 3001, so those replies show the no_result toast.
		int devCount = 0;
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (state == 0)
				devCount = json.getJSONArray("devices").length();
			else if(state == 3001){
				((Application)getApplication()).logout(this);
				return;
			}
			if (devCount == 0)
				Toast.makeText(DeviceHistory.this, R.string.no_result, 3000).show();
			else {
				Intent intent = new Intent();
				intent.setClass(DeviceHistory.this, DeviceHistoryView.class);
				// The full reply is passed through Application.historyReply, so it must be set before
				// startActivity.
				Application.historyReply = result;
				startActivity(intent);
			}
		} catch (JSONException e) {
			// A reply that isn't valid JSON, or lacks state (or devices when state is 0), only
			// logs the stack trace and shows the user nothing.
			e.printStackTrace();
		}
	}
}
