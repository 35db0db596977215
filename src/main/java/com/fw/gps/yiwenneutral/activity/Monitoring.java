/*
 * Shows a live map of the user's tracked devices, refreshes their positions on a countdown, and
 * lets the user follow their own location, step through devices or view everything at once. A
 * background thread posts a message to countdownHandler every second; when secondsLeft reaches
 * zero it calls requestMonitorData. onResponse parses the reply into devices and posts to
 * markerUpdateHandler, which creates or updates one Marker2 per device and keeps deviceMap and
 * markerMap keyed by device id. trackMode decides how the map-status listener, the location
 * listener and each marker update recenter the map. Selecting a device copies its settings into
 * ConfigStore and starts an address lookup, answered either by the web service (code 200 in
 * onResponse) or by the map's geocoder.
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;

import app.model.TrackPoint;
import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;
import app.map.GeoCoordinate;
import app.map.MapStatus2;
import app.map.MapViewFragment;
import app.map.Marker2;
import app.map.Overlay2;
import app.map.MapView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Monitoring extends BActivity implements WebServiceClient.ResponseListener,
		Marker2.OnMarkerClickListener {
	/**
	 * Created in onCreate before any listener is attached; onPause and onResume forward to it.
	 */
	private MapViewFragment mapFragment=null;
	
	/**
	 * True from creation until the end of the first marker update. While it is set, that update
	 * zooms to 16 on a followed device or fits all devices, and it makes the followed device's
	 * marker the selected one.
	 */
	boolean focusPending=false;
	/**
	 * Stays true until the first valid own-location fix arrives while the activity is resumed. In
	 * overview mode that first fix frames all points once.
	 */
	boolean initialLocatePending=false;

	/**
	 * TrackPoint objects from the latest monitor response, in server order. The device button
	 * steps through them in this order.
	 */
	private List devices;
	/**
	 * Last TrackPoint applied to the map per device id. Each refresh compares against it so that
	 * unchanged devices are skipped.
	 */
	private HashMap deviceMap;
	/**
	 * One Marker2 per device id. Entries survive refreshes and are cleared only when onResume sees
	 * a different user.
	 */
	private HashMap markerMap;
	private int refreshSeconds=15;
	/**
	 * Counts down one per handler message and is reset to refreshSeconds after each request.
	 */
	private int secondsLeft=15;
	private Thread refreshThread=null;
	private CheckBox deviceCheckBox;
	/**
	 * Index into devices of the device reached with the device button. -1 means no stepping is in
	 * progress, so the next press starts at 0.
	 */
	private int selectedIndex = -1;
	private Marker2 selectedMarker;
	/**
	 * Position of the followed device. Each marker update refreshes it for the device stored as
	 * selected in ConfigStore.
	 */
	private GeoCoordinate selectedPosition;
	/**
	 * Last own-location fix that was not at or near (0,0); null until one arrives.
	 */
	private GeoCoordinate myLocation;

	private CheckBox personCheckBox;
	private int trackMode = 0;// 0俯瞰所有，1跟着自己，2跟着设备
	/**
	 * Matched against requestCode in onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;

	private TextView addressText;
	private LinearLayout addressLayout;
	/**
	 * Coordinate of the last address lookup. A new request is sent only when the source latitude
	 * or longitude differs, or after addressStale has cleared it.
	 */
	private GeoCoordinate lastAddressLocation;

	/**
	 * Each message is one tick. Example with refreshSeconds 15: secondsLeft 1 becomes 0, a request
	 * goes out, the counter resets to 15 and the label shows 15; the following ticks show 14 down
	 * to 1, and the next one requests again.
	 */
	private Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		try{
			super.handleMessage(msg);
			secondsLeft--;
			if(secondsLeft<=0){
				requestMonitorData();
				secondsLeft=refreshSeconds;
			}
			// Puts the remaining seconds in place of the "#n" placeholder in the refresh_timeout
			// text.
			timeoutText.setText(getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(secondsLeft)));
		}
		catch(Exception ex){
			// Errors in one tick are printed and swallowed, so later ticks keep running.
			ex.printStackTrace();
		}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both flags are set so that the first location fix and the first marker update can frame
		// the map.
		initialLocatePending=true;
		focusPending=true;
		
		devices=new LinkedList();
		deviceMap=new HashMap();
		markerMap=new HashMap();
		
		setContentView(R.layout.monitoring);
		
		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting secondsLeft to 1 and sending a message at once makes this tick reach
				// zero and request right away. The request shows the loading indicator, and the
				// next lookup fetches a new address.
				showLoading=true;
				addressStale = true;//强制重新获取地址
				secondsLeft=1;
				countdownHandler.sendEmptyMessage(0);
			}
		});
		
		timeoutText=(TextView)findViewById(R.id.textView_timeout);
		
		addressLayout = (LinearLayout)findViewById(R.id.linearLayout_address);
		addressLayout.setVisibility(View.GONE);
		
		addressText = (TextView)findViewById(R.id.textView_address);
		addressText.setText("");
		
		mapFragment=MapViewFragment.newInstance();
		FragmentManager fm=getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.mapView, mapFragment);
		transaction.commit();
		// If a location-permission check has already been recorded, the my-location layer is
		// turned on at once; ensureLocationPermission at the end of onCreate can also turn it on.
		if (ConfigStore.getInstance(this).isCheckLocationPermissions()) {
			mapFragment.setMyLocationEnabled(true);
		}
		
		// 设置地图状态变化监听
		mapFragment.setOnFMapStatusChangedListener(new MapView2.StatusListener() {
			@Override
			public void onStatusChanged(MapStatus2 status) {
				// In modes 1 and 2, whenever the map center moves more than 0.00001 degrees away
				// from the followed point in latitude or longitude, the map is recentered on it.
				// For example, a user who pans away in mode 1 is brought back. Mode 0 leaves the
				// map alone.
				GeoCoordinate location = null;
				if (trackMode == 1) {
					location = myLocation;
				} else if (trackMode == 2) {
					location = selectedPosition;
				}
				if (location != null) {
					if (Math.abs(location.getWgs84Lat()
							- status.getCenter().getWgs84Lat()) > 0.00001
							|| Math.abs(location.getWgs84Lon()
									- status.getCenter().getWgs84Lon()) > 0.00001) {
						MapStatus2 newStatus = new MapStatus2();
						newStatus.setCenter(location);
						mapFragment.setMapStatus(newStatus);
					}
				}

			}
		});
		
		// 监听我的定位小蓝点
		mapFragment.setOnFMyLocationListener(new MapView2.LocationListener2() {
			@Override
			public void onLocation(GeoCoordinate location) {
				// Null and exactly (0,0) fixes are dropped here; the next test also drops fixes
				// within 1e-8 degrees of zero on both axes.
				if (location != null
						&& (location.getWgs84Lat() != 0 || location
								.getWgs84Lon() != 0)) {
					if ((!(location.getWgs84Lat()<0.00000001 && location.getWgs84Lon()<0.00000001 
							&&location.getWgs84Lat()>-0.00000001 && location.getWgs84Lon()>-0.00000001))) {
						// 获得到有效值
						myLocation = location;
						// 获取到GPS坐标
						if (resumed) {
							if(trackMode==0 && initialLocatePending){
								showAllOnMap();
							}else if (trackMode == 1) {
								MapStatus2 status = new MapStatus2();
								status.setCenter(myLocation);
								mapFragment.setMapStatus(status);
							}
							initialLocatePending = false;
						}
					}
				}
			}
		});
		
		// Closing the info popup drops device following and returns to overview mode, with the
		// device checkbox shown again and the address bar hidden.
		mapFragment.setOnPopClickListener(new MapView2.PopClickListener() {
			@Override
			public void onPopClick(Marker2 marker) {
				selectedIndex = -1;
				trackMode = 0;
				deviceCheckBox.setChecked(false);
				deviceCheckBox.setVisibility(View.VISIBLE);
				findViewById(R.id.btn_device).setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
			}
		});
		
		// Result of the map's own reverse geocoding, which lookupAddress uses outside zh/cn
		// locales. An empty address hides the bar.
		mapFragment.setOnGeocodeListener(new MapView2.AddressListener() {
			@Override
			public void onAddress(String address) {
				if (address.length() > 0) {
					addressLayout.setVisibility(View.VISIBLE);
					addressText.setText(ConfigStore.getInstance(Monitoring.this)
							.getSelectedDeviceName() + ":" + address);

				} else {
					addressLayout.setVisibility(View.GONE);
				}
			}
});
		// 放大事件触发
		findViewById(R.id.button_zoomin).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(android.view.View arg0) {
						// Zooms in one level. Zoom-in is disabled once the maximum is reached, and
						// zoom-out is re-enabled.
						mapFragment.setZoom(mapFragment.getMapStatus()
								.getZoom() + 1);
						if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel()) {
							findViewById(R.id.button_zoomin).setEnabled(false);
						}
						findViewById(R.id.button_zoomout).setEnabled(true);
					};
				});
		// 缩小事件触发
		findViewById(R.id.button_zoomout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(android.view.View arg0) {
						// Zooms out one level. Zoom-out is disabled at the minimum, and zoom-in is
						// re-enabled.
						mapFragment.setZoom(mapFragment.getMapStatus()
								.getZoom() - 1);
						if (mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel()) {
							findViewById(R.id.button_zoomout)
									.setEnabled(false);
						}
						findViewById(R.id.button_zoomin).setEnabled(true);
					};
				});
		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mapFragment.getMapStatus();
						// Keeps the current map type as the first argument and passes variant 2
						// when checked or 1 when unchecked.
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked()) {
							mapFragment.setMapType(mapFragment.getMapType(),
									2);
						} else {
							mapFragment.setMapType(mapFragment.getMapType(),
									1);
						}
					}
				});

		// 绑定跟随复选框勾选事件
		personCheckBox = (CheckBox) findViewById(R.id.cb_person);
		deviceCheckBox = (CheckBox) findViewById(R.id.cb_device);

		personCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When ensureLocationPermission returns false, trackMode is left as it was.
				// Checking the box drops device following and the popup, centers on the own
				// location at zoom 16 if one is known, and enters mode 1; unchecking it returns to
				// mode 0.
				if (ensureLocationPermission(false)) {
					if (personCheckBox.isChecked()) {
						selectedIndex = -1;
						deviceCheckBox.setChecked(false);
						deviceCheckBox.setVisibility(View.VISIBLE);
						findViewById(R.id.btn_device).setVisibility(View.GONE);
						addressLayout.setVisibility(View.GONE);
						mapFragment.hideInfoWindow();

						if (myLocation != null) {
							MapStatus2 status = new MapStatus2();
							status.setCenter(myLocation);
							status.setZoom(16);
							mapFragment.setMapStatus(status);
						}
						trackMode = 1;
					} else {
						trackMode = 0;
					}
				}
			}
		});
		deviceCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checking starts stepping at the first device: the checkbox is swapped for the
				// device button and the map follows that device at zoom 16. With an empty devices
				// list the index check fails and trackMode is not set to 2.
				if (deviceCheckBox.isChecked()) {
					personCheckBox.setChecked(false);
					deviceCheckBox.setVisibility(View.GONE);
					findViewById(R.id.btn_device).setVisibility(View.VISIBLE);
					selectedIndex = 0;
					if (devices != null && selectedIndex<=devices.size()-1) {
						selectDevice(((TrackPoint)devices.get(selectedIndex)).deviceId);
						if(selectedPosition!=null){
							MapStatus2 status=new MapStatus2();
							status.setCenter(selectedPosition);
							status.setZoom(16);
							mapFragment.setMapStatus(status);
						}
						trackMode = 2;
					}
				}
			}
		});
		findViewById(R.id.btn_device).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

								// Moves to the next device. With 3 devices, presses visit indices
								// 0, 1 and 2; the next press makes 3, which fails the bound check
								// and resets to overview mode.
								selectedIndex++;
								if (devices != null
										&& selectedIndex<=devices.size()-1) {
									selectDevice(((TrackPoint)devices.get(selectedIndex)).deviceId);
									if (selectedPosition != null) {
										MapStatus2 status = new MapStatus2();
										status.setCenter(selectedPosition);
										status.setZoom(16);
										mapFragment.setMapStatus(status);
									}
									trackMode = 2;
								}else{
									selectedIndex = -1;
									trackMode = 0;
									deviceCheckBox.setChecked(false);
									deviceCheckBox.setVisibility(View.VISIBLE);
									findViewById(R.id.btn_device).setVisibility(View.GONE);
									addressLayout.setVisibility(View.GONE);
								}
					}

				});
		// 俯瞰所有设备
		findViewById(R.id.btn_dp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Overview clears both follow modes, hides the popup and the address bar,
						// then fits all markers plus the own location.
						if (ensureLocationPermission(false)) {
							personCheckBox.setChecked(false);
							deviceCheckBox.setChecked(false);
							deviceCheckBox.setVisibility(View.VISIBLE);
							findViewById(R.id.btn_device).setVisibility(
									View.GONE);
							addressLayout.setVisibility(View.GONE);
							mapFragment.hideInfoWindow();
							trackMode = 0;
							showAllOnMap();
						}
					}
				});
		// Automatic check at startup. On API 23 and later it does not request again once a check
		// has been recorded.
		ensureLocationPermission(true);
	}

	/**
	 * Returns true only when location access is available: on API 23 and later both fine and
	 * coarse runtime permissions must be granted, and below that the consent flag stored in
	 * ConfigStore must be set. Granted paths return early. Every other path records in ConfigStore
	 * that a check happened and returns false, even if a request or dialog is still pending.
	 */
	private boolean ensureLocationPermission(boolean autoCheck) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mapFragment.setMyLocationEnabled(true);
				return true;
			} else {
				if (autoCheck && ConfigStore.getInstance(this).isCheckLocationPermissions()) {
					// 已询问过，不再自动请求
				} else {
					// The answer arrives in onRequestPermissionsResult.
					requestPermissions(new String[] {
							permission.ACCESS_FINE_LOCATION,
							permission.ACCESS_COARSE_LOCATION },
							permissionRequestCode);

				}
			}
		} else {
			// Below API 23 access is an in-app consent flag, asked for with a confirm/cancel
			// dialog.
			if (ConfigStore.getInstance(this).isLocationPermissions()) {
				mapFragment.setMyLocationEnabled(true);
				return true;
			} else {
				// The dialog is shown on the first automatic check, or on a manual call while
				// consent is not given.
				if ((autoCheck && !ConfigStore.getInstance(this)
						.isCheckLocationPermissions())
						|| (!autoCheck && ConfigStore.getInstance(this)
								.isLocationPermissions() == false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.location_permission_check);
					builder.setTitle(R.string.notice);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ConfigStore.getInstance(Monitoring.this)
											.setLocationPermissions(true);
									mapFragment.setMyLocationEnabled(true);
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ConfigStore.getInstance(Monitoring.this)
											.setLocationPermissions(false);
								}
							});
					builder.create().show();
				}
			}
		}
		ConfigStore.getInstance(this).setCheckLocationPermissions(true);
		return false;
	}

	/**
	 * Collects every marker's position plus the own location. With two or more points it fits them
	 * all. With one point it only acts when that point is the own location, centering on it at
	 * zoom 16. Example: one device and no fix leaves the map unchanged; no devices but a fix
	 * centers on the user.
	 */
	private void showAllOnMap() {
		List points = new LinkedList();
		Iterator it = markerMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			points.add(((Marker2) entry.getValue()).getPosition());
		}
		if (myLocation != null) {
			points.add(myLocation);
		}
		if (points.size() > 1) {
			mapFragment.zoomToSpan(points);
		} else if (myLocation != null) {
			MapStatus2 status = new MapStatus2();
			status.setZoom(16);
			status.setCenter(myLocation);
			mapFragment.setMapStatus(status);
		}
	}

	/**
	 * Forces the next lookup even for an unchanged coordinate; the refresh button and selectDevice
	 * set it.
	 */
	private boolean addressStale=true;
	private void lookupAddress(final GeoCoordinate coordinate) {
		// Works only while the address bar is visible. A stale state clears the last coordinate
		// and shows the loading text after the device name.
		if (addressLayout.getVisibility() == View.VISIBLE) {
			if(addressStale){
				lastAddressLocation=null;
				addressText.setText(ConfigStore.getInstance(this).getSelectedDeviceName()+":"+getResources().getString(R.string.loading));
			}
			if (lastAddressLocation == null
					|| lastAddressLocation.getSourceLat() != coordinate
							.getSourceLat()
					|| lastAddressLocation.getSourceLon() != coordinate
							.getSourceLon()) {
				// Matches the default locale string, lowercased, when it contains both "zh" and
				// "cn". For example "zh_CN" matches and "zh_TW" does not.
				if (Locale.getDefault().toString().toLowerCase().contains("zh")
						&& Locale.getDefault().toString().toLowerCase().contains("cn")) {
					// The VIP endpoint, which also sends the device id, is used only when the
					// device is VIP and its VIP address setting is 1. Both endpoints answer
					// through onResponse with code 200.
					if (ConfigStore.getInstance(this).isVip() && ConfigStore.getInstance(this).getVipAddress()==1) {
						WebServiceClient client = new WebServiceClient(this,
								200, false, "GetVIPAddressByLatlng");
						HashMap params = new HashMap();
						params.put("DeviceID",
								ConfigStore.getInstance(this)
										.getSelectedDevice());
						params.put("Lat",
								String.valueOf(coordinate.getSourceLat()));
						params.put("Lng",
								String.valueOf(coordinate.getSourceLon()));
						params.put("MapType",
								MapViewFragment.getMapTypeName());
						params.put("Language", Locale.getDefault().toString());
						client.addListener(this);
						client.requestAsync(params);
					} else {
						WebServiceClient client = new WebServiceClient(this,
								200, false, "GetAddressByLatlng");
						HashMap params = new HashMap();
						params.put("Lat",
								String.valueOf(coordinate.getSourceLat()));
						params.put("Lng",
								String.valueOf(coordinate.getSourceLon()));
						params.put("MapType",
								MapViewFragment.getMapTypeName());
						params.put("Language", Locale.getDefault().toString());
						client.addListener(this);
						client.requestAsync(params);
					}
				} else {
					// Other locales use the map's geocoder, which answers through the geocode
					// listener set in onCreate.
					mapFragment.reverseGeocode(coordinate);
				}
			}
			// The coordinate is recorded even when no request was needed, so repeated calls for
			// the same spot send nothing.
			lastAddressLocation=coordinate;
			addressStale=false;
		}

	}

	
	
	@Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  
            int[] grantResults) {  
        if (requestCode == permissionRequestCode) {  
            // Requires exactly two results in the order requested, fine then coarse, and both
            // granted. Otherwise a dialog offers the app settings.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED  
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {  
            	ConfigStore.getInstance(this).setLocationPermissions(true);
            	mapFragment.setMyLocationEnabled(true);  
            } else {  
                AlertDialog.Builder builder = new AlertDialog.Builder(this);  
                builder.setMessage(R.string.location_permission_disable);  
                builder.setTitle(R.string.notice);  
                builder.setPositiveButton(R.string.confirm,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog,  
                                    int which) {  
                                dialog.dismiss();  
                                // Opens the system app-details screen for this package through a
                                // "package" URI.
                                Intent intent = new Intent();  
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);  
                                                intent.setData(uri);  
                                                startActivity(intent);  
                            }  
                        });  
                builder.setNegativeButton(R.string.cancel,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog,  
                                    int which) {  
                                dialog.dismiss();  
                            }  
                        });  
                builder.create().show();  
            }  
        }  
    } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On confirm, empties the user caches held in Application, finishes all activities and stops
	 * the Alert service unless ConfigStore reports unsupported.
	 */
	protected void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Application.userTree = new ArrayList<>();
						Application.usersById = new HashMap<>();
						Application.getInstance().finishAllActivities();
						if (!ConfigStore.getInstance(Monitoring.this)
								.isUnsupported()) {
							Intent intent = new Intent();
							intent.setClass(Monitoring.this, Alert.class);
							stopService(intent);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event shows the exit dialog; repeated events from a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing when no marker exists for the id yet, for example before the first marker
	 * update. Otherwise it selects the marker, shows the address bar, copies the device's fields
	 * into ConfigStore, looks up its command and VIP settings in the cached array, and starts an
	 * address lookup.
	 */
	public void selectDevice(int deviceId) {

		Marker2 marker=(Marker2)markerMap.get(deviceId);
		if(marker!=null){
			selectedMarker = marker;
			selectedPosition = marker.getPosition();
			mapFragment.selectMarker(selectedMarker);
			addressText.setText("");
			addressStale=true;
			addressLayout.setVisibility(View.VISIBLE);
			// The overlay id holds the device id as text, so parsing it gives the deviceMap key.
			// Without a stored point, ConfigStore and the address are left untouched.
			TrackPoint point= (TrackPoint)deviceMap.get(Integer.parseInt(marker.getOverlayId()));
			if (point==null){
				return;
			}
			ConfigStore.getInstance(this)
					.setSelectedDevice(point.deviceId);
			ConfigStore.getInstance(this).setSelectedDeviceName(
					point.deviceName);
			ConfigStore.getInstance(this).setXm(
					point.isXm==1);
			ConfigStore.getInstance(this).setVoice(
					point.voice==1);

			Application application = (Application) getApplication();
			boolean found = false;
			// Linear scan by the "id" field. A JSON error on one entry is printed and the scan
			// goes on. Entries without "IsVIP" get VIP off, VIP address 0 and upload 15.
			for (int i = 0; i < Application.getCachedArray().length(); i++) {
				try {
					JSONObject obj = Application.getCachedArray()
							.getJSONObject(i);
					if (ConfigStore.getInstance(this).getSelectedDevice() == obj
							.getInt("id")) {
						ConfigStore.getInstance(this).setCommand(
								obj.getString("sendCommand"));
						if(obj.has("IsVIP")){
							ConfigStore.getInstance(this).setVip(
									Integer.parseInt(obj.getString("IsVIP"))==1);
							ConfigStore.getInstance(this).setVipAddress(
									Integer.parseInt(obj.getString("VIPAddress")));
							ConfigStore.getInstance(this).setVipUpload(
									Integer.parseInt(obj.getString("VIPUpload")));
						}else{
							ConfigStore.getInstance(this).setVip(
									false);
						ConfigStore.getInstance(this).setVipAddress(
									0);
							ConfigStore.getInstance(this).setVipUpload(
									15);
						}
						found = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 未找到该设备时使用默认指令
			if (!found) {
				ConfigStore.getInstance(this).setCommand("0-0-0-0-0");
			}

			lookupAddress(selectedPosition);

		}
	}

	@Override
	public void onMarkerClick(Marker2 marker) {
		// Following the clicked device with selectedIndex -1 means the next device-button press
		// starts from the first device.
		selectedIndex = -1;
		personCheckBox.setChecked(false);
		deviceCheckBox.setVisibility(View.GONE);
		findViewById(R.id.btn_device).setVisibility(View.VISIBLE);
		trackMode = 2;

		selectDevice(Integer.parseInt(marker.getOverlayId()));

		MapStatus2 status = new MapStatus2();
		status.setCenter(marker.getPosition());
		mapFragment.setMapStatus(status);
	}

	/**
	 * True for the first request and after the refresh button. requestMonitorData clears it, so
	 * timed refreshes run without the loading indicator.
	 */
	private boolean showLoading=true;
	private TextView timeoutText;
	/**
	 * Runs after each parsed response. A marker is rebuilt only for a device that is new or whose
	 * status code, course, latitude or longitude differs from the stored point.
	 */
	private Handler markerUpdateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		try{
			super.handleMessage(msg);
			for(int i=0;i<devices.size();i++){
				TrackPoint point=(TrackPoint)devices.get(i);
				int id=((TrackPoint)devices.get(i)).deviceId;
				if(deviceMap.containsKey(id)==false ||
						(((TrackPoint)deviceMap.get(id)).statusCode!=((TrackPoint)devices.get(i)).statusCode)||
						(((TrackPoint)deviceMap.get(id)).course!=((TrackPoint)devices.get(i)).course)||
						(((TrackPoint)deviceMap.get(id)).latitude!=((TrackPoint)devices.get(i)).latitude)||
						(((TrackPoint)deviceMap.get(id)).longitude!=((TrackPoint)devices.get(i)).longitude)){

					GeoCoordinate loc=MapViewFragment.createCoordinate(point.latitude,point.longitude);
					Marker2 m=(Marker2)markerMap.get(id);
					// New markers get the device id as overlay id, a label-centered type, this
					// activity as click listener and the device name as title. The title is set
					// only here.
					if(m==null){
						m=new Marker2();
						m.setOverlayId(String.valueOf(id));
						m.setType(Overlay2.OVERLAY_TYPE_LABEL_CENTER);
						m.setOnMarkerClickListener(Monitoring.this);
						m.setTitle(point.deviceName);
						markerMap.put(id, m);
					}
					m.setPosition(loc);
					
					// The icon depends on the course, parsed as an int, and the status code.
					int res=CourseUtil.getCourseIconRes(Integer.parseInt(point.course), point.statusCode);
					m.setIconRes(res);

					// Keeps the followed device's position current; on the first update its marker
					// also becomes the selected one.
					if(ConfigStore.getInstance(Monitoring.this).getSelectedDevice()==point.deviceId){
						selectedPosition=loc;
						if(focusPending){
							selectedMarker=m;
						}
					}

					String s="";
					// Status codes outside 0–4 leave the text empty.
					switch (point.statusCode) {
					case 0:
						s = getResources().getString(R.string.notenabled);
						break;
					case 1:
						s = getResources().getString(R.string.movement);
						break;
					case 2:
						s = getResources().getString(R.string.stationary);
						break;
					case 3:
						s = getResources().getString(R.string.offline);
						break;
					case 4:
						s = getResources().getString(R.string.arrears);
						break;
					}
					// Appends the text the server sent after "-" in the status, on its own line.
					if (point.statusText!=null && point.statusText.length()>0 ){
						s=s+"\n"+point.statusText;
					}

					String satellite="";
					// Unlisted position types, such as 3, leave the source label empty.
					switch (point.positionType) {
					case 0:
						satellite = "LBS";
						break;
					case 1:
						satellite = getResources().getString(R.string.GPS);
						break;
					case 2:
						satellite = "WIFI";
						break;
					case 4:
						satellite = "\u5317\u6597";
						break;
					case 5:
						satellite = "GLONASS";
						break;
					}
					// Snippet layout: name, position source and status; then the time; then speed
					// in km/h and a course label.
					s = point.deviceName + " " + satellite + " " + s + "\n"
							+ point.time
							+ "\n"
							+ getResources().getString(R.string.speed)
							+ ":" + point.speed
							+ "Km/h  "
							+ getResources()
									.getString(R.string.course)
							+ ":"
							+ getResources()
									.getString(
											CourseUtil
													.getCourseLabelRes(Integer
															.parseInt(point.course)));
					// Splits stop minutes into days, hours and minutes. For example, 1505 gives 1
					// day (1440), then 65/60 = 1 hour, then 5 minutes. Hours also show when days
					// are shown, even if zero, and minutes always show; 45 gives minutes only.
					if(point.isStop && point.stopMinutes!=null && point.stopMinutes.length()>0){
						int day=Integer.parseInt(point.stopMinutes)/(24*60);
						int hour=(Integer.parseInt(point.stopMinutes)-day*(24*60))/(60);
						int minute=Integer.parseInt(point.stopMinutes)-day*(24*60)-hour*(60);
						s=s+"\n"+getResources().getString(R.string.parkingTime)+":"+
								(day>0 ? day+getResources().getString(R.string.day) : "")+
								(hour>0 || day>0 ? hour+getResources().getString(R.string.hour) : "")+
								minute+getResources().getString(R.string.minute)
								;
						
					}
					m.setSnippet(s);
					mapFragment.addOrUpdateMarker(m);
					
					// Stores the applied point so that the next refresh can skip this device if
					// nothing changed.
					deviceMap.put(((TrackPoint)devices.get(i)).deviceId, (TrackPoint)devices.get(i));
				}
			}
			
			// Mode 2 recenters on the followed device, with zoom 16 only on the first update. Mode
			// 0 fits all devices only on the first update. Mode 1 is left to the location
			// listener.
			if (trackMode == 2 && selectedPosition != null) {
				MapStatus2 status = new MapStatus2();
				status.setCenter(selectedPosition);
				if(focusPending){
					status.setZoom(16);
				}
				mapFragment.setMapStatus(status);
			}else if(trackMode==0 && focusPending){
				showAllOnMap();
			}
			// Reselecting on every update keeps the selected marker's popup open while markers
			// change.
			if(selectedMarker!=null){
				mapFragment.selectMarker(selectedMarker);
			}
			focusPending=false;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		}
	};
	private void requestMonitorData(){
		// Job code 0 is how onResponse tells monitor replies from address replies, which use 200.
		WebServiceClient client = new WebServiceClient(this, 0, showLoading,
				"GetMonitorByUserID",true);
		HashMap params = new HashMap();
		params.put("UserID",
				ConfigStore.getInstance(this).getUserId());
		params.put("TimeZones",
				ConfigStore.getInstance(this).getTimeZone());
		params.put("MapType",
				MapViewFragment.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		client.addListener(this);
		client.requestAsync(params);
		showLoading=false;
	}
	@Override
	public void onResponse(String job, int code, String json) {
		if (code == 0) {
			try {
				JSONObject obj = new JSONObject(json);
				// The list is emptied before the state is checked, so a reply with a non-zero
				// state leaves it empty while existing markers stay on the map.
				devices.clear();

				int state = obj.getInt("state");
				// State 0 carries devices, state 3001 logs the user out, and other states are
				// ignored.
				if (state == 0) {
					JSONArray devs=obj.getJSONArray("devices");
					int n=devs.length();
					for(int i=0;i<n;i++){
						JSONObject dev=devs.getJSONObject(i);
						TrackPoint point=new TrackPoint();
						point.deviceId=dev.getInt("id");
						// "isXm" and "voice" are optional and default to 0.
						if(dev.has("isXm")){
							point.isXm=dev.getInt("isXm");
						}else{
							point.isXm=0;
						}
						if(dev.has("voice")){
							point.voice=dev.getInt("voice");
						}else{
							point.voice=0;
						}
						point.deviceName=dev.getString("name");
						point.time=dev.getString("positionTime");
						point.longitude=Double.parseDouble(dev.getString("lng"));
						point.latitude=Double.parseDouble(dev.getString("lat"));
						point.course=dev.getString("course");
						point.speed=Double.parseDouble(dev.getString("speed"));
						point.positionType=dev.getInt("isGPS");
						point.isStop=dev.getInt("isStop")==1;
						point.stopMinutes=dev.getString("stm");
						point.statusText="";
						// Status is either "code-text" or a plain integer. For example "1-abc"
						// gives code 1 and text "abc"; "2-" splits to ["2"], so the text stays
						// empty.
						if(dev.getString("status").indexOf("-")>=0){
							String[] ss=dev.getString("status").split("-");
							point.statusCode=Integer.parseInt(ss[0]);
							if(ss.length>1){
								point.statusText=ss[1];
							}
						}else{
							point.statusCode=dev.getInt("status");
						}
						devices.add(point);
					}
					// The marker update runs on the handler only after the list is completely
					// filled.
					markerUpdateHandler.sendEmptyMessage(0);
				} else if (state == 3001) {
					Application application = (Application) getApplication();
					application.logout(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (code == 200) {
			// Address reply: an empty text hides the bar; otherwise the bar shows the device name
			// and the address.
			if (json.length() > 0) {
				addressLayout.setVisibility(View.VISIBLE);
				addressText.setText(ConfigStore.getInstance(this)
						.getSelectedDeviceName() + ":" + json);
			} else {
				addressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		// While paused, location fixes are ignored. Interrupting the thread ends its sleep loop,
		// which stops the countdown.
		resumed=false;
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		mapFragment.onPause();
		super.onPause();
	}

	/**
	 * 0 until the first resume, so the user-change check is skipped then.
	 */
	private int lastUserId;
	private boolean resumed;

	protected void onResume() {
		super.onResume();
		// A user id of 0 means no earlier resume. When the logged-in user has changed, the map
		// overlays and the devices and markers kept for them are cleared.
		if(lastUserId!=0 && lastUserId!=ConfigStore.getInstance(this).getUserId()){
			mapFragment.clearOverlays();
			deviceMap.clear();
			markerMap.clear();
		}
		lastUserId=ConfigStore.getInstance(this).getUserId();
		
		resumed=true;
		// Setting secondsLeft to 1 with an immediate message makes every resume request fresh data
		// at once.
		secondsLeft=1;
		countdownHandler.sendEmptyMessage(0);
		// A new ticker thread starts on each resume and posts one tick per second until onPause
		// interrupts it.
		refreshThread=new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					while(true){
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
		});
		refreshThread.start();
		mapFragment.onResume();
	}

}
