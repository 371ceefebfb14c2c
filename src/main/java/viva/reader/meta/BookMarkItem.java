/*
 * Serializable pair of a page number and an id, with no methods.
 */
package viva.reader.meta;

import java.io.Serializable;

public class BookMarkItem  implements Serializable  {
	private static final long serialVersionUID = 10007L;
	public int page;
	public String id;
	
}
