/*
 * Describes one stored avatar image of a user: file name, extension, three path variants, size and
 * owner id. The constructor leaves storein at 0, the local-storage value.
 */
package cn.dratalia.data;

public class UserAvatar {   
	public int primid;                   
	public String filename;  
	public String path;
	public String bigpath;
	public String largepath;
	public String ext;
	public String createtime;
	public int userprimid;
	public int size;
	public int storein;             //1表示远程存储,0是本地存储
	
	public UserAvatar(){
		primid = 0;                   
		filename = "";  
		path = "";
		bigpath = "";
		largepath = "";
		ext = "";
		createtime = "";
		userprimid = 0;
		size = 0;
		storein = 0;
	}
}
