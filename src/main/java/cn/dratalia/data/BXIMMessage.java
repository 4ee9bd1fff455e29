/*
 * Mutable record for one instant message: its content plus the type codes, send count, timing and
 * flag fields noted beside each member. All start at zero or empty.
 */
package cn.dratalia.data;

public class BXIMMessage {
	public String content = "";
	public int messagetype = 0;				//消息类型(1、个人2、离线3、群发)
	public int contenttype = 0;				//消息类型(1、文字2、图片、3、语音)
	public int sendnums = 0;				//消息发送次数
	public long timelacktofirst = 0;		//第一次发送消息到现在的时间差（毫秒数）
	public int invisible = 0;				//是否显示（0：显示、1：不显示）
	public int app = 0; 					//是否是系统消息
	public int dialog = 0;					//是否为Dialog消息
}
