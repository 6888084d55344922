/*
 * Describes a mail group for the picker. Gson fills the name, the count and the member list, and
 * the picker changes selected locally. Members are ItemBean rows without setters, so only Gson
 * fills them.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail group: its name, member count and members (item). Filled by Gson from the group list
 * reply; selected is the local check state of the group in the picker.
 */
public class MailGroupItemBean extends Entity {

    private String name;
    private int count;
    /**
     * Starts as an empty list, so getItem is not null when the reply leaves out "item".
     */
    private List<ItemBean> item = new ArrayList<>();
    /**
     * Not part of the reply, so every freshly parsed group starts unselected.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public List<ItemBean> getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A member of the group; letter is the index letter the members are grouped by.
     */
    public static class ItemBean {
        private int id;
        private String name;
        private String avatar;
        private String organize_name;
        private String letter;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getOrganize_name() {
            return organize_name;
        }

        public String getLetter() {
            return letter;
        }
    }
}
