package cn.dratalia.data;

/**
 * Row holder for the noted columns. Every string starts as "" and every int as 0.
 */
public class SecretUserInfo {
	public int primid;            //int  NOT NULL primary key autoincrement,
	public int userprimid;        //int  default '0',
	public String name;           //varchar(50)  default ''
	public String imuserid;       //varchar(50)
	public int age;               //int  default '0',
	public int gender;            //int  default '0',
	public String createtime;     //datetime,
	public String description;    //text,
	public String updatetime;     //datetime,
	public int avatar;            //int  default '0',
	public String avatarpath;     //varchar(128) default 'default.jpg',
	/**
	 * This field has no column note. It starts as "" like the others.
	 */
	public String bluravatar;
	public int status;            //int  default '0',
	
	public SecretUserInfo(){
		primid = 0;       //int  NOT NULL primary key autoincrement,
		userprimid = 0;        //int  default '0',
		name = "";         //varchar(50)  default ''
		imuserid = "";     //varchar(50)
		age = 0;                   //int  default '0',
		gender = 0;                //int  default '0',
		createtime = "";       //datetime,
		description = "";      //text,
		updatetime = "";       //datetime,
		avatar = 0;                //int  default '0',
		avatarpath = "";     //varchar(128) default 'default.jpg',
		bluravatar = "";
		status = 0;                //int  default '0',
	}
}
