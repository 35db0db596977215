/*
 * Displays the user hierarchy as an indented, expandable list backed by the static
 * Application.userTree list and Application.usersById map, which outlive this activity. Tapping a
 * normal row calls loadDevices, and the GetUserDevices reply (request code 0) is spliced into
 * userTree in place of the matching entry. Tapping a selected row collapses it through
 * removeSubtree. Long-pressing a row posts GetDeviceList for that user, caches the devices and
 * makes that user current, after which the rows are redrawn. onCreate seeds the tree from the
 * ouser when the shared structures are empty.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.model.RecordItem;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends BActivity implements WebServiceClient.ResponseListener,
		View.OnClickListener {

	private ListView listView;
	private DeviceAdapter adapter;
	private List<RecordItem> items = new ArrayList<RecordItem>();
	/**
	 * The long-press reply refreshes the adapter through a posted message, so notifyDataSetChanged
	 * runs on the thread that constructed this activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Row states: stateSelected marks an expanded row and draws the pressed icon, and stateNormal
	 * marks a collapsed one.
	 */
	private final int stateNormal = 0;
	private final int stateSelected = 1;

	/**
	 * Request code 0 is the only code onResponse handles. The loading text is passed to the client
	 * along with it.
	 */
	private void loadDevices(int userId) {
		WebServiceClient client = new WebServiceClient(this, 0,
				(String) getResources().getText(R.string.loading),
				"GetUserDevices");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userId);
		client.addListener(this);
		client.requestAsync(params);
	}

	// Removes the entries after the given position that are nested deeper than it.
	private void removeSubtree(int position) {
		// Deleting at pos shifts the next entry into pos, so pos never advances. Only the run of
		// deeper entries directly after it goes. With depths [0,1,2,2,1], removing from position 1
		// leaves [0,1,1].
		int pos = position + 1;
		while (true) {
			if (pos >= Application.userTree.size()) {
				break;
			}
			if (((RecordItem) Application.userTree.get(pos)).depth > ((RecordItem) Application.userTree
					.get(position)).depth) {
				Application.userTree.remove(pos);
			} else {
				break;
			}
		}
	}

	@Override
	public void onResponse(String action, int requestCode, String responseStr) {
		try {
			JSONObject root = new JSONObject(responseStr);
			// Only GetUserDevices replies (code 0) are parsed, and only when both state and
			// userState are 0. Anything else is dropped without a message.
			if (requestCode == 0) {
				int state = root.getInt("state");
				if (state == 0) {
					if (root.getInt("userState") == 0) {
						List<RecordItem> devices = new ArrayList<RecordItem>();
						JSONArray arr = root.getJSONArray("userList");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = arr.getJSONObject(i);
							RecordItem it = new RecordItem();
							// The first record is the one that replaces the matching tree entry
							// below, so it shows the expanded icon while the records after it
							// start collapsed.
							if (i == 0) {
								it.state = stateSelected;
							} else {
								it.state = stateNormal;
							}
							it.id = item.getInt("userID");
							it.userName = item.getString("userName");
							it.parentId = item.getInt("parentID");
							it.loginName = item.getString("loginName");
							// The ouser is depth 0; any other entry is its parent's cached depth plus 1, or 1
							// when the parent is not cached. A parent of depth 1 gives a child depth 2.
							if (item.getInt("userID") == ConfigStore.getInstance(
									this).getOuserId()) {
								it.depth = 0;
							} else {
								if (Application.usersById.containsKey(it.parentId) == false) {
									it.depth = 1;
								} else {
									it.depth = ((RecordItem) Application.usersById.get(it.parentId)).depth + 1;
								}
							}
							devices.add(it);
							// Putting by id overwrites any earlier record for the same user, so
							// later children compute their depth from the fresh record.
							Application.usersById.put(it.id, it);
						}
						// The entry whose id equals the first returned record is removed, and the
						// whole returned list is inserted at its index. For example, tree [A,B,C]
						// with reply [B,B1,B2] becomes [A,B,B1,B2,C]. If no entry matches, the
						// tree is left as it is. An empty tree simply takes the list, which is how
						// the ouser's first load fills it.
						if (Application.userTree.size() != 0) {
							for (int i = 0; i < Application.userTree.size(); i++) {
								if (((RecordItem) Application.userTree.get(i)).id == devices
										.get(0).id) {
									// For the last entry, addAll at the end inserts at the same
									// index the removed entry held.
									if (i != Application.userTree.size() - 1) {
										Application.userTree.remove(i);
										Application.userTree.addAll(i,
												devices);
									} else {
										Application.userTree.remove(i);
										Application.userTree.addAll(devices);
									}
									break;
								}
							}
						} else {
							Application.userTree.addAll(devices);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads rows directly from Application.userTree rather than from a copy, so each change to
	 * that list needs a following notifyDataSetChanged to show.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private Context context;

		public DeviceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Application.userTree.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored as the view's tag. Every field below is
			// therefore set on each call, which overwrites the values left from the previous row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.user_list_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Indents 50 pixels per depth level and keeps the other paddings. Depth 0 gets no
			// indent and depth 2 gets 100.
			holder.icon.setPadding(
					50 * ((RecordItem) Application.userTree.get(position)).depth,
					holder.icon.getPaddingTop(), holder.icon.getPaddingEnd(),
					holder.icon.getPaddingBottom());
			if (((RecordItem) Application.userTree.get(position)).state == stateSelected) {
				holder.icon.setImageResource(R.drawable.cb_more_pressed);
			} else {
				holder.icon.setImageResource(R.drawable.cb_more_normal);
			}
			// The square check marks the user id currently stored in ConfigStore, which a
			// successful long-press changes.
			if (((RecordItem) Application.userTree.get(position)).id == ConfigStore
					.getInstance(UserList.this).getUserId()) {
				holder.checkIcon.setImageResource(R.drawable.cb_square_pressed);
			} else {
				holder.checkIcon.setImageResource(R.drawable.cb_square_normal);
			}
			holder.nameText.setText(((RecordItem) Application.userTree.get(position)).userName);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView icon;
		ImageView checkIcon;
		TextView nameText;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_rigth).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv);

		adapter = new DeviceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A selected row collapses: it is marked normal in both the list and usersById, and
				// its deeper entries are removed. Any other row fetches its children.
				if (((RecordItem) Application.userTree.get(arg2)).state == stateSelected) {
					((RecordItem) Application.userTree.get(arg2)).state = stateNormal;
					((RecordItem) Application.usersById.get(
							((RecordItem) Application.userTree.get(arg2)).id)).state = stateNormal;
					removeSubtree(arg2);
					adapter.notifyDataSetChanged();
				} else {
					loadDevices(((RecordItem) Application.userTree.get(arg2)).id);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Fetches every device of the pressed user in one page (PageNo 1, PageCount
				// 999999), using the default locale string as the language.
				WebServiceClient client = new WebServiceClient(UserList.this,
						1, false, "GetDeviceList", true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("ID", ((RecordItem) Application.userTree.get(position)).id);
				params.put("PageNo", 1);
				params.put("PageCount", 999999);
				params.put("TypeID", 0);
				params.put("IsAll", true);
				params.put("Language", Locale.getDefault().toString());
				client.addListener(new WebServiceClient.ResponseListener() {

					@Override
					public void onResponse(String action, int requestCode,
							String responseStr) {
						try {
							JSONObject root = new JSONObject(responseStr);
							int state = root.getInt("state");
							if (state == 0) {
								((Application) getApplication()).cacheArray(
										root.getJSONArray("arr"), responseStr);
								// The current user switches only after a successful reply. The
								// handler then redraws the rows so the check moves to this entry.
								ConfigStore.getInstance(UserList.this)
										.setUserId(
												((RecordItem) Application.userTree.get(
														position)).id);
								handler.sendEmptyMessage(0);
							} else {
								// State 3001 logs out and returns. Any other nonzero state shows
								// the no-device toast and keeps the current user.
								if (state == 3001) {
									Application app = ((Application) getApplication());
									app.logout(UserList.this);
									return;
								}
								Toast.makeText(UserList.this,
										R.string.nodevice, 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				client.requestAsync(params);
				return true;
			}
		});
		// userTree and usersById are static on Application, so an existing tree is reused. It
		// is rebuilt from the ouser only when either is null or empty.
		if (Application.usersById == null || Application.usersById.size() == 0
				|| Application.userTree == null
				|| Application.userTree.size() == 0) {
			// The ouser becomes the current user here while its GetUserDevices reply is still
			// pending.
			loadDevices(ConfigStore.getInstance(this).getOuserId());
			ConfigStore.getInstance(this).setUserId(
					ConfigStore.getInstance(UserList.this).getOuserId());
		}
	}
}
