/*
 * Holds one sync record for a user: a name/value pair with update, begin and end time strings, all
 * starting as 0 or empty.
 */
package cn.dratalia.data;

public class MobileSyncInfo {
	public int userprimid;
	public String name;
	public String val;
	public String updatetime;
	public String begintime;
	public String endtime;
	
	public MobileSyncInfo(){
		userprimid = 0;
		name = "";
		val = "";
		updatetime = "";
		begintime = "";
		endtime = "";
	}
}
