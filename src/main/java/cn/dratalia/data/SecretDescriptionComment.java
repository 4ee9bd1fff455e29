package cn.dratalia.data;

/**
 * Row holder for the noted columns. Strings start as "" and ids and counters start as 0.
 */
public class SecretDescriptionComment {
	public int primid;                  //int   NOT NULL primary key autoincrement,
	public int userprimid;              //int   default '0',
	public String createtime;           //datetime,
	public int secretdescriptionprimid; //int   default '0',
	public String content;              //text,
	public int atuserprimid;            //int   default '0',
	public int locationid;              //int   default '0',
	public String provincename;         //varchar(50)  default '',
	public String cityname;             //varchar(50)  default '',
	public String districtname;         //varchar(50)  default '',
	/**
	 * -1000 is outside every valid coordinate range. Both pairs below start with it.
	 */
	public double latitude;             //float  default -1000,
	public double longitude;            //float  default -1000,
	public int radius;                  //int  default '0',
	public String updatetime;           //datetime,
	public double poslatitude;          //float  default -1000,
	public double poslongitude;         //float  default -1000,
	public int status;                  //int  default '0',
	
	public SecretDescriptionComment(){
		primid = 0;                 
		userprimid = 0;             
		createtime = "";          
		secretdescriptionprimid = 0;
		content = "";             
		atuserprimid = 0;           
		locationid = 0;             
		provincename = "";        
		cityname = "";            
		districtname = "";        
		latitude = -1000;            
		longitude = -1000;           
		radius = 0;                 
		updatetime = "";          
		poslatitude = -1000;          
		poslongitude = -1000;         
		status = 0;
	}
}
