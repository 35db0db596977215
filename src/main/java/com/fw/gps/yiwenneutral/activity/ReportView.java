/*
 * Shows a list of vehicle reports passed in through the launching Intent, in one of two layouts.
 * onCreate reads the "TF" boolean extra to pick parking or mileage mode, and parses the "reports"
 * extra, a JSON object string, taking its "reports" array into the shared reports field. Both
 * adapters read that same array by position, so the row count equals its length. The mode decides
 * which adapter is attached and which title is shown. Each row is bound from one JSON object in
 * getView, through a holder kept in the row's tag.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportView extends BActivity implements OnClickListener {
	private ListView listView;
	JSONArray reports;
	private MileageAdapter mileageAdapter;
	private ParkingAdapter parkingAdapter;
	private boolean parkingMode;		// TRUE: parking
										// FALSE: mileage count
	private TextView titleView;
	SimpleDateFormat slashDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
	SimpleDateFormat dashDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btn_left) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_view);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
				 
		// The field's own default, false, is the fallback, so a launch without "TF" shows the
		// mileage list.
		parkingMode = getIntent().getBooleanExtra("TF", parkingMode);
		try {
			// The extra must be a JSON object holding a "reports" array; each element becomes one
			// row for whichever adapter is chosen below.
			reports = new JSONObject(getIntent().getStringExtra("reports")).getJSONArray("reports");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		listView = (ListView) findViewById(R.id.listView);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		mileageAdapter = new MileageAdapter(this);
		parkingAdapter = new ParkingAdapter(this);
		
		// The title and the adapter are picked together, so the header always matches the row
		// layout.
		if (parkingMode) {
			titleView.setText(R.string.parking);
			listView.setAdapter(parkingAdapter);
		}else{
			titleView.setText(R.string.mileage_count);
			listView.setAdapter(mileageAdapter);
		}
		
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down and consumed by returning true, so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Binds each element of reports into a mileage_count_item row showing name, distance, warning,
	 * stop and speed-limit counts, and creation date.
	 */
	private class MileageAdapter extends BaseAdapter {

		private Context context;
		
		public MileageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return reports.length();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			MileageHolder holder = null;
			// A recycled row already carries its MileageHolder in its tag, so the six findViewById
			// lookups happen only once per inflated row.
			if (convertView == null) {
				holder = new MileageHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mileage_count_item, arg2, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.mileageView = (TextView) convertView.findViewById(R.id.tv_mileage);
				holder.warnCountView = (TextView) convertView.findViewById(R.id.tv_warn_count);
				holder.stopCountView = (TextView) convertView.findViewById(R.id.tv_stop_count);
				holder.speedLimitView = (TextView) convertView.findViewById(R.id.tv_speed_limit_count);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (MileageHolder) convertView.getTag();
			}
			
			try {
				JSONObject report = reports.getJSONObject(position);
				holder.nameView.setText(report.getString("name"));
				// An empty "distance" string is shown as "0.0 km" rather than a bare unit; a value
				// such as "12.5" becomes "12.5 km".
				if (!TextUtils.isEmpty(report.getString("distance"))) {
					holder.mileageView.setText(report.getString("distance") + " km");
				}else{
					holder.mileageView.setText("0.0 km");
				}
				
				holder.warnCountView.setText(report.getString("warnCount"));
				holder.stopCountView.setText(report.getString("stopCount"));
				holder.speedLimitView.setText(report.getString("speedLimitCount"));
				holder.timeView.setText(report.getString("createDate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	/**
	 * Binds each element of reports into a parking_item row with start and end time, parking
	 * duration and a place.
	 */
	private class ParkingAdapter extends BaseAdapter {

		private Context context;
		
		public ParkingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return reports.length();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			ParkingHolder holder = null;
			if (convertView == null) {
				holder = new ParkingHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.parking_item, arg2, false);
				holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_startTime);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.tv_endTime);
				holder.parkingTimeView = (TextView) convertView.findViewById(R.id.tv_parkingTime);
				holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			}else{
				holder = (ParkingHolder) convertView.getTag();
			}
			
			try {
				JSONObject report = reports.getJSONObject(position);
				holder.startTimeView.setText(report.getString("startTime"));
				holder.endTimeView.setText(report.getString("endTime"));
				// "timediffMinute" arrives as a string and is parsed as a whole number of minutes.
				int minuteCount = Integer.parseInt(report.getString("timediffMinute"));
				
				// Splits the minutes into whole days, hours and leftover minutes; for 1565
				// minutes, day is 1, minutes becomes 1565 - 1440 = 125, hour is 2, and 125 - 120 =
				// 5 minutes remain.
				int day = minuteCount / (60 * 24);
				int minutes = minuteCount - day * 24 * 60;
				int hour = (minutes / 60);
				// The day part appears only when day > 0, and the hour part when either is
				// positive, so 1445 minutes shows day 1, hour 0 and 5 minutes, while 45 minutes
				// shows only the minute part.
				holder.parkingTimeView.setText((day > 0 ? day + getResources().getString(R.string.day) : "") + 
											   ((hour > 0 || day > 0) ? hour + getResources().getString(R.string.hour) : "") + 
											   (minutes - hour * 60) + getResources().getString(R.string.minute));
				
				// An empty address falls back to the longitude and latitude, each labelled with
				// the lng or lat string.
				if (report.getString("address").length() > 0) {
					holder.addressView.setText(report.getString("address"));
				}else{
					holder.addressView
							.setText(getResources().getString(R.string.lng)
									+ ":" + report.getString("longitude") + "  "
									+ getResources().getString(R.string.lat)
									+ ":" + report.getString("latitude"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a mileage row's TextViews so a recycled row can be rebound without searching its view
	 * tree again.
	 */
	class MileageHolder {
		TextView nameView;
		TextView mileageView;
		TextView warnCountView;
		TextView stopCountView;
		TextView speedLimitView;
		TextView timeView;
	}
	
	/**
	 * Caches a parking row's TextViews for the same reuse in ParkingAdapter.
	 */
	class ParkingHolder {
		TextView startTimeView;
		TextView endTimeView;
		TextView parkingTimeView;
		TextView addressView;
	}

}
