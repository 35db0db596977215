/*
 * Hosts the app's four main screens as tabs: Home, DeviceList, Monitoring and Message. Each tab is
 * built from the same indicator layout with its own label and icon, and is backed by an intent to
 * that activity. onCreate builds the tabs, registers this activity in the shared Application list
 * and asks for notification permission; onDestroy removes it from that list. Between onResume and
 * onPause a receiver listens for the package name plus ".device" and switches to the first tab.
 * The back key opens a confirm dialog whose positive choice kills the process.
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

@TargetApi(26)
public class Main extends TabActivity {

	/**
	 * Set in onCreate and read by deviceReceiver, which is registered only in onResume and so can
	 * only fire after this is assigned.
	 */
	private TabHost tabHost;
	/**
	 * Passed with the permission request; the same value comes back as requestCode in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Index 0 is the Home tab because it is added first in onCreate; changing the addTab
			// order changes which screen this selects.
			if (action.equals(getPackageName() + ".device"))
				tabHost.setCurrentTab(0);
		}
	};

	/**
	 * Returns early below API 33, where POST_NOTIFICATIONS is not a runtime permission, or when it
	 * is already granted; otherwise it shows the system prompt, whose answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestNotificationPermission() {
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		if (sdkInt < 23) { //小于23默认获取
			return;
		}
		if (sdkInt < 33) { //小于33无需申请
			return;
		}
		if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},permissionRequestCode);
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
						// Kills the whole process rather than finishing activities, so everything
						// running in this process ends with it.
						android.os.Process.killProcess(android.os.Process.myPid());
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Paired with removeActivity in onDestroy, so the Application's activity list holds this
		// instance only while it exists.
		Application.getInstance().addActivity(this);

		tabHost = getTabHost();

		// Home
		View tabIndicatorHome = LayoutInflater.from(this).inflate(
				R.layout.main_tab_item_view, null);
		// Each tab repeats this pattern: inflate main_tab_item_view with no parent, set its text
		// and icon, then add a spec whose content is an intent for the tab's activity.
		TextView textViewHome = (TextView) tabIndicatorHome
				.findViewById(R.id.tab_item_view_textview);
		ImageView imageViewHome = (ImageView) tabIndicatorHome
				.findViewById(R.id.tab_item_view_imageview);
		textViewHome.setText(com.fw.gps.yiwenneutral.R.string.Home);
		imageViewHome.setImageResource(R.drawable.main_tab_home);

		Intent intentHome = new Intent().setClass(this, Home.class);
		tabHost.addTab(tabHost.newTabSpec("tab_home").setIndicator(tabIndicatorHome)
				.setContent(intentHome));

		// DevList
		View tabIndicatorList = LayoutInflater.from(this).inflate(
				R.layout.main_tab_item_view, null);
		TextView textViewList = (TextView) tabIndicatorList
				.findViewById(R.id.tab_item_view_textview);
		ImageView imageViewList = (ImageView) tabIndicatorList
				.findViewById(R.id.tab_item_view_imageview);
		textViewList.setText(com.fw.gps.yiwenneutral.R.string.DeviceList);
		imageViewList.setImageResource(R.drawable.main_tab_list);
		Intent intentList = new Intent().setClass(this, DeviceList.class);
		tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator(tabIndicatorList)
				.setContent(intentList));
		
		//Monitoring
		View tabIndicatorMonitoring = LayoutInflater.from(this).inflate(
				R.layout.main_tab_item_view, null);
		TextView textViewMonitoring = (TextView) tabIndicatorMonitoring
				.findViewById(R.id.tab_item_view_textview);		
		ImageView imageViewMonitoring = (ImageView) tabIndicatorMonitoring
				.findViewById(R.id.tab_item_view_imageview);
		textViewMonitoring.setText(com.fw.gps.yiwenneutral.R.string.Monitoring);
		imageViewMonitoring.setImageResource(R.drawable.main_tab_tracking);
		Intent intentMonitoring = new Intent();
		intentMonitoring.setClass(this, Monitoring.class);		
		tabHost.addTab(tabHost.newTabSpec("tab_monitoring")
				.setIndicator(tabIndicatorMonitoring).setContent(intentMonitoring));
		
		// Message
		View tabIndicatorMessage = LayoutInflater.from(this).inflate(
				R.layout.main_tab_item_view, null);
		TextView textViewMessage = (TextView) tabIndicatorMessage
				.findViewById(R.id.tab_item_view_textview);
		ImageView imageViewMessage = (ImageView) tabIndicatorMessage
				.findViewById(R.id.tab_item_view_imageview);
		textViewMessage.setText(com.fw.gps.yiwenneutral.R.string.Message);
		imageViewMessage.setImageResource(R.drawable.main_tab_message);
		Intent intentMessage = new Intent().setClass(this, Message.class);
		tabHost.addTab(tabHost.newTabSpec("tab_message")
				.setIndicator(tabIndicatorMessage).setContent(intentMessage));
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
			}
		});

		requestNotificationPermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Application.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down event opens the dialog, so holding back does not stack dialogs;
		// returning true stops the default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; each pause follows a resume, so the receiver is
		// registered whenever this runs.
		unregisterReceiver(deviceReceiver);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		// A dismissed prompt delivers empty arrays.
		int permissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
	}



	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getPackageName() + ".device");
		// API 26 and later use the overload that takes an export flag; lower levels use the
		// two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= 26)
			registerReceiver(deviceReceiver, intentFilter,
					Context.RECEIVER_EXPORTED);
		else
			registerReceiver(deviceReceiver, intentFilter);
	}

}
