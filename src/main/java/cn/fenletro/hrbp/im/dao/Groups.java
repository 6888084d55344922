/*
 * An immutable row value for the GROUPS table: GroupsDao.load builds it from the columns in order,
 * and insertOrReplaceInTx reads it back through the getters. The id is a boxed Long so it can be
 * null, and GroupsDao.delete skips rows whose id is null.
 */
package cn.fenletro.hrbp.im.dao;

/**
 * One stored group row: the id is the group id as a number, the other columns are kept as the
 * server sent them.
 */
public class Groups {

    private Long id;
    private String groupName;
    private String groupAvatar;
    private String groupType;
    private String num;

    public Groups(Long id, String groupName, String groupAvatar, String groupType, String num) {
        this.id = id;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
        this.groupType = groupType;
        this.num = num;
    }

    public Long getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getNum() {
        return num;
    }
}
