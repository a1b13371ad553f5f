/*
 * Static helpers used across the app. They check mobile numbers, turn dates and times into display
 * text, convert dp to pixels, recycle cached bitmaps, write a bitmap to external storage and find
 * a drawable id by name. The methods keep no state. The date helpers build a new SimpleDateFormat
 * on each call, using the device's default time zone.
 */
package com.briratro.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.briratro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 公用方法：手机号检查、时间格式、图片保存等
 */
public class FeatureFunction {

	public static boolean isMobileNum(String mobile) {
		// Accepts exactly 11 digits that start with 1 followed by 3–9. For example, "13812345678"
		// passes, while "12812345678" and "+8613812345678" fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** month从0开始 */
	public static String showdate(int year, int month, int day) {
		// Adds 1 so that a Calendar-style month of 0 prints as 01; month and day are zero-padded
		// to two digits.
		return String.format("%d-%02d-%02d", year, month + 1, day);
	}

	/** 返回该日零点的毫秒数 */
	public static long getTimeStampOnlyDate(String date) {
		try {
			// Parses in the default time zone, so the result is local midnight; an unparsable
			// string gives 0.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getRefreshTime() {
		return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	public static String getFormatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String getBirthday(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** time以秒为单位 */
	public static String getCreateTime(long time) {
		// Compares seconds with seconds. A diff of 150 gives "2分钟前" and 7200 gives "2小时前"; from 30
		// days on, it falls back to the yyyy-MM-dd date. A time in the future gives a negative
		// diff, which shows "刚刚".
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 86400 * 30) {
			return diff / 86400 + "天前";
		}
		return getBirthday(time * 1000);
	}

	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Counts days within the same year by day of year: 0 shows only the time, and 1 adds
			// 昨天. A time from another year always shows the full year.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return getFormatTime(time, "HH:mm");
			} else if (days == 1) {
				return "昨天 " + getFormatTime(time, "HH:mm");
			}
			return getFormatTime(time, "MM-dd HH:mm");
		}
		return getFormatTime(time, "yyyy-MM-dd HH:mm");
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds. At density 1.5, 10 dp gives 15 + 0.5 →
		// 15, and 11 dp gives 16.5 + 0.5 → 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void freeBitmap(HashMap<String, Bitmap> buffer) {
		if (buffer == null) {
			return;
		}
		// Recycles every bitmap that is not yet recycled, then empties the map, so a later lookup
		// in the same map misses.
		for (Bitmap bitmap : buffer.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		buffer.clear();
	}

	/** 保存到SD卡Briratro目录，返回文件路径 */
	public static String saveTempBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		// Creates the Briratro folder on external storage when it is missing; a file that already
		// has this name is overwritten.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Briratro/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Writes JPEG at quality 100. A failure to open or write the file returns null instead
			// of a path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getSourceIdByName(String name) {
		try {
			// Reads the static field of that name in R.drawable by reflection; an unknown name
			// gives 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
