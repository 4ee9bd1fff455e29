package cn.dratalia.data;

public class UserInfo {
	public int primid;
	public int userprimid;
	/**
	 * The default 0 matches neither listed value, so it reads as unset.
	 */
	public int gender; //1: 男 2:女
	public String birthday;
	/**
	 * Here 0 is a listed value, so a default object cannot be told apart from that sign.
	 */
	public int animalsign; //0:鼠 1:牛 2:虎 3:兔子 4:龙 5:蛇 6:马 7:羊 8:猴 9:鸡 10:狗 11:猪
	public int city; //城市id
	public int hometown;//家乡id
	public int type;//用户类型
	public int marry;//婚姻 HunYinEnum 
	public int status;//状态
	public int industry; //行业 HangYeBieEnum
	public int position; //职位 ZhiWeiBiEnum
	public String description; //签名
	public int friendnums; //好友数 IForeignKey
	public int followstorenums; //关注数 IForeignKey
	public int profilecover; //背景图 IForeignKey
		
	public UserInfo(){
		primid = 0;
		userprimid = 0;
		gender = 0; //1: 男 2:女
		birthday = "";
		animalsign = 0; //0:鼠 1:牛 2:虎 3:兔子 4:龙 5:蛇 6:马 7:羊 8:猴 9:鸡 10:狗 11:猪
		city = 0; //城市id
		hometown = 0;//家乡id
		type = 0;//用户类型
		marry = 0;//婚姻 HunYinEnum 
		status = 0;//状态
		industry = 0; //行业 HangYeBieEnum
		position = 0; //职位 ZhiWeiBiEnum
		description = ""; //签名
		friendnums = 0; //好友数 IForeignKey
		followstorenums = 0; //关注数 IForeignKey
		profilecover = 0; //背景图 IForeignKey
	}
}
