package app.model;

/**
 * One alarm message row, as the server sends it. Plain data holder; all fields are public and
 * mutable, with no validation.
 */
public class DeviceInfo2 {
	public int id;
	public String name;
	public String warn;
	public String deviceDate;
	public String createDate;
	public boolean enabled;

}
