/*
 * Plain holder for one user's login name, display name, IDs, level and open flag.
 */
package com.fw.gps.model;

public class UserModel {
	public String loginName;
	public String userName;
	public int userID;
	public int level;
	public int parentID;
	public int isOpen;
}
