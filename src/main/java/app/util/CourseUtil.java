/*
 * Maps a heading in degrees to one of eight 45-degree sectors and returns the drawable or string
 * resource for that sector. Sector 0 covers 0 to 22.5 and also anything above 337.5, so headings
 * wrap around north. Because course is an int, the half-degree edges mean that 22 lands in sector
 * 0 and 23 in sector 45.
 */
package app.util;

import com.fw.gps.yiwenneutral.R;

public abstract class CourseUtil {
	/**
	 * Chooses the icon set from deviceStatus first: 0, 3 and 4 pick the offline images, 1 picks
	 * the driving images, and any other value picks the online images. The heading then picks the
	 * angle. Example: status 1 with course 100 falls in 67.5 to 112.5 and yields driving_90.
	 */
	public static int getCourseIconRes(int course, int deviceStatus) {
		// Every branch below replaces this value; it only ensures that result is assigned.
		int result = R.drawable.online_0;
		if (deviceStatus == 3 || deviceStatus == 0 || deviceStatus == 4) {
			// 离线
			if (course >= 0 && course <= 22.5) {
				result = R.drawable.offline_0;
			} else if (course > 337.5) {
				result = R.drawable.offline_0;
			} else if (course > 22.5 && course <= 67.5) {
				result = R.drawable.offline_45;
			} else if (course > 67.5 && course <= 112.5) {
				result = R.drawable.offline_90;
			} else if (course > 112.5 && course <= 157.5) {
				result = R.drawable.offline_135;
			} else if (course > 157.5 && course <= 202.5) {
				result = R.drawable.offline_180;
			} else if (course > 202.5 && course <= 247.5) {
				result = R.drawable.offline_225;
			} else if (course > 247.5 & course <= 292.5) {
				result = R.drawable.offline_270;
			} else {
				// Reached for headings 293 to 337 and also for any negative course, since a
				// negative value fails every earlier test.
				result = R.drawable.offline_315;
			}
		} else if (deviceStatus == 1) {
			// 行驶中
			if (course >= 0 && course <= 22.5) {
				result = R.drawable.driving_0;
			} else if (course > 337.5) {
				result = R.drawable.driving_0;
			} else if (course > 22.5 && course <= 67.5) {
				result = R.drawable.driving_45;
			} else if (course > 67.5 && course <= 112.5) {
				result = R.drawable.driving_90;
			} else if (course > 112.5 && course <= 157.5) {
				result = R.drawable.driving_135;
			} else if (course > 157.5 && course <= 202.5) {
				result = R.drawable.driving_180;
			} else if (course > 202.5 && course <= 247.5) {
				result = R.drawable.driving_225;
			} else if (course > 247.5 & course <= 292.5) {
				result = R.drawable.driving_270;
			} else {
				result = R.drawable.driving_315;
			}

		} else {
			// 在线
			if (course >= 0 && course <= 22.5) {
				result = R.drawable.online_0;
			} else if (course > 337.5) {
				result = R.drawable.online_0;
			}else if (course > 22.5 && course <= 67.5) {
				result = R.drawable.online_45;
			} else if (course > 67.5 && course <= 112.5) {
				result = R.drawable.online_90;
			} else if (course > 112.5 && course <= 157.5) {
				result = R.drawable.online_135;
			} else if (course > 157.5 && course <= 202.5) {
				result = R.drawable.online_180;
			} else if (course > 202.5 && course <= 247.5) {
				result = R.drawable.online_225;
			} else if (course > 247.5 & course <= 292.5) {
				result = R.drawable.online_270;
			} else {
				result = R.drawable.online_315;
			}
		}
		return result;
	}

	public static int getCourseLabelRes(int course) {
		int result;

		if (course >= 0 && course <= 22.5) {
			result = R.string.course_N;
		} else if (course > 337.5) {
			result = R.string.course_N;
		} else if (course > 22.5 && course <= 67.5) {
			result = R.string.course_EN;
		} else if (course > 67.5 && course <= 112.5) {
			result = R.string.course_E;
		} else if (course > 112.5 && course <= 157.5) {
			result = R.string.course_ES;
		} else if (course > 157.5 && course <= 202.5) {
			result = R.string.course_S;
		} else if (course > 202.5 && course <= 247.5) {
			result = R.string.course_WS;
		} else if (course > 247.5 && course <= 292.5) {
			result = R.string.course_W;
		} else {
			// Uses the same sector boundaries as the icon method; a negative course also ends here
			// and gets the WN label.
			result = R.string.course_WN;
		}

		return result;
	}
}
