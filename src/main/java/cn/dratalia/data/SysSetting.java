package cn.dratalia.data;

/**
 * Key and val are NOT NULL columns, so both start as "".
 */
public class SysSetting {
	public int userprimid;   // integer not null default '0',
	public String key;       // varchar(20) not null default '',
	public String val;       // varchar(50) not null default '',
	public String createtime;// datetime,
	
    public SysSetting(){
    	userprimid = 0;
    	key = "";
    	val = "";
    	createtime = "";
    }
}
