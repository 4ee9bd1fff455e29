package cn.dratalia.data;

/**
 * Row holder for the noted columns. Datetime and text columns are strings starting as "", and
 * counters start at 0.
 */
public class SecretDescription {
	public int primid;               // int  NOT NULL primary key autoincrement,
	public int userprimid;           // int  default '0',
	public String createtime;        // datetime,
	public String content;           // text,
	public int photonums;            // int  default '0',
	public int locationid;           // int  default '0',
	public int setlocationtype;      // int  default '0',
	public String provincename;      // varchar(50)  default '',
	public String cityname;          // varchar(50)  default '',
	public String districtname;      // varchar(50)  default '',
	/**
	 * -1000 is outside every valid coordinate range, so an unset position cannot pass for a real
	 * one.
	 */
	public double latitude;          // float  default -1000,
	public double longitude;         // float  default -1000,
	public int radius;               // int  default '0',
	public int commentnums;          // int  default '0',
	public int viewnums;             // int  default '0',
	public int likenums;             // int  default '0',
	public String updatetime;        // datetime,
	/**
	 * The second coordinate pair uses the same -1000 default as the first.
	 */
	public double poslatitude;       // float  default -1000,
	public double poslongitude;      // float  default -1000,
	public int invisible;            // int  default '0',
	public String invisibletime;     // varchar(50)  default '',
	public int status;               // int  default '0',
	public int exposurenums;         // int  default '0',
	public int muserprimid;          // int  default '0',
	public int mlocation;            // int  default '0',
	public int mtype;                // int  default '0',
	/**
	 * Unlike the other ints, this starts at 1, matching its NOT NULL column default.
	 */
	public int updatestatus;         // int NOT NULL default '1',
	
	public SecretDescription(){
		primid = 0;          
		userprimid = 0;      
		createtime = "";     
		content = "";        
		photonums = 0;       
		locationid = 0;      
		setlocationtype = 0; 
		provincename = "";   
		cityname = "";       
		districtname = "";   
		latitude = -1000;       
		longitude = -1000;      
		radius = 0;          
		commentnums = 0;     
		viewnums = 0;        
		likenums = 0;        
		updatetime = "";     
		poslatitude = -1000;    
		poslongitude = -1000;   
		invisible = 0;       
		invisibletime = "";  
		status = 0;
		exposurenums = 0;
		muserprimid = 0;
		mlocation = 0;
		mtype = 0;
		updatestatus = 1;
	}
}
