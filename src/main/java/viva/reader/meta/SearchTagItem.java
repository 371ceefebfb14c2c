package viva.reader.meta;

import java.io.Serializable;

/**
 * A suggested search word; color "1" shows it highlighted. toString gives the name, as list
 * adapters show it and the tapped text becomes the search keyword.
 */
public class SearchTagItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return name;
	}
}
