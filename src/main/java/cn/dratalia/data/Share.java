package cn.dratalia.data;

/**
 * Row holder for the noted columns. Strings start as "", counters at 0, and coordinates at -1000.
 */
public class Share {
	public int primid;                  // int NOT NULL primary key autoincrement,
	public int userprimid;              // int default '0',
	public String createtime;           // datetime,
	public String content;              // text,
	public int type;                    // int default '0',     //1:普通分享
	public int photonums;               // int default '0',
	public int locationid;              // int default '0',
	public String provincename;         // varchar(50) default '',
	public String cityname;             // varchar(50) default '',
	public String districtname;         // varchar(50) default '',
	/**
	 * -1000 is outside every valid coordinate range, so an unset position cannot pass for a real
	 * one.
	 */
	public double latitude;             // float default -1000,
	public double longitude;            // float default -1000,
	public int radius;                  // int default '0',
	public int commentnums;             // int default '0',
	public int viewnums;                // int default '0',
	public int likenums;                // int default '0',
	public String updatetime;           // datetime,
	public double poslatitude;          // float default -1000,
	public double poslongitude;         // float default -1000,
	public int status;                  // int default '0',     // 0:上线,1:删除，2,屏蔽
	public String adddesc;              // varchar(100) default '',
	public int muserprimid;             // int default '0',
	public int mlocation;               // int default '0',
	public int mtype;                   // int default '0',
	/**
	 * Unlike the other ints, this starts at 1, matching its NOT NULL column default.
	 */
	public int updatestatus;            // int NOT NULL default '1',  

	public Share(){
		primid = 0;                  
		userprimid = 0;              
		createtime = "";           
		content = "";              
		type = 0;                    
		photonums = 0;               
		locationid = 0;              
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
		status = 0;                  
		adddesc = "";             
		muserprimid = 0;             
		mlocation = 0;               
		mtype = 0;                   
		updatestatus = 1;           
	}
}
