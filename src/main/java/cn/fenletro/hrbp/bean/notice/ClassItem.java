/*
 * One class entry with its id, name and num count, read-only after parsing.
 */
package cn.fenletro.hrbp.bean.notice;

import cn.fenletro.hrbp.bean.Entity;

public class ClassItem extends Entity {

	private String name;
	private int class_id;
	private int num;

	public int getClassId() {
		return class_id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

}
