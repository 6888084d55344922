/*
 * Public-field bean for one holiday type, with a name, a unit, counting fields and a quota flag.
 */
package cn.fenletro.hrbp.bean.apply;

import cn.fenletro.hrbp.bean.Entity;

public class HolidayType extends Entity {
    public String name;
    public int holiday_type;
    public int count_type;
    public int keep_year;
    public String unit;
    public boolean quota_enable;
}
