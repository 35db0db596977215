/*
 * Persists app settings and session values in one private SharedPreferences file named config.
 * Callers normally go through getInstance, which builds the single shared store on first use. Each
 * setter writes one key with commit, and the matching getter reads that key back, returning a
 * fixed default when the key has never been written. Values stay until they are overwritten, so
 * they survive restarts.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fw.gps.util.Application;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each accessor pair maps to exactly one preference key, and the key strings are the persisted
 * format, so renaming one orphans values saved under the old name.
 */
public class ConfigStore {
	/**
	 * Guards the lazy creation in getInstance so that two threads calling it at once still share
	 * one ConfigStore.
	 */
	private static Lock lock = new ReentrantLock();
	private static ConfigStore instance;
	private SharedPreferences prefs;

	/**
	 * Takes the context from Application first and uses the argument only when that is null; both
	 * paths open the same config file.
	 */
	public ConfigStore(Context context) {
		Context appContext = Application.getInstance().getAppContext();
		if (appContext == null)
			appContext = context;
		prefs = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);

	}

	/**
	 * Creates the store on the first call only; later calls ignore their context, so all callers
	 * share the prefs object the first call opened.
	 */
	public static ConfigStore getInstance(Context context) {
		lock.lock();
		if (instance == null) {
			instance = new ConfigStore(context);
		}
		lock.unlock();
		return instance;
	}

	public void setVipAddress(int num) {
		// commit writes to disk synchronously before returning, so a getter called right after
		// sees the new value; every setter below follows the same pattern.
		prefs.edit().putInt("VIPAddress", num).commit();
	}

	public int getVipAddress() {
		return prefs.getInt("VIPAddress", 0);
	}

	public void setVipUpload(int v) {
		prefs.edit().putInt("VIPUpload", v).commit();
	}

	public int getVipUpload() {
		// Unlike the other int settings, this one falls back to 15 rather than 0 when nothing has
		// been stored.
		return prefs.getInt("VIPUpload", 15);
	}

	public void setPaid(boolean isPaid) {
		// Stored under the key isPay, which differs from the method name, so code reading this
		// file directly must use that key; several pairs below do the same, such as setLoggedIn
		// with Login.
		prefs.edit().putBoolean("isPay", isPaid).commit();
	}

	public boolean isPaid() {
		return prefs.getBoolean("isPay", false);
	}

	public void setPaid2(boolean isPaid2) {
		prefs.edit().putBoolean("isPay2", isPaid2).commit();
	}

	public boolean isPaid2() {
		// Every boolean flag in this class defaults to false, so each switch reads as off until it
		// has been written.
		return prefs.getBoolean("isPay2", false);
	}

	public void setVip(boolean isVip) {
		prefs.edit().putBoolean("IsVIP", isVip).commit();
	}

	public boolean isVip() {
		return prefs.getBoolean("IsVIP", false);
	}

	public void setXm(boolean isXm) {
		prefs.edit().putBoolean("isXm", isXm).commit();
	}

	public boolean isXm() {
		return prefs.getBoolean("isXm", false);
	}

	public void setVoice(boolean isVoice) {
		prefs.edit().putBoolean("voice", isVoice).commit();
	}

	public boolean isVoice() {
		return prefs.getBoolean("voice", false);

	}

	public void setAccessKey(String key2018) {
		prefs.edit().putString("key2018", key2018).commit();
	}

	public String getAccessKey() {
		return prefs.getString("key2018", "");
	}

	public void setAd(boolean isShow) {
		prefs.edit().putBoolean("AD", isShow).commit();
	}

	public void setNewFeature201710(int num) {
		prefs.edit().putInt("new201710", num).commit();
	}

	public int getNewFeature201710() {
		return prefs.getInt("new201710", 0);
	}

	public void setNewFeature201803(int num) {
		prefs.edit().putInt("new201803", num).commit();
	}

	public int getNewFeature201803() {
		return prefs.getInt("new201803", 0);
	}

	public void setPrivacy(boolean isPrivacy) {
		prefs.edit().putBoolean("Privacy", isPrivacy).commit();
	}

	public boolean isPrivacy() {
		return prefs.getBoolean("Privacy", false);
	}

	public void setCheckLocationPermissions(boolean isCheck) {
		prefs.edit().putBoolean("CheckLocationPermissions", isCheck).commit();
	}

	public boolean isCheckLocationPermissions() {
		return prefs.getBoolean("CheckLocationPermissions", false);
	}

	public void setLoginRemember(boolean loginRemember) {
		prefs.edit().putBoolean("loginRemember", loginRemember).commit();
	}

	public boolean isLoginRemember() {
		return prefs.getBoolean("loginRemember", false);
	}

	public void setLocationPermissions(boolean isLocation) {
		prefs.edit().putBoolean("LocationPermissions", isLocation).commit();
	}

	public boolean isLocationPermissions() {
		return prefs.getBoolean("LocationPermissions", false);
	}

	public void setUserId(int userId) {
		prefs.edit().putInt("userId", userId).commit();
	}

	public int getUserId() {
		// A stored 0 and a missing value both read as 0.
		return prefs.getInt("userId", 0);
	}

	public void setUserName(String userName) {
		prefs.edit().putString("userName", userName).commit();
	}

	public String getUserName() {
		// The empty string is the default for every string setting except getDeviceListArray.
		return prefs.getString("userName", "");
	}

	public void setUserPass(String userPass) {
		prefs.edit().putString("userPass", userPass).commit();
	}

	public String getUserPass() {
		return prefs.getString("userPass", "");
	}

	public void setLoggedIn(boolean loggedIn) {
		prefs.edit().putBoolean("Login", loggedIn).commit();
	}

	public boolean isLoggedIn() {
		return prefs.getBoolean("Login", false);
	}

	public void setLoginType(int loginType) {
		prefs.edit().putInt("loginType", loginType).commit();
	}

	public int getLoginType() {
		return prefs.getInt("loginType", 0);
	}

	public void setServer(String server) {
		prefs.edit().putString("server", server).commit();
	}

	public String getServer() {
		return prefs.getString("server", "");
	}

	public void setTimeZone(String timeZone) {
		prefs.edit().putString("timeZone", timeZone).commit();
	}

	public String getTimeZone() {
		return prefs.getString("timeZone", "");
	}

	public void setPhoneNumber(String phoneNumber) {
		prefs.edit().putString("PhoneNumber", phoneNumber).commit();
	}

	public String getPhoneNumber() {
		return prefs.getString("PhoneNumber", "");
	}

	public void setServerPath(String serverPath) {
		prefs.edit().putString("serverPath", serverPath).commit();
	}

	public String getServerPath() {
		return prefs.getString("serverPath", "");
	}

	/**
	 * Returns false without reading any preference, so its result never changes with stored data.
	 */
	public boolean isUnsupported() {
		return false;
	}

	public void setMapType(int type) {
		prefs.edit().putInt("mapType", type).commit();
	}

	public int getMapType() {
		return prefs.getInt("mapType", 0);
	}

	public void setDeviceListArray(String listArray) {
		prefs.edit().putString("deviceListArray", listArray).commit();
	}

	public String getDeviceListArray() {
		// Defaults to the four-character string 0000 rather than an empty string when no list has
		// been saved.
		return prefs.getString("deviceListArray", "0000");
	}

	public void setAlarmAlert(boolean isAlert) {
		prefs.edit().putBoolean("AlarmAlert", isAlert).commit();
	}

	public boolean isAlarmAlert() {
		return prefs.getBoolean("AlarmAlert", false);
	}

	public void setAlertVibration(boolean isAlert) {
		prefs.edit().putBoolean("AlertVibration", isAlert).commit();
	}

	public boolean isAlertVibration() {
		return prefs.getBoolean("AlertVibration", false);
	}

	public void setAlertSound(boolean isAlert) {
		prefs.edit().putBoolean("AlertSound", isAlert).commit();
	}

	public boolean isAlertSound() {
		return prefs.getBoolean("AlertSound", false);
	}

	public void setPayType(int num) {
		prefs.edit().putInt("PayType", num).commit();
	}

	public int getPayType() {
		return prefs.getInt("PayType", 0);
	}

	public void setSelectedDevice(int num) {
		prefs.edit().putInt("selectedDevice", num).commit();
	}

	/**
	 * Both selected-device getters default to 0, which a caller cannot tell apart from a stored 0.
	 */
	public int getSelectedDevice() {
		return prefs.getInt("selectedDevice", 0);
	}

	public void setSelectedDeviceModel(int num) {
		prefs.edit().putInt("SelectedDeviceModel", num).commit();
	}

	public int getSelectedDeviceModel() {
		return prefs.getInt("SelectedDeviceModel", 0);
	}

	public void setSelectedDeviceName(String deviceName) {
		prefs.edit().putString("selectedDeviceName", deviceName).commit();
	}

	public String getSelectedDeviceName() {
		return prefs.getString("selectedDeviceName", "");
	}

	public void setCommand(String command) {
		prefs.edit().putString("command", command).commit();
	}

	public String getCommand() {
		return prefs.getString("command", "");
	}

	public void setMonitorPhone(String monitorPhone) {
		prefs.edit().putString("MonitorPhone", monitorPhone).commit();
	}

	public String getMonitorPhone() {
		return prefs.getString("MonitorPhone", "");
	}

	public void setOuserId(int num) {
		prefs.edit().putInt("OuserId", num).commit();
	}

	public int getOuserId() {
		return prefs.getInt("OuserId", 0);
	}
	public void setRiskUrl(String riskUrl) {
		prefs.edit().putString("RiskUrl", riskUrl).commit();
	}

	public void setHasRisk(boolean Risk) {
		prefs.edit().putBoolean("HasRisk", Risk).commit();
	}
}
