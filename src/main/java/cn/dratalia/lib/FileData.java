/*
 * Keeps small values (a cookie string, timelack, hid, a found version, an initial city id and a
 * notification setting), each as text in its own file. The static fields start with paths under
 * getCacheDir(). Creating a FileData instance repoints them, so which files the static methods
 * touch depends on whether an instance was built first. Every save overwrites its file with the
 * value's text. Every getter returns 0, or "" for the cookie, when the file is missing or blank;
 * the numeric getters also return 0 when the text does not parse.
 */
package cn.dratalia.lib;

import cn.dratalia.setting.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileData {
	/**
	 * These run when the class loads. If getCacheDir() returns null at that moment, string
	 * concatenation yields a path such as "null/cookie".
	 */
	private static String cookieFile = Setting.getInstance().getCacheDir()
			+ "/cookie";
	private static String timeLackFile = Setting.getInstance().getCacheDir()
			+ "/timelack";
	private static String hidFile = Setting.getInstance().getCacheDir()
			+ "/hid";
	private static String versionFile = Setting.getInstance().getCacheDir()
			+ "/version";
	private static String initCityFile = Setting.getInstance().getCacheDir()
			+ "/initcity";
	private static String settingNotification = Setting.getInstance()
			.getCacheDir() + "/settingnotification";	
	public FileData() {
		// When an external cache directory exists, every file except the cookie moves there. The
		// cookie always stays under the internal cache directory.
		if (Setting.getInstance().getExternalCacheDir() != null) {
			if (Setting.getInstance().getCacheDir() != null) {
				cookieFile = Setting.getInstance().getCacheDir() + "/cookie";
			}
			timeLackFile = Setting.getInstance().getExternalCacheDir()
					+ "/timelack";
			hidFile = Setting.getInstance().getExternalCacheDir() + "/hid";
			versionFile = Setting.getInstance().getExternalCacheDir()
					+ "/version";
			initCityFile = Setting.getInstance().getExternalCacheDir()
					+ "/initcity";
			settingNotification = Setting.getInstance()
					.getExternalCacheDir() + "/settingnotification";
		} else if (Setting.getInstance().getCacheDir() != null) {
			cookieFile = Setting.getInstance().getCacheDir() + "/cookie";
			timeLackFile = Setting.getInstance().getCacheDir() + "/timelack";
			hidFile = Setting.getInstance().getCacheDir() + "/hid";
			versionFile = Setting.getInstance().getCacheDir() + "/version";
			initCityFile = Setting.getInstance().getCacheDir() + "/initcity";
			settingNotification = Setting.getInstance()
					.getCacheDir() + "/settingnotification";
		}
	}

	public static void clearCookie() {
		File outFile = new File(cookieFile);
		if (outFile.exists()) {
			// The boolean result of delete is ignored, so a failed delete goes unnoticed.
			outFile.delete();
		}
	}

	public static String getCookie() {
		File outFile = new File(cookieFile);
		if (outFile.exists()) {
			String ckStr = FileUtils.readContent(outFile);
			// Trimming drops surrounding whitespace or newlines stored with the cookie.
			ckStr = ckStr.trim();
			return ckStr;
		}
		return "";
	}

	public static void saveCooke(String theStr) {
		try {
			// Opening the stream truncates any existing file. An IOException is printed and
			// swallowed, so callers cannot tell that the save failed.
			FileOutputStream target = new FileOutputStream(cookieFile);
			try {
				byte[] bytes = theStr.getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void saveSettingNotification(int i) {
		try {
			FileOutputStream target = new FileOutputStream(settingNotification);
			try {
				// For example, 3 is written as the bytes of "3", in the platform default charset.
				byte[] bytes = String.valueOf(i).getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static int getSettingNotification() {
		File outFile = new File(settingNotification);
		int i = 0;
		if (outFile.exists()) {
			try {
				String theStr = FileUtils.readContent(outFile);
				theStr = theStr.trim();
				if (!theStr.equals("")) {
					// For example, " 12\n" trims to "12" and parses to 12. Text like "abc" throws
					// NumberFormatException, which is caught, so 0 is returned.
					i = Integer.parseInt(theStr);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public static void saveTimeLack(long i) {
		try {
			FileOutputStream target = new FileOutputStream(timeLackFile);
			try {
				// A long is written, so values beyond the int range, such as 5000000000,
				// round-trip through getTimeLack.
				byte[] bytes = String.valueOf(i).getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static long getTimeLack() {
		File outFile = new File(timeLackFile);
		long i = 0;
		if (outFile.exists()) {
			try {
				String theStr = FileUtils.readContent(outFile);
				theStr = theStr.trim();
				if (!theStr.equals("")) {
					// Long.parseLong matches the long written by saveTimeLack. An unparsable file
					// yields 0.
					i = Long.parseLong(theStr);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public static void saveLoginHid(int i) {
		try {
			FileOutputStream target = new FileOutputStream(hidFile);
			try {
				// The hid file holds the decimal text of an int, which getLoginHid parses back.
				byte[] bytes = String.valueOf(i).getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static int getLoginHid() {
		File outFile = new File(hidFile);
		int i = 0;
		if (outFile.exists()) {
			try {
				String theStr = FileUtils.readContent(outFile);
				theStr = theStr.trim();
				if (!theStr.equals("")) {
					// A missing, blank or unparsable hid file gives 0.
					i = Integer.parseInt(theStr);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public static void saveFoundNewVersion(int theVersion) {
		try {
			FileOutputStream target = new FileOutputStream(versionFile);
			try {
				// This overwrites any previously stored version number.
				byte[] bytes = String.valueOf(theVersion).getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static int getFoundNewVersion() {
		File outFile = new File(versionFile);
		int i = 0;
		if (outFile.exists()) {
			try {
				String theStr = FileUtils.readContent(outFile);
				theStr = theStr.trim();
				if (!theStr.equals("")) {
					// A stored version of "7" gives 7. A missing or bad file gives 0.
					i = Integer.parseInt(theStr);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	public static void saveInitCity(int theCityId) {
		try {
			FileOutputStream target = new FileOutputStream(initCityFile);
			try {
				// The id is stored as decimal text and read back by getInitCity.
				byte[] bytes = String.valueOf(theCityId).getBytes();
				target.write(bytes);
				target.flush();
			} finally {
				target.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static int getInitCity() {
		File outFile = new File(initCityFile);
		int i = 0;
		if (outFile.exists()) {
			try {
				String theStr = FileUtils.readContent(outFile);
				theStr = theStr.trim();
				if (!theStr.equals("")) {
					// A missing, blank or unparsable initcity file gives 0.
					i = Integer.parseInt(theStr);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}	
}
