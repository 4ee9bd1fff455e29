/*
 * Plain holder pairing a key string with content text, both empty by default.
 */
package cn.dratalia.data;

public class Emotion {
    public String key = "";
    public String content = "";
    public int r = 0;
}
