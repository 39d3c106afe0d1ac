/*
 * MenuAdapter shows caption and sets iconId as the row's image resource.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * A drawer entry; action tells the screen what a tap on it does.
 */
public final class MenuItem {
    public String caption;
    public int iconId;
    public int action;
}
