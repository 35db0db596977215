/*
 * Shows the VIP membership prices for one device and lets the user buy one of three plans through
 * WeChat Pay or Alipay. onCreate works out the device, wires up the plan and payment-method
 * selectors and the pay button, and registers a receiver for the package's ".pay" broadcast.
 * onResume calls loadVipInfo, which fills in the prices, the rights list and the stored VIP flags
 * from the server. A pay click disables the button, asks the pay server for an order matching the
 * chosen plan and method, and hands that order to the WeChat or Alipay SDK. The button comes back
 * on after a server error, after a ".pay" broadcast, or after resultHandler receives the Alipay
 * outcome, and a reported success reloads the VIP info.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three price fields are written only by loadVipInfo and stay 0 until its first successful
 * response, and the pay button uses whatever values they hold at the moment of the click.
 */
public class VIP extends BActivity {
    private TextView vipDescView;
    private TextView typeDescView;
    private LinearLayout rightsContainer;
    private LinearLayout vip1Layout;
    private LinearLayout vip2Layout;
    private LinearLayout vip3Layout;
    private TextView year1View;
    private TextView year2View;
    private TextView year3View;
    private ImageView wxCheckView;
    private ImageView aliCheckView;
    private Button payButton;
    IWXAPI wxApi;
    /**
     * Comes from the "DeviceID" intent extra, or from the stored selected device when that extra
     * is missing.
     */
    private int deviceId;
    private int year1Price;
    private int year2Price;
    private int year3Price;
    /**
     * 1 means WeChat Pay and 2 means Alipay; any other value would take the Alipay branch of the
     * pay click.
     */
    private int payType;
    /**
     * 1, 2 or 3, matching the boxes ll_vip1 to ll_vip3; it also picks the price and forms the
     * object type as 10 + vipPlan.
     */
    private int vipPlan;
    /**
     * Reassigned from the chosen plan's integer price on every pay click, then sent in a different
     * unit to each provider.
     */
    private double totalPrice;

    /**
     * Any exception is swallowed so that teardown goes on even if the receiver is not registered,
     * since unregisterReceiver throws in that case.
     */
    private void unregisterPayReceiver() {
        try {
            unregisterReceiver(this.payResultReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(1);
        setContentView(R.layout.vip);
        findViewById(R.id.btn_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VIP.this.finish();
            }
        });
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        // -1 is only the default for a missing extra; in that case the device selected in
        // ConfigStore is used.
        if (deviceId == -1) {
            deviceId = ConfigStore.getInstance(this).getSelectedDevice();
        }
        // One API instance serves the install check, registerApp and sendReq in the pay flow.
        wxApi = WXAPIFactory.createWXAPI(VIP.this, Application.wxAppId);
        // Defaults before any tap: WeChat Pay and plan 3.
        payType = 1;
        vipPlan = 3;
        vipDescView = (TextView) findViewById(R.id.tv_vip_desc);
        typeDescView = (TextView) findViewById(R.id.tv_type_desc);
        rightsContainer = (LinearLayout) findViewById(R.id.ll_rights);
        vip1Layout = (LinearLayout) findViewById(R.id.ll_vip1);
        vip2Layout = (LinearLayout) findViewById(R.id.ll_vip2);
        vip3Layout = (LinearLayout) findViewById(R.id.ll_vip3);
        year1View = (TextView) findViewById(R.id.tv_year1);
        year2View = (TextView) findViewById(R.id.tv_year2);
        year3View = (TextView) findViewById(R.id.tv_year3);
        wxCheckView = (ImageView) findViewById(R.id.iv_wx);
        aliCheckView = (ImageView) findViewById(R.id.iv_ali);
        payButton = (Button) findViewById(R.id.btn_pay);
        // One listener serves all three plan boxes; it records the plan and gives only the tapped
        // box the pressed background, so exactly one box looks selected.
        OnClickListener vipPlanClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.ll_vip1) {
                    vipPlan = 1;
                    vip1Layout.setBackgroundResource(R.drawable.bg_price_box_pressed);
                    vip2Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                    vip3Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                } else if (id == R.id.ll_vip2) {
                    vipPlan = 2;
                    vip1Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                    vip2Layout.setBackgroundResource(R.drawable.bg_price_box_pressed);
                    vip3Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                } else if (id == R.id.ll_vip3) {
                    vipPlan = 3;
                    vip1Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                    vip2Layout.setBackgroundResource(R.drawable.bg_price_box_normal);
                    vip3Layout.setBackgroundResource(R.drawable.bg_price_box_pressed);
                }
            }
        };
        vip1Layout.setOnClickListener(vipPlanClickListener);
        vip2Layout.setOnClickListener(vipPlanClickListener);
        vip3Layout.setOnClickListener(vipPlanClickListener);
        // Opens VIPSet for the same device; loadVipInfo shows this row only when the server
        // reports IsVIP as 1.
        findViewById(R.id.ll_set).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(VIP.this, VIPSet.class);
                intent.putExtra("DeviceID", deviceId);
                startActivity(intent);
            }
        });
        // Records the payment method and moves the checked image to the tapped row, so only one of
        // the two is ever shown as checked.
        OnClickListener payTypeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.rl_wx) {
                    payType = 1;
                    wxCheckView.setImageResource(R.drawable.cb_rem_pressed);
                    aliCheckView.setImageResource(R.drawable.cb_rem_normal);
                } else if (id == R.id.rl_ali) {
                    payType = 2;
                    wxCheckView.setImageResource(R.drawable.cb_rem_normal);
                    aliCheckView.setImageResource(R.drawable.cb_rem_pressed);
                }
            }
        };
        findViewById(R.id.rl_wx).setOnClickListener(payTypeClickListener);
        findViewById(R.id.rl_ali).setOnClickListener(payTypeClickListener);
        findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so that repeated taps cannot start several orders; the response
                // handlers, the receiver or resultHandler turn it back on.
                payButton.setEnabled(false);
                // Stores the same object type that is sent as ObjType, e.g. plan 2 gives 12.
                ConfigStore.getInstance(VIP.this).setPayType(10 + vipPlan);
                switch (vipPlan) {
                    case 1:
                        totalPrice = year1Price;
                        break;
                    case 2:
                        totalPrice = year2Price;
                        break;
                    case 3:
                        totalPrice = year3Price;
                        break;
                }
                // The WeChat request is sent only when the WeChat app is installed; otherwise
                // nothing is requested.
                if (payType == 1) {
                    if (wxApi.isWXAppInstalled()) {
                        WebServiceClient webService = new WebServiceClient(VIP.this, "http://pay.server.example/pay.asmx", 1, true, "WxPay2New");
                        Map<String, Object> params = new HashMap<>();
                        params.put("LoginName", ConfigStore.getInstance(VIP.this).getUserName());
                        params.put("Password", ConfigStore.getInstance(VIP.this).getUserPass());
                        params.put("LoginType", ConfigStore.getInstance(VIP.this).getLoginType());
                        params.put("DeviceId", deviceId);
                        params.put("ObjType", String.valueOf(10 + vipPlan));
                        params.put("SimNum", "");
                        // WeChat takes the amount in fen as a whole number: a price of 120 becomes
                        // "12000", and the int cast drops any fraction of a fen.
                        params.put("TotalFee", String.valueOf((int) (totalPrice * 100)));
                        params.put("ApiUrl", ConfigStore.getInstance(VIP.this).getServerPath());
                        // On Code 0 the server returns the signed prepay fields, which are copied
                        // one by one into PayReq; the WeChat result then arrives through the
                        // ".pay" broadcast handled by payResultReceiver.
                        webService.addListener(new WebServiceClient.ResponseListener() {
                            @Override
                            public void onResponse(String callName, int status, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int errorCode = jsonObject.getInt("Code");
                                    if (errorCode == 0) {
                                        PayReq request = new PayReq();
                                        request.appId = Application.wxAppId;
                                        request.partnerId = jsonObject.getString("partnerid");
                                        request.prepayId = jsonObject.getString("prepay_id");
                                        request.nonceStr = jsonObject.getString("nonce_str");
                                        request.timeStamp = jsonObject.getString("timestamp");
                                        request.packageValue = jsonObject.getString("package");
                                        request.sign = jsonObject.getString("sign");
                                        // The app id must be registered with WeChat before
                                        // sendReq; if registration fails, no request is sent.
                                        if (wxApi.registerApp(Application.wxAppId)) {
                                            wxApi.sendReq(request);
                                        }
                                    } else if (errorCode == 3001) {
                                        ((Application) getApplication()).logout(VIP.this);
                                    } else {
                                        // Any code other than 0 or 3001 shows the server's Message
                                        // and re-enables the button so the user can try again.
                                        Toast.makeText(VIP.this, jsonObject.getString("Message"), 3000).show();
                                        payButton.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    // A response that is not valid JSON, or lacks a field, is only
                                    // logged here and the button stays disabled.
                                    e.printStackTrace();
                                }
                            }
                        });
                        webService.requestAsync(params);
                    }
                } else {
                    // Unlike the WeChat branch, this one does not check first whether the Alipay
                    // app is installed.
                    WebServiceClient webService = new WebServiceClient(VIP.this, "http://pay.server.example/pay.asmx", 2, true, "AliPay2New");
                    Map<String, Object> params = new HashMap<>();
                    params.put("LoginName", ConfigStore.getInstance(VIP.this).getUserName());
                    params.put("Password", ConfigStore.getInstance(VIP.this).getUserPass());
                    params.put("LoginType", ConfigStore.getInstance(VIP.this).getLoginType());
                    params.put("DeviceId", deviceId);
                    params.put("ObjType", String.valueOf(10 + vipPlan));
                    params.put("SimNum", "");
                    params.put("WIDsubject", "爱车生活平台设备会员费");
                    // Alipay takes the amount in yuan as a decimal string: a price of 120 is sent
                    // as "120.0".
                    params.put("WIDtotal_fee", String.valueOf(totalPrice));
                    params.put("ApiUrl", ConfigStore.getInstance(VIP.this).getServerPath());
                    webService.addListener(new WebServiceClient.ResponseListener() {
                        @Override
                        public void onResponse(String callName, int status, String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int errorCode = jsonObject.getInt("Code");
                                if (errorCode == 0) {
                                    // Made final so the payment runnable below can capture it.
                                    final String orderInfo = jsonObject.getString("result");
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // PayTask.pay blocks until the user finishes, so it
                                            // runs on its own thread rather than on the UI thread;
                                            // true asks the SDK to show its loading view.
                                            PayTask alipay = new PayTask(VIP.this);
                                            String result = alipay.pay(orderInfo, true);
                                            Log.i("Pay", result);
                                            // The result looks like
                                            // "resultStatus={9000};memo=...": first + 14 skips
                                            // "resultStatus={" (13 characters plus the brace), and
                                            // the text ends just before "};memo=". For a result
                                            // beginning "resultStatus={9000};memo=", first is 0,
                                            // last is 18, and the substring is "9000".
                                            int first = result.indexOf("resultStatus=");
                                            int last = result.indexOf("};memo=");
                                            String resultStatus = result.substring(first + 14, last);
                                            // 9000 and 8000 both count as success and send message
                                            // 1; any other status sends 0.
                                            if(!resultStatus.equals("9000") && !resultStatus.equals("8000")) { //9000交易成功
                                                // The worker thread cannot touch views, so the
                                                // outcome goes to resultHandler, which runs on the
                                                // main thread.
                                                resultHandler.sendEmptyMessage(0);
                                            } else {
                                                resultHandler.sendEmptyMessage(1);
                                            }
                                        }
                                    };
                                    Thread payThread = new Thread(runnable);
                                    payThread.start();
                                } else if (errorCode == 3001) {
                                    ((Application) getApplication()).logout(VIP.this);
                                } else {
                                    Toast.makeText(VIP.this, jsonObject.getString("Message"), 3000).show();
                                    payButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    webService.requestAsync(params);
                }
            }
        });
        // Listens for the package-specific ".pay" action, which the receiver checks again before
        // acting.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".pay");
        // From API 26 onward the overload that takes an export flag is used; older versions only
        // have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(payResultReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no broadcast reaches views of a
        // destroyed activity.
        unregisterPayReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so prices and VIP state are current again after returning from
        // VIPSet or from the payment result screen.
        loadVipInfo();
    }

    private void loadVipInfo() {
        // Unlike the pay calls, this constructor is given no explicit URL.
        WebServiceClient webService = new WebServiceClient(VIP.this, 3, true, "GetVIPInfo");
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceID", deviceId);
        webService.addListener(new WebServiceClient.ResponseListener() {
            @Override
            public void onResponse(String callName, int status, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success here is "state" equal to 0, while the pay responses report success
                    // as "Code" equal to 0.
                    int errorCode = jsonObject.getInt("state");
                    if (errorCode == 0) {
                        vipDescView.setText(jsonObject.getString("VIPMsg"));
                        typeDescView.setText(jsonObject.getString("infoTitle"));
                        // The prices come as strings and are parsed as whole numbers; the pay
                        // click later reads these fields.
                        year1Price = Integer.parseInt(jsonObject.getString("Year1"));
                        year2Price = Integer.parseInt(jsonObject.getString("Year2"));
                        year3Price = Integer.parseInt(jsonObject.getString("Year3"));
                        year1View.setText(String.valueOf(year1Price));
                        year2View.setText(String.valueOf(year2Price));
                        year3View.setText(String.valueOf(year3Price));
                        // IsVIP, VIPAddress and VIPUpload are saved to ConfigStore, so other
                        // screens can read the latest VIP state.
                        ConfigStore.getInstance(VIP.this).setVip(Integer.parseInt(jsonObject.getString("IsVIP")) == 1);
                        ConfigStore.getInstance(VIP.this).setVipAddress(Integer.parseInt(jsonObject.getString("VIPAddress")));
                        ConfigStore.getInstance(VIP.this).setVipUpload(Integer.parseInt(jsonObject.getString("VIPUpload")));
                        // getInt also accepts the numeric string read above, so this check matches
                        // the stored flag.
                        if (jsonObject.getInt("IsVIP") == 1) {
                            findViewById(R.id.ll_set).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_set).setVisibility(View.GONE);
                        }
                        // The old rows are cleared first, because this method runs on every resume
                        // and after each successful payment; without this the rows would be added
                        // twice.
                        rightsContainer.removeAllViews();
                        JSONArray rights = jsonObject.getJSONArray("infoArr");
                        int len = rights.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject rightsObject = rights.getJSONObject(i);
                            // Inflated with attachToRoot false so the container's layout
                            // parameters apply, and then added explicitly below.
                            RelativeLayout rightsLayout = (RelativeLayout) LayoutInflater.from(VIP.this).inflate(R.layout.vip_rights_item, rightsContainer, false);
                            TextView itemDescView = (TextView) rightsLayout.findViewById(R.id.tv_vip_rights_des);
                            TextView itemValueView = (TextView) rightsLayout.findViewById(R.id.tv_vip_rights_value);
                            itemDescView.setText(rightsObject.getString("arrMsg"));
                            itemValueView.setText(rightsObject.getString("arrPrice"));
                            rightsContainer.addView(rightsLayout);
                        }
                    } else if (errorCode == 3001) {
                        ((Application) getApplication()).logout(VIP.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webService.requestAsync(params);
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, even though the filter already limits delivery to this
            // action.
            if (intent.getAction().equals(getPackageName() + ".pay")) {
                // Any ".pay" broadcast ends the wait, whatever the outcome, so the button comes
                // back on.
                payButton.setEnabled(true);
                // A missing extra counts as 0, so only an explicit Result of 1 reloads the VIP
                // info.
                if (intent.getIntExtra("Result", 0) == 1) {
                    loadVipInfo();
                }
            }
        }
    };

    /**
     * Created when the activity is constructed, so it is bound to the main looper and may update
     * views when the Alipay thread posts to it.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            payButton.setEnabled(true);
            // Message 1 means Alipay reported 9000 or 8000, so the VIP info is reloaded to show
            // the new membership.
            if (msg.what == 1) {
                loadVipInfo();
            }
            // Both outcomes open WXPayEntryActivity with Result set to the message code, so Alipay
            // results appear on the same screen as WeChat results.
            Intent resultIntent = new Intent();
            resultIntent.setClass(VIP.this, WXPayEntryActivity.class);
            resultIntent.putExtra("Result", msg.what);
            startActivity(resultIntent);
        }
    };
}
