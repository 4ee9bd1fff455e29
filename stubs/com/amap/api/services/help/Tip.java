/*
 * Stand-in for an AMap input tip: a place name to complete the keyword with.
 */
package com.amap.api.services.help;

public class Tip {
    private final String name;

    Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
