package cn.dratalia.data;

/**
 * Pairs a name with a count for one user.
 */
public class MobileNotification {
	public int userPrimid = 0; // 用户ID
	public String name = ""; // 名称
	public int nums = 0; // 数量
}
