/*
 * An EditText with an arrow drawn on its right. Tapping the arrow hides the keyboard and drops
 * down a ListView in a PopupWindow under the field. Picking a row copies that item's toString into
 * the text and closes the popup. Closing the popup, by any means, swaps the rise arrow back to the
 * drop arrow through onDismiss. The popup is built in onLayout at the view's current width, so it
 * only exists after a layout that changed size.
 */
package com.fw.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fw.gps.yiwenneutral.R;

/* 下拉EditText控件 */
public class DropEditText extends EditText implements AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener {

	private PopupWindow popupWindow;//ListView 的 PopupWindow
	private ListView dropList;//下拉的ListView
	private Drawable arrowDrawable;//下拉箭头
	private int dropIconRes;//下拉箭头图片资源
	private int riseIconRes;//上拉箭头箭头图片资源
	private OnDropDownShowListener listener;

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public DropEditText(Context context) {
		this(context, null);
	}
	
	/**
	 * Builds the list once per view and shows the drop arrow right away, so the arrow area exists
	 * before the first touch.
	 */
	private void init(Context context) {
		dropList = new ListView(context);
		dropIconRes = R.drawable.ic_drop;
		riseIconRes = R.drawable.ic_rise;
		showDropIcon();
		
		dropList.setOnItemClickListener(this);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * 显示下拉箭头
	 */
	private void showDropIcon() {
		// setCompoundDrawables needs explicit bounds, so they are set to the intrinsic size. The
		// left, top and bottom drawables are passed back unchanged, and only the right one is
		// replaced.
		arrowDrawable = getResources().getDrawable(dropIconRes);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(),
				arrowDrawable.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], arrowDrawable,
				getCompoundDrawables()[3]);
	}

	/**
	 * 显示dropList popupWindow
	 */
	private void showPopup() {
		// The popup opens 5 pixels below the field, and the arrow flips to the rise icon while it
		// is open.
		popupWindow.showAsDropDown(this, 0, 5);
		showRiseIcon();
		if (null != listener) {
			listener.onDropDownShown(this);
		}
	}

	/**
	 * 显示上拉箭头
	 */
	private void showRiseIcon() {
		arrowDrawable = getResources().getDrawable(riseIconRes);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(),
				arrowDrawable.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], arrowDrawable,
				getCompoundDrawables()[3]);
	}

	public void setListener(OnDropDownShowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss() {
		showDropIcon();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Calls toString on the adapter's item, so adapters should return items whose toString is
		// the text to show.
		setText(dropList.getAdapter().getItem(position).toString());
		popupWindow.dismiss();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The popup is rebuilt only when the size changed and it is not open, so an open list is
		// never replaced and its width follows the field's width.
		if (changed && (popupWindow == null || !popupWindow.isShowing())) {
			popupWindow = new PopupWindow(dropList, getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final Drawable g = getCompoundDrawables()[2];
			if (g != null) {
				// The tap zone starts where the right drawable begins. Example: width 300, total
				// right padding 60 and plain right padding 10 give a left edge of 250, so taps
				// with x between 250 and 300 open the list.
				final int left = getWidth() - getTotalPaddingRight() + getPaddingRight();
				final int right = getWidth();
				if (event.getX() > left && event.getX() < right) {
					hideKeyboard();
					showPopup();
					// Consuming the UP event stops EditText from handling it, so the soft keyboard
					// does not reopen.
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 下拉ListView中显示的内容
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		dropList.setAdapter(adapter);
	}

	/**
	 * onDropDownShown is called after the popup is shown and the arrow has flipped.
	 */
	public interface OnDropDownShowListener {
		public void onDropDownShown(View v);
	}
}
