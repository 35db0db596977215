/*
 * Lists the geofences of the stored selected device and opens DeviceZonePoint to add or edit one,
 * deleting a fence after two dialogs. loadZones sends GetGeofence as function 0, and onResponse
 * rebuilds zones from the geofences array. When the server reports state 2002, the editor opens at
 * once in new mode. A result code of 1 from the editor and a delete reply of 1 both call loadZones
 * again. selectedPosition links a click or long press to the dialog handlers that read zones
 * later.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import app.map.MapViewFragment;
import app.model.AccountInfo;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZone extends BActivity implements WebServiceClient.ResponseListener
{
	private ListView listView;
	/**
	 * Holds AccountInfo entries that carry fence id, name, lat, lng, radius and createTime as read
	 * from the reply.
	 */
	private List zones;
	private ZoneAdapter adapter;
	/**
	 * -1 means no row is chosen; loadZones resets it because positions refer to the old list.
	 */
	private int selectedPosition = -1;

	private void loadZones()
	{
		this.selectedPosition = -1;
		WebServiceClient client = new WebServiceClient(this,
				0, true, "GetGeofence",
				true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		// The map type name is sent with the device and time zone so the server can match the map
		// in use.
		params.put("MapType", MapViewFragment.getMapTypeName());
		client.addListener(this);
		client.requestAsync(params);
	}

	@Override
	public void onResponse(String caller, int function, String result)
	{
		if (function == 0)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				// Cleared before the state is read, so any state other than 0 leaves the list
				// empty.
				this.zones.clear();

				int state = json.getInt("state");
				if (state == 0)
				{
					JSONArray array = json.getJSONArray("geofences");

					for (int i = 0, size = array.length(); i < size; i++)
					{
						JSONObject json1 = array.getJSONObject(i);
						AccountInfo zone = new AccountInfo();
						zone.id = json1.getInt("geofenceID");
						zone.name = json1.getString("fenceName");
						zone.lng = json1.getString("lng");
						zone.lat = json1.getString("lat");
						zone.radius = json1.getString("radius");
						zone.createTime = json1.getString("createTime");
						this.zones.add(zone);
					}
				}
				else if (state == 2002)
				{
					// State 2002 opens the editor in new mode without an id, using request code 0
					// like every other launch here.
					Intent intent = new Intent();
					intent.putExtra("New", true);
					intent.setClass(this, DeviceZonePoint.class);
					this.startActivityForResult(intent, 0);
				}
				else if (state == 3001)
				{
					Application app = (Application) this.getApplication();
					app.logout(this);
					return;
				}

				// Runs after states 0, 2002 and any unlisted state; only 3001 returns before it.
				this.adapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A parse error can leave the list cleared or partly filled, so the view is
				// refreshed to match.
				this.adapter.notifyDataSetChanged();
			}
		}
		else
		{
			// The delete reply is a bare integer rather than JSON: 1 reloads the list and shows
			// success, and any other number shows failure.
			if (Integer.parseInt(result) == 1)
			{
				this.loadZones();
				Toast toast = Toast.makeText(this, R.string.deleteSuccess, 3000);
				toast.show();
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.deleteFailed, 3000);
				toast.show();
			}
		}
	}

	protected void onActivityResult(int request, int result, Intent data)
	{
		// The request code is not checked because every launch uses 0; only a result code of 1
		// reloads.
		if (1 == result)
			this.loadZones();
		super.onActivityResult(request, result, data);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.devicezone);
		this.zones = new LinkedList();
		listView = (ListView) this.findViewById(R.id.devicezone_listView);
		adapter = new ZoneAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setClickable(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// The editor gets id, name, lat, lng and radius of the tapped fence with
						// New set to false.
						selectedPosition = position;
						adapter.notifyDataSetChanged();
						Intent intent = new Intent();
						intent.putExtra("id", ((AccountInfo) zones.get(selectedPosition)).id);
						intent.putExtra("New", false);
						intent.putExtra("name", ((AccountInfo) zones.get(selectedPosition)).name);
						intent.putExtra("lat", ((AccountInfo) zones.get(selectedPosition)).lat);
						intent.putExtra("lng", ((AccountInfo) zones.get(selectedPosition)).lng);
						intent.putExtra("radius", ((AccountInfo) zones.get(selectedPosition)).radius);
						intent.setClass(DeviceZone.this, DeviceZonePoint.class);
						DeviceZone.this.startActivityForResult(intent, 0);
					}
				});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(final AdapterView<?> parent,
					View view, int position, long id)
			{
				selectedPosition = position;
				// Highlights the pressed row orange and the others white, among the child views
				// that currently exist, which start at the first visible position. Null children
				// are skipped.
				for (int i = 0; i < parent.getCount(); i++)
				{
					View v = parent.getChildAt(i);
					if (v != null)
					{
						if (position - parent.getFirstVisiblePosition() == i)
						{
							v.setBackgroundColor(Color.rgb(0xFF, 0x75, 0));
						}
						else
						{
							v.setBackgroundColor(Color.WHITE);
						}
					}
				}
				// Item 0 edits and item 1 deletes, matching the which values checked below.
				String[] buttons = new String[]
				{ getResources().getString(R.string.editelEctronic),
						getResources().getString(R.string.deleteElectronic) };
				AlertDialog ad = new AlertDialog.Builder(DeviceZone.this)
						.setTitle(com.fw.gps.yiwenneutral.R.string.Options)
						.setItems(buttons,
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog, int which)
									{
										if (which == 0)
										{
											Intent intent = new Intent();
											intent.putExtra("id",
													((AccountInfo) zones.get(selectedPosition)).id);
											intent.putExtra("New", false);
											intent.putExtra("name",
													((AccountInfo) zones.get(selectedPosition)).name);
											intent.putExtra("lat",
													((AccountInfo) zones.get(selectedPosition)).lat);
											intent.putExtra("lng",
													((AccountInfo) zones.get(selectedPosition)).lng);
											intent.putExtra("radius",
													((AccountInfo) zones.get(selectedPosition)).radius);
											intent.setClass(DeviceZone.this,
													DeviceZonePoint.class);
											DeviceZone.this.startActivityForResult(intent, 0);
										}
										else if (which == 1)
										{
											// The options dialog closes before the delete
											// confirmation opens.
											dialog.dismiss();
											AlertDialog ad = new AlertDialog.Builder(DeviceZone.this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete).setOnCancelListener(new DialogInterface.OnCancelListener()
												{
													@Override
											        public void onCancel(DialogInterface dialog)
											        {
											            dialog.dismiss();
											        }
												}).create();

											ad.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
													{
														@Override
												        public void onClick(DialogInterface dialog, int which)
												        {
												        	// Function code 1 sends the reply to the non-zero
												        	// branch of onResponse, which expects an integer.
												        	WebServiceClient client = new WebServiceClient(DeviceZone.this,
												    				1, true, "DelGeofence");
												    		HashMap<String, Object> params = new HashMap<String, Object>();
												    		// Reads zones at selectedPosition when confirm is
												    		// pressed, so the fence is the one long-pressed.
												    		params.put("GeofenceID", ((AccountInfo) zones.get(selectedPosition)).id);
												    		params.put("DeviceID", ConfigStore.getInstance(DeviceZone.this).getSelectedDevice());
												    		client.addListener(DeviceZone.this);
												    		client.requestAsync(params);
												    		dialog.dismiss();
														}
												    });

											ad.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
											{
												@Override
										        public void onClick(DialogInterface dialog, int which)
										        {
										            dialog.dismiss();
										        }
											});
											ad.show();
										}
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.create();
				ad.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the editor.
				return true;
			}
		});
		

		// 注册"返回"响应事件
		this.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});

		this.findViewById(R.id.button_add).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// New set to true with no id tells DeviceZonePoint to create a fence.
						Intent intent = new Intent();
						intent.putExtra("New", true);
						intent.setClass(DeviceZone.this, DeviceZonePoint.class);
						DeviceZone.this.startActivityForResult(intent, 0);
					}
				});

		loadZones();
	}

	/**
	 * 视图的列表适配器
	 */
	private class ZoneAdapter extends BaseAdapter
	{
		private Context context;

		public ZoneAdapter(Context context)
		{
			super();
			this.context = context;
		}

		public int getCount()
		{
			return zones.size();
		}

		/**
		 * Returns the position, not the fence; rows are read from zones by position.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			RelativeLayout zoneListItem;
			LayoutInflater inflater = LayoutInflater.from(this.context);
			// A row is inflated on every call; convertView is not used.
			zoneListItem = (RelativeLayout) inflater.inflate(
					R.layout.devicezone_list_item, parent, false);
			TextView label = (TextView) zoneListItem
					.findViewById(R.id.myzone_list_item_textView_name);
			label.setText(((AccountInfo) zones.get(position)).name);
			label = (TextView) zoneListItem
					.findViewById(R.id.myzone_list_item_textView_lat);
			label.setText(((AccountInfo) zones.get(position)).lat);
			label = (TextView) zoneListItem
					.findViewById(R.id.myzone_list_item_textView_lng);
			label.setText(((AccountInfo) zones.get(position)).lng);
			label = (TextView) zoneListItem
					.findViewById(R.id.myzone_list_item_textView_radius);
			label.setText(((AccountInfo) zones.get(position)).radius);
			return zoneListItem;
		}
	}

	@Override
	protected void onPause()
	{
		// Only forwards to BActivity; the list is reloaded on an editor result of 1, not when the
		// activity resumes.
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
