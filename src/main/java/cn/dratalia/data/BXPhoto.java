/*
 * Mutable record for one stored image file exchanged between two users. It keeps an encoded path
 * beside the plain path, and each field defaults to zero or an empty string.
 */
package cn.dratalia.data;

/**
 * 图片类
 */

public class BXPhoto {
	public int primid = 0;
	public int userprimid = 0;
	public int touserprimid = 0;
	public String toimid = "";
	public String createtime = "";
	public String filename = "";
	public String path = "";
	public String encodepath = "";
	public String ext = "";
	public int size = 0;
	public int storein = 0;
	public int status = 0;
	public String chatid = "";
	public String localpath = "";
}
