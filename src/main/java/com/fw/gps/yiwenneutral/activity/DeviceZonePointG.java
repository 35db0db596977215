/*
 * Lets the user place or edit a circular geofence for the selected device on a Google map. A ring
 * view stays fixed over the map's center, so the fence center is always the camera target. The
 * fence radius comes from the seek bar in 100 m steps, and setRadius converts it to on-screen
 * pixels on every zoom or radius change. On create, the activity requests the device's current
 * tracking data. The reply is parsed into a Location, and the handler draws the car marker. Save
 * sends the camera target and radius to SaveGeofence, and the activity finishes with result 1 when
 * the reply is a positive id.
 */
package com.fw.gps.yiwenneutral.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import com.fw.gps.model.RingView;
import app.util.ConfigStore;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceZonePointG extends FragmentActivity implements
		WebServiceClient.ResponseListener,
		GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnCameraChangeListener,
		OnClickListener {
	private ImageButton button_back;
	private Button button_save;
	private RingView ringView;
	private EditText edtit_name;
	private GoogleMap mMap;
	private TextView textView_Radius;
	private SeekBar seekBar_Radius;
	private RelativeLayout relativeLayout_map;
	Button button_location;
	/**
	 * Last zoom the ring was sized for. onCameraChange compares against it so the ring is resized
	 * only when the zoom level actually changes.
	 */
	private float zoom;
	// 当前地图是否是第一加载
	private boolean isFirst = true;
	private double lat = 0;// 传过来的纬度。
	private double lng = 0;// 传过来的经度。
	/**
	 * Zero for a new fence. It is sent unchanged as GeofenceID when saving.
	 */
	private int GeofenceID;
	private int location_type = 0;// 0 地图不跟随，1 跟随个人，2 跟随车。
	private LatLng location_person;// 个人。
	private LatLng location_device;// 车的位置。
	private Marker markerCar;
	private Location location;
	@SuppressLint("HandlerLeak")
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				location_device = new LatLng(location.lat, location.lng);
				// 加载车图标。
				Drawable drawable = getResources().getDrawable(
						CourseUtil.getCourseIconRes(
								Integer.parseInt(location.course),
								location.intStatus));
				View view = getLayoutInflater().inflate(R.layout.map_item_g,
						null);
				TextView textView_map_item = (TextView) view
						.findViewById(R.id.textView_map_item);
				ImageView imageView_map_item = (ImageView) view
						.findViewById(R.id.imageView_map_item);
				imageView_map_item.setImageDrawable(drawable);
				textView_map_item.setText(location.name);
				// Renders the inflated icon plus name layout into one bitmap so the marker shows
				// both.
				Bitmap bitmap = convertViewToBitmap(view);
				if (markerCar != null) {
					markerCar.setPosition(location_device);
					markerCar.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				} else {
					// The marker is created once and afterwards only moved and re-iconed. The x
					// anchor is half the icon width over the bitmap width, for example 40 px icon
					// in a 120 px bitmap gives 20/120 ≈ 0.167, which pins the icon's center rather
					// than the whole bitmap's center to the position.
					markerCar = mMap.addMarker(new MarkerOptions()
							.position(location_device)
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
							.anchor((float) ((float) drawable
									.getIntrinsicWidth() / 2 / bitmap.getWidth()),
									0.5f)
							.infoWindowAnchor(
									(float) ((float) drawable
											.getIntrinsicWidth()
											/ 2 / bitmap.getWidth()), 0));
				}

				if (isFirst) {
					isFirst = false;
					showAll();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezonepointg);

		findViewById(R.id.btn_person).setOnClickListener(this);
		findViewById(R.id.btn_car).setOnClickListener(this);

		final TextView textView_Title = (TextView) findViewById(R.id.textView_Title);

		edtit_name = (EditText) findViewById(R.id.editText_name);

		// 修改时获得传过来的纬度，经度，和range
		Intent _intent = getIntent();
		GeofenceID = 0;
		// Edit mode is entered only when the caller passes New=false. Missing or empty lat/lng
		// extras leave the field at 0, which later code treats as "no coordinates".
		if (_intent.getBooleanExtra("New", true) == false) {
			if (_intent.getStringExtra("lat") != null
					&& _intent.getStringExtra("lat").length() > 0)
				lat = Double.parseDouble(_intent.getStringExtra("lat"));
			if (_intent.getStringExtra("lng") != null
					&& _intent.getStringExtra("lng").length() > 0)
				lng = Double.parseDouble(_intent.getStringExtra("lng"));
			GeofenceID = _intent.getIntExtra("id", 0);
			edtit_name.setText(_intent.getStringExtra("name"));
			textView_Title.setText(getResources().getString(
					R.string.editelEctronic));
		} else {
			textView_Title.setText(getResources().getString(
					R.string.addElectronic));
		}

		textView_Radius = (TextView) findViewById(R.id.textView_radius);

		seekBar_Radius = (SeekBar) findViewById(R.id.seekBar_Radius);

		// Inverse of the radius formula (progress+1)*100. For example "500" gives 500/100-1 = 4,
		// and "150" gives 0.5, truncated to progress 0.
		if (_intent.getStringExtra("radius") != null
				&& _intent.getStringExtra("radius").length() > 0)
			seekBar_Radius.setProgress((int) (Double.parseDouble(_intent
					.getStringExtra("radius")) / 100 - 1));

		button_back = (ImageButton) findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (edtit_name.getText().toString().trim() == null
						|| edtit_name.getText().toString().trim().length() == 0) {
					Toast.makeText(DeviceZonePointG.this,
							R.string.name_empty, 3000).show();
					return;
				}
				double lat, lng;
				try {
					// The camera target is the fence center, because the ring is drawn centered on
					// the map view.
					lat = mMap.getCameraPosition().target.latitude;
					lng = mMap.getCameraPosition().target.longitude;
				} catch (Exception e) {
					Toast.makeText(DeviceZonePointG.this,
							R.string.point_error, 3000).show();
					return;
				}

				double radius;
				try {
					radius = (seekBar_Radius.getProgress() + 1) * 100;
					if (radius < 100) {
						Toast.makeText(DeviceZonePointG.this,
								R.string.radius_error_100, 3000)
								.show();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(DeviceZonePointG.this,
							R.string.radius_error, 3000).show();
					return;
				}

				/**
				 * 保存电子围栏
				 */
				WebServiceClient ws = new WebServiceClient(DeviceZonePointG.this, 0, true,
						"SaveGeofence");
				HashMap<String, Object> property = new HashMap<String, Object>();
				// Login type 0 sends the stored user id; every other login type sends -1.
				if (ConfigStore.getInstance(DeviceZonePointG.this).getLoginType() == 0) {
					property.put("UserID",
							ConfigStore.getInstance(DeviceZonePointG.this)
									.getUserId());
				} else {
					property.put("UserID", -1);
				}
				property.put("DeviceID", ConfigStore
						.getInstance(DeviceZonePointG.this).getSelectedDevice());// 设备id
				property.put("GeofenceName", edtit_name.getText().toString()
						.trim());
				property.put("Remark", "");
				property.put("Lat", String.valueOf(lat));
				property.put("Lng", String.valueOf(lng));
				property.put("Radius", String.valueOf(radius));
				property.put("GeofenceID", GeofenceID);
				property.put("MapType", "Google");
				// The reply arrives in onResponse with id 0, matching the id given to this client.
				ws.addListener(DeviceZonePointG.this);
				ws.requestAsync(property);
			}
		});

		ringView = new RingView(this);
		// 添加增加半径点击事件
		findViewById(R.id.button_increase).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (seekBar_Radius.getProgress() < seekBar_Radius
								.getMax()) {
							// Setting progress also fires onProgressChanged, which calls
							// setRadius, so the ring is resized twice here.
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() + 1);
							setRadius();
						}
					}
				});
		// 添加减少半径点击事件
		findViewById(R.id.button_reduce).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (seekBar_Radius.getProgress() > 0) {
							seekBar_Radius.setProgress(seekBar_Radius
									.getProgress() - 1);
							setRadius();
						}
					}
				});
		relativeLayout_map = (RelativeLayout) findViewById(R.id.relativeLayout_map);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// The ring is added to the map container with wrap-content params. setRadius later
		// rewrites these same params to size and center it.
		relativeLayout_map.addView(ringView, param);
		// 拖动
		seekBar_Radius.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setRadius();
			}
		});

		GetData();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_person:
			// Fits a box of ±0.01 degrees around the point with 50 px padding. It does nothing
			// until a position is known.
			if (location_person != null) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(new LatLng(location_person.latitude + 0.01,
						location_person.longitude + 0.01));
				builder.include(new LatLng(location_person.latitude - 0.01,
						location_person.longitude - 0.01));
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), 50));
			}
			break;
		case R.id.btn_car:
			if (location_device != null) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(new LatLng(location_device.latitude + 0.01,
						location_device.longitude + 0.01));
				builder.include(new LatLng(location_device.latitude - 0.01,
						location_device.longitude - 0.01));
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						builder.build(), 50));
			}
			break;
		default:
			break;
		}
		
	}
	
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated
		// the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mMap.setOnMyLocationChangeListener(this);
		// The camera listener keeps the ring's pixel size matched to the zoom. The my-location
		// listener feeds location_person.
		mMap.setOnCameraChangeListener(this);
		// The built-in my-location button is hidden. btn_person moves the camera to the person
		// instead.
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	/** 显示所有标注 */
	private void showAll() {
		// A bounds builder needs at least one point, so the camera is moved only when a person or
		// car position exists.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (location_person != null)
			builder.include(location_person);
		if (location_device != null)
			builder.include(location_device);
		if (location_person != null || location_device != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
					50));
		}
	}

	/**
	 * Requires mMap to be set, since it reads the camera and projection. The zoom is recorded
	 * first so onCameraChange does not resize again for the same zoom.
	 */
	private void setRadius() {
		zoom = mMap.getCameraPosition().zoom;
		int radius = (seekBar_Radius.getProgress() + 1) * 100;
		textView_Radius.setText(new StringBuilder(getResources().getString(
				R.string.radius)).append(" ").append(radius).append(" m")
				.toString());
		// Projects screen points (0,0) and (0,width), a span of width pixels, to map coordinates
		// to get metres per that many pixels.
		LatLng lcLatLng = mMap.getProjection().fromScreenLocation(
				new Point(0, 0));
		LatLng rcLatLng = mMap.getProjection().fromScreenLocation(
				new Point(0, relativeLayout_map.getWidth()));
		double rs = Distance(lcLatLng.latitude,
				lcLatLng.longitude, rcLatLng.latitude, rcLatLng.longitude);
		// Pixel radius = metres × pixels-per-metre. For example, a 1000 px wide map spanning 2000
		// m with radius 300 gives 300/2000×1000 = 150 px, so the ring view becomes 300 px square.
		double d = radius / rs * (relativeLayout_map.getWidth());
		ringView.radius = d;
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) ringView
				.getLayoutParams();
		params.width = (int) d * 2;
		params.height = (int) d * 2;
		// Equal margins on opposite sides keep the ring centered in the map container at any size.
		params.setMargins(
				(relativeLayout_map.getWidth() - params.width) / 2,
				(relativeLayout_map.getHeight() - params.height) / 2,
				(relativeLayout_map.getWidth() - params.width) / 2,
				(relativeLayout_map.getHeight() - params.height) / 2);
	}

	/**
	 * Great-circle distance in metres by the haversine formula with the equatorial Earth radius.
	 * For example, two points 0.01° of latitude apart give about 6378137 × 0.01 × π/180 ≈ 1113 m.
	 */
	public static double Distance(double latitude1, double longitude1,
			double latitude2, double longitude2)

	{

		final double EARTH_RADIUS = 6378137.0;

		double radLat1 = latitude1 * Math.PI / 180.0;

		double radLat2 = latitude2 * Math.PI / 180.0;

		double a = radLat1 - radLat2;

		double b = (longitude1 - longitude2) * Math.PI / 180.0;

		double distance = 2 * EARTH_RADIUS
				* Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(radLat1) * Math.cos(radLat2)
						* Math.pow(Math.sin(b / 2), 2)));

		return distance;

	}
	private void GetData() {
		// Request id 1 routes the reply to the tracking branch of onResponse. The false flag
		// differs from the save request's true.
		WebServiceClient ws = new WebServiceClient(this, 1, false, "GetTracking");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		property.put("Model", 0);
		property.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addListener(this);
		ws.requestAsync(property);
	}
	@Override
	protected void onPause() {
		// Turns off the my-location layer while paused. onResume turns it back on.
		mMap.setMyLocationEnabled(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		mMap.setMyLocationEnabled(true);
		setRadius();
		// Centers on the passed-in fence at zoom 13 only on the first resume with both coordinates
		// non-zero, and then clears isFirst.
		if (isFirst && lat != 0 && lng != 0) {
			isFirst = false;
			LatLng p = new LatLng(lat, lng);
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 13));
		}
	}

	// web service 返回数据的监听
	@Override
	public void onResponse(String method, int id, String result) {
		try {
			// The id values match the WebServiceClient ids: 0 is SaveGeofence, where a positive integer
			// reply means saved and any other reply, or none, failed, and 1 is GetTracking, which
			// returns JSON.
			if (id == 0) {
				if (result != null && result.matches("\\d+") && Integer.parseInt(result) > 0) {
					Toast.makeText(this, R.string.saveSucess, 3000)
							.show();
					setResult(1);
					finish();
				} else {
					Toast.makeText(this, R.string.savefailed,
							3000).show();
				}
			} else if (id == 1) {
				// Fields are read only when state is 0. The handler message is sent in either
				// case, so it may draw the previous location or fail on a null one.
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					location = new Location();
					location.deviceid = ConfigStore.getInstance(this)
							.getSelectedDevice();
					location.name = ConfigStore.getInstance(this)
							.getSelectedDeviceName();
					location.time = jsonObject.getString("positionTime");
					location.lng = Double.parseDouble(jsonObject
							.getString("lng"));
					location.lat = Double.parseDouble(jsonObject
							.getString("lat"));
					location.course = jsonObject.getString("course");
					location.speed = Double.parseDouble(jsonObject
							.getString("speed"));
					location.isStop = jsonObject.getInt("isStop") == 1 ? true
							: false;
					location.strStatus = "";
					// A status such as "3-abc" splits into intStatus 3 and strStatus "abc".
					// Without a dash, the whole status is read as an int.
					if (jsonObject.getString("status").indexOf("-") >= 0) {
						String[] sl = jsonObject.getString("status").split("-");
						location.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1) {
							location.strStatus = sl[1];
						}
					} else {
						location.intStatus = jsonObject.getInt("status");
					}
				}

				// Marker work is handed to refreshhandler rather than done inline in this
				// callback.
				refreshhandler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// view 装为bitmap
		public static Bitmap convertViewToBitmap(View view) {
			// Measures with no size limits and lays out at the natural size, so the drawing cache
			// holds the full view as one bitmap.
			view.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();

			return bitmap;
		}

	@Override
	public void onCameraChange(CameraPosition cp) {
		// Float comparison against the last zoom used by setRadius. Pure panning leaves the ring
		// size untouched.
		if (cp.zoom != zoom) {
			zoom = cp.zoom;
			setRadius();
		}
		// In follow modes, the camera snaps back to the followed point when the target drifts more
		// than 0.005 degrees on either axis, keeping the current zoom.
		if (location_type == 1 && location_person != null) {
			if (Math.abs(cp.target.latitude - location_person.latitude) > 0.005
					|| Math.abs(cp.target.longitude - location_person.longitude) > 0.005) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						location_person, cp.zoom));
			}
		} else if (location_type == 2 && location_device != null) {
			if (Math.abs(cp.target.latitude - location_device.latitude) > 0.005
					|| Math.abs(cp.target.longitude - location_device.longitude) > 0.005) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						location_device, cp.zoom));
			}
		}
	}

	@Override
	public void onMyLocationChange(android.location.Location location) {
		// 忽略 (0,0) 附近的无效定位
		if (location != null
				&& (location.getLongitude() != 0 || location.getLatitude() != 0)
				&& (!(location.getLongitude() < 1e-08)
						|| !(location.getLatitude() < 1e-08)
						|| !(location.getLongitude() > -1e-08)
						|| !(location.getLatitude() > -1e-08))) {
			// On the first fix when no fence coordinates were passed, the person position is
			// stored before showAll, so the camera fits it, together with the car if known.
			if (location_person == null && (lat == 0 || lng == 0)) {
				location_person = new LatLng(location.getLatitude(),
						location.getLongitude());
				showAll();
			}
			location_person = new LatLng(location.getLatitude(),
					location.getLongitude());

			if (location_type == 1) {
				mMap.moveCamera(CameraUpdateFactory
						.newLatLng(location_person));
			}
		}
	}

	// 点击空白要隐藏键盘。
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * on-window rectangle. Touches exactly on its edge count as outside, because the comparisons
	 * are strict.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
