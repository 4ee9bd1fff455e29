package cn.dratalia.data;

/**
 * Row holder for the noted columns. Every string starts as "" and every int as 0.
 */
public class SecretPhoto {
	public int primid;             // integer not null primary key autoincrement,  
	public int userprimid;         // int  default '0',
	public String createtime;      // datetime not null,
	public String filename;        // varchar(60)  default '',
	public String path;            // varchar(128) default '',
	public String encodepath;      // varchar(128) default '',
	public String thumbpath;       // varchar(128),
	public String ext;             // varchar(20)  default '',
	public int size;               // int default '0',
	public int storein;            // int default '1',
	public int secretprimid;       // int default '1',
	
	public SecretPhoto(){
		primid = 0;
		userprimid = 0;    
		createtime = "";  
		filename = "";     
		path = "";         
		encodepath = "";   
		thumbpath = "";    
		ext = "";          
		size = 0;          
		storein = 0;       
		secretprimid = 0;
	}
}
