/*
 * Plain holder for one track point of a device: position, time, course, speed and stop state.
 */
package com.fw.gps.model;

public class Location {
	public int deviceid;
	public String name;
	public String time;
	public double lng;
	public double lat;
	public String course;
	public double speed;
	public String strStatus;
	public int intStatus;
	public boolean isStop;
	public String StopTime;
	public int isGPS;
}
