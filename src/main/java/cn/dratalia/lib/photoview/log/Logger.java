/*
 * Declares an interface of five method pairs; in each pair one variant takes a tag and a message,
 * the other adds a Throwable, and every method returns an int.
 */
package cn.dratalia.lib.photoview.log;

/**
 * 日志接口
 * 
 * 
 */
public interface Logger {

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable t);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable t);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable t);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable t);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable t);
}
