/*
 * Lets the user search the devices held in the application cache and pick one as the selected
 * device. onCreate loads every cached device into devices once. Each press of the search button
 * rebuilds filteredDevices from that list, and the adapter shows only the filtered list, so the
 * screen stays empty until a search runs. Tapping a row stores that device's id, name and command
 * in ConfigStore, broadcasts the choice and closes the screen.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevice extends BActivity implements OnClickListener {
	private EditText searchInput;
	private DeviceAdapter adapter;
	private Activity activity;
	private ListView listView;
	private List<DeviceItem> devices;
	
	/**
	 * Shared by filterDevices, the adapter and the item click handler; row positions index this
	 * list, not devices.
	 */
	List<DeviceItem> filteredDevices = new ArrayList<DeviceItem>();
	
	/**
	 * 将device cached JsonArray到映射到devices中去
	 */
	private void loadDevices() {
		// devices is replaced before the loop, so a null cache leaves an empty list, and a
		// malformed entry keeps the devices read before it.
		try {
			devices = new ArrayList<DeviceItem>();
			JSONObject dev;
			DeviceItem item;
			Application app = (Application) getApplication();
			if (Application.getCachedArray() != null) {
				for (int i = 0; i < Application.getCachedArray().length(); i++) {
					// Each cached entry needs id, sn, sendCommand, name and status keys; a missing
					// key raises JSONException and ends the loop.
					dev = Application.getCachedArray().getJSONObject(i);
					item = new DeviceItem();
					item.id = dev.getInt("id");
					item.sn = dev.getString("sn");
					item.sendCommand = dev.getString("sendCommand");
					item.name = dev.getString("name");
					item.status = dev.getString("status");
					devices.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches case-insensitively on name or serial number as substrings; for "ab", a device named
	 * "CAB-01" matches because "cab-01" contains "ab". Earlier results are cleared first, so each
	 * search replaces the list rather than narrowing it.
	 */
	void filterDevices(String searchText) {
		String text = searchText.toLowerCase();
		filteredDevices.clear();
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).name.toLowerCase().contains(text) ||
				devices.get(i).sn.toLowerCase().contains(text)) {
				filteredDevices.add(devices.get(i));
			}
		}
		
		// An empty result still refreshes the adapter below, so the previous matches disappear
		// along with the toast.
		if (filteredDevices.size() <= 0) {
			Toast.makeText(this, R.string.no_result, 2000).show();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.btn_search) {
			String inputText = searchInput.getText().toString().trim();
			// Blank or whitespace-only input is ignored, leaving the current results on screen.
			if (!TextUtils.isEmpty(inputText)) {
				
				filterDevices(inputText);
			}
		} else if (viewId == R.id.button_back) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		
		activity = this;
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		
		searchInput = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.lv);
		loadDevices();
		
		adapter = new DeviceAdapter(activity);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the position in filteredDevices, the list the adapter shows.
				ConfigStore.getInstance(SearchDevice.this).setSelectedDevice(filteredDevices.get(arg2).id);
				ConfigStore.getInstance(SearchDevice.this).setSelectedDeviceName(filteredDevices.get(arg2).name);
				ConfigStore.getInstance(SearchDevice.this).setCommand(filteredDevices.get(arg2).sendCommand);
				
				Intent intent = new Intent();
				// The broadcast action is the package name plus ".device", and it carries the
				// device id and a fromSearch flag for receivers registered on that action.
				intent.setAction(getPackageName() + ".device");
				intent.putExtra("deviceId", filteredDevices.get(arg2).id);
				intent.putExtra("fromSearch", true);
				sendBroadcast(intent);
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class DeviceAdapter extends BaseAdapter {

		private Context context;
		
		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return filteredDevices.size();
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
			
			// A fresh row is inflated on every call; convertView is not reused here.
			DeviceHolder holder = new DeviceHolder();
			View itemView = LayoutInflater.from(context).inflate(R.layout.search_device_item, arg2, false);
			holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
			holder.statusView = (TextView) itemView.findViewById(R.id.tv_status);
			
			holder.nameView.setText(filteredDevices.get(position).name);
			int status = 0;
			String extra = "";
			// status is either a plain integer code or "code-extra"; for "2-abc" the code is 2,
			// and "abc" follows the stationary text. Only the part before the dash is parsed, and
			// it must be an integer.
			if (filteredDevices.get(position).status.indexOf("-") >= 0) {
				String[] params = filteredDevices.get(position).status.split("-");
				status = Integer.parseInt(params[0]);
				if (params.length > 1) {
					extra = params[1];
				}
			}else{
				status = Integer.valueOf(filteredDevices.get(position).status);
			}
			
			// Codes 0 to 4 put the matching status string before the extra text; any other code
			// shows the extra text alone, which is empty for a plain status.
			switch (status) {
			case 0:
				extra = getResources().getString(R.string.notenabled) + " " + extra;
				break;
			case 1:
				extra = getResources().getString(R.string.movement) + " " + extra;
				break;
			case 2:
				extra = getResources().getString(R.string.stationary) + " " + extra;
				break;
			case 3:
				extra = getResources().getString(R.string.offline) + " " + extra;
				break;
			case 4:
				extra = getResources().getString(R.string.arrears) + " " + extra;
				break;
			}
			holder.statusView.setText(extra);
			return itemView;
		}
		
	}
	
	/**
	 * One device as read from the cached array.
	 */
	class DeviceItem {
		int id;
		String sn;
		String sendCommand;
		String name;
		String status;
	}
	
	class DeviceHolder {
		TextView nameView;
		TextView statusView;
	}

}
