/*
 * Cuts a string of at least the given length to that length and appends a fixed two-character
 * suffix; shorter, empty or null strings pass through unchanged.
 */
package com.fw.gps.util;

import android.text.TextUtils;

public class TextUtil {

	public static String MaxTextLengthChange(int length,String strName)
	{
		if(!TextUtils.isEmpty(strName))
		{
			if(strName.length()>=length){
				return strName.substring(0, length)+"\uFFFD\uFFFD";
			}
		}
		return strName;
	}
}
