/*
 * Pairs a key to send with a label to show. Both are fixed by the constructor, and neither one
 * sets the inherited id.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;

/**
 * One choice of a select list: the key that is sent and the value that is shown.
 */
public class SelectItem extends Entity {

    private String key;
    private String value;

    public SelectItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
