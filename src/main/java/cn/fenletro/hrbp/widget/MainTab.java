/*
 * Lists the main screen tabs, pairing each with a number, a title string, an icon drawable and the
 * fragment class to show.
 */
package cn.fenletro.hrbp.widget;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.home.MessageContactHomeFragment;
import cn.fenletro.hrbp.feature.home.UserHomeFragment;
import cn.fenletro.hrbp.feature.home.WorkHomeFragment;

public enum MainTab {
    WORK(1, R.string.main_tab_work_name, R.drawable.tab_icon_work, WorkHomeFragment.class),
    MESSAGE(2,R.string.main_tab_message_name, R.drawable.tab_icon_message, MessageContactHomeFragment.class),
    USER(4,R.string.main_tab_user_name,R.drawable.tab_icon_user, UserHomeFragment.class);

    private int value;
    private int titleRes;
    private int iconRes;
    /**
     * Held as a Class object, not an instance, so reading it creates no fragment.
     */
    private Class<?> fragmentClass;

    private MainTab(int value, int title, int icon, Class<?> clz) {
        this.value = value;
        titleRes = title;
        iconRes = icon;
        fragmentClass = clz;
    }

    public int getValue() {
        return value;
    }

    /**
     * Each enum constant exists once per JVM, so these setters change the tab for every later
     * reader across the app, not for a private copy.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
