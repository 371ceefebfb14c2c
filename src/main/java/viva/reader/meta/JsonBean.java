/*
 * Report record for one event: the constructor fills four header strings and a timestamp, then
 * gives the fields of the event's group empty-string defaults according to the ReportType. Fields
 * outside that group stay null. Getters and setters expose every field without checks, and a
 * JsonBeanExtra can be attached for further values.
 */
package viva.reader.meta;

import viva.reader.util.ReportType;
import viva.util.DateUtil;

public class JsonBean {
	/**
	 * Chosen at construction, where it decides which optional fields start as empty strings; setRt
	 * changes only this field and does not redo those defaults.
	 */
	ReportType rt;
	
	String trace_id;
	String source;
	String current;
	String target;
	String stamp;
	
	String effect;
	String reason;
	String duraing;
	
	String set_id;
	String set_alias;
	String set_count;
	String item_id;
	String item_alias;
	String item_offset;
	
	String direction;
	String swip_source;
	String swip_target;
	
	/**
	 * Stays null until setJsonBeanExtra is called.
	 */
	JsonBeanExtra jsonBeanExtra;
	
	@Deprecated
	public JsonBean(ReportType rt) {
		// Passes empty strings for trace id, source, current and target, so those four fields
		// start as "" rather than null.
		this(rt, "", "", "", "");
	}
	
	public JsonBean(ReportType rt, String trace_id, String source, String current, String target) {
		this.rt = rt;
		// Null header arguments become "", so the four header getters never return null right
		// after construction; the setters below accept null.
		this.trace_id = trace_id == null ? "" : trace_id;
		this.source = source == null ? "" : source;
		this.current = current == null ? "" : current;
		this.target = target == null ? "" : target;
		// Taken once from DateUtil.getDate here, so it records when the bean was built rather than
		// when it is used; setStamp can overwrite it.
		this.stamp = DateUtil.getDate();
		
		// Only the matching group's fields are set to "", and all others stay null. For example,
		// UI_SWIP_EVENT sets set_id, set_alias, set_count, direction, swip_source and swip_target,
		// while item_id and duraing stay null. Any other type takes the default branch and sets
		// none of them. A null rt throws NullPointerException here.
		switch(rt) {
		case PAGE_TRACE_ENTER:
			effect = "";
			reason = "";
			break;
		case PAGE_TRACE_LEAVE:
			duraing = "";
			break;
		case UI_NESTED_ELEMENT_CLICK:
			set_id = "";
			set_alias = "";
			set_count = "";
			item_id = "";
			item_alias = "";
			item_offset = "";
			break;
		case UI_SWIP_EVENT:
			set_id = "";
			set_alias = "";
			set_count = "";
			direction = "";
			swip_source = "";
			swip_target = "";
			break;
		case UI_SWIP_EVENT_WITH_NONE_ITEMS:
			direction = "";
			break;
		default:
			break;
		}
	}

	public ReportType getRt() {
		return rt;
	}

	public void setRt(ReportType rt) {
		this.rt = rt;
	}

	public String getTrace_id() {
		return trace_id;
	}

	public void setTrace_id(String trace_id) {
		this.trace_id = trace_id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getDuraing() {
		return duraing;
	}

	public void setDuraing(String duraing) {
		this.duraing = duraing;
	}

	public String getSet_id() {
		return set_id;
	}

	public void setSet_id(String set_id) {
		this.set_id = set_id;
	}

	public String getSet_alias() {
		return set_alias;
	}

	public void setSet_alias(String set_alias) {
		this.set_alias = set_alias;
	}

	public String getSet_count() {
		return set_count;
	}

	public void setSet_count(String set_count) {
		this.set_count = set_count;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_alias() {
		return item_alias;
	}

	public void setItem_alias(String item_alias) {
		this.item_alias = item_alias;
	}

	public String getItem_offset() {
		return item_offset;
	}

	public void setItem_offset(String item_offset) {
		this.item_offset = item_offset;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getSwip_source() {
		return swip_source;
	}

	public void setSwip_source(String swip_source) {
		this.swip_source = swip_source;
	}

	public String getSwip_target() {
		return swip_target;
	}

	public void setSwip_target(String swip_target) {
		this.swip_target = swip_target;
	}

	/**
	 * Returns null when no extra was attached.
	 */
	public JsonBeanExtra getJsonBeanExtra() {
		return jsonBeanExtra;
	}

	public void setJsonBeanExtra(JsonBeanExtra jsonBeanExtra) {
		this.jsonBeanExtra = jsonBeanExtra;
	}
	
}
