/*
 * Sends one form-encoded HTTP POST to serverPath/methodName on a background thread and reduces the
 * XML reply to the text of its first element. The result goes to every registered
 * WebServiceListener, either through a Handler or directly on the worker thread. Callers construct
 * an instance, register listeners with addWebServiceListener, then start the request with SyncGet
 * or SyncGetReturnByThread. Handlers show a loading dialog before the request and dismiss it
 * afterwards. The static isSupportGZIP flag is shared by all instances and turns gzip off once a
 * reply fails to decompress.
 */
package com.fw.gps.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.yiwenneutral.R;

import app.util.ConfigStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {


	/**
	 * A non-null dialog string is the text of the loading dialog, and null means no dialog is
	 * shown; gzip stays off.
	 */
	public WebService(Context c,int id,String dialog,String method){
		methodName=method;
		context=c;
		serverPath=ConfigStore.getInstance(context).getServerPath();
		this.id=id;
		this.dialog=dialog;
		gzip=false;
	}

	/**
	 * The gzip argument counts only while the static isSupportGZIP is still true, so once one
	 * reply fails to unzip, instances built here send uncompressed requests.
	 */
	public WebService(Context c,int id,String dialog,String method,boolean gzip){
		methodName=method;
		context=c;
		serverPath=ConfigStore.getInstance(context).getServerPath();
		this.id=id;
		this.dialog=dialog;
		if(isSupportGZIP) {
			this.gzip = gzip;
		} else {
			this.gzip = false;
		}
	}

	/**
	 * When dialog is true the loading text comes from the string resource; when false the dialog
	 * field stays null and no dialog appears.
	 */
	public WebService(Context c,int id,boolean dialog,String method){
		methodName=method;
		context=c;
		serverPath=ConfigStore.getInstance(context).getServerPath();
		this.id=id;
		if(dialog){
			this.dialog=(String)c.getResources().getText(R.string.loading);
		}
		gzip=false;
	}

	/**
	 * Here gzip is stored exactly as passed, without checking isSupportGZIP.
	 */
	public WebService(Context c,int id,boolean dialog,String method,boolean gzip){
		methodName=method;
		context=c;
		serverPath=ConfigStore.getInstance(context).getServerPath();
		this.id=id;
		if(dialog){
			this.dialog=(String)c.getResources().getText(R.string.loading);
		}
		this.gzip=gzip;
	}
	
	/**
	 * Takes the server base path from the caller instead of from ConfigStore.
	 */
	public WebService(Context c,String serverPath,int id,boolean dialog,String method){
		methodName=method;
		context=c;
		this.serverPath=serverPath;
		this.id=id;
		if(dialog){
			this.dialog=(String)c.getResources().getText(R.string.loading);
		}
		gzip=false;
	}
	
	/**
	 * Fallback Key value, sent for Login, WxPay2 and AliPay2 and whenever ConfigStore has no
	 * non-empty access key.
	 */
	private String Key="YOUR_API_KEY";
	private static final String NAMESPACE = "http://tempuri.org/";
	private String serverPath;
	private String methodName;
	private int id;
	private boolean returnByThread;
	private String dialog;
	private boolean gzip;
	/**
	 * Static, so it is shared by every instance; Get sets it to false when a gzip-requested reply
	 * cannot be decompressed.
	 */
	private static boolean isSupportGZIP=true;
	
	private Context context;
	private Dialog loadingProgressDialog;
	
	@SuppressWarnings("unchecked")
	private void SetProperty(HashMap<String, Object> property){
		for (Map.Entry<String, Object> item : property.entrySet()) {
			try {
				if(postMessage!=null&&postMessage.length()!=0){
					postMessage+="&"+item.getKey()+"="+URLEncoder.encode((String)item.getValue().toString(), "utf-8");
				}else{
					postMessage=item.getKey()+"="+URLEncoder.encode((String)item.getValue().toString(), "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Login, WxPay2 and AliPay2 always send the fixed Key; every other method sends the stored
		// access key when it is non-empty.
		if(!methodName.equals("Login")&&!methodName.equals("WxPay2")&&!methodName.equals("AliPay2")){
			if(ConfigStore.getInstance(context).getAccessKey() != null && ConfigStore.getInstance(context).getAccessKey().length() > 0){
				try {
					postMessage+="&Key="+URLEncoder.encode(ConfigStore.getInstance(context).getAccessKey(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				postMessage+="&Key="+Key;
			}
		}else{
			postMessage+="&Key="+Key;
		}
	}
	
	/**
	 * Form body built by SetProperty and read by Get on the worker thread.
	 */
	String postMessage;
	/**
	 * Returns at once; the request runs on a new thread, and listeners are called through mhandler
	 * on the looper of the thread that created this object.
	 */
	public void SyncGet(HashMap<String, Object> property){
		returnByThread=false;
		SetProperty(property);
		getThread=new Thread(getRunnable);
		getThread.start();
	}
	
	/**
	 * Same as SyncGet except that listeners are called directly on the worker thread, so they must
	 * not touch views.
	 */
	public void SyncGetReturnByThread(HashMap<String, Object> property){
		returnByThread=true;
		SetProperty(property);
		getThread=new Thread(getRunnable);
		getThread.start();
	}
	
	private String result=null;
	private Thread getThread = null;
	
	/**
	 * Posts the body, reads the whole reply into memory, decompresses it if gzip was requested,
	 * then returns the text of the first XML element. Returns null on any network or I/O failure.
	 */
	private String Get() {
		try {
			URL url = new URL(serverPath + "/" + methodName);  
			byte[] requestData = postMessage.getBytes();
			if (Application.isDebug) {
				// the key value is masked so it does not end up in the log
				android.util.Log.i("WebService",
						"Request[" + methodName + "]:" + requestData.length
								+ "," + postMessage.replaceAll("Key=[^&]*", "Key=***"));
			}
			
			HttpURLConnection urlConn= (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set (5 seconds); reading the reply has no timeout here.
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			
			if(gzip) {
				urlConn.setRequestProperty("Accept-Encoding", "gzip");
			}
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length comes from the same byte array that is written next, so the header
			// matches the body.
			urlConn.setRequestProperty("Content-Length",
					String.valueOf(requestData.length));
			urlConn.getOutputStream().write(requestData);// 输入参数  
			urlConn.getOutputStream().flush();
			urlConn.getOutputStream().close();  

			
			InputStream is=urlConn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf=new byte[1024];
			int len = 0; 
			while((len=is.read(buf))!=-1){
				out.write(buf,0,len);
			}
			byte[] outBytes = out.toByteArray();
			byte[] reponseData = outBytes;
			// unGZip returns null when the reply is not gzip data. The raw bytes are then kept,
			// and isSupportGZIP is cleared so later instances built through the gzip-checking
			// constructor stop asking for gzip.
			if(gzip) {
				byte[] reponseDataGZIP = unGZip(outBytes);
				if(reponseDataGZIP != null) {
					reponseData = reponseDataGZIP;
					if (Application.isDebug) {
						android.util.Log.i("WebService", "Reponse[" + methodName
								+ "]:" + reponseData.length + ",GZIP:"
								+ outBytes.length + "," + new String(reponseData, "UTF-8"));
					}
				} else {
					isSupportGZIP=false;
					if (Application.isDebug) {
						android.util.Log.i("WebService", "Reponse[" + methodName
								+ "]:" + reponseData.length + ","
								+ new String(reponseData, "UTF-8"));
					}
				}
			} else {
				if (Application.isDebug) {
					android.util.Log.i("WebService", "Reponse[" + methodName
							+ "]:" + reponseData.length + ","
							+ new String(reponseData, "UTF-8"));
				}
			}
			out.close();
			is.close();
			
			String result = null;  
			// Only the first start tag is read. For a reply like <string>payload</string> the
			// result is "payload". If that element has child elements, nextText throws, the
			// exception is caught and null is returned.
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(reponseData),"UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						result = parser.nextText();
						return result;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {  
				e.printStackTrace();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Compresses a whole byte array in memory; returns null if compression throws.
	 */
	public static byte[] GZip(byte[] bContent) {
		byte[] bResult;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream pOut = new GZIPOutputStream(out);
			pOut.write(bContent);
			pOut.finish();
			pOut.close();
			bResult = out.toByteArray();
			out.close();
		} catch (Exception e) {
			bResult = null;
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Decompresses a whole gzip byte array in memory. Returns null for input that is not valid
	 * gzip, which Get uses as its test for whether the server compressed the reply.
	 */
	public static byte[] unGZip(byte[] bContent) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bContent);
			GZIPInputStream gzipStream = new GZIPInputStream(in);

			int len = 0;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			while ((len = gzipStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] bResult = outStream.toByteArray();
			outStream.close();
			gzipStream.close();
			in.close();
			return bResult;
		} catch (Exception e) {
			try {
				e.printStackTrace();
				return null;
			} catch (Exception e2) {
				e2.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * The lock serialises add and remove calls on the listener Vector.
	 */
	private Lock WebServiceRepositorylock = new ReentrantLock();
	private Vector<WebServiceListener> WebServiceRepository = new Vector<WebServiceListener>();
	public void addWebServiceListener(WebServiceListener dl) {
		WebServiceRepositorylock.lock();
		try {
			WebServiceRepository.addElement(dl);
		} finally {
			WebServiceRepositorylock.unlock();
		}
	}
	public void removeWebServiceListener(WebServiceListener dl) {
		WebServiceRepositorylock.lock();
		try {
			WebServiceRepository.remove(dl);
		} finally {
			WebServiceRepositorylock.unlock();
		}
	}
	
	/**
	 * Calls listeners in registration order with the given method name, id and result. An
	 * exception from one listener is caught and printed, and the listeners after it are skipped.
	 */
	public void notifyGet(String methodName,int id,String result) {
		try {
			Enumeration<WebServiceListener> enumeration = WebServiceRepository.elements();
			WebServiceListener dl;
			while (enumeration.hasMoreElements()) {
				dl = enumeration.nextElement();
				dl.onWebServiceReceive(methodName,id,result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface WebServiceListener extends EventListener {
		public void onWebServiceReceive(String methodName,int id,String result);
	}
	
	/**
	 * The show message is posted before the request and the dismiss message after notification.
	 * Both handlers belong to the same looper, so the dialog is shown before it is dismissed, and
	 * in SyncGet mode the listeners run before the dismissal.
	 */
	private Runnable getRunnable = new Runnable() {
		public void run() {
			if (dialog != null)
				loadingDialogHandler.sendEmptyMessage(0);
			result = Get();
			if (!returnByThread)
				mhandler.sendEmptyMessage(0);
			else
				notifyGet(methodName, id, result);
			if (dialog != null)
				loadingDialogDismissHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Bound to the looper of the constructing thread; it reads the result field that the worker
	 * thread set before sending the message.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				notifyGet(methodName, id, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The dialog is built inside the handler because views must be created on the looper thread.
	 */
	private Handler loadingDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = createLoadingDialog(context, dialog);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The null check covers the case where creating or showing the dialog threw.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if(loadingProgressDialog!=null){
					loadingProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows the internet-error toast only for instances that have loading-dialog text.
	 */
	private Handler loadingErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (dialog != null)
					Toast.makeText(context, R.string.waring_internet_error, 3000).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Inflates the progress layout, starts the spin animation on its image and sets the message
	 * text. The dialog is not cancelable, so the back key cannot close it while a request runs.
	 * Its content is the inner dialog_view layout, stretched to fill the dialog.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progressdialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog); 
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
