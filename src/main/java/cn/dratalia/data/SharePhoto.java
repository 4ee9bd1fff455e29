package cn.dratalia.data;

/**
 * Row holder for the noted columns. Strings start as "" and ints as 0, including status and
 * storein.
 */
public class SharePhoto {
	public int primid;            // integer not null primary key autoincrement,  
	public int userprimid;        // int  default '0',
	public String createtime;     // datetime not null,
	public String filename;       // varchar(60)  default '',
	public String path;           // varchar(100) default '',
	public String encodepath;     // varchar(100) default '',
	public String thumbpath;      // varchar(100),
	public String ext;            // varchar(20)  default '',
	public int size;              // int default '0',
	public int storein;           // int default '1',
	public int status;            // int default '0',    // 0:零时,1:正式
	public int shareprimid;       // int default '1',
			
	public SharePhoto(){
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
		status = 0;          
		shareprimid = 0;           
	}
}
