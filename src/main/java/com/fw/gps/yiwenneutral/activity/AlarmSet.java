/*
 * Screen with three checkboxes (alarm alert, sound, vibration) loaded from ConfigStore; sound and
 * vibration are forced off and disabled while alarm alert is unchecked. Every check change sends
 * the current states to the "SetWarn" web service. onResponse saves them to ConfigStore only when
 * the reply's state is 0; state 3001 logs the user out, and other states show an error toast,
 * leaving the stored settings unchanged.
 */
package com.fw.gps.yiwenneutral.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.Map;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends BActivity implements CompoundButton.OnCheckedChangeListener, WebServiceClient.ResponseListener {

	CheckBox alarmAlertBox, soundBox, vibrationBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	/**
	 * Listeners are attached only after the stored values are applied, so loading the screen sends
	 * no upload.
	 */
	void initView(){
		alarmAlertBox = (CheckBox) findViewById(R.id.checkBox_alarmAlert);
		soundBox = (CheckBox) findViewById(R.id.checkBox_alertSound);
		vibrationBox = (CheckBox) findViewById(R.id.checkBox_alertVibration);


		alarmAlertBox.setChecked(ConfigStore.getInstance(this).isAlarmAlert());
		soundBox.setChecked(ConfigStore.getInstance(this).isAlertSound());
        vibrationBox.setChecked(ConfigStore.getInstance(this).isAlertVibration());
		
		if (!alarmAlertBox.isChecked()) {
			soundBox.setChecked(false);
			vibrationBox.setChecked(false);
			soundBox.setEnabled(false);
			vibrationBox.setEnabled(false);
		}
		
		alarmAlertBox.setOnCheckedChangeListener(this);
		soundBox.setOnCheckedChangeListener(this);
		vibrationBox.setOnCheckedChangeListener(this);
	}
	
	private void uploadWarnSettings() {
		WebServiceClient client = new WebServiceClient(this, 1, false, "SetWarn");
		Map param = new HashMap();
		// Login type 0 sends the user id; any other type sends the selected device instead.
		if (ConfigStore.getInstance(this).getLoginType() == 0) {
			param.put("ID", ConfigStore.getInstance(this).getUserId());
		} else {
			param.put("ID", ConfigStore.getInstance(this).getSelectedDevice());
		}
		param.put("TypeID", ConfigStore.getInstance(this).getLoginType());
		// flags: alert, sound, vibration, followed by fixed values
		param.put("WarnStr", (alarmAlertBox.isChecked()?"1":"0")+"-"+
				(soundBox.isChecked()?"1":"0")+"-"+
				(vibrationBox.isChecked()?"1":"0")+"-1-1-1-1-1-1-1-1-1-1");
		client.addListener(this);
		client.requestAsync(param);
	}

	@Override
	public void onResponse(String func, int what, String results) {
		try {
			int state = new JSONObject(results).getInt("state");
			if (state == 0) {
				// Stores the checkbox states as they are when the reply arrives, not as they were
				// when the request was sent.
				ConfigStore.getInstance(this).setAlarmAlert(
						alarmAlertBox.isChecked());
				ConfigStore.getInstance(this).setAlertSound(
						soundBox.isChecked());

				ConfigStore.getInstance(this).setAlertVibration(
						vibrationBox.isChecked());
				Toast.makeText(this, R.string.saveSucess, 3000).show();
			} else if(state==3001){
				((Application) getApplication()).logout(this);
			}else{
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		// Checks alarmAlertBox whatever box fired; unchecking it while sound or vibration is
		// checked fires this listener again for each box turned off, so one tap can send several
		// uploads.
		if (!alarmAlertBox.isChecked()) {
			soundBox.setChecked(false);
			vibrationBox.setChecked(false);

			soundBox.setEnabled(false);
			vibrationBox.setEnabled(false);
		} else {
			soundBox.setEnabled(true);
			vibrationBox.setEnabled(true);
		}
		uploadWarnSettings();
	}
}
