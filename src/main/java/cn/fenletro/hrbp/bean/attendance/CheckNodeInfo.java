/*
 * Plain holder for an approval node; ApplyingList reads its name as check_name.
 */
package cn.fenletro.hrbp.bean.attendance;

public class CheckNodeInfo {

    public String type;
    public int org;
    public int empid;
    public int jobid;
    public String name;
    public String avatar;

}
