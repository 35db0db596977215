package com.fw.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.yiwenneutral.R;

/**
 * List with one header (head_cus_listview) that appears when the list, scrolled to its top, is
 * pulled down. Releasing it asks the listener to refresh; onRefreshComplete hides it again.
 */
public class MListView extends ListView {
	private static final int PULL_DISTANCE = 80;
	private final View header;
	private final TextView headerTip;
	private OnRefreshListener refreshListener;
	private float downY = -1;
	private boolean refreshing;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.head_cus_listview, this, false);
		headerTip = (TextView) header.findViewById(R.id.txtHeadTip);
		addHeaderView(header, null, false);
		header.setVisibility(View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE)
				header.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && !refreshing && event.getY() - downY > PULL_DISTANCE && refreshListener != null) {
				refreshing = true;
				header.setVisibility(View.VISIBLE);
				headerTip.setText(R.string.loading);
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
}
