package app.model;

/**
 * One track record; callers read and write the public fields directly.
 */
public class TrackPoint {

	public int id;
	public String deviceName;
	public String orderTime;
	public double lat;
	public double lng;
	public double speed;
	public String extra;
	public boolean selected;
	public String lacCellId;
	public int direction;
	public int altitude;
	public String orderTimeFormat;
	public int battery;
	public int sate;
}
