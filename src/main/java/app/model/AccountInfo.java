package app.model;

/**
 * One geofence row: its name, centre and radius as the server sends them. Every field is public
 * and starts at Java defaults.
 */
public class AccountInfo {
	public String name;
	public String lng;
	public String radius;
	public String lat;
	public String createTime;
	public int id;
}
