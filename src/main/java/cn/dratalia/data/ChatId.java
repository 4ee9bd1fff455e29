/*
 * Mutable holder pairing a chat id string with a resend count and a resend flag.
 */
package cn.dratalia.data;

public class ChatId {
	public String id = "";
	public int resendnums = 0;
	public boolean isresend = false;
}
