/*
 * Replays one device's recorded track on a Google map. onCreate wires the controls, sets up the
 * map and passes the shared history reply string to ShowHistory, which parses it into the Location
 * list, draws the route line and places the start, end and stop markers. The play seek bar's
 * progress is the current point index: every change, whether from dragging, a marker click or
 * playback, runs moveToPoint to move the car marker and the camera. Playback is a background
 * thread that posts empty messages to the handler at a delay set by the speed bar, and the handler
 * advances the seek bar one step per message until the last point.
 */
package com.fw.gps.yiwenneutral.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import app.util.ConfigStore;
import com.fw.gps.util.Application;
import app.util.CourseUtil;
import com.fw.gps.yiwenneutral.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends FragmentActivity implements
		OnCameraChangeListener, OnMarkerClickListener {
	/**
	 * Only the first moveToPoint zooms to level 15; later moves just pan and keep the user's zoom.
	 */
	private boolean isFirst = true;
	private ImageButton button_back;
	private CheckBox checkBox_play;
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	private Thread playThread = null;
	private GoogleMap mMap;
	/**
	 * Single car marker, created by the first moveToPoint and then moved and re-iconed in place.
	 */
	private Marker markerCar;
	/**
	 * One slot per point, sized in ShowHistory; only stop points, the first point and the last
	 * point get a marker, so the other slots stay null.
	 */
	private Marker[] listMarker;
	private View markerView;
	private Polyline thePolyline;
	/**
	 * Track points in reply order; the play seek bar's progress indexes into this list.
	 */
	private List<Location> list;

	/**
	 * Created with the activity, so messages from the playback thread are handled on the main
	 * thread, where the seek bar may be changed; each message advances one point, and reaching the
	 * max unchecks play, which stops the thread through the checkbox listener.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() < seekBar_play.getMax()) {
						seekBar_play.setProgress(seekBar_play.getProgress() + 1);

					} else {
						checkBox_play.setChecked(false);
					}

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
		@SuppressWarnings("unused")
		Application my_app = (Application) getApplication();
		list = new LinkedList<Location>();
		setContentView(R.layout.devicehistoryviewg);
		button_back = (ImageButton) findViewById(R.id.mylocation_button_back);
		button_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
		checkBox_play.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starting from the end rewinds to point 0; the seek bar is disabled during
				// playback so that only the timer moves it.
				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() >= seekBar_play.getMax()) {
						seekBar_play.setProgress(0);
					}
					seekBar_play.setEnabled(false);
					play();
				} else {
					seekBar_play.setEnabled(true);
					stop();
				}

			}
		});

		seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
		seekBar_speed = (SeekBar) findViewById(R.id.seekBar_Speed);
		seekBar_play
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Every progress change, whether from the user, the handler or a marker
						// click, redraws the car at that point.
						moveToPoint(progress);

					}
				});
		final CheckBox checkBox =(CheckBox)findViewById(R.id.checkBox_maptype);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()){
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}else{
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				
			}
		});
		// The map must be set up before ShowHistory, because ShowHistory draws on mMap.
		setUpMapIfNeeded();
		ShowHistory(Application.historyReply);
	}

	@Override
	protected void onDestroy() {
		// The history string is dropped once the screen is left for good; a recreated screen
		// shows it again.
		if (isFinishing())
			Application.historyReply = null;
		super.onDestroy();
	}

	/**
	 * Only state 0 reads the devices array, and each point's id and name come from the selected
	 * device in ConfigStore rather than from the reply. An empty result, including any other
	 * state, shows a toast and closes the screen; a JSONException is only printed, which leaves
	 * the screen open with nothing drawn.
	 */
	private void ShowHistory(String strResult) {
		JSONObject jsonResult;
		try {
			jsonResult = new JSONObject(strResult);
			list.clear();
			int state = jsonResult.getInt("state");
			if (state == 0) {
				JSONArray lstResult = jsonResult.getJSONArray("devices");
				for (int i = 0; i < lstResult.length(); i++) {
					JSONObject jsonItem = lstResult.getJSONObject(i);
					Location location = new Location();
					location.deviceid = ConfigStore.getInstance(this)
							.getSelectedDevice();
					location.name = ConfigStore.getInstance(this)
							.getSelectedDeviceName();
					location.time = jsonItem.getString("pt");
					location.lng = Double.parseDouble(jsonItem
							.getString("lng"));
					location.lat = Double.parseDouble(jsonItem
							.getString("lat"));
					location.course = jsonItem.getString("c");
					location.speed = Double.parseDouble(jsonItem
							.getString("s"));
					// A stop value of 1 marks a stop point, and its stm value is later split by
					// getPopViewText as a count of minutes.
					location.isStop = jsonItem.getInt("stop") == 1;
					location.isGPS = jsonItem.getInt("g");
					location.StopTime = jsonItem.getString("stm");

					// CourseUtil picks the icon from course and this status.
					if (location.isStop) {
						location.intStatus = 2;
					} else
						location.intStatus = 1;

					list.add(location);
				}
			}
			if (list.size() == 0) {

				Toast.makeText(this, R.string.no_result, 3000).show();
				finish();
			} else {
				// The marker array must exist before addPoints fills it; the max is size-1 so
				// progress spans every index, e.g. 10 points give 0..9.
				listMarker = new Marker[list.size()];
				drawLine();
				addPoints();
				seekBar_play.setProgress(0);
				seekBar_play.setMax(list.size() - 1);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * getMap can return null, in which case no listeners are set and mMap stays null.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap != null) {
				setUpMap();
			}
		}

	}

	private void setUpMap() {
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.setOnMarkerClickListener(this);
	}

	@Override
	protected void onPause() {
		// Unchecking runs the play checkbox listener, which stops the playback thread; playback
		// does not restart on resume.
		checkBox_play.setChecked(false);
		if (playThread != null) {
			playThread.interrupt();
		}
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each call starts a new thread; it only paces the handler and leaves the seek bar to the main
	 * thread.
	 */
	private void play() {

		playThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// With speed progress 0 the delay is 2^5*20 = 640 ms, at 50 it is 2^2.5*20,
					// about 113 ms, and at 100 it is 20 ms; when the next point is a stop it is
					// 1500 ms instead.
					long nStop;
					// Runs until interrupted: an interrupt during sleep throws at once, and one
					// that arrives between sleeps makes the next sleep throw, so the thread ends
					// either way.
					while (true) {
						// Hold longer before a stop point; otherwise the delay shrinks as the speed bar rises
						if (list.size() > (seekBar_play.getProgress() + 1)
								&& list.get(seekBar_play.getProgress() + 1).isStop)

							nStop = 1500;
						else
							nStop = (long) (Math
									.pow(2,
											((double) (100 - seekBar_speed.getProgress()) / 100)
													* 5) * 20);

						mhandler.sendEmptyMessage(0);
						Thread.sleep(nStop);

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		playThread.start();
	}

	/**
	 * Clearing the reference means a later onPause finds nothing to interrupt.
	 */
	private void stop() {
		if (playThread != null) {
			playThread.interrupt();
		}
		playThread = null;
	}

	/**
	 * Stop points get the middle-point icon at any index, and index 0 and the last index get the
	 * start and end icons only when they are not stops. Titles of the form "Point:i" carry the
	 * index that render and onMarkerClick parse back; with a single point only the start branch
	 * runs.
	 */
	private void addPoints() {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isStop) {
				MarkerOptions markerOptions = new MarkerOptions()
						.position(new LatLng(list.get(i).lat, list.get(i).lng))
						.flat(true)
						.title(String.valueOf("Point:" + i))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.midd_point));

				listMarker[i] = mMap.addMarker(markerOptions);

			} else if (i == 0) {
				LatLng startP = new LatLng(list.get(0).lat, list.get(0).lng);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(startP)
						.flat(true)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.start_point));
				if (listMarker[0] != null) {
					listMarker[0].remove();
				}
				listMarker[0] = mMap.addMarker(markerOptions);
				listMarker[0].setTitle("Point:" + i);
			} else if (i == list.size() - 1) {
				LatLng endP = new LatLng(list.get(list.size() - 1).lat,
						list.get(list.size() - 1).lng);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(endP)
						.flat(true)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.end_point));
				if (listMarker[list.size() - 1] != null) {
					listMarker[list.size() - 1].remove();
				}

				listMarker[list.size() - 1] = mMap.addMarker(markerOptions);
				listMarker[list.size() - 1].setTitle("Point:" + i);
			}
		}
	}

	/**
	 * An out-of-range index is ignored. Otherwise the method builds the car icon from the point's
	 * course and status, renders the inflated layout to a bitmap, and creates or updates the
	 * single car marker.
	 */
	private void moveToPoint(int index) {

		if (list.size() > 0 && index >= 0 && (index < list.size())) {
			LatLng carLatlng = new LatLng(list.get(index).lat,
					list.get(index).lng);

			Drawable icon = getResources().getDrawable(
					CourseUtil.getCourseIconRes(
							Integer.parseInt(list.get(index).course),
							list.get(index).intStatus));

			markerView = getLayoutInflater().inflate(R.layout.map_item_g, null);
			TextView textView = (TextView) markerView
					.findViewById(R.id.textView_map_item);
			ImageView imageView = (ImageView) markerView
					.findViewById(R.id.imageView_map_item);
			imageView.setImageDrawable(icon);

			textView.setText(list.get(index).name);
			textView.setVisibility(View.GONE);
			markerView.setTag(index);
			String text = getPopViewText(index);
			Bitmap viewbitmap = convertViewToBitmap(markerView);
			// The anchor's x value puts the icon's horizontal centre on the position: an icon 40
			// px wide in an 80 px bitmap gives 20/80 = 0.25. A y value of 0.5 is mid-height, and
			// the info window sits on the top edge.
			if (markerCar == null) {
				markerCar = mMap.addMarker(new MarkerOptions()
						.position(carLatlng)
						.title(text)
						.icon(BitmapDescriptorFactory.fromBitmap(viewbitmap))
						.anchor(
								(float) ((float) icon.getIntrinsicWidth() / 2.0 / (float) viewbitmap
										.getWidth()), 0.5f)
						.infoWindowAnchor(
								(float) ((float) icon.getIntrinsicWidth() / 2.0 / (float) viewbitmap
										.getWidth()), 0));
				markerCar.setSnippet("-1");
			} else {
				markerCar.setPosition(carLatlng);
				markerCar.setTitle(text);
				markerCar.setIcon(BitmapDescriptorFactory
						.fromBitmap(viewbitmap));
			}
			if (isFirst) {
				isFirst = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLatlng, 15));
			}

			else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(carLatlng));
			}
			// Start, end and stop points have their own markers, so the car is hidden and that
			// marker's window is shown instead; listMarker holds a marker for each of these
			// indices.
			if (index == 0 || index == (list.size() - 1)
					|| (list.get(index).isStop)) {
				markerCar.setVisible(false);
				markerCar.hideInfoWindow();
				listMarker[index].showInfoWindow();
			} else {
				markerCar.setVisible(true);
				markerCar.showInfoWindow();
			}

		}

	}

	/**
	 * Returns one reused view for every marker; because getInfoWindow returns it non-null, it
	 * supplies the whole window, frame included.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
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
			// A title such as "Point:12" shows the popup text for index 12, while any other title,
			// such as the car's, is shown as it stands.
			if (marker.getTitle().length() > 6
					&& marker.getTitle().substring(0, 6).equals("Point:")) {
				titleUi.setText(getPopViewText(Integer.parseInt(marker
						.getTitle().substring(6, marker.getTitle().length()))));
			} else
				titleUi.setText(marker.getTitle());
		}
	}

	/**
	 * Line one holds the device name and location source, line two the time, and line three either
	 * the stop duration for a stop point or the speed and course otherwise. Source codes other
	 * than the listed ones, such as 3, leave the source empty.
	 */
	private String getPopViewText(int index) {
		String text = "";
		String strLocation = "";
		switch (list.get(index).isGPS) {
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

		}
		text = list.get(index).name + " " + strLocation + "\n"
				+ list.get(index).time;

		if (list.get(index).isStop) {
			int nDay, nhour, nminute;
			// StopTime is read as minutes: 1565 gives 1 day with 125 left, then 2 hours and 5
			// minutes. The hour part appears whenever there are days, even when it is zero, and
			// minutes always appear.
			nDay = Integer.parseInt(list.get(index).StopTime) / (24 * 60);

			nhour = (Integer.parseInt(list.get(index).StopTime) - nDay * 24 * 60) / 60;

			nminute = (Integer.parseInt(list.get(index).StopTime) - nDay * 24
					* 60)
					- nhour * 60;
			text += "\n"
					+ getResources().getString(R.string.parkingTime)
					+ ":"
					+ ((nDay > 0) ? String.valueOf(nDay)
							+ getResources().getString(R.string.day) : "")
					+ ((nhour > 0 || nDay > 0) ? String.valueOf(nhour)
							+ getResources().getString(R.string.hour) : "")
					+ String.valueOf(nminute)
					+ getResources().getString(R.string.minute);
		} else {
			text += "\n" + getResources().getString(R.string.speed) + ":"
					+ list.get(index).speed + "Km/h  "
					+ getResources().getString(R.string.course)
					+ ":"
					+ getResources().getString(
							CourseUtil.getCourseLabelRes(Integer
									.parseInt(list.get(index).course)));
		}

		return text;
	}

	/**
	 * Hides any earlier line and draws a 5 px green polyline through every point in list order.
	 */
	public void drawLine() {

		if (thePolyline != null) {
			thePolyline.setVisible(false);
		}
		int lineColor = Color.rgb(00, 255, 51);
		PolylineOptions rectOptions = new PolylineOptions();
		for (int i = 0; i < list.size(); i++) {
			rectOptions.add(new LatLng(list.get(i).lat, list.get(i).lng));
		}
		thePolyline = mMap.addPolyline(rectOptions.color(lineColor).width(5));
	}

	/**
	 * Measures the view with no size limits so it takes its natural size, lays it out at that
	 * size, and returns the view's drawing cache as the bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * Re-shows the car's info window after every camera move.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		if (markerCar != null) {
			markerCar.showInfoWindow();
		}
	}

	/**
	 * A point marker moves the seek bar to its index, which runs moveToPoint, and any other marker
	 * toggles its own window. Returning true stops the map's default click handling of centring
	 * the camera and opening the window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (marker.getTitle().length() > 6
				&& marker.getTitle().substring(0, 6).equals("Point:")) {
			seekBar_play.setProgress(Integer.parseInt(marker.getTitle()
					.substring(6, marker.getTitle().length())));
		} else {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			} else
				marker.showInfoWindow();
		}
		return true;

	}

}
