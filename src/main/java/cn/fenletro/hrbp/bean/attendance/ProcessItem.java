/*
 * Holds one person shown in an approval process; the constructor sets the fields once, the getters
 * read them back, and the annotations map each field to its JSON key.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;

public class ProcessItem extends Entity {
    @EntityDescribe(name = "name", needOpt = true)
    private String name;// 员工姓名
    @EntityDescribe(name = "avatar", needOpt = true)
    private String avatar;// 员工头像
    @EntityDescribe(name = "title", needOpt = true)
    private String title;// 职位

    public ProcessItem(String name, String avatar, String title) {
        this.name = name;
        this.avatar = avatar;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }
}
