/*
 * Wraps a Tenant given at construction, plus a public Employee field the constructor leaves null
 * and a selection flag that starts false.
 */
package cn.fenletro.hrbp.bean.Login;

import cn.fenletro.hrbp.bean.Entity;

public class TenantInfo extends Entity {
    public Tenant tenant;
    public Employee employee;
    private boolean mIsSelected;

    public TenantInfo(Tenant tenant) {
        this.tenant = tenant;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}
