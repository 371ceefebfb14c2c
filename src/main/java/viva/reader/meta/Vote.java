/*
 * Holds one vote: header text, image address and size, numeric settings such as id, template and
 * min/max counts, and its options in a Vector. Getter and setter pairs store values with no range
 * or consistency checks.
 */
package viva.reader.meta;

import java.util.Vector;

public class Vote{
	//HEADER							
	public String vote_description; //当前投票主题的描述
	public String vote_image;      //当前投票主题的图片地址
	public String vote_content;	//内容	
	public String vote_title;		//投票主题
	public String vote_msg_return; //当前投票完成后的回复的信息
	/**
	 * Holds an int separate from type below; setting one does not change the other.
	 */
	public int vote_type;			//投票模式 1：单选   2：多选
	public int vote_id;				//当前的ID
	public int vote_subjectid;
	/**
	 * Not checked against vote_min or the option count; nothing here enforces min <= max.
	 */
	public int vote_max;			//最大投几票
	public int vote_template;
	public int vote_min;	// 最少投几票
	public int type; // 投票类型（单选、多选）
	/**
	 * 图片的宽高
	 */
	public float Iwidth;
	/**
	 * Image width and height are floats stored as given; zero or negative values are not rejected.
	 */
	public float Iheight;
	/**
	 * Starts as an empty Vector, so options can be added without a null check. setVote_options
	 * replaces it with the caller's Vector, even null.
	 */
	public Vector<VoteOption> vote_options = new Vector<VoteOption>();
	public float getIwidth() {
		return Iwidth;
	}
	public void setIwidth(float iwidth) {
		Iwidth = iwidth;
	}
	public float getIheight() {
		return Iheight;
	}
	public void setIheight(float iheight) {
		Iheight = iheight;
	}
	public int getVote_min() {
		return vote_min;
	}
	public void setVote_min(int vote_min) {
		this.vote_min = vote_min;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getVote_description() {
		return vote_description;
	}
	public void setVote_description(String vote_description) {
		this.vote_description = vote_description;
	}
	public String getVote_image() {
		return vote_image;
	}
	public void setVote_image(String vote_image) {
		this.vote_image = vote_image;
	}
	
	public String getVote_content() {
		return vote_content;
	}
	public void setVote_content(String vote_content) {
		this.vote_content = vote_content;
	}
	public String getVote_title() {
		return vote_title;
	}
	public void setVote_title(String vote_title) {
		this.vote_title = vote_title;
	}
	public String getVote_msg_return() {
		return vote_msg_return;
	}
	public void setVote_msg_return(String vote_msg_return) {
		this.vote_msg_return = vote_msg_return;
	}
	public int getVote_type() {
		return vote_type;
	}
	public void setVote_type(int vote_type) {
		this.vote_type = vote_type;
	}
	public int getVote_id() {
		return vote_id;
	}
	public void setVote_id(int vote_id) {
		this.vote_id = vote_id;
	}
	public int getVote_subjectid() {
		return vote_subjectid;
	}
	public void setVote_subjectid(int vote_subjectid) {
		this.vote_subjectid = vote_subjectid;
	}
	public int getVote_max() {
		return vote_max;
	}
	public void setVote_max(int vote_max) {
		this.vote_max = vote_max;
	}
	public int getVote_template() {
		return vote_template;
	}
	public void setVote_template(int vote_template) {
		this.vote_template = vote_template;
	}
	
	
	
	/**
	 * Returns the live Vector, so adding or removing options through it changes this vote
	 * directly.
	 */
	public Vector<VoteOption> getVote_options() {
		return vote_options;
	}
	public void setVote_options(Vector<VoteOption> vote_options) {
		this.vote_options = vote_options;
	}
	
}
