package app.model;

/**
 * One track record; callers read and write the public fields directly.
 */
public class TrackPoint {

	public int recordId;
	public String deviceName;
	public String time;
	public double latitude;
	public double longitude;
	public double speed;
	public String extra;
	public boolean alarm;
	public String location;
	public int direction;
	public int signal;
	public String status;
	public int battery;
	public int satellites;
}
