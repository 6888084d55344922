/**
 * Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a row's swipe menu (background,
 * width in px, title, title size in sp, title colour). The minified names the app calls are
 * b(Drawable) background, g(int) width, b(int) title size, c(int) title colour.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void b(Drawable background) {
        setBackground(background);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void g(int width) {
        setWidth(width);
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void b(int titleSize) {
        setTitleSize(titleSize);
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void c(int titleColor) {
        setTitleColor(titleColor);
    }

    public int getTitleColor() {
        return titleColor;
    }
}
