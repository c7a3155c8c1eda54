/*
 * Plain mutable holder pairing an int with a text string; CodeDialogDeviceAdapter shows the text
 * as one list row.
 */
package com.privavio.jtlrobot.models;

public class Pattern {
    private int mid;
    private String string;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
