/*
 * Sends remote commands to a tracking device and shows each step to the user. getInstance keeps
 * one commander per device id. Building one looks up the device model, builds the menu of command
 * titles and the icon map, and each later call also fetches the device's settings from the server
 * to prefill dialogs. A tapped title goes through onMenuItemSelected to a confirmation or input
 * dialog, whose confirm button calls sendCommand. A queued command then starts a waiting dialog, a
 * 50-second timeout and up to three GetResponse polls, passed between handlers until resultHandler
 * reports success or timeout. The activity field, progressDialog, timeoutTimer, commandId and
 * retryCount are shared by all of these paths.
 */
package device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.activity.Audio;
import com.fw.gps.yiwenneutral.activity.DeviceInfo;
import com.fw.gps.yiwenneutral.activity.Password;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommander {
    /**
     * Guards creation in getInstance, so two threads asking for the same uncached device id cannot
     * both build and register a commander. A lookup of an id that is already cached never takes
     * the lock.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * Cache of commanders keyed by the boxed device id given to getInstance. Nothing here removes
     * entries, so one commander, with the menu and model it worked out when it was built, serves a
     * device for the life of the process.
     */
    private static final ConcurrentMap instances = new ConcurrentHashMap();
    /**
     * Activity used for dialogs, toasts, resources, ConfigStore and web requests. getInstance,
     * setActivity, sendCommandFromActivity and onMenuItemSelected all overwrite it, so callbacks
     * that fire later use whichever activity called in last.
     */
    private Activity activity;
    /**
     * Stored by the constructor. The model lookup, the settings fetch and the command requests all
     * read the selected device from ConfigStore instead of this value.
     */
    private int deviceId;
    /**
     * Buffer in which the back_wake_up_set dialog builds its BSJUPLOAD parameter.
     * fetchDeviceSettings also writes the server's Upgrade value here when that value is
     * non-empty.
     */
    private String alarmParams;
    /**
     * Loaded from the server's uploadTime or 808SCJG value. The generic work_pattern dialog treats
     * it as seconds (60, 600 or 3600). The dialog for models 180 and 181 reuses it as a spinner
     * index and resets it to 0 when it is 3 or more.
     */
    private int gpsUploadInterval =  60;
    /**
     * The *State fields hold what fetchDeviceSettings read from the server and are used to
     * preselect spinners or prefill fields. The matching *Value fields keep the choice the user
     * last confirmed in that dialog.
     */
    private int sleepModeState;
    private int sleepModeValue;
    private int alarmTypeState;
    private int alarmTypeValue;
    private int powerModeState;
    private int powerModeValue;
    private int sosSmsState;
    private int sosSmsValue;
    private int lowBatterySmsState;
    private int lowBatterySmsValue;
    private int shaveSmsState;
    private int shaveSmsValue;
    /**
     * Settings read as strings from the keys 808DSMS, 808NZMS, 808ZZMS, OBD0032 and OBD0055. Each
     * one prefills the dialog that sends the same command code.
     */
    private String timeModeValue;
    private String clockModeValue;
    private String trackModeValue;
    private String lowVoltageAlarmValue;
    private String speedAlarmValue;
    private int fallOffAlarmState;
    private int fallOffAlarmValue;
    private int vibrationAlarmState;
    private int vibrationAlarmValue;
    /**
     * Comma-separated numbers from the server's bmd value. The whitelist dialog splits this value
     * to prefill up to five fields.
     */
    private String whitelist;
    /**
     * Package-visible states read from movealm and senalm. They preselect the displacement spinner
     * and the vibration spinner for models other than 182.
     */
    int displacementAlarmState;
    int speedAlarmState;
    /**
     * Set from centerPhone and then from 808ZKHM when both keys are present, so 808ZKHM wins. It
     * prefills the center number dialogs.
     */
    private String centerPhone;
    /**
     * WKMD value from the server. It is used only to preselect the model 182 work pattern spinner,
     * and only when it is 0, 1 or 2.
     */
    private int workMode;
    int removeAlertState;
    private int workModeIndex;
    /**
     * Counts GetResponse polls for the current command. sendCommand sets it to 1, and pollResponse
     * raises it after each empty reply until it reaches 3.
     */
    private int retryCount;
    /**
     * Waiting dialog shown while a command's reply is being polled. The two handlers create and
     * clear it, and the timeout task checks it for null to decide whether the wait is still open.
     */
    private Dialog progressDialog;
    /**
     * String resource ids in display order, built once by buildMenuItems. Each id is also the
     * entry's title, its icon key in iconByTitle, and the value onMenuItemSelected dispatches on.
     */
    private List menuItems;
    private String centerNumber;
    private String whitelistNumbers;
    /**
     * sosNumber1 to sosNumber3 come from sos1 to sos3, and 808SOS can later overwrite the first
     * two. They prefill the sos_number and sosnumber dialogs.
     */
    private String sosNumber1;
    private String sosNumber2;
    private String sosNumber3;
    private String customWorkMode;
    private String customUploadInterval;
    private String trackNumber;
    private String urSetting;
    private String urInput;
    /**
     * Numeric model code chosen in the constructor. It selects the menu in buildMenuItems and many
     * command codes and dialog variants in onMenuItemSelected. It stays 0 when no cached entry
     * matches the selected device.
     */
    public int deviceModel;
    /**
     * Maps title string ids to drawable ids for getIconRes. Several titles share one drawable.
     */
    private Map iconByTitle;
    /**
     * Timer for the 50-second reply timeout of the current command. A new one is created for every
     * queued command, and it is cancelled when a result, a no_result reply or an error reply
     * arrives.
     */
    Timer timeoutTimer;
    /**
     * Id the server returned for the last queued command. pollResponse sends it as CommandID.
     */
    private int commandId;
    /**
     * Scratch value for the work pattern dialogs. For models 180 and 181 it holds a spinner
     * position. For the generic dialog it holds the seconds that position maps to: 60, 600 or
     * 3600.
     */
    private int uploadIntervalChoice =  60;
    /**
     * One Calendar and one HH:mm format are shared by every time-picker listener. A listener loads
     * the tapped field's time into the calendar before opening the picker, and formats the picked
     * time back out afterwards.
     */
    private Calendar calendar = Calendar.getInstance();
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Creates and shows a new waiting dialog on the handler's thread, so sendCommand's response
     * callback can request it with a message. These no-argument handlers are created while the
     * commander is built, so they bind to that thread's looper, and every dialog and toast they
     * produce runs there.
     */
    private Handler progressShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = createProgressDialog(activity, activity.getResources().getString(R.string.commandsendwaitresponse));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Dismisses and clears the waiting dialog. The timeout task, resultHandler and pollResponse's
     * error paths all send it, and it does nothing when no dialog is showing.
     */
    private Handler progressDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs one pollResponse per message. pollResponse posts here again to retry, so every poll,
     * including retries, starts from this handler.
     */
    private Handler responsePollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                pollResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Last step of a polled command: what 1 means the device replied, and what 0 means the retries
     * ran out. Both paths dismiss the waiting dialog and stop the timeout timer, but only a reply
     * triggers a settings refresh.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                progressDismissHandler.sendEmptyMessage(0);
                if (msg.what == 1) {
                    Toast.makeText(activity, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                    // Reloads the settings so that the fields used to prefill dialogs reflect the
                    // change the device just confirmed.
                    fetchDeviceSettings(false);
                } else {
                    Toast.makeText(activity, R.string.commandsendtimeout, Toast.LENGTH_LONG).show();
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Works out the model first, then builds the menu and the icon map. The menu depends on
     * deviceModel, so this order is required.
     */
    public DeviceCommander(Activity activity, int deviceId) {
        this.deviceId = deviceId;
        this.activity = activity;
        Application app = (Application) activity.getApplication();
        // Login type 0 scans the application's cached device array for the entry whose id equals
        // the selected device in ConfigStore. Other login types read the model straight from
        // ConfigStore. An entry that throws JSONException is skipped and the scan goes on; with no
        // match, deviceModel stays 0.
        if (ConfigStore.getInstance(activity).getLoginType() == 0) {
            for (int i = 0; i < Application.getCachedArray().length(); i++) {
                try {
                    JSONObject deviceJson = Application.getCachedArray().getJSONObject(i);
                    if (ConfigStore.getInstance(activity).getSelectedDevice() == deviceJson.getInt("id")) {
                        this.deviceModel = deviceJson.getInt("model");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.deviceModel = ConfigStore.getInstance(activity).getSelectedDeviceModel();
        }
        // buildMenuItems reads deviceModel, so it has to run after the lookup above.
        buildMenuItems();
        initIcons();
    }

    /**
     * Posts one command to SendCommandByAPP for the device selected in ConfigStore. waitTimeLength
     * is passed to WebServiceClient as its second argument; this class passes 1 for most commands
     * and 10 for a few. Only server return codes 1 and 10 are handled below, and any other code
     * shows nothing.
     */
    private void sendCommand(String commandType, String parameter, int waitTimeLength) {
        WebServiceClient webServiceClient = new WebServiceClient(activity, waitTimeLength, true, "SendCommandByAPP");
        Map parameterMap = new HashMap();
        parameterMap.put("SN", "");
        parameterMap.put("DeviceID", ConfigStore.getInstance(activity).getSelectedDevice());
        parameterMap.put("CommandType", commandType);
        parameterMap.put("Model", 0);
        parameterMap.put("Paramter", parameter);
        webServiceClient.addListener(new WebServiceClient.ResponseListener() {
            @Override
            public void onResponse(String webMethod, int returnCode, String returnData) {
                // With return code 1, the values -1 to -5 map to fixed error toasts. Any other
                // value is taken as the numeric id of a queued command, which starts the
                // wait-and-poll cycle.
                if (returnCode == 1) {
                    if (returnData.equals("-1")) {
                        Toast.makeText(activity, R.string.device_notexist, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-2")) {
                        Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-3")) {
                        Toast.makeText(activity, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-4")) {
                        Toast.makeText(activity, R.string.command_invalid, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-5")) {
                        Toast.makeText(activity, R.string.commandsave, Toast.LENGTH_LONG).show();
                    } else {
                        // The waiting dialog, the 50-second timer and the first poll all start
                        // here. Any older timer is cancelled first, so a previous command's
                        // timeout cannot fire over this one.
                        progressShowHandler.sendEmptyMessage(0);
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        timeoutTimer = new Timer();
                        timeoutTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // A TimerTask runs on the timer's own thread, which has no looper.
                                // Looper.prepare lets a Toast be created there, and Looper.loop
                                // runs that thread's queue so the toast can show.
                                Looper.prepare();
                                // A non-null progressDialog means no result has closed the wait
                                // yet. In that case the timeout toast is shown, and the dismissal
                                // goes through the handler to the thread that owns the dialog.
                                if (progressDialog != null) {
                                    Toast.makeText(
                                            activity,
                                            R.string.commandsendtimeout,
                                            Toast.LENGTH_LONG).show();
                                    progressDismissHandler.sendEmptyMessage(0);
                                }
                                timeoutTimer = null;
                                Looper.loop();
                            }
                        }, 50000);
                        // Polling counts from 1, so pollResponse makes at most three GetResponse
                        // calls. A reply of isResponse 0 at count 1 or 2 triggers a retry, and one
                        // at count 3 ends in a timeout result.
                        retryCount = 1;
                        // returnData reaches this line only after the -1 to -5 checks. parseInt
                        // turns it into the id that pollResponse will send.
                        commandId = Integer.parseInt(returnData);
                        responsePollHandler.sendEmptyMessage(0);
                    }
                } else if (returnCode == 10) {
                    // Return code 10 uses the same error mapping. For any other value it only
                    // shows the commandsending toast; no waiting dialog, timer or polling is
                    // started.
                    if (returnData.equals("-1")) {
                        Toast.makeText(activity, R.string.device_notexist, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-2")) {
                        Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-3")) {
                        Toast.makeText(activity, R.string.command_send_failed, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-4")) {
                        Toast.makeText(activity, R.string.command_invalid, Toast.LENGTH_LONG).show();
                    } else if (returnData.equals("-5")) {
                        Toast.makeText(activity, R.string.commandsave, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.commandsending, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        webServiceClient.requestAsync(parameterMap);
    }

    /**
     * Fills the title-to-icon map that getIconRes reads. Titles with no entry here, such as
     * back_wake_up_set, instant_positioning and shock_alarm_SMS_switch, get the default icon from
     * getIconRes.
     */
    private void initIcons() {
        iconByTitle = new HashMap();
        iconByTitle.put(Integer.valueOf(R.string.center_number), Integer.valueOf(R.drawable.center_number_icon));
        iconByTitle.put(Integer.valueOf(R.string.family_number), Integer.valueOf(R.drawable.family_number_icon));
        iconByTitle.put(Integer.valueOf(R.string.work_pattern), Integer.valueOf(R.drawable.work_pattern_icon));
        iconByTitle.put(Integer.valueOf(R.string.shutdown), Integer.valueOf(R.drawable.shutdown_icon));
        iconByTitle.put(Integer.valueOf(R.string.deviceinfo), Integer.valueOf(R.drawable.deviceinfo_icon));
        iconByTitle.put(Integer.valueOf(R.string.change_password), Integer.valueOf(R.drawable.change_password_icon));
        iconByTitle.put(Integer.valueOf(R.string.whitelist), Integer.valueOf(R.drawable.whitelist_icon));
        iconByTitle.put(Integer.valueOf(R.string.removeAlert), Integer.valueOf(R.drawable.removealert_icon));
        iconByTitle.put(Integer.valueOf(R.string.languageAndTimeZone), Integer.valueOf(R.drawable.languageandtimezone_icon));
        iconByTitle.put(Integer.valueOf(R.string.voice_monitoring), Integer.valueOf(R.drawable.monitor_number_icon));
        iconByTitle.put(Integer.valueOf(R.string.oiloff), Integer.valueOf(R.drawable.oiloff_icon));
        iconByTitle.put(Integer.valueOf(R.string.oilon), Integer.valueOf(R.drawable.oilon_icon));
        iconByTitle.put(Integer.valueOf(R.string.setfence), Integer.valueOf(R.drawable.setfence_icon));
        iconByTitle.put(Integer.valueOf(R.string.removefence), Integer.valueOf(R.drawable.removefence_icon));
        iconByTitle.put(Integer.valueOf(R.string.alarmVibration), Integer.valueOf(R.drawable.alarmvibration_icon));
        iconByTitle.put(Integer.valueOf(R.string.alarmDisplacement), Integer.valueOf(R.drawable.alarmdisplacement_icon));
        iconByTitle.put(Integer.valueOf(R.string.startup), Integer.valueOf(R.drawable.startup));
        iconByTitle.put(Integer.valueOf(R.string.turnedoff), Integer.valueOf(R.drawable.turnedoff));
        iconByTitle.put(Integer.valueOf(R.string.centernumber), Integer.valueOf(R.drawable.centernumber_icon));
        iconByTitle.put(Integer.valueOf(R.string.devicerestart), Integer.valueOf(R.drawable.boot_time_icon));
        iconByTitle.put(Integer.valueOf(R.string.devicesleep), Integer.valueOf(R.drawable.remote_dormancy_icon));

        iconByTitle.put(Integer.valueOf(R.string.sos_number), Integer.valueOf(R.drawable.whitelist_icon));
        iconByTitle.put(Integer.valueOf(R.string.query_set), Integer.valueOf(R.drawable.centernumber_icon));
        iconByTitle.put(Integer.valueOf(R.string.auto_answer_switch), Integer.valueOf(R.drawable.removefence_icon));
        iconByTitle.put(Integer.valueOf(R.string.sos_sms_alert_switch), Integer.valueOf(R.drawable.setfence_icon));
        iconByTitle.put(Integer.valueOf(R.string.low_power_sms_alert_switch),
                Integer.valueOf(R.drawable.oiloff_icon));

        iconByTitle.put(Integer.valueOf(R.string.upload_interval), Integer.valueOf(R.drawable.work_pattern_icon));
        iconByTitle.put(Integer.valueOf(R.string.return_to_wake_up), Integer.valueOf(R.drawable.removefence_icon));

        iconByTitle.put(Integer.valueOf(R.string.work_model_custom), Integer.valueOf(R.drawable.work_model_custom_icon));
        iconByTitle.put(Integer.valueOf(R.string.alarm_type), Integer.valueOf(R.drawable.work_model_custom_icon));
        iconByTitle.put(Integer.valueOf(R.string.fall_off_alarm), Integer.valueOf(R.drawable.fall_off_alarm_icon));
        iconByTitle.put(Integer.valueOf(R.string.device_reboot), Integer.valueOf(R.drawable.boot_time_icon));
        iconByTitle.put(Integer.valueOf(R.string.set_master_number), Integer.valueOf(R.drawable.centernumber_icon));
        iconByTitle.put(Integer.valueOf(R.string.long_audio), Integer.valueOf(R.drawable.long_audio));
        iconByTitle.put(Integer.valueOf(R.string.offline_activation), Integer.valueOf(R.drawable.offline_activation_icon));

        iconByTitle.put(Integer.valueOf(R.string.center_number2), Integer.valueOf(R.drawable.center_number_icon));
        iconByTitle.put(Integer.valueOf(R.string.regular_boot_mode), Integer.valueOf(R.drawable.shutdown_icon));
        iconByTitle.put(Integer.valueOf(R.string.monitor_on), Integer.valueOf(R.drawable.startup));
        iconByTitle.put(Integer.valueOf(R.string.monitor_off), Integer.valueOf(R.drawable.turnedoff));

        iconByTitle.put(Integer.valueOf(R.string.power_saving), Integer.valueOf(R.drawable.power_saving_icon));
        iconByTitle.put(Integer.valueOf(R.string.remove_alarm), Integer.valueOf(R.drawable.remove_alarm_icon));
        iconByTitle.put(Integer.valueOf(R.string.tracking_mode), Integer.valueOf(R.drawable.tracking_model_icon));

        iconByTitle.put(Integer.valueOf(R.string.penetrate), Integer.valueOf(R.drawable.ic_touchuan));

        iconByTitle.put(Integer.valueOf(R.string.dialing), Integer.valueOf(R.drawable.monitor_number_icon));

        iconByTitle.put(Integer.valueOf(R.string.time_mode_set), Integer.valueOf(R.drawable.offline_activation_icon));
        iconByTitle.put(Integer.valueOf(R.string.clock_mode_set), Integer.valueOf(R.drawable.remote_dormancy_icon));
        iconByTitle.put(Integer.valueOf(R.string.track_mode_set), Integer.valueOf(R.drawable.tracking_model_icon));


        iconByTitle.put(Integer.valueOf(R.string.sosnumber), Integer.valueOf(R.drawable.family_number_icon));
        iconByTitle.put(Integer.valueOf(R.string.Low_voltage_alarm_setting), Integer.valueOf(R.drawable.fall_off_alarm_icon));
        iconByTitle.put(Integer.valueOf(R.string.Speed_alarm_setting), Integer.valueOf(R.drawable.alarmdisplacement_icon));
        iconByTitle.put(Integer.valueOf(R.string.remote_restart), Integer.valueOf(R.drawable.boot_time_icon));
    }

    /**
     * Builds the waiting dialog from the progressdialog layout, with the image spinning through
     * the progressdialog animation and the given tip as its text. The dialog is returned unshown;
     * progressShowHandler shows it.
     */
    private static Dialog createProgressDialog(Context context, String tip) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View progress = inflater.inflate(R.layout.progressdialog, null);
        LinearLayout dialogLayout = (LinearLayout) progress
                .findViewById(R.id.dialog_view);
        ImageView img = (ImageView) progress.findViewById(R.id.img);
        TextView tipTextView = (TextView) progress
                .findViewById(R.id.tipTextView);
        Animation rotate = AnimationUtils.loadAnimation(context,
                R.anim.progressdialog);
        img.startAnimation(rotate);
        tipTextView.setText(tip);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so the Back key cannot close the wait. It ends only through
        // progressDismissHandler.
        loadingDialog.setCancelable(false);
        // -1 is MATCH_PARENT, used here for both width and height.
        loadingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                -1, -1));
        return loadingDialog;
    }

    /**
     * Returns the cached commander for deviceId. It creates one under the lock, after a second
     * lookup, so concurrent callers get the same object. Every call, cached or new, rebinds the
     * activity and starts a settings fetch. putIfAbsent followed by get returns whichever instance
     * ended up registered.
     */
    public static DeviceCommander getInstance(Activity activity, Integer deviceId) {
        DeviceCommander ret = (DeviceCommander) instances.get(deviceId);
        if (ret == null) {
            lock.lock();
            try {
                ret = (DeviceCommander) instances.get(deviceId);
                if (ret != null) {
                    return ret;
                }
                instances.putIfAbsent(deviceId, new DeviceCommander(activity, deviceId));
                ret = (DeviceCommander) instances.get(deviceId);
            } finally {
                lock.unlock();
            }
        }
        if (ret != null) {
            ret.setActivity(activity);
            // A new GetDeviceSetInfo request on every lookup keeps the dialog prefills close to
            // the server's current values.
            ret.fetchDeviceSettings(false);
        }
        return ret;
    }

    /**
     * Requests GetDeviceSetInfo for the selected device and copies known keys into fields. A key
     * that is absent, or for some keys empty, leaves the old field value in place, so values carry
     * over between fetches on the cached instance. refresh is passed to WebServiceClient as its
     * third argument.
     */
    private void fetchDeviceSettings(boolean refresh) {
        WebServiceClient webServiceClient = new WebServiceClient(this.activity, 0, refresh, "GetDeviceSetInfo");
        Map parameterMap = new HashMap();
        parameterMap.put("DeviceID", Integer.valueOf(ConfigStore.getInstance(this.activity).getSelectedDevice()));
        webServiceClient.addListener(new WebServiceClient.ResponseListener() {
            @Override
            public void onResponse(String webMethod, int returnCode, String returnData) {
                try {
                    JSONObject jsonReturnData = new JSONObject(returnData);
                    int state = jsonReturnData.getInt("state");
                    // State 0 carries settings, and 3001 logs the user out through the
                    // Application. Any other state is ignored.
                    if (state == 0) {
                        // Some fields are written by two keys, and the later key wins: centerPhone
                        // by centerPhone then 808ZKHM, sosNumber1 and sosNumber2 by sos1/sos2 then
                        // 808SOS, and gpsUploadInterval by uploadTime then 808SCJG. Reordering
                        // these blocks changes which value prefills the dialogs.
                        if (jsonReturnData.has("bmd") && jsonReturnData.getString("bmd").length() > 0) {
                            whitelist = jsonReturnData.getString("bmd");
                        }
                        if (jsonReturnData.has("centerPhone")) {
                            centerPhone = jsonReturnData.getString("centerPhone");
                        }
                        // uploadTime arrives as a string and is parsed as a whole number. For
                        // example, "600" gives 600, which the generic work pattern dialog matches
                        // to its second option.
                        if (jsonReturnData.has("uploadTime") && jsonReturnData.getString("uploadTime").length() > 0) {
                            gpsUploadInterval = Integer.parseInt(jsonReturnData.getString("uploadTime"));
                        }
                        if (jsonReturnData.has("movealm") && jsonReturnData.getString("movealm").length() > 0) {
                            displacementAlarmState = Integer.parseInt(jsonReturnData.getString("movealm"));
                        }
                        if (jsonReturnData.has("remove") && jsonReturnData.getString("remove").length() > 0) {
                            removeAlertState = Integer.parseInt(jsonReturnData.getString("remove"));
                        }
                        if (jsonReturnData.has("senalm") && jsonReturnData.getString("senalm").length() > 0) {
                            speedAlarmState = Integer.parseInt(jsonReturnData.getString("senalm"));
                        }
                        if (jsonReturnData.has("sos1")) {
                            sosNumber1 = jsonReturnData.getString("sos1");
                        }
                        if (jsonReturnData.has("sos2")) {
                            sosNumber2 = jsonReturnData.getString("sos2");
                        }
                        if (jsonReturnData.has("sos3")) {
                            sosNumber3 = jsonReturnData.getString("sos3");
                        }
                        if (jsonReturnData.has("WKMD")) {
                            workMode = jsonReturnData.getInt("WKMD");
                        }
                        if (jsonReturnData.has("WKMD1")) {
                            customWorkMode = jsonReturnData.getString("WKMD1");
                        }
                        if (jsonReturnData.has("UR")) {
                            urSetting = jsonReturnData.getString("UR");
                        }
                        if (jsonReturnData.has("JT")) {
                            trackNumber = jsonReturnData.getString("JT");
                        }
                        // ZD, LA and MC are skipped when empty. Otherwise getInt reads them, and
                        // org.json also accepts numeric strings such as "1" there.
                        if (jsonReturnData.has("ZD") && !TextUtils.isEmpty(jsonReturnData.getString("ZD"))) {
                            vibrationAlarmState = jsonReturnData.getInt("ZD");
                        }
                        if (jsonReturnData.has("LA") && !TextUtils.isEmpty(jsonReturnData.getString("LA"))) {
                            fallOffAlarmState = jsonReturnData.getInt("LA");
                        }
                        if(jsonReturnData.has("MC") && !TextUtils.isEmpty(jsonReturnData.getString("MC"))){
                            alarmTypeState = jsonReturnData.getInt("MC");
                        }
                        // YSJSLEEP preselects the model 162 work pattern spinner and YSJPOWER
                        // prefills the regular boot mode dialog. SOSSMS, LOWBAT and SHAVE
                        // preselect the three SMS alert switches.
                        if (jsonReturnData.has("YSJSLEEP")) {
                            sleepModeState = jsonReturnData.getInt("YSJSLEEP");
                        }
                        if (jsonReturnData.has("YSJPOWER")) {
                            powerModeState = jsonReturnData.getInt("YSJPOWER");
                        }

                        if (jsonReturnData.has("SOSSMS")) {
                            sosSmsState = jsonReturnData.getInt("SOSSMS");
                        }
                        if (jsonReturnData.has("LOWBAT")) {
                            lowBatterySmsState = jsonReturnData.getInt("LOWBAT");
                        }
                        if (jsonReturnData.has("SHAVE"))
                            shaveSmsState = jsonReturnData.getInt("SHAVE");

                        // alarmParams is also the buffer of the back_wake_up_set dialog, which
                        // clears it before building a new value.
                        if (jsonReturnData.has("Upgrade") && jsonReturnData.getString("Upgrade").length() > 0) {
                            alarmParams = jsonReturnData.getString("Upgrade");
                        }

                        // Both values are kept as strings. The speed value may contain a decimal
                        // point, which the Speed_alarm_setting dialog rounds before showing it.
                        if (jsonReturnData.has("OBD0032")) {
                            lowVoltageAlarmValue = jsonReturnData.getString("OBD0032");
                        }
                        if (jsonReturnData.has("OBD0055")) {
                            speedAlarmValue = jsonReturnData.getString("OBD0055");
                        }

                        // Replaces any centerPhone value read above.
                        if (jsonReturnData.has("808ZKHM")) {
                            centerPhone = jsonReturnData.getString("808ZKHM");
                        }
                        if (jsonReturnData.has("808DSMS")) {
                            timeModeValue = jsonReturnData.getString("808DSMS");
                        }
                        if (jsonReturnData.has("808NZMS")) {
                            clockModeValue = jsonReturnData.getString("808NZMS");
                        }
                        if (jsonReturnData.has("808ZZMS")) {
                            trackModeValue = jsonReturnData.getString("808ZZMS");
                        }
                        if (jsonReturnData.has("808SOS") && jsonReturnData.getString("808SOS").length() > 0) {
                            // Comma-separated numbers. For example, "111,222" sets sosNumber1 to
                            // "111" and sosNumber2 to "222"; any third part is ignored, and a
                            // single number leaves sosNumber2 empty.
                            String[] sos = jsonReturnData.getString("808SOS").split(",");
                            sosNumber1 = sos[0];
                            sosNumber2 = sos.length > 1 ? sos[1] : "";
                        }

                        // When non-empty, 808SCJG replaces the uploadTime value read above.
                        if (jsonReturnData.has("808SCJG") && jsonReturnData.getString("808SCJG").length() > 0) {
                            gpsUploadInterval = Integer.parseInt(jsonReturnData.getString("808SCJG"));
                        }

                    } else if (state == 3001) {
                        ((Application) activity.getApplication()).logout(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webServiceClient.requestAsync(parameterMap);
    }

    /**
     * Asks GetResponse whether the device has answered commandId, sending the time zone from
     * ConfigStore as well. It uses requestDirect rather than requestAsync. The listener either
     * schedules another poll, posts a result, or ends the wait with an error toast.
     */
    private void pollResponse() {
        WebServiceClient webServiceClient = new WebServiceClient(this.activity, 2, false, "GetResponse");
        Map parameterMap = new HashMap();
        parameterMap.put("CommandID", Integer.valueOf(this.commandId));
        parameterMap.put("TimeZones", ConfigStore.getInstance(this.activity).getTimeZone());
        webServiceClient.addListener(new WebServiceClient.ResponseListener() {
            @Override
            public void onResponse(String webMethod, int returnCode, String returnData) {
                try {
                    JSONObject jsonReturnData = new JSONObject(returnData);
                    int state = jsonReturnData.getInt("state");
                    // On state 0, isResponse 0 means there is no answer yet. The poll is repeated
                    // after a five-second pause while retryCount is under 3; otherwise a timeout
                    // result is posted. Any other isResponse posts success.
                    if (state == 0) {
                        if (jsonReturnData.getInt("isResponse") == 0) {
                            if (retryCount < 3) {
                                retryCount++;
                                try {
                                    // Pauses the thread delivering this reply before the next
                                    // poll. Three polls give at most two pauses, about ten
                                    // seconds, well inside the 50-second timer.
                                    Thread.sleep(5000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                responsePollHandler.sendEmptyMessage(0);
                            } else {
                                resultHandler.sendEmptyMessage(0);
                            }
                        } else {
                            resultHandler.sendEmptyMessage(1);
                        }
                    } else if (state == 2002) {
                        // State 2002 ends the wait with the no_result toast. The timer is
                        // cancelled so that it does not also show a timeout toast later.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        progressDismissHandler.sendEmptyMessage(0);
                        // This reply arrives on the request thread; the toast needs the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, R.string.no_result, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (state == 3001) {
                        ((Application) activity.getApplication()).logout(activity);
                    } else {
                        // Any state other than 0, 2002 and 3001 ends the wait the same way, but
                        // with the getdataerror toast.
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer.purge();
                        }
                        progressDismissHandler.sendEmptyMessage(0);
                        // This reply arrives on the request thread; the toast needs the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, R.string.getdataerror, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webServiceClient.requestDirect(parameterMap);
    }

    /**
     * Builds the ordered list of title ids for this device. ConfigStore's command string is a
     * dash-separated list of flags. The first four flags, when "1", add oiloff, oilon, setfence
     * and removefence, except on model 69; for example, "1-0-1-0" adds oiloff and setfence. Model
     * items follow, then the optional penetrate and long_audio items.
     */
    private void buildMenuItems() {
        this.menuItems = new LinkedList();
        if (ConfigStore.getInstance(this.activity).getCommand().length() > 0 && this.deviceModel != 69) {
            String[] strArray = ConfigStore.getInstance(this.activity).getCommand().split("-");
            // Fewer than four parts skip the flag items entirely. Each part read here has to parse
            // as an int.
            if (strArray.length >= 4) {
                if (Integer.parseInt(strArray[0]) == 1) {
                    this.menuItems.add(Integer.valueOf(R.string.oiloff));
                }
                if (Integer.parseInt(strArray[1]) == 1) {
                    this.menuItems.add(Integer.valueOf(R.string.oilon));
                }
                if (Integer.parseInt(strArray[2]) == 1) {
                    this.menuItems.add(Integer.valueOf(R.string.setfence));
                }
                if (Integer.parseInt(strArray[3]) == 1) {
                    this.menuItems.add(Integer.valueOf(R.string.removefence));
                }
            }
        }
        // Only one model branch applies. A model with no branch, including 0 when the lookup found
        // nothing, gets only the flag items and the entries appended at the end.
        if (this.deviceModel == 159) {
            this.menuItems.add(Integer.valueOf(R.string.work_pattern));
            this.menuItems.add(Integer.valueOf(R.string.center_number));
            this.menuItems.add(Integer.valueOf(R.string.whitelist));
            this.menuItems.add(Integer.valueOf(R.string.voice_monitoring));
            this.menuItems.add(Integer.valueOf(R.string.languageAndTimeZone));
            this.menuItems.add(Integer.valueOf(R.string.removeAlert));
            this.menuItems.add(Integer.valueOf(R.string.alarmVibration));
            this.menuItems.add(Integer.valueOf(R.string.alarmDisplacement));
            this.menuItems.add(Integer.valueOf(R.string.shutdown));
        } else if (this.deviceModel == 350) {
            this.menuItems.add(Integer.valueOf(R.string.work_pattern));
            this.menuItems.add(Integer.valueOf(R.string.center_number));
            this.menuItems.add(Integer.valueOf(R.string.sos_number));
            this.menuItems.add(Integer.valueOf(R.string.voice_monitoring));
            this.menuItems.add(Integer.valueOf(R.string.languageAndTimeZone));
            this.menuItems.add(Integer.valueOf(R.string.query_set));
            this.menuItems.add(Integer.valueOf(R.string.auto_answer_switch));
            this.menuItems.add(Integer.valueOf(R.string.sos_sms_alert_switch));
            this.menuItems.add(Integer.valueOf(R.string.low_power_sms_alert_switch));
        } else if(this.deviceModel == 69){
            this.menuItems.add(Integer.valueOf(R.string.startup));
            this.menuItems.add(Integer.valueOf(R.string.turnedoff));
        } else if (deviceModel == 180 || deviceModel == 181) {
            this.menuItems.add(Integer.valueOf(R.string.work_pattern));
            this.menuItems.add(Integer.valueOf(R.string.centernumber));
            this.menuItems.add(Integer.valueOf(R.string.devicerestart));
            this.menuItems.add(Integer.valueOf(R.string.devicesleep));
        } else if (deviceModel == 332||deviceModel==3155) {
            this.menuItems.add(Integer.valueOf(R.string.upload_interval));
            this.menuItems.add(Integer.valueOf(R.string.return_to_wake_up));
        } else if (deviceModel == 182) {
            this.menuItems.add(Integer.valueOf(R.string.work_pattern));
            this.menuItems.add(Integer.valueOf(R.string.alarmVibration));
            this.menuItems.add(Integer.valueOf(R.string.fall_off_alarm));
            this.menuItems.add(Integer.valueOf(R.string.alarm_type));
            this.menuItems.add(Integer.valueOf(R.string.device_reboot));
            this.menuItems.add(Integer.valueOf(R.string.set_master_number));
            this.menuItems.add(Integer.valueOf(R.string.voice_monitoring));
            this.menuItems.add(Integer.valueOf(R.string.long_audio));
            this.menuItems.add(Integer.valueOf(R.string.offline_activation));
        } else if (deviceModel == 183) {
            this.menuItems.add(Integer.valueOf(R.string.upload_interval));
            this.menuItems.add(Integer.valueOf(R.string.centernumber));
            this.menuItems.add(Integer.valueOf(R.string.sos_number));
            this.menuItems.add(Integer.valueOf(R.string.dialing));
            this.menuItems.add(Integer.valueOf(R.string.instant_positioning));
            this.menuItems.add(Integer.valueOf(R.string.sos_sms_alert_switch));
            this.menuItems.add(Integer.valueOf(R.string.low_power_sms_alert_switch));
            this.menuItems.add(Integer.valueOf(R.string.shock_alarm_SMS_switch));
            this.menuItems.add(Integer.valueOf(R.string.long_audio));
            this.menuItems.add(Integer.valueOf(R.string.devicerestart));
            this.menuItems.add(Integer.valueOf(R.string.shutdown));
        } else if (deviceModel == 162) {
            this.menuItems.add(Integer.valueOf(R.string.center_number2));
            this.menuItems.add(Integer.valueOf(R.string.work_pattern));
            this.menuItems.add(Integer.valueOf(R.string.regular_boot_mode));
            this.menuItems.add(Integer.valueOf(R.string.monitor_on));
            this.menuItems.add(Integer.valueOf(R.string.monitor_off));
        } else if (deviceModel == 160) {
            this.menuItems.add(Integer.valueOf(R.string.tracking_mode));
            this.menuItems.add(Integer.valueOf(R.string.power_saving));
            this.menuItems.add(Integer.valueOf(R.string.remove_alarm));
        } else if (deviceModel == 140) {
            this.menuItems.add(Integer.valueOf(R.string.back_wake_up_set));
        } else if (deviceModel == 116) {
            this.menuItems.add(Integer.valueOf(R.string.centernumber));
            this.menuItems.add(Integer.valueOf(R.string.penetrate));
            this.menuItems.add(Integer.valueOf(R.string.time_mode_set));
            this.menuItems.add(Integer.valueOf(R.string.clock_mode_set));
            this.menuItems.add(Integer.valueOf(R.string.track_mode_set));
        } else if (deviceModel == 115) {
            this.menuItems.add(Integer.valueOf(R.string.setfence));

            this.menuItems.add(Integer.valueOf(R.string.removefence));
            this.menuItems.add(Integer.valueOf(R.string.centernumber));
            this.menuItems.add(Integer.valueOf(R.string.sosnumber));
            this.menuItems.add(Integer.valueOf(R.string.oilon));
            this.menuItems.add(Integer.valueOf(R.string.oiloff));
            this.menuItems.add(Integer.valueOf(R.string.Low_voltage_alarm_setting));
            this.menuItems.add(Integer.valueOf(R.string.Speed_alarm_setting));
            this.menuItems.add(Integer.valueOf(R.string.penetrate));
            this.menuItems.add(Integer.valueOf(R.string.remote_restart));
        }
        // These flags add items whatever the model, so the list can hold a title twice. For
        // example, model 182 already has long_audio, and both flags together add it twice; every
        // copy dispatches the same way.
        if(ConfigStore.getInstance(this.activity).isXm())
        {
            this.menuItems.add(Integer.valueOf(R.string.penetrate));
            this.menuItems.add(Integer.valueOf(R.string.long_audio));
        }
        if(ConfigStore.getInstance(this.activity).isVoice())
        {
            this.menuItems.add(Integer.valueOf(R.string.long_audio));
        }
        // Always appended last, for every model, so every menu has at least these two entries.
        this.menuItems.add(Integer.valueOf(R.string.deviceinfo));
        this.menuItems.add(Integer.valueOf(R.string.change_password));
    }

    /**
     * Asks for a language, position 0 or 1, and a time zone, then sends LZ as "index,zone". For
     * example, the second language with zone text 8 sends "1,8". An empty zone reopens a new
     * dialog instead of sending.
     */
    private void showLanguageDialog() {
        LinearLayout ll = new LinearLayout(this.activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        final String[] lems = {
                this.activity.getResources().getString(R.string.language_en),
                this.activity.getResources().getString(R.string.language_cn),

        };
        ArrayAdapter<String> lemAadapter = new ArrayAdapter(this.activity,
                android.R.layout.simple_spinner_item, lems);
        final Spinner languageSpinner = new Spinner(this.activity);
        languageSpinner.setAdapter(lemAadapter);
        ll.addView(languageSpinner);
        final EditText timeZoneEdit = new EditText(this.activity);
        timeZoneEdit.setHint(this.activity.getResources().getString(R.string.timeZone));
        timeZoneEdit.setFocusable(true);
        timeZoneEdit.setInputType(0x00002000);
        ll.addView(timeZoneEdit);
        AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
        adb.setTitle(R.string.languageAndTimeZone)
                .setView(ll)
                .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                int lemPos = languageSpinner.getSelectedItemPosition();
                int languageSetIndex = 0;
                // The index equals the spinner position. There are only two positions, so it is 0
                // or 1.
                if (lemPos == 0) {
                    languageSetIndex = 0;
                } else if (lemPos == 1) {
                    languageSetIndex = 1;
                }
                String timeZoneStr = timeZoneEdit.getText().toString();
                // The button has already closed this dialog, so a new one is shown to let the user
                // fill in the zone.
                if (timeZoneStr.length() == 0) {
                    showLanguageDialog();
                    return;
                }
                sendCommand("LZ", languageSetIndex + "," + timeZoneStr, 1);
            }

        });
        adb.create();
        adb.show();
    }

    /**
     * Lets another screen send a command through this commander's polling and waiting UI. The
     * activity is rebound first because the toasts and the waiting dialog use it.
     */
    public void sendCommandFromActivity(Activity activity, String commandType, String parameter, int waitTimeLength) {
        this.activity = activity;
        sendCommand(commandType, parameter, waitTimeLength);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Maps a tapped title id to its action: starting an activity, a confirmation dialog, or an
     * input dialog whose confirm button calls sendCommand with a command code and a parameter
     * string. menuItem is unboxed for each comparison, so it must not be null. A title with no
     * matching branch, or a model that a branch does not cover, does nothing.
     */
    public void onMenuItemSelected(Activity activity, Integer menuItem) {
        this.activity = activity;
        // deviceinfo and change_password open their screens directly and send no command.
        if (menuItem == R.string.deviceinfo) {
            Intent intent = new Intent();
            intent.setClass(activity, DeviceInfo.class);
            activity.startActivity(intent);
        } else if (menuItem == R.string.change_password) {
            Intent intent = new Intent();
            intent.setClass(activity, Password.class);
            activity.startActivity(intent);
        } else if (menuItem == R.string.back_wake_up_set) {
            // The back_wake_up_set dialog has three sections: clock times, a timing value, and
            // week days with a time. It sends a single BSJUPLOAD parameter made of three
            // dash-separated parts.
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(40, 20, 40, 20);
            ll.setBackgroundColor(Color.WHITE);
            RelativeLayout rla = new RelativeLayout(activity);
            rla.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(rla, lla);
            final CheckBox checkBoxClockModle = new CheckBox(activity);
            checkBoxClockModle.setBackgroundResource(R.drawable.alarm_enable);
            checkBoxClockModle.setButtonDrawable(null);
            TextView textViewClockModle = new TextView(activity);
            textViewClockModle.setText(R.string.clock_model);
            RelativeLayout.LayoutParams rlLp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLp1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            rlLp1.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams rlLp2 = new RelativeLayout.LayoutParams(
                    dpToPx(80), dpToPx(30));
            rlLp2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            rlLp2.setMargins(0, 0, 20, 0);
            rla.addView(textViewClockModle, rlLp1);
            rla.addView(checkBoxClockModle, rlLp2);
            // Shared by the five time fields. It loads the field's HH:mm text into the shared
            // calendar, or today at 00:00 when the text is empty or does not parse. It then opens
            // a 24-hour picker at that time and writes the pick back as HH:mm. The picker's
            // negative button clears the field.
            OnClickListener timeEditClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText et = (EditText) v;
                    try {
                        Date date = timeFormat.parse(et.getText().toString());
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date dat = new Date();
                        dat.setHours(0);
                        dat.setMinutes(0);
                        dat.setSeconds(0);
                        calendar.setTime(dat);
                    }
                    TimePickerDialog tpd = new TimePickerDialog(
                            activity,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    et.setText(timeFormat.format(calendar.getTime()));
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                            .get(Calendar.MINUTE), true);
                    tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, activity
                            .getResources().getString(R.string.clean),
                            new TimePickerDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    et.setText("");
                                }
                            });
                    tpd.setTitle(R.string.time_select);
                    tpd.show();
                }
            };
            final LinearLayout llTop = new LinearLayout(activity);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(llTop, lla);
            TextView textViewFirstGroup = new TextView(activity);
            textViewFirstGroup.setText(R.string.first_group);
            TextView textViewSecondGroup = new TextView(activity);
            textViewSecondGroup.setText(R.string.second_group);
            final EditText firstEditText = new EditText(activity);
            // The time fields take neither focus nor keyboard, so a tap reaches the click listener
            // and values can only come from the picker.
            firstEditText.setCursorVisible(false);
            firstEditText.setFocusable(false);
            firstEditText.setFocusableInTouchMode(false);
            firstEditText.setOnClickListener(timeEditClickListener);
            final EditText secondEditText = new EditText(activity);
            secondEditText.setCursorVisible(false);
            secondEditText.setFocusable(false);
            secondEditText.setFocusableInTouchMode(false);
            secondEditText.setOnClickListener(timeEditClickListener);
            LinearLayout.LayoutParams txLp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            txLp1.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams edLp1 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1);
            edLp1.setMargins(0, 0, 0, 0);
            llTop.addView(textViewFirstGroup, txLp1);
            llTop.addView(firstEditText, edLp1);
            llTop.addView(textViewSecondGroup, txLp1);
            llTop.addView(secondEditText, edLp1);
            final LinearLayout llOther = new LinearLayout(activity);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(llOther, lla);
            TextView textViewThirdGroup = new TextView(activity);
            textViewThirdGroup.setText(R.string.third_group);
            TextView textViewFourthGroup = new TextView(activity);
            textViewFourthGroup.setText(R.string.fourth_group);
            final EditText thirdEditText = new EditText(activity);
            thirdEditText.setCursorVisible(false);
            thirdEditText.setFocusable(false);
            thirdEditText.setFocusableInTouchMode(false);
            thirdEditText.setOnClickListener(timeEditClickListener);
            final EditText fourthEditText = new EditText(activity);
            fourthEditText.setCursorVisible(false);
            fourthEditText.setFocusable(false);
            fourthEditText.setFocusableInTouchMode(false);
            fourthEditText.setOnClickListener(timeEditClickListener);
            LinearLayout.LayoutParams txLp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            txLp2.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams edLp2 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1);
            edLp2.setMargins(0, 0, 0, 0);
            llOther.addView(textViewThirdGroup, txLp2);
            llOther.addView(thirdEditText, edLp2);
            llOther.addView(textViewFourthGroup, txLp2);
            llOther.addView(fourthEditText, edLp2);
            final RelativeLayout rli = new RelativeLayout(activity);
            rli.setBackgroundColor(Color.GRAY);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(rli, lla);
            final CheckBox checkBoxWeekModle = new CheckBox(activity);
            checkBoxWeekModle.setBackgroundResource(R.drawable.alarm_enable);
            checkBoxWeekModle.setButtonDrawable(null);
            TextView textViewWeekModle = new TextView(activity);
            textViewWeekModle.setText(R.string.week_model);
            RelativeLayout.LayoutParams rlLp3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLp3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            rlLp3.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams rlLp4 = new RelativeLayout.LayoutParams(
                    dpToPx(80), dpToPx(30));
            rlLp4.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            rlLp4.setMargins(0, 0, 20, 0);
            rli.addView(textViewWeekModle, rlLp3);
            rli.addView(checkBoxWeekModle, rlLp4);
            final LinearLayout llDay = new LinearLayout(activity);
            llDay.setOrientation(LinearLayout.HORIZONTAL);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(llDay, lla);
            LinearLayout.LayoutParams lineLp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lineLp1.setMargins(20, 0, 0, 0);
            TextView weekView = new TextView(activity);
            weekView.setText(R.string.week);
            llDay.addView(weekView, lineLp1);
            LinearLayout.LayoutParams lineLp2 = new LinearLayout.LayoutParams(
                    dpToPx(30),
                    dpToPx(30), 1);
            lineLp2.setMargins(20, 0, 0, 0);
            final TextView monView = new TextView(activity);
            monView.setText(R.string.Mon);
            llDay.addView(monView, lineLp2);
            final TextView tuesView = new TextView(activity);
            tuesView.setText(R.string.Tue);
            llDay.addView(tuesView, lineLp2);
            final TextView wedView = new TextView(activity);
            wedView.setText(R.string.Wen);
            llDay.addView(wedView, lineLp2);
            final TextView thurView = new TextView(activity);
            thurView.setText(R.string.Thurs);
            llDay.addView(thurView, lineLp2);
            final TextView friView = new TextView(activity);
            friView.setText(R.string.Fri);
            llDay.addView(friView, lineLp2);
            final TextView satView = new TextView(activity);
            satView.setText(R.string.Sat);
            llDay.addView(satView, lineLp2);
            final TextView sunView = new TextView(activity);
            sunView.setText(R.string.Sun);
            llDay.addView(sunView, lineLp2);
            // A selected day is marked by a non-null tag and the day_select_icon background, and a
            // second click clears both. The confirm handler reads only the tags.
            OnClickListener weekDayOnClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    if (textView.getTag() == null) {
                        textView.setBackgroundResource(R.drawable.day_select_icon);
                        textView.setTag(textView);
                    } else {
                        textView.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTag(null);
                    }
                }
            };
            TextView[] weekViews = new TextView[]{monView, tuesView,
                    wedView, thurView, friView, satView, sunView};
            for (int i = 0; i < weekViews.length; i++) {
                weekViews[i].setOnClickListener(weekDayOnClickListener);
                weekViews[i].setGravity(Gravity.CENTER);
            }
            final LinearLayout weekDayLayoutTime = new LinearLayout(activity);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(weekDayLayoutTime, lla);
            TextView textViewWeekTime = new TextView(activity);
            textViewWeekTime.setText(R.string.time);
            final EditText weekTimeEditText = new EditText(activity);
            weekTimeEditText.setCursorVisible(false);
            weekTimeEditText.setFocusable(false);
            weekTimeEditText.setFocusableInTouchMode(false);
            weekTimeEditText.setOnClickListener(timeEditClickListener);
            LinearLayout.LayoutParams weekLp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            weekLp1.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams weekLp2 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1);
            weekLp2.setMargins(0, 0, 0, 0);
            weekDayLayoutTime.addView(textViewWeekTime, weekLp1);
            weekDayLayoutTime.addView(weekTimeEditText, weekLp2);
            final RelativeLayout rlii = new RelativeLayout(activity);
            rlii.setBackgroundColor(Color.GRAY);
            lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(rlii, lla);
            final CheckBox checkBoxTimeModle = new CheckBox(activity);
            checkBoxTimeModle.setBackgroundResource(R.drawable.alarm_enable);
            checkBoxTimeModle.setButtonDrawable(null);
            TextView textViewTimeModle = new TextView(activity);
            textViewTimeModle.setText(R.string.timing_model);
            RelativeLayout.LayoutParams rlLp5 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlLp5.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            rlLp5.setMargins(20, 0, 0, 0);
            RelativeLayout.LayoutParams rlLp6 = new RelativeLayout.LayoutParams(
                    dpToPx(80), dpToPx(30));
            rlLp6.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            rlLp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            rlLp6.setMargins(0, 0, 20, 0);
            rlii.addView(textViewTimeModle, rlLp5);
            rlii.addView(checkBoxTimeModle, rlLp6);
            final LinearLayout timingLayoutTIME = new LinearLayout(activity);
            lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(timingLayoutTIME, lla);
            TextView textViewTimingTIME = new TextView(activity);
            textViewTimingTIME.setText(R.string.timing_PS);
            final EditText timingTIMEEditText = new EditText(activity);
            timingTIMEEditText.setFocusable(true);
            // Digits only; the confirm handler accepts 0 to 999 here.
            timingTIMEEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            LinearLayout.LayoutParams timingLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            timingLp2.setMargins(10, 0, 0, 0);
            LinearLayout.LayoutParams timingLp3 = new LinearLayout.LayoutParams(dpToPx(80), dpToPx(40), 1);
            timingLp3.setMargins(20, 0, 0, 0);
            timingLayoutTIME.addView(timingTIMEEditText, timingLp3);
            timingLayoutTIME.addView(textViewTimingTIME, timingLp2);
            // Checking clock or week unchecks timing, and checking timing unchecks both others.
            // Timing is therefore exclusive, while clock and week can be combined.
            checkBoxClockModle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxClockModle.isChecked()) {
                        checkBoxTimeModle.setChecked(false);
                    }
                }
            });
            checkBoxWeekModle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxWeekModle.isChecked()) {
                        checkBoxTimeModle.setChecked(false);
                    }
                }
            });
            checkBoxTimeModle
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkBoxTimeModle.isChecked()) {
                                checkBoxWeekModle.setChecked(false);
                                checkBoxClockModle.setChecked(false);
                            }
                        }
                    });
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            // The title comes from menuItem, so the dialog is headed by the tapped entry's own
            // title.
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // mShowing is a private field of the Dialog superclass. Setting it
                                // to true before dismiss lets Cancel close the dialog, even after
                                // a failed confirm left it false.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // The flag is set to true first, so a successful send, or an
                                // exception caught below, closes the dialog. Each validation
                                // failure sets it back to false before returning, which keeps the
                                // dialog open.
                                Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(arg0, true);
                                // The buffer is cleared first because it may still hold the
                                // server's Upgrade value or an earlier attempt.
                                alarmParams = "";
                                // The four group times are added only when the clock checkbox is
                                // checked. At least one must be set, or the dialog stays open with
                                // a toast.
                                if (checkBoxClockModle.isChecked()) {
                                    if (firstEditText.getText().toString().trim()
                                            .length() == 0
                                            && secondEditText.getText().toString()
                                            .trim().length() == 0
                                            && thirdEditText.getText().toString()
                                            .trim().length() == 0
                                            && fourthEditText.getText().toString()
                                            .trim().length() == 0) {
                                        Toast.makeText(
                                                activity,
                                                R.string.select_clock_model_PS1,
                                                Toast.LENGTH_LONG)
                                                .show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    // Non-empty times are joined with commas and the trailing
                                    // comma is dropped. For example, a first time of 08:00 and a
                                    // third of 20:00 give "08:00,20:00".
                                    if (firstEditText.getText().toString().trim().length() > 0) {
                                        alarmParams += (firstEditText.getText().toString().trim() + ",");
                                    }
                                    if (secondEditText.getText().toString().trim().length() > 0) {
                                        alarmParams += (secondEditText.getText().toString().trim() + ",");
                                    }
                                    if (thirdEditText.getText().toString().trim().length() > 0) {
                                        alarmParams += (thirdEditText.getText().toString().trim() + ",");
                                    }
                                    if (fourthEditText.getText().toString().trim().length() > 0) {
                                        alarmParams += (fourthEditText.getText().toString().trim() + ",");
                                    }
                                    if (alarmParams.length() > 0) {
                                        alarmParams = alarmParams.substring(0, alarmParams.length() - 1);
                                    }
                                }
                                // The separators are added whether or not clock or timing is on,
                                // so a value that gets sent always has three dash-separated parts,
                                // some possibly empty.
                                alarmParams += "-";
                                if (checkBoxTimeModle.isChecked()) {
                                    if (timingTIMEEditText.getText().toString().trim().length() == 0) {
                                        Toast.makeText(activity, R.string.select_timing_model_PS1, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    // After trimming, the value must be 0 to 999. A number too
                                    // long for an int throws, and the catch below prints it.
                                    if (Integer.parseInt(timingTIMEEditText.getText().toString().trim()) < 0 || Integer.parseInt(timingTIMEEditText.getText().toString().trim()) > 999) {
                                        Toast.makeText(activity, R.string.select_timing_model_PS2, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    alarmParams += (timingTIMEEditText.getText().toString().trim());
                                }
                                alarmParams += "-";
                                if (checkBoxWeekModle.isChecked()) {
                                    String selectString = "";
                                    TextView[] weekViews;
                                    weekViews = new TextView[]{monView,
                                            tuesView, wedView, thurView, friView,
                                            satView, sunView};
                                    // Days are numbered 1 for Monday through 7 for Sunday and
                                    // concatenated, so Monday and Wednesday give "13".
                                    for (int i = 0; i < weekViews.length; i++) {
                                        if (weekViews[i].getTag() != null) {
                                            selectString += String.valueOf(i + 1);
                                        }
                                    }
                                    // Week mode with no day selected is rejected, and the dialog
                                    // stays open.
                                    if (selectString == null
                                            || selectString.length() == 0) {
                                        Toast.makeText(activity,
                                                R.string.select_week_model_PS1,
                                                Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    // A week time is required as well, and missing it keeps the
                                    // dialog open.
                                    if (weekTimeEditText.getText().toString()
                                            .trim().length() == 0) {
                                        Toast.makeText(activity,
                                                R.string.select_week_model_PS2,
                                                Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    // The week part is "1,days,HHmm" with the colon removed, or
                                    // "0,,". For example, clock 08:00 and 20:00, timing off, and
                                    // week on for Monday and Wednesday at 09:30 give
                                    // "08:00,20:00--1,13,0930".
                                    alarmParams = alarmParams + "1" + ","
                                            + selectString + ","
                                            + weekTimeEditText.getText().toString().trim().replace(":", "");
                                } else {
                                    alarmParams += "0,,";
                                }
                                // The power_save_PS notice is shown just before the command is
                                // sent.
                                Toast.makeText(activity, R.string.power_save_PS, Toast.LENGTH_LONG).show();
                                sendCommand("BSJUPLOAD", alarmParams, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
            adb.create();
            adb.show();
        } else if (this.deviceModel == 160 && (menuItem == R.string.power_saving || menuItem == R.string.remove_alarm
                || menuItem == R.string.tracking_mode)) {
            // For model 160 these three titles get their own dialogs. For other models they match
            // no branch below, and nothing happens.
            if (menuItem == R.string.power_saving) {
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(40, 20, 40, 20);
                TextView tv1 = new TextView(activity);
                tv1.setText(R.string.power_save_PS);
                ll.addView(tv1);
                OnClickListener timeEditClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText et = (EditText) v;
                        try {
                            Date date = timeFormat.parse(et.getText().toString());
                            calendar.setTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Date dat = new Date();
                            dat.setHours(0);
                            dat.setMinutes(0);
                            dat.setSeconds(0);
                            calendar.setTime(dat);
                        }
                        TimePickerDialog tpd = new TimePickerDialog(
                                activity,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        et.setText(timeFormat.format(calendar.getTime()));
                                    }
                                }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                                .get(Calendar.MINUTE), true);
                        tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.clean),
                                new TimePickerDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        et.setText("");
                                    }
                                });
                        tpd.setTitle(R.string.time_select);
                        tpd.show();
                    }
                };
                TextView textViewFirstGroup = new TextView(activity);
                textViewFirstGroup.setText(R.string.wake_time);
                ll.addView(textViewFirstGroup);
                final EditText firstEditText = new EditText(activity);
                firstEditText.setCursorVisible(false);
                firstEditText.setFocusable(false);
                firstEditText.setFocusableInTouchMode(false);
                firstEditText.setOnClickListener(timeEditClickListener);
                firstEditText.setHint(R.string.wake_time);
                ll.addView(firstEditText);

                TextView tvHint = new TextView(activity);
                tvHint.setText(R.string.wake_up_interval);
                ll.addView(tvHint);

                final EditText intervalEditText = new EditText(activity);
                intervalEditText.setHint("1~360" + activity.getResources().getString(R.string.hour));   // 1小时~360小时
                intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(intervalEditText);

                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })

                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Sends KKSSD700 as "wake time,interval", for example "08:00,24".
                                // An empty wake time or an interval outside 1 to 360 returns
                                // without sending or a toast, and the dialog closes. A non-numeric
                                // interval is caught as NumberFormatException.
                                StringBuilder sb = new StringBuilder();
                                try {
                                    if (TextUtils.isEmpty(firstEditText.getText().toString())) {
                                        return;
                                    }
                                    // Integer.valueOf throws on an empty or non-numeric interval,
                                    // which the NumberFormatException catch below handles.
                                    int value = Integer.valueOf(intervalEditText.getText().toString());
                                    if (value < 1 || value > 360) {
                                        return;
                                    }
                                    sb.append(firstEditText.getText().toString());
                                    sb.append(",");
                                    sb.append(intervalEditText.getText().toString());
                                    String content = sb.toString();
                                    if (TextUtils.isEmpty(content)) {
                                        return;
                                    }
                                    sendCommand("KKSSD700", content, 10);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                adb.create();
                adb.show();

            } else if (menuItem == R.string.remove_alarm) {
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(40, 20, 40, 20);
                TextView tv1 = new TextView(activity);
                tv1.setText(R.string.remove_alarm_PS);
                ll.addView(tv1);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Sends KKSCANCEL700 with an empty parameter once confirmed.
                                sendCommand("KKSCANCEL700", "", 1);
                            }
                        });
                adb.create();
                adb.show();

            } else if (menuItem == R.string.tracking_mode) {
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(40, 20, 40, 20);
                TextView tv1 = new TextView(activity);
                tv1.setText(R.string.power_save_PS);
                ll.addView(tv1);

                TextView tvInterval = new TextView(activity);
                tvInterval.setText(R.string.upload_interval);
                ll.addView(tvInterval);

                final EditText edtInterval = new EditText(activity);
                edtInterval.setHint(R.string.upload_interval_ps);
                edtInterval.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(edtInterval);

                TextView tvDuration = new TextView(activity);
                tvDuration.setText(R.string.keep_time);
                ll.addView(tvDuration);

                final EditText edtDuration = new EditText(activity);
                edtDuration.setHint(activity.getResources().getString(R.string.keep_time_ps));
                edtDuration.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(edtDuration);

                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Sends KKSZZ700 as "interval,duration", for example "30,600". The
                                // interval must be 10 to 1800 and the duration 5 to 43200;
                                // otherwise nothing is sent and the dialog closes.
                                StringBuilder sb = new StringBuilder();
                                try {
                                    // An empty field makes Integer.valueOf throw, which the catch
                                    // below handles without sending.
                                    int upTime = Integer.valueOf(edtInterval.getText().toString());
                                    if (upTime < 10 || upTime > 1800) {
                                        return;
                                    }
                                    int time = Integer.valueOf(edtDuration.getText().toString());
                                    if (time < 5 || time > 43200) {
                                        return;
                                    }
                                    sb.append(edtInterval.getText().toString());
                                    sb.append(",");
                                    sb.append(edtDuration.getText().toString());
                                    String content = sb.toString();
                                    if (TextUtils.isEmpty(content)) {
                                        return;
                                    }
                                    sendCommand("KKSZZ700", content, 10);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                adb.create();
                adb.show();

            }
        } else if (menuItem == R.string.return_to_wake_up) {
            // Offers four optional clock times. Only models 332 and 3155 send anything; other
            // models get the dialog but nothing is sent on confirm.
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);

            OnClickListener timeEditClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText et = (EditText) v;
                    try {
                        Date date = timeFormat.parse(et.getText().toString());
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date dat = new Date();
                        dat.setHours(0);
                        dat.setMinutes(0);
                        dat.setSeconds(0);
                        calendar.setTime(dat);
                    }
                    TimePickerDialog tpd = new TimePickerDialog(
                            activity,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    et.setText(timeFormat.format(calendar.getTime()));
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                            .get(Calendar.MINUTE), true);
                    tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, activity
                                    .getResources().getString(R.string.clean),
                            new TimePickerDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    et.setText("");
                                }
                            });
                    tpd.setTitle(R.string.time_select);
                    tpd.show();
                }
            };
            final LinearLayout llTop = new LinearLayout(activity);
            LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(llTop, lla);
            TextView textViewFirstGroup = new TextView(activity);
            textViewFirstGroup.setText(R.string.first_group); // 第一组
            TextView textViewSecondGroup = new TextView(activity);
            textViewSecondGroup.setText(R.string.second_group); // 第二组
            final EditText firstEditText = new EditText(activity);
            firstEditText.setCursorVisible(false);
            firstEditText.setFocusable(false);
            firstEditText.setFocusableInTouchMode(false);
            firstEditText.setOnClickListener(timeEditClickListener);
            final EditText secondEditText = new EditText(activity);
            secondEditText.setCursorVisible(false);
            secondEditText.setFocusable(false);
            secondEditText.setFocusableInTouchMode(false);
            secondEditText.setOnClickListener(timeEditClickListener);
            LinearLayout.LayoutParams txLp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            txLp1.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams edLp1 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1);
            edLp1.setMargins(0, 0, 0, 0);
            llTop.addView(textViewFirstGroup, txLp1);
            llTop.addView(firstEditText, edLp1);
            llTop.addView(textViewSecondGroup, txLp1);
            llTop.addView(secondEditText, edLp1);
            final LinearLayout llOther = new LinearLayout(activity);
            lla = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40), 1);
            lla.setMargins(0, 5, 0, 0);
            ll.addView(llOther, lla);
            TextView textViewThirdGroup = new TextView(activity);
            textViewThirdGroup.setText(R.string.third_group); // 第三组
            TextView textViewFourthGroup = new TextView(activity);
            textViewFourthGroup.setText(R.string.fourth_group); // 第四组
            final EditText thirdEditText = new EditText(activity);
            thirdEditText.setCursorVisible(false);
            thirdEditText.setFocusable(false);
            thirdEditText.setFocusableInTouchMode(false);
            thirdEditText.setOnClickListener(timeEditClickListener);
            final EditText fourthEditText = new EditText(activity);
            fourthEditText.setCursorVisible(false);
            fourthEditText.setFocusable(false);
            fourthEditText.setFocusableInTouchMode(false);
            fourthEditText.setOnClickListener(timeEditClickListener);
            LinearLayout.LayoutParams txLp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            txLp2.setMargins(20, 0, 0, 0);
            LinearLayout.LayoutParams edLp2 = new LinearLayout.LayoutParams(
                    dpToPx(80), dpToPx(40), 1);
            edLp2.setMargins(0, 0, 0, 0);
            llOther.addView(textViewThirdGroup, txLp2);
            llOther.addView(thirdEditText, edLp2);
            llOther.addView(textViewFourthGroup, txLp2);
            llOther.addView(fourthEditText, edLp2);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }).setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(arg0, true);
                        // Non-empty times are joined with commas and "-0" is appended, for example
                        // "07:30,19:00-0", or just "-0" when all four are empty. Model 332 sends
                        // this as BSJUPLOAD and model 3155 as 808CLOCK.
                        String time = "";
                        if (firstEditText.getText().toString().trim()
                                .length() > 0) {
                            time += (firstEditText.getText().toString().trim() + ",");
                        }
                        if (secondEditText.getText().toString().trim()
                                .length() > 0) {
                            time += (secondEditText.getText().toString().trim() + ",");
                        }
                        if (thirdEditText.getText().toString().trim()
                                .length() > 0) {
                            time += (thirdEditText.getText().toString().trim() + ",");
                        }
                        if (fourthEditText.getText().toString().trim()
                                .length() > 0) {
                            time += (fourthEditText.getText().toString().trim() + ",");
                        }
                        if (time.length() > 0) {
                            time = time.substring(0, time.length() - 1);
                        }
                        if(deviceModel == 332){
                            time += "-0";
                            sendCommand("BSJUPLOAD", time, 1);
                        }else if(deviceModel == 3155){
                            time += "-0";
                            sendCommand("808CLOCK", time, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.upload_interval) {
            // Three model-specific forms follow. Models other than 3155, 332 and 183 get no
            // dialog.
            if (deviceModel == 3155) {
                LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lla.setMargins(5, 5, 0, 0);
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv_power = new TextView(this.activity);
                tv_power.setText(R.string.upload_interval_heart_beats);
                ll.addView(tv_power, lla);
                final EditText et_power = new EditText(this.activity);
                et_power.setFocusable(true);
                et_power.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(et_power);

                TextView tv_lbs = new TextView(this.activity);
                tv_lbs.setText(R.string.upload_interval_LBS390);
                ll.addView(tv_lbs, lla);
                final EditText et_lbs = new EditText(this.activity);
                et_lbs.setFocusable(true);
                et_lbs.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(et_lbs);
                TextView tv_gps = new TextView(this.activity);
                tv_gps.setText(R.string.upload_interval_GPS390);
                ll.addView(tv_gps, lla);


                final EditText et_gps = new EditText(this.activity);
                et_gps.setFocusable(true);
                et_gps.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(et_gps);

                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem).setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(arg0, true);
                                    // Each field must be filled in, with at least 10 for the
                                    // heartbeat and at least 5 each for LBS and GPS. A failure
                                    // keeps the dialog open and shows parameter_error.
                                    if (et_power.getText().toString().length() == 0 || Integer.parseInt(et_power.getText().toString()) < 10) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    if (et_lbs.getText().toString().length() == 0 || Integer.parseInt(et_lbs.getText().toString()) < 5) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    if (et_gps.getText().toString().length() == 0 || Integer.parseInt(et_gps.getText().toString()) < 5) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    // The values are sent as LBS-GPS-heartbeat, not in display
                                    // order. LBS 30, GPS 10 and heartbeat 60 give "30-10-60".
                                    String temp = et_lbs.getText().toString() + "-" + et_gps.getText().toString() + "-" + et_power.getText().toString();
                                    sendCommand("808UPLOAD", temp, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                adb.create();
                adb.show();
            } else if (deviceModel == 332) {
                LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lla.setMargins(5, 5, 0, 0);
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tv_lbs = new TextView(this.activity);
                tv_lbs.setText(R.string.upload_interval_LBS332);
                ll.addView(tv_lbs, lla);
                final EditText et_lbs = new EditText(this.activity);
                et_lbs.setFocusable(true);
                et_lbs.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(et_lbs);
                TextView tv_gps = new TextView(this.activity);
                tv_gps.setText(R.string.upload_interval_GPS332);
                ll.addView(tv_gps, lla);

                final EditText et_gps = new EditText(this.activity);
                et_gps.setFocusable(true);
                et_gps.setInputType(InputType.TYPE_CLASS_NUMBER);
                ll.addView(et_gps);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem).setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(arg0, true);
                                    // Both values must be at least 6. They are sent as "LBS-GPS"
                                    // with LS800, for example "60-30".
                                    if (et_lbs.getText().toString().length() == 0 || Integer.parseInt(et_lbs.getText().toString()) < 6) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    if (et_gps.getText().toString().length() == 0 || Integer.parseInt(et_gps.getText().toString()) < 6) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                    String temp = et_lbs.getText().toString() + "-" + et_gps.getText().toString();
                                    sendCommand("LS800", temp, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                adb.create();
                adb.show();
            } else if (deviceModel == 183) {
                LinearLayout.LayoutParams lla = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                lla.setMargins(5, 5, 0, 0);
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                final EditText et_interval = new EditText(this.activity);
                et_interval.setFocusable(true);
                et_interval.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_interval.setHint(R.string.Time10_3600seconds);
                ll.addView(et_interval);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem).setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(arg0, true);
                                    // Accepts 10 to 3600 and sends the digits unchanged as UPLOAD.
                                    // Anything else keeps the dialog open with parameter_error.
                                    if (et_interval.getText().toString().length() == 0 || Integer.parseInt(et_interval.getText().toString()) < 10
                                            || Integer.parseInt(et_interval.getText().toString()) > 3600) {
                                        Toast.makeText(activity, R.string.parameter_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }

                                    sendCommand("UPLOAD", et_interval.getText().toString(), 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                adb.create();
                adb.show();
            }

        } else if (menuItem == R.string.oiloff || menuItem == R.string.startup) {
            // Plain confirmation dialog; the command is sent only on confirm.
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Model 115 uses an 808 code and every other model sends DY. The
                            // oilon, setfence and removefence branches below split the same way.
                            if(deviceModel==115)
                            {
                                sendCommand("808DYD", "", 1);
                            }
                            else {
                                   sendCommand("DY", "", 1);
                                 }
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.oilon || menuItem == R.string.turnedoff) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(deviceModel==115)
                            {
                                sendCommand("808HFYD", "", 1);
                            }
                            else {
                                sendCommand("HFY", "", 1);
                            }
                        }

                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.setfence) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(deviceModel==115)
                            {
                                sendCommand("808SF", "", 1);
                            }
                            else {
                                sendCommand("SF", "", 1);
                            }
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.removefence) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(deviceModel==115)
                            {
                                sendCommand("808CF", "", 1);
                            }
                            else {
                                sendCommand("CF", "", 1);
                            }

                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.monitor_on) {
            // Confirming sends YSJLISTENON with an empty parameter, and the monitor_off branch
            // below sends YSJLISTENOFF the same way.
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            sendCommand("YSJLISTENON", "", 1);
                        }

                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.monitor_off) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    sendCommand("YSJLISTENOFF", "", 1);
                                }

                            });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.query_set) { // 查询设置

            // Confirming sends TS with an empty parameter.
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);

            adb.setTitle(menuItem).setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            sendCommand("TS", "", 1);
                        }

                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.auto_answer_switch) { // 自动接听开关
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);

            final String[] switchs = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, switchs);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            ll.addView(modeSpinner);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The position maps directly: close is 0 and open is 1, so the spinner
                            // index is the GSMANT value. Unlike the SMS switches below, nothing
                            // preselects the current state.
                            int position = modeSpinner.getSelectedItemPosition();
                            sendCommand("GSMANT", String.valueOf(position), 1);
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.sos_sms_alert_switch) { // 短信报警
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);

            final String[] switchs = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, switchs);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            modeSpinner.setSelection(sosSmsState);  //根据已有配置显示
            ll.addView(modeSpinner);

            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // SOSSMS here, and LOWBAT and SHAVE below, each send the spinner
                            // position, 0 for close or 1 for open, and keep it in the matching
                            // *Value field.
                            sosSmsValue = modeSpinner.getSelectedItemPosition();
                            sendCommand("SOSSMS", String.valueOf(sosSmsValue), 1);
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.low_power_sms_alert_switch) { // 低电报警
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);

            final String[] mems = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };
            ArrayAdapter<String> memAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, mems);
            final Spinner memSpinner = new Spinner(this.activity);
            memSpinner.setAdapter(memAadapter);
            memSpinner.setSelection(lowBatterySmsState);  //根据已有配置显示
            ll.addView(memSpinner);

            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            lowBatterySmsValue = memSpinner.getSelectedItemPosition();
                            sendCommand("LOWBAT", String.valueOf(lowBatterySmsValue), 1);
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.shock_alarm_SMS_switch) { // 震动报警
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);

            final String[] mems = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };

            ArrayAdapter<String> memAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, mems);
            final Spinner memSpinner = new Spinner(this.activity);
            memSpinner.setAdapter(memAadapter);
            memSpinner.setSelection(shaveSmsState);  //根据已有配置显示
            ll.addView(memSpinner);

            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            shaveSmsValue = memSpinner.getSelectedItemPosition();
                            sendCommand("SHAVE", String.valueOf(shaveSmsValue), 1);

                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.work_pattern) {
            // Four variants follow: models 180 and 181, model 182, model 162, and every other
            // model.
            if (deviceModel == 180 || deviceModel == 181) {
                // For these models the field is used as an index into three options. Any value of
                // 3 or more, such as the default 60, is reset to 0 before it is used for the
                // preselection.
                if (gpsUploadInterval >= 3) {
                    gpsUploadInterval = 0;
                }
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                final String[] modes = {
                        this.activity
                                .getResources()
                                .getString(R.string.work_pattern_1),
                        this.activity
                                .getResources()
                                .getString(R.string.work_pattern_2),
                        this.activity
                                .getResources().getString(
                                        R.string.work_pattern_3)

                };
                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);
                // The reset above keeps this index inside the three options.
                modeSpinner.setSelection(gpsUploadInterval);  //根据已有配置显示
                ll.addView(modeSpinner);

                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Sends WKMD with the position itself, 0 to 2.
                                uploadIntervalChoice = modeSpinner.getSelectedItemPosition();
                                sendCommand("WKMD", String.valueOf(uploadIntervalChoice), 1);

                            }
                        });
                adb.create();
                adb.show();
            } else if (deviceModel == 182) {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                final String[] modes = {
                        this.activity.getResources().getString(R.string.quick_positioning_mode), this.activity.getResources().getString(R.string.smart_model),
                        this.activity.getResources().getString(R.string.once_a_day)
                };

                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);
                // Preselects only when workMode is 0, 1 or 2; any other value leaves the first
                // option.
                switch (workMode) {
                    case 0:
                        modeSpinner.setSelection(0);
                        break;
                    case 1:
                        modeSpinner.setSelection(1);
                        break;
                    case 2:
                        modeSpinner.setSelection(2);
                        break;
                }
                ll.addView(modeSpinner);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                workModeIndex = modeSpinner.getSelectedItemPosition();
                                // Each case maps the position to itself, so WKMD receives 0, 1 or
                                // 2.
                                switch (workModeIndex) {
                                    case 0:
                                        workModeIndex = 0;
                                        break;
                                    case 1:
                                        workModeIndex = 1;
                                        break;
                                    case 2:
                                        workModeIndex = 2;
                                        break;
                                }
                                sendCommand("WKMD", String.valueOf(workModeIndex), 1);
                            }
                        });
                adb.create();
                adb.show();

            } else if (deviceModel == 162) {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);

                final String[] modes = {
                        this.activity.getResources().getString(R.string.work_pattern_4),
                        this.activity.getResources().getString(R.string.work_pattern_5),
                        this.activity.getResources().getString(R.string.work_pattern_6)
                };

                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);
                // sleepModeState, from YSJSLEEP, preselects in the same way, and YSJSLEEP is sent
                // with the chosen position.
                switch (sleepModeState) {
                    case 0:
                        modeSpinner.setSelection(0);
                        break;
                    case 1:
                        modeSpinner.setSelection(1);
                        break;
                    case 2:
                        modeSpinner.setSelection(2);
                        break;
                }
                ll.addView(modeSpinner);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sleepModeValue = modeSpinner.getSelectedItemPosition();
                                sendCommand("YSJSLEEP", String.valueOf(sleepModeValue), 1);
                            }
                        });
                adb.create();
                adb.show();

            } else {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                final String[] modes = {
                        this.activity.getResources().getString(R.string.gps_location_60),
                        this.activity.getResources().getString(R.string.gps_location_600),
                        this.activity.getResources().getString(R.string.gps_location_3600)
                };

                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);

                // Only exact matches preselect: 60, 600 and 3600 seconds map to positions 0, 1 and
                // 2, and any other value leaves position 0.
                switch (gpsUploadInterval){
                    case 60:
                        modeSpinner.setSelection(0);
                        break;
                    case 600:
                        modeSpinner.setSelection(1);
                        break;
                    case 3600:
                        modeSpinner.setSelection(2);
                        break;
                }

                ll.addView(modeSpinner);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                uploadIntervalChoice = modeSpinner.getSelectedItemPosition();
                                // Maps the position back to seconds, so choosing the second option
                                // sends UPLOAD "600".
                                switch (uploadIntervalChoice){
                                    case 0:
                                        uploadIntervalChoice = 60;
                                        break;
                                    case 1:
                                        uploadIntervalChoice = 600;
                                        break;
                                    case 2:
                                        uploadIntervalChoice = 3600;
                                        break;

                                }
                                sendCommand("UPLOAD", String.valueOf(uploadIntervalChoice), 1);
                            }
                        });
                adb.create();
                adb.show();
            }
        } else if (menuItem == R.string.centernumber
                || menuItem == R.string.set_master_number
                || menuItem == R.string.center_number) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.phoneNumber));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_PHONE);
            // Models 180, 181, 183, 159, 116 and 350 prefill from centerPhone, and model 182 from
            // urSetting. Other models start empty.
            if (deviceModel == 180 || deviceModel == 181
                    || deviceModel == 183 || deviceModel == 159
                    || deviceModel == 116 || deviceModel == 350) {
                edt.setText(centerPhone);
            } else if (deviceModel == 182) {
                edt.setText(urSetting);
            }
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The command code depends on the model: CENTER for 180, 181, 183, 159
                            // and 350, 808ZKHM for 116 and 115, and UR for 182. Any other model
                            // sends nothing.
                            if (deviceModel == 180 || deviceModel == 181
                                    || deviceModel == 183 || deviceModel == 159 || deviceModel == 350) {
                                centerNumber = edt.getText().toString();
                                sendCommand("CENTER", centerNumber, 1);
                            } else if (deviceModel == 116 || deviceModel == 115) {
                                centerNumber = edt.getText().toString();
                                sendCommand("808ZKHM", centerNumber, 1);
                            } else if (deviceModel == 182) {
                                urInput = edt.getText().toString();
                                sendCommand("UR", urInput, 1);
                            }
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.center_number2) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.phoneNumber));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_PHONE);
            // Prefilled from centerPhone for every model that reaches this branch.
            edt.setText(centerPhone);
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The number is trimmed and then sent as YSJCENTER.
                            centerNumber = edt.getText().toString().trim();
                            sendCommand("YSJCENTER", centerNumber, 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.regular_boot_mode) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final String[] modes = {
                    this.activity.getResources().getString(R.string.regular_boot_mode_hour),
                    this.activity.getResources().getString(R.string.regular_boot_mode_day)
            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, modes);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            ll.addView(modeSpinner);
            final EditText edt = new EditText(this.activity);
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt.setText(centerPhone);
            ll.addView(edt);
            // values above 100 mean the day-based mode
            if (powerModeState > 100) {
                modeSpinner.setSelection(1);
                edt.setHint(this.activity.getResources().getString(R.string.regular_boot_mode_day_des));
                // For example, a stored 105 selects the day option and shows 5.
                edt.setText(String.valueOf(powerModeState - 100));
            } else {
                // For example, a stored 12 stays in hour mode and shows 12.
                edt.setText(String.valueOf(powerModeState));
                edt.setHint(this.activity.getResources().getString(R.string.regular_boot_mode_hour_des));
            }
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the mode swaps the hint and clears the field, because the two modes
                    // accept different ranges.
                    if (position == 1) {
                        edt.setHint(R.string.regular_boot_mode_day_des);
                    } else {
                        edt.setHint(R.string.regular_boot_mode_hour_des);
                    }
                    edt.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(arg0, true);
                                if (edt.getText().toString().trim().length() == 0) {
                                    Toast.makeText(activity, R.string.regular_boot_mode_error, Toast.LENGTH_LONG).show();
                                    field.set(arg0, false);
                                    return;
                                }
                                // Hour mode accepts 1 to 24 as typed. Day mode adds 100 and
                                // accepts 102 to 107, so typing 3 sends YSJPOWER "103" and typing
                                // 1 is rejected. A failure keeps the dialog open.
                                powerModeValue = Integer.parseInt(edt.getText().toString().trim());
                                if (modeSpinner.getSelectedItemPosition() == 0) {
                                    if (powerModeValue < 1 || powerModeValue > 24) {
                                        Toast.makeText(activity, R.string.regular_boot_mode_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                } else {
                                    powerModeValue = powerModeValue + 100;
                                    if (powerModeValue < 102 || powerModeValue > 107) {
                                        Toast.makeText(activity, R.string.regular_boot_mode_error, Toast.LENGTH_LONG).show();
                                        field.set(arg0, false);
                                        return;
                                    }
                                }
                                sendCommand("YSJPOWER", String.valueOf(powerModeValue), 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.devicerestart) {
            // Only models 180, 181 and 183 get the CQ dialog, which passes 10 as waitTimeLength.
            if (deviceModel == 180 || deviceModel == 181 || deviceModel == 183) {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sendCommand("CQ", "", 10);
                            }
                        });
                adb.create();
                adb.show();
            }
        } else if (menuItem == R.string.devicesleep) {
            // Only models 180 and 181 get the OFF dialog, which also passes 10.
            if (deviceModel == 180 || deviceModel == 181) {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sendCommand("OFF", "", 10);
                            }

                        });
                adb.create();
                adb.show();
            }
        } else if (menuItem == R.string.whitelist) {
            String[] numbers = null;
            // The stored list is split only when it is longer than four characters. Up to five
            // parts prefill the fields in order, and any extra parts are ignored.
            if (whitelist != null && whitelist.length() > 4) {
                numbers = whitelist.split(",");
            }
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt1 = new EditText(this.activity);
            edt1.setHint(this.activity.getResources()
                    .getString(R.string.phoneNumber)
                    + "1");
            edt1.setFocusable(true);
            edt1.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 1) {
                edt1.setText(numbers[0]);
            }
            ll.addView(edt1);
            final EditText edt2 = new EditText(this.activity);
            edt2.setHint(this.activity.getResources()
                    .getString(R.string.phoneNumber)
                    + "2");
            edt2.setFocusable(true);
            edt2.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 2) {
                edt2.setText(numbers[1]);
            }
            ll.addView(edt2);
            final EditText edt3 = new EditText(this.activity);
            edt3.setHint(this.activity.getResources()
                    .getString(R.string.phoneNumber)
                    + "3");
            edt3.setFocusable(true);
            edt3.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 3) {
                edt3.setText(numbers[2]);
            }
            ll.addView(edt3);
            final EditText edt4 = new EditText(this.activity);
            edt4.setHint(this.activity.getResources()
                    .getString(R.string.phoneNumber)
                    + "4");
            edt4.setFocusable(true);
            edt4.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 4) {
                edt4.setText(numbers[3]);
            }
            ll.addView(edt4);
            final EditText edt5 = new EditText(this.activity);
            edt5.setHint(this.activity.getResources()
                    .getString(R.string.phoneNumber)
                    + "5");
            edt5.setFocusable(true);
            edt5.setInputType(InputType.TYPE_CLASS_PHONE);
            if (numbers != null && numbers.length >= 5) {
                edt5.setText(numbers[4]);
            }
            ll.addView(edt5);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // All five fields are joined even when empty, so the value always has
                            // four commas, for example "111,222,,," for two numbers.
                            whitelistNumbers = edt1.getText().toString() + ","
                                    + edt2.getText().toString() + ","
                                    + edt3.getText().toString() + ","
                                    + edt4.getText().toString() + ","
                                    + edt5.getText().toString();
                            sendCommand("WHITELIST1", whitelistNumbers, 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.sos_number) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt1 = new EditText(this.activity);
            edt1.setHint(this.activity.getResources().getString(R.string.phoneNumber)+ "1");
            edt1.setFocusable(true);
            edt1.setInputType(InputType.TYPE_CLASS_PHONE);
            edt1.setText(sosNumber1);
            ll.addView(edt1);
            final EditText edt2 = new EditText(this.activity);
            edt2.setHint(this.activity.getResources().getString(R.string.phoneNumber)+ "2");
            edt2.setFocusable(true);
            edt2.setInputType(InputType.TYPE_CLASS_PHONE);
            edt2.setText(sosNumber2);
            ll.addView(edt2);
            final EditText edt3 = new EditText(this.activity);
            edt3.setHint(this.activity.getResources().getString(R.string.phoneNumber)+ "3");
            edt3.setFocusable(true);
            edt3.setInputType(InputType.TYPE_CLASS_PHONE);
            edt3.setText(sosNumber3);
            ll.addView(edt3);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The three fields are sent as one SOS value, with empty fields kept
                            // in place, for example "111,,333".
                            sendCommand("SOS", edt1.getText().toString() + ","
                                    + edt2.getText().toString() + ","
                                    + edt3.getText().toString(), 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.voice_monitoring) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.monitor_number));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_PHONE);
            edt.setText(ConfigStore.getInstance(activity).getMonitorPhone());
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The number is saved to ConfigStore before the empty check. Clearing
                            // the field therefore also clears the stored monitor phone, and
                            // nothing is sent.
                            ConfigStore.getInstance(activity).setMonitorPhone(
                                    edt.getText().toString());
                            if (edt.getText().toString().length() > 0) {
                                // Model 350 sends CALL, model 182 sends JT, and every other model
                                // sends MONITOR, each with the number.
                                if (deviceModel == 350) {
                                    sendCommand("CALL", edt.getText()
                                                    .toString(), 1);
                                } else if (deviceModel == 182) {
                                    sendCommand("JT", edt.getText()
                                            .toString(), 1);
                                } else {
                                    sendCommand("MONITOR", edt.getText()
                                            .toString(), 1);
                                }

                            }
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.dialing) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.monitor_number));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_PHONE);
            edt.setText(ConfigStore.getInstance(activity).getMonitorPhone());
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Saves and checks in the same order as voice monitoring, but always
                            // sends CALL.
                            ConfigStore.getInstance(activity).setMonitorPhone(
                                    edt.getText().toString());
                            if (edt.getText().toString().length() > 0) {
                                sendCommand("CALL", edt.getText()
                                        .toString(), 1);
                            }
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.removeAlert) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final String[] modes = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, modes);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            modeSpinner.setSelection(removeAlertState);  //根据已有配置显示
            ll.addView(modeSpinner);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The spinner position, 0 for close or 1 for open, is sent as REMOVE.
                            int removeAlertValue = modeSpinner.getSelectedItemPosition();
                            sendCommand("REMOVE", String.valueOf(removeAlertValue), 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.alarmVibration) {
            if (deviceModel == 182) {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                final String[] modes = {
                        this.activity.getResources().getString(R.string.close),
                        this.activity.getResources().getString(R.string.open)
                };
                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);
                // Preselects only a stored state of 0 or 1; ZD is then sent with the chosen
                // position.
                if (vibrationAlarmState < 2) {
                    modeSpinner.setSelection(vibrationAlarmState);
                }
                ll.addView(modeSpinner);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                vibrationAlarmValue = modeSpinner.getSelectedItemPosition();
                                sendCommand("ZD", String.valueOf(vibrationAlarmValue), 1);
                            }
                        });
                adb.create();
                adb.show();
            } else {
                LinearLayout ll = new LinearLayout(this.activity);
                ll.setOrientation(LinearLayout.VERTICAL);
                final String[] modes = {
                        this.activity.getResources().getString(R.string.close),
                        this.activity.getResources().getString(R.string.open)

                };
                ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                        android.R.layout.simple_spinner_item, modes);
                final Spinner modeSpinner = new Spinner(this.activity);
                modeSpinner.setAdapter(modeAadapter);
                modeSpinner.setSelection(speedAlarmState);  //根据已有配置显示
                ll.addView(modeSpinner);
                AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
                adb.setTitle(menuItem)
                        .setView(ll)
                        .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Models other than 182 use this switch for SENALM, preselected
                                // from speedAlarmState.
                                int speedAlarmValue = modeSpinner.getSelectedItemPosition();
                                sendCommand("SENALM", String.valueOf(speedAlarmValue), 1);
                            }
                        });
                adb.create();
                adb.show();

            }
        } else if (menuItem == R.string.alarmDisplacement) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final String[] modes = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)

            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, modes);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            modeSpinner.setSelection(displacementAlarmState);  //根据已有配置显示
            ll.addView(modeSpinner);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Sends MOVEALM with the position, 0 or 1.
                            int moveAlarmValue = modeSpinner.getSelectedItemPosition();
                            sendCommand("MOVEALM", String.valueOf(moveAlarmValue), 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.shutdown) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Sends POWEROFF after confirmation, passing 10 as waitTimeLength.
                            sendCommand("POWEROFF", "", 10);
                        }

                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.languageAndTimeZone) {
            showLanguageDialog();
        } else if (menuItem == R.string.work_model_custom) {      // edit work type
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.upload_interval_custom));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt.setText(customWorkMode);
            ll.addView(edt);
            final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // WKMD1 is sent only for a value from 60 to 7200. Empty or
                            // out-of-range input closes the dialog with no send and no toast.
                            if (TextUtils.isEmpty(edt.getText().toString())) {
                                return;
                            }
                            customUploadInterval = edt.getText().toString();
                            if (Integer.valueOf(customUploadInterval) < 60 || Integer.valueOf(customUploadInterval) > 7200) {
                                return;
                            }
                            sendCommand("WKMD1", String.valueOf(customUploadInterval), 1);
                        }
                    });
            adb.create();
            adb.show();

        } else if (menuItem == R.string.alarm_type) {      //alarm type
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final String[] modes = {this.activity.getResources().getString(R.string.only_servers),
                    this.activity.getResources().getString(R.string.sms_servers),
                    this.activity.getResources().getString(R.string.phone_servers),
                    this.activity.getResources().getString(R.string.phone_sms)
            };

            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, modes);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            // The four options map to positions 0 to 3. A stored MC value of 4 or more leaves the
            // first option selected.
            if (alarmTypeState < 4) {
                modeSpinner.setSelection(alarmTypeState);
            }
            ll.addView(modeSpinner);
            final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alarmTypeValue = modeSpinner.getSelectedItemPosition();
                            sendCommand("MC", String.valueOf(alarmTypeValue), 1);
                        }
                    });

            adb.create();
            adb.show();

        } else if (menuItem == R.string.fall_off_alarm) {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final String[] modes = {
                    this.activity.getResources().getString(R.string.close),
                    this.activity.getResources().getString(R.string.open)
            };
            ArrayAdapter<String> modeAadapter = new ArrayAdapter(this.activity,
                    android.R.layout.simple_spinner_item, modes);
            final Spinner modeSpinner = new Spinner(this.activity);
            modeSpinner.setAdapter(modeAadapter);
            // Preselects only 0 or 1; LA is sent with the chosen position.
            if (fallOffAlarmState < 2) {
                modeSpinner.setSelection(fallOffAlarmState);
            }
            ll.addView(modeSpinner);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            fallOffAlarmValue = modeSpinner.getSelectedItemPosition();
                            sendCommand("LA", String.valueOf(fallOffAlarmValue), 1);
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.device_reboot) {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(menuItem)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // RESET is sent with an empty parameter. This dialog has no message or
                            // view, only its title and buttons.
                            sendCommand("RESET", "", 1);
                        }

                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.offline_activation) {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.phoneNumber));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            String phone = ConfigStore.getInstance(activity).getPhoneNumber();
            edt.setText(phone);
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // This action does not use the server. It saves the number, opens the
                            // messaging app addressed to it with a fixed body, and shows
                            // commandsendsuccess as soon as the composer opens, not when the
                            // message is sent. An empty number does nothing.
                            String number = edt.getText().toString().trim();
                            if (TextUtils.isEmpty(number)) {
                                return;
                            }
                            ConfigStore.getInstance(activity).setPhoneNumber(number);
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                            sendIntent.putExtra("sms_body", "LMT,0#");
                            activity.startActivity(sendIntent);
                            Toast.makeText(activity, R.string.commandsendsuccess, Toast.LENGTH_LONG).show();
                        }
                    });
            adb.create();
            adb.show();
        } else if (menuItem == R.string.long_audio) {
            // Opens the Audio screen; no command is sent from here.
            Intent intent = new Intent();
            intent.setClass(activity, Audio.class);
            activity.startActivity(intent);
        }
        else if(menuItem==R.string.penetrate)
        {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(this.activity.getResources().getString(
                    R.string.penetrate));
            edt.setFocusable(true);
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // An empty entry reopens the dialog through a recursive call.
                            // Otherwise model 115 sends 808TOUCHUAN and other models send
                            // TOUCHUAN, each with the free text.
                            String str=edt.getText().toString();
                            if(str.length()==0)
                            {
                                onMenuItemSelected(activity, menuItem);
                            }
                            else {
                                 if(deviceModel==115)
                                   {
                                     sendCommand("808TOUCHUAN", str, 1);
                                   }
                                else {
                                     sendCommand("TOUCHUAN", str, 1);
                                     }

                            }
                        }
                    });
            adb.create();
            adb.show();

        }
        else if(menuItem==R.string.instant_positioning) {
            // Confirmation only; CR is sent with an empty parameter.
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    sendCommand("CR", "", 1);
                                }
                            });
            adb.create();
            adb.show();
        }
        else if(menuItem == R.string.time_mode_set) // 时间模式设置
        {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(activity);
            edt.setHint(R.string.time_mode_set_ps);
            edt.setFocusable(true);
            // The current 808DSMS value prefills the field, and the confirm handler accepts 5 to
            // 99999.
            edt.setText(timeModeValue);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            ll.addView(edt);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(20, 0, 0, 0);
            TextView textView = new TextView(activity);
            textView.setText(R.string.battery_alter);
            ll.addView(textView, llParams);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Empty input reopens the dialog. Out-of-range input shows the
                                    // hint as a toast, and the dialog closes without sending.
                                    String str = edt.getText().toString();
                                    if (str.length() == 0) {
                                        onMenuItemSelected(activity, menuItem);
                                    } else {
                                        int timeGap = Integer.parseInt(str);
                                        if(timeGap < 5 || timeGap > 99999){
                                            Toast.makeText(activity, R.string.time_mode_set_ps, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        sendCommand("808DSMS", str, 1);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        }
        else if(menuItem == R.string.clock_mode_set)
        {
            // The setting_item_nzms layout supplies the four time fields et_1 to et_4.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.setting_item_nzms, null, false);
            final EditText et_1 = (EditText) layout.findViewById(R.id.et_1);
            final EditText et_2 = (EditText) layout.findViewById(R.id.et_2);
            final EditText et_3 = (EditText) layout.findViewById(R.id.et_3);
            final EditText et_4 = (EditText) layout.findViewById(R.id.et_4);
            OnClickListener timeEditClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText et = (EditText) v;
                    try {
                        Date date = timeFormat.parse(et.getText().toString());
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Date dat = new Date();
                        dat.setHours(0);
                        dat.setMinutes(0);
                        dat.setSeconds(0);
                        calendar.setTime(dat);
                    }
                    TimePickerDialog tpd = new TimePickerDialog(
                            activity,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    et.setText(timeFormat.format(calendar.getTime()));
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                            .get(Calendar.MINUTE), true);
                    tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.clear),
                            new TimePickerDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The clear button empties the field. Unlike the other
                                    // pickers, this one has no title.
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        et.setText("");
                                    }
                                }
                            }
                    );
                    tpd.show();
                }
            };
            // Prefills only when the stored value splits into exactly four parts. String.split
            // drops trailing empty strings, so "06:00,12:00,,18:00" prefills all four fields but
            // "06:00,,," gives one part and prefills nothing.
            if (clockModeValue != null && clockModeValue.length() > 0) {
                String[] values = clockModeValue.split(",");
                if (values.length == 4) {
                    et_1.setText(values[0]);
                    et_2.setText(values[1]);
                    et_3.setText(values[2]);
                    et_4.setText(values[3]);
                }
            }
            et_1.setCursorVisible(false);
            et_1.setFocusable(false);
            et_1.setFocusableInTouchMode(false);
            et_1.setOnClickListener(timeEditClickListener);
            et_2.setCursorVisible(false);
            et_2.setFocusable(false);
            et_2.setFocusableInTouchMode(false);
            et_2.setOnClickListener(timeEditClickListener);
            et_3.setCursorVisible(false);
            et_3.setFocusable(false);
            et_3.setFocusableInTouchMode(false);
            et_3.setOnClickListener(timeEditClickListener);
            et_4.setCursorVisible(false);
            et_4.setFocusable(false);
            et_4.setFocusableInTouchMode(false);
            et_4.setOnClickListener(timeEditClickListener);
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setTitle(menuItem)
                    .setView(layout)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // All four fields are joined even when empty, so a blank
                                    // second field gives "06:00,,18:00,20:00". This is the same
                                    // comma format the prefill reads back.
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(et_1.getText().toString());
                                    sb.append(",");
                                    sb.append(et_2.getText().toString());
                                    sb.append(",");
                                    sb.append(et_3.getText().toString());
                                    sb.append(",");
                                    sb.append(et_4.getText().toString());
                                    String content = sb.toString();
                                    sendCommand("808NZMS", content, 1);
                                }
                            });
            adb.create();
            adb.show();
        }
        else if(menuItem == R.string.track_mode_set) // 追踪模式设置
        {
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(activity);
            edt.setHint(R.string.track_mode_set_ps);
            edt.setFocusable(true);
            // The confirm handler accepts 1 to 300, and empty input reopens the dialog.
            edt.setText(trackModeValue);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            ll.addView(edt);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(20, 0, 0, 0);
            TextView textView = new TextView(activity);
            textView.setText(R.string.battery_alter);
            ll.addView(textView, llParams);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    String str = edt.getText().toString();
                                    if (str.length() == 0) {
                                        onMenuItemSelected(activity, menuItem);
                                    } else {
                                        // As in time_mode_set, out-of-range input toasts the hint
                                        // and closes without sending.
                                        int timeGap = Integer.parseInt(str);
                                        if(timeGap < 1 || timeGap > 300){
                                            Toast.makeText(activity, R.string.track_mode_set_ps, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        sendCommand("808ZZMS", str, 1);
                                    }
                                }
                            });
            builder.create();
            builder.show();
        }
        else if(menuItem == R.string.sosnumber)
        {
            // When the command flag string has at least ten dash-separated parts, the tenth flag
            // must be 1 or no dialog is shown; for example, "1-1-1-1-0-0-0-0-0-1" allows it.
            // Shorter strings skip the check.
            if(ConfigStore.getInstance(this.activity).getCommand().length()>=10)
            {
                String[] strArray = ConfigStore.getInstance(this.activity).getCommand().split("-");
                if (strArray.length >= 10) {
                    if (Integer.parseInt(strArray[9]) == 1) {

                    }
                    else {
                        return;
                    }
                }
            }
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt1 = new EditText(this.activity);
            edt1.setHint(this.activity.getResources().getString(R.string.sosnumber)+ "1");
            edt1.setFocusable(true);
            edt1.setText(sosNumber1);
            edt1.setInputType(InputType.TYPE_CLASS_PHONE);
            ll.addView(edt1);
            final EditText edt2 = new EditText(this.activity);
            edt2.setHint(this.activity.getResources().getString(R.string.sosnumber)+ "2");
            edt2.setFocusable(true);
            edt2.setText(sosNumber2);
            edt2.setInputType(InputType.TYPE_CLASS_PHONE);
            ll.addView(edt2);

            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String number1 = edt1.getText().toString();
                            String number2 = edt2.getText().toString();
                            // An empty first number reopens the dialog. 808SOS is sent as
                            // "first,second" only for model 115, and other models send nothing.
                            // fetchDeviceSettings reads this same format back into sosNumber1 and
                            // sosNumber2.
                            if(number1.length()==0)
                            {
                                onMenuItemSelected(activity, menuItem);
                            }
                            else
                            {
                                if (deviceModel == 115) {
                                    sendCommand("808SOS", number1 + ","+ number2, 1);
                                }
                            }
                        }
                    });
            adb.create();
            adb.show();
        }
        else if(menuItem==R.string.Low_voltage_alarm_setting)
        {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(R.string.obd_pls_input_3);
            edt.setFocusable(true);
            edt.setText(lowVoltageAlarmValue);
            edt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), null)
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The text is sent as OBD0032 exactly as typed. The cancel button has
                            // no listener and only closes the dialog.
                            String value = edt.getText().toString();
                            sendCommand("OBD0032", value, 1);
                        }
                    });
            adb.create();
            adb.show();
        }
        else if(menuItem==R.string.Speed_alarm_setting)
        {
            LinearLayout ll = new LinearLayout(this.activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            final EditText edt = new EditText(this.activity);
            edt.setHint(R.string.obd_pls_input_1);
            edt.setFocusable(true);
            edt.setText(speedAlarmValue);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt.setHint(R.string.obd_pls_input_1);
            // A stored value with a decimal point is rounded for display, so "80.6" shows 81 and
            // "80.4" shows 80. The rounded text is what gets sent as OBD0055 if left unchanged.
            if(!TextUtils.isEmpty(speedAlarmValue)){
                if(speedAlarmValue.contains(".")){
                    long value = Math.round(Double.parseDouble(speedAlarmValue));   //四舍五入
                    edt.setText("" + value);
                }else{
                    edt.setText(speedAlarmValue);
                }
            }
            ll.addView(edt);
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setView(ll)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel), null)
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String value = edt.getText().toString();
                            sendCommand("OBD0055", value, 1);
                        }
                    });
            adb.create();
            adb.show();
        }
        else if(menuItem == R.string.remote_restart //远程重启
        ){
            AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
            adb.setTitle(menuItem)
                    .setMessage(R.string.sure_send_command)
                    .setNegativeButton(this.activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }
                            })
                    .setPositiveButton(this.activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Only model 115 sends 808CQ; other models confirm without
                                    // sending.
                                    if(deviceModel==115) {
                                        sendCommand("808CQ", "", 1);
                                    }
                                }
                            });
            adb.create();
            adb.show();
        }
    }

    /**
     * Converts dp to pixels by scaling with the display density and adding 0.5 before truncating,
     * which rounds to the nearest pixel. For example, 30 dp at density 1.75 gives 52.5 + 0.5 = 53.
     */
    public int dpToPx(float dp) {
        float scale = this.activity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Looks up the icon for a title id and falls back to R.drawable.icon for titles the map does
     * not contain.
     */
    public int getIconRes(int stringRes) {
        return (this.iconByTitle.containsKey(Integer.valueOf(stringRes))) ? ((Integer) this.iconByTitle.get(Integer.valueOf(stringRes))).intValue() :    R.drawable.icon;
    }

    /**
     * Returns the list field itself, so a caller that changes it changes this commander's menu.
     */
    public List getMenuItems() {
        return this.menuItems;
    }
}
