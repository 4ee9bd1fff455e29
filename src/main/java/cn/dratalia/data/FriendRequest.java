/*
 * Plain data holder for a friend request: ids, message content, status, permit and type codes, and
 * create and update times.
 */
package cn.dratalia.data;

public class FriendRequest {
    public int primid = 0;
    public int userprimid = 0;
    public int requested = 0;
    public String createtime = "";
    public String content = "";
    public int status = 0;
    public int permit = 0;
    public int type = 0;
    public String updatetime = "";
}
