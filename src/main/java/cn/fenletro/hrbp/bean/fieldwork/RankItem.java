/*
 * One employee's entry in a field-work ranking, read-only once parsed. It is used by EmployeeRank
 * and by the employee list of OrganizeNext, and both fill it through GsonUtils.parseJsonArray.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;

/**
 * 外勤 员工 排行 item
 *
 */
public class RankItem extends Entity{

  private String organize_name;
  private int employee_id;
  private String employee_name;
  private String avatar;
  private String num;
  private String unit;

  public String getNum() {
    return num;
  }

  public String getUnit() {
    return unit;
  }

  public int getEmployee_id() {
    return employee_id;
  }

  public String getEmployeeName() {
    return employee_name;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getOrganizeName() {
    return organize_name;
  }
}
