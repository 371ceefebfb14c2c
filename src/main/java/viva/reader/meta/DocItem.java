/*
 * Serializable bean for one picture story; its getters and setters only store and return fields,
 * with no checks.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One picture story: its texts and images.
 */
public class DocItem implements Serializable {

	/**
	 * A fixed value keeps stored or passed objects readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String source;
	private String cover;
	private ArrayList<ImageItem> imageList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public ArrayList<ImageItem> getImageList() {
		return imageList;
	}

	/**
	 * Keeps the list passed in, so later changes the caller makes to it show up in this item.
	 */
	public void setImageList(ArrayList<ImageItem> imageList) {
		this.imageList = imageList;
	}
}
