package cn.dratalia.data;

/**
 * Row holder for the columns noted beside each field. The constructor sets each field to its
 * column default, and datetime columns start as "".
 */
public class Notification {
	public int primid;                 //int NOT NULL primary key autoincrement,
	public int userprimid; 
	public String createtime;          //datetime,      
	public String content;             //varchar(300)   default '',
	public int type;                   //int            default '0',
	public int parentid;               //int            default '0',
	public int nums;                   //int            default '0',
	public int app;                    //int            default '0',
	public int status;                 //int            default '0',    // 0:未读 1:已读
	public int relateuserprimid;       //int
	public int relateprimid;           //int
	
	public Notification(){
		primid = 0;
		userprimid = 0;
		createtime = "";
		content = "";
		type = 0;
		parentid = 0;
		nums = 0;
		app = 0;
		status = 0;
		relateuserprimid = 0;
		relateprimid = 0;
	}

}
