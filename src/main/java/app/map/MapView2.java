/*
 * Declares what a map screen needs from a map backend: camera status, markers, polylines, reverse
 * geocoding, compass, lifecycle forwarding and callbacks. Callbacks are nested one-method
 * interfaces registered through the setOn methods, and the tile URL templates are shared
 * constants.
 */
package app.map;

import java.util.List;
import java.util.Locale;

public interface MapView2 {
	/**
	 * The {$s} and three %d placeholders are filled in by the code that uses these templates; the
	 * language and country part is fixed from Locale.getDefault() when the interface is
	 * initialised.
	 */
	String NORMAL_TILE_URL = "http://mt{$s}.google.com/vt/lyrs=m&hl=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase() + "&gl=cn&scale=1&x=%d&y=%d&z=%d";
	String HYBRID_TILE_URL = "http://mt{$s}.google.com/vt/lyrs=s,m&hl=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toUpperCase() + "&gl=cn&scale=1&x=%d&y=%d&z=%d";
	
	/**
	 * 根据经纬度坐标查询地址
	 */
	void reverseGeocode(GeoCoordinate coordinate);

	void setMapStatus(MapStatus2 item);
	void setZoom(float zoom);
	void clearOverlays();
	void addPolyline(Polyline2 item);
	void setCompassEnabled(boolean enable);

	void zoomToSpan(List<GeoCoordinate> item);
	
	MapStatus2 getMapStatus();
	
	float getMaxZoomLevel();
	float getMinZoomLevel();
	
	void selectMarker(Marker2 item);
	void addOrUpdateMarker(Marker2 item);
	void removeMarker(Marker2 item);
	void hideInfoWindow();
	
	void setMapType(int mapType, int mapLanguage);
	
	void onDestroy();
	void onPause();
	void onResume();

	void setMyLocationEnabled(boolean enable);
	void setOnFMapLoadedListener(MapLoadedListener listener);
	void setOnFMapStatusChangedListener(StatusListener listener);

	void setOnFMyLocationListener(LocationListener2 listener);
	void setOnGeocodeListener(AddressListener listener);

	void setOnPopClickListener(PopClickListener onPopClickListener);

	public interface MapLoadedListener {
		void onMapLoaded();
	}
	
	public interface StatusListener {
		void onStatusChanged(MapStatus2 item);
	}
	
	public interface AddressListener {
		void onAddress(String address);
	}

	public interface LocationListener2 {
		void onLocation(GeoCoordinate item);
	}
	
	public interface PopClickListener {
		void onPopClick(Marker2 item);
	}
}
