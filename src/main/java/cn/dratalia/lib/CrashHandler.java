/*
 * Catches uncaught exceptions for the whole process, writes a crash report and then ends the
 * process. init must be called with a Context before any crash. It remembers the previous default
 * handler and installs the singleton in its place. When a thread dies, uncaughtException calls
 * handleException. That builds the package version and every Build field through
 * collectCrashDeviceInfo, then saveCrashInfoToFile adds the exception details. The report is
 * printed when HttpClient.isEmulator is true, and otherwise written to a timestamped file in the
 * log directory.
 */
package cn.dratalia.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * 异常管理,发生异常,写入文本文件
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static CrashHandler crashHandler = null;
	/**
	 * Default handler that was in place before init; it is called only when handleException
	 * returns false.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
	/**
	 * Set by init and used by handleException to look up package information.
	 */
	private Context context = null;
	private final static String fileExt = ".hcf";
	
	private CrashHandler()
	{
	}
	
	/**
	 * 单例模式
	 * @return
	 */
	public static CrashHandler getInstance()
	{
		if (null == crashHandler)
		{
			crashHandler = new CrashHandler();
		}
		return crashHandler;
	}
	
	/**
	 * 初始化异常管理器
	 * @param context
	 */
	public void init(Context context)
	{
		this.context = context;
		// The old default must be read before this object replaces it, or the saved handler would
		// be this object itself.
		uncaughtExceptionHandler =  Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 保存异常信息到目录
	 * @param throwable 异常
	 * @param info 设备信息
	 * @return 存档文件名
	 */
	public static String saveCrashInfoToFile(Throwable throwable, String info)
	{
		// A null throwable leaves info unchanged, so only device info is written.
		if (null != throwable)
		{
			// Element 0 is the innermost frame, where the exception was thrown; an empty stack
			// trace throws here.
			StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
			info += throwable.toString() + "\r\n";
			info += Arrays.toString(throwable.getStackTrace()) + "\r\n";
			info += "File : " + stackTraceElement.getFileName() + "\r\n";
			info += "Line : " + stackTraceElement.getLineNumber() + "\r\n";
			info += "Method : " + stackTraceElement.getMethodName() + "\r\n";
			info += throwable.getLocalizedMessage() + "\r\n\r\n";
		}
		// In this case the report goes only to standard output and the method returns null.
		if (HttpClient.isEmulator())
		{
			System.out.println("=============+++++++++++++++=============\r\n" + info + "=============+++++++++++++++=============");
		}
		else
		{
			try
			{
				// The name is the millisecond clock plus ".hcf", so two crashes in the same
				// millisecond share a name.
				String logFile = "" + System.currentTimeMillis() + fileExt;
				// The log directory string is concatenated directly, so it must end with a
				// separator.
				FileOutputStream fileOutputStream = new FileOutputStream(Functions.getLogDir() + logFile);
				try
				{
					byte[] buffer = info.getBytes();
					fileOutputStream.write(buffer);
					fileOutputStream.flush();
				}
				finally
				{
					// Close runs even if write fails; any failure falls to the catch, which prints
					// the report instead.
					fileOutputStream.close();
				}
				// This is the only non-null return, and it gives the bare file name without the
				// directory.
				return logFile;
			}	
			catch (Exception e)
			{
				System.out.println("=============+++++++++++++++=============\r\n" + info + "=============+++++++++++++++=============");
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 处理异常
	 * @param throwable
	 * @return
	 */
	private boolean handleException(Throwable throwable)
	{
		if (null != throwable)
		{
			String currentDeviceInfo = collectCrashDeviceInfo(context);
			saveCrashInfoToFile(throwable, currentDeviceInfo);
		}
		// Always true, so uncaughtException never forwards to the saved handler and always ends
		// the process.
		return true;
	}
	
	/**
	 * Builds "NAME : value\r\n" lines. It writes the package version name ("not set" if absent)
	 * and version code, then every field declared on Build, read by reflection.
	 */
	public String collectCrashDeviceInfo(Context context)
    {
		String info = "";

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			
			if (pi != null)
			{
				info += "VERSION_NAME : " + (pi.versionName == null ? "not set" : pi.versionName) + "\r\n";
				info += "VERSION_CODE : " + pi.versionCode + "\r\n";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields)
        {
            try {
                field.setAccessible(true);
                // get(null) reads static fields; a field that can't be read this way throws, is
                // printed and is skipped.
                info += field.getName() + " : " + field.get(null) + "\r\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return info;
    }


	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (!handleException(ex) && null != uncaughtExceptionHandler)
		{
			uncaughtExceptionHandler.uncaughtException(thread, ex);
		}
		else
		{
			// Kills the process, then exits with status 10; the exit call only runs if killProcess
			// returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
