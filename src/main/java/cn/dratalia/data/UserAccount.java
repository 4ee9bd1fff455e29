/*
 * Plain record of one user account: identity, phone, password, registration and last-login times
 * and addresses, login count, invitation and status flags. The constructor sets every field to 0
 * or an empty string, so no field is null after construction.
 */
package cn.dratalia.data;

public class UserAccount {
	public int primid;
	public String userid;
	public String username;
	public String tel;
	public String passwd;
	public String registertime;
	public String registerip;
	public String lastlogintime;
	public String lastloginip;
	public int logintimes;
	public int status; 
	public int active;
	public int inviteuserprimid;
	public int hid;        //int                   default '0'     null,
	public int avatar;     //int                   default '0'     null,
	public int type;       //int                   default '0'     null,
	public String sortkey; //varchar(2)            default ''     null,
	public String useragent;//varchar(50)
	
	public UserAccount(){
		primid = 0;
		userid = "";
		username = "";
		tel = "";
		passwd = "";
		registertime = "";
		registerip = "";
		lastlogintime = "";
		lastloginip = "";
		logintimes = 0;
		status = 0;
		active = 0;
		inviteuserprimid = 0;
		hid = 0;
		avatar = 0;
		type = 0;
		sortkey = "";
		useragent="";
	}
}
