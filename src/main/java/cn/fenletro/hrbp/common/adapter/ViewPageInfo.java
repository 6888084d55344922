/*
 * Holds what a pager adapter needs to build one page: its title, its name, the fragment class to
 * instantiate and the arguments Bundle given to that fragment.
 */
package cn.fenletro.hrbp.common.adapter;

import android.os.Bundle;

/**
 * 选项卡+多页滚动信息类 (选项卡标签的相关信息)
 */
public class ViewPageInfo {

    public final String title;
    public final String name;
    public final Class<?> fragmentClass;
    public final Bundle args;
    /**
     * The only mutable field; it stays 0 when the four-argument constructor is used.
     */
    public int index = 0;

    public ViewPageInfo(
            final String title,
            final String name,
            final int index,
            final Class<?> clss,
            final Bundle args
    ) {

        this.title = title;
        this.name = name;
        this.fragmentClass = clss;
        this.args = args;
        this.index = index;
    }

    public ViewPageInfo(
            final String title,
            final String name,
            final Class<?> clss,
            final Bundle args
    ) {

        this.title = title;
        this.name = name;
        this.fragmentClass = clss;
        this.args = args;
    }
}
