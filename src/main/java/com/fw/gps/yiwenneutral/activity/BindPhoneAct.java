/*
 * Binds a phone number to the device whose ID and TypeID arrive in the launching Intent, using two
 * server calls that share one listener. The get-code button sends UpdateGAPhoneCheck with request
 * id 0. When that reply's state is 1, a background thread counts from 59 down to 0, posting each
 * second to countdownHandler, which greys out and disables the button until the 0 message
 * re-enables it. The OK button sends UpdateGAPhone with request id 1, carrying the typed code.
 * onResponse tells the two replies apart by that id and closes the screen when the bind state is
 * 1.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.HashMap;

import app.util.WebServiceClient;

import org.json.JSONObject;

public class BindPhoneAct extends Activity implements View.OnClickListener,WebServiceClient.ResponseListener{

    private ImageButton backButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button okButton;

    private int deviceId;
    private int typeId;

    /**
     * At most one countdown runs at a time: starting a new one interrupts the old one, and
     * onDestroy interrupts it too.
     */
    private Thread countdownThread=null;
    /**
     * This handler runs on the main thread, so the countdown thread can change the button through
     * it. msg.what is the number of seconds left, and both 0 and -1 mean restore the enabled send
     * button. For example, what 42 shows the has_been_sent text followed by "42s" and keeps the
     * button disabled.
     */
    private Handler countdownHandler= new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==-1||msg.what==0){
                getCodeButton.setText( R.string.send_verification_code);
                getCodeButton.setTextColor(Color.WHITE);
                getCodeButton.setBackgroundResource(R.drawable.bg_yellow);
                getCodeButton.setEnabled(true);
            }else{
                getCodeButton.setText(getResources().getString(R.string.has_been_sent)+msg.what+"s");
                getCodeButton.setTextColor(Color.WHITE);
                getCodeButton.setBackgroundResource(R.drawable.bg_grey);
                getCodeButton.setEnabled(false);
            }
        }
    };

    /**
     * Holds the last parsed reply and is only read inside onResponse.
     */
    JSONObject result;
    @Override
    public void onResponse(String methodName, int requestId, String response) {
        try {
            // requestId is the id given to the WebServiceClient in onClick: 0 for the code
            // request, 1 for the bind request.
            if(requestId==0){
                result=new JSONObject(response);
                int state=result.getInt("state");
                if(state==1){
                    //验证码发送成功
                    if(countdownThread!=null) countdownThread.interrupt();
                    countdownThread= new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 60 messages one second apart, so the final 0 re-enables the
                            // button about a minute after the reply.
                            for (int i=59;i>=0;i--)
                            {
                                try {
                                    countdownHandler.sendEmptyMessage(i);
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    // Breaking on interrupt ends this countdown without posting a
                                    // reset; at that point either a new countdown is starting or
                                    // the screen is being destroyed.
                                    break;
                                }
                            }
                        }
                    });
                    countdownThread.start();
                    Toast.makeText(this,R.string.code_sendSuccess,Toast.LENGTH_LONG).show();
                }else if(state==-1){
                    //手机号错误
                    Toast.makeText(this,R.string.phoneNumber_less_than_11_digits,Toast.LENGTH_LONG).show();
                }else if(state==0){
                    //发送失败
                    Toast.makeText(this,R.string.code_sendFailed,Toast.LENGTH_LONG).show();
                }else if (state==3001){
                    ((Application)getApplication()).logout(this);
                    return;
                }
                else{
                    // Any state not handled above restores the send button so the user can ask for
                    // a code again.
                    countdownHandler.sendEmptyMessage(-1);
                }
            }else if (requestId==1){
                result = new JSONObject(response);
                int state=result.getInt("state");
                if(state==1){
                    //绑定成功
                    Toast.makeText(this, R.string.binding_success, Toast.LENGTH_LONG).show();
                    finish();
                }else if(state==-1){
                    //手机或验证码格式不正确
                    Toast.makeText(this,R.string.phone_number_and_verification_code_format_incorrect,Toast.LENGTH_LONG).show();
                }else if(state==-3){
                    //验证码请求频繁
                    Toast.makeText(this, R.string.code_requests_frequent,Toast.LENGTH_LONG).show();
                }else if(state==-4){
                    //验证码错误
                    Toast.makeText(this,R.string.code_error,Toast.LENGTH_LONG).show();
                }else if (state==0){
                    //绑定失败
                    Toast.makeText(this, R.string.binding_failed, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.bt_back){
            finish();
        }else if(id==R.id.bt_get_code){
            // A blank number, even one of spaces, shows a prompt and sends nothing.
            if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                Toast.makeText(this,getResources().getString(R.string.no_phone_number),Toast.LENGTH_SHORT).show();
                return;
            }
            WebServiceClient client = new WebServiceClient(this, 0, (String) getResources().getText(R.string.loading), "UpdateGAPhoneCheck");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ID", deviceId);
            params.put("TypeID", typeId);
            params.put("PhoneNumber", phoneEdit.getText().toString().trim());
            // Only the code request carries LoginAPP; the bind request does not.
            params.put("LoginAPP", Application.tag);
            client.addListener(this);
            client.requestAsync(params);
        }else if(id==R.id.bt_ok){
            // Both the number and the code must be non-blank before UpdateGAPhone is sent.
            if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                Toast.makeText(this,getResources().getString(R.string.no_phone_number),Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(codeEdit.getText().toString().trim())){
                Toast.makeText(this,getResources().getString(R.string.no_code),Toast.LENGTH_SHORT).show();
                return;
            }
            WebServiceClient client = new WebServiceClient(this, 1, (String) getResources().getText(R.string.loading), "UpdateGAPhone");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ID", deviceId);
            params.put("TypeID", typeId);
            params.put("PhoneNumber", phoneEdit.getText().toString().trim());
            params.put("checkNumber", codeEdit.getText().toString().trim());
            client.addListener(this);
            client.requestAsync(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_phone);
        backButton = (ImageButton) findViewById(R.id.bt_back);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        getCodeButton = (Button) findViewById(R.id.bt_get_code);
        okButton = (Button) findViewById(R.id.bt_ok);

        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Missing extras default to 0, and that 0 is sent as is in both requests.
        deviceId = getIntent().getIntExtra("ID", 0);
        typeId = getIntent().getIntExtra("TypeID", 0);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would post to this screen after it is gone.
        if(countdownThread!=null) countdownThread.interrupt();
        super.onDestroy();
    }
}
