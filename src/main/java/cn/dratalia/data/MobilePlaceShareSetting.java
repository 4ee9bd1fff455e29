/*
 * Holds one mobile_placeshare_setting row, with fields defaulting to zero or empty.
 */
package cn.dratalia.data;

public class MobilePlaceShareSetting {
	public int userprimid = 0;
	public String updatetime = "";
	public int locationid = 0;
	public int type = 0;
}
