/*
 * Shows the signed-in account's profile. Each time the screen resumes it posts GetUserInfo with
 * the current user id and time zone, and the reply fills the text fields. A gaPhone row is
 * revealed only under extra conditions, and tapping it opens BindPhoneAct for the same user id. A
 * reply with state 3001 logs the session out, and any other nonzero state shows a toast.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BActivity implements WebServiceClient.ResponseListener {

	@Override
	public void onResponse(String action, int requestCode, String responseStr) {
		// getString throws when a key is absent, so fields set before the missing key keep their
		// new text and the later ones keep their old text.
		try {
			JSONObject root = new JSONObject(responseStr);
			int state = root.getInt("state");
			if (state == 0) {
				((TextView) findViewById(R.id.textView_customername))
						.setText(root.getString("name"));
				((TextView) findViewById(R.id.textView_username))
						.setText(root.getString("loginName"));
				((TextView) findViewById(R.id.textView_contact))
						.setText(root.getString("contact"));
				((TextView) findViewById(R.id.textView_contactphone))
						.setText(root.getString("phone"));
				((TextView) findViewById(R.id.textView_email))
						.setText(root.getString("email"));
				((TextView) findViewById(R.id.textView_address))
						.setText(root.getString("address"));
				// All four conditions must hold: the reply carries gaPhone, the login type is 0,
				// the default locale string contains zh (e.g. zh_CN), and the current user id
				// equals the ouser id. Otherwise the row is left untouched.
				if (root.has("gaPhone")
						&& ConfigStore.getInstance(this).getLoginType() == 0
						&& Locale.getDefault().toString().toLowerCase()
								.contains("zh")
						&& ConfigStore.getInstance(this).getUserId() == ConfigStore
								.getInstance(this).getOuserId()) {
					((TextView) findViewById(R.id.tv_gaPhone)).setText(root
							.getString("gaPhone"));
					findViewById(R.id.rl_gaPhone).setVisibility(View.VISIBLE);
				}
			} else {
				// State 3001 ends the session through Application.logout and returns before the
				// error toast.
				if (state == 3001) {
					Application app = ((Application) getApplication());
					app.logout(this);
					return;
				}
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.rl_gaPhone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfo.this,
								BindPhoneAct.class);
						intent.putExtra("ID",
								ConfigStore.getInstance(UserInfo.this)
										.getUserId());
						intent.putExtra("TypeID", 0);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting in onResume refreshes the fields each time the user comes back, e.g. after
		// BindPhoneAct closes. onResponse never checks request code 1.
		WebServiceClient client = new WebServiceClient(this, 1, false,
				"GetUserInfo");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", ConfigStore.getInstance(this).getUserId());
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		client.addListener(this);
		client.requestAsync(params);
	}
}
