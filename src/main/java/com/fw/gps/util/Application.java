/*
 * Holds process-wide state: a singleton reference, a thread-safe HTTP client, a lazily loaded JSON
 * array backed by ConfigStore, user collections, and a list of registered activities. onCreate
 * publishes the instance and context, records whether the build is debuggable, then calls
 * initSdks. initSdks returns at once unless ConfigStore reports the privacy flag; only then are
 * the HTTP client, notification channels, image loader, crash handler and the Baidu and AMap SDKs
 * set up, so getHttpClient returns null until that happens. logout clears the user collections and
 * stored credentials and sends the user to Login, while finishAllActivities closes activities
 * registered through addActivity.
 */
package com.fw.gps.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.amap.api.location.AMapLocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.activity.Login;
import com.fw.gps.yiwenneutral.service.Alert;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.ConfigStore;
import app.util.CrashHandler;
import app.util.NotificationHelper;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Application extends MultiDexApplication {
    public static boolean isDebug;

    public static boolean globalFlag;
	private static JSONArray cachedArray;
    /**
     * logout assigns a fresh empty map here rather than clearing it, so code still holding the old
     * reference keeps the old contents.
     */
    public static Map usersById=new HashMap();
    public boolean enabled=true;
	/**
	 * Like usersById, logout replaces this list with a new one instead of clearing it.
	 */
	public static List userTree= new ArrayList();
    /**
     * Entries stay until removeActivity is called; finishAllActivities finishes them but does not
     * remove them.
     */
    private List activities= new ArrayList();

    public static String historyReply;

    public static boolean deviceListDirty;

    public static WindowManager windowManager;

    /**
     * Set in onCreate; getInstance returns null before that, and getCachedArray passes this value
     * to ConfigStore.
     */
    private static Application instance;
    /**
     * First set to this object in attachBaseContext, then replaced with getApplicationContext() in
     * onCreate.
     */
    private static Context appContext;
    public static String tag = "ACSH";

    public static String wxAppId = "YOUR_WECHAT_APP_ID";

    /**
     * Only assigned by initSdks after the privacy check passes; each call to initSdks builds a new
     * client.
     */
    private HttpClient httpClient;

    public static Application getInstance() {
        return instance;
    }

    public HttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * Builds an HTTP/1.1 client with 20-second connect and read timeouts and 8 KB socket buffers;
     * the ThreadSafeClientConnManager lets one client serve concurrent requests, with http on port
     * 80 and https on 443.
     */
    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(http);
        schemeRegistry.register(https);

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

	/**
	 * Tests the FLAG_DEBUGGABLE bit of the application flags; any exception while reading them
	 * leaves the result false.
	 */
	public static boolean isDebuggable(Context ctx) {
		boolean debuggable = false;
		try {
			ApplicationInfo appinfo = ctx.getApplicationInfo();
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception ex) {
		}
		return debuggable;
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here lets classes from secondary dex files load before onCreate
        // runs; onCreate calls it again.
        MultiDex.install(base);
        this.appContext = this;
    }
	
	/**
	 * Lazily parses the stored string as a JSON object and takes its "arr" array; if parsing fails
	 * the field stays null, null is returned, and the next call tries again.
	 */
	public static JSONArray getCachedArray(){
		if(cachedArray==null){
			try {
				cachedArray = new JSONObject(ConfigStore.getInstance(instance).getDeviceListArray()).getJSONArray("arr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cachedArray;
		
	}
	
	/**
	 * Replaces the in-memory array and stores the whole reply, which getCachedArray reads back.
	 */
	public void cacheArray(JSONArray array,String key){
		// Once this is non-null, getCachedArray returns it directly and no longer reads the store.
		cachedArray = array;
		ConfigStore.getInstance(instance).setDeviceListArray(key);
	}
	public void addActivity(Activity activity){
		activities.add(activity);
	}
    /**
     * Clears user collections, the access key and the logged-in flag, stops the Alert service
     * unless ConfigStore reports unsupported, then opens Login and finishes only the calling
     * activity.
     */
    public void logout(Activity activity){
        userTree = new ArrayList();
        usersById = new HashMap();
    	ConfigStore.getInstance(this).setAccessKey("");
    	ConfigStore.getInstance(this).setLoggedIn(false);
    	if (!ConfigStore.getInstance(this).isUnsupported()) {
            Intent intent = new Intent(activity, Alert.class);
            // Setting the package keeps stopService aimed at this app's own Alert service.
            intent.setPackage(activity.getPackageName());
            stopService(intent);
        }
    	Intent intent = new Intent();
    	intent.setClass(activity, Login.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	activity.startActivity(intent);
    	activity.finish();
    } 

	/**
	 * Finishes each registered activity that is not already finishing; a retry starts from the
	 * first entry again, and entries already finishing are skipped.
	 */
	public void finishAllActivities(){
		try{
			for(Activity activity:(List<Activity>) activities){
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}catch (ConcurrentModificationException e) {
			// the list changed while iterating; start over
			finishAllActivities();
		}

	}

    public void removeActivity(Activity activity){
		activities.remove(activity);
	}

    public Context getAppContext(){
    	return appContext;
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
        Application.instance = this;
        MultiDex.install(this);
        // The assignment inside the argument stores the application context before isDebuggable
        // reads its flags.
        Application.isDebug = Application.isDebuggable(appContext = getApplicationContext());
        windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);

        initSdks();
    }

    public void initSdks() {
        // Without the privacy flag nothing below runs, leaving httpClient null and the SDKs
        // uninitialized.
        if (!ConfigStore.getInstance(appContext).isPrivacy())
            return;

        this.httpClient = createHttpClient();

        NotificationHelper.createChannels(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Disk cache is capped at 1024 * 1024 * 50 = 52,428,800 bytes and at most 100 files.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options)
                .diskCacheSize(1024 * 1024 * 50)
                .diskCacheFileCount(100).writeDebugLogs().build();
        ImageLoader.getInstance().init(configuration);

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());

        // Privacy agreement is recorded before initialize; a BaiduMapSDKException from initialize
        // is caught so the AMap setup below still runs.
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        try {
            SDKInitializer.initialize(getApplicationContext());
            SDKInitializer.setCoordType(CoordType.BD09LL);
        } catch (BaiduMapSDKException e){
        }

        // AMap is told the privacy notice was shown and accepted before any location client is
        // created.
        AMapLocationClient.updatePrivacyShow(getApplicationContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(getApplicationContext(), true);
    }
}
