/*
 * Asks a remote app-info service whether this installed build should show an update prompt or an
 * advertisement, and reacts to the JSON reply. checkUpdate gathers the app name, configured
 * server, version name, locale, login name and device model and hands them to a WebServiceClient.
 * It registers a listener in which the reply's state field selects the branch: 1 builds a
 * non-cancelable update dialog, and 2 shows a bottom-anchored AdDialog holding an image and a skip
 * or countdown button. Both branches open the reply's URL through an ACTION_VIEW intent. The
 * activity given to the constructor supplies every dialog, resource and intent, so it must still
 * be alive when the reply arrives.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.fw.gps.yiwenneutral.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateChecker {
    private SharedPreferences preferences;
    private Activity activity;
    private ImageLoader imageLoader;
    
    /**
     * Dialog that uses the app's dialog style and, each time it is shown, pins its window to the
     * bottom of the screen.
     */
    public class AdDialog extends AlertDialog {
      
		public AdDialog(Context context) {  
			  super(context, R.style.dialog);
        }

        /**
         * Calls super.show() and then rewrites the window attributes: full width, height wrapping
         * the content, gravity bottom. Clearing the decor view's padding lets the content reach
         * the screen edges.
         */
        public void show() {  
            super.show();  
            WindowManager.LayoutParams params = getWindow().getAttributes();  
            params.gravity = Gravity.BOTTOM;  
            params.width = WindowManager.LayoutParams.FILL_PARENT;  
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);  
        }  
    }  
    
    /**
     * Keeps the activity for later UI work, opens the private "config" preferences, and takes the
     * shared ImageLoader used for the ad picture.
     */
    public AppUpdateChecker(Activity activity)
    {
    	this.activity = activity;
        this.preferences = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
        this.imageLoader = ImageLoader.getInstance(activity);
    }
    /**
     * Reads versionName from this app's own PackageInfo; any lookup failure is logged and gives an
     * empty string, which is still sent as AppVersion.
     */
    public String getVersionName()
    {
    	try {
 			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
 			return pinfo.versionName;
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
    	return "";
    }
    public void checkUpdate(final String loginName)
    {
    	// Fixed endpoint, request id 0 and showMessage false, so no loading dialog or error toast
    	// appears and a failure only produces a null reply.
    	final WebServiceClient client = new WebServiceClient(activity,"http://api.appinfo.example/AppInfo.asmx",0,false,"GetAppInfo");
    	HashMap params = new HashMap();
	    params.put("AppType", "android");
	    params.put("AppName", activity.getResources().getString(R.string.app_name));
	    ConfigStore configStore = ConfigStore.getInstance(activity);
	    params.put("AppUrl",configStore.getServer());
	    params.put("AppVersion", getVersionName());
	    params.put("Language", Locale.getDefault().toString());
	    params.put("LoginName", loginName);
	    params.put("PhoneInfo", android.os.Build.BRAND + " " + android.os.Build.MODEL);
	    client.addListener(new WebServiceClient.ResponseListener() {
			@Override
			public void onResponse(String methodName, int requestId, String response) {
				// A failed request reaches the listener as null, so a network or parse error ends
				// here without any UI.
				if(response==null||response.length()<=0)
					return;
				try {
					final JSONObject json = new JSONObject(response);
					// getInt throws JSONException if state is missing; the catch at the end of the
					// listener swallows it and nothing is shown.
					int appState = json.getInt("state");
					if(appState==1)//版本更新  A.更新 B.取消并强制退出本软件
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(json.getString("Msg"));
						builder.setTitle(R.string.notice);
						// IsCancel 1 gives two buttons: confirm opens the URL, and cancel ends the
						// process. Any other value gives a single confirm button in the negative
						// slot that only opens the URL.
						if(json.getInt("IsCancel")==1)//强制更新
						{
							builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									try{
									// Sets the private mShowing flag on the dialog's superclass to
									// false so the automatic dismiss after the button click does
									// nothing and the prompt stays up behind the browser.
									Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(arg0, false);
									try {
										Intent intent = new Intent();
										intent.setData(Uri.parse(json.getString("URL")));
										intent.setAction(Intent.ACTION_VIEW);
										activity.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								}
							});
							builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										try {
											// Puts mShowing back to true so the dismiss() call
											// below really closes the dialog before the process is
											// ended.
											Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(arg0, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									arg0.dismiss();
									// Exits the VM and then kills the process by pid, so declining
									// this prompt leaves no part of the app running.
									System.exit(1);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
						}else
						builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(arg0, false);
									try {
										Intent intent = new Intent();
										intent.setData(Uri.parse(json.getString("URL")));
										intent.setAction(Intent.ACTION_VIEW);
										activity.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						final Dialog dialog = builder.create();
						// With cancel disabled, Back does nothing, and the key listener also
						// consumes the Search key, so the dialog can only be left through its
						// buttons.
						dialog.setCancelable(false);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface arg0,int keyCode, KeyEvent arg2) {
								if(keyCode==KeyEvent.KEYCODE_SEARCH){
									return true;
								}else
								return false;
							}
						});
						dialog.show();
					}else if(appState==2)//广告页
					{
						// The ad dialog is shown before its content view is set at the end of this
						// branch.
						final AdDialog adDialog = new AdDialog(activity);
						View view = LayoutInflater.from(activity).inflate(R.layout.activity_ywad, null);  
					    final ImageView imageView = (ImageView)view.findViewById(R.id.iv_ad);
					    final Button button = (Button)view.findViewById(R.id.btn_skip);
						adDialog.show();  
						Display display = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
						int width = display.getWidth();
						int height = display.getHeight();//为获取屏幕宽、高  
						// Sized to the full display width and height, and later passed to
						// setContentView; together with FIT_XY the picture is stretched to fill
						// the screen.
						android.view.ViewGroup.LayoutParams p = new android.view.ViewGroup.LayoutParams(width, height);  
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageLoader.displayImage(imageView,json.getString("Pic"), 0);
						// Type picks the skip-button mode and Seconds the countdown length; both
						// are required ints in the reply.
						final int type = json.getInt("Type");
						final int seconds = json.getInt("Seconds");
						button.setOnClickListener(new View.OnClickListener() {    
				            public void onClick(View v) {    
				            	adDialog.cancel();
				            }    
				        });
				        // Type 0 disables the button and only counts down; type 1 lets the user
				        // skip during the countdown; type 2 shows a skip label without a timer.
				        // Any other value leaves the button as the layout defined it, with no
				        // timer.
				        if(type==0)
				        {
				        	button.setEnabled(false);
				          	// Worked example: Seconds 5 gives 5000 ms with a tick every 1000 ms,
				          	// and integer division truncates, so 3999 ms left shows "3秒". onFinish
				          	// closes the ad automatically.
				          	final CountDownTimer timer = new CountDownTimer(seconds*1000, 1000) {    
					            @Override    
					            public void onTick(long millisUntilFinished) {  
					            	button.setText(millisUntilFinished / 1000+"秒");  
					            }    
					            @Override    
					            public void onFinish() {    
					            	adDialog.cancel();
					            }    
					        }; 
							timer.start();
				        }else if(type==1)
				        {
				        	// Same countdown as type 0, but the button stays enabled and its label
				        	// puts a skip line above the remaining seconds.
				        	final CountDownTimer timer = new CountDownTimer(seconds*1000, 1000) {    
					            @Override    
					            public void onTick(long millisUntilFinished) {  
					            	button.setText("跳过\r\n"+millisUntilFinished / 1000+"秒");  
					            }    
					            @Override    
					            public void onFinish() {    
					            	adDialog.cancel();
					            }    
					        }; 
							timer.start();
				        }else if(type==2)
				        {
				        	button.setText("跳过");
				        }
				        adDialog.setContentView(view, p);  
				        // Tapping the picture opens the reply's URL in a browser and then closes
				        // the ad; if URL is missing, the ad still closes.
				        imageView.setOnClickListener(new View.OnClickListener() {    
				            public void onClick(View v) {    
				            	Intent intent = new Intent();
								try {
									intent.setData(Uri.parse(json.getString("URL")));
									intent.setAction(Intent.ACTION_VIEW);
					        		activity.startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								adDialog.cancel();
				            }    
				        });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}    

			}

        });
        client.requestAsync(params);
    }
}
