/*
 * Mutable record for one address-book entry: an id, a display name, a value with its type label,
 * and an int type code.
 */
package cn.dratalia.data;

/**
 * 本地通讯录结构
 */

public class Contact {
	public String contactid = "";
	public String displayname = "";
	public String contentvalue = "";
	public String contenttype = "";
	public int type = 0;
}
