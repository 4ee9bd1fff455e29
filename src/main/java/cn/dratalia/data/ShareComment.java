package cn.dratalia.data;

/**
 * Row holder for the noted columns. Strings start as "" and ints as 0.
 */
public class ShareComment {
	public int primid;                  // int           NOT NULL primary key autoincrement,
	public int userprimid;              // int           default '0',
	public String createtime;           // datetime,
	public int shareprimid;             // int           default '0',
	public String content;              // text,
	public int atuserprimid;            // int           default '0',
	public int locationid;              // int           default '0',
	public String provincename;         // varchar(50)   default '',
	public String cityname;             // varchar(50)   default '',
	public String districtname;         // varchar(50)   default '',
	/**
	 * -1000 is outside every valid coordinate range. Both coordinate pairs start with it.
	 */
	public double latitude;             // float         default -1000,
	public double longitude;            // float         default -1000,
	public String updatetime;           // datetime,
	public double poslatitude;          // float         default -1000,
	public double poslongitude;         // float         default -1000,
	public int status;                  // int           default '0',
	
	public ShareComment(){
		primid = 0;                  
		userprimid = 0;              
		createtime = "";           
		shareprimid = 0;             
		content = "";              
		atuserprimid = 0;            
		locationid = 0;              
		provincename = "";         
		cityname = "";             
		districtname = "";         
		latitude = -1000;             
		longitude = -1000;            
		updatetime = "";         
		poslatitude = -1000;          
		poslongitude = -1000;         
		status = 0;  
	}
}
