package cn.dratalia.data;

/**
 * Row holder for the noted columns. No string field is null after construction.
 */
public class SecretDescriptionUser {
	public int primid;                   // int  NOT NULL primary key autoincrement,
	public int userprimid;               // int  default '0',
	public String name;                  // varchar(50)  default '',
	public int secretprimid;             // int  default '0',
	public String bluravatar;            // varchar(128)  default '',
	public String createtime;            // datetime,
	public int status;                   // int  default '0',
	public String updatetime;            // datetime,
	public int iscreator;                // int  default '0',
	public int commentnums;              // int  default '0',
	/**
	 * These times are varchar columns rather than datetime, and both start as "".
	 */
	public String liketime;              // varchar(50)  default '',
	public String exposuretime;          // varchar(50)  default '',
	public int locationid;               // int  default '0',
	public String provincename;          // varchar(50)  default '',
	public String cityname;              // varchar(50)  default '',
	public String districtname;          // varchar(50)  default '',
	/**
	 * -1000 is outside every valid coordinate range. Both coordinate pairs start with it.
	 */
	public double latitude;              // float  default -1000,
	public double longitude;             // float  default -1000,
	public double poslatitude;           // float  default -1000,
	public double poslongitude;          // float  default -1000,
	
	public SecretDescriptionUser(){
		primid = 0;
		userprimid = 0;
		name = "";
		secretprimid = 0;
		bluravatar = "";
		createtime = "";
		status = 0;
		updatetime = "";
		iscreator = 0;
		commentnums = 0;
		liketime = "";
		exposuretime = "";
		locationid = 0;
		provincename = "";
		cityname = "";
		districtname = "";
		latitude = -1000;
		longitude = -1000;
		poslatitude = -1000;
		poslongitude = -1000;
	}
}
