/*
 * Plain data holder for a list item's name, count text, int drawable reference and color text.
 */
package com.belvidor.api;

public class MyJobItemModel {

    public String itemName;
    public String itemCount;
    public int itemDrawable;
    public String itemColor;

}
