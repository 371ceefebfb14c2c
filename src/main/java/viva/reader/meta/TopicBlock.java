package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One block of a topic: its layout (templet), the id of its "more" page and its items.
 */
public class TopicBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String templet;
	public String moreId;
	/** at most this many items are shown; 0 = no limit */
	public int max;
	public List<TopicItem> topicItems = new ArrayList<TopicItem>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTemplet() {
		return templet;
	}
}
