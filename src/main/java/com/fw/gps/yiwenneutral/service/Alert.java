package com.fw.gps.yiwenneutral.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.fw.gps.yiwenneutral.R;
import com.fw.gps.yiwenneutral.activity.Loading;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

import app.util.ConfigStore;
import app.util.NotificationHelper;
import app.util.WebServiceClient;

/**
 * Foreground service that polls the logged-in account's alarms (GetWarnList, first page) and posts
 * each alarm newer than those already seen through NotificationHelper. The first poll only
 * records what is there.
 */
public class Alert extends Service implements WebServiceClient.ResponseListener {
	private static final int FOREGROUND_ID = 1;
	private static final long POLL_INTERVAL = 30000;
	private final Handler handler = new Handler();
	private int lastAlarmId = -1;
	private final Runnable poll = new Runnable() {
		public void run() {
			ConfigStore configStore = ConfigStore.getInstance(Alert.this);
			WebServiceClient request = new WebServiceClient(Alert.this, 0, false, "GetWarnList");
			HashMap params = new HashMap();
			params.put("ID", configStore.getLoginType() == 0 ? configStore.getUserId() : configStore.getSelectedDevice());
			params.put("PageNo", 1);
			params.put("PageCount", 30);
			params.put("TypeID", configStore.getLoginType());
			params.put("TimeZones", configStore.getTimeZone());
			params.put("Language", Locale.getDefault().toString());
			request.addListener(Alert.this);
			request.requestAsync(params);
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder.setChannelId(NotificationHelper.defaultChannelId);
		startForeground(FOREGROUND_ID, builder.getNotification());
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onResponse(String methodName, int requestId, String response) {
		try {
			JSONObject reply = new JSONObject(response);
			if (reply.getInt("state") != 0)
				return;
			JSONArray alarms = reply.getJSONArray("arr");
			int newest = lastAlarmId;
			for (int i = 0; i < alarms.length(); i++) {
				JSONObject alarm = alarms.getJSONObject(i);
				int id = alarm.getInt("id");
				newest = Math.max(newest, id);
				if (lastAlarmId >= 0 && id > lastAlarmId) {
					PendingIntent intent = PendingIntent.getActivity(this, id, new Intent(this, Loading.class),
							PendingIntent.FLAG_IMMUTABLE);
					NotificationHelper.showNotification(this, id, intent, alarm.getString("name"), alarm.getString("warn"));
				}
			}
			lastAlarmId = Math.max(newest, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}
}
