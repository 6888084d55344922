/*
 * One line of a salary breakdown, holding a title, an amount kept as text, a type and a show flag.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;

public class SalaryDetail extends Entity {
	
	private boolean is_show;
	private String money;
	private String title;
	private int type;
	
	public boolean isShow() {
		return is_show;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMoney() {
		return money;
	}
	
}
