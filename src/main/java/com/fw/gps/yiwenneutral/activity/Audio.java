/*
 * Shows a device's voice-message history and lets the user ask the device to record or delete
 * clips. Every request goes through WebServiceClient and comes back to onResponse, where the
 * request-type constant picks the branch. onCreate resolves the device and its model, loads the
 * first page, and wires pull-to-refresh (older pages) and long-click deletion. onResume starts a
 * thread that posts to refreshHandler every five seconds to fetch clips newer than latestVoiceId.
 * A record command returns a command id, and a wait dialog, a 50-second timer and
 * queryResponseHandler's GetResponse polling then run until a reply, the retry limit or the timer
 * ends the wait.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.audio.MListView;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import chat.AudioMessage;
import chat.ChatAudioAdapter;

import app.util.ConfigStore;
import app.util.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends BActivity implements WebServiceClient.ResponseListener, View.OnClickListener {
	private Activity activity;
	private MListView listView;
	private ChatAudioAdapter adapter;
	/**
	 * Clips in display order, shared with the adapter: history pages are put in front and new
	 * clips are appended, so every change is followed by notifyDataSetChanged.
	 */
	private List voices = new ArrayList();
	private int deviceId;
	/**
	 * Id of the newest known clip. -1 means the first history answer has not arrived, which keeps
	 * loadNewVoice from polling; it is set to 0 when the device has no history so polling can
	 * start.
	 */
	private int latestVoiceId = -1;
	Timer timeoutTimer;
	private Thread refreshThread = null;
	/**
	 * Number of follow-up GetResponse queries made for the current command; reset to 0 each time a
	 * command id arrives.
	 */
	private int retryCount;
	/**
	 * History page to fetch; starts at 1 and grows by one on each pull-to-refresh.
	 */
	private int pageNo = 1;
	/**
	 * True while a pull-to-refresh request is outstanding, so the history answer ends the refresh
	 * instead of scrolling to the bottom.
	 */
	private boolean refreshing = false;
	/**
	 * Index into voices of the clip chosen for deletion, or -1 once a delete answer has been
	 * handled.
	 */
	private int selectedPosition;
	/**
	 * Device model code; 115, like the isXm setting, switches the record dialog to one with a
	 * duration choice.
	 */
	private int deviceModel = 0;

	/**
	 * Request-type codes passed to WebServiceClient and handed back as the what argument of
	 * onResponse to select the branch that parses the answer.
	 */
	private final int typeVoiceList = 0;
	private final int typeVoiceNew = 2;
	private final int typeSendCommand = 5;
	private final int typeResponse = 4;
	private final int typeDelete = 6;
	private final int typeSendReply = 3;
	
	/**
	 * Bound to the thread that created the activity, so the polling thread can trigger
	 * loadNewVoice without running it on its own thread.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadNewVoice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Takes a string resource id in msg.what, closes the wait dialog and shows that text; it ends
	 * a command's wait with its outcome.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dismissWaitHandler.sendEmptyMessage(0);
				Toast.makeText(Audio.this, msg.what, 3000)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the non-cancellable wait dialog kept in waitDialog while a command awaits the device's
	 * reply.
	 */
	private Handler showWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				waitDialog = new ProgressDialog(Audio.this);
				waitDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				waitDialog.setCancelable(false);
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Closes and clears waitDialog; the null check lets both the timeout timer and reply handling
	 * ask for it without dismissing twice.
	 */
	private Handler dismissWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ProgressDialog waitDialog;

	private int commandId;

	/**
	 * Asks the server whether the device has answered commandId; the answer reaches onResponse as
	 * typeResponse, which may post this handler again with a delay.
	 */
	private Handler queryResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebServiceClient wsc = new WebServiceClient(Audio.this,
						typeResponse, false, "GetResponse");
				Map params = new HashMap();
				params.put("CommandID", commandId);
				params.put("TimeZones", ConfigStore
						.getInstance(Audio.this).getTimeZone());
				wsc.addListener(
						Audio.this);
				wsc.requestDirect(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Requests one page of 30 history clips for deviceId; since the page comes from pageNo, each
	 * pull-to-refresh reaches further back.
	 */
	private void loadVoiceList() {
		WebServiceClient wsc = new WebServiceClient(Audio.this, typeVoiceList,
				null, "GetVoiceList");
		Map params = new HashMap();
		params.put("DeviceID", deviceId);
		params.put("PageNo", pageNo);
		params.put("PageCount", 30);
		wsc.addListener(this);
		wsc.requestAsync(params);
	}

	/**
	 * Fetches clips newer than latestVoiceId; does nothing until the first history answer has set
	 * that id.
	 */
	private void loadNewVoice() {
		if (latestVoiceId == -1) {
			return;
		}

		WebServiceClient wsc = new WebServiceClient(Audio.this, typeVoiceNew,
				false, "GetVoiceNew");
		Map params = new HashMap();
		params.put("DeviceID", deviceId);
		params.put("VoiceId", latestVoiceId);

		wsc.addListener(this);
		wsc.requestAsync(params);
	}
	
	/**
	 * SREC answers go to typeSendReply, which only reports the outcome; any other command goes to
	 * typeSendCommand and starts the wait-and-poll cycle.
	 */
	private void sendCommand(String paramter, String timeout) {
		WebServiceClient ws = new WebServiceClient(Audio.this, paramter.equals("SREC") ?typeSendReply:typeSendCommand, true,
				"SendCommandByAPP");
		Map params = new HashMap();
		params.put("SN", "");
		params.put("DeviceID", deviceId);
		params.put("CommandType", paramter);
		params.put("Model", 0);
		params.put("Paramter", timeout);
		ws.addListener(this);
		ws.requestAsync(params);
	}

	@Override
	public void onResponse(String method, int what, String result) {
		try {
			// History page: each item is inserted at index 0, so a page in the order 9, 8, 7 ends
			// up as 7, 8, 9 in front of what is shown. latestVoiceId takes the id of the first
			// item seen while voices is empty, 9 here.
			if (what == typeVoiceList) {
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 0) {
					JSONArray arr = json.getJSONArray("arr");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						AudioMessage voice = new AudioMessage();
						voice.setVoiceId(item.getString("VoiceId"));
						if (voices.size() == 0) {
							latestVoiceId = Integer.parseInt(voice.getVoiceId());
						}
						voice.setPath(item.getString("Path"));
						voice.setTime(item.getString("CreateTime"));
						voice.setLength(item.getString("Length"));
						// Source "1" marks the clip as not the user's own; any other value marks
						// it as own.
						if (item.getString("Source").equals("1")) {
							voice.setSelf(false);
						} else {
							voice.setSelf(true);
						}
						if (voices.size() == 0) {
							latestVoiceId = Integer.parseInt(voice.getVoiceId());
						}
						voices.add(0, voice);
					}
					adapter.notifyDataSetChanged();
					if (refreshing) {
						listView.onRefreshComplete();
						refreshing = false;
					} else {
						listView.setSelection(listView.getCount() - 1);
					}
				} else if (state == 3001) {
					((Application) this.getApplication()).logout(Audio.this);
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_result,
							3000).show();
					if (refreshing) {
						listView.onRefreshComplete();
						refreshing = false;
					}
					// Without this, loadNewVoice would keep returning early on a device with no
					// history.
					if (latestVoiceId == -1) {
						latestVoiceId = 0;
					}
				}
			} else if (what == typeVoiceNew) {
				// New clips are appended at the end, and latestVoiceId moves to each one's id so
				// the next poll asks only for later clips; Length defaults to 30 when absent.
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 0) {
					JSONArray arr = json.getJSONArray("arr");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						AudioMessage voice = new AudioMessage();
						voice.setVoiceId(item.getString("VoiceId"));
						voice.setPath(item.getString("Path"));
						voice.setTime(item.getString("CreateTime"));
						if (item.getString("Source").equals("1")) {
							voice.setSelf(false);
						} else {
							voice.setSelf(true);
						}
						if (item.has("Length")) {
							voice.setLength(item.getString("Length"));
						} else {
							voice.setLength("30");
						}
						latestVoiceId = Integer.parseInt(voice.getVoiceId());
						voices.add(voice);
					}
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else if (state == 3001) {
					((Application) this.getApplication()).logout(Audio.this);
				}
			} else if (what == typeSendCommand) {
				// SendCommandByAPP answers with a negative error code or, on success, the new
				// command's id as a string.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist,
							3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline,
							3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed,
							3000).show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid,
							3000).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave,
							3000).show();
				} else {
					// Success: show the wait dialog, replace any earlier timer with a 50-second
					// one, then query for the reply at once.
					showWaitHandler.sendEmptyMessage(0);
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
						timeoutTimer.purge();
					}
					timeoutTimer = new Timer();
					timeoutTimer.schedule(new TimerTask() {
						@Override
						public void run() {
								// The TimerTask runs on the Timer's own thread, which needs a
								// Looper to show a Toast; the dialog is closed through
								// dismissWaitHandler so that change happens on the handler's
								// thread.
								Looper.prepare();
								if (waitDialog != null) {
									Toast.makeText(Audio.this, R.string.commandsendtimeout,
											3000).show();
									dismissWaitHandler.sendEmptyMessage(0);		
								}
							timeoutTimer.cancel();
							timeoutTimer.purge();
							timeoutTimer = null;
							Looper.loop();
						}
					}, 50 * 1000);
					retryCount = 0;
					commandId = Integer.parseInt(result);
					queryResponseHandler.sendEmptyMessage(0);
				}
			} else if (what == typeResponse) {
				// Reply poll: isResponse 0 means no reply yet. With retryCount capped at 3 the
				// server is asked four times in total, the last about 15 seconds after the first,
				// before the timeout message; every final outcome cancels the 50-second timer.
				JSONObject json = new JSONObject(result);
				int state = json.getInt("state");
				if (state == 0) {
					if (json.getInt("isResponse") == 0) {
						// No reply yet: ask again up to three times, five seconds apart
						if (retryCount < 3) {
							retryCount++;
							queryResponseHandler.sendEmptyMessageDelayed(0, 5 * 1000);
						} else {
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
								timeoutTimer.purge();
							}
							resultHandler
									.sendEmptyMessage(R.string.commandsendtimeout);
						}
					} else {
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
						resultHandler
								.sendEmptyMessage(R.string.commandsendsuccess);
					}
				} else {
					if (state == 3001) {
						((Application) this.getApplication()).logout(Audio.this);
					} else if (state == 2002) {
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
						resultHandler
								.sendEmptyMessage(R.string.no_result);
					} else {
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
							timeoutTimer.purge();
						}
						resultHandler.sendEmptyMessage(R.string.getdataerror);
					}
				}
			} else if (what == typeDelete) {
				// Depends on selectedPosition still holding the index chosen at long-click time. A
				// clip the server did not delete stays.
				if (new JSONObject(result).getInt("state") == 0)
					voices.remove(selectedPosition);
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
			} else if (what == typeSendReply) {
				// SREC replies only produce a toast; no wait dialog or reply polling follows.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist,
							3000).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline,
							3000).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed,
							3000).show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid,
							3000).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave,
							3000).show();
				} else {
					Toast.makeText(this, R.string.commandsending,
							3000).show();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.btn_left:
			finish();
			break;
		case R.id.btn_command:
			// Devices flagged by isXm or of model 115 get a spinner to choose a 30- or 60-second
			// recording; model 115 sends it as 808LY, the others as SREC.
			if (ConfigStore.getInstance(this).isXm() || deviceModel == 115) {
				LinearLayout layout = new LinearLayout(Audio.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(50, 20, 50, 0);
				String[] times = new String[] { "30" + getString(R.string.second),
						"1" + getString(R.string.minute) };
				ArrayAdapter adapter = new ArrayAdapter(Audio.this,
						android.R.layout.simple_spinner_item, times);
				Spinner spinner = new Spinner(Audio.this);
				spinner.setAdapter(adapter);
				layout.addView(spinner);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(20, 0, 0, 0);
				TextView tv = new TextView(Audio.this);
				tv.setText(R.string.record_alert);
				layout.addView(tv, lp);
				AlertDialog.Builder builder = new AlertDialog.Builder(Audio.this);
				builder.setTitle(R.string.long_audio)
						.setView(layout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										int selected = spinner.getSelectedItemPosition();
										String time;
										// Spinner row 0 maps to 30 seconds and row 1 to 60;
										// anything else falls back to 30.
										switch (selected) {
										case 0:
											time = "30";
											break;
										case 1:
											time = "60";
											break;
										default:
											time = "30";
											break;
										}
										if (deviceModel == 115) {
											sendCommand("808LY", time);
										} else {
											sendCommand("SREC", time);
										}
									}
								});
				builder.create();
				builder.show();
			} else {
				// Other devices get a plain confirm dialog that sends REC with an empty parameter.
				AlertDialog.Builder builder = new AlertDialog.Builder(Audio.this);
				builder.setTitle(R.string.long_audio).setMessage(R.string.record_alert)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										sendCommand("REC", "");
									}
								});
				builder.create();
				builder.show();
			}
			break;
		
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		activity = this;
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_command).setOnClickListener(this);
		
		// The device id comes from an objId query parameter when the activity is opened by a URI,
		// else from the DeviceID extra. When the result is -1, the stored selected device is used.
		Uri uri = getIntent().getData();
        if (uri != null) {
            uri.toString();
            deviceId = Integer.parseInt(uri.getQueryParameter("objId"));
        } else {
            deviceId = getIntent().getIntExtra("DeviceID", -1); 
        }
        if (deviceId == -1) {
            deviceId = ConfigStore.getInstance(this).getSelectedDevice();
        }

		Application application = (Application)getApplication();
		// Login type 0 looks the model up in the cached device array by matching id, and no match
		// leaves deviceModel at 0; other login types read the stored model of the selected device.
		if(ConfigStore.getInstance(this).getLoginType() == 0){
			for(int i=0;i<Application.getCachedArray().length();i++){
				try {
					JSONObject obj = Application.getCachedArray().getJSONObject(i);
					if(deviceId == obj.getInt("id")){
						deviceModel = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}else{
			deviceModel = ConfigStore.getInstance(this).getSelectedDeviceModel();
		}
		loadVoiceList();
		listView = (MListView) findViewById(R.id.listview);
		adapter = new ChatAudioAdapter(Audio.this, voices);
		listView.setAdapter(adapter);
		listView.setSelection(listView.getCount() - 1);
		// Pull-to-refresh requests the next older page, which onResponse puts in front of the
		// list.
		listView.setOnRefreshListener(new MListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo++;
				loadVoiceList();
				refreshing = true;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one to turn the row position into an index into voices.
				selectedPosition = position - 1;
				AlertDialog dialog = new AlertDialog.Builder(Audio.this).setTitle(R.string.notice)
						.setMessage(R.string.sure_to_delete)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						}).create();
				dialog.setButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends the chosen clip's id to DelDeviceVoice; the list itself
								// changes only in onResponse's typeDelete branch.
								WebServiceClient ws = new WebServiceClient(Audio.this,
										typeDelete, true, "DelDeviceVoice");
								Map params = new HashMap();
								AudioMessage msg = (AudioMessage) voices.get(selectedPosition);
								params.put("VoiceID", msg.getVoiceId());
								ws.addListener(Audio.this);
								ws.requestAsync(params);
								dialog.dismiss();
							}
						});
				dialog.setButton2(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	
	}
	/**
	 * Interrupting the polling thread breaks its sleep and ends its loop; clip playback is also
	 * stopped.
	 */
	protected void onPause() {
		if (refreshThread != null) {
			refreshThread.interrupt();
		}
		adapter.stopPlaying();
		super.onPause();
	}

	protected void onResume() {
		// Polls for new voice messages every five seconds until interrupted in onPause
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						refreshHandler.sendEmptyMessage(0);
						Thread.sleep(5 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// A new thread is started on every resume, matched by the interrupt in onPause.
		refreshThread.start();
		super.onResume();
	}
}
