/*
 * Lets the user set a circular geofence for the selected device by moving the map under a fixed
 * centre ring, then saves it through the SaveGeofence web call. onCreate wires the map fragment,
 * buttons and listeners, fills in the name, centre and radius from the intent when editing, and
 * then requests the device's latest position and checks location permission. A GetTracking reply
 * reaches onResponse, which fills trackingInfo and posts to handler, which moves the device marker
 * and may reposition the camera. updateRadiusCircle resizes the ring whenever the seek bar or the
 * zoom changes. Saving sends the current map centre and the seek-bar radius.
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.RingView;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import geo.DistanceUtil;
import app.map.GeoCoordinate;
import app.map.MapView2.LocationListener2;
import app.map.MapView2.MapLoadedListener;
import app.map.MapView2.StatusListener;
import app.map.MapStatus2;
import app.map.MapViewFragment;
import app.map.Marker2;
import app.map.Overlay2;
import app.model.TrackPoint;
import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;
import app.util.WebServiceClient.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePoint extends BActivity implements ResponseListener, OnClickListener {
	private MapViewFragment mapView = null;
	/**
	 * Only while this is true does a location fix in mode 0 call focusOnPoints. It is cleared by
	 * the first usable fix, or in onCreate when the intent supplies a saved centre.
	 */
	boolean autoCenter = true;
	private EditText nameEdit;
	/**
	 * Built from the latest GetTracking reply inside handler and null until then. The person
	 * button, the device button and the mode 2 re-centring all read it.
	 */
	private GeoCoordinate devicePoint;
	/**
	 * Holds the latest usable own-location fix. Fixes within 1e-8 degrees of 0,0 are dropped
	 * before they reach this field.
	 */
	private GeoCoordinate personLocation;
	private TextView radiusText;
	private Marker2 markerOverlay;
	private SeekBar radiusSeekBar;
	private RingView ringView;
	private RelativeLayout mapContainer;
	/**
	 * Holds the zoom recorded by the last updateRadiusCircle call. The status listener compares it
	 * with each new status, so the ring is only redrawn when the zoom has changed.
	 */
	private float zoomLevel;
	private TrackPoint trackingInfo;
	/**
	 * Stays 0 for a new fence and takes the intent's "id" when editing. It is sent as GeofenceID
	 * on save.
	 */
	private int geofenceId;
	
	/**
	 * Set only from edit-mode intent extras. onCreate treats both values being 0 as having no
	 * saved centre.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Lets the first tracking reply apply its zoom or framing once. After that it is false, and
	 * onCreate also clears it when it has already centred on a saved fence.
	 */
	boolean needsInitialZoom=true;
	
	
	/**
	 * Read by handler, the status listener and the location listener to decide which point the
	 * camera follows.
	 */
	private int mode=0;// 0.缺省模式（同时显示定位点和自己），1.自己点定位模式，2.位置定位模式

	/**
	 * Must equal the code checked in onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;
	
	/**
	 * Created while the activity is being constructed, so handleMessage runs on that thread's
	 * looper. onResponse posts message 0 so that the map work is done here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// set devicePoint
				devicePoint = MapViewFragment.createCoordinate(trackingInfo.latitude, trackingInfo.longitude);
				// One marker is created and reused under the fixed id "marker", so
				// addOrUpdateMarker moves the same overlay on later replies instead of adding
				// more.
				if (markerOverlay == null) {
					markerOverlay = new Marker2();
					markerOverlay.setOverlayId("marker");
					markerOverlay.setType(Overlay2.OVERLAY_TYPE_ICON_CENTER);
				}
				
				
				markerOverlay.setPosition(devicePoint);
				// The course string is parsed as an int. A non-numeric course throws here, so the
				// marker is not pushed to the map for that reply.
				markerOverlay.setIconRes(CourseUtil.getCourseIconRes(Integer.parseInt(trackingInfo.course), trackingInfo.statusCode));
				
				mapView.addOrUpdateMarker(markerOverlay);
				

				// Mode 2 re-centres on the device at every reply but zooms to 16 only the first
				// time. Mode 0 frames the points only on the first reply. Any other mode leaves
				// the camera alone.
				if(mode==2){
					MapStatus2 newMapState = new MapStatus2();
					newMapState.setCenter(devicePoint);
					if(needsInitialZoom){
					newMapState.setZoom(16f);
					}
					mapView.setMapStatus(newMapState);
				}
				else if(mode==0){
					if(needsInitialZoom)
					focusOnPoints();
				}
				
				// Cleared after the first reply whatever the mode, so later replies only move the
				// marker, except for the mode 2 re-centring.
				needsInitialZoom=false;
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// reqeust online device
	private void requestTracking() {
		// Task id 1 sends the reply to the GetTracking branch of onResponse.
		WebServiceClient request = new WebServiceClient(this, 1, false, "GetTracking");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		params.put("Model", 0);
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		params.put("MapType", MapViewFragment.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		request.addListener(this);
		request.requestAsync(params);
	}

	// enable my location layer
	private boolean checkLocationPermission(boolean check) {
		// Below API 23 there are no runtime permissions, so consent is an app-level flag kept in
		// ConfigStore and asked for with a dialog. Returns true only when location is already
		// allowed and has just been enabled. When a prompt is shown it returns false, and the
		// answer arrives later in the dialog buttons or onRequestPermissionsResult. With check
		// true, the call from onCreate prompts only if no earlier check was recorded. With check
		// false, the person button prompts whenever permission is missing.
		if (Build.VERSION.SDK_INT < 23) {
			if (ConfigStore.getInstance(this).isLocationPermissions()) {
				mapView.setMyLocationEnabled(true);
				return true;
			} else if ((check && !ConfigStore.getInstance(this).isCheckLocationPermissions())
					|| (!check && !ConfigStore.getInstance(this).isLocationPermissions())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.location_permission_check);
				dialog.setTitle(R.string.notice);
				dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ConfigStore.getInstance(DeviceZonePoint.this).setLocationPermissions(true);
						mapView.setMyLocationEnabled(true);
					}
				});
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ConfigStore.getInstance(DeviceZonePoint.this).setLocationPermissions(false);
					}
				});
				dialog.create().show();
			}
		} else {
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mapView.setMyLocationEnabled(true);
				return true;
			} else if ((check && !ConfigStore.getInstance(this).isCheckLocationPermissions()) || !check) {
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION }, permissionRequestCode);
			}
		}
		// Records that a check has happened, so later automatic calls with check true do not
		// prompt again.
		ConfigStore.getInstance(this).setCheckLocationPermissions(true);
		return false;
	}

	private void updateRadiusCircle() {
		zoomLevel = mapView.getMapStatus().getZoom();
		// Each seek-bar step is 100 m: progress 0 gives 100 m and progress 4 gives 500 m.
		int radisMeters = (radiusSeekBar.getProgress() + 1) * 100;
		radiusText.setText(this.getResources().getString(R.string.radius) + " " + radisMeters + " m");
		// The radius in metres is divided by the ground width of the visible map, measured along
		// its north edge, and scaled by the container width in pixels. For example, 500 m over a
		// 2000 m wide view in a 1000 px container gives 250 px. It needs valid map bounds, so it
		// is first called once the map has loaded.
		double nActualRaduisWidth = radisMeters
				/ DistanceUtil.computeDistance(mapView.getMapStatus().getNorthEast().getWgs84Lat(),
						mapView.getMapStatus().getNorthEast().getWgs84Lon(),
						mapView.getMapStatus().getNorthEast().getWgs84Lat(),
						mapView.getMapStatus().getSouthWest().getWgs84Lon())
				* mapContainer.getWidth();
		ringView.radius = nActualRaduisWidth;
		LayoutParams params = (LayoutParams) ringView.getLayoutParams();
		// The cast truncates the pixel radius before doubling, so 250.7 px becomes a 500 px
		// square.
		params.height = params.width = (int) nActualRaduisWidth * 2;
		// Equal margins on opposite sides keep the ring centred on the map container, which is the
		// point that gets saved.
		params.setMargins((mapContainer.getWidth() - params.width) / 2, (mapContainer.getHeight() - params.height) / 2,
				(mapContainer.getWidth() - params.width) / 2, (mapContainer.getHeight() - params.height) / 2);
	}

	/**
	 * Frames both points when both are known; otherwise it centres at zoom 16 on whichever one
	 * exists, and it does nothing when neither is known.
	 */
	private void focusOnPoints() {
		if(personLocation!=null&&devicePoint!=null){
		List<GeoCoordinate> points = new LinkedList<GeoCoordinate>();
		points.add(devicePoint);
		points.add(personLocation);
		mapView.zoomToSpan(points);
		}
		else if(devicePoint!=null){
			MapStatus2 newMapState = new MapStatus2();
			newMapState.setZoom(16f);
			newMapState.setCenter(devicePoint);
			mapView.setMapStatus(newMapState);
		}
		else if(personLocation!=null){
			MapStatus2 newMapState = new MapStatus2();
			newMapState.setZoom(16f);
			newMapState.setCenter(personLocation);
			mapView.setMapStatus(newMapState);			
		}
	}

	@Override
	public void onResponse(String url, int taskId, String content) {
		// Task ids match the requests: 0 is SaveGeofence and 1 is GetTracking. A positive integer
		// reply to a save means success, and result code 1 is returned to the caller. Any other
		// reply, or none, is a failed save.
		if (taskId == 0) {
			if (content != null && content.matches("\\d+") && Integer.parseInt(content) > 0) {
				Toast.makeText(this, R.string.saveSucess, 3000).show();
				this.setResult(1);
				finish();
			} else {
				Toast.makeText(this, R.string.savefailed, 3000).show();
			}
		} else if (taskId == 1) {
			try {
				JSONObject json = new JSONObject(content);
				int code = json.getInt("state");
				// State 0 fills a new TrackPoint. State 3001 logs out and returns without posting.
				// Any other state still posts message 0, and handler then uses the previous
				// trackingInfo, if there is one.
				if (code == 0) {
					trackingInfo = new TrackPoint();
					trackingInfo.deviceId = ConfigStore.getInstance(this).getSelectedDevice();
					trackingInfo.deviceName = ConfigStore.getInstance(this).getSelectedDeviceName();
					trackingInfo.time = json.getString("positionTime");
					// The coordinates and speed arrive as strings and are parsed here, not read as
					// JSON numbers.
					trackingInfo.longitude = Double.parseDouble(json.getString("lng"));
					trackingInfo.latitude = Double.parseDouble(json.getString("lat"));
					trackingInfo.course = json.getString("course");
					trackingInfo.speed = Double.parseDouble(json.getString("speed"));
					trackingInfo.isStop = (json.getInt("isStop") == 1);
					trackingInfo.statusText = "";
					// A status such as "12-abc" gives status code 12 and text "abc". Without a
					// dash, the whole status is read as the code.
					if (json.getString("status").indexOf("-") >= 0) {
						String[] status = json.getString("status").split("-");
						trackingInfo.statusCode = Integer.parseInt(status[0]);
						if (status.length > 1)
							trackingInfo.statusText = status[1];
					} else {
						trackingInfo.statusCode = json.getInt("status");
					}
				} else if (code == 3001) {
					((Application) getApplication()).logout(this);
					return;
				}
				handler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isTouchOutside(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// window-relative bounds. The comparisons are strict, so a touch exactly on an edge counts
		// as outside.
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 判定为保存标记
				return false;
			} else {
				// 判定为销毁标记
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only on ACTION_DOWN is the keyboard hidden before normal dispatch. Other actions pass
		// through the window and then onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.button_save) {
			// A name that is blank after trimming is rejected before anything is sent.
			if ((nameEdit.getText().toString().trim() == null)
					|| (nameEdit.getText().toString().trim().length() == 0)) {
				Toast.makeText(this, R.string.name_empty, 3000).show();
				return;
			}
			// The saved centre is the map centre in the map's source coordinates, not the WGS84
			// values used for drawing, and MapType is sent along with it.
			double lat = mapView.getMapStatus().getCenter().getSourceLat();
			double lon = mapView.getMapStatus().getCenter().getSourceLon();
			double radius;
			try {
				// Uses the same formula as the ring, so progress 2 saves 300 m, which
				// String.valueOf sends as "300.0".
				radius = (radiusSeekBar.getProgress() + 1) * 100;
				if (radius < 100) {
					Toast.makeText(this, R.string.radius_error_100, 3000).show();
					return;
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.radius_error, 3000).show();
				return;
			}

			// Task id 0 sends the reply to the save branch of onResponse.
			WebServiceClient request = new WebServiceClient(this, 0, true, "SaveGeofence");
			Map<String, Object> params = new HashMap<String, Object>();
			// Login type 0 sends the stored user id; any other login type sends -1.
			if (ConfigStore.getInstance(this).getLoginType() == 0)
				params.put("UserID", ConfigStore.getInstance(this).getUserId());
			else
				params.put("UserID", -1);
			params.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
			params.put("GeofenceName", nameEdit.getText().toString().trim());
			params.put("Remark", "");
			params.put("Lat", String.valueOf(lat));
			params.put("Lng", String.valueOf(lon));
			params.put("Radius", String.valueOf(radius));
			params.put("GeofenceID", geofenceId);
			params.put("MapType", MapViewFragment.getMapTypeName());
			request.addListener(this);
			request.requestAsync(params);
		} else if (id == R.id.button_zoomin) {
			// Each zoom button disables itself at the map's zoom limit and re-enables the opposite
			// button.
			mapView.setZoom(mapView.getMapStatus().getZoom() + 1);
			if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel()) {
				findViewById(R.id.button_zoomin).setEnabled(false);
			}
			findViewById(R.id.button_zoomout).setEnabled(true);
		} else if (id == R.id.button_zoomout) {
			mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
			if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel()) {
				findViewById(R.id.button_zoomout).setEnabled(false);
			}
			findViewById(R.id.button_zoomin).setEnabled(true);
		} else if (id == R.id.btn_person) {
			// Centres on the user only when permission is already in place and a fix has arrived;
			// otherwise the call may only start a permission prompt.
			if (checkLocationPermission(false)) {
				if (personLocation != null) {
					MapStatus2 newMapState = new MapStatus2();
					newMapState.setZoom(16f);
					newMapState.setCenter(personLocation);
					mapView.setMapStatus(newMapState);
				}
			}
		} else if (id == R.id.btn_device) {
			// Does nothing until the first tracking reply has set devicePoint.
			if (devicePoint != null) {
				MapStatus2 newMapState = new MapStatus2();
				newMapState.setZoom(16f);
				newMapState.setCenter(devicePoint);
				mapView.setMapStatus(newMapState);
			}
		}
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezonepoint);

		
		TextView titleText = (TextView) findViewById(R.id.textView_Title);
		nameEdit = (EditText) findViewById(R.id.editText_name);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_zoomin).setOnClickListener(this);
		findViewById(R.id.button_zoomout).setOnClickListener(this);
		findViewById(R.id.btn_person).setOnClickListener(this);
		findViewById(R.id.btn_device).setOnClickListener(this);

		final Intent intent = this.getIntent();
		geofenceId = 0;
		// "New" defaults to true, so an intent without it opens in add mode.
		if (intent.getBooleanExtra("New", true)) {
			titleText.setText(this.getResources().getString(R.string.addElectronic));
		} else {
			// Empty or missing lat and lng extras leave the fields at 0, which counts as having no
			// saved centre.
			if (intent.getStringExtra("lat") != null && intent.getStringExtra("lat").length() > 0)
				latitude = Double.parseDouble(intent.getStringExtra("lat"));
			if (intent.getStringExtra("lng") != null && intent.getStringExtra("lng").length() > 0)
				longitude = Double.parseDouble(intent.getStringExtra("lng"));
			geofenceId = intent.getIntExtra("id", 0);
			nameEdit.setText(intent.getStringExtra("name"));
			titleText.setText(this.getResources().getString(R.string.editelEctronic));
		}

		radiusText = (TextView) findViewById(R.id.textView_radius);
		radiusSeekBar = (SeekBar) findViewById(R.id.seekBar_Radius);
		// Reverses the step formula in both modes: a radius of "300" gives 300/100-1 = 2.
		if (intent.getStringExtra("radius") != null && intent.getStringExtra("radius").length() > 0)
			radiusSeekBar.setProgress((int) (Double.parseDouble(intent.getStringExtra("radius")) / 100 - 1));

		mapView = MapViewFragment.newInstance();
		// Turns on the my-location layer at once when an earlier permission check has been
		// recorded.
		if (ConfigStore.getInstance(this).isCheckLocationPermissions())
			mapView.setMyLocationEnabled(true);

		// The ring can only be sized once the map has bounds, so its first sizing waits for the
		// map to finish loading.
		mapView.setOnFMapLoadedListener(new MapLoadedListener() {
			@Override
			public void onMapLoaded() {
				updateRadiusCircle();
			}
		});
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.mapView, mapView);
		ft.commit();

		// Opens on the saved centre at zoom 12 and clears both auto flags. After that, in mode 0,
		// neither the first fix nor the first tracking reply moves the camera.
		if(latitude!=0&&longitude!=0){
			autoCenter=false;
			needsInitialZoom=false;
			GeoCoordinate point = MapViewFragment.createCoordinate(latitude, longitude);
			MapStatus2 newMapState = new MapStatus2();
			newMapState.setCenter(point);
			newMapState.setZoom(12f);
			mapView.setMapStatus(newMapState);
		}
		
		// In modes 1 and 2, a drift of the centre by more than 1e-5 degrees in latitude or
		// longitude from the followed point snaps the map back. The snap status carries only a
		// centre. The ring is then redrawn if the zoom changed.
		mapView.setOnFMapStatusChangedListener(new StatusListener() {
			@Override
			public void onStatusChanged(MapStatus2 status) {
				GeoCoordinate referencePoint = null;
				if(mode==1){
					referencePoint=personLocation;
				}
				else if(mode==2){
					referencePoint=devicePoint;
				}
				
				
				if (referencePoint != null && (Math.abs(referencePoint.getWgs84Lat() - status.getCenter().getWgs84Lat()) > 0.00001
						|| Math.abs(referencePoint.getWgs84Lon() - status.getCenter().getWgs84Lon()) > 0.00001)) {
					status = new MapStatus2();
					status.setCenter(referencePoint);
					mapView.setMapStatus(status);
				}
				if (zoomLevel != status.getZoom()) {
					updateRadiusCircle();
				}
			}
		});
		mapView.setOnFMyLocationListener(new LocationListener2() {
			@Override
			public void onLocation(GeoCoordinate location) {
				// Ignores null fixes and any fix within 1e-8 degrees of 0,0 on both axes.
				if (location == null || (location.getWgs84Lat() == 0 && location.getWgs84Lon() == 0)
						|| (location.getWgs84Lat() < 0.00000001 && location.getWgs84Lon() < 0.00000001
								&& location.getWgs84Lat() > -0.00000001 && location.getWgs84Lon() > -0.00000001))
					return;
				personLocation = location;
				// Mode 0 frames the points only on the first usable fix. Mode 1 follows every fix.
				if (mode==0&&autoCenter)
					focusOnPoints();
				else if(mode==1){
					MapStatus2 newMapState = new MapStatus2();
					newMapState.setCenter(personLocation);
					mapView.setMapStatus(newMapState);
				}
				autoCenter = false;
			}
		});

		// Added centred with wrap-content size. Its real size is set later by updateRadiusCircle.
		ringView = new RingView(this);
		mapContainer = (RelativeLayout) findViewById(R.id.relativeLayout_map);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mapContainer.addView(ringView, params);

		// The plus and minus buttons step one notch, or 100 m, and stay within the seek bar's
		// range.
		findViewById(R.id.button_increase).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radiusSeekBar.getProgress() < radiusSeekBar.getMax()) {
					radiusSeekBar.setProgress(radiusSeekBar.getProgress() + 1);
					updateRadiusCircle();
				}
			}
		});
		findViewById(R.id.button_reduce).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (radiusSeekBar.getProgress() > 0) {
					radiusSeekBar.setProgress(radiusSeekBar.getProgress() - 1);
					updateRadiusCircle();
				}
			}
		});
		((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				mapView.getMapStatus();
				// Chooses variant 2 of the current map type when checked and variant 1 when
				// unchecked.
				if (((CheckBox)(findViewById(R.id.checkBox_maptype))).isChecked()) {
					mapView.setMapType(mapView.getMapType(), 2);
				} else {
					mapView.setMapType(mapView.getMapType(), 1);
				}
			}
		});
		radiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Redraws on every progress change, including changes made by setProgress from the
				// plus and minus buttons.
				updateRadiusCircle();
			}
		});

		// Runs last, after the map and every listener are in place, so a reply or a permission
		// grant finds them ready.
		requestTracking();
		checkLocationPermission(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwards pause and resume to the map fragment.
		this.mapView.onPause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// Location is enabled only if both fine and coarse location are granted.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				ConfigStore.getInstance(this).setLocationPermissions(true);
				mapView.setMyLocationEnabled(true);
			} else {
				// On denial, offers to open this app's system settings page so the permission can
				// be granted there.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.location_permission_disable);
				dialog.setTitle(R.string.notice);
				dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						// Adds the new-task flag before opening the settings screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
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
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
	}

}
