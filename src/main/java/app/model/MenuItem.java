package app.model;

import android.view.View;

/**
 * Pairs a list position and a type code with its click handler.
 */
public class MenuItem {
	public int position;
	public int type;
	public View.OnClickListener clickListener;
}
