package cn.dratalia.data;

/**
 * 城市类
 */

public class City {
	public int primid = 0;
	public String name = "";			//城市名称
	public int parentid = 0;			//上级主键
	/**
	 * Coordinates are kept as text and are written to the table as given.
	 */
	public String longitude = "";		//经度
	public String latitude = "";		//纬度
}
