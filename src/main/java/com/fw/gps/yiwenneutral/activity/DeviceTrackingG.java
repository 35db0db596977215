/*
 * Tracks one selected device on a Google map, refreshing its position from a web service on a
 * countdown and showing it beside the phone's own location. A background thread posts a tick to
 * mhandler every second, and when the countdown reaches zero GetData requests the position.
 * onResponse parses the reply into location, and refreshhandler redraws the device marker, looks
 * up the address, draws the line and distance to the user, and moves the camera.
 * onMyLocationChange feeds the user's position into the same line, distance and camera logic.
 * location_type, set by the checkboxes, chooses whether the camera frames both points, follows the
 * user or follows the device, and onCameraChange snaps the view back while following.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import app.util.ConfigStore;
import com.fw.gps.util.Application;
import app.util.CourseUtil;
import app.util.WebServiceClient;
import com.fw.gps.yiwenneutral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTrackingG extends FragmentActivity implements WebServiceClient.ResponseListener, GoogleMap.OnMyLocationChangeListener,
									GoogleMap.OnCameraChangeListener,View.OnClickListener{
	private GoogleMap mMap;
	private int deviceId = 0;
	/**
	 * Seconds between position requests; cutdown counts down from this once per tick and is reset
	 * to it after each request.
	 */
	private int cutdowntime = 15;
	/**
	 * onResume and the refresh button set this to 1, so the next tick drops it to 0 and a request
	 * goes out at once.
	 */
	private int cutdown = 15;
	/**
	 * True until refreshhandler has placed the device once; the first placement frames the view,
	 * and later ones only recentre.
	 */
	boolean isFirstRequest = true;
	/**
	 * True until the first usable phone fix, which is the only fix that reframes both points in
	 * mode 0.
	 */
	boolean isFirstLoc = true;
	/**
	 * Created on the first response and then updated in place, so the map holds one device marker.
	 */
	private Marker markerCar;
	private LatLng location_person,location_device;
	/**
	 * Segment from device to user; drawLine removes it before adding the next one.
	 */
	private Polyline thePolyline;
	/**
	 * Ticker thread started by onResume and interrupted by onPause.
	 */
	private Thread getThread = null;
	private CheckBox cb_person,cb_car;
	/**
	 * Camera mode: 0 frames both points, 1 follows the user, 2 follows the device; onClick sets
	 * it, and refreshhandler, onMyLocationChange and onCameraChange read it.
	 */
	private int location_type = 0;
	/**
	 * Created with the activity on the main thread, so its ticks run there and may touch views and
	 * the map.
	 */
	private Handler mhandler = new Handler()
	{  
	      public void handleMessage(Message msg)
	      {  
	         try
	         {
	        	 super.handleMessage(msg);
	        	 // With cutdown at 1, one tick makes it 0, so GetData runs and the count restarts
	        	 // at 15; the label then shows 15 and falls by one each second.
	        	 cutdown -= 1;
	        	 if(cutdown <= 0)
	        	 {
	        		 GetData();
	        		 cutdown = cutdowntime;
	        	 }
	        	 // The #n placeholder in the string resource is replaced by the seconds left.
	        	 textView_timeout.setText(getResources().getString(R.string.refresh_timeout).replace("#n", cutdown+""));
	         }
	         catch(Exception ex)
	         {  
	            ex.printStackTrace();  
	         }  
	      }  
	};
	private TextView textView_timeout;
	private View markerView;
	private TextView textview_address;
	/**
	 * Last coordinates sent for reverse geocoding; GetAddress skips a lookup when both are
	 * unchanged.
	 */
	private double alat,alng;
	/**
	 * Latest parsed device fix, written by onResponse and read by refreshhandler.
	 */
	private Location location;
	/**
	 * Sends the device command on the main thread; only the refresh button posts to it.
	 */
	private Handler shandler = new Handler()
	{  
	      public void handleMessage(Message msg)
	      {  
	         try
	         {
	        	 super.handleMessage(msg);
				 sendCommand();
	         }
	         catch(Exception ex)
	         {  
	            ex.printStackTrace();  
	         }  
	      }  
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicetrackingg);
		cb_person = (CheckBox) findViewById(R.id.cb_person);
		cb_car = (CheckBox) findViewById(R.id.cb_car);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_refresh).setOnClickListener(this);
		findViewById(R.id.btn_panoview).setOnClickListener(this);
		findViewById(R.id.btn_nav).setOnClickListener(this);
		findViewById(R.id.btn_dp).setOnClickListener(this);
		findViewById(R.id.cb_person).setOnClickListener(this);
		findViewById(R.id.cb_car).setOnClickListener(this);
	    
	    Application application = (Application) getApplication();
	    // Finds the device model. For login type 0 it scans the cached device array for the entry
	    // whose id matches the selected device and stops at the first match; otherwise it uses the
	    // stored model. If nothing matches, model stays 0.
	    if(ConfigStore.getInstance(this).getLoginType() == 0)
	    {
	    	for(int i=0;i< Application.getCachedArray().length();i++)
	    	{
				try {
					JSONObject jsonObject = Application.getCachedArray().getJSONObject(i);
					if(ConfigStore.getInstance(this).getSelectedDevice() == jsonObject.getInt("id"))
					{
						model = jsonObject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    else
	    {
	    	model = ConfigStore.getInstance(this).getSelectedDeviceModel();
	    }
		
		textview_address = (TextView)findViewById(R.id.textView_address);
		// Shows the device name with a loading text until the first address arrives.
		textview_address.setText(ConfigStore.getInstance(this).getSelectedDeviceName()+":"+getResources().getString(R.string.loading));
		textView_timeout = (TextView)findViewById(R.id.textView_timeout);

	    // Both locations are still null at this point, so this hides the distance row.
	    setDistance();
		CheckBox checkbox_maptype = (CheckBox)findViewById(R.id.checkBox_maptype);
	    // Checked shows satellite imagery and unchecked the normal map; mMap must already be set
	    // when the user taps it.
	    checkbox_maptype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox checkbox_maptype = (CheckBox)findViewById(R.id.checkBox_maptype);
				if(checkbox_maptype.isChecked())
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			
		});
	    // Map type 1 hides the navigation button.
	    if(ConfigStore.getInstance(this).getMapType() == 1)
	    {
	    	findViewById(R.id.btn_nav).setVisibility(View.GONE);
	    }
	    // Obtains the map before the click below, because the cb_car branch calls mMap.
	    setUpMapIfNeeded();
	    // performClick toggles the checkbox and runs onClick, so the screen opens in device-follow
	    // mode when the layout starts cb_car unchecked.
	    findViewById(R.id.cb_car).performClick();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.button_back:
				finish();
				break;
			// Re-arms firstLoad and the address loading text, forces the countdown to expire on
			// the tick posted next, and also posts the device command.
			case R.id.button_refresh:
				firstLoad = true;
				getAddressFistLoad = true;
				cutdown = 1;
				mhandler.sendEmptyMessage(0);
				shandler.sendEmptyMessage(0);
				break;
			case R.id.btn_panoview:
				startActivity(new Intent(this, PanoViewG.class));
				break;
			case R.id.btn_nav:
				try
				{
					// Runs only once both the user's and the device's positions are known; it
					// builds an intent URI for an external navigation app and starts it only if
					// isInstallByread finds that package.
					if(location_person!=null && location_device!=null){
						String uriString = "intent://map/direction?origin=latlng:"+location_person.latitude+","+location_person.longitude+""
									+location_device.latitude+","+location_device.longitude+"|name:"+ConfigStore.getInstance(this).getSelectedDeviceName()
									+ "&mode=driving&src=Fw|GPS#Intent;"
									+ "scheme=bdapp;package=com.baidu.BaiduMap;end";
			
						Intent intent = Intent.getIntent(uriString);
						boolean isInstall = isInstallByread("com.baidu.BaiduMap");
						if (isInstall) {
							startActivity(intent); //打开百度导航App
						}
						else{
							Toast.makeText(DeviceTrackingG.this, "", 3000).show();
							Log.e("GasStation", "");
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			case R.id.btn_dp:
				// setChecked does not fire the click listener, so clearing the boxes here does not
				// re-enter onClick.
				cb_car.setChecked(false);
				cb_person.setChecked(false);
				mMap.getUiSettings().setScrollGesturesEnabled(true);
				location_type = 0; //显示全部
				showAll();
				break;
			// Checking clears cb_car, zooms to a box 0.01 degrees on each side of the user with 50
			// px padding, and disables scrolling so the view stays on the user; unchecking returns
			// to mode 0 with scrolling on.
			case R.id.cb_person:
				if(cb_person.isChecked()){
					cb_car.setChecked(false);
					if(location_person!=null && location_person!=null){
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
				        builder.include(new LatLng(location_person.latitude+0.01,location_person.longitude+0.01));
			        	builder.include(new LatLng(location_person.latitude-0.01,location_person.longitude-0.01));
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),50));
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					location_type = 1;//人跟踪
				}
				else{
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					location_type = 0;//显示全部
				}
				break;
			case R.id.cb_car:
				// Same as the person case but centred on the device; the zoom is skipped until a
				// device position has arrived.
				if(cb_car.isChecked()){
					cb_person.setChecked(false);
					location_type = 2; //车跟踪
					if(location_device!=null){
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
				        builder.include(new LatLng(location_device.latitude+0.01,location_device.longitude+0.01));
			        	builder.include(new LatLng(location_device.latitude-0.01,location_device.longitude-0.01));
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),50));
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					location_type = 2; //车跟踪
				}
				else{
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					location_type = 0;//显示全部
				}
				break;
		}
	}
	
	/**
	 * Treats a package as installed when a directory named after it exists under /data/data.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
	
	/**
	 * Does nothing once mMap is set; if the fragment has no map yet, mMap stays null and setUpMap
	 * is skipped.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	/**
	 * Registers this activity for user-location and camera callbacks and installs the custom info
	 * window; the built-in my-location button is hidden because the checkboxes drive the camera.
	 */
	private void setUpMap() {
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
	    mMap.getUiSettings().setZoomControlsEnabled(true);
	}
	/**
	 * Device model found in onCreate and sent as text by sendCommand.
	 */
	int model;
	/**
	 * Frames whichever of the two positions are known, with 50 px padding; with one point the
	 * bounds collapse onto it, and with none the camera is left alone.
	 */
	private void showAll() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if(location_person!=null){
			builder.include(location_person);
		}
		if(location_device!=null){
			builder.include(location_device);
		}
		if (location_device!=null || location_person!=null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),50));
		}
	}
	@SuppressWarnings("deprecation")
	private void setDistance(){
		// Shows the row only when both points are known and neither of the user's coordinates is 0
		// or -1.
		if(location_device!=null && location_person != null && location_person.latitude!=0 && location_person.longitude!=0 && location_person.latitude!=-1 && location_person.longitude!=-1){
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			double distance = Distance(location_device.latitude, location_device.longitude, location_person.latitude, location_person.longitude);
			// Distances of 3,000,000 m or more hide the row. Below 1000 m whole metres are shown,
			// otherwise whole kilometres truncated, so 2500 m shows 2.
			if(distance<3000000){
				if (distance<1000) {
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car)+" "+(int)distance+"");
				}
				else{
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car)+" "+(int)(distance/1000)+"");
				}
			}
			else{
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		}
	}
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6378137 m, with inputs in
	 * degrees. For example, 0.01 degrees of latitude at equal longitude gives a = 1.745e-4 rad,
	 * and 2R·asin(sin(a/2)) ≈ R·a ≈ 1113 m.
	 */
	public static double Distance(double lat1, double long1, double lat2,  
            double long2) {  
		double a, b, R;  
		R = 6378137;
		lat1 = lat1 * Math.PI / 180.0;  
		lat2 = lat2 * Math.PI / 180.0;  
		a = lat1 - lat2;  
		b = (long1 - long2) * Math.PI / 180.0;  
		double d;  
		double sa2, sb2;  
		sa2 = Math.sin(a / 2.0);  
		sb2 = Math.sin(b / 2.0);  
		d = 2  * R  
		* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)  
		* sb2 * sb2));  
		  
		return d;  
	} 
	private boolean firstLoad = true;
	/**
	 * Requests the device's latest position with receive id 0, so the reply reaches the id 0
	 * branch of onResponse. firstLoad is true only for the first request after creation or a
	 * refresh, and is cleared after sending.
	 */
	private void GetData()
	{
		WebServiceClient command = new WebServiceClient(this, 0, firstLoad, "GetTracking");
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("DeviceID", deviceId);
		parms.put("Model", 0);
		parms.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		parms.put("MapType", "Google");
		Resources resources = getResources();
		// Sends the locale's language code, such as en.
		String language = resources.getConfiguration().locale.getLanguage();
		parms.put("Language", language);
		command.addListener(DeviceTrackingG.this);
		command.requestAsync(parms);
		
		firstLoad = false;
	}
	private boolean getAddressFistLoad = true;

	/**
	 * Reverse-geocodes only when the coordinates differ from the last ones, so a device that has
	 * not moved is not looked up on every refresh.
	 */
	private void GetAddress(final double lat,final double lng){
		if(alat != lat || alng != lng){
			alat = lat;
			alng = lng;
			// The loading text appears only on the first lookup or the first after a refresh;
			// later lookups keep the old address until the new one arrives.
			if(getAddressFistLoad){
				textview_address.setText(ConfigStore.getInstance(this).getSelectedDeviceName()+":"+getResources().getString(R.string.loading));
			}
			// Geocoder lookups block, so this runs on a new thread and posts the first line of the
			// first of up to five results back through addressHandler.
			Thread getAddressThread = new Thread(new Runnable() { 
	            @Override
	            public void run() {
	            	
	            	Geocoder geocoder = new Geocoder(DeviceTrackingG.this);
					List<Address> returnlist = null;
					try {
						returnlist = geocoder.getFromLocation(lat, lng, 5);
						if(returnlist.size()>0){
							Message msg=new Message();  
							msg.obj=returnlist.get(0).getAddressLine(0);//把处理的结果存放到msg中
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
	}
	/**
	 * Runs on the main thread, where the label may be changed, and prefixes the result with the
	 * device name.
	 */
	private Handler addressHandler = new Handler()
	{  
	      public void handleMessage(final Message msg)
	      {  
	         try
	         {
	        	 super.handleMessage(msg);
	        	 textview_address.setText(ConfigStore.getInstance(DeviceTrackingG.this).getSelectedDeviceName()+":"+msg.obj);
	         }
	         catch(Exception ex)
	         {  
	            ex.printStackTrace();  
	         }  
	      }  
	};
	@Override
	protected void onPause() {
		// Interrupting the ticker makes its sleep throw, which ends the loop; onResume starts a
		// fresh thread.
		if(getThread != null)
			getThread.interrupt();
		mMap.setMyLocationEnabled(false);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Reads the selected device again on each resume; cutdown 1 plus the message sent at once
		// makes the first request immediate rather than after 15 seconds.
		deviceId = ConfigStore.getInstance(this).getSelectedDevice();
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() { 
            @Override
            public void run() {
	            try {
	    		  		// Posts one tick per second until interrupted.
	    		  		while(true)
	    		  		{
	    		  			mhandler.sendEmptyMessage(0);
	    		  			Thread.sleep(1000);
	    		  		} 
	            	} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }
        });
		getThread.start();
		mMap.setMyLocationEnabled(true);
		super.onResume();
	}
	@Override
	public void onResponse(String className, int receiveid, String result) {
		try
		{
			if(receiveid==0){
					JSONObject jsonObject = new JSONObject(result);
					int state = jsonObject.getInt("state");
					// Only state 0 fills location; the refresh is posted after the parse in either
					// case.
					if(state == 0)
					{
						location = new Location();
						location.deviceid = ConfigStore.getInstance(this).getSelectedDevice();
						location.name = ConfigStore.getInstance(this).getSelectedDeviceName();
						location.time = jsonObject.getString("positionTime");
						location.lng = Double.parseDouble(jsonObject.getString("lng"));
						location.lat = Double.parseDouble(jsonObject.getString("lat"));
						location.course = jsonObject.getString("course");
						location.speed = Double.parseDouble(jsonObject.getString("speed"));
						location.isStop = jsonObject.getInt("isStop") == 1?true:false;
						try
						{
							// stm may be absent, in which case the exception is ignored and
							// StopTime is left unset.
							location.StopTime = jsonObject.getString("stm");
						}
						catch(Exception ex){}
						location.isGPS = jsonObject.getInt("isGPS");
						location.strStatus = "";
						// status is either a number or number-text; for example "1-ACC" gives
						// intStatus 1 and strStatus "ACC", while a plain number leaves strStatus
						// empty.
						if(jsonObject.getString("status").indexOf("-")>=0)
						{
							String[] sl = jsonObject.getString("status").split("-");
							location.intStatus = Integer.parseInt(sl[0]);
							if(sl.length>1)
								location.strStatus = sl[1];
						}
						else
							location.intStatus = jsonObject.getInt("status");
					}
					refreshhandler.sendEmptyMessage(0);
			}
			else if(receiveid == 101)
			{
				if(result.equals("-1"))
					Toast.makeText(DeviceTrackingG.this, R.string.device_notexist, 3000).show();
				else if(result.equals("-2"))
					Toast.makeText(DeviceTrackingG.this, R.string.device_offline, 3000).show();
				else if(result.equals("-3"))
					Toast.makeText(DeviceTrackingG.this, R.string.command_send_failed, 3000).show();
				else if(result.equals("-4"))
				{}
				else	
				{}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the device marker from location on the main thread, then updates the line, distance
	 * and camera. Any exception, such as a non-integer course, skips the rest of the redraw.
	 */
	private Handler refreshhandler = new Handler()
	{  
	      public void handleMessage(Message msg)
	      {  
	         try
	         {
	        	 super.handleMessage(msg);
	        	 GetAddress(location.lat,location.lng);
	        	 location_device = new LatLng(location.lat, location.lng);

	        	 // The icon depends on the course parsed as an integer and on the status code.
	        	 Drawable drawable= getResources().getDrawable(CourseUtil.getCourseIconRes(Integer.parseInt(location.course),location.intStatus));
	        	 markerView = getLayoutInflater().inflate(R.layout.map_item_g, null);
		     	 final TextView textView = (TextView) markerView.findViewById(R.id.textView_map_item);
		     	 final ImageView imageView = (ImageView) markerView.findViewById(R.id.imageView_map_item);
		     	 imageView.setImageDrawable(drawable);
		     	textView.setText(location.name);
		     	String status = "";
		   		// Status codes 0 to 4 map to a label followed by the extra status text; any other
		   		// code leaves it empty.
		   		switch(location.intStatus)
		   		{
		   		case 0:
		   			status = getResources().getString(R.string.notenabled)+" "+location.strStatus;break;
		   		case 1:
		   			status = getResources().getString(R.string.movement)+" "+location.strStatus;break;
		   		case 2:
		   			status = getResources().getString(R.string.stationary)+" "+location.strStatus;break;
		   		case 3:
		   			status = getResources().getString(R.string.offline)+" "+location.strStatus;break;
		   		case 4:
		   			status = getResources().getString(R.string.arrears)+" "+location.strStatus;break;
		   		default:
		   			break;
		   		}

		   		String strLocation = "";
		   		// isGPS picks the positioning-source label shown after the name; 0, 3 and unlisted
		   		// values add nothing.
		   		switch(location.isGPS)
		   		{
		   		case 0:
		   			strLocation = "";break;
		   		case 1:
		   			strLocation = getResources().getString(R.string.GPS);break;
		   		case 2:
		   			strLocation = "WIFI";break;
		   		case 3:
		   			break;
		   		case 4:
		   			strLocation = "\ufffd\ufffd\ufffd\ufffd";break;
		   		case 5:
		   			strLocation = "GLONASS";break;
		   		}
		     	String viewText = location.name+" "+strLocation+" "+status+"\n"+location.time+"\n"+
		     			getResources().getString(R.string.speed)+":"+location.speed+"" +
		     					getResources().getString(R.string.course)+":"+getResources().getString(CourseUtil.getCourseLabelRes(Integer.parseInt(location.course)));
	        	 // StopTime is in minutes; for example 1565 gives day 1, hour (1565-1440)/60 = 2
	        	 // and minute 125-120 = 5. Days are shown only when positive, and hours when
	        	 // either hours or days are, so 1440 shows 1 day 0 hours 0 minutes.
	        	 if(location.isStop == true && location.StopTime != null && location.StopTime.length()>0)
	        	 {
	        		int day = Integer.parseInt(location.StopTime)/(60*24);
	        		int hour = (Integer.parseInt(location.StopTime) - (day*24*60))/60;
	        		int minute = Integer.parseInt(location.StopTime) - (day*24*60) - (hour*60);
	        		viewText += "\n"+getResources().getString(R.string.parkingTime)+":"+(day>0?day+getResources().getString(R.string.day):"")+ ((hour>0||day>0)?hour+getResources().getString(R.string.hour):"")+minute+getResources().getString(R.string.minute);
	        	 }
	        	 
	        	// The marker icon is the inflated view drawn into a bitmap, so the name and icon
	        	// move together.
	        	Bitmap bitmap = convertViewToBitmap(markerView);
	        	// An existing marker is moved and refreshed instead of a second one being added.
	        	if(markerCar != null){

	        		markerCar.setPosition(location_device);
	        		markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
	        		markerCar.setTitle(viewText);
	        	}
	        	else{
		         	// The horizontal anchor is half the icon width over the bitmap width; for
		         	// example, a 40 px icon in a 200 px bitmap gives 0.1, so the icon's centre
		         	// sits on the position, and the info window opens from the top at the same x.
		         	markerCar = mMap.addMarker(new MarkerOptions()
		            .position(location_device)
		            .title(viewText)
		            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
		            .anchor((float) ((drawable.getIntrinsicWidth()/2.0)/bitmap.getWidth()), 0.5F)
		            .infoWindowAnchor(((float) ((drawable.getIntrinsicWidth()/2.0)/bitmap.getWidth())), 0.0F));

	        	 }
		         	drawLine();
			         setDistance();
		         	// In device-follow mode the first fix zooms to a box 0.01 degrees around the
		         	// device and later fixes only recentre; mode 0 frames both points on the first
		         	// fix only.
		         	if(location_type == 2){
					    if(isFirstRequest){
						    LatLngBounds.Builder builder = new LatLngBounds.Builder();
					        builder.include(new LatLng(location_device.latitude+0.01,location_device.longitude+0.01));
				        	builder.include(new LatLng(location_device.latitude-0.01,location_device.longitude-0.01));
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),50));
			
					    }else{
							mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
					    }
		         	}else if(isFirstRequest &&  location_type == 0){
				   		showAll();
				   	}
			   		// Cleared after the first pass so later refreshes leave the zoom alone.
			   		isFirstRequest = false;
			   		// Reopens the info window so the just-updated title stays visible.
			   		markerCar.showInfoWindow();
	         }  
	         catch(Exception ex)
	         {  
	            ex.printStackTrace();  
	         }  
	      }  
	};
	/**
	 * Measures with UNSPECIFIED so the view takes its natural size, lays it out at that size, and
	 * returns its drawing-cache bitmap, which belongs to the view.
	 */
	public static Bitmap convertViewToBitmap(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
	@Override
	public void onCameraChange(CameraPosition cp) {
		if(location_type == 1&& location_person!=null){
			if(cp.target.latitude != location_person.latitude || cp.target.longitude != location_person.longitude){
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}
		}
		else if(location_type == 2&& location_device!=null){
			if(cp.target.latitude != location_device.latitude || cp.target.longitude != location_device.longitude){
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
		}
	   	// Reopens the device info window after every camera change.
	   	if(markerCar!=null)
	   		markerCar.showInfoWindow();
	}
	@Override
	public void onMyLocationChange(android.location.Location location) {
		if(location!=null && ((location.getLongitude()!=0 || location.getLatitude()!=0) && !(location.getLongitude()<0.00000001 && location.getLatitude()<0.00000001 && location.getLongitude()>-0.00000001 && location.getLatitude()>-0.00000001))){
			location_person = new LatLng(location.getLatitude(), location.getLongitude());
			if(location_type == 1){
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}else if(location_type == 0 && isFirstLoc){
		   		showAll();
		   	}
			isFirstLoc = false;
			drawLine();
			setDistance();
		}
	}
	/**
	 * Replaces the previous line so one segment joins device and user; nothing is drawn until both
	 * are known.
	 */
	public void drawLine(){
		if(location_device!=null && location_person!=null){
		    if(thePolyline != null){
		    	thePolyline.remove();
		    }
		    int color = Color.rgb(0,255,51);
		    PolylineOptions  polyLineOptions=new PolylineOptions()  
		   				.add(location_device)  
		   				.add(location_person);  
		   		
		   		thePolyline = mMap.addPolyline(polyLineOptions.color(color).width(5));
		}
	}
	/**
	 * Reuses one inflated pop_view for every marker and fills its text view with the marker title.
	 * Because getInfoWindow returns a view, the map uses it as the whole window and does not call
	 * getInfoContents.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		 
	    private final View mWindow;
	 
	    CustomInfoWindowAdapter() {
	        mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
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
	/**
	 * Sends command type CR for the selected device with receive id 101, so the reply reaches the
	 * 101 branch of onResponse; the model is sent as a string.
	 */
	private void sendCommand(){
		WebServiceClient command = new WebServiceClient(this, 101, false, "SendCommandByAPP");
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("SN", "");
		parms.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		parms.put("CommandType", "CR");
		parms.put("Model", String.valueOf(model));
		parms.put("Paramter", "");
		
		command.addListener(DeviceTrackingG.this);
		command.requestAsync(parms);
	}
}
