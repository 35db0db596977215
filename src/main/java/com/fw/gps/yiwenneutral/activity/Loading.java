/*
 * Shows a full-screen splash for one second, then opens the next screen and finishes. navigateTask
 * is posted with a 1000 ms delay on navigateHandler, which chooses Main, Home or Login from the
 * stored login state.
 */
package com.fw.gps.yiwenneutral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.fw.gps.yiwenneutral.R;

import app.util.ConfigStore;

public class Loading extends BActivity {
	/**
	 * Logged-in users go to Main when their login type is 0 and to Home for any other type;
	 * everyone else goes to Login. Finishing keeps the splash out of the back stack.
	 */
	public Handler navigateHandler = new Handler () {
		public void handleMessage(Message message) {
			Intent intent = new Intent ();
			if(ConfigStore.getInstance(Loading.this).isLoggedIn()) {
				if (ConfigStore.getInstance(Loading.this).getLoginType () == 0) {
					intent.setClass(Loading.this, Main.class);
				} else {
					intent.setClass(Loading.this, Home.class);
				}
			} else {
				intent.setClass(Loading.this, Login.class);
			}
			Loading.this.startActivity(intent);
			Loading.this.finish();
		}
	};

	Runnable navigateTask = new Runnable() {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = 0;
			navigateHandler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		navigateHandler.postDelayed(navigateTask, 1000);
	}

	@Override
	protected void onDestroy() {
		// Back during the delay leaves the app; the next screen is not opened after it.
		navigateHandler.removeCallbacks(navigateTask);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		return true;
	}
}
