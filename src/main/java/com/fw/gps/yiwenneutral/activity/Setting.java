/*
 * Shows the settings menu for the currently selected device. The menu entries, their icons and
 * what most of them do come from the DeviceCommander obtained for the device id in ConfigStore.
 * Each entry is a string resource id that serves both as the row label and as the key for choosing
 * an action. The device-info and change-password entries open activities here, every other entry
 * goes back to DeviceCommander, and a header button opens the command history in SettingRecord.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

import app.util.ConfigStore;
import device.DeviceCommander;

public class Setting extends BActivity {
	private ListView listView;
	private SettingAdapter adapter;
	private DeviceCommander settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.setting);

		// settings is fetched once here; the adapter and the click handler both read its menu
		// list, so row positions and actions stay in step.
		settings = DeviceCommander.getInstance(this, ConfigStore.getInstance(this).getSelectedDevice());
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.button_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		
		adapter = new SettingAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The clicked position indexes the same menu list the adapter draws, so the entry
				// compared here is the label shown on that row.
				if (((Integer) settings.getMenuItems().get(index)).equals(R.string.deviceinfo)) {
					Intent intent = new Intent();
					intent.setClass(Setting.this, DeviceInfo.class);
					startActivity(intent);
				}else if (((Integer) settings.getMenuItems().get(index)).equals(R.string.change_password)) {
					Intent intent = new Intent();
					intent.setClass(Setting.this, Password.class);
					startActivity(intent);
				}else{
					// Entries not handled above go to DeviceCommander with this activity as
					// context.
					settings.onMenuItemSelected(Setting.this, (Integer) settings.getMenuItems().get(index));
				}
			}
		});
	}
	
	
	private class SettingAdapter extends BaseAdapter {

		private Context context;
		
		public SettingAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return settings.getMenuItems().size();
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
			// Recycled rows are reused as they are; icon and label are set again on every call so
			// a reused row never keeps another entry's content.
			if (convertView == null) {
				viewItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.setting_item, arg2, false);
			}else{
				viewItem = (RelativeLayout) convertView;
			}
			ImageView icon = (ImageView) viewItem.findViewById(R.id.iv1);
			// The icon is looked up by the same resource id that serves as the row label.
			icon.setImageResource(settings.getIconRes((Integer) settings.getMenuItems().get(position)));
			
			TextView name = (TextView) viewItem.findViewById(R.id.textView_name);
			name.setText(((Integer) settings.getMenuItems().get(position)).intValue());
			
			return viewItem;
		}
		
	}

}
