/*
 * Runs the login screen: a two-tab form (account name or plate) that checks input, finds the
 * server's service path and sends a Login request whose reply arrives in onResponse. If the typed
 * server matches the stored one, onClick sends Login at once and connectTask only refreshes the
 * path. Otherwise connectAndLogin fetches the path first and then sends Login on the UI thread. An
 * account login stores settings in ConfigStore and requests the device list before opening Main,
 * while a plate login opens Home. ServerAdapter fills the server drop-down, and three Handlers let
 * the background fetch show progress and errors.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.view.DropEditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.map.MapViewFragment;
import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the login button's click listener and as the reply listener for both requests it sends,
 * which are told apart by request id: 0 for Login and 1 for GetDeviceList.
 */
public class Login extends TabActivity implements View.OnClickListener, WebServiceClient.ResponseListener {
	private Button loginButton;
	private EditText accountEdit;
	private EditText passwordEdit;
	private CheckBox rememberCheck;
	private Spinner mapTypeSpinner;
	private TabHost tabHost;
	private DropEditText serverEdit;
	/**
	 * Tags of the two tabs. The current tag decides the LoginType sent (0 for the account tab, 1
	 * for the plate tab) and which nested object onResponse reads from a successful reply.
	 */
	private static String usernameTabTag = "tab_username";
	private static String plateTabTag = "tab_plate";
	/**
	 * Set by onClick before connectTask starts. True means connectAndLogin must show progress and
	 * send Login itself after storing the fetched path. False means Login was already sent and the
	 * fetch only refreshes the stored server and path.
	 */
	private boolean loginAfterFetch;
	private String userName;
	private String plateName;
	private String userPassword;
	private String platePassword;
	ImageView logoView;
	private ProgressDialog progressDialog;
	/**
	 * Written by connectAndLogin on its background thread just before toastHandler is signalled,
	 * and read later on the main thread.
	 */
	private String errorMessage;
	/**
	 * Time of the last accepted login click. It starts at 0, so the first click always passes the
	 * one-second guard, including the automatic click from onCreate.
	 */
	private long lastClickTime = 0;
	/**
	 * Trimmed password of the current attempt. onClick and connectAndLogin set it, and
	 * onActivityResult replaces it. onResponse compares it against the list of simple passwords.
	 */
	private String currentPassword;
	ServerAdapter serverAdapter;
	/**
	 * Asks the user to bind a phone number. The positive button opens BindPhoneAct with the
	 * account or device id and a TypeID of 0 for an account login or 1 for a plate login; the
	 * negative button only closes the dialog. Login does not go on from here in either case.
	 */
	private void showBindPhoneDialog(final int id, final int typeId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.bind_mobile_phone_number_des);
		dialog.setTitle(R.string.bind_mobile_phone_number);
		dialog.setPositiveButton(R.string.debinding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Login.this,BindPhoneAct.class);
				intent.putExtra("ID", id);
				intent.putExtra("TypeID", typeId);
				startActivity(intent);
			}
		});
		dialog.setNegativeButton(R.string.not_binding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	/**
	 * Handles both requests. A non-zero requestId is the GetDeviceList reply; anything else is the
	 * Login reply, where state 0 means success, 3004 means a server notice and any other value
	 * means wrong credentials. A reply that is not valid JSON is only printed.
	 */
	@Override
	public void onResponse(String requestUrl, int requestId, String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			if (requestId != 0) {
				// The list is cached in Application first, because the loop and the fallback below
				// read it back through getCachedArray.
				if (json.getInt("state") == 0) {
					((Application) getApplication()).cacheArray(json.getJSONArray("arr"), responseData);
					// Remembers the earlier device, then clears the choice so that it survives
					// only if that id is still listed. For example, stored id 42 with list ids 17
					// and 42 keeps 42; with ids 17 and 30 the selection stays 0 and the fallback
					// below picks 17.
					int selectedDevice = ConfigStore.getInstance(Login.this).getSelectedDevice();
					ConfigStore.getInstance(Login.this).setSelectedDevice(0);
					for (int i = 0; i < Application.getCachedArray().length(); i++) {
						JSONObject deviceObject = Application.getCachedArray().getJSONObject(i);
						if (selectedDevice == deviceObject.getInt("id")) {
							ConfigStore.getInstance(Login.this).setSelectedDevice(deviceObject.getInt("id"));
							ConfigStore.getInstance(Login.this).setSelectedDeviceName(deviceObject.getString("name"));
							ConfigStore.getInstance(Login.this).setCommand(deviceObject.getString("sendCommand"));
							if(deviceObject.has("isXm")) {
								ConfigStore.getInstance(Login.this).setXm(deviceObject.getInt("isXm") == 1);
							}
							if(deviceObject.has("voice")) {
								ConfigStore.getInstance(Login.this).setVoice(deviceObject.getInt("voice") == 1);
							}
							// VIP values arrive as strings and are parsed to ints. Without IsVIP
							// the defaults are non-VIP, address flag 0 and upload value 15.
							if(deviceObject.has("IsVIP")) {
								ConfigStore.getInstance(Login.this).setVip(Integer.parseInt(deviceObject.getString("IsVIP")) == 1);
								ConfigStore.getInstance(Login.this).setVipAddress(Integer.parseInt(deviceObject.getString("VIPAddress")));
								ConfigStore.getInstance(Login.this).setVipUpload(Integer.parseInt(deviceObject.getString("VIPUpload")));
							}else {
								ConfigStore.getInstance(Login.this).setVip(false);
								ConfigStore.getInstance(Login.this).setVipAddress(0);
								ConfigStore.getInstance(Login.this).setVipUpload(15);
							}
							break;
						}
					}
					// Falls back to the first device when no stored id matched. With an empty list
					// nothing is selected, and Main still opens with device 0.
					if (ConfigStore.getInstance(Login.this).getSelectedDevice() == 0 && Application.getCachedArray().length() > 0) {
						JSONObject deviceObject = Application.getCachedArray().getJSONObject(0);
						ConfigStore.getInstance(Login.this).setSelectedDevice(deviceObject.getInt("id"));
						ConfigStore.getInstance(Login.this).setSelectedDeviceName(deviceObject.getString("name"));
						ConfigStore.getInstance(Login.this).setCommand(deviceObject.getString("sendCommand"));
						if(deviceObject.has("isXm")) {
							ConfigStore.getInstance(Login.this).setXm(deviceObject.getInt("isXm") == 1);
						}
						if(deviceObject.has("voice")) {
							ConfigStore.getInstance(Login.this).setVoice(deviceObject.getInt("voice") == 1);
						}
						if(deviceObject.has("IsVIP")) {
							ConfigStore.getInstance(Login.this).setVip(Integer.parseInt(deviceObject.getString("IsVIP")) == 1);
							ConfigStore.getInstance(Login.this).setVipAddress(Integer.parseInt(deviceObject.getString("VIPAddress")));
							ConfigStore.getInstance(Login.this).setVipUpload(Integer.parseInt(deviceObject.getString("VIPUpload")));
						}else {
							ConfigStore.getInstance(Login.this).setVip(false);
							ConfigStore.getInstance(Login.this).setVipAddress(0);
							ConfigStore.getInstance(Login.this).setVipUpload(15);
						}
					}
					// Main opens only after a successful device list. finish removes the login
					// screen so Back does not return to it.
					Intent intent = new Intent();
					intent.setClass(this, Main.class);
					startActivity(intent);
					finish();
				} else if(json.getInt("state") == 2002){
					Toast.makeText(this, R.string.nodevice, 3000).show();
				}else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
				// Stops here so the device-list reply never falls through to the Login handling
				// below.
				return;
			}
			if (json.getInt("state") == 0) {
				// Saved map types 4 and 5 are the values onClick saves for config types 1 and 4.
				// In a zh_CN locale, when the server path contains neither of two specific host
				// names, this resets the choice to config type 2 and saved type 1, the same pair
				// onClick saves for type 2.
				if (MapViewFragment.getSavedMapType() == 4 || MapViewFragment.getSavedMapType() == 5) {
					if (ConfigStore.getInstance(this).getServerPath().indexOf("tracker-one.example") == -1
							&& ConfigStore.getInstance(this).getServerPath().indexOf("tracker-two.example") == -1
							&& Locale.getDefault().toString().toLowerCase().contains("zh")
							&& Locale.getDefault().getCountry().equals("CN")) {
						ConfigStore.getInstance(Login.this).setMapType(2);
						MapViewFragment.saveMapType(1, 1);
					}
				}
				// Credentials are stored from the raw field text rather than the trimmed values.
				// The login type stored is 0 for the account tab and 1 for the plate tab.
				ConfigStore.getInstance(Login.this).setUserName(accountEdit.getText().toString());
				ConfigStore.getInstance(Login.this).setUserPass(passwordEdit.getText().toString());
				ConfigStore.getInstance(Login.this).setLoginType(tabHost.getCurrentTabTag() == usernameTabTag ? 0 : 1);
				if (tabHost.getCurrentTabTag() == usernameTabTag) {
					JSONObject userInfo;
					try {
						// userInfo is a JSON string nested inside the reply, which is why it is
						// parsed a second time. If warnStr, userID or timeZone is missing, this
						// branch throws and ends without navigating.
						userInfo = new JSONObject(json.getString("userInfo"));
						// 报警设置
						String warnStr = userInfo.getString("warnStr");
						if (warnStr == null || warnStr.length() == 0) {
							warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";
						}
						// Only the first three dash-separated flags are used: alarm alert, sound
						// and vibration, each on when its value is 1. For example, 1-0-1 gives
						// alert on, sound off and vibration on. An empty string takes the all-ones
						// default, so all three are on.
						String[] warnArr = warnStr.split("-");
						ConfigStore.getInstance(this).setAlarmAlert(Integer.parseInt(warnArr[0]) == 1);
						ConfigStore.getInstance(this).setAlertSound(Integer.parseInt(warnArr[1]) == 1);
						ConfigStore.getInstance(this).setAlertVibration(Integer.parseInt(warnArr[2]) == 1);
						int ouserID = userInfo.getInt("userID");
						// If this is a different account from last time, the selected device is
						// cleared so the device-list reply cannot restore another user's device
						// id.
						if (ConfigStore.getInstance(Login.this).getUserId() != ouserID) {
							ConfigStore.getInstance(Login.this).setSelectedDevice(0);
							ConfigStore.getInstance(Login.this).setSelectedDeviceName(null);
						}
						ConfigStore.getInstance(Login.this).setUserId(ouserID);
						ConfigStore.getInstance(Login.this).setOuserId(ouserID);
						ConfigStore.getInstance(this).setTimeZone(userInfo.getString("timeZone"));
						// Optional keys get defaults when absent: no risk URL, feature flags 0, an
						// empty access key, unpaid, and ads shown. The paid and ad flags are on
						// only for the exact string 1.
						if (userInfo.has("fkurl")) {
							ConfigStore.getInstance(Login.this).setRiskUrl(userInfo.getString("fkurl"));
							ConfigStore.getInstance(Login.this).setHasRisk(true);
						} else {
							ConfigStore.getInstance(Login.this).setHasRisk(false);
						}
						if (userInfo.has("new201710")) {
							ConfigStore.getInstance(Login.this).setNewFeature201710(userInfo.getInt("new201710"));
						} else {
							ConfigStore.getInstance(Login.this).setNewFeature201710(0);
						}
						if (userInfo.has("new201803")) {
							ConfigStore.getInstance(Login.this).setNewFeature201803(userInfo.getInt("new201803"));
						} else {
							ConfigStore.getInstance(Login.this).setNewFeature201803(0);
						}
						if (userInfo.has("key2018")) {
							ConfigStore.getInstance(Login.this).setAccessKey(userInfo.getString("key2018"));
						} else {
							ConfigStore.getInstance(Login.this).setAccessKey("");
						}
						if (userInfo.has("isPay")) {
							ConfigStore.getInstance(Login.this).setPaid(userInfo.getString("isPay").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setPaid(false);
						}
						if (userInfo.has("isPay2")) {
							ConfigStore.getInstance(Login.this).setPaid2(userInfo.getString("isPay2").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setPaid2(false);
						}
						if (userInfo.has("showAd")) {
							ConfigStore.getInstance(Login.this).setAd(userInfo.getString("showAd").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setAd(true);
						}
						
						// Outside debug builds, a password equal to one of these simple values
						// stops the login and opens Password with request code 1. The field is
						// cleared first; onActivityResult puts the returned password back, and the
						// user must press login again.
						if(!Application.isDebug&&(currentPassword.trim().equals("123") || currentPassword.trim().equals("111") || currentPassword.trim().equals("888888") || currentPassword.trim().equals("666666") || currentPassword.trim().equals("123123") || currentPassword.trim().equals("123456"))){
							Toast.makeText(this, getResources().getString(R.string.reset_password_tips), Toast.LENGTH_SHORT).show();
							passwordEdit.setText("");
							Intent intent = new Intent(Login.this, Password.class);
							startActivityForResult(intent, 1);
							return ;
						}
						// In a zh_CN locale outside debug builds, a gaPhone value of 0 asks for
						// phone binding instead of loading devices, passing the account id with
						// TypeID 0.
						if(Locale.getDefault().toString().toLowerCase().contains("zh")
								&& Locale.getDefault().getCountry().equals("CN") && userInfo.has("gaPhone")&& !Application.isDebug && userInfo.getString("gaPhone").equals("0")) {
							showBindPhoneDialog(ouserID, 0);
							return;
						}
						// Request id 1 sends the reply to the device-list branch at the top of
						// onResponse. PageNo 1 with PageCount 999999 asks for every device in a
						// single page.
						WebServiceClient client = new WebServiceClient(this, 1, (String) this.getResources().getText(R.string.loading),
								"GetDeviceList", true);
						HashMap<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("ID", ConfigStore.getInstance(Login.this).getUserId());
						parameters.put("PageNo", 1);
						parameters.put("PageCount", 999999);
						parameters.put("TypeID", 0);
						parameters.put("IsAll", Boolean.TRUE);
						parameters.put("Language",Locale.getDefault().toString());
						client.addListener(this);
						client.requestAsync(parameters);
						// The warning toast uses the application context and appears after the
						// device-list request is already sent, so this return does not stop the
						// later move to Main.
						if(userInfo.has("warnMsg")) {
							String msg = userInfo.getString("warnMsg");
							if(msg!=null&&msg.length()>0) {
								Toast.makeText(Application.getInstance().getAppContext(), msg, Toast.LENGTH_LONG).show();
								return ;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					JSONObject deviceInfo;
					try {
						// Plate login: the reply carries one device as a nested JSON string. It
						// becomes the selected device directly with user id 0, and no device-list
						// request follows.
						deviceInfo = new JSONObject(json.getString("deviceInfo"));
						String warnStr = deviceInfo.getString("warnStr");
						if (warnStr == null || warnStr.length() == 0) {
							warnStr = "1-1-1-1-1-1-1-1-1-1-1-1-1";
						}
						String[] warnArr = warnStr.split("-");
						ConfigStore.getInstance(Login.this).setAlarmAlert(Integer.parseInt(warnArr[0]) == 1);
						ConfigStore.getInstance(Login.this).setAlertSound(Integer.parseInt(warnArr[1]) == 1);
						ConfigStore.getInstance(Login.this).setAlertVibration(Integer.parseInt(warnArr[2]) == 1);
						int deviceId = deviceInfo.getInt("deviceID");
						ConfigStore.getInstance(Login.this).setSelectedDevice(deviceId);
						ConfigStore.getInstance(Login.this).setSelectedDeviceName(deviceInfo.getString("deviceName"));
						ConfigStore.getInstance(Login.this).setCommand(deviceInfo.getString("sendCommand"));
						ConfigStore.getInstance(Login.this).setUserId(0);
						ConfigStore.getInstance(this).setTimeZone(deviceInfo.getString("timeZone"));
						if (deviceInfo.has("fkurl")) {
							ConfigStore.getInstance(this).setRiskUrl(deviceInfo.getString("fkurl"));
							ConfigStore.getInstance(this).setHasRisk(true);
						} else {
							ConfigStore.getInstance(this).setHasRisk(false);
						}
						if(deviceInfo.has("isXm")) {
							ConfigStore.getInstance(Login.this).setXm(deviceInfo.getInt("isXm") == 1);
						}
						if(deviceInfo.has("voice")) {
							ConfigStore.getInstance(Login.this).setVoice(deviceInfo.getInt("voice") == 1);
						}
						if(deviceInfo.has("IsVIP")) {
							ConfigStore.getInstance(Login.this).setVip(Integer.parseInt(deviceInfo.getString("IsVIP")) == 1);
							ConfigStore.getInstance(Login.this).setVipAddress(Integer.parseInt(deviceInfo.getString("VIPAddress")));
							ConfigStore.getInstance(Login.this).setVipUpload(Integer.parseInt(deviceInfo.getString("VIPUpload")));
						}else {
							ConfigStore.getInstance(Login.this).setVip(false);
							ConfigStore.getInstance(Login.this).setVipAddress(0);
							ConfigStore.getInstance(Login.this).setVipUpload(15);
						}
						// A missing or non-numeric model falls back to 0 instead of ending the
						// login.
						try {
						ConfigStore.getInstance(Login.this).setSelectedDeviceModel(deviceInfo.getInt("model"));
						}catch (Exception e) {
							ConfigStore.getInstance(Login.this).setSelectedDeviceModel(0);
						}
						if (deviceInfo.has("new201710")) {
							ConfigStore.getInstance(Login.this).setNewFeature201710(deviceInfo.getInt("new201710"));
						} else {
							ConfigStore.getInstance(Login.this).setNewFeature201710(0);
						}
						if (deviceInfo.has("key2018")) {
							ConfigStore.getInstance(Login.this).setAccessKey(deviceInfo.getString("key2018"));
						} else {
							ConfigStore.getInstance(Login.this).setAccessKey("");
						}
						if (deviceInfo.has("new201803")) {
							ConfigStore.getInstance(Login.this).setNewFeature201803(deviceInfo.getInt("new201803"));
						} else {
							ConfigStore.getInstance(Login.this).setNewFeature201803(0);
						}
						
						if (deviceInfo.has("isPay")) {
							ConfigStore.getInstance(Login.this).setPaid(deviceInfo.getString("isPay").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setPaid(false);
						}
						if (deviceInfo.has("isPay2")) {
							ConfigStore.getInstance(Login.this).setPaid2(deviceInfo.getString("isPay2").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setPaid2(false);
						}
						
						if (deviceInfo.has("showAd")) {
							ConfigStore.getInstance(Login.this).setAd(deviceInfo.getString("showAd").equals("1"));
						} else {
							ConfigStore.getInstance(Login.this).setAd(true);
						}
						// Unlike the account branch, a warning here is only shown as a toast, and
						// navigation continues.
						if(deviceInfo.has("warnMsg")) {
							String warnMsg = deviceInfo.getString("warnMsg");
							if(warnMsg!=null&&warnMsg.length()>0) {
								Toast.makeText(this, warnMsg, Toast.LENGTH_LONG).show();
							}
						}
						
						Intent intent = new Intent();
						// Same simple-password check as the account branch. The Intent created
						// above is replaced by one for Password.
						if(!Application.isDebug&&(currentPassword.trim().equals("123") || currentPassword.trim().equals("111") || currentPassword.trim().equals("888888") || currentPassword.trim().equals("666666") || currentPassword.trim().equals("123123") || currentPassword.trim().equals("123456"))){
							Toast.makeText(this, getResources().getString(R.string.reset_password_tips), Toast.LENGTH_SHORT).show();
							passwordEdit.setText("");
							intent = new Intent(Login.this, Password.class);
							startActivityForResult(intent, 1);
							return ;
						}
						// The binding prompt for plate logins passes the device id with TypeID 1.
						if(Locale.getDefault().toString().toLowerCase().contains("zh")
								&& Locale.getDefault().getCountry().equals("CN") && deviceInfo.has("gaPhone")&& !Application.isDebug&&deviceInfo.getString("gaPhone").equals("0")) {
							showBindPhoneDialog(deviceId, 1);
							return;
						}
						// Plate logins open Home, not Main, and the login screen is finished.
						intent.setClass(this, Home.class);
						startActivity(intent);
						finish();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if(json.getInt("state") == 3004){
				try {
					if(json.has("str")) {
						String warnMsg = json.getString("str");
						if(warnMsg!=null&&warnMsg.length()>0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(R.string.notice);
							builder.setMessage(warnMsg);
							builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
							return ;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else {
				// Any other state is reported as a credential error worded for the current tab.
				if (tabHost.getCurrentTabTag() == usernameTabTag) {
					Toast.makeText(this, R.string.username_or_password_error, 3000).show();
				} else {
					Toast.makeText(this, R.string.plate_or_password_error, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Takes the new password from Password (request code 1) and puts it back in the field. Any
	 * other result, including cancel, leaves the cleared field empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==RESULT_OK) {
			currentPassword = data.getStringExtra("password");
			passwordEdit.setText(currentPassword);
		}
	}
	/**
	 * Login button handler, also reached through performClick from onCreate, the keyboard Done
	 * action and the demo link. It maps the map choice, checks the form and the privacy box, then
	 * starts one of the two login paths.
	 */
	@Override
	public void onClick(View v) {
		// Clicks less than 1000 ms after the last accepted one are ignored, so a double tap cannot
		// send two Login requests.
		if (System.currentTimeMillis() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// Maps the config map type (spinner position + 1) to the value MapViewFragment saves. Type
		// 1 becomes 4 in a zh_CN non-debug locale or without Google Play services, and 2
		// otherwise; 2 becomes 1; 3 stays 3; 4 becomes 5. Other values save nothing.
		switch (ConfigStore.getInstance(this).getMapType()) {
		case 1:
			if ((Locale.getDefault().toString().toLowerCase().contains("zh")
					&& Locale.getDefault().getCountry().equals("CN")&& !Application.isDebug)
					|| !isGooglePlayAvailable()) {
				MapViewFragment.saveMapType(4, 1);
			} else {
				MapViewFragment.saveMapType(2, 1);
			}
			break;
		case 2:
			MapViewFragment.saveMapType(1, 1);
			break;
		case 3:
			MapViewFragment.saveMapType(3, 1);
			break;
		case 4:
			MapViewFragment.saveMapType(5, 1);
			break;
		default:
			break;
		}
		// The remember choice is stored even if the checks below fail.
		ConfigStore.getInstance(Login.this).setLoginRemember(rememberCheck.isChecked());
		String server = serverEdit.getText().toString().trim();
		// An ideographic full stop in the server name is turned into a dot and written back to the
		// field, so connectAndLogin, which rereads the field, sees the corrected text.
		if(server.contains("。")) {
			server = server.replace("。", ".");
			serverEdit.setText(server);
		}
		server = server.replace("http://", "");
		String userName = accountEdit.getText().toString().trim();
		currentPassword = passwordEdit.getText().toString().trim();
		// Checks run in the order server, name, password, and only the first failure is toasted.
		// The name message depends on the current tab.
		if (server == null || server.length() == 0) {
			Toast.makeText(Login.this, R.string.server_cannot_be_null, 3000).show();
		} else if (userName == null || userName.length() == 0) {
			if (tabHost.getCurrentTabTag() == usernameTabTag) {
				Toast.makeText(Login.this, R.string.username_cannot_be_null, 3000).show();
			} else {
				Toast.makeText(Login.this, R.string.plate_cannot_be_null, 3000).show();
			}
		} else if (currentPassword == null || currentPassword.length() == 0) {
			Toast.makeText(Login.this, R.string.password_cannot_be_null, 3000).show();
		} else {
			// With the privacy box unchecked, a non-cancelable notice is shown and login stops. A
			// checked box also records consent in ConfigStore.
			CheckBox cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);
			if(!cbPrivacy.isChecked()){
				TextView msgView = new TextView(Login.this);
				msgView.setPadding(20, 20, 20, 20);
				String privacyContent = getResources().getString(R.string.privacy_content_check_alert);
				msgView.setMovementMethod(LinkMovementMethod.getInstance());
				msgView.setText(Html.fromHtml(privacyContent));
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
				alertDialog.setTitle(R.string.privacy_title);
				alertDialog.setView(msgView);
				alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				Dialog dialog =  alertDialog.create();
				dialog.setCancelable(false);
				dialog.show();
				return ;
			}else{
				ConfigStore.getInstance(Login.this).setPrivacy(true); 
			}
			// Relaxes the StrictMode thread policy for the main thread before SDKs are started
			// through Application.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			((Application)getApplication()).initSdks();
			// 连接切换
			if (server.toLowerCase(Locale.ROOT).equals(ConfigStore.getInstance(Login.this).getServer())) {
				// The lowercased typed server matches the stored one, which connectAndLogin stores
				// lowercased, so the known path is used: Login is sent now and connectTask only
				// refreshes server and path without a progress dialog.
				loginAfterFetch = false;
				Calendar cal = Calendar.getInstance();
				// Builds the GMT string from the device time zone: the zone and daylight offsets
				// in ms become minutes, then hours and minutes. For UTC+5:30, 19800000 ms gives
				// 330 min, h = 5 and m = 30, sent as 5:30; UTC+8 gives 480 min, sent as 8:00.
				int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				int gmt = offset / 60 / 1000;
				int h = gmt/60;
				int m = gmt-h*60;
				WebServiceClient client = new WebServiceClient(Login.this, 0, (String) this.getResources().getText(R.string.loging),
						"Login");
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("Name", userName);
				parameters.put("Pass", currentPassword);
				parameters.put("LoginType", tabHost.getCurrentTabTag()==usernameTabTag?0:1);
				parameters.put("GMT", h+":"
						+ String.format(Locale.ENGLISH, "%02d", m));
				parameters.put("LoginAPP", Application.tag);
				client.addListener(this);
				client.requestAsync(parameters);
				new Thread(connectTask).start();
			} else {
				// Different server: connectAndLogin must fetch its path first and then send Login
				// itself.
				loginAfterFetch = true;
				new Thread(connectTask).start();
			}
		}
	}

	/**
	 * Builds the tabs, the server drop-down, the map spinner and the privacy text, and restores
	 * saved values from ConfigStore. It may start an automatic login when consent is already
	 * recorded and the user is marked as logged in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above must come before setContentView, or Android throws.
		setContentView(R.layout.login);
		tabHost = getTabHost();
		View usernameTabView = LayoutInflater.from(Login.this).inflate(R.layout.login_tab_item_view, null);
		TextView usernameTabTextView = (TextView) usernameTabView.findViewById(R.id.tab_item_view_textview);
		usernameTabTextView.setText(R.string.loginbyUserName);
		// Both tab indicators inflate the same item layout; each tab shows its own content layout
		// id.
		tabHost.addTab(tabHost.newTabSpec(usernameTabTag).setIndicator(usernameTabView).setContent(R.id.login_layout_user));
		View plateTabView = LayoutInflater.from(Login.this).inflate(R.layout.login_tab_item_view, null);
		TextView plateTabTextView = (TextView) plateTabView.findViewById(R.id.tab_item_view_textview);
		plateTabTextView.setText(R.string.loginbyPlate);
		tabHost.addTab(tabHost.newTabSpec(plateTabTag).setIndicator(plateTabView).setContent(R.id.login_layout_plate));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				if (s == usernameTabTag) {
					accountEdit.setHint(R.string.username);
					userName = accountEdit.getText().toString().trim();
					userPassword = passwordEdit.getText().toString().trim();
					accountEdit.setText(plateName);
					passwordEdit.setText(platePassword);
				} else {
					accountEdit.setHint(R.string.plate);
					plateName = accountEdit.getText().toString().trim();
					platePassword = passwordEdit.getText().toString().trim();
					accountEdit.setText(userName);
					passwordEdit.setText(userPassword);
				}
			}
		});
		serverEdit = (DropEditText)findViewById(R.id.editText_Server);
		serverAdapter = new ServerAdapter(this);
		
		serverEdit.setAdapter(serverAdapter);
		// The server list is fetched only when the drop-down opens while the adapter is empty, so
		// a filled list is never requested again. A reply whose state is not 0 adds nothing.
		serverEdit.setListener(new DropEditText.OnDropDownShowListener() {
			
			@Override
			public void onDropDownShown(View anchorView) {
				if(serverAdapter.getCount()==0) {
					WebServiceClient client = new WebServiceClient(Login.this, "http://api2.tracker-service.example/AppService.asmx", 0, false, "GetAppUrl");
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					client.addListener(new WebServiceClient.ResponseListener() {
						public void onResponse(String requestUrl, int requestId, String responseData) {
							try {
								JSONObject json = new JSONObject(responseData);
								if (json.getInt("state") == 0) {
									JSONArray dataArray = json.getJSONArray("arr");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject jsonObj = dataArray.getJSONObject(i);
										serverAdapter.addItem(jsonObj.getString("url"));
									}
									serverAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					client.requestAsync(parameters);
				}
			}
		});
		
		 // These fields are assigned after the tab-change listener is registered but before any
		 // tab change below, so the listener finds them set.
		 accountEdit = (EditText) findViewById(R.id.editText_UserName);
		 passwordEdit = (EditText) findViewById(R.id.editText_Password);
		mapTypeSpinner = (Spinner) findViewById(R.id.spinner_mapType);
		String[] ctypes = new String[] { getResources().getString(R.string.googleMap),
				getResources().getString(R.string.baiduMap), getResources().getString(R.string.aMap), getResources().getString(R.string.tdtMap) };
		ArrayAdapter<String> cadapter = new ArrayAdapter<String>(Login.this, R.layout.spinner_item, ctypes);
		mapTypeSpinner.setAdapter(cadapter);
		// A stored map type from 1 to 4 selects spinner position type − 1; for example, type 3
		// selects position 2. Any other value defaults to type 2 for locales containing zh and to
		// type 1 otherwise.
		if (ConfigStore.getInstance(Login.this).getMapType() > 0 && mapTypeSpinner.getCount() > 1&&ConfigStore.getInstance(Login.this).getMapType()<=4) {
			mapTypeSpinner.setSelection(ConfigStore.getInstance(Login.this).getMapType() - 1);
		} else {
			if(Locale.getDefault().toString().indexOf("zh")>-1) {
				ConfigStore.getInstance(Login.this).setMapType(2);
				mapTypeSpinner.setSelection(1);
			}else {
				ConfigStore.getInstance(Login.this).setMapType(1);
				mapTypeSpinner.setSelection(0);
			}
		}
		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the selection as a 1-based map type, the range the switch in onClick
				// expects.
				ConfigStore.getInstance(Login.this).setMapType(position + 1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rememberCheck = (CheckBox) findViewById(R.id.checkBox_Remember);
		rememberCheck.setChecked(ConfigStore.getInstance(Login.this).isLoginRemember());
		loginButton = (Button) findViewById(R.id.button_login);
		loginButton.setOnClickListener(Login.this);
		// Restores the last server that connectAndLogin reached, the tab for the stored login
		// type, and the name. The password is filled only when remember is on.
		if (ConfigStore.getInstance(Login.this).getServer() != null && ConfigStore.getInstance(Login.this).getServer().length() > 0) {
			serverEdit.setText(ConfigStore.getInstance(Login.this).getServer());
		}
		if (ConfigStore.getInstance(Login.this).getLoginType() == 0) {
			accountEdit.setHint(R.string.username);
			tabHost.setCurrentTab(0);
		} else {
			accountEdit.setHint(R.string.plate);
			tabHost.setCurrentTab(1);
		}
		accountEdit.setText(ConfigStore.getInstance(Login.this).getUserName());
		if (ConfigStore.getInstance(Login.this).isLoginRemember()) {
			passwordEdit.setText(ConfigStore.getInstance(Login.this).getUserPass());
		}

		logoView = (ImageView) findViewById(R.id.iv_logo);
		if (Locale.getDefault().toString().contains("zh"))
			logoView.setImageResource(R.drawable.logo_zh);
		else
			logoView.setImageResource(R.drawable.logo_en);
		
		TextView tvPrivacy = (TextView)findViewById(R.id.tv_privacy);
		tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		// Link colour follows the first coloured span in the privacy HTML, if there is one.
		Spanned text = Html.fromHtml(getResources().getString(R.string.privacy_content_check));
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		if (spans.length > 0) {
			tvPrivacy.setLinkTextColor(spans[0].getForegroundColor());
		}
		tvPrivacy.setText(text);
		
		// For locales containing zh with no recorded consent, a non-cancelable dialog asks for
		// agreement. Agreeing records it and ticks the box; disagreeing leaves the box clear, so
		// onClick refuses to log in. Otherwise the box is ticked, and a user marked as logged in
		// is logged in again at once with the stored credentials.
		if(Locale.getDefault().toString().toLowerCase().contains("zh")&&!ConfigStore.getInstance(this).isPrivacy()){
			TextView msgView = new TextView(Login.this);
			msgView.setPadding(20, 20, 20, 20);
			String privacyContent = getResources().getString(R.string.privacy_content);
			msgView.setMovementMethod(LinkMovementMethod.getInstance());
			msgView.setText(Html.fromHtml(privacyContent));
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
			alertDialog.setTitle(R.string.privacy_title);
			alertDialog.setView(msgView);
			alertDialog.setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ConfigStore.getInstance(Login.this).setPrivacy(true); 
					CheckBox cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);
					cbPrivacy.setChecked(true);
				}
			});
			alertDialog.setNegativeButton(R.string.privacy_disagree, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			Dialog dialog = alertDialog.create();
			dialog.setCancelable(false);
			dialog.show();
		}else {
			CheckBox cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);
			cbPrivacy.setChecked(true);
			if(ConfigStore.getInstance(this).isLoggedIn()) {
				accountEdit.setText(ConfigStore.getInstance(this).getUserName());
				passwordEdit.setText(ConfigStore.getInstance(this).getUserPass());
				loginButton.performClick();
			}
		}

		// The keyboard Done key on the password field acts like pressing login. Returning false
		// lets the default editor handling run as well.
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginButton.performClick();
				}
				return false;
			}
		});
		// The version label is set only when the package version name is non-empty.
		String appVersionName = getAppVersionName();
		if(appVersionName!=null&&appVersionName.length()>0) {
			TextView tvVersion = (TextView)findViewById(R.id.tv_Version);
			tvVersion.setText("V"+appVersionName);
		}
		// The demo link is hidden outside zh locales. Clicking it switches to the account tab,
		// fills fixed demo values and logs in.
		if(!Locale.getDefault().toString().toLowerCase().contains("zh")) {
			findViewById(R.id.tv_demo).setVisibility(View.GONE);
		}
		findViewById(R.id.tv_demo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTab(0);
				serverEdit.setText("www.tracker-one.example");
				accountEdit.setText("888");
				passwordEdit.setText("DEMO_PASSWORD");
				loginButton.performClick();
			}
		});
	}

	/**
	 * A first Back press (no repeat) asks whether to exit instead of closing the screen. Repeats
	 * from a held key go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirming ends the whole process with killProcess rather than just finishing the activity.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.sure_to_exit);
		dialog.setTitle(R.string.notice);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Each login attempt runs connectAndLogin on a new thread, because it does blocking network
	 * I/O.
	 */
	private Runnable connectTask = new Runnable() {
		public void run() {
			connectAndLogin();
		}
	};
	
	/**
	 * The Handlers are created with the activity on the main thread, so the background
	 * connectAndLogin can use them to touch the UI. This one builds and shows a non-cancelable
	 * spinner dialog; any exception is only printed.
	 */
	private Handler showProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				progressDialog = new ProgressDialog(Login.this);
				progressDialog.setMessage(getResources().getString(R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Dismisses the dialog that showProgressHandler created last, and does nothing if none was
	 * ever created.
	 */
	private Handler dismissProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads errorMessage when the message is handled, not when it was sent.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Toast.makeText(Login.this, errorMessage, 3000).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on a background thread. It requests getapp.aspx from the typed server, takes the first
	 * reply line as the service path, and stores server and path in ConfigStore. When
	 * loginAfterFetch is set, it adds a progress dialog and then sends Login. Any IOException is
	 * toasted on the main thread whatever the flag.
	 */
	public void connectAndLogin() {
		if (loginAfterFetch) {
			showProgressHandler.sendEmptyMessage(0);
		}
		HttpURLConnection conn;
		try {
			String server = serverEdit.getText().toString().trim().toLowerCase(Locale.ROOT).replace("http://", "");
			String url = server.equals("tracker-one.example") || server.equals("www.tracker-one.example") ? "https://" + server + "/getapp.aspx" : "http://" + server + "/getapp.aspx";
			if (Application.isDebug) {
				Log.i("getURL", url);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line is read; an empty reply leaves path null.
			String path = in.readLine();
			if (Application.isDebug) {
				Log.i("ServerPath", path);
			}
			in.close();
			conn.disconnect();
			// Server and path are stored only after a successful read, so a failed fetch keeps the
			// earlier values.
			ConfigStore.getInstance(Login.this).setServer(server);
			ConfigStore.getInstance(Login.this).setServerPath(path);
			if (loginAfterFetch) {
				dismissProgressHandler.sendEmptyMessage(0);
				Calendar cal = Calendar.getInstance();
				int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				int gmt = offset / 60 / 1000;
				int h = gmt/60;
				int m = gmt-h*60;
				// Name and password are read again from the fields. The request is then built and
				// sent on the UI thread with the same GMT format and parameters as the direct path
				// in onClick.
				final String userName = accountEdit.getText().toString().trim();
				currentPassword = passwordEdit.getText().toString().trim();
				// The client and its reply belong on the UI thread, which shows the result.
				runOnUiThread(new Runnable() { public void run() {
				WebServiceClient client = new WebServiceClient(Login.this, 0, (String) getResources().getText(R.string.loging),
						"Login");
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				
				parameters.put("Name", userName);
				parameters.put("Pass", currentPassword);
				parameters.put("LoginType", tabHost.getCurrentTabTag() == usernameTabTag ? 0 : 1);
				parameters.put("GMT", h+":"
						+ String.format(Locale.ENGLISH, "%02d", m));
				parameters.put("LoginAPP", Application.tag);
				client.addListener(Login.this);
				client.requestAsync(parameters);
				}});
			}
		} catch (IOException e) {
			// The exception text becomes the toast message. The dismiss call does nothing if no
			// dialog was shown.
			errorMessage = e.toString();
			dismissProgressHandler.sendEmptyMessage(0);
			toastHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
	/**
	 * Returns the package version name, or an empty string if the lookup throws.
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/**
	 * True only when Google Play services report SUCCESS; onClick uses this to choose the map
	 * type.
	 */
	public boolean isGooglePlayAvailable() {
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return isAvailable == ConnectionResult.SUCCESS;
	}
	/**
	 * Holds server URLs from the GetAppUrl reply for the server drop-down. Items are only ever
	 * added, and each row shows one URL as text.
	 */
	private class ServerAdapter extends BaseAdapter{
		private List items;
		private Context context;
		public ServerAdapter(Context con) {
			this.context = con;
			items = new ArrayList();
		}

		public void addItem(String item) {
			items.add(item);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int id) {
			return items.get(id);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Reuses convertView when the list passes one in, and inflates a new row otherwise.
		 */
		public View getView(int id, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.loginmodel_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText((String) items.get(id));
			return convertView;
		}
	}
}
