/*
 * Plain data holder for an IM user's ids, type, userid, passwd and service name.
 */
package cn.dratalia.data;

public class IMUser {
    public int primid = 0;
    public int parentid = 0;
    public int usertype = 0;
    public String createtime = "";
    public String userid = "";
    public String passwd = "";
    public String servicename = "";
}
