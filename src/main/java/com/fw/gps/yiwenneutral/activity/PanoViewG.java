/*
 * Shows a Google Street View panorama and a map for the selected device, and refreshes both by
 * polling the tracking service. The panorama and the map load asynchronously. Each ready callback
 * stores its object and calls requestTracking, which does nothing until both exist, so the first
 * request goes out when the second one is ready. A one-second tick thread started in onResume
 * feeds tickHandler, which asks for a new fix on every fifteenth tick. onResponse posts to
 * updateHandler only when the fix changes, and updateHandler moves the panorama, turns its camera
 * and redraws a single marker.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.HashMap;
import java.util.Locale;

import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoViewG extends BActivity implements OnClickListener,
		WebServiceClient.ResponseListener {
	private Activity hostActivity;
	private TextView noPanoramaText;
	private Thread refreshThread = null;
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				noPanoramaText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private LatLng position;
	private String course;
	private int status;
	private LatLng lastPosition;
	private String lastCourse;
	private int lastStatus;
	final int zero = 0;
	private static LatLng defaultPosition = new LatLng(37.765927, -122.449972);

	StreetViewPanoramaFragment panoramaFragment;

	/**
	 * map and panorama stay null until their async ready callbacks fire, and requestTracking
	 * checks both.
	 */
	private GoogleMap map;
	StreetViewPanorama panorama;

	/**
	 * Holds the marker from the most recent update. map.clear() removes the one before it.
	 */
	Marker marker;

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (panorama != null) {
				// A radius of 100 makes Street View pick the nearest panorama within 100 metres of
				// the fix.
				panorama.setPosition(position, 100);
			}

			int course = Integer.parseInt(PanoViewG.this.course);

			float heading = 0;

			// Uses the same eight-sector rounding as the map icon: 100 lies in (67.5, 112.5] and
			// becomes 90, and a negative course falls through to 315.
			if (0 <= course && course <= 22.5 || course > 337.5) {
				heading = 0;
			} else if (course > 22.5 && course <= 67.5) {
				heading = 45;
			} else if (course > 67.5 && course <= 112.5) {
				heading = 90;
			} else if (course > 112.5 && course <= 157.5) {
				heading = 135;
			} else if (course > 157.5 && course <= 202.5) {
				heading = 180;
			} else if (course > 202.5 && course <= 247.5) {
				heading = 225;
			} else if (course > 247.5 && course <= 292.5) {
				heading = 270;
			} else {
				heading = 315;
			}

			if (panorama != null) {
				// Keeps the user's current zoom, sets the tilt level and turns to the rounded
				// bearing over 500 ms.
				StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder();
				builder.zoom(panorama.getPanoramaCamera().zoom);
				builder.bearing(heading);
				builder.tilt(0);
				panorama.animateTo(builder.build(), 500);
			}

			// Clearing first leaves exactly one marker on the map after each update.
			map.clear();
			Drawable s = PanoViewG.this.getResources().getDrawable(
					CourseUtil.getCourseIconRes(Integer.parseInt(PanoViewG.this.course),
							status));
			// A layout holding the course icon and the device name is inflated off-screen and
			// rendered to a bitmap, because a marker icon is a bitmap descriptor.
			View x = getLayoutInflater().inflate(
					R.layout.fmapview_google_marker, null);
			TextView textView_map_item = (TextView) x
					.findViewById(R.id.textView_map_item);
			ImageView imageView_map_item = (ImageView) x
					.findViewById(R.id.imageView_map_item);
			imageView_map_item.setImageDrawable(s);
			textView_map_item.setText(ConfigStore.getInstance(
					PanoViewG.this).getSelectedDeviceName());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(position);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(x)));
			// A flat marker lies on the map surface and turns with the map instead of facing the
			// camera.
			markerOptions.flat(true);
			marker = map.addMarker(markerOptions);
			// CameraPosition takes target, zoom, tilt and bearing in that order: zoom 18, tilt 0
			// and bearing 30, animated over one second.
			map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 18, 0, 30)), 1000, null);
		}
	};

	private void requestTracking() {
		// Ticks that arrive before both views are ready do nothing, so updateHandler can rely on
		// map being set.
		if (map == null || panorama == null)
			return;
		WebServiceClient wc = new WebServiceClient(this, 0,
				false, "GetTracking");
		HashMap<String, Object> rp = new HashMap<String, Object>();
		rp.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		rp.put("Model", 0);
		rp.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		rp.put("MapType", "Google");
		rp.put("Language", Locale.getDefault().toString());

		wc.addListener(this);
		wc.requestAsync(rp);
	}

	@Override
	public void onResponse(String requestId, int state, String resultJAI) {
		if (state == 0) {
			try {
				JSONObject response = new JSONObject(resultJAI);
				int getTrackingState = response.getInt("state");

				if (getTrackingState == 0) {
					this.course = response.getString("course");
					// A hyphenated status keeps only the part before the first hyphen, so "2-5"
					// gives 2.
					if (response.getString("status").indexOf("-") >= 0)
						this.status = Integer.parseInt(response.getString(
								"status").split("-")[0]);
					else
						this.status = response.getInt("status");

					this.position = new LatLng(
							(double) response.getDouble("lat"),
							(double) response.getDouble("lng"));

					LatLng last = lastPosition;
					// An update is posted on the first fix or when position, course or status
					// changes, and otherwise the views stay as they are.
					if (last == null || last.latitude != this.position.latitude
							|| last.longitude != this.position.longitude
							|| !(this.course.equals(lastCourse))
							|| !(this.status == lastStatus)) {
						updateHandler.sendEmptyMessage(0);
						lastPosition = this.position;
						lastCourse = this.course;
						lastStatus = this.status;
					}
				} else if (getTrackingState == 3001) {
					// invalid session
					((Application) getApplication()).logout(this);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_viewg);
		hostActivity = this;

		findViewById(R.id.btn_left).setOnClickListener(this);

		noPanoramaText = (TextView) findViewById(R.id.tv_no_panorama);

		panoramaFragment = (StreetViewPanoramaFragment) getFragmentManager()
				.findFragmentById(R.id.panorama);
		// Gestures and navigation are turned on before the first request, so the user can look and
		// move around the spot the fix lands on.
		panoramaFragment
				.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {

					@Override
					public void onStreetViewPanoramaReady(
							StreetViewPanorama apanorama) {
						panorama = apanorama;

						panorama.setPanningGesturesEnabled(true);
						panorama.setUserNavigationEnabled(true);
						panorama.setZoomGesturesEnabled(true);
						panorama.setStreetNamesEnabled(true);
						requestTracking();
					}

				});

		loadMapAsync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the Street View fragment, then interrupts the poll thread, whose
		// catch returns and ends the loop.
		panoramaFragment.onPause();

		if (refreshThread != null)
			refreshThread.interrupt();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaFragment.onResume();
		// The thread also ticks before its first sleep, so countdown drops by two as soon as the
		// activity resumes.
		tickHandler.sendEmptyMessage(0);
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						tickHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		refreshThread.start();
	}

	/**
	 * countdown is kept across pause and resume. From 15, the fifteenth tick reaches 0, which
	 * calls requestTracking and resets the count.
	 */
	private int refreshInterval = 15;
	private int countdown = refreshInterval;
	/**
	 * Built on the activity's thread, so the tick thread's messages run requestTracking there.
	 */
	private Handler tickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				countdown--;

				if (countdown <= 0) {
					requestTracking();
					countdown = refreshInterval;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 将view转化为bitmap

	public static Bitmap viewToBitmap(View view) {
		
		// A freshly inflated view has no size. Measuring with UNSPECIFIED gives its natural size,
		// and the layout call applies that size, so the drawing cache has something to render.
		view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		view.buildDrawingCache();
		// Returns the view's own cache bitmap. Each update passes in a newly inflated view.
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * Called from onMapReady once map is set. It hides the my-location button and the zoom
	 * buttons.
	 */
	private void configureUiSettings() {
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(
				false);
	}

	/**
	 * Looks up the map fragment only while map is null. onMapReady stores the map, applies the UI
	 * settings and then tries the first request.
	 */
	private void loadMapAsync() {
		if (map == null) {
			MapFragment mapFragment = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.mapView));
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					configureUiSettings();
					requestTracking();
				}
			});
		}
	}
}
