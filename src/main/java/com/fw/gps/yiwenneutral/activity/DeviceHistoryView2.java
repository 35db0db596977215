/*
 * Replays one device's recorded track on a map. Once the map fragment reports it has loaded, the
 * JSON reply kept in Application.historyReply is parsed into TrackPoint objects. The route line
 * and the start, end and parking markers are then drawn, and the play seek bar is sized to the
 * number of points. Every change to that seek bar calls showTrackPoint, which moves a
 * course-oriented marker and builds its info text. Playback runs a background thread that posts
 * ticks to a Handler; each tick either advances the seek bar or, at low speeds, moves the marker
 * part of the way to the next point.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.map.MapView2;
import app.map.GeoCoordinate;
import app.map.MapStatus2;
import app.map.MapViewFragment;
import app.map.Marker2;
import app.map.Overlay2;
import app.map.Polyline2;
import app.model.TrackPoint;
import app.util.ConfigStore;
import app.util.CourseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryView2 extends BActivity implements Marker2.OnMarkerClickListener {
	private ImageButton backButton;
	private SeekBar playSeekBar;
	private SeekBar speedSeekBar;
	private CheckBox playCheckBox;
	/**
	 * Holds TrackPoint objects in a raw List, so every read casts. It is created in onCreate
	 * before the map can load, and it is cleared at the start of each parse.
	 */
	private List points;
	private MapViewFragment mapView =null;
	Polyline2 routeOverlay;
	Marker2 startMarker;
	Marker2 endMarker;
	Marker2 moveMarker;

	/**
	 * Index of the point the moving marker belongs to; showTrackPoint stores it on every call.
	 */
	private int currentIndex;
	/**
	 * Fraction from 0 to 1 of the way toward point currentIndex+1. The handler adds to it, and
	 * every seek bar change resets it to 0 because onProgressChanged passes 0.
	 */
	private double segmentFraction;
	/**
	 * When true, the next showTrackPoint centers the map at zoom 14 and selects the marker;
	 * showTrackPoint clears it at the end of every call.
	 */
	boolean skipAnimation = false;
	private Thread playThread = null;
	/**
	 * Created with the activity, so messages are handled on the UI thread where the seek bars and
	 * map may be touched. Each message is one playback tick, and ticks do nothing once the play
	 * box is unchecked.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (playCheckBox.isChecked()) {
					if (playSeekBar.getProgress() < playSeekBar.getMax()) {
						// low speeds move the marker in fractions between two points
						if (speedSeekBar.getProgress() <= 3) {

							// Speed 0 adds 1/8 per tick, so a segment takes eight ticks; speed 1
							// adds 2/8 (four ticks) and speed 3 adds 8/8 (one tick). Reaching 1
							// bumps the seek bar, whose listener shows the next point with the
							// fraction reset to 0.
							double max = Math.pow(2, 3);
							double progress = Math.pow(2, speedSeekBar.getProgress()) / max;
							segmentFraction += progress;
							if (segmentFraction >= 1) {
								playSeekBar.setProgress(playSeekBar.getProgress() + 1);
							} else {
								showTrackPoint(currentIndex, segmentFraction);
							}
						} else {
							playSeekBar.setProgress(playSeekBar.getProgress() + 1);

						}
					} else {
						// Unchecking at the last point stops the thread through the play box
						// listener.
						playCheckBox.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * Expects "state" 0 and a "devices" array whose coordinates, course, speed and stop minutes
	 * arrive as strings. Device id and name come from the selected device in ConfigStore, not from
	 * the reply. A JSONException ends parsing without drawing anything.
	 */
	private void parseDevices(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			points.clear();
			if (jsonObject.getInt("state") == 0) {
				JSONArray devices = jsonObject.getJSONArray("devices");
				int len = devices.length();
				for (int i = 0; i < len; i++) {
					jsonObject = devices.getJSONObject(i);
					TrackPoint point = new TrackPoint();
					point.deviceId = ConfigStore.getInstance(this).getSelectedDevice();
					point.deviceName = ConfigStore.getInstance(this).getSelectedDeviceName();
					point.time = jsonObject.getString("pt");
					point.longitude = Double.parseDouble(jsonObject.getString("lng"));
					point.latitude = Double.parseDouble(jsonObject.getString("lat"));
					point.course = jsonObject.getString("c");
					point.speed = Double.parseDouble(jsonObject.getString("s"));
					point.isStop = jsonObject.getInt("stop") == 1 ? true : false;
					point.positionType = jsonObject.getInt("g");
					point.stopMinutes = jsonObject.getString("stm");
					// statusCode 2 marks a parking point and 1 a moving one. It is passed to
					// CourseUtil to pick the marker icon.
					if (point.isStop) {
						point.statusCode = 2;
					} else {
						point.statusCode = 1;
					}
					points.add(point);
				}
			}
			// A nonzero state also leaves the list empty, so it too shows the toast and closes the
			// screen.
			if (points.size() == 0) {
				Toast.makeText(this, R.string.no_result, 3000).show();
				finish();
			} else {
				drawRoute();
				addMarkers();
				// Setting the flag first means the showTrackPoint this progress change triggers
				// zooms in and opens the info. Max is size-1, so every progress value is a valid
				// index.
				skipAnimation = true;
				playSeekBar.setProgress(0);
				playSeekBar.setMax(points.size() - 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parking points get markers with ids "parking_0", "parking_1"… and keep their index as data,
	 * which onMarkerClick uses to jump the seek bar. Because the stop test comes first, a first or
	 * last point that is a stop gets a parking icon instead of a start or end icon. Old start and
	 * end markers are removed before they are replaced.
	 */
	private void addMarkers() {
		if (points.size() < 2)
			return;

		for (int i = 0; i < points.size(); i++) {
			if (((TrackPoint) points.get(i)).isStop) {
				Marker2 mPoint = new Marker2();
				mPoint.setOverlayId("parking_" + i);
				mPoint.setData(String.valueOf(i));
				mPoint.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				mPoint.setOnMarkerClickListener(this);
				mPoint.setPosition(MapViewFragment.createCoordinate((((TrackPoint) points.get(i)).latitude), (((TrackPoint) points.get(i)).longitude)));
				mPoint.setIconRes(R.drawable.map_midd_point);
				mapView.addOrUpdateMarker(mPoint);
			} else if (i == 0) {
				if(startMarker!=null){
					mapView.removeMarker(startMarker);
				}
				startMarker = new Marker2();
				startMarker.setOverlayId("start");
				startMarker.setData(String.valueOf(i));
				startMarker.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				startMarker.setOnMarkerClickListener(this);
				startMarker.setPosition(MapViewFragment.createCoordinate((((TrackPoint) points.get(i)).latitude), (((TrackPoint) points.get(i)).longitude)));
				startMarker.setIconRes(R.drawable.map_start_point);
				mapView.addOrUpdateMarker(startMarker);
			} else if (i == points.size() - 1) {
				if(endMarker!=null){
					mapView.removeMarker(endMarker);
				}
				endMarker = new Marker2();
				endMarker.setOverlayId("end");
				endMarker.setData(String.valueOf(i));
				endMarker.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				endMarker.setOnMarkerClickListener(this);
				endMarker.setPosition(MapViewFragment.createCoordinate((((TrackPoint) points.get(i)).latitude), (((TrackPoint) points.get(i)).longitude)));
				endMarker.setIconRes(R.drawable.map_end_point);
				mapView.addOrUpdateMarker(endMarker);
			}
		}
	}

	/**
	 * 展示移动车标
	 */
	private void showTrackPoint(int index, double progress) {
		// Both values are stored before the range checks, so the handler's next fraction step
		// builds on them.
		currentIndex = index;
		segmentFraction = progress;
		if (points.size() <= 0)
			return;
		if (index < 0 || index >= points.size())
			return;

		GeoCoordinate  itemLocation;
		// The last point has no successor, so it is drawn exactly. Otherwise the position is
		// linear in latitude and longitude: at fraction 0.25 from lat 30.0 to 30.4, x = 30.0 +
		// 0.4*0.25 = 30.1.
		if (progress == 0 || progress == 1 || index >= points.size() - 1) {

			itemLocation = MapViewFragment.createCoordinate((((TrackPoint) points.get(index)).latitude), (((TrackPoint) points.get(index)).longitude));

		} else {
			double x = ((TrackPoint) points.get(index)).latitude;
			double y = ((TrackPoint) points.get(index)).longitude;

					x = x + (((TrackPoint) points.get(index + 1)).latitude - x) * progress;
					y = y + (((TrackPoint) points.get(index + 1)).longitude - y) * progress;
			itemLocation = MapViewFragment.createCoordinate(x, y);

		}
		// The moving marker is created once and reused; clicks on its id "marker" only select it.
		if (moveMarker == null) {
			moveMarker = new Marker2();
			moveMarker.setOverlayId("marker");
			moveMarker.setData(String.valueOf(index));
			moveMarker.setType(Overlay2.OVERLAY_TYPE_ICON_CENTER);
			moveMarker.setOnMarkerClickListener(this);
		}
		moveMarker.setPosition(itemLocation);
		moveMarker.setIconRes(CourseUtil.getCourseIconRes(Integer.parseInt(((TrackPoint) points.get(index)).course), ((TrackPoint) points.get(index)).statusCode));

		String satellites = "";
		// Position types not listed, such as 3, leave the label empty.
		switch (((TrackPoint) points.get(index)).positionType) {
		case 0:
			satellites = "LBS";
			break;
		case 1:
			satellites = getResources().getString(R.string.GPS);
			break;
		case 2:
			satellites = "WIFI";
			break;
		case 4:
			satellites = "北斗";
			break;
		case 5:
			satellites = "GLONASS";
			break;
		}
		String desc = ((TrackPoint) points.get(index)).deviceName + " " + satellites +"\n"+ ((TrackPoint) points.get(index)).time;
		if (((TrackPoint) points.get(index)).isStop) {
			// Stop minutes split into days, hours and minutes: 1565 gives day 1, hour
			// (1565-1440)/60 = 2, minute 125-120 = 5. Hours are shown whenever days are, so 1440
			// shows one day, zero hours and zero minutes.
			int day = Integer.parseInt(((TrackPoint) points.get(index)).stopMinutes) / 1440;
			int hour = (Integer.parseInt(((TrackPoint) points.get(index)).stopMinutes) - day * 1440) / 60;
			int minute = Integer.parseInt(((TrackPoint) points.get(index)).stopMinutes) - day * 1440 - hour * 60;
			
			desc += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? (day + getResources().getString(R.string.day)) : "")
					+ (hour > 0 || day > 0 ? (hour + getResources().getString(R.string.hour)) : "") + minute + getResources().getString(R.string.minute);
		} else {
			desc+="\n"+getResources().getString(R.string.speed)+":"+((TrackPoint) points.get(index)).speed+"Km/h" + "  " +
					getResources().getString(R.string.course)+":"+getResources().getString(CourseUtil.getCourseLabelRes(Integer.parseInt(((TrackPoint) points.get(index)).course)));
		}
		moveMarker.setSnippet(desc);
		if (skipAnimation) {
			MapStatus2 mapStatus = new MapStatus2();
			mapStatus.setCenter(itemLocation);
			mapStatus.setZoom(14.0f);
			mapView.setMapStatus(mapStatus);

		} else {

			// At zoom above 5 the point's place in the visible bounds is measured from the
			// northeast corner as 0 to 1. The map recenters only when the point leaves the middle
			// band: a percentageLat of 0.9 lies near the south edge and triggers a pan.
			if (mapView.getMapStatus().getZoom() > 5) {
				GeoCoordinate northeast = mapView.getMapStatus().getNorthEast();
				GeoCoordinate southwest = mapView.getMapStatus().getSouthWest();
				double percentageLat = (itemLocation.getWgs84Lat() - northeast.getWgs84Lat()) / (southwest.getWgs84Lat() - northeast.getWgs84Lat());
				double percentageLng = (itemLocation.getWgs84Lon() - northeast.getWgs84Lon()) / (southwest.getWgs84Lon() - northeast.getWgs84Lon());
				if (percentageLat < 0.2 || percentageLat > 0.8 || percentageLng < 0.2 || percentageLng > 0.8) {
					MapStatus2 mapStatus = new MapStatus2();
					mapStatus.setCenter(itemLocation);
					mapView.setMapStatus(mapStatus);
				}
			}
		}
		mapView.addOrUpdateMarker(moveMarker);
		// Selecting opens the snippet after a jump or the first load; later ticks move the marker
		// without reopening it.
		if (skipAnimation)
			mapView.selectMarker(moveMarker);
		skipAnimation = false;
	}

	/**
	 * Loops forever, posting a tick and then sleeping. If the next point is a stop and no fraction
	 * has built up, it waits 1500 ms; otherwise it waits 120 ms for speeds 0–3, 100 ms for 4 and
	 * 90 ms for 5. An interrupt during the sleep ends the loop, and each start makes a new thread.
	 */
	private void startPlayback() {
		playThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						long sleep = 0;

						if (points.size() > playSeekBar.getProgress() + 1 && ((TrackPoint) points.get(playSeekBar.getProgress() + 1)).isStop && segmentFraction == 0) {
							sleep = 1500;
						} else {
							if (speedSeekBar.getProgress() <= 3) {
								sleep = 120;
							} else if (speedSeekBar.getProgress() == 4) {
								sleep = 100;
							} else if (speedSeekBar.getProgress() == 5) {
								sleep = 90;
							}
						}
						playHandler.sendEmptyMessage(0);
						Thread.sleep(sleep);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		playThread.start();
	}

	/**
	 * Ticks already posted may still arrive, but the handler ignores them once the play box is
	 * unchecked.
	 */
	private void stopPlayback() {
		if (playThread != null)
			playThread.interrupt();
		playThread = null;
	}

	/**
	 * 点击标记时，跳转
	 */
	@Override
	public void onMarkerClick(Marker2 marker) {
		// Any other marker carries its point index as data; the seek bar jumps there and the flag
		// makes that view zoom in and open its info.
		if (marker.getOverlayId().equals("marker")) {
			mapView.selectMarker(marker);
		} else {
			skipAnimation = true;
			playSeekBar.setProgress(Integer.parseInt((String) marker.getData()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		points = new LinkedList();
		setContentView(R.layout.devicehistoryview);
		
		backButton = (ImageButton)findViewById(R.id.mylocation_button_back);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = MapViewFragment.newInstance();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.mapView, mapView);
		ft.commit();
		
		mapView.setOnFMapLoadedListener(new MapView2.MapLoadedListener(){
			@Override
			public void onMapLoaded() {
				// Parsing waits for the map to load because drawing the route and markers needs
				// it. The shared string is cleared only when the screen is left for good, so a
				// recreated screen parses it again.
				parseDevices(Application.historyReply);
			}
		});
		
		
		playCheckBox = (CheckBox) findViewById(R.id.checkBox_play);
		playCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A finished replay restarts from the first point. The seek bar is disabled while
				// playing so dragging cannot fight the ticks.
				if (playCheckBox.isChecked()) {
					if(playSeekBar.getProgress() >= playSeekBar.getMax()){
						playSeekBar.setProgress(0);
					}
					playSeekBar.setEnabled(false);
					startPlayback();
				} else {
					playSeekBar.setEnabled(true);
					stopPlayback();
				}
			}
		});
		playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);

		speedSeekBar = (SeekBar) findViewById(R.id.seekBar_Speed);
		// Speeds 0 to 5 match the thresholds in the handler and the playback thread.
		speedSeekBar.setMax(5);
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showTrackPoint(progress, 0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.button_zoomin).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Each zoom button disables itself at the map's limit and re-enables the other
				// one.
				mapView.setZoom(mapView.getMapStatus().getZoom() + 1);
				if (mapView.getMapStatus().getZoom() >= mapView.getMaxZoomLevel()) {
					findViewById(R.id.button_zoomin).setEnabled(false);
				}
				findViewById(R.id.button_zoomout).setEnabled(true);
			}
		});
		findViewById(R.id.button_zoomout).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
				if (mapView.getMapStatus().getZoom() <= mapView.getMinZoomLevel()) {
					findViewById(R.id.button_zoomout).setEnabled(false);
				}
				findViewById(R.id.button_zoomin).setEnabled(true);
			}
		});
		CheckBox maptype = (CheckBox)findViewById(R.id.checkBox_maptype);
		maptype.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				mapView.getMapStatus();
				if(((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()){
					mapView.setMapType(mapView.getMapType(), 2);
				}else{
					mapView.setMapType(mapView.getMapType(), 1);
				}
				
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		if (isFinishing())
			Application.historyReply = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unchecking the box stops playback through its listener before the map pauses.
		playCheckBox.setChecked(false);
		if (playThread != null)
			playThread.interrupt();
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * The polyline is built once (green, width 5, geodesic) and reused on later parses.
	 * Consecutive points at the same coordinate are merged.
	 */
	public  void drawRoute() {
		if (points.size() < 2)
			return; 

		if (routeOverlay == null) {
			routeOverlay = new Polyline2();
			routeOverlay.setColor(Color.rgb(0x00, 0xff, 0x33));
			routeOverlay.setWidth(5);
			routeOverlay.setGeodesic(true);
		}
		List<GeoCoordinate> routePoints=new ArrayList<GeoCoordinate>();
		for (int i = 0; i < points.size(); i++) {
			GeoCoordinate  point = MapViewFragment.createCoordinate((((TrackPoint) points.get(i)).latitude), (((TrackPoint) points.get(i)).longitude));
			// skip consecutive duplicate coordinates
			if (routePoints.size() > 0 && routePoints.get(routePoints.size()-1).getWgs84Lat()== point.getWgs84Lat() && routePoints.get(routePoints.size()-1).getWgs84Lon()== point.getWgs84Lon()) 
				continue;
			routePoints.add(point);
		}
		
		// A track that never leaves one spot collapses to a single point, so no line is drawn.
		if(routePoints.size()< 2)return;
		routeOverlay.setPoints(routePoints);
		mapView.addPolyline(routeOverlay);
		
	}

}
