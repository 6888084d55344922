/*
 * Plain holder of an employee's name, avatar, contact details, organize and id.
 */
package cn.fenletro.hrbp.bean.Login;

public class Employee {
    public String name;
    public String avatar;
    public String phone;
    public String email;
    public String address;
    public int organize;
    public int id;
}
