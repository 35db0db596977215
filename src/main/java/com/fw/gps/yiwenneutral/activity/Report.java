/*
 * Lets the user choose a date range and either a mileage or a parking report for one device, then
 * opens ReportView with the raw server reply. The two tabs only switch their colors and the
 * parkingSelected flag. The date buttons open CalendarView for a result with request code 0 or 1,
 * and onActivityResult stores the chosen dates. Search checks the dates with DateUtil.isDateBefore
 * and sends GetReport with tag 0 or GetStopReport with tag 1. onResponse handles both tags the
 * same way: 0 results show a toast, 3001 logs out, and otherwise the reply is forwarded.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.Map;

import app.util.ConfigStore;
import app.util.DateUtil;
import app.util.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends BActivity implements View.OnClickListener,
		WebServiceClient.ResponseListener {
	private final int mileageMode = 0;
	private final int parkingMode = 1;
	private final int noneMode = 0;
	private final int allMode = 1;

	private int deviceId;

	private TextView mileageCountText;
	private TextView parkingText;

	private View mileageIndicator;
	private View parkingIndicator;

	private Button startDateButton;
	private Button endDateButton;

	private String startDate;
	private String endDate;

	private Activity activity;
	/**
	 * False selects the mileage report and true the parking report. It defaults to false, so the
	 * mileage tab is active until the parking tab is clicked.
	 */
	private boolean parkingSelected;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.btn_right) {

		} else if (id == R.id.rl_mileage_count) {
			mileageCountText.setTextColor(getResources().getColor(
					R.color.blue_light));
			mileageIndicator.setBackgroundColor(getResources().getColor(
					R.color.blue_light));
			parkingText
					.setTextColor(getResources().getColor(R.color.black_t));
			parkingIndicator.setBackgroundColor(getResources().getColor(
					R.color.grey_t));

			parkingSelected = false;
		} else if (id == R.id.rl_parking) {
			mileageCountText
					.setTextColor(getResources().getColor(R.color.black_t));
			mileageIndicator.setBackgroundColor(getResources().getColor(
					R.color.grey_t));
			parkingText.setTextColor(getResources().getColor(
					R.color.blue_light));
			parkingIndicator.setBackgroundColor(getResources().getColor(
					R.color.blue_light));

			parkingSelected = true;
		} else if (id == R.id.btn_start) {
			// CalendarView is given a limit of -2, and request code 0 tells onActivityResult to
			// update the start date. The end button below uses request code 1.
			Intent startIntent = new Intent(activity, CalendarView.class);
			startIntent.putExtra("limit", -2);
			startActivityForResult(startIntent, 0);
		} else if (id == R.id.btn_end) {
			Intent endIntent = new Intent(activity, CalendarView.class);
			endIntent.putExtra("limit", -2);
			startActivityForResult(endIntent, 1);
		} else if (id == R.id.btn_search) {
			// A search is sent only when DateUtil.isDateBefore accepts the start and end dates as
			// ordered. Otherwise the select_right_time toast is shown.
			if (DateUtil.isDateBefore(startDate, endDate)) {
				if (parkingSelected) {
					queryStopReport();
				} else {
					queryReport();
				}
			} else {
				Toast.makeText(activity, R.string.select_right_time,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);

		activity = this;

		deviceId = getIntent().getIntExtra("DeviceID", -1);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.rl_mileage_count).setOnClickListener(this);
		findViewById(R.id.rl_parking).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_end).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);

		mileageCountText = (TextView) findViewById(R.id.tv_mileage_count);
		parkingText = (TextView) findViewById(R.id.tv_parking);

		mileageIndicator = findViewById(R.id.v_mileage_count);
		parkingIndicator = findViewById(R.id.v_parking);

		startDateButton = (Button) findViewById(R.id.btn_start);
		endDateButton = (Button) findViewById(R.id.btn_end);

		// Both buttons and both stored dates start at DateUtil.getDateOffset(-2), so the first
		// search covers a single day.
		startDateButton.setText(DateUtil.getDateOffset(-2));
		endDateButton.setText(DateUtil.getDateOffset(-2));

		startDate = DateUtil.getDateOffset(-2);
		endDate = DateUtil.getDateOffset(-2);

		// If the caller did not pass DeviceID, the device selected in ConfigStore is used.
		if (deviceId == -1) {
			deviceId = ConfigStore.getInstance(this).getSelectedDevice();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dates change only when CalendarView returns RESULT_OK. A cancelled pick keeps the
		// previous date on both the button and the field.
		switch (requestCode) {
		case 0: {
			if (resultCode == RESULT_OK) {
				startDate = data.getStringExtra("Date");
				startDateButton.setText(startDate);
			}
		}
			break;
		case 1: {
			if (resultCode == RESULT_OK) {
				endDate = data.getStringExtra("Date");
				endDateButton.setText(endDate);
			}
		}
			break;
		default:
			break;
		}
	}

	private void queryReport() {
		WebServiceClient mCommonWSC = new WebServiceClient(activity,
				0, false, "GetReport");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		// The time of day is appended so the range covers whole days: start date X is sent as "X
		// 00:00:00" and end date Y as "Y 23:59:59".
		params.put("StartDates", startDate + " 00:00:00");
		params.put("EndDates", endDate + " 23:59:59");
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());

		mCommonWSC.addListener(this);
		mCommonWSC.requestAsync(params);
	}

	private void queryStopReport() {
		WebServiceClient mCommonWSC = new WebServiceClient(activity,
				1, false, "GetStopReport");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		params.put("StartDates", startDate + " 00:00:00");
		params.put("EndDates", endDate + " 23:59:59");
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());

		mCommonWSC.addListener(this);
		mCommonWSC.requestAsync(params);
	}

	@Override
	public void onResponse(String methodName, int tag, String response) {
		try {
			JSONObject responseJO = new JSONObject(response);

			// Tag 0 is the mileage report and tag 1 the stop report. Both need state 0 and a
			// non-empty reports array before ReportView is opened.
			if (tag == 0) {
				int state = responseJO.getInt("state");
				if (state == 0) {
					JSONArray mileages = responseJO.getJSONArray("reports");
					if (mileages.length() > 0) {
						Intent intent = new Intent(activity, ReportView.class);
						intent.putExtra("DeviceID", deviceId);
						intent.putExtra("reports", response);
						// TF is read from parkingSelected when the reply arrives. If the user
						// switches tabs while the request is running, the flag sent may not match
						// the report that was requested.
						intent.putExtra("TF", parkingSelected);
						startActivity(intent);
					} else {
						Toast.makeText(activity, R.string.no_result,
								Toast.LENGTH_LONG).show();
					}
				} else if (state == 3001) {
					((Application) getApplication()).logout(this);
				} else {
					Toast.makeText(activity, R.string.getdataerror,
							Toast.LENGTH_LONG).show();
				}
			} else if (tag == 1) {
				int state = responseJO.getInt("state");
				if (state == 0) {
					JSONArray mileages = responseJO.getJSONArray("reports");
					if (mileages.length() > 0) {
						Intent intent = new Intent(activity, ReportView.class);
						intent.putExtra("DeviceID", deviceId);
						intent.putExtra("reports", response);
						intent.putExtra("TF", parkingSelected);
						startActivity(intent);
					} else {
						Toast.makeText(activity, R.string.no_result,
								Toast.LENGTH_LONG).show();
					}
				} else if (state == 3001) {
					((Application) getApplication()).logout(this);
				} else {
					Toast.makeText(activity, R.string.getdataerror,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen on ACTION_DOWN and returns true, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
