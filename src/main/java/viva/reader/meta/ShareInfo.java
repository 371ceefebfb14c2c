/*
 * Serializable holder for one login-reply block: a version string and a list that starts empty and
 * is filled in place, since it has no setter.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of the login reply: its version and items.
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	public List<ShareItem> shareItems = new ArrayList<ShareItem>();

	public List<ShareItem> getShareItems() {
		return shareItems;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
