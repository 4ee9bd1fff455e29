/*
 * Static helpers used across the app. They check input (digits, phone numbers, email, JSON and
 * date strings), split paths, and build per-purpose storage directories that are created when
 * missing. They also format absolute and relative dates, compute geographic distances and bounding
 * boxes, and turn numeric codes or Location records into display text or sync-setting keys. No
 * state is kept between calls: each method reads only its arguments, the clock, the Setting
 * singleton, Android system services or the local database. Most date helpers expect the
 * "yyyy-MM-dd HH:mm:ss" layout and catch ParseException, falling back to 0, false, a default label
 * or the input itself.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dratalia.data.DBUserAccount;
import cn.dratalia.data.DBUserAvatar;
import cn.dratalia.data.DBUserInfo;
import cn.dratalia.data.IMUserType;
import cn.dratalia.data.Location;
import cn.dratalia.data.UserAccount;
import cn.dratalia.data.UserAvatar;
import cn.dratalia.data.UserInfo;
import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state, so nothing has to be set up before calling them.
 */
public class Functions {
	
	public Functions() {
		
	}
	
	/**
	 * Returns true only for a non-empty string of ASCII digits 0-9, and false for null or "". The
	 * regex also matches zero digits, so the empty check is what rejects "".
	 */
	public static boolean isNumeric(String strNumber) {
		boolean flag = false;
		if (strNumber != null && !strNumber.equals("")) {
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(strNumber);
			flag = isNum.matches();
		}
		return flag;
	}
	
	/**
	 * Checks each character with Character.isDigit, so digits of other scripts pass while a sign
	 * or a point fails. "12" gives true; "1.5" and "-3" give false; null and "" give false.
	 */
	public static boolean isDecimal(String strDecimal) {
		boolean flag = false;
		if (strDecimal != null && !strDecimal.equals("")) {
            int strLen = strDecimal.length();
            for (int i = 0; i < strLen; i++) {
                if (!Character.isDigit(strDecimal.charAt(i))) {
                	return flag;
                }
            }
            return true;
        }
		return flag;
	}
	
	public static boolean isMobileNumber(String mobiles) {
		// Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18, e.g. "13812345678".
		// "16812345678" and any 12-digit string fail. A null argument throws from matcher.
		String regExStr = "^((13[0-9])|(14[0-9])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(regExStr);
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();
	}

	public static boolean isEmail(String strEmail) {
		String regExStr = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.)-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern pattern = Pattern.compile(regExStr);
		Matcher matcher = pattern.matcher(strEmail);
		return matcher.matches();
	}
	
	public static String getFileNameFromPath(String fullPath) {
		String fileName = "";
		if (fullPath.equals("")) {
			fileName = "";
		} else {
			// Everything after the last "/" is the name, e.g. "/sd/a/b.png" gives "b.png". With no
			// "/", lastIndexOf gives -1 and the whole string comes back; a path ending in "/"
			// yields "". Null throws on equals.
			int lastBar = fullPath.lastIndexOf("/");
			int pathEnd = fullPath.length();
			
			if (pathEnd != -1) {
				fileName = fullPath.substring(lastBar + 1, pathEnd);
			} else {
				fileName = "";
			}
		}
		return fileName;
	}
	
	public static String getDirFromPath(String path) {
		String strDir = "";
		if (path.equals("")) {
			strDir = "";
		} else {
			// Splitting on "/" and skipping empty pieces collapses repeated slashes, and the last
			// piece is dropped as the file name. "a//b/c.txt" gives "/a/b/", a relative path also
			// gets a leading slash, and a bare name like "c.txt" gives "".
			String[] pathArr = path.split("/");
			if (pathArr.length > 0) {
				for (int i = 0; i < pathArr.length - 1; i++) {
					if (!pathArr[i].equals("")) {
						strDir += "/" + pathArr[i];
					}
				}
				if (!strDir.equals("")) {
					strDir += "/";
				}
			} else {
				strDir = "";
			}
		}
		return strDir;
	}
	
	public static String getFileExt(String path) {
		String ext = "";
		if (path.equals("")) {
			ext = "";
		} else {
			// The extension is the text after the last dot unless that text contains "/", meaning
			// the dot sat in a directory name. "a.tar.gz" gives "gz" and "/x.y/file" gives "".
			// Since split drops trailing empty pieces, "a." leaves one piece and returns "".
			String[] pathArr = path.split("\\.");
			if (pathArr.length > 1 && !pathArr[pathArr.length - 1].contains("/")) {
				ext = pathArr[pathArr.length - 1];
			} else {
				ext = "";
			}
		}
		return ext;
	}
	
	public static String getTmpDir() {
		String strCacheDir = "";
		// Preference order is the external storage root, then the Setting external cache dir, then
		// the Setting cache dir; if all are null the path stays "". The folder is created when
		// missing, and the trailing slash lets callers append file names directly.
		if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/tmp/";
		} else if (Setting.getInstance().getExternalCacheDir() != null) {
			strCacheDir = Setting.getInstance().getExternalCacheDir() + "/bigxu/tmp/";
		} else if (Setting.getInstance().getCacheDir() != null) {
			strCacheDir = Setting.getInstance().getCacheDir() + "/bigxu/tmp/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static String getLogDir() {
		String strCacheDir = "";
		// Same fallback order, creation step and trailing slash as getTmpDir, with the log
		// subfolder.
		if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/log/";
		} else if (Setting.getInstance().getExternalCacheDir() != null) {
			strCacheDir = Setting.getInstance().getExternalCacheDir() + "/bigxu/log/";
		} else if (Setting.getInstance().getCacheDir() != null) {
			strCacheDir = Setting.getInstance().getCacheDir() + "/bigxu/log/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static String getCacheDir() {
		String strCacheDir = "";
		// Unlike getTmpDir, the Setting cache directories are tried before the external storage
		// root, so this folder lives in the app's cache area whenever Setting provides one.
		if (Setting.getInstance().getExternalCacheDir() != null) {
			strCacheDir = Setting.getInstance().getExternalCacheDir() + "/bigxu/cache/";
		} else if (Setting.getInstance().getCacheDir() != null) {
			strCacheDir = Setting.getInstance().getCacheDir() + "/bigxu/cache/";
		} else if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/cache/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static String getSaveQRCodeDir() {
		String strCacheDir = "";
		// Only the external storage root is consulted here; there is no Setting fallback.
		if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/qrcode/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static String getDataDir() {
		String strCacheDir = "";
		// Like getSaveQRCodeDir, this uses external storage only, with the data subfolder.
		if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/data/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static String getSysDir() {
		String strCacheDir = "";
		// Same order as getCacheDir: Setting external cache, then Setting cache, then external
		// storage.
		if (Setting.getInstance().getExternalCacheDir() != null) {
			strCacheDir = Setting.getInstance().getExternalCacheDir() + "/bigxu/sys/";
		} else if (Setting.getInstance().getCacheDir() != null) {
			strCacheDir = Setting.getInstance().getCacheDir() + "/bigxu/sys/";
		} else if (Environment.getExternalStorageDirectory() != null) {
			strCacheDir = Environment.getExternalStorageDirectory().getPath().toString() + "/bigxu/sys/";
		}
		File cacheDir = new File(strCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return strCacheDir;
	}
	
	public static boolean isJson(String str) {
		boolean result = false;
		// Null or blank input is rejected before parsing. Only a JSON object passes: new
		// JSONObject throws JSONException for an array such as "[1]" or a bare value, which gives
		// false.
		if (str == null || str.trim().equals("")) {
			return result;
		} else {
			try {
				new JSONObject(str);
				result = true;
				return result;
			} catch(JSONException ex) {
				return result;
			}
		}
	}
	
	public static String getDateTimeString(long currentTime, long lackTime) {
		// Adds the offset lackTime to currentTime (both in milliseconds) and formats the sum in
		// the default time zone. For example, an offset of 60000 shows a time one minute later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date(currentTime + lackTime));
	}
	
	public static String getGenderText(int female) {
		String genderText = "";
		// Only 1 maps to the female label; every other value, including 0 and unknown codes, gets
		// the male label.
		if (female == 1) {
			genderText = "女";
		} else {
			genderText = "男";
		}
		return genderText;
	}
	
	public static boolean isURL(String strURL) {		
		boolean result = false;		
		try {
			// Returns true only if the string parses as a URL and a stream to it can be opened, so
			// this performs blocking network I/O. Any exception, whether a malformed URL or a
			// failed connection, is printed and yields false.
			URL url = new URL(strURL);
			url.openStream().close();
			result = true;
		} catch(Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public static HashMap<String, String> getParametersFromURL(String strURL) {		
		// With no "?", indexOf returns -1 and the whole string is treated as the query. A pair
		// must split into exactly two parts on "=", so "a=" and "a=b=c" are dropped; a repeated
		// key keeps its last value, and nothing is URL-decoded. "x?id=5&t=&k=v" gives {id=5, k=v}.
		String arguments = strURL.substring(strURL.indexOf("?") + 1, strURL.length());		
		String[] arrArgument = arguments.split("&");		
		HashMap<String, String> hmArgument = new HashMap<String, String>();		
		for (int i = 0; i < arrArgument.length; i++) {			
			String[] keyVal = arrArgument[i].split("=");			
			if (keyVal.length == 2) {				
				hmArgument.put(keyVal[0], keyVal[1]);
			}
		}
		return hmArgument;
	}
	
	private static double rad(double degree) { 
		 return degree * Math.PI / 180.0; 
	}
	
	public static double distanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula on a sphere of radius 6371004 metres, so the result is in metres,
		// rounded to four decimal places. Two points one degree of latitude apart on the same
		// meridian come out at about 111195.08 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * 6371004;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	public static String getDeliverTimeName(int deliverTimeId) {
		String deliverTimeName = "";
		// Codes 1 to 4 map to four one-character time-of-day labels; any other code gives "".
		if (deliverTimeId == 1) {
			deliverTimeName = "早";
		} else if (deliverTimeId == 2) {
			deliverTimeName = "上";
		} else if (deliverTimeId == 3) {
			deliverTimeName = "下";
		} else if (deliverTimeId == 4) {
			deliverTimeName = "晚";
		}
		return deliverTimeName;
	}
	
	public static String getDateByMiSeconde(long miSecond) {
		// Formats epoch milliseconds as the date alone in the default time zone; getTimeByMiSecond
		// below gives the matching time part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf.format(new Date(miSecond));
	}
	
	public static String getTimeByMiSecond(long miSecond) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date(miSecond));
	}
	
	public static String getShortDay(String dateString) {
		Calendar now = Calendar.getInstance();
		int xcts = 0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			String[] dateArr = dateString.split(" ");
			if (dateArr.length == 2) {
				// Measures from midnight of the date part. If now is less than one day past that
				// midnight, the result is the "HH:mm" of the input. Otherwise floor of the day
				// difference sets xcts: positive for past days, negative for future ones. For
				// example, tomorrow 10:00 seen at 15:00 today is -9 h, and floor(-0.375) = -1,
				// giving the tomorrow prefix plus "10:00". ±1 keeps the hour, ±2..±7 use
				// getShortDayName, and anything further shows month and day, adding the year only
				// when it differs from the current GMT+8 year.
				long targetMiSecond = simpleDateFormat.parse(dateArr[0] + " 00:00:00").getTime();
				long currentDaysMiSecond = System.currentTimeMillis() - targetMiSecond;
				// When now falls exactly on that midnight the difference is 0, so the else branch
				// runs with xcts 0 and returns the today label without a time.
				if (currentDaysMiSecond > 0 && currentDaysMiSecond < (3600 * 24 * 1000)) {
					String[] timeArr = dateArr[1].split(":");
					if (timeArr.length == 3) {
						return timeArr[0] + ":" + timeArr[1];
					}
				} else {
					xcts = (int)Math.floor(currentDaysMiSecond / (double)(3600 * 24 * 1000));
					if (xcts == 1) {
						String[] timeArr = dateArr[1].split(":");
						if (timeArr.length == 3) {
							return "昨" + timeArr[0] + ":" + timeArr[1];
						}
					} else if (xcts == -1) {
						String[] timeArr = dateArr[1].split(":");
						if (timeArr.length == 3) {
							return "明" + timeArr[0] + ":" + timeArr[1];
						}
					} else if (xcts <= 7 && xcts >= -7) {
						return getShortDayName(xcts, now);
					} else {
						String[] dateArrDetail = dateArr[0].split("-");				
						Time time = new Time("GMT+8");
						time.setToNow();
						if (dateArrDetail.length == 3) {
							if (time.year != Integer.parseInt(dateArrDetail[0])) {
								return dateArrDetail[0] + "年" + dateArrDetail[1] + "月" + dateArrDetail[2] + "日";
							} else {
								return dateArrDetail[1] + "月" + dateArrDetail[2] + "日";
							}
						}				
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached when the input lacks exactly one space, a time part does not have three fields,
		// or parsing fails. xcts is still 0 unless a ±1 branch was entered, so the result is the
		// today label, or the yesterday/tomorrow label without a time.
		return getShortDayName(xcts, now);
	}
	
	/**
	 * Positive xcts counts days in the past and negative counts days ahead, from 7 back to 7
	 * ahead; any value outside -7..7 gives "".
	 */
	public static String getShortDayName(int xcts, Calendar now) {
		String strShortDate = "";
		switch (xcts) {
		case -7:
			strShortDate = "七天后";
			break;
		case -6:
			strShortDate = "六天后";
			break;
		case -5:
			strShortDate = "五天后";
			break;
		case -4:
			strShortDate = "四天后";
			break;
		case -3:
			strShortDate = "三天后";
			break;
		case -2:
			strShortDate = "后天";
			break;
		case -1:
			strShortDate = "明天";
			break;
		case 0:
			strShortDate = "今天";
			break;
		case 1:
			strShortDate = "昨天";			
			break;
		case 2:
			strShortDate = "前天";
			break;
		case 3:
			strShortDate = "三天前";
			break;
		case 4:
			strShortDate = "四天前";
			break;
		case 5:
			strShortDate = "五天前";
			break;
		case 6:
			strShortDate = "六天前";
			break;
		case 7:
			strShortDate = "七天前";
			break;				
		}
		return strShortDate;
	}
	
	public static String getShoreTime(String timeString) {
		String strShoreTime = "";
		// "HH:mm:ss" becomes "HH:mm"; a string that does not split into exactly three parts on ":"
		// yields "".
		String[] timeArr = timeString.split(":");
		if (timeArr.length == 3) {
			strShoreTime = timeArr[0] + ":" + timeArr[1];
		}
		return strShoreTime;
	}
	
	public static double[] getLatLngRangeByPlace(double latitude, double longitude, int distance){	
		double[] latlngRange = new double[4];		
		// distance is in metres. Dividing by the same 6371004 m radius as distanceOfTwoPoints
		// gives the latitude span in degrees, and the longitude span is widened by 1/cos(latitude)
		// because meridians converge. For 1000 m at latitude 60°, latrange ≈ 0.008993° and
		// lngrange ≈ 0.017986°. The array holds max lat, min lat, max lng, min lng.
		double latrange = 180 / Math.PI * distance / 6371004;
		double lngrange = latrange / Math.cos(latitude * Math.PI / 180);		
		latlngRange[0] = latitude + latrange;
		latlngRange[1] = latitude - latrange;
		latlngRange[2] = longitude + lngrange;
		latlngRange[3] = longitude - lngrange;		
		return latlngRange;
	}
	
	public static void setListViewHeightBasedOnChildren(ListView listView) {		
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) { 
			return; 
		}
		int totalHeight = 0;
		// Each row is built from the adapter with no recycled view and measured with spec 0, which
		// is MeasureSpec UNSPECIFIED, so rows report their natural height. The sum, plus one
		// divider between each pair of rows, becomes the list's fixed height so every row shows at
		// once. The height is fixed at call time and does not follow later data changes.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight();
		}		
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
	}

	public static boolean isDateString(String dataStr) {
		boolean flag = false;
		try {
			// Non-lenient parsing rejects impossible days such as February 30. DateFormat.parse
			// reads from the start and ignores trailing text, so a valid date followed by extra
			// characters still passes. This format uses the default locale.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			df.setLenient(false);
			df.parse(dataStr);
			flag = true;
		} catch (ParseException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	public static boolean isDateTimeString(String dateTimeString) {
		boolean flag = false;
		try {
			// This format keeps the default lenient mode, so out-of-range fields roll over: month
			// 13 is read as January of the next year and the check returns true.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			simpleDateFormat.parse(dateTimeString);
			flag = true;
		} catch (ParseException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Starts from the year difference against the current GMT+8 year. It then places both the
	 * birthday and today in one fixed year so only month and day are compared, and subtracts one
	 * when the birthday falls later in that year. Born in May and checked in March 24 years later
	 * gives 24, then 23. A birthday today gives lackTime 0 and no decrement. The result is clamped
	 * to 0..100, and a string without three "-" parts gives 0.
	 */
	public static int getAgeByBirthday(String birthday) {
		Time time = new Time("GMT+8");
		time.setToNow();
		String[] birthdayArr = birthday.split("-");
		int age = 0;
		if (birthdayArr.length == 3) {
			try {
				age = time.year - Integer.parseInt(birthdayArr[0]);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				long birthdayTime = simpleDateFormat.parse("2014" + "-" + birthdayArr[1] + "-" + birthdayArr[2] + " 00:00:00").getTime();
				// Time.month is zero-based
				long currentTime = simpleDateFormat.parse("2014"+ "-" + (time.month + 1) + "-" + time.monthDay + " 00:00:00").getTime();
				long lackTime = birthdayTime - currentTime;
				// birthday not reached yet this year
				if (lackTime > 0) {
					age--;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}		
		if (age <= 0) {
			age = 0;
		}		
		if (age > 100) {
			age = 100;
		}
		return age;
	}
	
	public static IMUserType getUserTypeByIMUserId(String imUserId) {
		// id = bigxu + "_" + system + "_" + parentid + "_" + usertype + "_" + number
		IMUserType imUserType = new IMUserType();
		// Fields 2 and 3 are parsed only when the id has exactly five underscore-separated parts
		// and the first part matches the prefix case-insensitively. Otherwise, or if either field
		// is not an integer (the exception is caught), the IMUserType keeps its default values. An
		// empty id skips parsing; null throws on equals.
		if (!imUserId.equals("")) {
			try {
				String[] imUserIdArr = imUserId.split("_");
				if (imUserIdArr.length == 5 && imUserIdArr[0].toLowerCase().equals("bigxu")) {
					imUserType.parentid = Integer.parseInt(imUserIdArr[2]);
					imUserType.usertype = Integer.parseInt(imUserIdArr[3]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imUserType;
	}
	
	public static String stringToMD5(String strPwd) {
		byte[] uniqueKey;
		try {
			// The digest of the UTF-8 bytes is rendered as lowercase hex, two characters per byte,
			// so a non-null result has 32 characters. Null is returned only if MD5 or UTF-8 is
			// unavailable.
			uniqueKey = MessageDigest.getInstance("MD5").digest(strPwd.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] hash = uniqueKey;
		StringBuilder hashString = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// b & 0xFF turns the signed byte into 0..255, and values below 0x10 get a leading "0",
			// so byte 0x0A becomes "0a" rather than "a" and every byte keeps its two-character
			// slot.
			if ((b & 0xFF) < 0x10) { 
				hashString.append("0"); 
			}
			hashString.append(Integer.toHexString(b & 0xFF));
		}
		return hashString.toString();
	}

	/**
	 * Returns string1 minus string2 in whole seconds, both parsed in the default time zone.
	 * Integer division truncates toward zero, so 1500 ms gives 1 and -1500 ms gives -1. A parse
	 * failure in either string gives 0, the same as for equal times.
	 */
	public static long substractTime(String string1, String string2) {
		long result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateTime1 = sdf.parse(string1);
			Date dateTime2 = sdf.parse(string2);
			result = (dateTime1.getTime() - dateTime2.getTime()) / 1000;
		} catch (ParseException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Epoch milliseconds for a "yyyy-MM-dd HH:mm:ss" string in the default time zone. An
	 * unparsable string yields 0, which getLocationName then treats as a moment already past.
	 */
	public static long getTimeByString(String date) {
		long result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateTime1 = sdf.parse(date);
			result = dateTime1.getTime();
		} catch (ParseException e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True once more than seconds have passed since time (milliseconds, as getTimeByString gives).
	 */
	public static boolean isCanTap(long time, int seconds) {
		// The 1000L literal makes the product a long, so a large seconds value cannot overflow int
		// before the comparison.
		return System.currentTimeMillis() - time > seconds * 1000L;
	}

	public static String getChatId(String imUserId) {
		String[] imUserIdArr = imUserId.split("_");
		String chatIdPre = imUserId;
		// The fifth underscore field becomes the prefix only for the five-part form with a
		// non-empty last part; otherwise the whole id is used. An id ending in "_42" gives "42-"
		// followed by the current milliseconds, and two calls within the same millisecond return
		// the same value.
		if (imUserIdArr.length == 5 && imUserIdArr[0].toLowerCase().equals("bigxu") && !imUserIdArr[4].equals("")) {
			chatIdPre = imUserIdArr[4];
		}
		return chatIdPre + "-" + String.valueOf(System.currentTimeMillis());
	}

	public static String getShortDateTimeString(String datetime) {
		String newTime = datetime;
		try {
			SimpleDateFormat oldSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Time time = new Time("GMT+8");
			time.setToNow();
			Date targetDate = oldSimpleDateFormat.parse(datetime);
			// Date.getYear counts from 1900, hence the + 1900 before comparing with the GMT+8
			// year. A different year keeps a two-digit year and the current year drops it. On a
			// parse failure the input comes back unchanged.
			if (targetDate.getYear() + 1900 != time.year) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.CHINA);
				newTime = simpleDateFormat.format(targetDate);
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
				newTime = simpleDateFormat.format(targetDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newTime;
	}

	public static String getRadiusTag(int radius, boolean showAccurate) {
		String strRadiusTag;
		// Below 1000 m the value is rounded to the nearest 100, with a minimum of 100: 349 gives
		// "300米", 40 gives "100米", and 950 rounds up to "1000米".
		if (radius < 1000) {
			strRadiusTag = String.valueOf(Math.round(radius / 100.0) * 100);
			if (Integer.parseInt(strRadiusTag) <= 100) {
				strRadiusTag = "100";
			}
			strRadiusTag += "米";
		} else {
			if (radius < 10000 && !showAccurate) {
				// Compares the one-decimal value with the whole-kilometre rounding so that ".0" is
				// dropped. 2345 gives 2.3 against 2, so "2.3公里", while 2000 gives "2公里". With
				// showAccurate true, or from 10000 up, the result is whole kilometres: 12600 gives
				// "13公里".
				if (Math.round(radius / 100.0) / 10.0 == Math.round(radius / 1000.0)) {
					strRadiusTag = String.valueOf(Math.round(radius / 1000.0)) + "公里";
				} else {
					strRadiusTag = String.valueOf(Math.round(radius / 100.0) / 10.0) + "公里";
				}
			} else {
				strRadiusTag = String.valueOf(Math.round(radius / 1000.0)) + "公里";
			}
		}
		return strRadiusTag;
	}

	/**
	 * Starts with the city name, then adds a " · " part. For an instant location this is "附近" if
	 * byinstanttime is already past, or "设置" otherwise; an unparsable time counts as past because
	 * getTimeByString returns 0. For other locations it is the location name, when non-empty.
	 */
	public static String getLocationName(Location location) {
		String locationName = "";
		if (!location.cityname.equals("")) {
			if (!locationName.equals("")) {
				locationName += "，";
			}
			locationName += location.cityname;
		}
		if (location.instant == 1) {
			if (System.currentTimeMillis() - Functions.getTimeByString(location.byinstanttime) > 0) {
				locationName += " · " + "附近";
			} else {
				locationName += " · " + "设置";
			}
		} else {
			if (!location.name.equals("")) {
				locationName += " · " + location.name;
			}
		}
		return locationName;
	}

	public static String getFloatRadiusTag(int radius) {
		String strRadiusTag;
		// Uses the same metre rounding as getRadiusTag. From 1000 m up it always keeps one
		// decimal, so 2000 gives "2.0公里" and 12600 gives "12.6公里".
		if (radius < 1000) {
			strRadiusTag = String.valueOf(Math.round(radius / 100.0) * 100);
			if (Integer.parseInt(strRadiusTag) <= 100) {
				strRadiusTag = "100";
			}
			strRadiusTag += "米";
		} else {
			strRadiusTag = String.valueOf(Math.round(radius / 100.0) / 10.0) + "公里";
		}
		return strRadiusTag;
	}

	public static String getUserAvatar(int userPrimid, Context context) {
		String avatar = "";
		// Follows the user's account to the avatar record it references and takes its bigpath.
		// With a non-positive id, no avatar reference or an empty path, it falls back to a bundled
		// drawable URI chosen by the gender in the user's info record.
		if (userPrimid > 0) {
			DBUserAvatar dbUserAvatar = new DBUserAvatar(Setting.getDB(context));
			DBUserAccount dbUserAccount = new DBUserAccount(Setting.getDB(context));
			UserAccount userAccount = dbUserAccount.getInfoArrByPrimid(userPrimid);
			if (userAccount.avatar > 0) {
				UserAvatar userAvatar = dbUserAvatar.getInfoArrByPrimid(userAccount.avatar);
				avatar = userAvatar.bigpath;
			}
		}
		if (avatar.equals("")) {
			DBUserInfo dbUserInfo = new DBUserInfo(Setting.getDB(context));
			UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userPrimid);
			// default avatar drawables by gender
			if (userInfo.gender == 1) {
				avatar = "drawable://2130837649";
			} else {
				avatar = "drawable://2130837650";
			}
		}
		return avatar;
	}

	public static String getLocationDesc(Location location, Location toLocation) {
		String locationString = "";
		// The same district or the same city yields the detailed description; anything farther
		// yields only the province name. Districts are compared first, even when cities differ.
		if (location.districtname.equals(toLocation.districtname)) {
			locationString = location.description;
		} else if (location.cityname.equals(toLocation.cityname)) {
			locationString = location.description;
		} else {
			locationString = location.provincename;
		}
		return locationString;
	}

	/**
	 * Codes 1 to 10 map to fixed labels; every other code, including 0 and negatives, gives "其他".
	 */
	public static String getLocationTypeName(int locationType) {
		String locationTypeName = "";
		if (locationType == 1) {
			locationTypeName = "定位";
		} else if (locationType == 2) {
			locationTypeName = "家乡";
		} else if (locationType == 3) {
			locationTypeName = "现居";
		} else if (locationType == 4) {
			locationTypeName = "工作";
		} else if (locationType == 5) {
			locationTypeName = "小学";
		} else if (locationType == 6) {
			locationTypeName = "初中";
		} else if (locationType == 7) {
			locationTypeName = "高中";
		} else if (locationType == 8) {
			locationTypeName = "大学";
		} else if (locationType == 9) {
			locationTypeName = "硕士";
		} else if (locationType == 10) {
			locationTypeName = "博士";
		} else {
			locationTypeName = "其他";
		}
		return locationTypeName;
	}

	public static String getDeviceInfo(Context context) {
		String deviceInfo = "";
		try {
			// Begins with the app's version name and code, then appends every declared field of
			// android.os.Build through reflection, one "name : value" pair per CRLF-ended line.
			// field.get(null) reads static fields, and a failure on one field is printed and
			// skipped so the rest are still listed. A missing package entry only drops the version
			// lines.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				deviceInfo += "VERSION_NAME : " + (packageInfo.versionName == null ? "not set" : packageInfo.versionName) + "\r\n";
				deviceInfo += "VERSION_CODE : " + packageInfo.versionCode + "\r\n";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Field[] fieldArr = Build.class.getDeclaredFields();
		for (Field field : fieldArr) {
			try {
				field.setAccessible(true);
				deviceInfo += field.getName() + " : " + field.get(null) + "\r\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return deviceInfo;
	}

	public static String getOperatorInfo(Context context) {
			// Returns the subscriber id from TelephonyManager, which Android gives only with the
			// phone-state permission and which may be null when unavailable.
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String strIMSI = telephonyManager.getSubscriberId();
		return strIMSI;
	}

	public static String getNetworkInfo(Context context) {
		String networkInfo = "";
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the text "null" when there is no active network and "WIFI" for Wi-Fi. For mobile
        // networks it groups the listed subtypes into "2G", "3G" or "4G"; unlisted subtypes such
        // as HSPA, and other connection types, give "".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
        	networkInfo = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        	networkInfo = "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || subType == TelephonyManager.NETWORK_TYPE_CDMA) {
            	networkInfo = "2G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            	networkInfo = "3G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
            	networkInfo = "4G";
            }
        }
		return networkInfo;
	}

	public static String getHotDotName(Location location) {
		String hotDotName = "";
		// Non-instant locations use their own name. Instant ones, or any with an empty name, fall
		// back to the description with the first occurrence of province + city + district removed.
		// replaceFirst treats that joined text as a regular expression. With province "P", city
		// "C" and district "D", "PCD Road 5" gives " Road 5".
		if (location.instant != 1) {
			hotDotName = location.name;
		}
		if (hotDotName.equals("")) {
			hotDotName = location.description.replaceFirst(location.provincename + location.cityname + location.districtname, "");
		}
		return hotDotName;
	}

	public static String getShareMobileSyncInfoName(int mType, Location location) {
		String name = "";
		// mType 1 gives the friend key and any type other than 1 or 2 gives the all key, without
		// reading location. Only mType 2 splits on whether the location is instant.
		if (mType == 1) {
			name = "SHARE_FRIEND";
		} else if (mType == 2) {
			if (location.instant == 1) {
				name = "SHARE_LOCATION_INSTANT";
			} else {
				name = "SHARE_LOCATION";
			}
		} else {
			name = "SHARE_ALL";
		}
		return name;
	}

	public static String getMobileSyncInfoVal(int mType, Location location) {
		String val = "0";
		// For mType 2 the value is "latitude,longitude" for an instant location and the record
		// primid otherwise; every other type gives "0". It branches on the same mType and instant
		// flag as getShareMobileSyncInfoName.
		if (mType == 2) {
			if (location.instant == 1) {
				val = location.latitude + "," + location.longitude;
			} else {
				val = String.valueOf(location.primid);
			}
		}
		return val;
	}

	public static String getShareMobileSyncInfoNameByUpdateTime(int mType, Location location) {
		String name = "";
		// Follows getShareMobileSyncInfoName branch for branch, with "_UPDATE" appended to each
		// key.
		if (mType == 1) {
			name = "SHARE_FRIEND_UPDATE";
		} else if (mType == 2) {
			if (location.instant == 1) {
				name = "SHARE_LOCATION_INSTANT_UPDATE";
			} else {
				name = "SHARE_LOCATION_UPDATE";
			}
		} else {
			name = "SHARE_ALL_UPDATE";
		}
		return name;
	}

	public static String getSecretMobileSyncInfoName(int mType, Location location) {
		String name = "";
		// Here mType 1 is the location case, split on the instant flag, and 2 is the fixed mine
		// key, the reverse of the share keys; location is read only for mType 1.
		if (mType == 1) {
			if (location.instant == 1) {
				name = "SECRET_LOCATION_INSTANT";
			} else {
				name = "SECRET_LOCATION";
			}
		} else if (mType == 2) {
			name = "SECRET_MINE";
		} else {
			name = "SECRET_ALL";
		}
		return name;
	}

	public static String getSecretMobileSyncInfoNameByUpdateTime(int mType, Location location) {
		String name = "";
		// Follows getSecretMobileSyncInfoName branch for branch, with "_UPDATE" appended to each
		// key.
		if (mType == 1) {
			if (location.instant == 1) {
				name = "SECRET_LOCATION_INSTANT_UPDATE";
			} else {
				name = "SECRET_LOCATION_UPDATE";
			}
		} else if (mType == 2) {
			name = "SECRET_MINE_UPDATE";
		} else {
			name = "SECRET_ALL_UPDATE";
		}
		return name;
	}
}
