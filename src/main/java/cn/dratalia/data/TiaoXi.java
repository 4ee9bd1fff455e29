/*
 * Pairs a res string with an action string; both start empty.
 */
package cn.dratalia.data;

public class TiaoXi {
	public String res;
	public String action;
	
	public TiaoXi(){
		res = "";
		action = "";
	}
}
