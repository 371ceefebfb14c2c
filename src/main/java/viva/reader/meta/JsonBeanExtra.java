/*
 * Optional report values, each kept in a field and also mirrored into the extras map. Every setter
 * stores its value and puts it into extras under a fixed code between e10 and e41, so the map
 * holds exactly the values whose setters were called. The getters read the fields, and getExtras
 * hands out the map itself for reporting.
 */
package viva.reader.meta;

import java.util.HashMap;

public class JsonBeanExtra {
	private String firsttime; //首次安装启动e10
	private String apn; //e11
	private String url; //自动更新URL/分享URL e12
	private String has_new_version; //自动更新是否有新版本e13
	private String option;	//	分享平台e14
	private String elapsed; //	分享耗时/自动更新耗时e15
	private String success;	//	分享结果/自动更新下载结果e16
	private String share_type; //分享入口类型（1:文章，2:期刊）e23
	private String keyword;	//搜索关键字e30
	private String iscool; //恶作剧标记 e38
	private String pull_result; //推送拉取成功标记	e34
	private String system_event; //系统事件e35
	private String channel_id; //频道IDe36
	private String channel_alias; //频道Aliase37
	private String content;//创意秀内容	e39
	private String contact; //创意秀联系方式	e40
	private String offset;//创意秀进入方式	e41
	
	/**
	 * Filled only by the setters. Keys appear only after their setter runs, and as a HashMap it
	 * keeps no insertion order.
	 */
	HashMap<String, Object> extras;
	{
		// Instance initializer that runs before any constructor body, so extras is never null on a
		// new instance.
		extras = new HashMap<String, Object>();
	}
	
	
	
	public String getFirsttime() {
		return firsttime;
	}
	public void setFirsttime(String firsttime) {
		this.firsttime = firsttime;
		// Setting null still adds the key with a null value. Calling a setter twice replaces the
		// earlier entry under the same code instead of adding a second one.
		extras.put("e10", this.firsttime);
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
		extras.put("e11", this.apn);
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
		extras.put("e12", this.url);
	}
	public String getHas_new_version() {
		return has_new_version;
	}
	public void setHas_new_version(String has_new_version) {
		this.has_new_version = has_new_version;
		extras.put("e13", this.has_new_version);
	}
	public String getOption() {
		return option;
	}
	public void setOption(String option) {
		this.option = option;
		extras.put("e14", this.option);
	}
	public String getElapsed() {
		return elapsed;
	}
	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
		extras.put("e15", this.elapsed);
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
		extras.put("e16", this.success);
	}
	public String getShare_type() {
		return share_type;
	}
	public void setShare_type(String share_type) {
		this.share_type = share_type;
		extras.put("e23", this.share_type);
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
		extras.put("e30", this.keyword);
	}
	/**
	 * Returns the map itself, not a copy. Entries a caller puts into it do not reach the fields,
	 * so the getters will not reflect them.
	 */
	public HashMap<String, Object> getExtras() {
		return extras;
	}
	public String getIscool() {
		return iscool;
	}
	public void setIscool(String iscool) {
		this.iscool = iscool;
		// Codes do not follow field order: iscool maps to e38, while pull_result, system_event,
		// channel_id and channel_alias use e34 to e37.
		extras.put("e38",this.iscool);
	}
	public String getPull_result() {
		return pull_result;
	}
	public void setPull_result(String pull_result) {
		this.pull_result = pull_result;
		extras.put("e34", this.pull_result);
	}
	public String getSystem_event() {
		return system_event;
	}
	public void setSystem_event(String system_event) {
		this.system_event = system_event;
		extras.put("e35", this.system_event);
	}
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
		extras.put("e36", this.channel_id);
	}
	public String getChannel_alias() {
		return channel_alias;
	}
	public void setChannel_alias(String channel_alias) {
		this.channel_alias = channel_alias;
		extras.put("e37", this.channel_alias);
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
		extras.put("e39", this.content);
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
		extras.put("e40", this.contact);
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
		extras.put("e41", this.offset);
	}
	
	
	
}
