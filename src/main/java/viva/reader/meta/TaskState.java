/*
 * Serializable record of one download task: ids, a state code, downloaded and total byte counts, a
 * creation time, remote and local paths, a storage flag and an attached ZineInfo. The name and
 * number getters read the attached ZineInfo.
 */
package viva.reader.meta;

import java.io.Serializable;

public class TaskState  implements Serializable {
	private static final long serialVersionUID = 3599683506131809294L;
	/**
	 * Codes are not in lifecycle order: RUNNING 0, PAUSED 1, DONE 2, ERROR 3, NEW 4, WAITING 5.
	 * Compare against the constants, never by size.
	 */
	public static final int TASK_NEW = 4;
	public static final int TASK_PAUSED = 1;
	public static final int TASK_RUNNING = 0;
	public static final int TASK_WAITING = 5;
	public static final int TASK_DONE = 2;
	public static final int TASK_ERROR = 3;
	public  int taskId;
	public  String name;
	private ZineInfo magazine;
	public  String vmagid;
	public  int state;
	public  long downloadSize;//download size
	public  long fileSize;
	// download item creation time
	public  long create;
	public  String url;
	public  String localrl;
	public boolean saveSdcard;//if save to sdcard、true：sdcard false:phone disk
	public void setMagazine(ZineInfo magazine) {
		this.magazine = magazine;
	}
	public ZineInfo getMagazine() {
		return magazine;
	}
	/**
	 * getZineId and setZineId read and write vmagid.
	 */
	public String getZineId(){
		return vmagid;
	}
	public int getState(){
		return state;
	}
	public void setState(int  value){
		state=value;
	}
	public long getFileSize(){
		return fileSize;
	}
	/**
	 * Reads caption and period from the attached magazine, not the name field, so setMagazine must
	 * come first; with no magazine these throw NullPointerException.
	 */
	public String getName(){
	    	return magazine.caption;
	}
	public String getNumber(){
	    	return magazine.period;
	}
	public long getDownloadSize(){
		return downloadSize;
		
	}
	public  void setZineId(String value){
		vmagid=value;
	}
	public  void setUrl(String value){
		url=value;
	}
	public String getLocalrl() {
		return localrl;
	}
	public void setLocalrl(String localrl) {
		this.localrl = localrl;
	}
	public boolean isSaveSdcard() {
		return saveSdcard;
	}
	public void setSaveSdcard(boolean saveSdcard) {
		this.saveSdcard = saveSdcard;
	}
	public void setFileSize(long size){
		fileSize = size;
	}
	public void setCreate(long time){
		create = time;
	}
}
