/*
 * Lists the commands sent to the selected device, fetched page by page from the "GetCommandList"
 * web service. requestRecords sets loading and sends an asynchronous request for pageNo, with 30
 * rows per page. onResponse clears loading, appends the returned rows to records and derives
 * totalPages from the reported total. Scrolling to the end of the list while idle asks for the
 * next page, and the refresh button empties the list and starts again from page 1. The adapter
 * draws each JSON record with its name, send and response times, status and response text.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRecord extends BActivity implements WebServiceClient.ResponseListener {
	private ListView listView;
	private RecordAdapter adapter;
	/**
	 * 1-based page number of the latest request; moved back when that request fails.
	 */
	private int pageNo = 1;
	/**
	 * Stays zero until the first successful reply, so no further page is requested before then.
	 */
	private int totalPages;
	/**
	 * Index one past the last visible row, updated by onScroll and compared with the row count to
	 * tell that the end of the list is on screen.
	 */
	private int lastVisibleEnd;
	
	private List<JSONObject> records;
	
	private int requestedPage = -1;
	/**
	 * Set by requestRecords and cleared by onResponse; the scroll listener starts no new page
	 * while it is true.
	 */
	private boolean loading = false;	// 服务器访问同步锁
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingrecord);
		
		records = new LinkedList<JSONObject>();
		listView = (ListView) findViewById(R.id.listView);
		
		adapter = new RecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All four conditions must hold: scrolling has stopped, the last row is visible,
				// more pages exist and no request is in flight.
				if (scrollState == SCROLL_STATE_IDLE
						&& lastVisibleEnd == adapter.getCount()
						&& (pageNo < totalPages) && !loading) {
					
					// pageNo moves forward before the request, so the response is appended as that
					// page; a failed reply moves it back.
					pageNo += 1;
					requestRecords();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}
		});
		
		findViewById(R.id.button_refresh).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list is emptied before the request so the new page 1 is not appended after
				// the old rows.
				records.clear();
				adapter.notifyDataSetChanged();
				pageNo = 1;
				requestRecords();
			}
		});
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The first page is requested as soon as the screen opens.
		requestRecords();
	}
	
	private void requestRecords() {
		loading = true;
		WebServiceClient client = new WebServiceClient(this, 0, true, "GetCommandList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		params.put("PageNo", pageNo);
		// PageCount is 30, and totalPages below divides by the same 30, so the two must change
		// together.
		params.put("PageCount", 30);
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		params.put("Language", Locale.getDefault().toString());
		client.addListener(this);
		client.requestAsync(params);
	}
	

	@Override
	public void onResponse(String who, int what, String data) {
		// loading is cleared for every reply, failed ones included, so a later scroll can ask
		// again.
		loading = false;
		// Only replies with what equal to 0 are parsed; any other value leaves records and pageNo
		// unchanged.
		if (what == 0) {
			try {
				JSONObject object = new JSONObject(data);
				int state = object.getInt("state");
				switch (state) {
				case 0: {
					JSONArray array = object.getJSONArray("commandArr");
					int count = object.getInt("resSize");
					// Rounds up: a resSize of 61 gives (61 + 29) / 30 = 3 pages, and 60 gives
					// exactly 2.
					totalPages = (count + 29) / 30;
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject record = array.getJSONObject(i);
						// Rows are appended, so each page adds to those already shown.
						records.add(record);
					}
					adapter.notifyDataSetChanged();
					break;
				}
				case 3001: {
					// State 3001 logs the user out through the Application object.
					Application app = (Application) getApplication();
					app.logout(this);
					break;
				}
				case 2002:
					// A failed page moves pageNo back, never below 1, so the same page is asked
					// for on the next scroll; from page 3 it returns to 2.
					pageNo = Math.max(1, pageNo - 1);
					Toast.makeText(this, R.string.no_result, 3000).show();
					break;
				default:
					pageNo = Math.max(1, pageNo - 1);
					Toast.makeText(this, R.string.getdataerror, 3000).show();
					break;
				}
			} catch (Exception e) {
				// A lost reply is null here, which the JSON parser rejects with a
				// NullPointerException.
				e.printStackTrace();
				// A page that did not arrive is asked for again on the next scroll.
				pageNo = Math.max(1, pageNo - 1);
			}
		}
	}
	
	private class RecordAdapter extends BaseAdapter {

		private Context context;
		
		public RecordAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return records.size();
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
			RelativeLayout viewItem = null;
			if (convertView == null) {
				viewItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.settingrecord_list_item, arg2, false);
			}else{
				viewItem = (RelativeLayout) convertView;
			}
			
			TextView nameView = (TextView) viewItem.findViewById(R.id.list_item_textView_Name);
			TextView statusView = (TextView) viewItem.findViewById(R.id.list_item_textView_Status);
			TextView sendTimeView = (TextView) viewItem.findViewById(R.id.list_item_textView_SendTime);
			TextView reTimeView = (TextView) viewItem.findViewById(R.id.list_item_textView_ReTime);
			TextView commandView = (TextView) viewItem.findViewById(R.id.list_item_textView_Command);
			
			try {
				nameView.setText(records.get(position).getString("commandName"));
				sendTimeView.setText(getResources().getString(R.string.sendtime) + ":" + records.get(position).getString("sendDate"));
				// The response-time line is blanked rather than left alone, because a recycled row
				// may still hold another record's time.
				if (records.get(position).getString("responseDate").length() > 0) {
					reTimeView.setText(getResources().getString(R.string.responsetime) + ":" + records.get(position).getString("responseDate"));
				}else{
					reTimeView.setText("");
				}
				
				// isResponse takes precedence: a command with a response shows success even if
				// isSend is also 1. Otherwise isSend 1 shows sending, and anything else shows
				// waiting.
				if (records.get(position).getInt("isResponse") == 1) {
					statusView.setText(R.string.commandsendsuccess);
				}else if(records.get(position).getInt("isSend") == 1){
					statusView.setText(R.string.commandsending);
				}else {
					statusView.setText(R.string.commandwaitsend);
				}
				
				// GONE hides the response text without leaving blank space; visibility is set in
				// both branches because a recycled row may carry either state.
				if (records.get(position).getString("responseText").length() > 0) {
					commandView.setVisibility(View.VISIBLE);
					commandView.setText(records.get(position).getString("responseText"));
				}else{
					commandView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return viewItem;
		}
		
	}

}
