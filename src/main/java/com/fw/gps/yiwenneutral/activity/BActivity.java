/*
 * Base activity that registers itself with Application while alive and hides the soft keyboard
 * when a touch starts outside the focused text field.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fw.gps.util.Application;

public class BActivity extends Activity {
	/**
	 * True only for an EditText when the touch point is not strictly inside its window rectangle,
	 * so a point exactly on an edge counts as outside; null and non-EditText views give false.
	 */
	public boolean isTouchOutside(View view, MotionEvent event) {
		if (view == null || !(view instanceof EditText)) {
			return false;
		}
		int[] location = { 0, 0 };
		view.getLocationInWindow(location);
		int left = location[0], top = location[1],
				bottom = top + view.getHeight(), right = left + view.getWidth();
		return !(event.getX() > left) || !(event.getX() < right)
				|| !(event.getY() > top) || !(event.getY() < bottom);
	}

	/**
	 * On ACTION_DOWN the keyboard check runs before normal dispatch; other actions go to the
	 * window first and fall back to onTouchEvent when the window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View current = getCurrentFocus();
			if (isTouchOutside(current, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * Ignores back presses once the activity is already finishing.
	 */
	@Override
	public void onBackPressed() {
		if (!this.isFinishing())
			super.onBackPressed();
	}

	/**
	 * Registering here and removing in onDestroy keeps this activity in Application's list only
	 * while it exists; subclasses must call super in both.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().addActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		Application.getInstance().removeActivity(this);
	}
}
