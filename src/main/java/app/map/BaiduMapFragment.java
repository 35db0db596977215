/*
 * Shows a Baidu map inside a fragment behind the MapView2 interface, turning the app's own
 * markers, polylines, map status and zoom scale into Baidu SDK calls. When the activity is
 * created, the SDK map fragment is swapped in, and a timer polls it until its view and map exist.
 * A handler then finishes setup and replays any location setting and map status that were stored
 * before the map was ready. Markers and polylines are tracked by overlay id in overlayItems, and
 * markerItems maps each Baidu marker back to its app marker so clicks can be routed. A location
 * client, an orientation sensor listener and a geocoder feed position, heading and address text to
 * the registered listeners.
 */
package app.map;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BaiduMapFragment extends BaseFragment implements MapView2 {

	/**
	 * Created on the first selectMarker call and reused afterwards; hideInfoWindow only hides it,
	 * so later selections just move it and change its text.
	 */
	private InfoWindow popWindow;
	View popView;
	private MapView mapView;
	private BaiduMap baiduMap;
	private MapFragment mapFragment;
	private MapStatus2 mapState;
	private Timer timer;
	/**
	 * The Baidu marker that the info window currently follows, or null once it is hidden;
	 * addOrUpdateMarker checks it to keep the window in step with a moved or changed marker.
	 */
	private Marker popMarker;
	LocationClient locationClient;
	private MapView2.StatusListener statusListener;
	private MapView2.MapLoadedListener loadedListener;
	private MapView2.LocationListener2 myLocationListener;
	private MapView2.PopClickListener popClickListener;
	/**
	 * Most recent fix that passed the near-zero filter; the sensor listener needs it to redraw the
	 * location arrow with a new heading between location updates.
	 */
	private BDLocation lastLocation;
	/**
	 * Heading last pushed to the map, kept as a double so each new reading is compared at full
	 * precision, while heading holds the truncated int sent to the SDK.
	 */
	private Double lastHeading = 0.0;
	private int heading = 0;
	/**
	 * Stored even before the map loads, so mapHandler and onResume can reapply the choice later.
	 */
	private boolean locationEnabled;
	private boolean compassEnabled;
	private Marker compassMarker;
	private TextView popText;
	private MapView2.AddressListener geocodeListener;
	BitmapDescriptor roadArrow;

	private SensorEventListener sensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			// DATA_X is index 0 of the orientation sensor values, the azimuth in degrees.
			double x = event.values[SensorManager.DATA_X];
			// Each reading is compared with the last heading pushed to the map, so a slow turn
			// redraws the location arrow once it adds up to more than 1 degree.
			if (Math.abs(x - lastHeading) > 1.0) {
				lastHeading = x;
				heading = (int) x;
				if (lastLocation != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(lastLocation.getRadius())
							.direction(heading) // 此处设置开发者获取到的方向信息，顺时针0-360
							.latitude(lastLocation.getLatitude())
							.longitude(lastLocation.getLongitude()).build();
					baiduMap.setMyLocationData(locData);
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Receives the single message sent by the polling timer in onActivityCreated, so setup runs on
	 * the looper of the thread that created the fragment instead of on the Timer thread.
	 */
	private Handler mapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				mapView.showScaleControl(true);
				mapView.showZoomControls(false);

				baiduMap
						.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
							@Override
							public void onMapStatusChangeStart(MapStatus status) {
							}

							@Override
							public void onMapStatusChangeStart(MapStatus status,
									int reason) {
							}

							// Keeps the flat compass marker's rotation matched to the map's
							// rotation while a gesture is still running.
							@Override
							public void onMapStatusChange(MapStatus status) {
								if (compassMarker != null) {
									compassMarker.setRotate(status.rotate);
								}
							}

							@Override
							public void onMapStatusChangeFinish(MapStatus status) {
								if (compassMarker != null) {
									compassMarker.setRotate(status.rotate);
								}
								// Listeners hear only about finished changes, not every
								// intermediate frame.
								notifyStatusChanged(status);
							}
						});

				baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker baiduMarker) {
						// markerItems is keyed by the Baidu overlay, so a marker created some
						// other way, such as the compass marker, finds no entry and is ignored.
						Marker2 marker = markerItems.get(baiduMarker);
						if (marker != null) {
							Marker2.OnMarkerClickListener clickListener = marker.clickListener;
							if (clickListener != null) {
								clickListener.onMarkerClick(marker);
							}
						}
						return false;
					}
				});

				// Replays any setMyLocationEnabled call made before the map existed, because at
				// that point baiduMap was null and the map-side setting was skipped.
				setMyLocationEnabled(locationEnabled); // 初始化定位设定

				if (mapState != null) // 初始化地图状态设定
					setMapStatus(mapState);

				if (loadedListener != null) // 初始化完毕回调时间
					loadedListener.onMapLoaded();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};

	public static BaiduMapFragment newInstance() {
		BaiduMapFragment i = new BaiduMapFragment();
		return i;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mapFragment = new MapFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.bdMapView, mapFragment);
		fragmentTransaction.commit();

		// the map view and map are only available some time after the fragment is attached
		timer = new Timer();
		// Starts after 100 ms and repeats every 100 ms until both the view and the map are
		// non-null; the timer then cancels itself and posts the setup message exactly once.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mapView = mapFragment.getMapView();
				baiduMap = mapFragment.getBaiduMap();
				if (mapView != null && baiduMap != null) {
					timer.cancel();
					timer = null;
					mapHandler.sendEmptyMessage(0);
				}
			}
		}, 100, 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fmapview_baidu, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is still set only if the map never became ready, so polling has to be stopped
		// here.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// roadArrow is shared by every textured polyline, so it is released only when the fragment
		// itself is destroyed.
		if(roadArrow != null)
			roadArrow.recycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The client is stopped on pause and restarted on resume only if location is still
		// enabled, so no fixes are requested while the fragment is hidden.
		if (locationClient != null)
			locationClient.stop();
		if (compassEnabled)
			sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locationClient != null && locationEnabled)
			locationClient.start();
		if (compassEnabled)
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Used only by the two zoom conversions below; earthRadius * pi is the constant numerator in
	 * both.
	 */
	private int earthRadius = 6378137;
	private double pi = 3.1415926536;

	/**
	 * Converts a Baidu zoom level to the app's zoom scale using f = 1 + log2(earthRadius * pi /
	 * (256 * 2^(19 - zoom))), which works out to about zoom - 1.744; for example, Baidu zoom 19
	 * gives 1 + log2(20037508 / 256) ≈ 17.256.
	 */
	private float zoomToFZoom(float zoom) {
		double tileSizePixels = 256;
		double zoomsize = 19 - zoom;
		double tmpZoom = Math.pow(2, zoomsize);
		double mPixelsPerDegree = tileSizePixels * tmpZoom;
		double mCircumference = earthRadius * pi;
		double tZoom = mCircumference / mPixelsPerDegree;
		double rZoom = Math.log(tZoom) / Math.log(2);
		double xZoom = 1 + rZoom;
		return (float) xZoom;
	}

	/**
	 * Exact inverse of zoomToFZoom: 2^(f - 1) * 256 is divided into earthRadius * pi, and 19 minus
	 * its log2 is returned; for example, app zoom 15 gives about 16.744.
	 */
	private float fZoomToZoom(float fZoom) {
		double mCircumference = earthRadius * pi;
		double tileSizePixels = 256;
		double rZoom = mCircumference / (Math.pow(2, fZoom - 1) * tileSizePixels);
		double tZoom = Math.log(rZoom) / Math.log(2);
		double zoomsize = 19 - tZoom;
		return (float) zoomsize;
	}

	/**
	 * Writes into mapState, creating it when no status was stored yet. The center is the midpoint
	 * of the visible bounds, not status.target: NE latitude 40 and SW latitude 39 give 39.5.
	 */
	private void notifyStatusChanged(MapStatus status) {
		if (mapState == null)
			mapState = new MapStatus2();
		GeoCoordinate northEast = new GeoCoordinate(3,
				status.bound.northeast.latitude, status.bound.northeast.longitude);
		GeoCoordinate southWest = new GeoCoordinate(3,
				status.bound.southwest.latitude, status.bound.southwest.longitude);
		GeoCoordinate center = new GeoCoordinate(3,
				(status.bound.northeast.latitude + status.bound.southwest.latitude) / 2d,
				(status.bound.northeast.longitude + status.bound.southwest.longitude) / 2d);

		// mapState holds zoom on the app's scale, so listeners never see Baidu zoom numbers.
		mapState.setZoom(zoomToFZoom(status.zoom));
		mapState.setNorthEast(northEast);
		mapState.setSouthWest(southWest);
		mapState.setCenter(center);

		if (Application.isDebug)
			Log.i("MapView", "BDMapView.OnFMapStatusChanged:" + mapState.toString());

		if (statusListener != null)
			statusListener.onStatusChanged(mapState);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5,
	 * which becomes 15.
	 */
	public int dpToPx(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void setOnFMapLoadedListener(MapLoadedListener listener) {
		loadedListener = listener;
	}

	@Override
	public void setOnFMapStatusChangedListener(StatusListener listener) {
		statusListener = listener;
	}

	@Override
	public void setOnFMyLocationListener(LocationListener2 listener) {
		myLocationListener = listener;
	}

	/**
	 * Measures the view with UNSPECIFIED specs so it takes its natural size, lays it out at that
	 * size and returns its drawing cache; the view must not be attached anywhere, since it is laid
	 * out at the origin.
	 */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	@Override
	public void zoomToSpan(List points) {
		// With fewer than two points, or before the map has loaded, nothing happens, because one
		// point gives no span to fit.
		if (baiduMap != null && points.size() >= 2) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < points.size(); i++) {
				GeoCoordinate geo = (GeoCoordinate) points.get(i);
				LatLng point = new LatLng(geo.getBd09Lat(), geo.getBd09Lon());
				builder.include(point);
			}

			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder
					.build()));
			// Reads the status back right away and pushes it to listeners without waiting for the
			// map's change callback.
			notifyStatusChanged(baiduMap.getMapStatus());
		}
	}

	@Override
	public void setMapStatus(MapStatus2 status) {
		if (Application.isDebug)
			Log.i("MapView", "BDMapView.setMapStatus:" + status.toString());

		// Stored before the null check, so a status set before loading is applied later by
		// mapHandler.
		mapState = status;
		if (baiduMap == null)
			return;

		MapStatus.Builder builder = new MapStatus.Builder();
		if (status.getCenter() != null)
			builder.target(new LatLng(status.getCenter().getBd09Lat(), status
					.getCenter().getBd09Lon()));

		// A zoom of 0 or below leaves the map's zoom unchanged and moves only the center.
		if (status.getZoom() > 0) {
			float zoom = fZoomToZoom(status.getZoom());
			if (zoom > baiduMap.getMaxZoomLevel()) {
				zoom = baiduMap.getMaxZoomLevel();
			} else if (zoom < baiduMap.getMinZoomLevel()) {
				zoom = baiduMap.getMinZoomLevel();
			}
			// Writes the clamped zoom back into the caller's object, so mapState shows the zoom
			// that was really applied rather than the one requested.
			status.setZoom(zoomToFZoom(zoom));
			builder.zoom(zoom);
		}

		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
	}

	@Override
	public void setZoom(float z) {
		float zoom = fZoomToZoom(z);
		if (zoom > baiduMap.getMaxZoomLevel()) {
			zoom = baiduMap.getMaxZoomLevel();
		} else if (zoom < baiduMap.getMinZoomLevel()) {
			zoom = baiduMap.getMinZoomLevel();
		}
		if (zoom != baiduMap.getMapStatus().zoom) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			// Set before the notify call, which overwrites it again with the zoom read back from
			// the map.
			mapState.setZoom(zoomToFZoom(zoom));
			notifyStatusChanged(baiduMap.getMapStatus());
		}
	}

	@Override
	public void clearOverlays() {
		if (baiduMap != null) {
			baiduMap.clear();
		}
		compassMarker = null;
		overlayItems.clear();
		markerItems.clear();
	}

	@Override
	public void selectMarker(Marker2 marker) {
		// Only overlays whose internal object is exactly a Baidu Marker can carry the info window;
		// polylines and unknown ids are ignored.
		Overlay2 item = overlayItems.get(marker.getOverlayId());
		if (item == null || item.getInternalObject() == null
				|| item.getInternalObject().getClass() != com.baidu.mapapi.map.Marker.class)
			return;

		Marker bdMarker = (Marker) item.getInternalObject();
		if (popWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			popView = inflater.inflate(R.layout.fmapview_pop_view, null);
			popText = (TextView) popView.findViewById(R.id.textcache);
			popText.setText(marker.getSnippet());
			// The tag holds the overlay id of the current selection, so the shared click handler
			// reports whichever marker was selected last, not the first one.
			popView.setTag(marker.getOverlayId());
			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideInfoWindow();
					if (popClickListener != null)
						popClickListener.onPopClick((Marker2) overlayItems
								.get((String) v.getTag()));
				}
			});

			popWindow = new InfoWindow(popView, bdMarker.getPosition(),
					-dpToPx(10));
			baiduMap.showInfoWindow(popWindow);
		} else {
			popText.setText(marker.getSnippet());
			popView.setTag(marker.getOverlayId());
			popWindow.setPosition(bdMarker.getPosition());
			baiduMap.showInfoWindow(popWindow);
		}
		// Recorded after the window is shown, so addOrUpdateMarker can call back in here when this
		// marker changes.
		popMarker = bdMarker;
	}

	@Override
	public void addOrUpdateMarker(Marker2 item) {
		if (baiduMap == null)
			return;
		// After each call getDrawnIconRes holds the icon last applied, which is how icon changes are
		// detected.
		Marker2 lastItem = (Marker2) overlayItems.get(item.getOverlayId());
		Marker bdMarker = null;
		// A missing entry, or one without a Baidu object (for example, added before the map
		// loaded), takes the create path.
		if (lastItem == null || lastItem.getInternalObject() == null) {
			MarkerOptions markerOption = new MarkerOptions();
			// 200 keeps markers above polylines, drawn at 100, and above the compass marker at 9.
			markerOption.zIndex(200);
			markerOption.position(new LatLng(
					item.getPosition().getBd09Lat(), item.getPosition()
							.getBd09Lon()));

			// An item whose type matches none of the four branches gets no icon set in its
			// options.
			if (item.getType() == Overlay2.OVERLAY_TYPE_ICON_CENTER) {
				markerOption
						.icon(BitmapDescriptorFactory.fromResource(item
								.getIconRes())).anchor(0.5f, 0.5f);
				// A rotation of -1 means none.
				if (item.getRotation() != -1)
					markerOption.rotate(item.getRotation());
			} else if (item.getType() == Overlay2.OVERLAY_TYPE_ICON_BOTTOM) {
				markerOption
						.icon(BitmapDescriptorFactory.fromResource(item
								.getIconRes())).anchor(0.5f, 1f);
			} else if (item.getType() == Overlay2.OVERLAY_TYPE_LABEL_CENTER) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popView = inflater.inflate(
						R.layout.fmapview_baidu_marker, null);
				TextView textCache = (TextView) popView
						.findViewById(R.id.textView_map_item);
				ImageView head = (ImageView) popView
						.findViewById(R.id.imageView_map_item);
				// The drawable is loaded only to read its intrinsic width for the anchor.
				Drawable drawable = context.getResources().getDrawable(
						item.getIconRes());
				head.setImageResource(item.getIconRes());
				textCache.setText(item.getTitle());
				// The inflated view is kept on the item so a later icon change can redraw the same
				// view instead of inflating a new one.
				item.setMarkerView(popView);
				Bitmap bmp = viewToBitmap(popView);
				// The horizontal anchor puts the icon's centre, not the centre of the whole label,
				// on the position: a 40 px icon in a 200 px bitmap gives 20 / 200 = 0.1.
				markerOption
						.icon(BitmapDescriptorFactory.fromBitmap(bmp))
						.anchor(
								(float) ((drawable.getIntrinsicWidth() / 2d) / bmp
										.getWidth()), 0.5f);
			} else if (item.getType() == Overlay2.OVERLAY_TYPE_LABEL_BOTTOM) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popView = inflater.inflate(
						R.layout.fmapview_baidu_marker, null);
				TextView textCache = (TextView) popView
						.findViewById(R.id.textView_map_item);
				ImageView head = (ImageView) popView
						.findViewById(R.id.imageView_map_item);
				Drawable drawable = context.getResources().getDrawable(
						item.getIconRes());
				head.setImageDrawable(drawable);
				textCache.setText(item.getTitle());
				item.setMarkerView(popView);
				Bitmap bmp = viewToBitmap(popView);
				markerOption
						.icon(BitmapDescriptorFactory.fromBitmap(bmp))
						.anchor(
								(float) ((drawable.getIntrinsicWidth() / 2d) / bmp
										.getWidth()), 1);
			}

			if (item.getSnippet() != null && !item.getSnippet().isEmpty())
				markerOption.title(item.getSnippet());

			bdMarker = (Marker) baiduMap.addOverlay(markerOption);
			markerItems.put(bdMarker, item);
			item.setInternalObject(bdMarker);
		} else {
			bdMarker = (Marker) lastItem.getInternalObject();

			// On update the marker type is not changed; only the icon, rotation, title and
			// position are refreshed on the existing Baidu marker.
			if (item.getType() == Overlay2.OVERLAY_TYPE_ICON_CENTER
					|| item.getType() == Overlay2.OVERLAY_TYPE_ICON_BOTTOM) {
				if (item.getIconRes() != lastItem.getDrawnIconRes())
					bdMarker.setIcon(BitmapDescriptorFactory
							.fromResource(item.getIconRes()));
				if (item.getRotation() != -1)
					bdMarker.setRotate(item.getRotation());
			} else if (item.getType() == Overlay2.OVERLAY_TYPE_LABEL_CENTER
					|| item.getType() == Overlay2.OVERLAY_TYPE_LABEL_BOTTOM) {
				if (item.getIconRes() != lastItem.getDrawnIconRes()) {
					// The view comes from the stored previous item, so label markers need the one
					// kept by setMarkerView when the marker was created.
					View popView = (View) lastItem.getMarkerView();
					ImageView head = (ImageView) popView
							.findViewById(R.id.imageView_map_item);
					head.setImageResource(item.getIconRes());
					bdMarker.setIcon(BitmapDescriptorFactory
							.fromBitmap(viewToBitmap(popView)));
				}
				// Carries the view forward to the new item, because overlayItems is about to hold
				// this item instead of lastItem.
				item.setMarkerView(lastItem.getMarkerView());
			}

			// An empty or null snippet leaves the previous title in place rather than clearing it.
			if (item.getSnippet() != null && !item.getSnippet().isEmpty())
				bdMarker.setTitle(item.getSnippet());
			bdMarker.setPosition(new LatLng(
					item.getPosition().getBd09Lat(), item.getPosition()
							.getBd09Lon()));

			markerItems.put(bdMarker, item);
			item.setInternalObject(bdMarker);
		}

		item.setDrawnIconRes(item.getIconRes());
		overlayItems.put(item.getOverlayId(), item);

		// Reference comparison with the followed marker; when it matches, the open info window is
		// moved and its text refreshed to match the update.
		if (popMarker == item.getInternalObject()) {
			selectMarker(item);
		}
	}

	@Override
	public void hideInfoWindow() {
		// The window object is kept for reuse; clearing popMarker stops addOrUpdateMarker from
		// reopening it.
		if (popWindow != null) {
			baiduMap.hideInfoWindow(popWindow);
			popMarker = null;
		}
	}

	@Override
	public void removeMarker(Marker2 item) {
		// Same exact-class check as selectMarker, so removing an unknown id or a polyline id does
		// nothing.
		Overlay2 lastItem = overlayItems.get(item.getOverlayId());
		if (lastItem == null || lastItem.getInternalObject() == null
				|| lastItem.getInternalObject().getClass() != com.baidu.mapapi.map.Marker.class)
			return;
		Marker bdMarker = (Marker) lastItem.getInternalObject();
		bdMarker.remove();
		markerItems.remove(bdMarker);
		overlayItems.remove(item.getOverlayId());
	}

	@Override
	public void setMyLocationEnabled(boolean enabled) {
		// The flag is stored first so onResume and mapHandler can reapply it when the client or
		// map is not ready yet.
		locationEnabled = enabled;
		if (enabled) {
			if (locationClient == null) {
				try {
					// The client is created once and kept; later calls just restart or stop it.
					LocationClient.setAgreePrivacy(true);
					locationClient = new LocationClient(context);
					locationClient
							.registerLocationListener(new BDLocationListener() {
								@Override
								public void onReceiveLocation(BDLocation t) {
									// Rejects null fixes and any fix within 1e-8 of 0,0 on both
									// axes: lat 0, lon 0 is dropped, while lat 0, lon 120 is kept.
									if (t != null
											&& (t.getLongitude() != 0 || t
													.getLatitude() != 0)
											&& !(t.getLongitude() < 0.00000001 && t
													.getLatitude() < 0.00000001
													&& t.getLongitude() > -0.00000001 && t
													.getLatitude() > -0.00000001)) {
										lastLocation = t;
										if (myLocationListener != null) {
											GeoCoordinate geo = new GeoCoordinate(
													3, t
															.getLatitude(),
													t.getLongitude());
											myLocationListener.onLocation(geo);
										}

										if (baiduMap != null) {
											MyLocationData locData = new MyLocationData.Builder()
													.accuracy(t.getRadius())
													.direction(heading)
													// 此处设置开发者获取到的方向信息，顺时针0-360
													.latitude(t.getLatitude())
													.longitude(t.getLongitude())
													.build();
											baiduMap.setMyLocationData(locData);

											// The compass marker is created on the first fix after
											// the compass is enabled, and then follows each fix
											// and the map's current rotation.
											if (compassEnabled) {
												if (compassMarker == null) {
													BitmapDescriptor bitmap = BitmapDescriptorFactory
															.fromResource(R.drawable.map_compass);
													MarkerOptions markerOption = new MarkerOptions()
															.position(
																	new LatLng(
																			lastLocation
																					.getLatitude(),
																			lastLocation
																					.getLongitude()))
															.icon(bitmap)
															.zIndex(9)
															.anchor(0.5f, 0.5f)
															.draggable(true)
															.flat(true)
															.rotate(baiduMap
																	.getMapStatus().rotate);
													compassMarker = (Marker) baiduMap
															.addOverlay(markerOption);
												} else {
													compassMarker
															.setPosition(new LatLng(
																	lastLocation
																			.getLatitude(),
																	lastLocation
																			.getLongitude()));
													compassMarker
															.setRotate(baiduMap
																	.getMapStatus().rotate);
												}
											}
										}
									}
								}
							});

					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true); // 打开gps
					// bd09ll makes the SDK return coordinates already in the map's own system, so
					// they are used without conversion.
					option.setCoorType("bd09ll"); // 设置坐标类型
					// Asks for a fix every 10 000 ms, that is, every 10 seconds.
					option.setScanSpan(1000 * 10);
					locationClient.setLocOption(option);
					locationClient.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				locationClient.start();

			// Skipped before the map loads; mapHandler calls this method again once the map
			// exists.
			if (baiduMap != null)
				baiduMap.setMyLocationEnabled(true);
		} else {
			if (locationClient != null)
				locationClient.stop();
			if (baiduMap != null)
				baiduMap.setMyLocationEnabled(false);
		}
	}

	@Override
	public MapStatus2 getMapStatus() {
		// The live map is read only when the cached status lacks its center or either corner;
		// otherwise the cached object is returned as is. Before loading, with nothing stored, the
		// result is null.
		if (baiduMap != null
				&& (mapState == null || mapState.getCenter() == null
						|| mapState.getNorthEast() == null || mapState
						.getSouthWest() == null)) {
			MapStatus status = baiduMap.getMapStatus();
			notifyStatusChanged(status);
		}
		return mapState;
	}

	private SensorManager sensorManager;
	/**
	 * Keyed by overlay id and holds both markers and polylines, so ids must be unique across the
	 * two kinds.
	 */
	private ConcurrentMap<String, Overlay2> overlayItems;
	/**
	 * Reverse index from the Baidu overlay to the app marker, used to route marker clicks.
	 */
	private ConcurrentMap<Overlay, Marker2> markerItems;
	private Context context;

	@Override
	public void addPolyline(Polyline2 polyline) {
		if (baiduMap != null) {
			// The stored item is cast to Polyline2, so an id already used by a marker cannot be
			// reused for a polyline.
			Overlay2 lastItem = (Polyline2) overlayItems.get(polyline.getOverlayId());
			if (lastItem != null && lastItem.getInternalObject() != null) {
				Overlay r = (Overlay) lastItem.getInternalObject();
				r.remove();
			}

			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < polyline.getPoints().size(); i++) {
				points.add(new LatLng(((GeoCoordinate) polyline.getPoints().get(i)).getBd09Lat(),
						((GeoCoordinate) polyline.getPoints().get(i)).getBd09Lon()));
			}

			PolylineOptions polylineOption = null;

			// The geodesic flag picks a dotted line drawn with the arrow texture at a fixed width
			// of 15; otherwise the item's own color and width are used.
			if (polyline.isGeodesic()) {
				if(roadArrow == null)
					roadArrow = BitmapDescriptorFactory
						    .fromAsset("map_bd_road_green_arrow.png");
				polylineOption = new com.baidu.mapapi.map.PolylineOptions()
						.points(points).dottedLine(true)
						.customTexture(roadArrow).width(15).zIndex(100);
			} else {
				polylineOption = new com.baidu.mapapi.map.PolylineOptions()
						.points(points).color(polyline.getColor())
						.width(polyline.getWidth()).zIndex(100);
			}

			polyline.setInternalObject(baiduMap.addOverlay(polylineOption));
		}
		// Recorded even when the map is not loaded, with no internal object, so nothing needs
		// removing on the next call.
		overlayItems.put(polyline.getOverlayId(), polyline);
	}

	@Override
	public void setMapType(int index, int type) {
		 // The index argument is not used; type 2 maps to Baidu type 2, and every other value maps
		 // to 1.
		 int mapType = 1;
		
		 if(type == 2)
			 mapType = 2;
		
		 baiduMap.setMapType(mapType);
	}

	@Override
	public void reverseGeocode(final GeoCoordinate geo) {
		// Each request runs on a new thread with its own GeoCoder, and the answer comes back
		// through geoListener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GeoCoder mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(geoListener);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(new LatLng(geo.getBd09Lat(), geo.getBd09Lon())));
			}
		}).start();
	}

	@Override
	public float getMaxZoomLevel() {
		// Both limits are returned on the app's zoom scale; they require the map to be loaded.
		return zoomToFZoom(baiduMap.getMaxZoomLevel());
	}

	@Override
	public float getMinZoomLevel() {
		return zoomToFZoom(baiduMap.getMinZoomLevel());
	}

	OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				// Forward geocoding results are received but not used.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				} else {
				}
			}
		}

		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

			// Failed or empty lookups send no message, so the address listener is not called for
			// them.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				StringBuilder sb = new StringBuilder();
				sb.append(result.getAddress());
				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					// Appends at most the first two POIs, each after a comma as name, direction
					// and distance. Under 2000 it is shown in m, for example "…850m"; otherwise it
					// is divided by 1000 and shown in km.
					for (int i = 0; i < 2; i++) {
						if (i >= result.getPoiList().size()) {
							break;
						}
						sb.append(",");
						if (result.getPoiList().get(i).getDistance() < 2000) {
							sb.append(result.getPoiList().get(i).getName()
									+ result.getPoiList().get(i).getDirection()
									+ result.getPoiList().get(i).getDistance() + "m");
						} else {
							sb.append(result.getPoiList().get(i).getName()
									+ result.getPoiList().get(i).getDirection()
									+ result.getPoiList().get(i).getDistance() / 1000
									+ "km");
						}
					}
				}

				Message msg = new Message();
				msg.obj = sb.toString();
				// Goes through geocodeHandler so the listener runs on that handler's looper
				// thread, not on the geocoder callback thread.
				geocodeHandler.sendMessage(msg);
			}
		}
	};

	private Handler geocodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (geocodeListener != null) {
					geocodeListener.onAddress((String) msg.obj);
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};

	@Override
	public void setOnGeocodeListener(AddressListener listener) {
		geocodeListener = listener;
	}

	@Override
	public void setOnPopClickListener(PopClickListener listener) {
		popClickListener = listener;
	}

	@Override
	public void setCompassEnabled(boolean enabled) {
		// Expects the map to be loaded, since baiduMap is used directly when enabling.
		compassEnabled = enabled;
		if (enabled) {
			// The true argument turns on direction display for the location arrow, which the
			// sensor listener then updates through setMyLocationData.
			baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
						com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true,
						null));
			sensorManager.registerListener(sensorListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			// The marker is removed and cleared, so the next location fix after re-enabling
			// creates a new one.
			if (compassMarker != null) {
				compassMarker.remove();
				compassMarker = null;
			}
			sensorManager.unregisterListener(sensorListener);
		}
	}

	public BaiduMapFragment() {
		// The application context is used so the context, the registries and the sensor manager
		// all exist before the fragment is attached; the methods above rely on them from the
		// start.
		context = Application.getInstance();
		overlayItems = new ConcurrentHashMap<String, Overlay2>();
		markerItems = new ConcurrentHashMap<Overlay, Marker2>();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}
}
