/*
 * Posts form-encoded parameters to a web service method addressed as serviceUrl/methodName on a
 * background thread, and passes the text of the reply's first XML element to registered listeners.
 * A caller constructs a client, adds ResponseListener objects, then calls requestAsync or
 * requestDirect; both build postBody, always append a Key parameter and start a new thread running
 * requestTask. The Handler fields bind to the looper of the thread that created the client.
 * Showing and dismissing the loading dialog, error toasts and, in async mode, listener callbacks
 * therefore run on that thread, while requestDirect calls listeners on the worker thread. A null
 * reply means the request or the parse failed.
 */
package app.util;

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

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceClient {
	/**
	 * When true, the request asks for gzip and postRequest tries to unzip the reply.
	 */
	private boolean useGzip;
	/**
	 * Static, so it is shared by every client in the process: once one reply fails to unzip it
	 * stays false, and the last constructor then stops asking for gzip.
	 */
	private static boolean gzipSupported = true;
	private String serviceUrl;
	/**
	 * Sent as Key for the fixed list of method names in buildPostBody, or whenever no stored
	 * access key exists.
	 */
	private String defaultKey = "YOUR_API_KEY";
	private int requestId;
	private String loadingMessage;
	private String methodName;
	/**
	 * Written by the worker thread in requestTask and read by notifyHandler once its message runs.
	 */
	private String response = null;
	private Dialog progressDialog;
    private Context context;
    /**
     * Chooses between callbacks through notifyHandler on the creating thread (false) and callbacks
     * directly on the worker thread (true).
     */
    private boolean callbackDirect;
    private Thread thread = null;
    private Vector listeners = new Vector();
	/**
	 * Guards only additions to listeners; notifyListeners walks the vector without taking it.
	 */
	private  Lock lock = new ReentrantLock();
    /**
     * Order matters: the show-dialog message is queued before the blocking post, and the dismiss
     * message after delivery. Because both handlers share one looper, in async mode the dialog
     * closes only after the listeners have run.
     */
    private Runnable requestTask = new Runnable() {
        public void run() {
        	if(loadingMessage != null)
        		showDialogHandler.sendEmptyMessage(0);
        	response = postRequest();
        	if(!callbackDirect)
        		notifyHandler.sendEmptyMessage(0);
        	else
        		notifyListeners(methodName,requestId,response);
        	if(loadingMessage != null)
        		dismissDialogHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Delivers the stored response to listeners on the thread whose looper this handler captured;
     * listener exceptions are caught and logged here.
     */
    private Handler notifyHandler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
              try
              {
          		super.handleMessage(msg);
	        	notifyListeners(methodName,requestId,response);
              }
              catch (Exception e) {
      			e.printStackTrace();
      		}
        }  
    };
    /**
     * Keeps the created dialog in progressDialog so dismissDialogHandler can close the same
     * instance.
     */
    private Handler showDialogHandler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
              try
              {
            	super.handleMessage(msg);
            	progressDialog = createProgressDialog(context, loadingMessage);
        		progressDialog.show();
              }
              catch (Exception e) {
      			e.printStackTrace();
      		}
        }  
    };
    private Handler dismissDialogHandler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
              try
              {
            	super.handleMessage(msg);
          		if(progressDialog != null)
        			progressDialog.dismiss();
              }
              catch (Exception e) {
      			e.printStackTrace();
      		}
        }  
    };
    /**
     * Toasts the network-error string only for clients built with a loading message, so silent
     * clients fail without feedback.
     */
    private Handler errorHandler = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
              try
              {
            	super.handleMessage(msg);
          		if(loadingMessage != null)
                  	Toast.makeText(context, R.string.waring_internet_error, Toast.LENGTH_LONG).show();
              }
              catch (Exception e) {
      			e.printStackTrace();
      		}
        }  
    };
    /**
     * Built by buildPostBody and appended to, never reset, so it carries whatever earlier calls
     * left in it.
     */
    String postBody;
    public interface ResponseListener extends EventListener{
     	void onResponse(String methodName,int requestId,String response);
    }
    /**
     * Runs on the worker thread. It posts postBody, buffers the whole reply, optionally unzips it,
     * and returns the text of the first element. Any failure leaves the result null.
     */
    private String postRequest() {
        String xmlString = null;
        try {
        	InputStream inputStream = null;
        	ByteArrayOutputStream outStream = null;
        	URL url = new URL(serviceUrl + "/"+ methodName);
        	// getBytes uses the default charset, but values are already URL-encoded ASCII, so the
        	// byte count matches the body.
        	byte[] postData = postBody.getBytes();
        	// 日志中隐藏密钥
        	if(Application.isDebug)
        		Log.i("WebService", "Request["+methodName+"]:"+postData.length+","+postBody.replaceAll("(^|&)Key=[^&]*", "$1Key=***"));
			// 打开连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 设置连接超时为5秒
			urlConn.setConnectTimeout(5000);
			// 请求类型为POST类型
			urlConn.setRequestMethod("POST");
			// 表明输入流，后台返回
			urlConn.setDoInput(true);
			// HttpURLConnection默认为Get请求，修改为Post
			urlConn.setDoOutput(true);
			
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
			if(useGzip)
		    	urlConn.setRequestProperty("Accept-Encoding", "gzip");
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Content-Length is the byte count of the body, not the character count.
			urlConn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			// 获取URLConnection对象对应的输出流
			urlConn.getOutputStream().write(postData);// 输入参数
			// The body is written, flushed and closed before getInputStream, which sends the
			// request and waits for the reply.
			urlConn.getOutputStream().flush();
			urlConn.getOutputStream().close();
			inputStream = urlConn.getInputStream();
			outStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len=0;
			// Copies the reply in 1024-byte chunks until end of stream so it can be logged and
			// parsed from memory.
			while ((len=inputStream.read(buf)) != -1)
		    {
		      outStream.write(buf,0,len);
		    }
			byte[] readBytes = outStream.toByteArray();
		    if(useGzip)
		    {
		    	// gunzip returns null when the bytes are not valid gzip. The raw bytes are then
		    	// used as they are, and gzipSupported is cleared for the whole process.
		    	byte[] gzipBytes = gunzip(readBytes);
		    	if(gzipBytes != null)
		    	{
		    		readBytes = gzipBytes;
		    		if(Application.isDebug)
		    			Log.i("WebService", "Reponse["+methodName+"]:"+readBytes.length+",GZIP:"+outStream.toByteArray().length+","+new String(readBytes,"UTF-8"));
		    	}
		    	else
		    	{
		    		gzipSupported = false;
		    		if(Application.isDebug)
		    		    Log.i("WebService", "Reponse["+methodName+"]:"+readBytes.length+","+new String(readBytes,"UTF-8"));
		    	}
		    }
		    else
		    {
		    	if(Application.isDebug)
		    		Log.i("WebService", "Reponse["+methodName+"]:"+readBytes.length+","+new String(readBytes,"UTF-8"));
		    }
		    outStream.close();
		    inputStream.close();
		    inputStream = new ByteArrayInputStream(readBytes);
            // Returns the text of the first start tag. For example, a reply of
            // "<string>abc</string>" yields "abc". nextText throws if that element holds child
            // elements, which lands in the XmlPullParserException catch.
            XmlPullParser xpp = Xml.newPullParser();
            try 
            {
                xpp.setInput(inputStream,"UTF-8");
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) 
                {
                	if(eventType == XmlPullParser.START_TAG)
                    {
                        xmlString = xpp.nextText();
                        break;
                    }
                	eventType = xpp.next();
                }
            } 
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                // A malformed reply toasts an error, but an IOException while parsing is only
                // logged; both leave xmlString null.
                if(loadingMessage != null)
                	errorHandler.sendEmptyMessage(0);
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        } 
        catch (Exception e)
        {
        	// Covers URL, connection, write and read failures; the caller still gets null, and the
        	// toast depends on loadingMessage.
        	Log.i("Webservice",methodName+" Get Failed");
            e.printStackTrace();
            if(loadingMessage != null)
            	errorHandler.sendEmptyMessage(0);
        }
        return xmlString;
    }
    /**
     * Joins each entry as key=URL-encoded value with "&"; HashMap gives no fixed order. Worked
     * example: {A=1, B="x y"} gives "A=1&B=x+y" before the Key parameter is added. A null value
     * throws NullPointerException at toString.
     */
    private void buildPostBody(Map params)
    {
    	Set<Map.Entry<String, Object>> propertySet = params.entrySet( );  
        for (Map.Entry<String, Object> m : propertySet) 
        {  
        	try {
        		if(postBody != null && postBody.length() != 0)
        		    postBody += "&" + m.getKey() + "=" + java.net.URLEncoder.encode(m.getValue().toString(),"utf-8");
        		else
        			postBody = m.getKey() + "=" + java.net.URLEncoder.encode(m.getValue().toString(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        // The listed login and payment methods, and any client with no stored access key, send
        // defaultKey unencoded. All others send the stored access key, URL-encoded.
        if(methodName.equals("Login") || methodName.equals("WxPay2") || methodName.equals("AliPay2") || methodName.equals("WxPay2New") 
        		|| methodName.equals("AliPay2New") || (ConfigStore.getInstance(context).getAccessKey() == null || ConfigStore.getInstance(context).getAccessKey().length() <= 0))
		{
			if(postBody != null && postBody.length() != 0)
			    postBody += "&Key=" + defaultKey;
			else
				postBody = "Key=" + defaultKey;
		}
		else
		{
			try {
				if(postBody != null && postBody.length() != 0)
				    postBody += "&Key=" + java.net.URLEncoder.encode(ConfigStore.getInstance(context).getAccessKey(),"utf-8");
				else
					postBody = "Key=" + java.net.URLEncoder.encode(ConfigStore.getInstance(context).getAccessKey(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Inflates the progress layout, starts the spinning animation on its image and sets the
     * message. The dialog cannot be cancelled, so it closes only when dismissDialogHandler runs.
     */
    public static Dialog createProgressDialog(Context context,String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.progressdialog, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.dialog_view);
		ImageView progressView = (ImageView)view.findViewById(R.id.img);
		TextView tipTextView = (TextView)view.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.progressdialog);
		progressView.startAnimation(animation);
		tipTextView.setText(message);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
    /**
     * Inflates a complete gzip byte array in 1024-byte chunks. Any failure, such as input without
     * a gzip header, is logged and returns null, which postRequest treats as an uncompressed
     * reply.
     */
    public static byte[] gunzip(byte[] bytes) {   
        try {
        	ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            GZIPInputStream   stream  =   new GZIPInputStream(byteStream);	
        	int len=0;
        	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        	byte[] buf = new byte[1024];
        	while ((len=stream.read(buf)) != -1)
		    {
        		outStream.write(buf,0,len);
		    }
            byte[] unzipBytes = outStream.toByteArray();
            outStream.close();
            stream.close();
            byteStream.close();
            return unzipBytes;
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    } 
    /**
     * Callbacks go through notifyHandler, so listeners run on the thread that constructed this
     * client.
     */
    public void requestAsync(Map params)
    {
    	callbackDirect = false;
    	buildPostBody(params);
    	thread = new Thread(requestTask);
        thread.start();
    }
    /**
     * Listeners are called on the new worker thread, so they must not touch views directly.
     */
    public void requestDirect(Map params)
    {
    	callbackDirect = true;
    	buildPostBody(params);
    	thread = new Thread(requestTask);
        thread.start();
    }
    public void addListener(ResponseListener listener)
    {
    	lock.lock();
    	try {
    		listeners.addElement(listener);
    	} finally {
    		lock.unlock();
    	}
    }
    /**
     * Calls listeners in the order they were added. One catch surrounds the loop, so an exception
     * from one listener skips all later ones.
     */
    public void notifyListeners(String methodName,int requestId,String response)
    {
    	try
    	{
    		for(Enumeration e = listeners.elements(); e.hasMoreElements() ;)
    			((ResponseListener)e.nextElement()).onResponse(methodName,requestId,response);
    	}    	
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	/**
	 * Takes the base URL from ConfigStore's server path and leaves gzip off. showMessage true uses
	 * the standard loading string, which also turns on error toasts.
	 */
	public WebServiceClient(Context context,int requestId,boolean showMessage,String methodName)
	{
		this.methodName = methodName;
		this.context = context;
        ConfigStore configStore = ConfigStore.getInstance(context);
        this.serviceUrl = configStore.getServerPath();
    	this.requestId = requestId;
    	if(showMessage)
    	    this.loadingMessage = (String) context.getResources().getText(R.string.loading);
    	this.useGzip = false;
	}
	public WebServiceClient(Context context,String postUrl,int requestId,boolean showMessage,String methodName)
	{
		this.methodName = methodName;
		this.context = context;
		this.serviceUrl = postUrl;
		// Exact-match check: the fixed payment URL is swapped for an alternative only when the
		// configured server path, lower-cased, ends with a particular suffix.
		if(this.serviceUrl.equals("http://pay.service-a.example/payservice.asmx"))
		{
			ConfigStore configStore = ConfigStore.getInstance(context);
            String server = configStore.getServerPath();
            if(server.toLowerCase().endsWith("app.service-b.example/openapiv3.asmx"))
            	this.serviceUrl = "http://pay.service-b.example/payservice.asmx";
		}
    	this.requestId = requestId;
    	if(showMessage)
    	    this.loadingMessage = (String) context.getResources().getText(R.string.loading);
    	this.useGzip = false;
	}
	public WebServiceClient(Context context,int requestId,boolean showMessage,String methodName,boolean useGzip)
	{
		this.methodName = methodName;
		this.context = context;
        ConfigStore configStore = ConfigStore.getInstance(context);
        this.serviceUrl = configStore.getServerPath();
    	this.requestId = requestId;
    	if(showMessage)
    	    this.loadingMessage = (String) context.getResources().getText(R.string.loading);
    	this.useGzip = useGzip;
	}
	public WebServiceClient(Context context,int requestId,String loadingMessage,String methodName)
	{
		this.methodName = methodName;
		this.context = context;
        ConfigStore configStore = ConfigStore.getInstance(context);
        this.serviceUrl = configStore.getServerPath();
    	this.requestId = requestId;
    	this.loadingMessage = loadingMessage;
    	this.useGzip = false;
	}
	/**
	 * The only constructor that consults gzipSupported, so an earlier unzip failure silently turns
	 * the requested gzip off.
	 */
	public WebServiceClient(Context context,int requestId,String loadingMessage,String methodName,boolean useGzip)
	{
		this.methodName = methodName;
		this.context = context;
        ConfigStore configStore = ConfigStore.getInstance(context);
        this.serviceUrl = configStore.getServerPath();
    	this.requestId = requestId;
    	this.loadingMessage = loadingMessage;
    	if(gzipSupported)
	    	this.useGzip = useGzip;
	    else
	    	this.useGzip = false;
	}
}
