/*
 * Lists the devices of the user stored in ConfigStore under all, online and offline tabs, and lets
 * a tap make one device the selected one. loadDevices fetches the whole list; onResponse hands the
 * array to Application.cacheArray and posts to refreshHandler, which runs applyFilter with the
 * current filter. applyFilter rebuilds devices from the cached array, recounts online and offline
 * entries, writes the counts into the tab labels and notifies DeviceAdapter, which draws rows from
 * devices. A row tap writes the device's settings into ConfigStore and broadcasts its id; the back
 * key asks before closing every activity.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.ConfigStore;
import app.util.WebServiceClient;
import app.util.WebServiceClient.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends BActivity implements View.OnClickListener,
		ResponseListener {
	private RadioGroup filterGroup;
	private DeviceAdapter adapter;
	/**
	 * Rows shown for the active filter, each a JSONObject taken from the cached array; rebuilt in
	 * full by every applyFilter call and read by position in both the adapter and the row click
	 * handler.
	 */
	private List devices;
	private ImageButton rightButton;
	private RadioButton allButton;
	private RadioButton onlineButton;
	private RadioButton offlineButton;
	private ListView listView;
	ImageButton refreshButton;
	/**
	 * Starts at 0, so the first onResume loads the list unless the stored user id is itself 0; a
	 * later change of user also forces a reload.
	 */
	private int currentUserId;

	private void loadDevices(boolean showProgress) {
		// showProgress is true only for a press on the refresh or right button; loads from
		// onResume and from a missing cache run without it.
		WebServiceClient ws = new WebServiceClient(DeviceList.this,
				1, showProgress, "GetDeviceList", true);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ID", ConfigStore.getInstance(this).getUserId());
		// Page 1 with a page size of 999999 asks for the whole list in a single page, sent with
		// TypeID 0 and IsAll true.
		parameters.put("PageNo", 1);
		parameters.put("PageCount", 999999);
		parameters.put("TypeID", 0);
		parameters.put("IsAll", true);
		parameters.put("Language", Locale.getDefault().toString());
		ws.addListener(this);
		ws.requestAsync(parameters);
	}

	/**
	 * Rewritten by each applyFilter call; totalCount counts every cached entry regardless of the
	 * filter.
	 */
	int onlineCount;
	int offlineCount;
	int totalCount;
	private int filter = 0;// all:0 online:1 offline:2

	/**
	 * Example: cached statuses "1", "2-x" and "3" give total 3, online 2 and offline 1, and flag 2
	 * keeps only the third entry. With no cached array it clears the rows and asks for a reload,
	 * whose reply comes back here through refreshHandler.
	 */
	private void applyFilter(int flag) {
		devices.clear();
		onlineCount = 0;
		offlineCount = 0;
		filter = flag;
		try {
			Application app = (Application) this.getApplication();
			if (Application.getCachedArray() != null) {
				totalCount = Application.getCachedArray().length();
				for (int i = 0; i < Application.getCachedArray().length(); i++) {
					JSONObject jsonObject = Application.getCachedArray()
							.getJSONObject(i);
					int status = 0;
					// status may be a plain number or text such as "3-abc"; only the number before
					// the first dash is used. A non-numeric prefix throws NumberFormatException,
					// which this method does not catch.
					if (jsonObject.getString("status").indexOf("-") >= 0) {
						status = Integer.parseInt(jsonObject
								.getString("status").split("-")[0]);
					} else {
						status = jsonObject.getInt("status");
					}
					// Statuses 1 and 2 count as online; 0, 3, 4 and any other value count as
					// offline, and the filter cases below use the same split.
					if (status == 1 || status == 2) {
						onlineCount++;
					} else {
						offlineCount++;
					}
					switch (flag) {
					case 0:
						devices.add(jsonObject);
						break;
					case 1:
						if (status == 1 || status == 2) {
							devices.add(jsonObject);
						}
						break;
					case 2:
						if (status != 1 && status != 2) {
							devices.add(jsonObject);
						}
						break;
					default:
						break;
					}
				}

				// The labels are rewritten only when the whole array was read; a JSONException
				// part-way leaves the old labels, while the counts and rows hold only the entries
				// read so far.
				allButton.setText(getString(R.string.all) + "("
						+ String.valueOf(totalCount) + ")");
				onlineButton.setText(getString(R.string.online) + "("
						+ String.valueOf(onlineCount) + ")");
				offlineButton.setText(getString(R.string.offline) + "("
						+ String.valueOf(offlineCount) + ")");
			} else {
				loadDevices(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs on every path, including the reload path, so the list shows empty until the reply
		// arrives.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onResponse(String methodName, int requestId, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int state = jsonObject.getInt("state");
			// On success the cache is replaced and the redraw goes through refreshHandler instead
			// of calling applyFilter here; 3001 logs out, and other states keep the old list and
			// show a toast.
			if (state == 0) {
				((Application) getApplication()).cacheArray(
						jsonObject.getJSONArray("arr"), data);
				refreshHandler.sendEmptyMessage(0);
			} else if (state == 3001) {
				((Application) getApplication()).logout(DeviceList.this);
			} else {

				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On confirm, the shared user tree and user map in Application are replaced with empty ones
	 * before all activities finish, and the Alert service is stopped unless ConfigStore reports
	 * isUnsupported.
	 */
	protected void confirmExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Application.userTree = new ArrayList<>();
						Application.usersById = new HashMap<>();
						Application.getInstance().finishAllActivities();
						if(!ConfigStore.getInstance(DeviceList.this).isUnsupported()){
							Intent intent=new Intent();
							intent.setClass(DeviceList.this, Alert.class);
							stopService(intent);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.devicelist);

		filterGroup = (RadioGroup) findViewById(R.id.rg);
		allButton = (RadioButton) findViewById(R.id.rbtn_all);
		onlineButton = (RadioButton) findViewById(R.id.rbtn_online);
		offlineButton = (RadioButton) findViewById(R.id.rbtn_offline);
		rightButton = (ImageButton) findViewById(R.id.button_right);
		refreshButton = (ImageButton) findViewById(R.id.btn_refresh);

		// With getNewFeature201710 equal to 1, the right button opens SearchDevice, the left one
		// opens UserList and a separate refresh button reloads; otherwise the right button itself
		// reloads and the left one is hidden.
		if (ConfigStore.getInstance(DeviceList.this).getNewFeature201710() == 1) {
			rightButton.setImageResource(R.drawable.search);
			rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(DeviceList.this, SearchDevice.class));
				}
			});

			this.findViewById(R.id.btn_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(DeviceList.this,
									UserList.class));
						}
					});

			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDevices(true);
				}
			});
		} else {
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDevices(true);
				}
			});

			findViewById(R.id.btn_left).setVisibility(View.GONE);
		}

		// Created before the adapter and before applyFilter(0), since both read it.
		devices = new LinkedList();

		listView = (ListView) this.findViewById(R.id.listView);
		adapter = new DeviceAdapter(DeviceList.this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {

				// Fields are read in order with getInt or getString, so a missing id, name or
				// sendCommand throws before the broadcast and leaves the earlier ConfigStore
				// writes in place.
				try {
					ConfigStore
							.getInstance(DeviceList.this)
							.setSelectedDevice(
									((JSONObject) devices.get(position))
											.getInt("id"));
					ConfigStore
							.getInstance(DeviceList.this)
							.setSelectedDeviceName(
									((JSONObject) devices.get(position))
											.getString("name"));
					ConfigStore
							.getInstance(DeviceList.this)
							.setCommand(
									((JSONObject) devices.get(position))
											.getString("sendCommand"));
					
					// isXm and voice are written only when present; otherwise ConfigStore keeps
					// the value stored for the previously selected device.
					if (((JSONObject) devices.get(position)).has("isXm")) {
						ConfigStore.getInstance(DeviceList.this).setXm(((JSONObject) devices.get(position)).getInt("isXm") == 1 ? true : false);
					}
					if (((JSONObject) devices.get(position)).has("voice")) {
						ConfigStore.getInstance(DeviceList.this).setVoice(((JSONObject) devices.get(position)).getInt("voice") == 1 ? true : false);
					}
					
						// When IsVIP is present, an empty or non-numeric VIP field takes the
						// default it has without VIP data.
						if (((JSONObject) devices.get(position)).has("IsVIP")) {
							ConfigStore
									.getInstance(DeviceList.this)
									.setVip( ((JSONObject) devices.get(position)).optInt("IsVIP") == 1 ? true : false);
							ConfigStore
									.getInstance(DeviceList.this)
									 .setVipAddress(((JSONObject) devices.get(position)).optInt("VIPAddress"));
							
							ConfigStore
									.getInstance(DeviceList.this)
									 .setVipUpload(((JSONObject) devices.get(position)).optInt("VIPUpload", 15));
							
						}else{
							ConfigStore
							.getInstance(DeviceList.this)
							.setVip( false );
					ConfigStore
							.getInstance(DeviceList.this)
							 .setVipAddress(0);
					
					ConfigStore
							.getInstance(DeviceList.this)
							 .setVipUpload(15);

						}

					// The broadcast action is the package name plus ".device" with the id in
					// deviceId; notifyDataSetChanged then moves the orange highlight, which
					// getView draws by comparing each row id with the selected device.
					Intent intent = new Intent();
					intent.setAction(getPackageName() + ".device");
					intent.putExtra("deviceId",
							((JSONObject) devices.get(position)).getInt("id"));
					sendBroadcast(intent);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Draws the cached list at once, or triggers a load when nothing is cached yet.
		applyFilter(0);

		filterGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Each tab maps to one filter flag; a check change to any other id does
						// nothing.
						if (arg1 == R.id.rbtn_all) {
							applyFilter(0);
						} else if (arg1 == R.id.rbtn_online) {
							applyFilter(1);
						} else if (arg1 == R.id.rbtn_offline) {
							applyFilter(2);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press opens the dialog; repeats from holding the key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A user change or a set Application.deviceListDirty causes a fresh load, and the flag is
		// cleared before the request so it triggers once; otherwise the list is redrawn from the
		// cache with the current filter.
		if (currentUserId != ConfigStore.getInstance(DeviceList.this)
				.getUserId()) {
			currentUserId = ConfigStore.getInstance(DeviceList.this)
					.getUserId();
			loadDevices(false);
		}else{
			
			if (Application.deviceListDirty) {
				Application.deviceListDirty = false;
				loadDevices(false);
			} else {

				refreshHandler.sendEmptyMessage(0);
			}
		}
	}

	private class DeviceAdapter extends BaseAdapter {
		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the device; callers read devices directly by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			RelativeLayout layout = null;
			// Reuses the recycled row when one is given and inflates only when view is null.
			if (view == null) {
				layout = (RelativeLayout) LayoutInflater.from(context).inflate(
						R.layout.devicelist_item, viewGroup, false);
			} else {
				layout = (RelativeLayout) view;
			}
			try {

				if (((JSONObject) devices.get(position)).getInt("id") == ConfigStore
						.getInstance(DeviceList.this).getSelectedDevice()) {
					layout.setBackgroundColor(Color.rgb(0xff, 0x75, 0x00));
				} else {
					layout.setBackgroundColor(Color.WHITE);
				}
				TextView nameView = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_name);
				nameView.setText(((JSONObject) devices.get(position))
						.getString("name"));
				TextView statusView = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_status1);

				TextView statusTextView = (TextView) layout
						.findViewById(R.id.devicelist_item_textView_status2);

				// Example: "3-5h" gives status 3 and suffix "5h", shown in the second text view,
				// while the first shows the offline label. The suffix is set before the switch
				// reuses sstatus, and for a status outside 0 to 4 sstatus keeps the suffix, so
				// both views show it.
				int status = 0;
				String sstatus = "";
				if (((JSONObject) devices.get(position)).getString("status")
						.indexOf("-") >= 0) {
					String[] sts = ((JSONObject) devices.get(position))
							.getString("status").split("-");
					status = Integer.parseInt(sts[0]);
					if (sts.length > 1) {
						sstatus = sts[1];
					}
				} else {
					status = ((JSONObject) devices.get(position))
							.getInt("status");
				}
				statusTextView.setText(sstatus);
				switch (status) {
				case 0:
					sstatus = getResources()
							.getString(R.string.notenabled);
					break;
				case 1:
					sstatus = getResources().getString(R.string.movement);
					break;
				case 2:
					sstatus = getResources().getString(R.string.stationary);
					break;
				case 3:
					sstatus = getResources().getString(R.string.offline);
					break;
				case 4:
					sstatus = getResources().getString(R.string.arrears);
					break;
				default:
					break;
				}
				statusView.setText(sstatus);
				// Green marks the same online statuses 1 and 2 that applyFilter counts; every
				// other status is drawn gray.
				if (status == 1 || status == 2) {
					nameView.setTextColor(Color.GREEN);
					statusView.setTextColor(Color.GREEN);
					statusTextView.setTextColor(Color.GREEN);
				} else {
					nameView.setTextColor(Color.GRAY);
					statusView.setTextColor(Color.GRAY);
					statusTextView.setTextColor(Color.GRAY);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return layout;
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * A Handler built without a looper binds to the thread that creates the activity, the main
	 * thread, so the redraw is queued there; the catch-all keeps errors such as
	 * NumberFormatException from applyFilter from crashing the screen.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				applyFilter(filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
