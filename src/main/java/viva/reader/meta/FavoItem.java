/*
 * Mutable record of a page number, article id, time, title, period and magazine id, each reached
 * through a getter and setter that store the value with no checks. Unlike most neighbouring items
 * it is not Serializable.
 */
package viva.reader.meta;

public class FavoItem {
	private int pageNum;
	private String articleId;
	/**
	 * Stored as a long as given; nothing here sets or converts it.
	 */
	private long time;
	private String title;
	private String peroid;//第几期
	private String vmagid;
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPeroid() {
		return peroid;
	}
	public void setPeroid(String peroid) {
		this.peroid = peroid;
	}
	public String getVmagid() {
		return vmagid;
	}
	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}
	

}
