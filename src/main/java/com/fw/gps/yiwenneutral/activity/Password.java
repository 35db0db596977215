/*
 * Lets the user change the password of either the account or the selected device, then logs in
 * again so the stored credentials and access key match the new password. The save button checks
 * the input, then picks UpdateUserPass or UpdateDevicePass from the stored login type and
 * registers this activity as listener. onResponse reads the numeric result code. On success it
 * saves the new password, returns it to the caller through setResult, and calls login(). The
 * anonymous login listener refreshes the access key and closes the screen. login() reads the
 * password back from ConfigStore, so the new password must be stored before login() runs.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Password extends BActivity implements WebServiceClient.ResponseListener {

	/**
	 * The three inputs are bound in onCreate, and the click and response handlers read them only
	 * after that; every read trims the text first.
	 */
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;

	/**
	 * Logs in again with the name, password and login type held in ConfigStore, and sends the
	 * device's current UTC offset. Its own listener, not this activity, handles the reply, so it
	 * never reaches onResponse below.
	 */
	private void login() {
		int offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
		int daylight_saving_time = Calendar.getInstance().get(
				Calendar.DST_OFFSET);
		// ZONE_OFFSET and DST_OFFSET are in milliseconds, so the sum becomes total minutes. For
		// example, 19800000 ms with no daylight saving gives 330 minutes, hour 5.
		int timeZoneInMinutes = (offset + daylight_saving_time) / (60 * 1000);
		int hour = timeZoneInMinutes / 60;

		WebServiceClient mCommonWSC = new WebServiceClient(this,
				0, false, "Login");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Name", ConfigStore.getInstance(this).getUserName());
		params.put("Pass", ConfigStore.getInstance(this).getUserPass());
		params.put("LoginType", ConfigStore.getInstance(this).getLoginType());
		// Sends the offset as hours, a colon and two-digit minutes. For 330 minutes this gives 5
		// and 330 - 300 = 30, so "5:30"; 480 minutes gives "8:00".
		params.put("GMT", hour + ":" + String.format("%02d", timeZoneInMinutes - hour * 60));
		params.put("LoginAPP", Application.tag);

		mCommonWSC.addListener(new WebServiceClient.ResponseListener() {

			@Override
			public void onResponse(String methodName, int tag,
					String response) {
				try {
					JSONObject responseJO = new JSONObject(response);
					int state = responseJO.getInt("state");

					// State 0 means the login worked. Any other state logs the user out. In both
					// cases the screen then closes, unless the reply could not be parsed.
					if (state == 0) {
						int loginType = ConfigStore.getInstance(Password.this).getLoginType();
						// For login type 0 the key is read from the userInfo object, for any other
						// type from deviceInfo. If the key2018 field is absent, the stored access
						// key is set to the empty string.
						if (loginType == 0) {
							try {
								JSONObject userInfo = new JSONObject(responseJO
										.getString("userInfo"));
								if (userInfo.has("key2018"))
									ConfigStore.getInstance(Password.this)
											.setAccessKey(
													userInfo.getString("key2018"));
								else
									ConfigStore.getInstance(Password.this)
											.setAccessKey("");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								JSONObject userInfo = new JSONObject(responseJO
										.getString("deviceInfo"));
								if (userInfo.has("key2018"))
									ConfigStore.getInstance(Password.this)
											.setAccessKey(
													userInfo.getString("key2018"));
								else
									ConfigStore.getInstance(Password.this)
											.setAccessKey("");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						((Application) getApplication())
								.logout(Password.this);
					}
					// This is reached after either the success branch or the logout branch. A JSON
					// error in the outer parse skips it and leaves the activity open.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		mCommonWSC.requestAsync(params);
	}
	

	@Override
	public void onResponse(String methodName, int tag, String response) {

		// The reply to the password update is read as a bare integer string. Code 1 means success,
		// 3001 logs the user out, and any other value shows the failure toast.
		int code = Integer.parseInt(response);
		if (code == 1) {
			// This must come before login(), because login() sends whatever ConfigStore holds as
			// the password.
			ConfigStore.getInstance(this).setUserPass(
					newPasswordEdit.getText().toString().trim());
			// The password is passed back on the intent that started this screen, so the caller
			// receives it as the "password" extra with RESULT_OK.
			Intent intent = getIntent();
			intent.putExtra("password", newPasswordEdit.getText().toString().trim());
			setResult(RESULT_OK, intent);
			login();
			Toast.makeText(this, R.string.change_password_success, 3000)
					.show();
		} else if (code == 3001) {
			((Application) getApplication()).logout(this);
		} else {
			Toast.makeText(this, R.string.change_password_fail, 3000)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar. requestWindowFeature only takes effect before setContentView,
		// which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);

		oldPasswordEdit = (EditText) findViewById(R.id.editText_password);
		newPasswordEdit = (EditText) findViewById(R.id.editText_newpassword);
		confirmPasswordEdit = (EditText) findViewById(R.id.editText_newpassword2);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving with the back button reports RESULT_CANCELED, so the caller gets no new
				// password.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure with its own toast: old
				// password empty, new password empty, new password shorter than 6 characters after
				// trimming, confirmation not matching, then the new password in the blocked list.
				if (oldPasswordEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.old_password_cannot_be_empty,
							3000).show();
					return;
				}

				if (newPasswordEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.new_password_cannot_be_empty,
							3000).show();
					return;
				}
				if (newPasswordEdit.getText().toString().trim().length() < 6) {
					Toast.makeText(Password.this, R.string.new_password_length_error,
							3000).show();
					return;
				}

				// The two values are compared after trimming, so "abcdef " and "abcdef" count as a
				// match.
				if (!confirmPasswordEdit.getText().toString().trim()
						.equals(newPasswordEdit.getText().toString().trim())) {
					Toast.makeText(Password.this, R.string.confirm_password_error,
							3000).show();
					return;
				}
				// A new password that exactly matches one of these fixed values is rejected with
				// the password_simple_ps message.
				if ((newPasswordEdit.getText().toString().trim().equals("123"))
						||(newPasswordEdit.getText().toString().trim().equals("111"))
						||(newPasswordEdit.getText().toString().trim().equals("888888"))
						||(newPasswordEdit.getText().toString().trim().equals("666666"))
						||(newPasswordEdit.getText().toString().trim().equals("123123"))
						||(newPasswordEdit.getText().toString().trim().equals("123456"))) {
					Toast.makeText(Password.this, getResources().getString(R.string.password_simple_ps),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Login type 0 updates the user account by UserID. Any other type updates the
				// selected device by DeviceID. Both requests send the same trimmed old and new
				// passwords.
				if (ConfigStore.getInstance(Password.this).getLoginType() == 0) {
					WebServiceClient updateUserPass = new WebServiceClient(
							Password.this, 0, true,
							"UpdateUserPass");

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("UserID", ConfigStore.getInstance(Password.this)
							.getUserId());
					params.put("OldPass", oldPasswordEdit.getText().toString()
							.trim());
					params.put("NewPass", newPasswordEdit.getText().toString()
							.trim());

					// Both request kinds report to this activity's onResponse, which does not
					// check methodName or tag, so both are handled the same way.
					updateUserPass.addListener(Password.this);
					updateUserPass.requestAsync(params);
				} else {
					WebServiceClient updateDevicePass = new WebServiceClient(
							Password.this, 0, true,
							"UpdateDevicePass");

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("DeviceID", ConfigStore.getInstance(Password.this)
							.getSelectedDevice());
					params.put("OldPass", oldPasswordEdit.getText().toString()
							.trim());
					params.put("NewPass", newPasswordEdit.getText().toString()
							.trim());

					updateDevicePass.addListener(Password.this);
					updateDevicePass.requestAsync(params);
				}
			}
		});
	}
}
