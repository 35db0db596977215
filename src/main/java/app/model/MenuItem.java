package app.model;

import android.view.View;

/**
 * Pairs a menu entry's image and label resources with its click handler.
 */
public class MenuItem {
	public int imageId;
	public int labelId;
	public View.OnClickListener clickListener;
}
