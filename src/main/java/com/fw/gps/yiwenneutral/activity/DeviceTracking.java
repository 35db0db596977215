/*
 * Shows one tracked device's latest position on a map and refreshes it on a countdown, optionally
 * alongside the phone's own location, with the distance and a straight line between the two. While
 * resumed, a background thread posts one tick per second to countdownHandler. When the countdown
 * reaches zero, requestTracking calls GetTracking. onResponse parses the reply into trackData and
 * posts to updateHandler, which redraws the marker, snippet, camera, route and distance. Address
 * text comes either from a server lookup (request id 200) or from the map fragment's geocoder. The
 * shared mapMode decides whether the camera follows the device (2), follows the phone (1) or stays
 * free (0).
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import device.DeviceCommander;

import geo.DistanceUtil;

import app.map.MapView2.AddressListener;
import app.map.MapView2.StatusListener;
import app.map.MapView2.LocationListener2;
import app.map.GeoCoordinate;
import app.map.MapStatus2;
import app.map.MapViewFragment;
import app.map.Marker2;
import app.map.Marker2.OnMarkerClickListener;
import app.map.Overlay2;
import app.map.Polyline2;

import app.model.TrackPoint;

import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;
import app.util.WebServiceClient.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTracking extends BActivity implements OnClickListener, ResponseListener , OnMarkerClickListener{

	
	/**
	 * Reassigned from ConfigStore's selected device in every onResume. Used for the marker id and
	 * as the DeviceID request parameter.
	 */
	private int deviceId 													= 0;
	private MapViewFragment mapFragment										= null;

	/**
	 * Replaced by a new object on each successful tracking response and read only by
	 * updateHandler.
	 */
	private TrackPoint trackData;

	private TextView addressView;
	private TextView timeoutView;
	
	/**
	 * Seconds between tracking requests. onCreate swaps in the VIP upload value for VIP accounts.
	 * countdown drops by one per handler message.
	 */
	private int refreshInterval 											= 15;
	private int countdown 													= refreshInterval;
	
	/**
	 * needCenter is cleared after the next marker update, so only that update selects the marker
	 * and moves the camera. firstFix lets only the first usable phone fix fit both targets in mode
	 * 0.
	 */
	boolean needCenter 														= false;
	boolean firstFix 														= false;
	
	/**
	 * Started in onResume and interrupted in onPause.
	 */
	private Thread pollThread 												= null;

	private CheckBox personCheckBox;
	private CheckBox deviceCheckBox;
	
	/**
	 * 0 leaves the camera free, 1 keeps it on the phone, 2 keeps it on the device. Set by the two
	 * checkboxes and btn_dp.
	 */
	private int mapMode														= 0;
	
	/**
	 * Coordinate of the last address lookup. reverseGeocode compares it by source lat/lon to skip
	 * repeat lookups.
	 */
	private GeoCoordinate lastGeocodeLocation;
	
	/**
	 * Checked by the location listener so phone fixes are not drawn while the activity is paused.
	 */
	private boolean resumed;
	
	/**
	 * Matched against the code passed back to onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;
	
	/**
	 * Runs on the main thread, one tick per message. With refreshInterval 15, the label counts 14
	 * down to 1; the next tick reaches 0, calls requestTracking and resets the label to 15.
	 * Setting countdown to 1 before sending a message makes that first tick request at once.
	 */
	private Handler countdownHandler 										= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				countdown--;

				if ( countdown <= 0 ) {
					requestTracking();
					
					countdown = refreshInterval;
				}

				// The "#n" placeholder in refresh_timeout is replaced by the remaining seconds.
				timeoutView.setText(getResources().getString(R.string.refresh_timeout).replace("#n", String.valueOf(countdown)));
			}	catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * firstRequest is passed to the GetTracking client and is true only for the first request and
	 * the one after a manual refresh. geocodeNeeded forces the next reverseGeocode to show the
	 * loading text and look the address up even if the position is unchanged.
	 */
	private boolean firstRequest 											= true;
	private boolean geocodeNeeded 											= true;
	/**
	 * Posted only by the refresh button. It sends the device command through trackingService,
	 * which onResume assigns.
	 */
	private Handler refreshHandler 											= new Handler() {
		public void handleMessage(Message msg){
			try {
				super.handleMessage(msg);
				sendRefresh();
			}	catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Applies the latest trackData to the map after each tracking response. Any exception is
	 * logged and the rest of that update is skipped.
	 */
	private Handler updateHandler 											= new Handler() {
		public void handleMessage(Message msg){
			try {
				super.handleMessage(msg);
				
				deviceLocation	= MapViewFragment.createCoordinate(trackData.latitude, trackData.longitude);
				
				reverseGeocode(deviceLocation);
				
				// The marker is created once and reused. Its overlay id is derived from deviceId
				// so addOrUpdateMarker updates it in place.
				if ( deviceMarker == null ) {
					deviceMarker	= new Marker2();
					deviceMarker.setOverlayId("marker_" + deviceId);
					deviceMarker.setType( Overlay2.OVERLAY_TYPE_ICON_CENTER );
					deviceMarker.setOnMarkerClickListener(DeviceTracking.this);
				}
				
				deviceMarker.setPosition(deviceLocation);
				// course arrives as a string and is parsed as an int for both the icon and, below,
				// the course label.
				deviceMarker.setIconRes(CourseUtil.getCourseIconRes(Integer.parseInt(trackData.course), trackData.statusCode));
				
				String status	= "";
				
				// Status codes outside 0 to 4 leave the status text empty.
				switch(trackData.statusCode) {
					case 0:
						status	= getResources().getString(R.string.notenabled);
						break;
					case 1:
						status	= getResources().getString(R.string.movement);
						break;
					case 2:
						status	= getResources().getString(R.string.stationary);
						break;
					case 3:
						status	= getResources().getString(R.string.offline);
						break;
					case 4:
						status	= getResources().getString(R.string.arrears);
						break;
				}
				
				// statusText holds the part after "-" in the server's status field, appended on
				// its own line.
				if(trackData.statusText != null && trackData.statusText.length() > 0){
					status +="\n"+ trackData.statusText;
				}
				String gpsType	= "";
				// Codes not listed leave gpsType
				// empty.
				switch(trackData.positionType){
					case 1:
						gpsType	= getResources().getString(R.string.GPS);
						break;
					case 2:
						gpsType	= "WIFI";
						break;
					case 4:
						gpsType	= "北斗";
						break;
					case 5:
						gpsType	= "GLONASS";
						break;
					case 0:
						gpsType	= "LBS";
						break;
				}				
				// Layout: name, position type and status first, then the fix time, then speed in
				// km/h and the course label.
				String snippet = trackData.deviceName + " " + gpsType + " " + status + "\n" + trackData.time + "\n" + getResources().getString(R.string.speed) + ":" + trackData.speed + "Km/h  " + getResources().getString(R.string.course) + ":" + getResources().getString(CourseUtil.getCourseLabelRes(Integer.parseInt(trackData.course)));
				// stopMinutes is split into days, hours and minutes. For 1510: day = 1510/1440 =
				// 1, hour = (1510-1440)/60 = 1, minute = 70-60 = 10. Hours appear when nonzero or
				// when days appear; minutes always appear.
				if(trackData.isStop && trackData.stopMinutes != null && trackData.stopMinutes.length() > 0){
					int day = Integer.parseInt(trackData.stopMinutes)/1440;
					int hour = (Integer.parseInt(trackData.stopMinutes) - (day*1440))/60;
					int minute = Integer.parseInt(trackData.stopMinutes) - (day*1440) - hour*60;
					snippet += "\n" + getResources().getString(R.string.parkingTime) + ":" +
							(day > 0 ? day + getResources().getString(R.string.day) : "") + 
							(hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "") +
							minute + getResources().getString(R.string.minute);
				}				
				deviceMarker.setSnippet(snippet);
				
				mapFragment.addOrUpdateMarker(deviceMarker);

				if ( needCenter ) {
					mapFragment.selectMarker(deviceMarker);
				}
				
				// Mode 2 recentres on every update but sets zoom 16 only when needCenter is set,
				// so the user's zoom is kept otherwise. Mode 0 fits both targets only on
				// needCenter. Mode 1 leaves the camera to the location listener.
				if ( mapMode == 2 ) {
					MapStatus2 mapStatus	= new MapStatus2();

					mapStatus.setCenter(deviceLocation);
					
					if ( needCenter ) {
						mapStatus.setZoom(16f);
					}
					
					mapFragment.setMapStatus(mapStatus);
				} else if ( mapMode == 0 ) {
					if ( needCenter ) {
						centerOnTargets();
					}
				}
				
				needCenter	= false;
				
				// Route and distance are redrawn against the new device position.
				drawRoute();
				
				updateDistance();
			}	catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Looked up in onResume for the current deviceId.
	 */
	DeviceCommander trackingService;
	Marker2 deviceMarker;
	private GeoCoordinate deviceLocation;
	private GeoCoordinate personLocation;
	/**
	 * Created on the first drawRoute and reused, with only its points replaced.
	 */
	Polyline2 trackLine;
	/**
	 * Taken in onCreate from the cached device list or from ConfigStore, depending on login type.
	 */
	int deviceModel;
	
	/**
	 * Returns true only when the my-location layer is enabled right away. requestPermission true
	 * is the automatic call from onCreate and prompts only if ConfigStore's check flag is not yet
	 * set. False is used by the buttons and prompts whenever permission is missing. Below API 23,
	 * permission is an app-level flag in ConfigStore set through a dialog; from 23 on, runtime
	 * permissions are used.
	 */
	private boolean enableMyLocation(boolean requestPermission) {
		
		if(Build.VERSION.SDK_INT<23){
			if(ConfigStore.getInstance(this).isLocationPermissions()){
				mapFragment.setMyLocationEnabled(true);
				return true;
			}else {
				if((requestPermission && !ConfigStore.getInstance(this).isCheckLocationPermissions()) || (!requestPermission && !ConfigStore.getInstance(this).isLocationPermissions())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.location_permission_check);
					builder.setTitle(R.string.notice);
					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
							// Accepting enables location from the dialog. The method has already
							// returned false by then, so the click that opened the dialog changes
							// no mode.
							ConfigStore.getInstance(DeviceTracking.this).setLocationPermissions(true);
							mapFragment.setMyLocationEnabled(true);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
							ConfigStore.getInstance(DeviceTracking.this).setLocationPermissions(false);
						}
					});
					builder.create().show();
				}
			}
		} else {
			// Both fine and coarse location must be granted before the layer is enabled.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				if((requestPermission && !ConfigStore.getInstance(this).isCheckLocationPermissions()) || !requestPermission) {
					// The answer arrives in onRequestPermissionsResult, which enables location if
					// both are granted.
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
				}
			}else {
				mapFragment.setMyLocationEnabled(true);
				return true;
			}
		}
		// Marks that a check has happened, so later automatic calls stop prompting.
		ConfigStore.getInstance(this).setCheckLocationPermissions(true);
		return false;
	}

	private void sendRefresh() {
		trackingService.sendCommandFromActivity(this, "CR", "", 10);
	}
	
	/**
	 * The panel is hidden when either location is missing or a phone coordinate is 0 or -1, which
	 * are treated as no fix. The distance is treated as metres: below 1000 it is shown as whole
	 * metres, up to 3,000,000 as truncated kilometres (2999 shows 2km), and above that the panel
	 * is hidden.
	 */
	private void updateDistance() {
		if ( deviceLocation == null || personLocation == null || personLocation.getWgs84Lat() == 0 || personLocation.getWgs84Lon() == 0 || (personLocation.getWgs84Lat()==-1 || personLocation.getWgs84Lon()==-1)) {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		} else {
			
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			double distance = DistanceUtil.computeDistance(deviceLocation.getWgs84Lat(),
					deviceLocation.getWgs84Lon(), personLocation.getWgs84Lat(), personLocation.getWgs84Lon());
			if (distance <= 3000 * 1000) {
				if (distance < 1000) {
					((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int)distance + "m");;
				} else {
					((TextView) findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int)(distance / 1000) + "km");;
				}
			}else{
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);		
			}
		}
	}
	
	/**
	 * When both points are known, the map is fitted to both. Otherwise it centres at zoom 16 on
	 * whichever point exists, and does nothing when neither does.
	 */
	private void centerOnTargets() {
		if ( personLocation != null && deviceLocation != null ) {
			List<GeoCoordinate> coordinateList	= new LinkedList<GeoCoordinate>();
			
			coordinateList.add(deviceLocation);
			coordinateList.add(personLocation);
			
			mapFragment.zoomToSpan(coordinateList);
		} else if ( deviceLocation != null ) {
			MapStatus2 mapStatus	= new MapStatus2();
			mapStatus.setZoom(16f);
			mapStatus.setCenter(deviceLocation);
			mapFragment.setMapStatus(mapStatus);
		} else if ( personLocation != null ) {
			MapStatus2 mapStatus	= new MapStatus2();
			mapStatus.setZoom(16f);
			mapStatus.setCenter(personLocation);
			mapFragment.setMapStatus(mapStatus);
		}
	}
	
	/**
	 * A lookup happens only when the position differs exactly from the last one, or when
	 * geocodeNeeded cleared the last one. For a locale containing both "zh" and "cn" (zh_CN
	 * lowercases to zh_cn), the server is asked with request id 200, so onResponse routes the
	 * answer to the address label. Other locales use the map fragment's geocoder, whose answer
	 * reaches the AddressListener set in onCreate.
	 */
	private void reverseGeocode(GeoCoordinate location) {
		if ( geocodeNeeded ) {
			lastGeocodeLocation	= null;
			addressView.setText(ConfigStore.getInstance(this).getSelectedDeviceName() +":"+getResources().getString(R.string.loading));
		}
		
		if ( lastGeocodeLocation == null || lastGeocodeLocation.getSourceLat() != location.getSourceLat() || lastGeocodeLocation.getSourceLon() != location.getSourceLon() ) {
			if(Locale.getDefault().toString().toLowerCase().contains("zh") && Locale.getDefault().toString().toLowerCase().contains("cn")) {
				// VIP accounts with VipAddress 1 use the VIP endpoint, which also sends DeviceID.
				if(ConfigStore.getInstance(this).isVip() && ConfigStore.getInstance(this).getVipAddress() == 1){
					WebServiceClient client = new WebServiceClient(this, 200, false, "GetVIPAddressByLatlng");
					HashMap<String, Object> params = new HashMap<String,Object>();
					params.put("DeviceID", this.deviceId);
					params.put("Lat", String.valueOf(location.getSourceLat()));
					params.put("Lng", String.valueOf(location.getSourceLon()));
					params.put("MapType", MapViewFragment.getMapTypeName());
					params.put("Language", Locale.getDefault().toString());
					client.addListener(this);
					client.requestAsync(params);
				} else {
					WebServiceClient client = new WebServiceClient(this, 200, false, "GetAddressByLatlng");
					HashMap<String, Object> params = new HashMap<String,Object>();
					params.put("Lat", String.valueOf(location.getSourceLat()));
					params.put("Lng", String.valueOf(location.getSourceLon()));
					params.put("MapType", MapViewFragment.getMapTypeName());
					params.put("Language", Locale.getDefault().toString());
					client.addListener(this);
					client.requestAsync(params);
				}
				geocodeNeeded = false;
			} else {
				mapFragment.reverseGeocode(location);
			}
		}
		
		// Stored even when no lookup was made, so the same position is not looked up again until
		// it moves or the user refreshes.
		lastGeocodeLocation	= location;

		geocodeNeeded = false;
	}
	
	/**
	 * Request id 0 marks the answer as tracking data in onResponse. Model is fixed at 0, and the
	 * time zone comes from ConfigStore.
	 */
	private void requestTracking() {
		WebServiceClient client	= new WebServiceClient(this, 0, firstRequest, "GetTracking");

		HashMap<String, Object> params	= new HashMap<String, Object>();
		
		params.put("DeviceID", this.deviceId);
		params.put("Model", 0);
		params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		params.put("MapType", MapViewFragment.getMapTypeName());
		params.put("Language", Locale.getDefault().toString());
		
		client.addListener(this);
		
		client.requestAsync(params);
		
		firstRequest	= false;
	}

	/**
	 * A two-point line from device to phone, drawn only when both points are known. The same
	 * polyline is re-added with new points on each call.
	 */
	public void drawRoute() {
		if ( deviceLocation == null || personLocation == null ) {
			return;
		}
		
		if ( trackLine == null ) {
			trackLine	= new Polyline2();
			trackLine.setColor(Color.rgb(0, 255, 51));
			trackLine.setWidth(5);
		}
		
		List<GeoCoordinate> points	= new ArrayList<GeoCoordinate>();
		points.add(deviceLocation);
		points.add(personLocation);

		trackLine.setPoints(points);

		mapFragment.addPolyline(trackLine);
	}
	

	@Override
	public void onMarkerClick(Marker2 marker) {
		mapFragment.selectMarker(marker);
	}


    /**
     * For tracking answers, state 0 builds a fresh TrackPoint and state 3001 logs the user out.
     * updateHandler is posted in every case except the early return below, so any other state
     * redraws the previous trackData.
     */
    @Override
    public void onResponse(String api, int requestId, String result) {
        try {

            // request id 0 is the tracking request, the others are address lookups
            if (requestId == 0) {

                JSONObject deviceData = new JSONObject(result);

                if (deviceData.getInt("state") == 0) {

                    trackData = new TrackPoint();
                    trackData.deviceId = ConfigStore.getInstance(this).getSelectedDevice();
                    trackData.deviceName = ConfigStore.getInstance(this).getSelectedDeviceName();
                    trackData.time = deviceData.getString("positionTime");
                    trackData.longitude = Double.parseDouble(deviceData.getString("lng"));
                    trackData.latitude = Double.parseDouble(deviceData.getString("lat"));
					trackData.course = deviceData.getString("course");
                    trackData.speed = Double.parseDouble(deviceData.getString("speed"));
                    trackData.isStop = deviceData.getInt("isStop") == 1;

                    // stm is optional. A missing key leaves stopMinutes unset, and the parking
                    // line is then skipped.
                    try{
                        trackData.stopMinutes = deviceData.getString("stm");
                    }catch (Exception e){
                    }

                    trackData.positionType = deviceData.getInt("isGPS");
                    trackData.statusText = "";
                    // status is either a plain integer or "code-text"; for example, "1-abc" gives
                    // statusCode 1 and statusText "abc".
                    if (deviceData.getString("status").indexOf("-") >= 0) {
						String[] status_ex = deviceData.getString("status").split("-");
						trackData.statusCode = Integer.parseInt(status_ex[0]);
						if (status_ex.length > 1) {
							trackData.statusText = status_ex[1];
						}
					} else {
						trackData.statusCode = deviceData.getInt("status");
					}
                    // A position type of -1 drops the response without touching the map.
                    if(trackData.positionType == -1){
                        return;
                    }

                } else  if (deviceData.getInt("state") == 3001) {
						((Application) this.getApplication()).logout(this);
					}

                updateHandler.sendEmptyMessage(0);
            } else {
            	// Every other request id is an address answer. An empty result hides the label.
            	if(result.length() > 0){
            		addressView.setVisibility(View.VISIBLE);
            		addressView.setText(ConfigStore.getInstance(this).getSelectedDeviceName() + ":" +result);
            	}else{
            		addressView.setVisibility(View.GONE);
            	}
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void onClick(View view) {
		int id	= view.getId();

		if ( id == R.id.button_back ) {
			this.finish();
		} else if ( id == R.id.button_refresh ) {
			// Refresh resets the flags so the next answer re-centres and re-geocodes. countdown 1
			// makes the posted tick request tracking immediately, and the device command is sent
			// at the same time.
			firstRequest	= true;
			needCenter		= true;
			geocodeNeeded	= true;
			countdown 		= 1;
			countdownHandler.sendEmptyMessage(0);
			refreshHandler.sendEmptyMessage(0);
		} else if ( id == R.id.btn_nav ) {
				try {
					if ( deviceLocation == null ) {
						return;
					}
					Uri uri;
					// For a zh locale containing "hk", the Google map type uses GCJ-02 coordinates
					// and other map types use WGS84, both as geo:lat,lon?q=lat,lon. Other zh
					// locales send WGS84 rounded to six decimals with no query. Non-zh locales
					// send WGS84 with a query.
					if(Locale.getDefault().toString().toLowerCase().contains("zh")){
						if(Locale.getDefault().toString().toLowerCase().contains("hk")){
							if(MapViewFragment.getMapTypeName().toLowerCase().equals("google")) {
								uri = Uri.parse("geo:" + deviceLocation.getGcj02Lat() + "," + deviceLocation.getGcj02Lon()+ "?q=" + deviceLocation.getGcj02Lat() +","+deviceLocation.getGcj02Lon() + "");
							}else{
								uri = Uri.parse("geo:" + deviceLocation.getWgs84Lat() + "," + deviceLocation.getWgs84Lon()+ "?q=" + deviceLocation.getWgs84Lat() +","+deviceLocation.getWgs84Lon() + "");
							}
						}else {
							uri = Uri.parse("geo:" + String.format("%.6f", deviceLocation.getWgs84Lat()) + "," + String.format("%.6f", deviceLocation.getWgs84Lon()) + "");
						}
					} else {
						uri = Uri.parse("geo:" + deviceLocation.getWgs84Lat() + "," + deviceLocation.getWgs84Lon()+ "?q=" + deviceLocation.getWgs84Lat() +","+deviceLocation.getWgs84Lon() + "");
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}catch ( ActivityNotFoundException e ) {
					e.printStackTrace();
				}
		}  else if ( id == R.id.cb_device ) {
			// Checking follow-device unchecks follow-person, centres on the device at zoom 16 and
			// sets mode 2. Unchecking returns to mode 0.
			if(deviceCheckBox.isChecked()){
				personCheckBox.setChecked(false);
				if ( deviceLocation != null ) {
					MapStatus2 mapStatus	= new MapStatus2();

					mapStatus.setZoom(16f);
					mapStatus.setCenter(deviceLocation);

					mapFragment.setMapStatus(mapStatus);
				}
				mapMode = 2;
			}else{
				mapMode = 0;
			}
		} else if ( id == R.id.cb_person ) {
			// When location can't be enabled yet, the checkbox toggles but mapMode is left
			// unchanged.
			if(enableMyLocation(false)){
				if(personCheckBox.isChecked()){
					deviceCheckBox.setChecked(false);
					if ( personLocation != null ) {
						MapStatus2 mapStatus	= new MapStatus2();

						mapStatus.setZoom(16f);
						mapStatus.setCenter(personLocation);

						mapFragment.setMapStatus(mapStatus);
					}
					mapMode = 1;
				}else{
					mapMode = 0;
				}
			}
		} else if ( id == R.id.btn_dp ) {
			// Clears both follow modes and fits the device and the phone in one view.
			if(enableMyLocation(false)){
				deviceCheckBox.setChecked(false);
				personCheckBox.setChecked(false);
				mapMode = 0;
				centerOnTargets();
			}
		} else if ( id == R.id.btn_panoview ) {
			// Picks the panorama screen by map type 2 versus any other. onCreate hides this
			// button.
			if(mapFragment.getMapType() == 2) {
				Intent intent = new Intent(this, PanoViewG.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,PanoViewB.class);
				startActivity(intent);
			}
		}
	}

	//重写onCreate方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉ActionBar
		
		// Both flags start true so the first device update and the first phone fix each position
		// the camera.
		needCenter	= true;
		firstFix	= true;


		setContentView(R.layout.devicetracking);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		findViewById(R.id.btn_nav).setOnClickListener(this);
		findViewById(R.id.btn_panoview).setOnClickListener(this);
		findViewById(R.id.btn_dp).setOnClickListener(this);
		findViewById(R.id.cb_person).setOnClickListener(this);
		findViewById(R.id.cb_device).setOnClickListener(this);
		
		personCheckBox		= (CheckBox)findViewById(R.id.cb_person);
		deviceCheckBox		= (CheckBox)findViewById(R.id.cb_device);
		
		Application application		= (Application)getApplication();
		
		// 获取设备类型
		if (ConfigStore.getInstance(this).getLoginType()==0) {
			for(int i=0 ;i < Application.getCachedArray().length();i++) {
				try {
					JSONObject device_temp_obj = Application.getCachedArray().getJSONObject(i);
					if (ConfigStore.getInstance(this).getSelectedDevice() == device_temp_obj.getInt("id")) {
						this.deviceModel = device_temp_obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			this.deviceModel = ConfigStore.getInstance(this).getSelectedDeviceModel();
		}
	
		addressView					= (TextView)findViewById(R.id.textView_address);
		addressView.setText(ConfigStore.getInstance(this).getSelectedDeviceName() +":"+getResources().getString(R.string.loading));

		timeoutView = (TextView)findViewById(R.id.textView_timeout);
		// VIP accounts poll at their own upload interval instead of 15 seconds.
		if(ConfigStore.getInstance(this).isVip()){
			refreshInterval = ConfigStore.getInstance(this).getVipUpload();
				countdown = ConfigStore.getInstance(this).getVipUpload();
		}

		mapFragment	= MapViewFragment.newInstance();
		mapFragment.setCompassEnabled(true);

		FragmentTransaction transaction	= this.getFragmentManager().beginTransaction();
		transaction.replace(R.id.mapView, mapFragment);
		transaction.commit();

		// In a follow mode, a pan that moves the centre more than 1e-05 degrees from the followed
		// point snaps back, keeping the zoom. Mode 0 leaves panning free.
		mapFragment.setOnFMapStatusChangedListener(new StatusListener() {

			@Override
			public void onStatusChanged(MapStatus2 status) {
					GeoCoordinate center	= null;
					if ( mapMode == 1 ) {
						center	= personLocation;
					} else if ( mapMode == 2 ) {
						center	= deviceLocation;
					}
					if ( center != null && (Math.abs(center.getWgs84Lat() - status.getCenter().getWgs84Lat()) > 1e-05 || Math.abs(center.getWgs84Lon() - status.getCenter().getWgs84Lon()) > 1e-05) ){
						MapStatus2 mapStatus	= new MapStatus2();

						mapStatus.setCenter(center);
						mapFragment.setMapStatus(mapStatus);
					}
				}
		});

		mapFragment.setOnFMyLocationListener(new LocationListener2() {

			@Override
			public void onLocation(GeoCoordinate location) {
				// A fix is accepted only when it is non-null and not within 1e-8 degrees of (0,0).
				// It is stored even while paused, but drawn only while resumed.
				if (location != null && (location.getWgs84Lat() != 0 || location.getWgs84Lon() != 0) &&
						!(location.getWgs84Lat()<0.00000001 && location.getWgs84Lon()<0.00000001 && location.getWgs84Lat()>-0.00000001&&location.getWgs84Lon()>-0.00000001) ) {
					personLocation = location;
					if (resumed) {
						// The first fix fits both targets in mode 0. Mode 1 recentres on every fix
						// without changing the zoom.
						if (mapMode == 0 && firstFix) {
							centerOnTargets();
						} else if (mapMode == 1) {
							MapStatus2 mapStatus = new MapStatus2();
							mapStatus.setCenter(personLocation);
							mapFragment.setMapStatus(mapStatus);
						}
						firstFix = false;
						drawRoute();
						updateDistance();
					}
				}
			}

		});
	
		mapFragment.setOnGeocodeListener(new AddressListener() {

			@Override
			public void onAddress(String content) {

				// Same display rule as server address answers in onResponse: empty text hides the
				// label.
				if ( content.length() > 0 ) {
					addressView.setVisibility(View.VISIBLE);
					addressView.setText(ConfigStore.getInstance(DeviceTracking.this).getSelectedDeviceName() + ":" +content);
				} else {
					addressView.setVisibility(View.GONE);
				}
			}

		});

		findViewById(R.id.button_zoomin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Zoom steps by one level. The zoom-in button is disabled at the maximum and
				// zoom-out is re-enabled.
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1);

				if ( mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel() ) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}

				findViewById(R.id.button_zoomout).setEnabled(true);
			}

		});

		findViewById(R.id.button_zoomout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of zoom-in: zoom-out is disabled at the minimum and zoom-in is
				// re-enabled.
				mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1);

				if ( mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel() ) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}

				findViewById(R.id.button_zoomin).setEnabled(true);
			}

		});

		((CheckBox)findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				MapStatus2 mapStatus		= mapFragment.getMapStatus();

				// The current map type is kept; the second argument is 2 when the box is checked
				// and 1 otherwise.
				if(((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()) {
					mapFragment.setMapType(mapFragment.getMapType(), 2);
				}else{
					mapFragment.setMapType(mapFragment.getMapType(), 1);
				}

			}

		});

		findViewById(R.id.btn_panoview).setVisibility(View.GONE);

		// performClick toggles cb_device and runs onClick, so the starting mode follows its
		// resulting checked state.
		findViewById(R.id.cb_device).performClick();

		// The automatic check prompts only while ConfigStore's check flag is unset.
		enableMyLocation(true);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mapFragment.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// resumed is cleared first so phone fixes stop drawing. Interrupting the thread ends its
		// one-second loop.
		resumed = false;

		if ( pollThread != null ) {
			pollThread.interrupt();
		}

		mapFragment.onPause();

		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode==permissionRequestCode){
			// Anything but two grants shows a dialog offering this app's system settings page.
			if (!(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.location_permission_disable);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else {
				// The grant is also recorded in ConfigStore before the location layer is enabled.
				ConfigStore.getInstance(this).setLocationPermissions(true);
				mapFragment.setMyLocationEnabled(true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		resumed = true;

		// deviceId is reassigned inside the call, so a device selected while paused takes effect
		// here.
		trackingService			= DeviceCommander.getInstance(this, deviceId = ConfigStore.getInstance(this).getSelectedDevice());
		// countdown 1 makes the tick sent next request tracking straight away.
		countdown 				= 1;
		countdownHandler.sendEmptyMessage(0);
		// Posts a tick every second. The loop ends only when onPause interrupts it during sleep.
		pollThread				= new Thread(new Runnable() {

			public void run() {
				try {
					while (true) {
						countdownHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		pollThread.start();

		mapFragment.onResume();

		super.onResume();
	}
	
}
