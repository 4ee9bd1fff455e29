package cn.dratalia.data;

/*
 * 位置信息
 */
public class Location {
	public int primid = 0; // 主键ID
	public int userprimid = 0; // 用户ID
	public String createtime = ""; // 添加时间
	public String name = ""; // 地点名称
	public String description = ""; // 地点描述
	/**
	 * -1000.0 lies outside the ±90 and ±180 coordinate ranges, so it marks a coordinate that has
	 * not been set.
	 */
	public double latitude = -1000.0; // 纬度
	public double longitude = -1000.0; // 经度
	public int radius = 0; // 半径
	public String toptime = ""; // 置顶时间
	public int avaliable = 0; // 是否可用
	public int instant = 0; // 是否标记为实时地点
	public int thumb = 0; // 点赞数
	public String provincename = ""; // 省名
	public String cityname = ""; // 市名
	public String districtname = ""; // 区名
	public String byinstanttime = ""; // 标记实时地点时间
	public int type = 0; // 记录类型：0正常记录，1默认记录
	public String updatetime = ""; // 记录更新时间
	public int status = 0; // 记录是否已同步
	public String begintime = "";
	public String endtime = "";
}
