/*
 * Shows a screen of category buttons, such as hospital, bank or hotel, and each one searches for
 * that category near the device. Before any search, checkLocationPermission decides whether
 * location may be used. On Android 6.0 and later it asks for the runtime permission; on older
 * versions it asks a yes/no question and stores the answer in ConfigStore. Once location is
 * allowed it calls startLocating. startLocating fills one of two shared fields: the Baidu listener
 * sets geoPoint, while the platform listener and the last known fix set lastLocation. searchNearby
 * reads whichever field matches the stored map type, then either launches Baidu Map with a search
 * intent or opens the Web activity with a Google Maps search URL.
 */
package com.fw.gps.yiwenneutral.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.yiwenneutral.R;

import java.util.List;

import app.util.ConfigStore;

public class Navigation extends  BActivity {

	private LocationManager locationManager;
	/**
	 * Filled only on the platform path (map type 1): first from the cached last known fix, then
	 * from the first update after each resume.
	 */
	private Location lastLocation;
	/**
	 * Stays null when neither the network nor the GPS provider is enabled, and onResume then
	 * registers no platform listener.
	 */
	private String providerName;

	LocationClient locationClient;
	public NavigationLocationReceiver baiduListener = new NavigationLocationReceiver();

	/**
	 * Latest Baidu fix, stored in integer micro-degrees (degrees times 1E6); searchNearby refuses
	 * to search while it is still null.
	 */
	private GeoPoint geoPoint;


	/**
	 * Returns true only when location is usable and locating has just been started. check is true
	 * for the automatic call from onCreate and false for button clicks. With check true, the
	 * prompt is skipped once the stored "already checked" flag is set, so startup asks only the
	 * first time, while a click always asks again. Every path that returns false sets that flag.
	 */
	private boolean checkLocationPermission(boolean check) {
		// Android版本>=6.0, 先检查是否授权, 授权完成再开始定位
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (!check || !ConfigStore.getInstance(this).isCheckLocationPermissions()) {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
				}
			} else {
				startLocating();
				return true;
			}
			ConfigStore.getInstance(this).setCheckLocationPermissions(true);
			return false;
		}

		// Below Android 6.0, location consent is an app-level yes/no kept in ConfigStore and asked
		// through a dialog.
		if (ConfigStore.getInstance(this).isLocationPermissions()) {
			startLocating();
			return true;
		} else if (!check || !ConfigStore.getInstance(this).isCheckLocationPermissions()) {
			if (check || !ConfigStore.getInstance(this).isLocationPermissions()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.location_permission_check);
				dialog.setTitle(R.string.notice);
				dialog.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Storing consent makes later calls take the early true return without
						// showing the dialog again.
						ConfigStore.getInstance(Navigation.this).setLocationPermissions(true);
						startLocating();
					}
				});
				dialog.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						ConfigStore.getInstance(Navigation.this).setLocationPermissions(false);
					}
				});
				dialog.create().show();
			}
		}
		ConfigStore.getInstance(this).setCheckLocationPermissions(true);
		return false;
	}


	/**
	 * Map type 1 uses the platform LocationManager; any other value uses the Baidu client, which
	 * starts here, replacing one built before. onResume starts the client again and registers the
	 * system listener.
	 */
	private void startLocating() {
		// 地图类型为1时使用系统定位, 否则使用百度定位
		if(ConfigStore.getInstance(this).getMapType() != 1) {
			try
			{
				LocationClient.setAgreePrivacy(true);
				// Every button press can reach this method again, so the previous client is
				// stopped before a new one replaces it.
				if (locationClient != null)
					locationClient.stop();
				locationClient = new LocationClient(getApplicationContext());
				locationClient.registerLocationListener(baiduListener);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true); // 打开GPS
				// bd09ll gives Baidu latitude/longitude, which matches the coord_type sent in
				// searchNearby.
				option.setCoorType("bd09ll"); //百度经纬度坐标系 ： bd09ll
				// Asks for a fix every 10000 ms (10 s), but the listener stops the client after
				// the first fix arrives.
				option.setScanSpan(10000);  
				locationClient.setLocOption(option);
				locationClient.start();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		} else {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			List<String> list = locationManager.getProviders(true);
			// Network is preferred over GPS when both are enabled. If neither is, providerName
			// keeps its old value (null on the first call), and the method returns without a fix.
			if (list.contains(LocationManager.NETWORK_PROVIDER)) {
				providerName = LocationManager.NETWORK_PROVIDER;
			} else if (list.contains(LocationManager.GPS_PROVIDER)) {
				providerName = LocationManager.GPS_PROVIDER;
			}
			if (providerName == null || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				return;
			}
			// The cached fix can be null. onCreate calls this before onResume, so the first
			// onResume finds providerName set and registers for fresh updates.
			lastLocation = locationManager.getLastKnownLocation(providerName);
		}
	}

	/**
	 * One-shot: it keeps the first update and unregisters, so lastLocation is refreshed once per
	 * resume.
	 */
	LocationListener systemLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
			Toast.makeText(Navigation.this, "定位完成", 3000).show();
			if (locationManager != null) locationManager.removeUpdates(systemLocationListener);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Links the request made in checkLocationPermission to its result in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode = 1;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == this.permissionRequestCode) {
			// Both fine and coarse must be granted, in the order they were requested. A partial
			// grant, or a cancelled request with an empty array, leads to the settings dialog.
			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				ConfigStore.getInstance(this).setLocationPermissions(true);
				startLocating();
				return;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.location_permission_disable);
				dialog.setTitle(R.string.notice);
				dialog.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// Opens this app's details screen so the user can grant location there.
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				});
				dialog.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Restarts the Baidu client, which stopped itself after its last fix, so a fresh fix is
		// taken after the user returns to the screen.
		if(locationClient != null) {
			locationClient.start();
		}
		if (locationManager != null && providerName != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				super.onResume();
				return;
			}
			// Delivers updates at most every 3000 ms or 1 m of movement; onPause removes the
			// listener again.
			locationManager.requestLocationUpdates(providerName, 3000, 1.0f, systemLocationListener);

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(locationClient != null) {
			locationClient.stop();
		}
		if(locationManager != null) locationManager.removeUpdates(systemLocationListener);
		super.onPause();
	}

	private void searchNearby(String keyword) {
		try {
			// Any map type other than 1 needs a Baidu fix and hands the search to the Baidu Map
			// app. Type 1 opens the in-app Web activity on a Google Maps search, centred on the
			// fix if one exists.
			if(ConfigStore.getInstance(this).getMapType() != 1) {
				if(geoPoint == null) {
					Toast.makeText(this, "等待定位,请稍候再试", 3000).show();
					return;
				}
				StringBuilder uri = new StringBuilder();
				uri.append("intent://map/place/search?query=");
				uri.append(keyword);
				uri.append("&location=");
				// Converts micro-degrees back to degrees; for example, a stored latitude of
				// 39915000 becomes 39.915.
				uri.append(geoPoint.getLatitudeE6() / 1E6);
				uri.append(",");
				uri.append(geoPoint.getLongitudeE6() / 1E6);
				uri.append("&coord_type=bd09ll&radius=1500&referer=Fw|GPS#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				// Parses the intent: URI, taking the bdapp scheme and the target package from its
				// #Intent section.
				Intent inten = Intent.getIntent(uri.toString());
				startActivity(inten);
			} else {
				String uri;
				if(lastLocation == null) {
					uri = "https://www.google.com/maps/search/" + keyword + "/";
				} else {
					// The @lat,lng,13.5z suffix centres the result map on the last fix at zoom
					// 13.5.
					uri = "https://www.google.com/maps/search/" + keyword + "/@" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + ",13.5z";
				}
				Intent intent = new Intent();
				intent.putExtra("url", uri);
				intent.putExtra("search", keyword);
				intent.setClass(this, Web.class);
				startActivity(intent);
			}
		} catch (ActivityNotFoundException exc) {
			// This is reached when no installed app handles the Baidu intent, so the user is told
			// to install Baidu Map.
			Toast.makeText(this, "请安装百度地图后再试", 3000).show();
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

	public class NavigationLocationReceiver implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null) {
				return;
			}

			// Scales degrees to integer micro-degrees, e.g. 39.915123 becomes 39915123; the cast
			// truncates toward zero.
			geoPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
			Toast.makeText(Navigation.this, "定位完成", 3000).show();
			// Stops after one fix; onResume or the next startLocating starts the client again.
			if(locationClient != null) {
				locationClient.stop();
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}

		});
		findViewById(R.id.button_hospital).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Hospital));
			}

		});
		findViewById(R.id.button_parkinglot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Parkinglot));
			}

		});
		findViewById(R.id.button_stations).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Stations));
			}

		});
		findViewById(R.id.button_bank).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Bank));
			}

		});
		findViewById(R.id.button_food).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Food));
			}

		});
		findViewById(R.id.button_hotel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Hotel));
			}

		});
		findViewById(R.id.button_supermarket).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Supermarket));
			}

		});
		findViewById(R.id.button_resort).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Resort));
			}

		});
		findViewById(R.id.button_bus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkLocationPermission(false)) searchNearby(getResources().getString(R.string.Bus));
			}

		});

		// The automatic check passes true, so the permission prompt appears on opening the screen
		// only until the "already checked" flag is stored.
		checkLocationPermission(true);
	}

}
