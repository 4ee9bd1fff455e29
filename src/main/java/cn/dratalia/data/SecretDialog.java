package cn.dratalia.data;

/**
 * Holds both sides of a dialog, each with its id, name and blurred avatar path. Strings start as
 * "" and ints as 0.
 */
public class SecretDialog {
	public int primid;            // int NOT NULL primary key autoincrement,  
	public int userprimid;        // int NOT NULL default '0',   
	public String username;       // varchar(50) default '',   
	public String userbluravatar; // varchar(128) default '',  
	public int chatuserprimid;    // int NOT NULL default '0',   
	public String chatusername;   // varchar(50) default '',    
	public String chatbluravatar; // varchar(128) default '',   
	/**
	 * Datetime columns are kept as strings and start as "" rather than null.
	 */
	public String createtime;     // datetime,   
	public int visible;           // int default '0',   
	public String visibletime;    // datetime,   
	public int request;           // int default '0',
	public String closetime;      // datetime,   
	public int status;            // int default '0',   
	public String updatetime;     // datetime,   	
	public int activenums;        // int default '0',
	public String lastactivetime; // datetime,
	public int createtype;        // int default '0',
	public int parentid;          // int default '0',
	
	public SecretDialog(){
		primid = 0;   
		userprimid = 0;  
		username = "";  
		userbluravatar = "";  
		chatuserprimid = 0; 
		chatusername = "";  
		chatbluravatar = "";  
		createtime = "";  
		visible = 0;  
		visibletime = "";  
		request = 0;     
		closetime = "";  
		status = 0;  
		updatetime = "";  
		activenums = 0; 
		lastactivetime = "";
		createtype = 0;
		parentid = 0;
	}
}
