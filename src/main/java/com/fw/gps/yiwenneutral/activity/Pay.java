/*
 * Renews service for one device through WeChat Pay or Alipay and shows the device number and
 * expiry date. All three web calls report to one onResponse, which tells them apart by tag: 1 is
 * the WeChat order, 2 the Alipay order and 3 the device detail. The amount and channel buttons
 * have their view ids replaced with the amount and channel number, and the click listeners copy
 * those ids into amount and payChannel. WeChat results arrive through a broadcast on the package
 * name plus ".pay". Alipay runs PayTask on a worker thread and posts the result to payHandler. On
 * success, both paths disable the confirm button, show a confirming message and reload the device
 * detail so the new expiry is shown.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends BActivity implements WebServiceClient.ResponseListener {

    /**
     * Holds the view id given to the chosen channel button in onCreate: 1 for WeChat, 2 for
     * Alipay. The confirm handler treats any value other than 1 as Alipay.
     */
    private int payChannel;
    private Button weixinButton;
    private Button alipayButton;

    /**
     * Taken from the view id of the chosen amount button, so selecting button60 sets this to 60.0.
     */
    private double amount;
    private Button button60;
    private Button confirmButton;

    /**
     * deviceSn and expireTime are filled only by the tag 3 device-detail reply. Until that reply
     * arrives, the order requests send a null SimNum.
     */
    private String deviceSn;
    private TextView deviceNumView;
    private TextView expireDateView;
    private String expireTime;
    private int deviceId;

    IWXAPI wxApi;

    /**
     * Receives the WeChat Pay outcome that the app broadcasts on the package name plus ".pay".
     * Result 1 locks the confirm button and refreshes the expiry date. Any other value re-enables
     * the button so the user can try again.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getPackageName() + ".pay")) {
                if (intent.getIntExtra("Result", 0) == 1) {
                    confirmButton.setEnabled(false);
                    confirmButton
                            .setBackgroundResource(R.drawable.bg_btn_gray_r);
                    expireDateView.setText(R.string.recharge_confirming);
                    loadDeviceDetail();
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Any exception from unregisterReceiver is swallowed, such as the IllegalArgumentException
     * Android throws for a receiver that is not registered, so onDestroy cannot fail here.
     */
    private void unregisterPayReceiver() {
        try {
            unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Uses tag 3, so its reply goes to the device-detail branch of onResponse, which fills the
     * serial number and the expiry date.
     */
    private void loadDeviceDetail() {
        WebServiceClient deviceWSC = new WebServiceClient(this,
                3, true, "GetDeviceDetail");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        params.put("TimeZones", ConfigStore.getInstance(this).getTimeZone());
        (deviceWSC).addListener(this);
        deviceWSC.requestAsync(params);
    }

    /**
     * The Alipay worker thread posts what = 1 for success and 0 otherwise. Because the UI is only
     * touched here, the button and text changes run on the thread this Handler is bound to, not
     * the worker thread.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                confirmButton.setEnabled(false);

                confirmButton
                        .setBackgroundResource(R.drawable.bg_btn_gray_r);
                expireDateView.setText(R.string.recharge_confirming);
                loadDeviceDetail();
            } else {
                confirmButton.setEnabled(true);
            }

            // Both outcomes open WXPayEntryActivity with the result code, so the Alipay path shows
            // its result on the same screen the WeChat path uses.
            Intent intent = new Intent();
            intent.setClass(Pay.this, WXPayEntryActivity.class);
            intent.putExtra("Result", msg.what);
            startActivity(intent);
        }
    };

    @Override
    public void onResponse(String methodName, int tag,
                                           String response) {
        try {

            JSONObject responseJO = new JSONObject(response);

            // Only the tags set in this class (1, 2, 3) are handled. A reply that is not a JSON
            // object throws JSONException and is only logged.
            if (tag == 1) {
                int code = responseJO.getInt("Code");
                if (code == 0) {
                    PayReq req = new PayReq();
                    req.appId = Application.wxAppId;
                    req.partnerId = responseJO.getString("partnerid");
                    req.prepayId = responseJO.getString("prepay_id");
                    req.nonceStr = responseJO.getString("nonce_str");
                    req.timeStamp = responseJO.getString("timestamp");
                    req.packageValue = responseJO.getString("package");
                    req.sign = responseJO.getString("sign");
                    // The request goes to WeChat only if registering the app id succeeds. The
                    // button is disabled first so the order cannot be sent twice while WeChat is
                    // open; the broadcast receiver re-enables it on failure.
                    if (wxApi.registerApp(Application.wxAppId)) {
                        confirmButton.setEnabled(false);
                        wxApi.sendReq(req);// 发起请求，调用微信
                    }

                } else if (code == 3001) {
                    ((Application) getApplication()).logout(this);
                } else {
                    Toast.makeText(this, responseJO.getString("Message"),
                            3000).show();
                }
            } else if (tag == 2) {
                int code = responseJO.getInt("Code");

                if (code == 0) {

                    final String orderInfo = responseJO.getString("result"); // 订单信息

                    confirmButton.setEnabled(false);
                    // PayTask.pay blocks until the user finishes in Alipay, so it runs on a new
                    // thread and reports back only through payHandler.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(Pay.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(orderInfo, true);

                            Log.i("Pay", result);

                            // [resultStatus={8000};memo={};result={}]
                            String state = result.substring(
                                    result.indexOf("resultStatus=") + 14,
                                    result.indexOf("};memo="));

                            // The status is the text between "resultStatus={" and "};memo=". For
                            // example, "resultStatus={9000};memo={};result={}" gives "9000". Both
                            // 9000 and 8000 are treated as success.
                            if (state.equals("9000") || state.equals("8000")) {
                                payHandler.sendEmptyMessage(1);
                            } else {
                                payHandler.sendEmptyMessage(0);
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else if (code == 3001) {
                    ((Application) getApplication()).logout(this);
                } else {
                    Toast.makeText(this, responseJO.getString("Message"),
                            3000).show();
                }

            } else if (tag == 3) {
                // Device detail uses lowercase "state", not "Code" like the payment replies. 0 is
                // success and 3001 logs the user out.
                int state = responseJO.getInt("state");
                if (state == 0) {
                    expireTime = responseJO.getString("hireExpireTime");
                    deviceSn = responseJO.getString("sn");
                    deviceNumView.setText(deviceSn);
                    if (expireTime != null && expireTime.length() > 0) {
                        expireDateView.setText(expireTime);

                        try {
                            // A year above 2100 in the first four characters of the expiry date
                            // marks the device as renewed for life, and the confirm button turns
                            // gray. A date that does not start with four digits throws, is logged,
                            // and leaves the button unchanged.
                            if (Integer.parseInt(expireTime.substring(0, 4)) > 2100) {
                                confirmButton
                                        .setBackgroundResource(R.drawable.bg_btn_gray_r);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (state == 3001) {
                    ((Application) getApplication()).logout(this);
                } else {
                    Toast.makeText(this, R.string.getdataerror, 3000).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay);

        // The device can come from the caller's DeviceID extra. If it is missing, the device
        // selected in ConfigStore is used.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = ConfigStore.getInstance(Pay.this).getSelectedDevice();
        }

        wxApi = WXAPIFactory.createWXAPI(this, Application.wxAppId);

        button60 = (Button) findViewById(R.id.button_60);
        // The view id is replaced with the amount, which amountListener copies into amount. After
        // this, findViewById(R.id.button_60) no longer returns this button.
        button60.setId(60);

        weixinButton = (Button) findViewById(R.id.button_weixin);
        // The WeChat and Alipay buttons get ids 1 and 2 so that payChannelListener can store the
        // channel directly from v.getId().
        weixinButton.setId(1);
        alipayButton = (Button) findViewById(R.id.button_ailpay);
        alipayButton.setId(2);

        View.OnClickListener amountListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                button60.setBackgroundResource(R.drawable.select_pay);
                button60.setTextColor(Color.BLACK);

                v.setBackgroundResource(R.drawable.select_pay_press);
                ((Button) v).setTextColor(Color.WHITE);

                // The amount comes straight from the clicked button's id, so 60 means 60 currency
                // units.
                amount = v.getId();
            }
        };

        View.OnClickListener payChannelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                weixinButton.setBackgroundResource(R.drawable.cb_square_normal);
                alipayButton.setBackgroundResource(R.drawable.cb_square_normal);
                v.setBackgroundResource(R.drawable.cb_square_pressed);

                payChannel = v.getId();
            }
        };

        button60.setOnClickListener(amountListener);

        weixinButton.setOnClickListener(payChannelListener);
        alipayButton.setOnClickListener(payChannelListener);

        // Simulated clicks set the defaults before any user action: amount 60 and the WeChat
        // channel.
        button60.performClick();
        weixinButton.performClick();

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.button_confrim);
        confirmButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Renewal is refused for a lifetime device. The same year-above-2100 check
                        // is used for the gray button, and a date that cannot be parsed is allowed
                        // to go ahead.
                        if (expireTime != null && expireTime.length() > 0) {
                            try {
                                if (Integer.parseInt(expireTime.substring(0, 4)) > 2100) {
                                    Toast.makeText(Pay.this,
                                            "已续费终身,无需再进行续费", 3000).show();
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Payment type 2 is written to ConfigStore before either order request.
                        ConfigStore.getInstance(Pay.this).setPayType(2);
                        if (payChannel == 1) {

                            // When WeChat is not installed, pressing confirm with the WeChat
                            // channel sends nothing and shows nothing.
                            if (wxApi.isWXAppInstalled()) {
                                WebServiceClient wxPayWSC = new WebServiceClient(
                                        Pay.this,
                                        "http://payments.example/pay.asmx",
                                        1, true, "WxPay2New");

                                Map<String, Object> wxPayParams = new HashMap<String, Object>();
                                wxPayParams.put("LoginName", ConfigStore
                                        .getInstance(Pay.this).getUserName());
                                wxPayParams.put("Password", ConfigStore
                                        .getInstance(Pay.this).getUserPass());
                                wxPayParams.put("LoginType", ConfigStore
                                        .getInstance(Pay.this).getLoginType());
                                wxPayParams.put("DeviceId", deviceId);
                                wxPayParams.put("ObjType", "2");
                                wxPayParams.put("SimNum", deviceSn);
                                // WeChat gets the fee as an integer number of hundredths, so an
                                // amount of 60.0 is sent as "6000".
                                wxPayParams
                                        .put("TotalFee", String.valueOf((int) (amount * 100)));
                                wxPayParams.put("ApiUrl",
                                        ConfigStore.getInstance(Pay.this).getServerPath());

                                wxPayWSC.addListener(Pay.this);
                                wxPayWSC.requestAsync(wxPayParams);
                            }

                        } else {
                            WebServiceClient aliPayWSC = new WebServiceClient(
                                    Pay.this,
                                    "http://payments.example/pay.asmx", 2,
                                    true, "AliPay2New");

                            Map<String, Object> aliPayParams = new HashMap<String, Object>();
                            aliPayParams.put("LoginName", ConfigStore
                                    .getInstance(Pay.this).getUserName());
                            aliPayParams.put("Password", ConfigStore
                                    .getInstance(Pay.this).getUserPass());
                            aliPayParams.put("LoginType", ConfigStore
                                    .getInstance(Pay.this).getLoginType());
                            aliPayParams.put("DeviceId", deviceId);
                            aliPayParams.put("ObjType", "2");
                            aliPayParams.put("SimNum", deviceSn);
                            aliPayParams.put("WIDsubject", "爱车生活平台服务费");
                            // Alipay gets the amount as a decimal string, so 60.0 is sent as
                            // "60.0", not converted to hundredths.
                            aliPayParams.put("WIDtotal_fee", String.valueOf(amount));
                            aliPayParams.put("ApiUrl",
                                    ConfigStore.getInstance(Pay.this).getServerPath());

                            aliPayWSC.addListener(Pay.this);
                            aliPayWSC.requestAsync(aliPayParams);

                        }
                    }
                });

        // 注册接收支付结果广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".pay");
        // From API 26 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // deliver the ".pay" broadcast to it.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(payResultReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }

        deviceNumView = (TextView) findViewById(R.id.tv_device_num);
        expireDateView = (TextView) findViewById(R.id.tv_hireexpiredate);
        if (expireTime != null && expireTime.length() > 0) {
            try {
                if (Integer.parseInt(expireTime.substring(0, 4)) > 2100) {
                    confirmButton.setBackgroundResource(R.drawable.bg_btn_gray_r);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loadDeviceDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver so a later ".pay" broadcast cannot reach the views of a
        // destroyed activity.
        unregisterPayReceiver();
    }
}
