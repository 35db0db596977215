/*
 * Replays one device's recorded track on a map. When the map finishes loading, the JSON reply kept
 * in Application.historyReply is parsed into TrackPoint objects. These are drawn as a polyline
 * with start, end and parking markers, and the play seek bar's range is set to the point indices.
 * Each seek bar change, whether by hand or from playback, calls showPoint, which moves a cursor
 * marker and rebuilds its info text. Playback runs a background thread that posts messages to a
 * main-thread Handler, which advances the seek bar one step per message. Tapping a route marker
 * jumps to its index and requests an address, which is appended to the cursor text when the web
 * service or map geocoder answers.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.model.TrackPoint;

import app.util.ConfigStore;
import app.util.CourseUtil;
import app.util.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.map.GeoCoordinate;
import app.map.MapStatus2;
import app.map.MapView2;
import app.map.MapViewFragment;
import app.map.Marker2;
import app.map.Overlay2;
import app.map.Polyline2;

/**
 * Acts as its own marker-click and web service response listener, so marker taps and address
 * replies all arrive in this activity.
 */
public class DeviceHistoryView extends BActivity implements Marker2.OnMarkerClickListener, WebServiceClient.ResponseListener
{

	private MapViewFragment mapFragment = null;
	private SeekBar playSeekBar, speedSeekBar;
	private CheckBox playCheckBox;
	/**
	 * Raw list of TrackPoint in route order; a point's index here equals the seek bar progress
	 * that shows it and the title of its route marker.
	 */
	private List trackPoints;
	private ImageButton backButton;

	Polyline2 routeLine;
	Marker2 startMarker, endMarker, cursorMarker;

	/**
	 * Set before a jump (after loading or on a marker tap) so the next showPoint zooms to 16 and
	 * opens the cursor's info window; showPoint clears it, so playback steps only recenter.
	 */
	boolean focusNextPoint = false;

	/**
	 * Holds only the latest playback thread; stopPlayback and onPause interrupt it to end its
	 * loop.
	 */
	private Thread playThread = null;
	/**
	 * Created on the activity's thread, so handleMessage runs there and the seek bar is only
	 * touched from that thread, never from the playback worker.
	 */
	private Handler playHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (playCheckBox.isChecked())
				{
					// At the last index the box is unchecked instead, and its listener then stops
					// the thread and re-enables the seek bar.
					if (playSeekBar.getProgress() < playSeekBar.getMax())
						playSeekBar.setProgress(playSeekBar.getProgress() + 1);
					else
						playCheckBox.setChecked(false);
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);

		trackPoints = new LinkedList();
		setContentView(R.layout.devicehistoryview);

		backButton = (ImageButton) findViewById(R.id.mylocation_button_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		mapFragment = MapViewFragment.newInstance();

		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.mapView, mapFragment);
		fragmentTransaction.commit();

		mapFragment.setOnFMapLoadedListener(new MapView2.MapLoadedListener()
		{

			@Override
			public void onMapLoaded()
			{

				// The route JSON is read when the map is ready to draw it. It is cleared only when
				// the screen is left for good, so a recreated screen draws it again.
				loadDevices(Application.historyReply);
			}
		});
		mapFragment.setOnGeocodeListener(new MapView2.AddressListener()
		{

			@Override
			public void onAddress(String address)
			{

				// Empty geocoder results are dropped so no blank line is added to the cursor text.
				if (address.length() > 0)
					appendAddress(address);
			}
		});

		playCheckBox = (CheckBox) findViewById(R.id.checkBox_play);
		playCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{

				if (playCheckBox.isChecked())
				{
					// Starting from the end rewinds to 0 first; otherwise the first handler
					// message would find progress at max and uncheck the box at once. The bar is
					// disabled so drags cannot fight playback.
					if (playSeekBar.getProgress() >= playSeekBar.getMax())
						playSeekBar.setProgress(0);
					playSeekBar.setEnabled(false);
					startPlayback();
				} else
				{
					playSeekBar.setEnabled(true);
					stopPlayback();
				}
			}
		});
		playSeekBar = (SeekBar) findViewById(R.id.seekBar_play);
		speedSeekBar = (SeekBar) findViewById(R.id.seekBar_Speed);
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Every progress change moves the cursor; showPoint ignores indices outside the
				// list.
				showPoint(progress);
			}
		});

		findViewById(R.id.button_zoomin).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{

						mapFragment.setZoom(mapFragment.getMapStatus()
								.getZoom() + 1);
						// A step in always leaves room to step out, so zoom-out is re-enabled
						// while zoom-in disables itself at the map's maximum.
						if (mapFragment.getMapStatus().getZoom() >= mapFragment
								.getMaxZoomLevel())
							findViewById(R.id.button_zoomin).setEnabled(false);
						findViewById(R.id.button_zoomout).setEnabled(true);
					}
				});
		findViewById(R.id.button_zoomout).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{

						mapFragment.setZoom(mapFragment.getMapStatus()
								.getZoom() - 1);
						if (mapFragment.getMapStatus().getZoom() <= mapFragment
								.getMinZoomLevel())
							findViewById(R.id.button_zoomout).setEnabled(false);
						findViewById(R.id.button_zoomin).setEnabled(true);
					}
				});

		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1)
					{

						MapStatus2 status = mapFragment.getMapStatus();
						CheckBox checkSatellite = (CheckBox) findViewById(R.id.checkBox_maptype);
						// 2 = satellite, 1 = normal
						if (checkSatellite.isChecked()) {
							mapFragment.setMapType(mapFragment.getMapType(),	2);
						} else {
							mapFragment.setMapType(mapFragment.getMapType(),
									1);
						}
					}
				});
	}

	@Override
	protected void onDestroy()
	{
		if (isFinishing())
			Application.historyReply = null;
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Unchecking runs the checkbox listener, which stops playback before the map fragment
		// pauses, so no step messages move the cursor on a paused map.
		playCheckBox.setChecked(false);
		if (playThread != null)
			playThread.interrupt();
		mapFragment.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{

		mapFragment.onResume();
		super.onResume();
	}

	/**
	 * Expects an integer state, 0 meaning success, and a devices array whose entries hold strings
	 * pt, lng, lat, c, s and stm and integers stop and g. Every point is tagged with the device id
	 * and name currently selected in ConfigStore.
	 */
	private void loadDevices(String jsonString)
	{
		JSONObject gdijson = null;
		try
		{
			gdijson = new JSONObject(jsonString);
			// Clearing first means a second map-loaded callback rebuilds the list instead of
			// appending duplicates.
			trackPoints.clear();
			if (gdijson.getInt("state") == 0)
			{
				JSONArray devArray = gdijson.getJSONArray("devices");
				for (int i = 0; i < devArray.length(); ++i)
				{

					JSONObject device = devArray.getJSONObject(i);
					TrackPoint trackPoint = new TrackPoint();
					trackPoint.deviceId = ConfigStore.getInstance(this)
							.getSelectedDevice();
					trackPoint.deviceName = ConfigStore.getInstance(this)
							.getSelectedDeviceName();
					trackPoint.time = device.getString("pt");
					trackPoint.longitude = Double.parseDouble(device
							.getString("lng"));
					trackPoint.latitude = Double.parseDouble(device
							.getString("lat"));
					trackPoint.course = device.getString("c");
					trackPoint.speed = Double.parseDouble(device.getString("s"));
					trackPoint.isStop = device.getInt("stop") == 1;
					trackPoint.positionType = device.getInt("g");// 0 LBS; 1 GPS; 2 WiFi; 4 BeiDou; 5 GLONASS
					trackPoint.stopMinutes = device.getString("stm");// parking time in minutes

					// Status code 2 marks a parking point and 1 a moving point. It is passed to
					// CourseUtil to choose the cursor icon.
					if (trackPoint.isStop)
						trackPoint.statusCode = 2;
					else
						trackPoint.statusCode = 1;

					trackPoints.add(trackPoint);
				}
			}

			// A nonzero state and an empty devices array both end here: a toast is shown and the
			// screen closes.
			if (trackPoints.size() == 0)
			{

				Toast.makeText(this, R.string.no_result, 3000).show();
				finish();
			} else
			{
				drawRoute();
				addPointMarkers();

				// Focus is set before the progress reset so the first point shown is zoomed and
				// opened. Max is size minus one so each progress value maps to one index, e.g. 10
				// points give 0..9.
				focusNextPoint = true;
				playSeekBar.setProgress(0);
				playSeekBar.setMax(trackPoints.size() - 1);
			}
		} catch (JSONException e)
		{
			// A malformed reply only logs the stack trace; the screen stays open with no route
			// drawn.
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least two points. Parking points get a marker with id parking_ plus the index; the
	 * first and last points get start and end markers only when they are not parking points, so a
	 * parking point at either end shows the parking icon. Each title holds the point index that
	 * onMarkerClick reads back.
	 */
	private void addPointMarkers()
	{
		if (trackPoints.size() < 2)
			return;

		for (int i = 0; i < trackPoints.size(); ++i)
		{
			if (((TrackPoint) trackPoints.get(i)).isStop)
			{
				Marker2 marker = new Marker2();
				marker.setOverlayId("parking_" + i);
				marker.setTitle(String.valueOf(i));
				marker.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				marker.setOnMarkerClickListener(this);
				marker.setPosition(MapViewFragment.createCoordinate(
						((TrackPoint) trackPoints.get(i)).latitude,
						((TrackPoint) trackPoints.get(i)).longitude));
				marker.setIconRes(R.drawable.map_midd_point);
				mapFragment.addOrUpdateMarker(marker);
			} else if (i == 0)
			{
				// Start and end markers live in fields so a reload removes the old ones before
				// adding new ones.
				if (startMarker != null)
					mapFragment.removeMarker(startMarker);
				startMarker = new Marker2();
				startMarker.setOverlayId("start");
				startMarker.setTitle(String.valueOf(i));
				startMarker.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				startMarker.setOnMarkerClickListener(this);
				startMarker.setPosition(MapViewFragment.createCoordinate(
						((TrackPoint) trackPoints.get(i)).latitude,
						((TrackPoint) trackPoints.get(i)).longitude));
				startMarker.setIconRes(R.drawable.map_start_point);
				mapFragment.addOrUpdateMarker(startMarker);
			} else if (i == trackPoints.size() - 1)
			{
				if (endMarker != null)
					mapFragment.removeMarker(endMarker);
				endMarker = new Marker2();
				endMarker.setOverlayId("end");
				endMarker.setTitle(String.valueOf(i));
				endMarker.setType(Overlay2.OVERLAY_TYPE_ICON_BOTTOM);
				endMarker.setOnMarkerClickListener(this);
				endMarker.setPosition(MapViewFragment.createCoordinate(
						((TrackPoint) trackPoints.get(i)).latitude,
						((TrackPoint) trackPoints.get(i)).longitude));
				endMarker.setIconRes(R.drawable.map_end_point);
				mapFragment.addOrUpdateMarker(endMarker);
			}
		}
	}

	/**
	 * When the default locale string contains both zh and cn (e.g. zh_CN), the address comes from
	 * the web service: the VIP call if the account is VIP with VIP address setting 1, otherwise
	 * the plain call; replies reach onResponse. Other locales use the map's reverse geocoder,
	 * which answers through the AddressListener set in onCreate.
	 */
	private void requestAddress(int index)
	{
		GeoCoordinate point = MapViewFragment.createCoordinate(
				((TrackPoint) trackPoints.get(index)).latitude,
				((TrackPoint) trackPoints.get(index)).longitude);
		if (Locale.getDefault().toString().toLowerCase().contains("zh")
				&& Locale.getDefault().toString().toLowerCase().contains("cn"))
		{
			if (ConfigStore.getInstance(this).isVip()
					&& ConfigStore.getInstance(this).getVipAddress() == 1)
			{

				WebServiceClient request = new WebServiceClient(this, 200,
						false, "GetVIPAddressByLatlng");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("DeviceID",
						String.valueOf(ConfigStore.getInstance(this).getSelectedDevice()));
				params.put("Lat", String.valueOf(point.getSourceLat()));
				params.put("Lng", String.valueOf(point.getSourceLon()));
				params.put("MapType", MapViewFragment.getMapTypeName());
				params.put("Language", Locale.getDefault().toString());
				request.addListener(this);
				request.requestAsync(params);
			} else
			{

				WebServiceClient request = new WebServiceClient(this, 200,
						false, "GetAddressByLatlng");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Lat", String.valueOf(point.getSourceLat()));
				params.put("Lng", String.valueOf(point.getSourceLon()));
				params.put("MapType", MapViewFragment.getMapTypeName());
				params.put("Language", Locale.getDefault().toString());
				request.addListener(this);
				request.requestAsync(params);
			}
		} else
		{

			mapFragment.reverseGeocode(point);
		}
	}

	/**
	 * The cursor is built once with id marker and then only moved; its icon comes from CourseUtil
	 * using the point's course parsed as an int and its statusCode.
	 */
	private void showPoint(int index)
	{
		if (trackPoints.size() > 0 && index >= 0
				&& index < trackPoints.size() )
		{

			GeoCoordinate point = MapViewFragment.createCoordinate(
					((TrackPoint) trackPoints.get(index)).latitude,
					((TrackPoint) trackPoints.get(index)).longitude);
			if (cursorMarker == null)
			{
				cursorMarker = new Marker2();
				cursorMarker.setOverlayId("marker");
				cursorMarker.setTitle(String.valueOf(index));
				cursorMarker.setType(Overlay2.OVERLAY_TYPE_ICON_CENTER);
				cursorMarker.setOnMarkerClickListener(this);
			}

			cursorMarker.setPosition(point);
			cursorMarker.setIconRes(CourseUtil.getCourseIconRes(
					Integer.parseInt(((TrackPoint) trackPoints.get(index))
							.course), ((TrackPoint) trackPoints.get(index)).statusCode));
						
			String GPSname="";
			
			// Any other position type, such as 3, leaves the name empty.
			switch(((TrackPoint) trackPoints.get(index)).positionType)
			{
				case 0:
					GPSname="LBS";
					break;
				case 1:
					GPSname=this.getResources().getString(R.string.GPS);
					break;
				case 2:
					GPSname="WIFI";
					break;
				case 4:
					GPSname="\u5317\u6597";
					break;
				case 5:
					GPSname="GLONASS";
					break;					
			}
			
			String snippet = ((TrackPoint) trackPoints.get(index)).deviceName
					+ " " + GPSname + "\n"
					+ ((TrackPoint) trackPoints.get(index)).time;
			if (((TrackPoint) trackPoints.get(index)).isStop) {
				// Splits stopMinutes into days, hours and minutes. E.g. 1565 gives day 1, hour
				// (1565-1440)/60 = 2, min 125-120 = 5; 45 gives only 45 minutes. Hours are shown
				// whenever days are, even as 0.
				int day = Integer.parseInt(((TrackPoint) trackPoints.get(index)).stopMinutes)/1440;
				int hour = Integer.parseInt(((TrackPoint) trackPoints.get(index)).stopMinutes)-day*1440;
				hour = hour/60;
				
				int min = Integer.parseInt(((TrackPoint) trackPoints.get(index)).stopMinutes)-day*1440-hour*60;
				
				snippet += "\n"+this.getResources().getString(R.string.parkingTime)+":"+(day>0?(day+this.getResources().getString(R.string.day)):"")+(hour>0||day>0?(hour+this.getResources().getString(R.string.hour)):"")+min+this.getResources().getString(R.string.minute);
			}			 
			else
				snippet += "\n"
						+ this.getResources().getString(R.string.speed)
						+ ":"
						+ ((TrackPoint) trackPoints.get(index)).speed
						+ "Km/h  " + this.getResources().getString(R.string.course) + ":"
						+ this.getResources().getString(CourseUtil.getCourseLabelRes(Integer.parseInt(((TrackPoint) trackPoints.get(index)).course)));

			cursorMarker.setSnippet(snippet);
			// A new status carries only the center, plus zoom 16 when focusing, so ordinary
			// playback steps set no zoom.
			MapStatus2 status = new MapStatus2();
			status.setCenter(point);
			if (focusNextPoint)
				status.setZoom(16);
			mapFragment.setMapStatus(status);
			mapFragment.addOrUpdateMarker(cursorMarker);
			if (focusNextPoint)
				mapFragment.selectMarker(cursorMarker);
			focusNextPoint = false;
		}
	}

	/**
	 * Step delay is 20 ms times 2 to the power (100 - speed)/100 * 5: speed 100 gives 20 ms, 50
	 * gives about 113 ms, 0 gives 640 ms.
	 */
	private void startPlayback()
	{
		final long DEF_SLEEP_TIME = 20;
		final double DEF_SPEED_LEVEL = 5;

		playThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						long sleepTime = (long) (DEF_SLEEP_TIME
								* Math.pow(2,
										(100.0 - speedSeekBar.getProgress())
												/ 100.0 * DEF_SPEED_LEVEL));

						// The lookahead is bounds-checked so the final step reads no point past
						// the end.
						if (trackPoints.size() > playSeekBar.getProgress() + 1)
						{
							// pause longer before a parking point
							if (((TrackPoint) trackPoints.get(playSeekBar
									.getProgress() + 1)).isStop)
								sleepTime = 1500;
						}

						// Posts a message instead of calling setProgress here, keeping view access
						// on the handler's thread.
						playHandler.sendEmptyMessage(0);
						Thread.sleep(sleepTime);
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});

		playThread.start();
	}

	/**
	 * Tapping the cursor only opens its info window. Tapping a route marker focuses on it,
	 * requests its address and moves the seek bar to the index from its title; when the bar is
	 * already at that index, showPoint is called directly so the point is still refocused.
	 */
	@Override
	public void onMarkerClick(Marker2 marker)
	{
		if (marker.getOverlayId().equals("marker"))
			mapFragment.selectMarker(marker);
		else
		{
			focusNextPoint = true;
			int index = Integer.parseInt(marker.getTitle());
			requestAddress(index);
			if (index == playSeekBar.getProgress())
				showPoint(index);
			else
				playSeekBar.setProgress(index);
		}
	}

	/**
	 * Adds the address as a new line and re-adds the marker so the map shows the updated text;
	 * does nothing before the cursor exists.
	 */
	private void appendAddress(String address)
	{
		if (cursorMarker != null)
		{
			cursorMarker
					.setSnippet(cursorMarker.getSnippet() + "\n" + address);
			mapFragment.addOrUpdateMarker(cursorMarker);
		}
	}

	@Override
	public void onResponse(String callTag, int responseID, String responseString)
	{
		// Only replies with ID 200 and non-empty text are appended.
		if (responseID == 200 && responseString.length() > 0)
			appendAddress(responseString);

	}

	private void stopPlayback()
	{
		if (playThread != null)
			playThread.interrupt();
		// Nulling lets a later onPause skip the interrupt once playback has stopped.
		playThread = null;
	}

	/**
	 * The polyline is created once and reused, with its points replaced on each call. Consecutive
	 * points with equal WGS84 latitude and longitude collapse into one, e.g. A, A, B gives A, B;
	 * with fewer than two distinct points left, nothing is drawn.
	 */
	public void drawRoute()
	{
		if (trackPoints.size() < 2)
			return;

		if (routeLine == null)
		{
			routeLine = new Polyline2();

			routeLine.setColor(Color.rgb(0, 255, 51));
			routeLine.setWidth(5);
		}

		List<GeoCoordinate> geodata = new ArrayList<GeoCoordinate>();
		for (int i = 0; i < trackPoints.size(); ++i)
		{

			GeoCoordinate of = MapViewFragment.createCoordinate(
					((TrackPoint) trackPoints.get(i)).latitude,
					((TrackPoint) trackPoints.get(i)).longitude);
			// skip consecutive duplicate points
			if (!(geodata.size() > 0
					&& geodata.get(geodata.size() - 1).getWgs84Lat() == of
							.getWgs84Lat() && geodata.get(geodata.size() - 1)
					.getWgs84Lon() == of.getWgs84Lon()))
			{
				geodata.add(of);
			}
		}
		if (geodata.size() < 2)
			return;

		routeLine.setPoints(geodata);
		mapFragment.addPolyline(routeLine);
	}
}
