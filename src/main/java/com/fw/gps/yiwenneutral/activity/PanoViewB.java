/*
 * Shows a street-level panorama and a small map for the selected device, and keeps both current by
 * polling the tracking service. onCreate sets up both views and sends the first request. onResume
 * starts a background thread that posts a tick to tickHandler every second, and every fifteenth
 * tick calls requestTracking. onResponse parses the reply into position, course and status, and
 * posts to updateHandler only when one of these differs from the values last shown. updateHandler
 * moves the panorama, turns its heading to the nearest 45 degrees and places the course icon on
 * the map.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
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

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;
import java.util.Locale;

import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoViewB extends BActivity implements OnClickListener, WebServiceClient.ResponseListener {
	private TextView noPanoramaText;
	private PanoramaView panoramaView;
	private MapView mapView;

	private Activity hostActivity;
	private BaiduMap baiduMap;
	private Thread refreshThread = null;

	/**
	 * Created with the activity, so the visibility change runs on that thread's looper whichever
	 * thread reports the panorama error.
	 */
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

	/**
	 * position, course and status hold the newest fix, written by onResponse and read by
	 * updateHandler. The last* fields hold the values last pushed to the views and are used to
	 * skip repeat updates.
	 */
	private LatLng position;
	private String course;
	private int status;
	private LatLng lastPosition;
	private String lastCourse;
	private int lastStatus;
	final int zero = 0;
	private ImageView directionIcon;

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			panoramaView.setPanorama(position.longitude, position.latitude);
			// course arrives as a string, and parseInt throws NumberFormatException for text that
			// is not a plain integer, such as "90.5".
			int course = Integer.parseInt(PanoViewB.this.course);

			float heading = 0;

			// Rounds the course to the nearest of eight 45-degree compass points, and a boundary
			// goes to the lower sector: 22 gives 0, 23 gives 45, 337 gives 315 and 338 gives 0
			// again. A negative value fails every test and ends at 315.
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
			panoramaView.setPanoramaHeading(heading);

			Drawable icon = PanoViewB.this.getResources().getDrawable(CourseUtil
					.getCourseIconRes(Integer.parseInt(PanoViewB.this.course), status));
			// Map mode ties the view to the geographic position, so the icon follows the device's
			// coordinate as the map pans and zooms.
			MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
			builder.position(position);
			builder.align(4, 32);
			builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// The ImageView is added once, on the first update, and only re-laid-out after that,
			// so repeated updates never stack icons on the map.
			if (directionIcon == null) {
				directionIcon = new ImageView(PanoViewB.this);
				directionIcon.setImageDrawable(icon);
				mapView.addView(directionIcon, builder.build());
			} else {
				directionIcon.setImageDrawable(icon);
				mapView.updateViewLayout(directionIcon, builder.build());
			}

			MapStatus.Builder statusBuilder = new MapStatus.Builder();
			statusBuilder.target(position).zoom(18f);
			baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));

			panoramaView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Builds a new client on each call and registers this activity as its listener, so the
	 * asynchronous GetTracking result comes back through onResponse.
	 */
	private void requestTracking() {
		WebServiceClient wc = new WebServiceClient(this, 0,
				false, "GetTracking");
		HashMap<String, Object> rp = new HashMap<String, Object>();
		rp.put("DeviceID", ConfigStore.getInstance(this).getSelectedDevice());
		rp.put("Model", 0);
		rp.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
		rp.put("MapType", "Baidu");
		rp.put("Language", Locale.getDefault().toString());

		wc.addListener(this);
		wc.requestAsync(rp);
	}

	@Override
	public void onResponse(String requestId, int state, String resultJAI) {
		// Any state other than 0 is dropped without a message, and the next poll tries again.
		if (state == 0) {
			try {
				JSONObject response = new JSONObject(resultJAI);
				int getTrackingState = response.getInt("state");

				if (getTrackingState == 0) {
					this.course = response.getString("course");
					// A hyphenated status keeps only the part before the first hyphen, so "2-5"
					// gives 2.
					if (response.getString("status").indexOf("-") >= 0)
						this.status = Integer.parseInt(response.getString("status").split("-")[0]);
					else
						this.status = response.getInt("status");

					this.position = new LatLng(
							response.getDouble("lat"),
							response.getDouble("lng"));

					LatLng last = lastPosition;
					// An update is posted only on the first fix (lastPosition still null) or when
					// coordinates, the course string or the status change. An identical reply
					// every 15 seconds leaves the views untouched.
					if (last == null || last.latitude != this.position.latitude
							|| last.longitude != this.position.longitude
							|| !(this.course.equals(lastCourse)) || !(this.status == lastStatus)) {
						updateHandler.sendEmptyMessage(0);
						lastPosition = this.position;
						lastCourse = this.course;
						lastStatus = this.status;
					}
					// Runs on every successful reply, including replies that post no update.
					panoramaView.setVisibility(View.VISIBLE);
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
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_viewb);
		hostActivity = this;
		findViewById(R.id.btn_left).setOnClickListener(this);

		noPanoramaText = (TextView) findViewById(R.id.tv_no_panorama);

		panoramaView = (PanoramaView) findViewById(R.id.panorama);
		panoramaView.setShowTopoLink(true);
		panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		panoramaView.setPanoramaViewListener(new PanoramaViewListener() {
			@Override
			public void onLoadPanoramaBegin() {
			}

			@Override
			public void onLoadPanoramaEnd(String s) {
			}

			// This is the only listener callback that acts. It hands off to errorHandler so that
			// the no-panorama text appears.
			@Override
			public void onLoadPanoramaError(String s) {
				Message msg = new Message();
				errorHandler.sendMessage(msg);
			}

			@Override
			public void onMessage(String s, int i) {
			}

			@Override
			public void onMoveEnd() {
			}

			@Override
			public void onMoveStart() {
			}

			@Override
			public void onCustomMarkerClick(String s) {
			}

			@Override
			public void onDescriptionLoadEnd(String s) {
			}

		});

		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		// Fetches at once instead of waiting for the first fifteen ticks.
		requestTracking();
	}

	@Override
	protected void onDestroy() {
		panoramaView.destroy();
		if (mapView != null)
			mapView.onDestroy();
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
		panoramaView.onPause();

		// The interrupt makes the sleep throw, and the catch returns, which ends the poll loop.
		// The next onResume starts a new thread.
		if (refreshThread != null)
			refreshThread.interrupt();

		if (mapView != null)
			mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
		if (mapView != null)
			mapView.onResume();
		// The thread also sends a tick before its first sleep, so countdown drops by two as soon
		// as the activity resumes.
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
	 * countdown is kept across pause and resume, so polling carries on where it stopped. Starting
	 * from 15, the fifteenth tick brings it to 0, which calls requestTracking and resets it to 15.
	 */
	private int refreshInterval = 15;
	private int countdown = refreshInterval;
	/**
	 * Built on the activity's thread, so the background thread's messages run requestTracking and
	 * touch countdown only on that thread.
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

}
