/*
 * Plain holder pairing an IM parent id with a user type code.
 */
package cn.dratalia.data;

public class IMUserType {
    public int parentid = 0;
    public int usertype = 0;
}
