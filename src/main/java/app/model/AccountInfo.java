package app.model;

/**
 * Plain holder; every field is public and starts at Java defaults.
 */
public class AccountInfo {
	public String account;
	public String password;
	public String nickname;
	public String token;
	public String avatar;
	public int code;
}
