package cn.dratalia.data;

/**
 * Per-user matching settings; numbers start at 0 and strings empty.
 */
public class MobileLocationUserSetting {
	public int userprimid = 0; // 用户ID
	public String updatetime = ""; // 最近更新时间
	public int locationid = 0; // 首页位置ID
	public int gender = 0; // 对性别的要求
	public int isavatar = 0; // 是否对有头像则进行匹配
}
