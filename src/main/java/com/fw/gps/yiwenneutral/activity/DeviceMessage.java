/*
 * Shows a device's warning messages in a list that loads 30 rows per page as the user scrolls, and
 * deletes one row after a long press and a confirmation. onCreate picks the device id, wires the
 * list, and requests page 1. loadMessages sets the loading flag and sends the request, and
 * onResponse clears the flag, appends rows and recomputes pageCount. The scroll listener asks for
 * the next page only when the list is idle at its bottom, more pages remain and no load is
 * running. A long press stores selectedPosition, which is read both when sending the delete and
 * when its reply arrives.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import app.model.DeviceInfo2;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMessage extends BActivity implements WebServiceClient.ResponseListener
{
	/**
	 * Taken from the launching URI, then the DeviceID extra, then the stored selected device.
	 */
	private int deviceId;
	private ListView listView;
	/**
	 * Holds DeviceInfo2 rows in server order, and page replies append to it.
	 */
	private List messages;
	private MessageAdapter adapter;
	/**
	 * Page last requested, counting from 1; a failed reply steps it back so the same page is asked
	 * for again.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first successful reply, so the scroll listener requests nothing more
	 * before then.
	 */
	private int pageCount;
	/**
	 * One past the last visible row; it equals the adapter count when the final row is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * -1 means no row is chosen.
	 */
	private int selectedPosition = -1;
	private boolean loading = false;

	private void loadMessages()
	{
		// Set before the request so a scroll event cannot start a second load of the same page.
		this.loading = true;
		// The 0 passed here is the function code that onResponse handles as a page of messages.
		WebServiceClient client = new WebServiceClient(this,
				0, true, "GetWarnList",
				true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", this.deviceId);
		params.put("PageNo", this.pageNo);
		// Page size must stay equal to the 30 used to derive pageCount in onResponse.
		params.put("PageCount", 30);
		params.put("TypeID", 1);
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		params.put("Language", Locale.getDefault().toString());
		client.addListener(this);
		client.requestAsync(params);
	}

	@Override
	public void onResponse(String caller, int function, String result)
	{
		this.loading = false;
		if (function == 0)
		{
			try
			{
				// A missing or mistyped key throws JSONException, which the catch below handles by
				// stepping pageNo back.
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 0)
				{
					JSONArray array = json.getJSONArray("arr");
					// Rounds up to whole pages: resSize 61 gives (61 + 29) / 30 = 3 pages, and
					// resSize 0 gives 0 pages.
					this.pageCount = (json.getInt("resSize") + 29) / 30;
					for (int i = 0, size = array.length(); i < size; i++)
					{
						JSONObject json1 = array.getJSONObject(i);
						DeviceInfo2 messageInfo = new DeviceInfo2();
						// getView reads name, warn and createDate, and the delete request sends
						// id as ExceptionID.
						messageInfo.id = json1.getInt("id");
						messageInfo.createDate = json1.getString("createDate");
						messageInfo.deviceDate = json1.getString("deviceDate");
						messageInfo.name = json1.getString("name");
						messageInfo.warn = json1.getString("warn");
						this.messages.add(messageInfo);
					}
					// Rows are appended, never replaced, so the list grows page by page until
					// refresh clears it.
					this.adapter.notifyDataSetChanged();
				}
				else if (state == 3001)
				{
					Application app = (Application) this.getApplication();
					app.logout(this);
					return;
				}
				else if (state == 2002)
				{
					// Math.max keeps the page at 1 or more: a failed page 3 returns pageNo to 2,
					// and the next scroll moves it to 3 again, while a failed page 1 stays at 1.
					pageNo = Math.max(1, pageNo - 1);
					Toast toast = Toast.makeText(this, R.string.no_result,
							3000);
					toast.show();
				}
				else
				{
					pageNo = Math.max(1, pageNo - 1);
					Toast toast = Toast.makeText(this, R.string.getdataerror,
							3000);
					toast.show();
				}
			}
			catch (Exception e)
			{
				// A lost reply is null here, which the JSON parser rejects with a
				// NullPointerException.
				e.printStackTrace();
				// A page that did not arrive is asked for again on the next scroll.
				pageNo = Math.max(1, pageNo - 1);
			}
		}
		else if (function == 2)
		{
			// The row is dropped only when the server removed it and it is still listed.
			try
			{
				if (new JSONObject(result).getInt("state") == 0 && this.selectedPosition >= 0 && this.selectedPosition < this.messages.size())
					this.messages.remove(this.selectedPosition);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			this.selectedPosition = -1;
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.devicemessage);

		// Created before the adapter and the first load, since getCount and onResponse both read
		// it.
		this.messages = new LinkedList();

		Uri uri = getIntent().getData();
		if (uri != null)
		{
			uri.toString();
			// Integer.parseInt throws NumberFormatException if objId is absent or not a number.
			deviceId = Integer.parseInt(uri.getQueryParameter("objId"));
		}
		else
		{
			deviceId = getIntent().getIntExtra("DeviceID", -1);
		}
		// -1 is the default of the extra above, so both a missing extra and an objId of -1 fall
		// back to the stored device.
		if (deviceId == -1)
			deviceId = ConfigStore.getInstance(this).getSelectedDevice();
		listView = (ListView) this.findViewById(R.id.listView);
		adapter = new MessageAdapter(this);
		
		this.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					}
				});
		
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// For example, first row 20 with 10 rows visible gives 30, which matches the count
				// after one full page.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// All three checks together stop a load that is already running from being
				// repeated and stop paging beyond the reported total.
				if (scrollState == SCROLL_STATE_IDLE
						&& lastVisibleIndex == adapter.getCount()
						&& pageNo < pageCount && !loading)
				{
					pageNo++;
					loadMessages();
				}
			}
		});
		
		// 注册刷新监听
		this.findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The list is cleared and shown empty first; pageCount keeps its old value
						// until the reply recomputes it.
						messages.clear();
						adapter.notifyDataSetChanged();
						pageNo = 1;
						loadMessages();
					}

				});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				public boolean onItemLongClick(final AdapterView<?> parent,
						View view, int position, long id)
				{
					// Kept in a field because the confirm button and the delete reply in
					// onResponse both index messages by it.
					selectedPosition = position;
					AlertDialog ad = new AlertDialog.Builder(DeviceMessage.this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete).setOnCancelListener(new DialogInterface.OnCancelListener()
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
						        	// Function code 2 routes the reply to the delete branch of
						        	// onResponse.
						        	WebServiceClient client = new WebServiceClient(DeviceMessage.this,
						    				2, true, "ClearExceptionMessageByID");
						    		HashMap<String, Object> params = new HashMap<String, Object>();
						    		// Login type 0 sends the user id and any other type sends the
						    		// device id, with the type itself sent as TypeID.
						    		if(ConfigStore.getInstance(DeviceMessage.this).getLoginType() == 0){
						    			params.put("ID", ConfigStore.getInstance(DeviceMessage.this).getUserId());
						    		}else{
						    			params.put("ID", deviceId);
						    		}
						    		params.put("TypeID", ConfigStore.getInstance(DeviceMessage.this).getLoginType());
						    		params.put("ExceptionID", ((DeviceInfo2) messages.get(selectedPosition)).id);
						    		client.addListener(DeviceMessage.this);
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
					return false;
				}
			});
		
		loadMessages();
	}

	private class MessageAdapter extends BaseAdapter
	{
		private Context context;

		public MessageAdapter(Context context)
		{
			super();
			this.context = context;
		}

		public int getCount()
		{
			return messages.size();
		}

		public Object getItem(int position)
		{
			// Returns the position, not the row; rows are read from messages by position.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RelativeLayout messageListItem;
			// Inflates a row only when no recycled view is given, and otherwise reuses
			// convertView.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(this.context);
				messageListItem = (RelativeLayout) inflater.inflate(
						R.layout.message_list_item, parent, false);
			}
			else
			{
				messageListItem = (RelativeLayout) convertView;
			}

			TextView label = (TextView) messageListItem
					.findViewById(R.id.list_item_textView_Name);
			label.setText(((DeviceInfo2) messages.get(position)).name);
			// Each of the three labels is grey 0x606060 for an enabled row and black otherwise.
			if (((DeviceInfo2) messages.get(position)).enabled)
			{
				label.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}
			else
			{
				label.setTextColor(Color.rgb(0x0, 0x0, 0x0));
			}
			
			label = (TextView) messageListItem
					.findViewById(R.id.list_item_textView_Status);
			label.setText(((DeviceInfo2) messages.get(position)).warn);
			if (((DeviceInfo2) messages.get(position)).enabled)
			{
				label.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}
			else
			{
				label.setTextColor(Color.rgb(0x0, 0x0, 0x0));
			}
			
			label = (TextView) messageListItem
					.findViewById(R.id.list_item_textView_SendTime);
			label.setText(((DeviceInfo2) messages.get(position)).createDate);
			if (((DeviceInfo2) messages.get(position)).enabled)
			{
				label.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}
			else
			{
				label.setTextColor(Color.rgb(0x0, 0x0, 0x0));
			}
			
			return messageListItem;
		}
	}
}
