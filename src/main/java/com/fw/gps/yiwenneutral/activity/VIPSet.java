/*
 * Shows and edits the VIP service settings of one device, picked from the intent's DeviceID or
 * else the selected device in ConfigStore. Each time the screen resumes, loadVipInfo calls
 * GetVIPInfo. It fills the description, keeps the phone and alert flags in fields, and caches
 * IsVIP, VIPAddress and VIPUpload in ConfigStore. Three rows open dialogs for the phone and eight
 * alert flags, a two-way poi choice and a three-way upload interval. Each dialog posts its change
 * and reloads the info when the reply reports success. Checkbox listeners write vipParameter and
 * refreshType, and the confirm handlers and their replies read them back.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP服务设置
 * 
 */
public class VIPSet extends BActivity {

	private TextView vipDescView;// VIP服务描述view
	/**
	 * Phone number from the last GetVIPInfo reply, used to prefill the phone dialog; null until
	 * the first successful reply.
	 */
	private String vipPhone;
	private int deviceId;
	/**
	 * Dash-separated 0/1 flags, one per alert checkbox in cb0..cb7 order, for example
	 * "1-0-1-0-0-0-0-1".
	 */
	private String vipWarnSet;// 电话设置
	/**
	 * Index (0 or 1) of the checked poi box, sent unchanged as VIPParameter with MethodType 0.
	 */
	int vipParameter;// poi
	/**
	 * Index 0..2 of the checked interval box, which stands for the upload values 5, 10 and 15.
	 */
	private int refreshType;// 上传设置

	/** 调用VIP服务状态接口 */
	private void loadVipInfo() {
		WebServiceClient getVipState = new WebServiceClient(this, 0, false, "GetVIPInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", deviceId);
		// Only a reply whose state is 0 updates anything; other states leave the view, fields and
		// cache unchanged.
		getVipState.addListener(new WebServiceClient.ResponseListener() {

			@Override
			public void onResponse(String method, int id, String data) {
				try {
					JSONObject jsonRes = new JSONObject(data);

					if (jsonRes.getInt("state") == 0) {
						vipDescView.setText(jsonRes.getString("VIPMsg"));
						vipPhone = jsonRes.getString("VIPPhone");// vip电话
						vipWarnSet = jsonRes.getString("VIPWarnSet");// vip电话设置

						// The numeric flags arrive as strings and go through Integer.parseInt;
						// IsVIP counts as VIP only when it parses to exactly 1.
						ConfigStore.getInstance(VIPSet.this).setVip(Integer.parseInt(jsonRes.getString("IsVIP")) == 1 ? true : false);
						ConfigStore.getInstance(VIPSet.this).setVipAddress(Integer.parseInt(jsonRes.getString("VIPAddress")));
						ConfigStore.getInstance(VIPSet.this).setVipUpload(Integer.parseInt(jsonRes.getString("VIPUpload")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The request is asynchronous, so vipPhone and vipWarnSet hold their previous values until
		// the reply arrives.
		getVipState.requestAsync(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_set);

		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// -1 marks a missing extra, and in that case the device selected in ConfigStore is used.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId == -1) {
			deviceId = ConfigStore.getInstance(this).getSelectedDevice();
		}

		vipDescView = (TextView) findViewById(R.id.tv_vip_desc);

		// 电话
		findViewById(R.id.rl_call).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(VIPSet.this);
				final LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.vip_set_call, null, false);
				final EditText phoneEdit = (EditText) alertView.findViewById(R.id.et_phoneNumber);
				phoneEdit.setText(vipPhone);
				final CheckBox cb0 = (CheckBox) alertView.findViewById(R.id.cb0);
				final CheckBox cb1 = (CheckBox) alertView.findViewById(R.id.cb1);
				final CheckBox cb2 = (CheckBox) alertView.findViewById(R.id.cb2);
				final CheckBox cb3 = (CheckBox) alertView.findViewById(R.id.cb3);
				final CheckBox cb4 = (CheckBox) alertView.findViewById(R.id.cb4);
				final CheckBox cb5 = (CheckBox) alertView.findViewById(R.id.cb5);
				final CheckBox cb6 = (CheckBox) alertView.findViewById(R.id.cb6);
				final CheckBox cb7 = (CheckBox) alertView.findViewById(R.id.cb7);

				// Array order must match the flag positions in vipWarnSet, since index i reads and
				// writes flag i.
				final CheckBox[] cbs = new CheckBox[] { cb0, cb1, cb2, cb3, cb4, cb5, cb6, cb7 };
				try {
					// A null or empty string leaves every box unchecked. With fewer than eight
					// parts the index fails and the exception is caught; boxes set before that
					// keep their new state and the rest stay unchecked.
					if (vipWarnSet != null && vipWarnSet.length() > 0) {
						String[] splits = vipWarnSet.split("-");
						for (int i = 0, size = cbs.length; i < size; i++) {
							cbs[i].setChecked(Integer.parseInt(splits[i]) == 1 ? true : false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(VIPSet.this);
				builder.setView(alertView).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), null);
				final AlertDialog dialog = builder.create();
				dialog.show();
				// getButton only returns the button after show(), which is why the listener is
				// attached at this point.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A blank or whitespace-only phone shows a toast and returns without
						// sending or dismissing.
						if (phoneEdit.getText().toString().trim().length() == 0) {
							Toast.makeText(VIPSet.this, R.string.input_phone_num, Toast.LENGTH_LONG).show();
							return;
						}

						// Rebuilds the flag string in checkbox order; with only cb0 and cb7
						// checked it gives "1-0-0-0-0-0-0-1".
						String compose = "";
						for (int i = 0, size = cbs.length; i < size; i++) {
							compose += cbs[i].isChecked() ? "1" : "0";
							if (i < cbs.length - 1) {
								compose += "-";
							}
						}

						WebServiceClient saveVipPhone = new WebServiceClient(VIPSet.this, 0, true, "UpdateVIPPhone");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("DeviceID", deviceId);
						params.put("VIPPhone", phoneEdit.getText().toString().trim());
						params.put("VIPWarnSet", compose);

						saveVipPhone.addListener(new WebServiceClient.ResponseListener() {

							@Override
							public void onResponse(String method, int id, String data) {

								try {
									JSONObject jsonRes = new JSONObject(data);
									int state = jsonRes.getInt("state");
									// State 2005 reloads the info and shows the saved toast, 3001
									// calls logout on the Application, and any other state shows
									// the failure toast.
									if (state == 2005) {
										loadVipInfo();
										Toast.makeText(VIPSet.this, R.string.saveSucess, Toast.LENGTH_LONG).show();
									} else if (state == 3001) {
										((Application) getApplication()).logout(VIPSet.this);
									} else {
										Toast.makeText(VIPSet.this, R.string.savefailed, Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						saveVipPhone.requestAsync(params);

						// The dialog closes as soon as the request is sent, before any reply.
						dialog.dismiss();
					}
				});
			}
		});

		// poi
		findViewById(R.id.rl_poi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(VIPSet.this);
				final LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.vip_set_poi, null, false);
				final CheckBox cb0 = (CheckBox) alertView.findViewById(R.id.cb0);
				final CheckBox cb1 = (CheckBox) alertView.findViewById(R.id.cb1);

				final CheckBox[] cbs = new CheckBox[] { cb0, cb1 };
				// Starts from the cached VIPAddress so that the current choice is shown checked.
				vipParameter = ConfigStore.getInstance(VIPSet.this).getVipAddress();

				// Keeps exactly one box checked, like radio buttons. Checking cb1 while cb0 is set
				// makes vipParameter 1 and unchecks cb0. That re-entrant call sees cb0 is already
				// false and changes nothing. Unchecking the selected box leaves vipParameter as it
				// was, so the loop checks that box again.
				CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							vipParameter = (Integer) buttonView.getTag();
						}

						for (int i = 0, size = cbs.length; i < size; i++) {
							if ((Integer) cbs[i].getTag() == vipParameter) {
								if (!cbs[i].isChecked()) {
									cbs[i].setChecked(true);
								}
							} else {
								if (cbs[i].isChecked()) {
									cbs[i].setChecked(false);
								}
							}
						}
					}
				};

				// Tags must be set before the first setChecked, because the listener casts
				// getTag() to Integer.
				for (int i = 0, size = cbs.length; i < size; i++) {
					cbs[i].setOnCheckedChangeListener(checkListener);
					cbs[i].setTag(i);
				}

				try {
					// A cached value outside 0..1 throws and is caught. No box is then checked,
					// but vipParameter still holds that value and is sent if the user confirms.
					cbs[vipParameter].setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(VIPSet.this);
				builder.setView(alertView).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), null);
				final AlertDialog dialog = builder.create();
				dialog.show();
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebServiceClient saveLanguage = new WebServiceClient(VIPSet.this, 0, true, "UpdateVIPInfo");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("DeviceID", deviceId);
						params.put("MethodType", 0);
						params.put("VIPParameter", vipParameter);

						saveLanguage.addListener(new WebServiceClient.ResponseListener() {

							@Override
							public void onResponse(String method, int id, String data) {

								try {
									JSONObject jsonRes = new JSONObject(data);
									int state = jsonRes.getInt("state");
									if (state == 2005) {
										loadVipInfo();
										Application.deviceListDirty = true;
										// The ConfigStore cache is updated only after the server
										// reports 2005.
										ConfigStore.getInstance(VIPSet.this).setVipAddress(vipParameter);
										Toast.makeText(VIPSet.this, R.string.saveSucess, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(VIPSet.this, R.string.savefailed, Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						saveLanguage.requestAsync(params);

						dialog.dismiss();
					}
				});
			}
		});

		// 定时上传
		findViewById(R.id.rl_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(VIPSet.this);
				final LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.vip_set_refresh, null, false);
				final CheckBox cb0 = (CheckBox) alertView.findViewById(R.id.cb0);
				final CheckBox cb1 = (CheckBox) alertView.findViewById(R.id.cb1);
				final CheckBox cb2 = (CheckBox) alertView.findViewById(R.id.cb2);

				final CheckBox[] cbs = new CheckBox[] { cb0, cb1, cb2 };

				int uploadSetting = ConfigStore.getInstance(VIPSet.this).getVipUpload();
				// Maps the cached upload value to a box index: 5→0, 10→1, 15→2. Any other value,
				// such as 0, falls to index 2.
				switch (uploadSetting) {
				case 5:
					refreshType = 0;
					break;
				case 10:
					refreshType = 1;
					break;
				case 15:
					refreshType = 2;
					break;
				default:
					refreshType = 2;
					break;
				}

				// Same single-selection logic as the poi dialog, applied to refreshType.
				CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							refreshType = (Integer) buttonView.getTag();
						}

						for (int i = 0, size = cbs.length; i < size; i++) {
							if ((Integer) cbs[i].getTag() == refreshType) {
								if (!cbs[i].isChecked()) {
									cbs[i].setChecked(true);
								}
							} else {
								if (cbs[i].isChecked()) {
									cbs[i].setChecked(false);
								}
							}
						}
					}
				};

				for (int i = 0, size = cbs.length; i < size; i++) {
					cbs[i].setOnCheckedChangeListener(checkListener);
					cbs[i].setTag(i);
				}

				try {
					cbs[refreshType].setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(VIPSet.this);
				builder.setView(alertView).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), null);
				final AlertDialog dialog = builder.create();
				dialog.show();
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebServiceClient saveFrequency = new WebServiceClient(VIPSet.this, 0, true, "UpdateVIPInfo");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("DeviceID", deviceId);
						params.put("MethodType", 1);
						// Reverse of the mapping above. refreshType is always 0..2 here, so
						// VIPParameter is always set.
						switch (refreshType) {
						case 0:
							params.put("VIPParameter", 5);
							break;
						case 1:
							params.put("VIPParameter", 10);
							break;
						case 2:
							params.put("VIPParameter", 15);
							break;
						}

						saveFrequency.addListener(new WebServiceClient.ResponseListener() {

							@Override
							public void onResponse(String method, int id, String data) {

								try {
									JSONObject jsonRes = new JSONObject(data);
									int state = jsonRes.getInt("state");
									if (state == 2005) {
										loadVipInfo();
										Application.deviceListDirty = true;
										// Caches the same upload value that was sent, derived
										// again from refreshType when the reply arrives.
										switch (refreshType) {
										case 0:
											ConfigStore.getInstance(VIPSet.this).setVipUpload(5);
											break;
										case 1:
											ConfigStore.getInstance(VIPSet.this).setVipUpload(10);
											break;
										case 2:
											ConfigStore.getInstance(VIPSet.this).setVipUpload(15);
											break;
										}
										Toast.makeText(VIPSet.this, R.string.saveSucess, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(VIPSet.this, R.string.savefailed, Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						saveFrequency.requestAsync(params);

						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Runs after onCreate and on every return to the screen, so the description and cached flags
	 * are refreshed each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadVipInfo();
	}
}
