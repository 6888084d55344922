/*
 * Holds the text, size and colour for the left, middle and right slots of one display line, all as
 * strings filled from same-named JSON keys. parseData builds an instance through
 * JsonToEntity.parse. The left and right slots have setters so callers can change them afterwards,
 * while the middle slot is read-only.
 */
package cn.fenletro.hrbp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LineInfo extends Entity{

	/**
	 * Size and colour stay strings here; this class does not convert them into numbers or colours.
	 */
	@EntityDescribe(name = "middle", needOpt = true)
	private String middle;
	@EntityDescribe(name = "size_middle", needOpt = true)
	private String size_middle;
	@EntityDescribe(name = "color_middle", needOpt = true)
	private String color_middle;
	@EntityDescribe(name = "left", needOpt = true)
	private String left;
	@EntityDescribe(name = "size_left", needOpt = true)
	private String size_left;
	@EntityDescribe(name = "color_left", needOpt = true)
	private String color_left;
	@EntityDescribe(name = "right", needOpt = true)
	private String right;
	@EntityDescribe(name = "size_right", needOpt = true)
	private String size_right;
	@EntityDescribe(name = "color_right", needOpt = true)
	private String color_right;
	public String getLeft() {
		return left;
	}
	public void setLeft(String left) {
		this.left = left;
	}
	public String getSize_left() {
		return size_left;
	}
	public void setSize_left(String size_left) {
		this.size_left = size_left;
	}
	public String getColor_left() {
		return color_left;
	}
	public void setColor_left(String color_left) {
		this.color_left = color_left;
	}
	public String getMiddle() {
		return middle;
	}
	public String getSize_middle() {
		return size_middle;
	}
	public String getColor_middle() {
		return color_middle;
	}
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
	}
	public String getSize_right() {
		return size_right;
	}
	public void setSize_right(String size_right) {
		this.size_right = size_right;
	}
	public String getColor_right() {
		return color_right;
	}
	public void setColor_right(String color_right) {
		this.color_right = color_right;
	}
	/**
	 * Hands a fresh LineInfo and the JSON to JsonToEntity.parse and returns whatever it returns;
	 * any JSONException passes up to the caller.
	 */
	public static LineInfo parseData(JSONObject json) throws JSONException{
		LineInfo lineInfo = JsonToEntity.parse(new LineInfo(), json);
		return lineInfo;
		
	}
}
