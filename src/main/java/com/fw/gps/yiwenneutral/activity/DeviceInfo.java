/*
 * Shows one device's details and lets the user edit and save them. onResume asks the server for
 * the device currently selected in ConfigStore, and onResponse writes each value into both a
 * read-only TextView and its EditText twin; onCreate hides the editors at start. The save button
 * toggles a mode held in editing: the first press swaps the TextViews for the EditTexts, the
 * second sends the edited values, and a save reply of 2005 copies them back into the TextViews,
 * swaps the views back and clears editing. The click handler and onResponse share saveButton and
 * editing, so the button icon and the mode must change together.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.util.ConfigStore;
import app.util.WebServiceClient;
import app.util.WebServiceClient.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends BActivity implements ResponseListener{
	/**
	 * True while the EditTexts are showing; the save button reads it to decide whether a press
	 * opens the editors or sends the update, and only a 2005 save reply sets it back to false.
	 */
	private boolean editing;
	/**
	 * Kept as a field because its icon is switched between edit and save both in the click handler
	 * and in onResponse.
	 */
	private ImageButton saveButton;
	/**
	 * Handles replies for both requests; the reply must be a JSON object whose int "state" picks
	 * the outcome, and state 3001 logs the user out through Application in either branch.
	 */
	@Override
	public void onResponse(String methodName, int requestId, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			int state = jsonObject.getInt("state");
			// requestId is 0 for the detail request made in onResume and 1 for the save request, so
			// this branch fills the screen and the other one handles save replies.
			if (requestId == 0) {
				// Every listed key is read with getString, so one missing key throws
				// JSONException, skipping all later fields and the gaPhone row while the fields
				// set before it stay filled.
				if (state == 0) {
					((TextView) this.findViewById(R.id.textView_devicename))
							.setText(jsonObject.getString("name"));
					((TextView) this.findViewById(R.id.textView_devicesn))
							.setText(jsonObject.getString("sn"));
					((TextView) this.findViewById(R.id.textView_deviceexpreid))
							.setText(jsonObject.getString("hireExpireTime"));
					((TextView) this.findViewById(R.id.textView_devicecarno))
							.setText(jsonObject.getString("carNum"));
					((TextView) this.findViewById(R.id.textView_devicemodel))
							.setText(jsonObject.getString("type"));
					((TextView) this.findViewById(R.id.textView_devicephone))
							.setText(jsonObject.getString("phone"));
					((TextView) this.findViewById(R.id.textView_devicecontact))
							.setText(jsonObject.getString("userName"));
					((TextView) this
							.findViewById(R.id.textView_devicecontactphone))
							.setText(jsonObject.getString("cellPhone"));

					((EditText) this.findViewById(R.id.editText_devicename))
							.setText(jsonObject.getString("name"));
					((EditText) this.findViewById(R.id.editText_devicecarno))
							.setText(jsonObject.getString("carNum"));
					((EditText) this.findViewById(R.id.editText_devicephone))
							.setText(jsonObject.getString("phone"));
					((EditText) this.findViewById(R.id.editText_devicecontact))
							.setText(jsonObject.getString("userName"));
					((EditText) this
							.findViewById(R.id.editText_devicecontactphone))
							.setText(jsonObject.getString("cellPhone"));
					// desc is optional; without it both desc views keep whatever text they held,
					// for example from an earlier load.
					if(jsonObject.has("desc")){
						((TextView) this.findViewById(R.id.textView_desc))
						.setText(jsonObject.getString("desc"));
						((EditText) this.findViewById(R.id.editText_desc))
						.setText(jsonObject.getString("desc"));
					}

					// The gaPhone row appears only when the reply has gaPhone, the stored login
					// type is 1 and the default locale string contains "zh", e.g. "zh_CN"; nothing
					// in this class hides it again once shown.
					if (jsonObject.has("gaPhone")
							&& ConfigStore.getInstance(DeviceInfo.this)
									.getLoginType() == 1
							&& Locale.getDefault().toString().toLowerCase()
									.contains("zh")) {
						((TextView) this.findViewById(R.id.tv_gaPhone))
								.setText(jsonObject.getString("gaPhone"));
						this.findViewById(R.id.rl_gaPhone).setVisibility(
								View.VISIBLE);
					}
				} else if (state == 3001) {
					((Application) getApplication()).logout(DeviceInfo.this);
				} else {
					// Any other detail state leaves the fields as they were and only shows an
					// error toast.
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} else {
				// Only state 2005 is handled as a finished save; 2003 and every other state except
				// 3001 keep the editors open with the user's input so it can be corrected and sent
				// again.
				if (state == 2003) {
					Toast.makeText(this, R.string.carno_exists, 3000).show();
				} else if (state == 2005) {
					((TextView) this.findViewById(R.id.textView_devicecarno))
							.setText(((EditText) this
									.findViewById(R.id.editText_devicecarno))
									.getText().toString().trim());
					((TextView) this.findViewById(R.id.textView_devicename))
							.setText(((EditText) this
									.findViewById(R.id.editText_devicename))
									.getText().toString().trim());
					((TextView) this.findViewById(R.id.textView_devicephone))
							.setText(((EditText) this
									.findViewById(R.id.editText_devicephone))
									.getText().toString().trim());
					((TextView) this.findViewById(R.id.textView_devicecontact))
							.setText(((EditText) this
									.findViewById(R.id.editText_devicecontact))
									.getText().toString().trim());
					((TextView) this
							.findViewById(R.id.textView_devicecontactphone))
							.setText(((EditText) this
									.findViewById(R.id.editText_devicecontactphone))
									.getText().toString().trim());
					((TextView) this
							.findViewById(R.id.textView_desc))
							.setText(((EditText) this
									.findViewById(R.id.editText_desc))
									.getText().toString().trim());
	
					
					((TextView) this.findViewById(R.id.textView_devicecarno))
							.setVisibility(View.VISIBLE);
					((TextView) this.findViewById(R.id.textView_devicename))
							.setVisibility(View.VISIBLE);
					((TextView) this.findViewById(R.id.textView_devicephone))
							.setVisibility(View.VISIBLE);
					((TextView) this.findViewById(R.id.textView_devicecontact))
							.setVisibility(View.VISIBLE);
					((TextView) this
							.findViewById(R.id.textView_devicecontactphone))
							.setVisibility(View.VISIBLE);
					((TextView) this
							.findViewById(R.id.textView_desc))
							.setVisibility(View.VISIBLE);

					((EditText) this.findViewById(R.id.editText_devicecarno))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.editText_devicename))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.editText_devicephone))
							.setVisibility(View.GONE);
					((EditText) this.findViewById(R.id.editText_devicecontact))
							.setVisibility(View.GONE);
					((EditText) this
							.findViewById(R.id.editText_devicecontactphone))
							.setVisibility(View.GONE);
					((EditText) this
							.findViewById(R.id.editText_desc))
							.setVisibility(View.GONE);
					// The mode is reset only here, after the view swap, so the next press on the
					// button opens the editors instead of sending another update.
					Toast.makeText(this, R.string.saveSucess, 3000).show();
					saveButton.setImageResource(R.drawable.edit);
					editing = false;
				} else if (state == 3001) {
					((Application) getApplication()).logout(DeviceInfo.this);
				} else {
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON or lacks state is only logged; the screen and the
			// editing mode stay unchanged.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.deviceinfo);

		// Looked up before any listener is attached because both the click handler and onResponse
		// use it.
		saveButton = (ImageButton) this.findViewById(R.id.button_save);

		this.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						DeviceInfo.this.finish();
					}
				});
		
		// getNewFeature201710 decides whether relativeLayout_i is shown and, on save, whether
		// UpdateDevice2 with a Desc value or UpdateDevice without it is called.
		if(ConfigStore.getInstance(DeviceInfo.this).getNewFeature201710() == 1){
			findViewById(R.id.relativeLayout_i).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.relativeLayout_i).setVisibility(View.GONE);
		}
		
		// Opens BindPhoneAct for the selected device with TypeID 1; on return onResume fetches the
		// details again, which also rewrites the EditTexts.
		this.findViewById(R.id.rl_gaPhone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(DeviceInfo.this, BindPhoneAct.class);
						intent.putExtra(
								"ID",
								ConfigStore.getInstance(DeviceInfo.this)
										.getSelectedDevice());
						intent.putExtra("TypeID", 1);
						startActivity(intent);
					}
				});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// First press: swap every TextView for its EditText. The editors already hold the
				// loaded values, so the user starts from the current data.
				if (!editing) {
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecarno))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicename))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicephone))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecontact))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_devicecontactphone))
							.setVisibility(View.GONE);
					((TextView) DeviceInfo.this
							.findViewById(R.id.textView_desc))
							.setVisibility(View.GONE);
					

					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecarno))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicename))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicephone))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecontact))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecontactphone))
							.setVisibility(View.VISIBLE);
					((EditText) DeviceInfo.this
							.findViewById(R.id.editText_desc))
							.setVisibility(View.VISIBLE);

					editing = true;
					saveButton.setImageResource(R.drawable.save);
				} else {
					// Second press: the 1 given to WebServiceClient is the request id that sends
					// the reply into the save branch of onResponse. The editors stay visible until
					// that reply arrives.
					WebServiceClient ws;
					
					if(ConfigStore.getInstance(DeviceInfo.this).getNewFeature201710() == 1){
						ws = new WebServiceClient(
								DeviceInfo.this,
								1,
								(String) getResources()
										.getText(R.string.loading), "UpdateDevice2");
					}else{
						ws = new WebServiceClient(
								DeviceInfo.this,
								1,
								(String) getResources()
										.getText(R.string.loading), "UpdateDevice");
					}
					
					// Values are trimmed before sending, and the 2005 branch copies the same
					// trimmed text into the TextViews, so the screen matches what was sent.
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put(
							"DeviceID",
							ConfigStore.getInstance(DeviceInfo.this)
									.getSelectedDevice());
					parameters.put("DeviceName", ((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicename)).getText()
							.toString().trim());
					parameters.put("CarNum", ((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecarno)).getText()
							.toString().trim());
					parameters.put("PhoneNumbe", ((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicephone)).getText()
							.toString().trim());
					parameters.put("CarUserName", ((EditText) DeviceInfo.this
							.findViewById(R.id.editText_devicecontact))
							.getText().toString().trim());
					parameters.put(
							"CellPhone",
							((EditText) DeviceInfo.this
									.findViewById(R.id.editText_devicecontactphone))
									.getText().toString().trim());

					// Desc is sent only together with UpdateDevice2, matching the method picked
					// above.
					if(ConfigStore.getInstance(DeviceInfo.this).getNewFeature201710() == 1){
						parameters.put(
								"Desc",
								((EditText) DeviceInfo.this
										.findViewById(R.id.editText_desc))
										.getText().toString().trim());
					}
					
					// The listener is added before requestAsync so the reply reaches onResponse.
					ws.addListener(DeviceInfo.this);
					ws.requestAsync(parameters);
				}
			}

		});

		((EditText) this.findViewById(R.id.editText_devicecarno))
				.setVisibility(View.GONE);
		((EditText) this.findViewById(R.id.editText_devicename))
				.setVisibility(View.GONE);
		((EditText) this.findViewById(R.id.editText_devicephone))
				.setVisibility(View.GONE);
		((EditText) this.findViewById(R.id.editText_devicecontact))
				.setVisibility(View.GONE);
		((EditText) this.findViewById(R.id.editText_devicecontactphone))
				.setVisibility(View.GONE);
		((EditText) this
		.findViewById(R.id.editText_desc))
		.setVisibility(View.GONE);

	}

	/**
	 * Runs on every resume, not just the first, so the details are reloaded after returning from
	 * BindPhoneAct or another screen; this also overwrites the EditTexts, so unsaved edits are
	 * replaced if the activity is left while editing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Request id 0 routes the reply to the detail branch of onResponse; false is passed where
		// the save request passes a loading text.
		WebServiceClient ws = new WebServiceClient(DeviceInfo.this,
				0, false, "GetDeviceDetail");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DeviceID",
				ConfigStore.getInstance(DeviceInfo.this).getSelectedDevice());
		parameters.put("TimeZones", ConfigStore.getInstance(DeviceInfo.this)
				.getTimeZone());
		ws.addListener(DeviceInfo.this);
		ws.requestAsync(parameters);
	}
}
