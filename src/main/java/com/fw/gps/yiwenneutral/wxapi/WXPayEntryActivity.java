/*
 * Shows the result of a WeChat payment and lets the rest of the app know about it. The result
 * comes either from the WeChat SDK, through handleIntent and then onResp, or from an int "Result"
 * extra on the launching intent. Either way, success shows the success text and image and sets
 * rechargeSucceeded. When the stored pay type is above 10, success also marks the device list
 * dirty and opens VIPSet after 3000 ms through checker and toVipHandler. SDK results are also
 * broadcast under the package name plus ".pay".
 */
package com.fw.gps.yiwenneutral.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.activity.VIPSet;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ConfigStore;

/* 微信支付回调Activity */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private TextView statusText;
    private ImageView statusImage;
    private boolean rechargeSucceeded;
    
    /**
     * Whatever message it gets, it opens VIPSet and finishes this activity, so its only job is the
     * delayed redirect that checker sends.
     */
    public Handler toVipHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			Intent toVip=new Intent();
			toVip.setClass(WXPayEntryActivity.this, VIPSet.class);
			startActivity(toVip);
			WXPayEntryActivity.this.finish();
		}
	};
	/**
	 * Runs on the main thread when posted with a delay and only sends toVipHandler an empty what-0
	 * message, so the redirect happens about 3000 ms after it is posted.
	 */
	Runnable checker = new Runnable() {
		public void run() {
			Message msg = Message.obtain();
			msg.what = 0;
			WXPayEntryActivity.this.toVipHandler.sendMessage(msg);
		}
	};

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payresult);
        statusText = (TextView) this.findViewById(R.id.textView_status);
        statusImage = (ImageView) this.findViewById(R.id.imageView_status);
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        // The same payType > 10 test later decides whether a successful payment redirects to
        // VIPSet, so the VIP title and the redirect always go together.
        if (ConfigStore.getInstance(this).getPayType() > 10) {
        	tv_title.setText(R.string.vip);
		}
        this.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
				if (rechargeSucceeded) {
					
				}
			}
		});
        // wxApi must exist before handleIntent here, and onNewIntent reuses it for later intents.
        wxApi = WXAPIFactory.createWXAPI(this, Application.wxAppId);
        wxApi.handleIntent(this.getIntent(), this);
        if (this.getIntent().hasExtra("Result")) {// result handed over by the launching intent
            // Only 0 counts as failure; any other value, for example 1 or 2, shows success.
            int result = this.getIntent().getIntExtra("Result", 1);
            if (result == 0) {
            	statusText.setText(R.string.recharge_fail);
            	statusImage.setBackgroundResource(R.drawable.recharge_fail);
            } else {
            	statusText.setText(R.string.recharge_success);
            	statusImage.setBackgroundResource(R.drawable.recharge_success);
            	rechargeSucceeded = true;
            	if (ConfigStore.getInstance(this).getPayType() > 10) {
            		toVipHandler.postDelayed(checker, 3000);
            		Application.deviceListDirty = true;
            	}
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving within the delay does not open the VIP screen afterwards.
        toVipHandler.removeCallbacks(checker);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so getIntent returns the newest intent while the SDK handles it.
        wxApi.handleIntent(intent, this);
    }
    
    private IWXAPI wxApi;

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        // Only pay responses change the screen. An errCode of 0 becomes message 1 and any other
        // code becomes message 0, the same 0/1 encoding the "Result" extra uses.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	if (resp.errCode == 0) {
        		resultHandler.sendEmptyMessage(1);
        	} else {
        		resultHandler.sendEmptyMessage(0);
        	}
        }
    }
    
	/**
	 * Handles messages 1 and 0 from onResp: updates the status views, and on success may schedule
	 * the VIP redirect. It then broadcasts msg.what as "Result", and any exception is printed
	 * instead of crashing the activity.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Log.i("MicroMsg.SDKSample.WXPayEntryActivity", "recharge_success");
	            	statusText.setText(R.string.recharge_success);
	            	statusImage.setBackgroundResource(R.drawable.recharge_success);
	            	rechargeSucceeded = true;
	            	if (ConfigStore.getInstance(WXPayEntryActivity.this).getPayType() > 10) {
						toVipHandler.postDelayed(checker, 3000);
						Application.deviceListDirty = true;
	            	}
				} else {
					Log.i("MicroMsg.SDKSample.WXPayEntryActivity", "recharge_fail");
	            	statusText.setText(R.string.recharge_fail);
	            	statusImage.setBackgroundResource(R.drawable.recharge_fail);
				}
				Intent receiver = new Intent();
				// Receivers filter on the package name plus ".pay", so each app build gets its own
				// action.
				receiver.setAction(WXPayEntryActivity.this.getPackageName() + ".pay");
				receiver.putExtra("Result", msg.what);
				WXPayEntryActivity.this.sendBroadcast(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
