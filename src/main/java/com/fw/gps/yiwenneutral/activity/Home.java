/*
 * Builds the main menu screen shown after login. onCreate collects menu entries into menuItems
 * based on stored account settings and locale, pads them to full rows of three, and lays them out
 * as table rows across one or two ViewPager pages with dot indicators. It also starts the Alert
 * service unless the config marks the account unsupported, validates the login with a web request
 * and asks for notification permission. While the screen is resumed, a background thread asks
 * deviceStatusHandler every 10 seconds to request the selected device's status. onResponse tells
 * the replies apart by request code, and either updates the title and alarm strip or sends the
 * user back to Login.
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.model.MenuItem;
import app.model.TrackPoint;

import app.util.AppUpdateChecker;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class Home extends BActivity implements WebServiceClient.ResponseListener, OnPageChangeListener {
	TextView title;
	LinearLayout alarmLayout;
	TextView alarmText;
	private ViewPager viewPager;
	/**
	 * One dot per page, at the same index as its page in pageViews; updateIndicator keeps exactly
	 * one focused.
	 */
	private ImageView[] pageIndicators;
	/**
	 * Holds the left page, plus the right page when there are more than 12 menu items. The pager
	 * adapter reads this same list.
	 */
	private List pageViews;

	/**
	 * Passed with the notification permission request so onRequestPermissionsResult gets the same
	 * code back.
	 */
	private int permissionRequestCode = 1;
	/**
	 * Last selected device seen by onResume. It is the DeviceID sent in every status request.
	 */
	private int deviceId;
	/**
	 * Limits the recharge dialog to one attempt per selected device. onResume clears it when the
	 * selected device changes.
	 */
	private boolean rechargeTipShown;

	private List<MenuItem> menuItems;

	/**
	 * Appends in call order, and that order is the display order: left to right, three per row,
	 * top to bottom.
	 */
	private void addMenuItem(int imageId, int labelId, OnClickListener clickListener) {
		MenuItem item = new MenuItem();
		item.imageId = imageId;
		item.labelId = labelId;
		item.clickListener = clickListener;

		menuItems.add(item);
	}

	/**
	 * The client is built with code 200, so the reply lands in the 200 branch of onResponse.
	 * There, a result of 0 clears the stored login and returns to Login.
	 */
	private void validateLogin () {
		WebServiceClient request = new WebServiceClient (this, "http://api2.tracker.example/TrackerAPP.asmx", 200, false, "ValidAppLogin");
		HashMap parameters = new HashMap();
		parameters.put("URL", ConfigStore.getInstance(this).getServerPath());
		request.addListener(this);
		request.requestAsync(parameters);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10 dp at density 1.5
	 * gives 15.5, which becomes 15; 70 dp at density 2.0 gives 140.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// Loading reads this flag at the next launch to skip the Login screen.
		ConfigStore.getInstance(this).setLoggedIn(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageViews = new ArrayList();

		LayoutInflater mInflater = getLayoutInflater();
		LinearLayout left = (LinearLayout) mInflater.inflate(R.layout.home_left, null);
		LinearLayout right = (LinearLayout) getLayoutInflater().inflate(R.layout.home_right, null);
		// Only the left page is added here; the right page is added after layout, and only if
		// items overflow onto it.
		pageViews.add(left);

		title = (TextView) findViewById (R.id.textView_Title);
		alarmLayout = (LinearLayout) findViewById (R.id.linearlayout_alarm);
		alarmLayout.setVisibility(View.GONE);
		alarmText = (TextView) findViewById(R.id.textView_alarm);

		menuItems = new LinkedList();
		findViewById (R.id.linearlayout_alarm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceMessage.class);
				Home.this.startActivity(intent);
			}
		});

		// tracking
		addMenuItem(R.drawable.tracking, R.string.Tracking, new OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceTracking.class);
				Home.this.startActivity(intent);
			}
		});

		// history
		addMenuItem(R.drawable.history, R.string.History, new OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceHistory.class);
				Home.this.startActivity(intent);
			}
		});
		addMenuItem(R.drawable.electronic, R.string.Electronic, new OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceZone.class);
				Home.this.startActivity(intent);
			}
		});
		addMenuItem(R.drawable.command, R.string.Command, new OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, Setting.class);
				Home.this.startActivity(intent);
			}
		});
		// Only an exact match on the user name hides this entry, while the feedback entry below
		// compares the lowercased name. A user named AAA测试 therefore gets feedback in place of
		// device messages.
		if (!ConfigStore.getInstance(this).getUserName().equals("AAA测试")) {
			addMenuItem(R.drawable.message, R.string.DeviceMessage, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, DeviceMessage.class);
					Home.this.startActivity(intent);
				}
			});
		}
		// A user id of 0 gets no user info entry.
		if (ConfigStore.getInstance(this).getUserId() != 0) {
			addMenuItem(R.drawable.user, R.string.UserInfo, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, UserInfo.class);
					Home.this.startActivity(intent);
				}
			});
		}

		// VIP and recharge need their stored paid flags and a default locale whose string contains
		// "zh".
		if (ConfigStore.getInstance(this).isPaid2() && Locale.getDefault().toString().contains("zh")) {
			addMenuItem(R.drawable.device_vip_icon, R.string.vip, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, VIP.class);
					Home.this.startActivity(intent);
				}
			});
		}
		if (ConfigStore.getInstance(this).isPaid() && Locale.getDefault().toString().contains("zh")) {
			addMenuItem(R.drawable.recharge, R.string.recharge, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Pay.class);
					Home.this.startActivity(intent);
				}
			});
		}

		if (ConfigStore.getInstance(this).getUserName().toLowerCase().equals("aaa测试")) {
			addMenuItem(R.drawable.message, R.string.feedback, new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent data = new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:feedback@tracker.example"));
					data.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
					Home.this.startActivity(data);
				}
			});
		}

		// The report entry appears only when this stored flag equals 1.
		if (ConfigStore.getInstance(this).getNewFeature201803() == 1) {
			addMenuItem(R.drawable.report, R.string.device_report, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Report.class);
					Home.this.startActivity(intent);
				}
			});
		}

		addMenuItem(R.drawable.alarm, R.string.AlarmSetting, new OnClickListener () {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Home.this, AlarmSet.class);
				Home.this.startActivity(intent);
			}
		});
		// Navigation is offered only for map type 2.
		if (ConfigStore.getInstance(this).getMapType() == 2) {
			addMenuItem(R.drawable.navi, R.string.Navigation, new OnClickListener () {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Navigation.class);
					Home.this.startActivity(intent);
				}
			});
		}
		// Logout asks for confirmation first; only the positive button calls logout.
		addMenuItem(R.drawable.logout, R.string.logout, new OnClickListener () {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
				builder.setMessage(R.string.sure_to_logout);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		// Six entries are always added and seven are conditional, so the count is 6 to 13. Blank
		// items fill the last row; for example, 8 entries get one blank to make 9, and 13 get two
		// to make 15.
		while (menuItems.size() % 3 != 0) {
			menuItems.add(new MenuItem());
		}

		// rows of 3 items; items from index 12 on go to the second page
		TableLayout listLayout = (TableLayout) left.findViewById(R.id.home_tableLayout_left);
		TableRow row = null;
		// With 15 items, ord 0 to 11 fill four rows on the left page and ord 12 to 14 form one row
		// on the right page.
		for (int ord = 0; ord < menuItems.size(); ++ord) {
			if (ord == 12)
				listLayout = (TableLayout) right.findViewById(R.id.home_tableLayout_right);
			if (ord % 3 == 0) {
				row = new TableRow(this);
				TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				rowParams.weight = 1;
				// Every row gets a 10 dp top margin except the first row on each page (ord 0 and
				// ord 12).
				if (ord / 3 > 0 && ord != 12)
					rowParams.setMargins(0, dpToPx (this, 10), 0, 0);
				row.setLayoutParams(rowParams);
				listLayout.addView(row);
			}

			LinearLayout itemLayout = new LinearLayout(this);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams itemParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			itemParams.weight = 1;
			itemLayout.setLayoutParams(itemParams);

			// Items with label 0 get only a blank label of the same size, keeping the columns
			// aligned.
			if (menuItems.get(ord).labelId != 0) {
				Button imgButton = new Button(this);
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(dpToPx (this, 70), dpToPx (this, 70));
				imgParams.gravity = Gravity.CENTER_HORIZONTAL;
				imgButton.setLayoutParams(imgParams);
				imgButton.setBackgroundResource(menuItems.get(ord).imageId);
				if (menuItems.get(ord).clickListener != null) {
					imgButton.setOnClickListener(menuItems.get(ord).clickListener);
				}
				itemLayout.addView(imgButton);
				TextView textView = new TextView (this);
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams (dpToPx (this, 100), dpToPx (this, 20));
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				textViewParams.setMargins(0, dpToPx (this, 5), 0, 0);
				textView.setLayoutParams(textViewParams);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				// The VIP label is drawn red; all other labels are grey.
				if (menuItems.get(ord).labelId == R.string.vip)
					textView.setTextColor(0xffff0000);
				else
					textView.setTextColor(0xff888888);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView.setText(menuItems.get(ord).labelId);
				if (menuItems.get(ord).clickListener != null) {
					textView.setOnClickListener(menuItems.get(ord).clickListener);
				}
				itemLayout.addView(textView);
			} else {
				TextView textView = new TextView (this);
				LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams (dpToPx (this, 100), dpToPx (this, 20));
				textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
				textViewParams.setMargins(0, dpToPx (this, 5), 0, 0);
				textView.setLayoutParams(textViewParams);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				itemLayout.addView(textView);
			}

			// row is never null here because ord 0 always opens a row first.
			row.addView(itemLayout);
		}

		if (menuItems.size() > 12)
			pageViews.add(right);

		// The first dot starts focused to match setCurrentItem(0) below.
		pageIndicators = new ImageView[pageViews.size()];
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		for (int i = 0; i < pageIndicators.length; i++) {
			ImageView imageView = new ImageView(this);
			// These sizes and the 5 margins below are raw pixels, not dp.
			LayoutParams imageParams = new LayoutParams(10, 10);
			imageView.setLayoutParams(imageParams);
			pageIndicators[i] = imageView;
			if (i == 0) {
				pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}

			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			params.leftMargin = 5;
			params.rightMargin = 5;
			group.addView(imageView, params);
		}
		viewPager.setAdapter(new MyViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		// Indicators are hidden when there is only one page.
		if (menuItems.size() > 12)
			group.setVisibility(View.VISIBLE);
		else
			group.setVisibility(View.GONE);

		// Kept in step with the stopService calls in onResponse and showExitDialog, which
		// test the same flag. From Android O on, a background-started service must be started as a
		// foreground service.
		if (!ConfigStore.getInstance(this).isUnsupported()) {
			Intent intent = new Intent();
			intent.setClass(this, Alert.class);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
		TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
		// The privacy text is shown only for zh locales. Its link colour is taken from the first
		// ForegroundColorSpan in the HTML string so the link matches the surrounding styling; with
		// no span, the default link colour stays.
		if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
			tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
			Spanned redLinkText = Html.fromHtml(this.getResources().getString(R.string.privacy_content2));
			ForegroundColorSpan[] spans = redLinkText.getSpans(0,  redLinkText.length(), ForegroundColorSpan.class);
			if (spans.length > 0)
				tv_privacy.setLinkTextColor(spans[0].getForegroundColor());
			tv_privacy.setText(redLinkText);
		} else {
			tv_privacy.setVisibility(View.GONE);
		}

		// The login check, the update check for the stored user name and the notification prompt
		// all start once the screen is built.
		validateLogin();
		new AppUpdateChecker(this).checkUpdate(ConfigStore.getInstance(this).getUserName());
		requestNotificationPermission();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held back key from opening the dialog again; all other keys
		// get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unsupported accounts first tell the server via ExitAndroid and log out only in its callback.
	 * The ID sent is the user id for login type 0, otherwise the selected device. All other
	 * accounts log out at once.
	 */
	private void logout() {
		if (ConfigStore.getInstance(this).isUnsupported()) {
			WebServiceClient request = new WebServiceClient (this, 1,false,"ExitAndroid");
			HashMap parameters = new HashMap();
			if (ConfigStore.getInstance(this).getLoginType() == 0) {
				parameters.put("ID", ConfigStore.getInstance(this).getUserId());
			} else {
				parameters.put("ID", ConfigStore.getInstance(this).getSelectedDevice());
			}
			parameters.put("TypeID", ConfigStore.getInstance(this).getLoginType());
			request.addListener(new WebServiceClient.ResponseListener() {
				@Override
				public void onResponse(String tag, int requestHashCode,String result) {
					((Application)getApplication()).logout(Home.this);
				}
			});

			request.requestDirect(parameters);
		} else {
			((Application)getApplication()).logout(this);
		}
	}

	private void requestNotificationPermission() {
		// API 23 以下不需要动态授权，直接返回
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// API 33 及以上才需要 POST_NOTIFICATIONS 权限
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, permissionRequestCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A dismissed prompt delivers empty arrays.
		int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The modulo keeps the index inside pageViews. With two pages, positions 0 and 1 map to
		// themselves.
		arg0 = arg0 % pageViews.size();
		updateIndicator(arg0);
	}

	private void updateIndicator(int arg) {
		for (int i = 0; i < pageIndicators.length; i++) {
			if (i == arg) {
				pageIndicators[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				pageIndicators[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * Pages are the prebuilt views in the list. instantiateItem attaches the view and returns the
	 * view itself as the key, which is why isViewFromObject compares by identity. destroyItem
	 * detaches the same list element by position.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List mListViews;

		public MyViewPagerAdapter(List mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)   {
			container.removeView((View)mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View)mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	/**
	 * Interrupting ends the polling thread's sleep, and the InterruptedException leaves its loop,
	 * so no status requests are posted while paused. onResume starts a fresh thread.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
	}

	private Thread refreshThread = null;
	@Override
	protected void onResume() {
		super.onResume();
		// Switching devices re-arms the recharge tip for the new device.
		if (deviceId != ConfigStore.getInstance(this).getSelectedDevice()) {
			deviceId = ConfigStore.getInstance(this).getSelectedDevice();
			rechargeTipShown = false;
		}
		title.setText(ConfigStore.getInstance(this).getSelectedDeviceName());
		// The first check runs at once, then one every 10 seconds. A message is sent only while a
		// device id above 0 is selected.
		refreshThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						if (ConfigStore.getInstance(Home.this).getSelectedDevice() > 0)
							deviceStatusHandler.sendEmptyMessage(0);
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshThread.start();
	}


	/**
	 * Created on the thread that builds Home, so the polling thread's messages are handled there
	 * and the request starts off the polling thread. The request sends deviceId, the stored time
	 * zone, FilterWarn "0000" and the locale.
	 */
	private Handler deviceStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Tag 0 routes the reply to the device status branch of onResponse.
				WebServiceClient request = new WebServiceClient (Home.this, 0, null, "GetDeviceStatus");
				HashMap parameters = new HashMap();
				parameters.put("DeviceID", deviceId);
				parameters.put("TimeZones",ConfigStore.getInstance(Home.this).getTimeZone());
				parameters.put("FilterWarn", "0000");
				parameters.put("Language", Locale.getDefault().toString());
				request.addListener(Home.this);
				request.requestAsync(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * showRechargeDialog is reached through a message rather than called directly from onResponse.
	 */
	private Handler rechargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				showRechargeDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Replies are routed by request code: 0 is device status and 200 is login validation. Any
	 * other code is ignored.
	 */
	@Override
	public void onResponse(String tag, int requestHashCode, String result) {
		String status = "";
		if (requestHashCode == 0) {
			try {
				JSONObject object = new JSONObject(result);
				int state = object.getInt("state");
				if (state == 0) {
					TrackPoint currentLocation = new TrackPoint();
					int alStatus = 0;
					String alArrstr = "";
					// A status like "1-5min" splits to code 1 with suffix "5min"; a plain number
					// such as "2" has no suffix.
					if (object.getString("status").indexOf("-") >= 0) {
						String[] str = object.getString("status").split("-");
						alStatus = Integer.parseInt(str[0]);
						if (str.length > 1)
							alArrstr = str[1];
					} else {
						alStatus = object.getInt("status");
					}
					// Codes outside 0 to 4 leave status empty, so the title shows only the device
					// name and a trailing space.
					switch (alStatus) {
						case 1:
							status = getResources().getString(R.string.movement) + " " + alArrstr;
							break;
						case 2:
							status = getResources().getString(R.string.stationary) + " " + alArrstr;
							break;
						case 3:
							status = getResources().getString(R.string.offline) + " " + alArrstr;
							break;
						case 0:
							status = getResources().getString(R.string.notenabled) + " " + alArrstr;
							break;
						case 4:
							status = getResources().getString(R.string.arrears) + " " + alArrstr;
							// Arrears also triggers the recharge dialog, subject to its own
							// checks.
							rechargeHandler.sendEmptyMessage(0);
							break;
					}
					String titleText = ConfigStore.getInstance(this).getSelectedDeviceName() + " " + status;
					title.setText(titleText);
					// Short titles use the larger 21 dip size. For example, "Car " plus a
					// 6-character status is 10 characters and gets 21; 15 or more characters drop
					// to 16 sp.
					if (titleText.length() < 15) {
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
					} else {
						title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}

					// org.json's getString throws JSONException when the key is absent; that
					// exception is caught below. An empty warnTxt hides the strip.
					if(object.getString( "warnTxt")!=null&&object.getString( "warnTxt").length()>0){
						alarmLayout.setVisibility(View.VISIBLE);
						alarmText.setText(object.getString("warnTime") + " " + object.getString("warnTxt"));
					}else{
						alarmLayout.setVisibility(View.GONE);
					}
				} else if (state == 3001) {
					((Application)getApplication()).logout(this);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (requestHashCode == 200) {
			// A result of 0 clears the stored server, path, remember flag, access key and
			// logged-in flag. It then stops Alert under the same condition that started it, opens
			// Login and finishes Home.
			if (Integer.parseInt(result) == 0) {
				ConfigStore.getInstance(this).setServer("");
				ConfigStore.getInstance(this).setServerPath("");
				ConfigStore.getInstance(this).setLoginRemember(false);
				ConfigStore.getInstance(this).setAccessKey("");
				ConfigStore.getInstance(Home.this).setLoggedIn(false);

				if (!ConfigStore.getInstance(Home.this).isUnsupported()) {
					Intent intent = new Intent();
					intent.setClass(this, Alert.class);
					stopService(intent);
				}

				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				this.startActivity(intent);
				this.finish();
			}
		}
	}

	/**
	 * The flag is set before the checks, so each device selection gets at most one attempt even
	 * when the dialog is not shown. Showing it requires both paid flags and a zh locale; the
	 * positive button opens VIP.
	 */
	protected void showRechargeDialog() {
		if (rechargeTipShown) {
			return;
		}
		rechargeTipShown = true;
		if (!ConfigStore.getInstance(this).isPaid()) {
			return;
		}
		if (!ConfigStore.getInstance(this).isPaid2()) {
			return;
		}
		if (!Locale.getDefault().toString().contains("zh")) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.recharge_tips);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.recharge, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(Home.this, VIP.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Confirming resets the static user caches on Application, finishes all activities and stops
	 * the Alert service if onCreate started it.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Application.userTree = new ArrayList ();
				Application.usersById = new HashMap();
				Application.getInstance().finishAllActivities();
				if (!ConfigStore.getInstance(Home.this).isUnsupported()) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Alert.class);
					stopService(intent);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
