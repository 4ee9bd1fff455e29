package cn.dratalia.data;

/**
 * Fields follow the noted columns. Datetime columns are kept as strings and start as "".
 */
public class PlaceUser {
	public int primid;          //int  NOT NULL primary key autoincrement,
	public int userprimid;      //int  NOT NULL default '0', 
	public int gender;          //int  default '0',
	public String createtime;   //datetime 
	/**
	 * -1000 lies outside the valid latitude range (-90 to 90) and longitude range (-180 to 180),
	 * so it cannot be mistaken for a real coordinate.
	 */
	public double latitude;     //float default -1000,
	public double longitude;    //float default -1000,
	public int radius;          //int  default '0',
	public int invisible;       //int  default '0',
	public String updatetime;   //datetime,
	public int locationid;
	
	public PlaceUser(){
		primid = 0;
		userprimid = 0;
		gender = 0;
		createtime = "";
		latitude = -1000;
		longitude = -1000;
		radius = 0;
		invisible = 0;
		updatetime = "";
		locationid = 0;
	}
}
