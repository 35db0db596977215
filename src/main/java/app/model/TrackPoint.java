package app.model;

/**
 * One position of a device; callers read and write the public fields directly.
 */
public class TrackPoint {

	public int deviceId;
	public String deviceName;
	public String time;
	public double latitude;
	public double longitude;
	public double speed;
	public String statusText;
	public boolean isStop;
	public String course;
	public int statusCode;
	public int voice;
	public String stopMinutes;
	public int isXm;
	public int positionType;
}
