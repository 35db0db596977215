package app.model;

/**
 * Plain data holder; all fields are public and mutable, with no validation.
 */
public class DeviceInfo2 {
	public int deviceId;
	public String name;
	public String phone;
	public String remark;
	public String address;
	public boolean enabled;

}
