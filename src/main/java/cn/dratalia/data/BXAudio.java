/*
 * Mutable record describing one stored file exchanged between two users: ids, file name, path,
 * extension, size, play time and status. Each field starts at zero or an empty string, so none
 * starts null.
 */
package cn.dratalia.data;

public class BXAudio {
	public int primid = 0;
    public int userprimid = 0;
    public int touserprimid = 0;
    public String toimid = "";
    public String createtime = "";
    public String filename = "";
    public String path = "";
    public String ext = "";
    public int size = 0;
    public int storein = 0;
    public int playtime = 0;
    public int status = 0;
    public String chatid = "";
    public String localpath = "";
}
