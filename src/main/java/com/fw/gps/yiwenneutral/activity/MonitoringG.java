/*
 * Shows the signed-in user's devices as markers on a Google map and keeps them current from a web
 * service. A background ticker posts to mhandler once a second, and each time the countdown runs
 * out GetData sends a request; onResponse parses the JSON into listDevice and posts to
 * refreshhandler, which creates or updates one marker per device id. The field location_type sets
 * the camera mode: free, following the phone's own position, or following the selected device,
 * where onCameraChange snaps the camera back after any pan. showDevice saves the selection in
 * ConfigStore and resolves the device's street address on a worker thread, whose result reaches
 * the label through addressHandler.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.model.Location;
import app.util.ConfigStore;
import com.fw.gps.util.Application;
import app.util.CourseUtil;
import app.util.WebServiceClient;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.service.Alert;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringG extends FragmentActivity implements WebServiceClient.ResponseListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener {

	/**
	 * Null until the map fragment returns a map; setUpMapIfNeeded assigns it once and installs the
	 * listeners at that point.
	 */
	private GoogleMap mMap;
	private TextView textView_timeout;

	private LinearLayout linearLayout_address;
	private TextView textview_address;
	/**
	 * Emptied and refilled on each device-list response. Its order sets the order in which the car
	 * button steps through devices.
	 */
	private List<Location> listDevice;
	/**
	 * Both maps are keyed by the device id written as a decimal string, which is also stored as
	 * each marker's snippet. Entries are only added or overwritten here.
	 */
	private HashMap<String, Location> dictDevice;
	private HashMap<String, Marker> dictMarker;
	/**
	 * Its info window is reopened on each refresh and on each camera change while a device is
	 * being followed.
	 */
	private Marker selectedMarker;

	/**
	 * Set from the my-location callback; location_device is the position of the device being
	 * followed.
	 */
	private LatLng location_person;
	private LatLng location_device;
	/**
	 * Stays true until the first refresh has fitted the camera to all markers.
	 */
	boolean isFirst = true;

	/**
	 * Seconds between requests; cutdown is the number of one-second ticks left before the next
	 * request.
	 */
	private int cutdowntime = 15;
	private int cutdown = cutdowntime;

	/**
	 * The ticker thread that onResume starts and onPause interrupts.
	 */
	private Thread getThread = null;

	/**
	 * Coordinates of the last address lookup, compared in GetAddress to skip repeat lookups.
	 */
	private double alat;
	private double alng;

	/**
	 * Index in listDevice of the device chosen with the car button. With -1 the next press selects
	 * index 0. Setting it to listDevice.size() makes the next press leave device mode.
	 */
	private int selectedDeviceIndex = -1;

	/**
	 * In modes 1 and 2 scroll gestures are turned off, and onCameraChange recentres the camera on
	 * the followed point.
	 */
	private int location_type = 0;// 0 all 1 person 2 car

	private CheckBox cb_person, cb_car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		listDevice = new LinkedList<Location>();
		dictDevice = new HashMap<String, Location>();
		dictMarker = new HashMap<String, Marker>();

		setContentView(R.layout.monitoringg);

		findViewById(R.id.button_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting cutdown to 1 lets the single tick below bring it to 0, so
						// GetData runs at once. firstLoad is passed to the client, and the flag
						// below shows the loading text again.
						firstLoad = true;
						getAddressFistLoad = true;
						cutdown = 1;
						mhandler.sendEmptyMessage(0);
					}
				});

		textView_timeout = (TextView) findViewById(R.id.textView_timeout);

		linearLayout_address = (LinearLayout) findViewById(R.id.linearLayout_address);
		linearLayout_address.setVisibility(View.GONE);
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText("");

		setUpMapIfNeeded();

		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked()) {
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});
		cb_person = (CheckBox) findViewById(R.id.cb_person);
		cb_car = (CheckBox) findViewById(R.id.cb_car);
		cb_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Entering person mode clears any device selection, then zooms to a box 0.01
				// degrees on each side of the phone with 50 px padding. For example, a phone at
				// 30.00, 120.00 gives bounds of 29.99 to 30.01 and 119.99 to 120.01.
				if (cb_person.isChecked()) {
					selectedDeviceIndex = -1;
					cb_car.setChecked(false);

					cb_car.setVisibility(View.VISIBLE);
					findViewById(R.id.btn_car).setVisibility(View.GONE);
					if (selectedMarker != null) {
						selectedMarker.hideInfoWindow();
						selectedMarker = null;
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					if (location_person != null) {
						LatLngBounds.Builder bc = new LatLngBounds.Builder();
						bc.include(new LatLng(
								location_person.latitude + 0.01,
								location_person.longitude + 0.01));

						bc.include(new LatLng(
								location_person.latitude - 0.01,
								location_person.longitude - 0.01));

						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bc.build(), 50));
					}

					// From now on onMyLocationChange and onCameraChange keep the camera centred on
					// the phone.
					location_type = 1;
				} else {
					// Unchecking returns to free mode and allows panning again.
					location_type = 0;
					mMap.getUiSettings().setScrollGesturesEnabled(true);
				}
			}
		});
		cb_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is replaced by btn_car, and the next device is selected. After
				// person mode or btn_dp the index is -1, so this picks the first device in the
				// list.
				if (cb_car.isChecked()) {
					cb_person.setChecked(false);

					cb_car.setVisibility(View.GONE);
					findViewById(R.id.btn_car).setVisibility(View.VISIBLE);
					// Runs only when a next device exists. With an empty list, size() - 1 is -1,
					// so -1 < -1 fails and nothing changes.
					if (listDevice != null
							&& selectedDeviceIndex < listDevice.size() - 1) {
						selectedDeviceIndex++;
						// showDevice updates location_device, so the zoom below uses the newly
						// chosen device.
						showDevice(String
								.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
						if (location_device != null) {
							LatLngBounds.Builder bc = new LatLngBounds.Builder();
							bc.include(new LatLng(
									location_device.latitude + 0.01,
									location_device.longitude + 0.01));

							bc.include(new LatLng(
									location_device.latitude - 0.01,
									location_device.longitude - 0.01));

							mMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bc.build(), 50));
						}
						mMap.getUiSettings().setScrollGesturesEnabled(false);
						// Opens the info window only if a marker has already been created for that
						// device.
						selectedMarker = dictMarker.get(String
								.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
						if (selectedMarker != null)
							selectedMarker.showInfoWindow();

						location_type = 2;
					}
				}
			}
		});
		// Each press moves to the next device in list order. With three devices the index goes 0,
		// 1, 2; the fourth press takes the else branch, resets to -1 and shows the checkbox again.
		findViewById(R.id.btn_car).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listDevice != null
								&& selectedDeviceIndex < listDevice.size() - 1) {
							selectedDeviceIndex++;
							showDevice(String
									.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
							if (location_device != null) {
								LatLngBounds.Builder bc = new LatLngBounds.Builder();
								bc.include(new LatLng(
										location_device.latitude + 0.01,
										location_device.longitude + 0.01));

								bc.include(new LatLng(
										location_device.latitude - 0.01,
										location_device.longitude - 0.01));

								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bc.build(), 50));
							}
							mMap.getUiSettings().setScrollGesturesEnabled(
									false);
							selectedMarker = dictMarker.get(String
									.valueOf(listDevice.get(selectedDeviceIndex).deviceid));
							if (selectedMarker != null)
								selectedMarker.showInfoWindow();

							location_type = 2;
						} else {
							selectedDeviceIndex = -1;
							location_type = 0;
							cb_car.setChecked(false);
							cb_car.setVisibility(View.VISIBLE);
							findViewById(R.id.btn_car).setVisibility(
									View.GONE);
							mMap.getUiSettings().setScrollGesturesEnabled(true);
						}
					}
				});
		// Leaves both follow modes, allows panning again and fits the camera to the phone and
		// every marker.
		findViewById(R.id.btn_dp).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cb_car.setChecked(false);
						cb_car.setVisibility(View.VISIBLE);
						cb_person.setChecked(false);
						findViewById(R.id.btn_car).setVisibility(View.GONE);
						if (selectedMarker != null) {
							selectedMarker.hideInfoWindow();
							selectedMarker = null;
						}
						location_type = 0;
						mMap.getUiSettings().setScrollGesturesEnabled(true);
						showAll();
					}
				});
	}

	/**
	 * Sets up the map if it is possible to do so and the map has not already
	 * been instantiated. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * Since {@link #onCreate(Bundle)} may not be called again when the
	 * activity returns, this is also called in {@link #onResume()}.
	 */
	private void setUpMapIfNeeded() {
		// getMap can return null while the map is not ready. mMap then stays null and a later call
		// tries again.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	/**
	 * Created during activity construction, so it runs on the main thread's looper. Each message
	 * is one tick.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// With cutdowntime 15, cutdown counts 14, 13 and so on down to 0. At 0 GetData
				// runs and the count goes back to 15. The label shows the count in place of "#n"
				// on every tick.
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}
				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout).replace("#n",
						String.valueOf(cutdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Response arrives in onResponse with id 0. firstLoad is true only for the first
	 * request and after a refresh.
	 */
	private void GetData() {
		// Id 0 sends the reply to the device-list branch of onResponse.
		WebServiceClient ws = new WebServiceClient(this, 0, firstLoad,
				"GetMonitorByUserID", true);
		HashMap<String, Object> property = new HashMap<>();
		property.put("UserID", ConfigStore.getInstance(this).getUserId());
		property.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addListener(this);
		ws.requestAsync(property);
		// Later timed requests pass false until the refresh button sets it again.
		firstLoad = false;
	}

	/**
	 * When true, the next address lookup first shows the loading text beside the device name.
	 */
	private boolean getAddressFistLoad = true;
	/**
	 * Gets the first address line from the geocoder thread and writes it on the UI thread,
	 * prefixed with the selected device name.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				textview_address.setText(ConfigStore.getInstance(
						MonitoringG.this).getSelectedDeviceName()
						+ ":" + msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void GetAddress(final double lat, final double lng) {
		// Both coordinates are compared exactly, so a change in either one starts a new lookup.
		if (alat == lat && alng == lng) {
			return;// 如果经度和纬度没有变化，就不必再刷新地址了
		}
		alat = lat;
		alng = lng;
		if (getAddressFistLoad) {
			textview_address.setText(ConfigStore.getInstance(MonitoringG.this)
					.getSelectedDeviceName()
					+ ":"
					+ getResources().getString(R.string.loading));
		}
		// Geocoder.getFromLocation blocks, so it runs here instead of on the UI thread. It asks
		// for up to 5 results but uses only the first line of the first one. An empty list or an
		// IOException sends no message, so the label keeps its current text.
		Thread getAddressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(MonitoringG.this);
				try {
					List<Address> address = geocoder.getFromLocation(lat, lng,
							5);

					if (address.size() > 0) {
						android.os.Message msg = new android.os.Message();
						msg.obj = address.get(0).getAddressLine(0);
						addressHandler.sendMessage(msg);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		getAddressThread.start();
		getAddressFistLoad = false;
	}

	/**
	 * Runs on the main thread after onResponse has filled listDevice. Each device gets an icon
	 * view, with its course arrow and name, that is turned into a bitmap for its marker.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				for (int i = 0; i < listDevice.size(); i++) {
					String key = String.valueOf(listDevice.get(i).deviceid);
					LatLng p = new LatLng(listDevice.get(i).lat,
							listDevice.get(i).lng);

					// course must parse as a decimal integer. Otherwise the exception is caught at
					// the end of handleMessage, and devices later in this pass are not updated.
					Drawable d = getResources().getDrawable(
							CourseUtil.getCourseIconRes(
									Integer.parseInt(listDevice.get(i).course),
									listDevice.get(i).intStatus));

					// The device selected in ConfigStore supplies location_device, so device mode
					// follows its new position.
					if (ConfigStore.getInstance(MonitoringG.this)
							.getSelectedDevice() == listDevice.get(i).deviceid) {
						location_device = p;
					}

					View mapItem = getLayoutInflater().inflate(
							R.layout.map_item_g, null);
					TextView txtName = (TextView) mapItem
							.findViewById(R.id.textView_map_item);
					ImageView splashImage = (ImageView) mapItem
							.findViewById(R.id.imageView_map_item);
					splashImage.setImageDrawable(d);
					txtName.setText(listDevice.get(i).name);
					mapItem.setTag(Integer.valueOf(i));

					dictDevice.put(key, listDevice.get(i));

					String status = "";
					// Status codes 0 to 4 map to a label followed by the text after the "-" in the
					// status. Any other code leaves the status empty.
					switch (listDevice.get(i).intStatus) {
					case 0:
						status = getResources().getString(R.string.notenabled)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 1:
						status = getResources().getString(R.string.movement)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears)
								+ " " + listDevice.get(i).strStatus;
						break;
					default:
						break;
					}
					String strLocation = "";
					// Label for the positioning source. Codes not listed leave it empty.
					switch (listDevice.get(i).isGPS) {
					case 0:
						strLocation = "LBS";
						break;
					case 1:
						strLocation = getResources().getString(R.string.GPS);
						break;
					case 2:
						strLocation = "WIFI";
						break;
					case 4:
						strLocation = "\ufffd\ufffd\ufffd\ufffd";
						break;
					case 5:
						strLocation = "GLONASS";
						break;
					default:
						break;
					}

					// Becomes the marker title, which CustomInfoWindowAdapter shows in the info
					// window. It holds three lines: name, source and status; time; speed and
					// course.
					String viewText = listDevice.get(i).name + " "
							+ strLocation + " " + status + "\n"
							+ listDevice.get(i).time + "\n"
							+ getResources().getString(R.string.speed) + ":"
							+ listDevice.get(i).speed + "Km/h  "
							+ getResources().getString(R.string.course) + ":"
							+ getResources().getString(
									CourseUtil.getCourseLabelRes(Integer
											.parseInt(listDevice.get(i).course)));

					// StopTime is in minutes. For 1505: day = 1505 / 1440 = 1, hour = (1505 -
					// 1440) / 60 = 1, min = 65 - 60 = 5. Hours are shown whenever days are, even
					// as 0, and minutes are always shown.
					if (listDevice.get(i).isStop) {
						int day = Integer.parseInt(listDevice.get(i).StopTime)
								/ 1440;
						int hour = (Integer
								.parseInt(listDevice.get(i).StopTime) - day
								* 24 * 60) / 60;
						int min = Integer
								.parseInt(listDevice.get(i).StopTime) - day
								* 24 * 60 - hour * 60;
						String stopText = "";
						if (day > 0) {
							stopText = day
									+ getResources().getString(R.string.day);
						}
						if (hour > 0 || day > 0) {
							stopText = stopText
									+ hour
									+ getResources().getString(R.string.hour);
						}

						stopText = stopText
								+ min
								+ getResources()
										.getString(R.string.minute);
						viewText = viewText
								+ "\n"
								+ getResources().getString(R.string.parkingTime)
								+ ":" + stopText;
					}

					Bitmap bm = convertViewToBitmap(mapItem);
					// An existing marker is updated in place so it keeps its identity and its open
					// info window.
					if (dictMarker.containsKey(key)) {
						dictMarker.get(key).setPosition(p);
						dictMarker.get(key).setIcon(
								BitmapDescriptorFactory.fromBitmap(bm));
						dictMarker.get(key).setTitle(viewText);
					} else {
						// The x anchor is half the course icon's width over the bitmap width,
						// placing the icon's centre on the position. For example, a 40 px icon in
						// a 200 px bitmap gives 0.1. The info window is anchored at the top of the
						// marker.
						Marker tmpMaker = mMap
								.addMarker(new MarkerOptions()
										.position(p)
										.title(viewText)
										.icon(BitmapDescriptorFactory
												.fromBitmap(bm))
										.anchor((float) ((((float) d
												.getIntrinsicWidth() / 2) / (float) bm
												.getWidth())), 0.5f)
										.infoWindowAnchor(
												(float) ((((float) d
														.getIntrinsicWidth() / 2) / (float) bm
														.getWidth())),
												0.0f));
						// The snippet carries the device key; onMarkerClick and onResume read it
						// back to find the device.
						tmpMaker.setSnippet(key);
						dictMarker.put(key, tmpMaker);
					}

					// Reopens the selected info window so it shows the refreshed title.
					if (selectedMarker != null) {
						selectedMarker.showInfoWindow();
					}
				}

				// Device mode recentres on the followed device after each refresh. Otherwise only
				// the first refresh fits everything in view.
				if (location_type == 2) {
					mMap.moveCamera(CameraUpdateFactory
							.newLatLng(location_device));
				} else if (isFirst) {
					isFirst = false;
					showAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onPause() {
		// Turns off the my-location layer and stops the ticker; onResume starts both again.
		mMap.setMyLocationEnabled(false);
		if (getThread != null) {
			getThread.interrupt();
		}
		super.onPause();
	}

	private boolean firstLoad = true;

	@Override
	protected void onResume() {
		setUpMapIfNeeded();
		mMap.setMyLocationEnabled(true);
		// As with the refresh button, this makes the first tick send a request at once.
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		// Posts one tick per second. The InterruptedException raised by sleep after onPause ends
		// the loop.
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		// If the device saved in ConfigStore changed while this screen was in device mode,
		// switches the camera and selection to it. The index is set to listDevice.size(), so the
		// next car-button press leaves device mode.
		if (location_type == 2 && selectedMarker != null) {
			if (!selectedMarker.getSnippet().equals(
					String.valueOf(ConfigStore.getInstance(MonitoringG.this).getSelectedDevice()))) {
				if (dictDevice.containsKey(String.valueOf(ConfigStore.getInstance(
						MonitoringG.this).getSelectedDevice()))) {
					selectedDeviceIndex = listDevice.size();
					showDevice(String.valueOf(ConfigStore.getInstance(
							MonitoringG.this).getSelectedDevice()));
					if (location_device != null) {
						mMap.moveCamera(CameraUpdateFactory
								.newLatLng(location_device));
					}
					selectedMarker = dictMarker.get(String
							.valueOf(ConfigStore
									.getInstance(MonitoringG.this).getSelectedDevice()));
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onResponse(String methodName, int id, String result) {
		// Id 0 carries the device list. Any other id is shown as address text, and the label is
		// hidden when that text is empty.
		if (id == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The list is cleared first. A JSONException partway through leaves it partly
				// filled, and refreshhandler is not posted for that reply.
				listDevice.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				int count = jsonArray.length();

				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Location l = new Location();
					l.deviceid = obj.getInt("id");
					l.name = obj.getString("name");
					l.time = obj.getString("positionTime");
					l.lng = Double.parseDouble(obj.getString("lng"));
					l.lat = Double.parseDouble(obj.getString("lat"));
					l.course = obj.getString("course");
					l.speed = Double.parseDouble(obj.getString("speed"));
					l.isGPS = obj.getInt("isGPS");
					l.isStop = obj.getInt("isStop") == 1;
					l.StopTime = obj.getString("stm");
					l.strStatus = "";
					// Status is either "code-text" or a plain integer. For example, "2-x" gives
					// intStatus 2 and strStatus "x".
					if (obj.getString("status").indexOf("-") >= 0) {
						String sl[] = obj.getString("status").split("-");
						l.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1) {
							l.strStatus = sl[1];
						}
					} else {
						l.intStatus = obj.getInt("status");
					}
					listDevice.add(l);
				}
				refreshhandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (result.length() > 0) {
				textview_address.setVisibility(View.VISIBLE);
				textview_address.setText(ConfigStore.getInstance(this)
						.getSelectedDeviceName()
						+ ":" + result);
			} else {
				textview_address.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fits the camera to the person and every marker with 50 px padding. With none known yet
	 * there is nothing to fit, and LatLngBounds.Builder.build() would throw.
	 */
	private void showAll() {
		if (location_person == null && dictMarker.isEmpty())
			return;
		LatLngBounds.Builder bc = new LatLngBounds.Builder();
		if (location_person != null) {
			bc.include(location_person);
		}
		// Every marker in dictMarker is included, whichever mode is active.
		Iterator<String> it = dictMarker.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			bc.include(dictMarker.get(key).getPosition());
		}

		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size. It is then laid out at that
	 * size and its drawing cache is returned as the bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bm = view.getDrawingCache();
		return bm;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Clicking a marker enters device mode for it. Returning false keeps the map's default
		// action of centring on the marker and opening its info window.
		location_type = 2;
		selectedDeviceIndex = listDevice.size();
		showDevice(marker.getSnippet());
		selectedMarker = marker;

		return false;
	}

	/**
	 * key must be present in dictDevice, because every lookup below reads from it without a check.
	 */
	private void showDevice(String key) {
		ConfigStore.getInstance(MonitoringG.this).setSelectedDevice(
				dictDevice.get(key).deviceid);
		ConfigStore.getInstance(MonitoringG.this).setSelectedDeviceName(
				dictDevice.get(key).name);
		// Searches the application's cached array for an entry whose id matches the selected
		// device and copies its sendCommand. If none matches, the default "0-0-0-0-0" is stored.
		boolean getCommand = false;
		Application application = (Application) getApplication();
		for (int i = 0; i < Application.getCachedArray().length(); i++) {
			try {
				JSONObject json = Application.getCachedArray()
						.getJSONObject(i);
				if (ConfigStore.getInstance(MonitoringG.this)
						.getSelectedDevice() == json.getInt("id")) {
					ConfigStore.getInstance(MonitoringG.this).setCommand(
							json.getString("sendCommand"));
					getCommand = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!getCommand) {
			ConfigStore.getInstance(MonitoringG.this).setCommand("0-0-0-0-0");
		}
		getAddressFistLoad = true;
		textview_address.setText("");
		// The cleared address is looked up again, even for a position that has not changed.
		alat = 0;
		alng = 0;
		// Shows the address panel; the worker thread started by GetAddress fills it in later.
		linearLayout_address.setVisibility(View.VISIBLE);
		GetAddress(dictDevice.get(key).lat, dictDevice.get(key).lng);
		LatLng p = new LatLng(dictDevice.get(key).lat, dictDevice.get(key).lng);
		location_device = p;
		mMap.getUiSettings().setScrollGesturesEnabled(false);
	}

	/**
	 * Tapping an info window leaves device mode, hides the address panel and allows panning again.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		selectedDeviceIndex = -1;
		marker.hideInfoWindow();
		location_type = 0;
		linearLayout_address.setVisibility(View.GONE);
		mMap.getUiSettings().setScrollGesturesEnabled(true);
	}

	@Override
	public void onMyLocationChange(android.location.Location location) {
		if (location == null) {
			return;
		}
		// Ignores fixes at or within 1e-8 degrees of 0,0 on both axes, treating them as having no
		// real position.
		if (location.getLongitude() != 0 || location.getLatitude() != 0) {
			if (location.getLongitude() < 0.00000001
					&& location.getLatitude() < 0.00000001
					&& location.getLongitude() > -0.00000001
					&& location.getLatitude() > -0.00000001) {
				return;
			}
		} else {
			return;
		}

		// The first valid fix also refits the camera so the phone is included with the markers.
		if (location_person == null) {
			location_person = new LatLng(location.getLatitude(),
					location.getLongitude());

			showAll();
		}
		location_person = new LatLng(location.getLatitude(),
				location.getLongitude());

		if (location_type == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
		}

	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		if (location_type == 1 && location_person != null) {
			if (cp.target.latitude != location_person.latitude
					|| cp.target.longitude != location_person.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}
		} else if (location_type == 2 && location_device != null) {
			if (cp.target.latitude != location_device.latitude
					|| cp.target.longitude != location_device.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
			if (selectedMarker != null) {
				selectedMarker.showInfoWindow();
			}
		}
	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * A single view, inflated once, is reused for every marker and filled again with that
		 * marker's title on each call.
		 */
		private final View mWindow;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater()
					.inflate(R.layout.pop_view, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		private void render(Marker marker, View view) {
			TextView titleUi = ((TextView) view.findViewById(R.id.textcache));
			titleUi.setText(marker.getTitle());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event opens the dialog, not repeats from holding the key.
			// Back is consumed; other keys, such as volume, go on to the system.
			if (event.getRepeatCount() == 0) {
				dialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming stops the Alert service and then ends the whole process; cancelling only closes
	 * the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MonitoringG.this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent sIntent = new Intent();
				sIntent.setClass(MonitoringG.this, Alert.class);
				MonitoringG.this.stopService(sIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		builder.setNegativeButton(R.string.cancel,

		new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
