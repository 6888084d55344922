/*
 * Read-only value and label pair; PanelDriver builds a list of these from its "tab" JSON through
 * GsonUtils.
 */
package cn.fenletro.hrbp.bean.manager;

public class OrganizeItem{

    private int value;
    private String label;

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

}
