/*
 * Holds a shift's number, date and two start/end time pairs, filled through the inherited
 * setDataFromJson since nothing here assigns them; each time getter joins the date to one stored
 * time.
 */
package cn.fenletro.hrbp.bean;

public class AlarmInfo extends Entity{


	@EntityDescribe(name = "shift_num", needOpt = true)
	private int shift_num;
	@EntityDescribe(name = "date_at", needOpt = true)
	private String date_at;
	@EntityDescribe(name = "started_at1", needOpt = true)
	private String started_at1;
	@EntityDescribe(name = "ended_at1", needOpt = true)
	private String ended_at1;
	@EntityDescribe(name = "started_at2", needOpt = true)
	private String started_at2;
	@EntityDescribe(name = "ended_at2", needOpt = true)
	private String ended_at2;


	public int getShift_num() {
		return shift_num;
	}

	/**
	 * Returns the date, one space, then the time, so a date D and a time T give "D T".
	 */
	public String getStarted_at1() {
		return date_at + " " + started_at1;
	}

	public String getEnded_at1() {
		return date_at + " " + ended_at1;
	}

	public String getStarted_at2() {
		return date_at + " " + started_at2;
	}

	public String getEnded_at2() {
		return date_at + " " + ended_at2;
	}

	public String getDate_at() {
		return date_at;
	}
}
