/*
 * Shows the current user's warning messages as a paged list fetched from the GetWarnList web call,
 * 30 rows per page, and lets a long press delete one through ClearExceptionMessageByID. Both
 * requests report to onResponse. A zero error code appends the parsed DeviceInfo2 rows to
 * warnList, and a nonzero one is read as a delete reply that may remove the row in
 * selectedPosition. Scrolling to the bottom while idle asks for the next page, and the refresh
 * button clears the list and reloads page one. Back opens an exit dialog that finishes all
 * activities and may stop the Alert service.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.fw.gps.yiwenneutral.service.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.model.DeviceInfo2;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BActivity implements WebServiceClient.ResponseListener {
	private ListView listView;
	/**
	 * Holds DeviceInfo2 rows in the order received, page after page; the adapter and
	 * selectedPosition both index into it.
	 */
	private List warnList;

	private MessageAdapter adapter;
	/**
	 * One past the last row on screen, updated on every scroll event and compared with the row
	 * count when scrolling stops.
	 */
	private int lastVisibleIndex;
	/**
	 * Total pages from the last successful reply; it is zero until then, which keeps scrolling
	 * from asking for more.
	 */
	private int pageCount;
	private int pageNo = 1;
	/**
	 * Row chosen by a long press, or -1 when none; read by the delete confirm and reset after a
	 * delete reply.
	 */
	private int selectedPosition = -1;
	/**
	 * True from sending a page request until any response arrives; only the scroll listener checks
	 * it.
	 */
	private boolean loading = false;

	private void requestWarnList() {
		loading = true;
		
		WebServiceClient requestWarnList = new WebServiceClient(this,
				0, true, "GetWarnList", true);
		HashMap params = new HashMap();

		params.put("ID", ConfigStore.getInstance(this).getUserId());
		// pageNo is 1-based, and PageCount must stay 30 to match the page arithmetic in
		// onResponse.
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		params.put("TypeID", 0);
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		params.put("Language",Locale.getDefault().toString());

		requestWarnList.addListener(this);
		requestWarnList.requestAsync(params);
	}

	@Override
	public void onResponse(String method, int errorCode, String content) {
		loading = false;		
		if(errorCode == 0) {
			try {
				JSONObject jAlert = new JSONObject(content);
				int state = jAlert.getInt("state");
				if(state == 0) {
					JSONArray jsonArry = jAlert.getJSONArray("arr");					
					int resSize = jAlert.getInt("resSize");
					// Ceiling division by the page size: resSize 61 gives (61 + 29) / 30 = 3
					// pages, resSize 60 gives 2, and resSize 0 gives 0.
					pageCount = (resSize + 29) / 30;
					for(int i = 0, size = jsonArry.length(); i < size; i++) {
						JSONObject deviceObj = jsonArry.getJSONObject(i);
						DeviceInfo2 deviceInfo = new DeviceInfo2();
						deviceInfo.id = deviceObj.getInt("id");
						// The adapter shows createDate as send time and warn as status.
						deviceInfo.createDate = deviceObj.getString("createDate");
						deviceInfo.deviceDate = deviceObj.getString("deviceDate");
						deviceInfo.name = deviceObj.getString("name");
						deviceInfo.warn = deviceObj.getString("warn");
						this.warnList.add(deviceInfo);
					}				
					adapter.notifyDataSetChanged();
					
					
				} else if(state == 3001) {
					((Application) getApplication()).logout(this);
				} else if(state == 2002){
					// Steps back the page that failed so the next scroll to the bottom asks for it
					// again. For example, a failed page 3 leaves 2 and the retry raises it to 3,
					// while page 1 stays 1.
					pageNo = Math.max(1, pageNo - 1);
					Toast.makeText(this, R.string.no_result, 3000)
					.show();
				} else {
					pageNo = Math.max(1, pageNo - 1);
					Toast.makeText(this, R.string.getdataerror, 3000)
					.show();
				}
			} catch (Exception e1) {
				// A lost reply is null here, which the JSON parser rejects with a
				// NullPointerException.
				e1.printStackTrace();
				// A page that did not arrive is asked for again on the next scroll.
				pageNo = Math.max(1, pageNo - 1);
			}
		} else {
			// The row is dropped only when the server removed it and it is still listed.
			try {
				// The bounds check matters because a refresh can clear or shorten warnList between
				// the confirm and this reply.
				if(new JSONObject(content).getInt("state") == 0 && selectedPosition >= 0 && selectedPosition < warnList.size())
					warnList.remove(selectedPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reset even when nothing was removed, so a later reply cannot remove a row the user
			// did not pick.
			selectedPosition = -1;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);

		warnList = new LinkedList();
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first row 22 with 8 visible gives 30, which equals the count when 30
				// rows are loaded, so the end of the list is on screen.
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// All three must hold: the end of the list is on screen, pages remain, and no
					// request is in flight. pageNo is raised before the call because
					// requestWarnList sends its current value.
					if (lastVisibleIndex == adapter.getCount() && pageNo < pageCount && !loading) {
						pageNo++;
						requestWarnList();
					}
				}

			}

		});

		findViewById(R.id.button_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing first empties the screen at once, and the reply then fills page
						// 1 into the empty list; the loading flag is not checked here.
						warnList.clear();
						adapter.notifyDataSetChanged();
						pageNo = 1;	
						requestWarnList();
					}
				});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				// Stored for the confirm handler and for onResponse, which both find the row by
				// this index after the dialog closes.
				selectedPosition = position;
				AlertDialog deleteAlert = new AlertDialog.Builder(Message.this)
						.setTitle(R.string.notice)
						.setMessage(R.string.sure_to_delete)					
						.setOnCancelListener(new DialogInterface.OnCancelListener() {						
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						})
						.create();
				deleteAlert.setButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {								
								WebServiceClient request = new WebServiceClient(
										Message.this, 1, true,
										"ClearExceptionMessageByID");
								HashMap params = new HashMap();
								// Login type 0 sends the user id and any other type sends the
								// selected device; the type itself goes as TypeID.
								if (ConfigStore.getInstance(Message.this)
										.getLoginType() == 0)
									params.put("ID", ConfigStore
											.getInstance(Message.this).getUserId());
								else
									params.put("ID", ConfigStore.getInstance(
											Message.this).getSelectedDevice());

								params.put("TypeID", ConfigStore.getInstance(
										Message.this).getLoginType());
								// Reads the row at selectedPosition when confirm is pressed, so
								// the list must not have changed since the long press.
								params.put("ExceptionID",
										((DeviceInfo2) warnList
												.get(selectedPosition)).id);

								request.addListener(Message.this);
								request.requestAsync(params);

								dialog.dismiss();
							}
						});
				deleteAlert.setButton2(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				deleteAlert.show();
				return false;
			}

		});
				
		requestWarnList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Replaces the shared user tree and lookup map with empty ones before
						// finishing every registered activity. Unlike Main's dialog, this one does
						// not kill the process.
						Application.userTree = new ArrayList();
						Application.usersById = new HashMap();
						Application.getInstance().finishAllActivities();
						// The Alert service is stopped only when the config does not mark it
						// unsupported.
						if (!ConfigStore.getInstance(Message.this)
								.isUnsupported()) {
							Intent mintent = new Intent();
							mintent.setClass(Message.this, Alert.class);
							stopService(mintent);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	private class MessageAdapter extends BaseAdapter {

		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return warnList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row; callers that need the data must index warnList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout itemView = null;

			// Reuses a recycled row when one is given. A new row is inflated against the parent
			// for its layout params but not attached to it.
			if (convertView == null)
				itemView = (RelativeLayout) LayoutInflater.from(context)
						.inflate(R.layout.message_list_item, parent,
								false);
			else
				itemView = (RelativeLayout) convertView;

			TextView name = (TextView) itemView.findViewById(R.id.list_item_textView_Name);
			name.setText(((DeviceInfo2) warnList.get(position)).name);

			// Enabled rows draw in grey 0x606060 and others in black; the same test colors all
			// three fields.
			if (((DeviceInfo2) warnList.get(position)).enabled)
				name.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			else
				name.setTextColor(Color.rgb(0, 0, 0));

			TextView status = (TextView) itemView
					.findViewById(R.id.list_item_textView_Status);
			status.setText(((DeviceInfo2) warnList.get(position)).warn);
			if (((DeviceInfo2) warnList.get(position)).enabled)
				status.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			else
				status.setTextColor(Color.rgb(0, 0, 0));

			TextView msg = (TextView) itemView.findViewById(R.id.list_item_textView_SendTime);
			msg.setText(((DeviceInfo2) warnList.get(position)).createDate);

			if (((DeviceInfo2) warnList.get(position)).enabled)
				msg.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			else
				msg.setTextColor(Color.rgb(0, 0, 0));

			return itemView;
		}

	}
}
